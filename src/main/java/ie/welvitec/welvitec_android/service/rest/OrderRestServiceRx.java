/*
 * Retrofit declarations for order endpoints: fetching the current menu version guid for a
 * restaurant, creating an order, applying a voucher code and submitting an order. The voucher and
 * submit calls take an int order id, such as the orderId in the create answer.
 */
package ie.welvitec.welvitec_android.service.rest;

import java.util.List;

import ie.welvitec.welvitec_android.fragment.menu.CurrentMenuVersion;
import ie.welvitec.welvitec_android.model.net.ApplyCodeToOrder;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;
import ie.welvitec.welvitec_android.model.net.SaveOrderResponseDmServerModel;
import ie.welvitec.welvitec_android.model.request.RequestOrderServerModel;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderRestServiceRx {
    /**
     * physicalRestaurantId goes into the query string; Retrofit leaves out a query parameter whose
     * value is null.
     */
    @GET("Order/CurrentMenuVersionGuid")
    Observable<ResponseServerModel<CurrentMenuVersion>> getCurrentMenuVersionGuid(@Query("physicalRestaurantId") Long physicalRestaurantId);

    /**
     * The whole RequestOrderServerModel is sent as the request body by the configured converter.
     */
    @POST("Order/Order")
    Observable<ResponseServerModel<SaveOrderResponseDmServerModel>> createOrder(@Body RequestOrderServerModel order);

    /**
     * Sends four form fields and answers with a list of voucher lines, of which VoucherPresenter
     * uses only the first.
     */
    @FormUrlEncoded
    @POST("Order/ApplyVoucherCode")
    Observable<ResponseServerModel<List<ApplyCodeToOrder>>> applyVoucherCodeToOrder(@Field("orderId") int orderId, @Field("code") String code,
                                                                                    @Field("paymentAccountId") int paymentAccountId, @Field("data") String data);

    /**
     * chefNotes is sent as a form field along with the order and payment account ids. The answer
     * has the same shape as createOrder's.
     */
    @FormUrlEncoded
    @POST("Order/Submit")
    Observable<ResponseServerModel<SaveOrderResponseDmServerModel>> submitOrder(@Field("orderId") int orderId, @Field("paymentAccountId") int paymentAccountId,
                                                                                @Field("chefNotes") String chefNotes);
}
