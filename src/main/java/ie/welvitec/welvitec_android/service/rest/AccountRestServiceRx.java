/*
 * Retrofit declarations for the account endpoints: sign-in by phone number, account details, app
 * config, the alcohol-age agreement and the customer name. Each method returns an Observable of
 * the ResponseServerModel envelope.
 */
package ie.welvitec.welvitec_android.service.rest;

import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel;
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;
import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AccountRestServiceRx {
    /**
     * A form-encoded POST with a single phoneNumber field; the answer's data is a string.
     */
    @FormUrlEncoded
    @POST("Account/SignIn")
    Observable<ResponseServerModel<String>> signIn(@Field("phoneNumber") String phoneNumber);

    /**
     * ProfileDetailPresenter zips this call with getAppConfig and stores both results.
     */
    @GET("Account/AccountDetails")
    Observable<ResponseServerModel<AccountDetailServerModel>> getAccountDetails();

    @GET("App/Config")
    Observable<ResponseServerModel<AppConfigServerModel>> getAppConfig();

    /**
     * The body is a single form field named data.
     */
    @FormUrlEncoded
    @POST("Account/AgreeOldEnoughToHaveAlcohol")
    Observable<ResponseServerModel<Object>> agreeOldEnoughToHaveAlcohol(@Field("data") String data);

    /**
     * The name is sent as the customerName form field; the answer carries no typed data.
     */
    @FormUrlEncoded
    @POST("Account/CustomerName")
    Observable<ResponseServerModel<Object>> setCustomerName(@Field("customerName") String customerName);
}
