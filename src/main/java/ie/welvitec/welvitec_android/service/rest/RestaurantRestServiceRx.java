/*
 * Retrofit declarations for the restaurant endpoints: the restaurant list, the pre-order slots of
 * a restaurant, and a menu by id and version guid.
 */
package ie.welvitec.welvitec_android.service.rest;

import java.util.List;

import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;
import ie.welvitec.welvitec_android.model.net.menu.MenuServerModel;
import ie.welvitec.welvitec_android.view.pre_order_view_slots.DeliverySlot;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RestaurantRestServiceRx {
    /**
     * RestaurantsPresenter saves this list through RestaurantDao before showing it.
     */
    @GET("Restaurant/Restaurants")
    Observable<ResponseServerModel<List<Restaurant>>> getRestaurants();

    @GET("Restaurant/PreOrderSlots")
    Observable<ResponseServerModel<List<DeliverySlot>>> getPreOrderSlots(@Query("physicalRestaurantId") Long physicalRestaurantId);

    /**
     * Both menuId and versionGuid are query parameters; a null one is left out of the URL.
     */
    @GET("Restaurant/Menu")
    Observable<ResponseServerModel<MenuServerModel>> getMenu(@Query("menuId") Long menuId, @Query("versionGuid") String versionGuid);
}
