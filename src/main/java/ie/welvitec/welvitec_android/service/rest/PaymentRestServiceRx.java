/*
 * Retrofit declarations for payment accounts: listing them, deleting one by the id in the URL
 * path, and adding a card by its number.
 */
package ie.welvitec.welvitec_android.service.rest;

import java.util.List;

import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;
import io.reactivex.Observable;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PaymentRestServiceRx {
    /**
     * WalletPresenter filters this list by its cash and card accept flags.
     */
    @GET("Payment/PaymentAccounts")
    Observable<ResponseServerModel<List<PaymentAccountServerModel>>> getPaymentAccounts();

    /** Answers whether the deleted account was the default one. */
    @DELETE("Payment/PaymentAccounts/{id}")
    Observable<ResponseServerModel<Boolean>> deletePaymentAccount(@Path("id") int paymentAccountId);

    /**
     * A form POST with the card number that answers with the created account.
     */
    @FormUrlEncoded
    @POST("Payment/Card")
    Observable<ResponseServerModel<PaymentAccountServerModel>> addCard(@Field("cardNumber") String cardNumber);
}
