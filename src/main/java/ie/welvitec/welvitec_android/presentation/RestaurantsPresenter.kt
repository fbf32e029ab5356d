/*
 * Loads the restaurant list and pre-order delivery slots from the server. The list is saved
 * through RestaurantDao before the view receives it, and a failure is only logged. Pre-order slots
 * come back as LiveData holding a success or error Resource, which is set once the call finishes.
 */
package ie.welvitec.welvitec_android.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.arellomobile.mvp.InjectViewState
import ie.welvitec.welvitec_android.common.Resource
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails
import ie.welvitec.welvitec_android.model.data_base.RestaurantDao
import ie.welvitec.welvitec_android.presentation.view.RestaurantsMvpView
import ie.welvitec.welvitec_android.service.rest.RestaurantRestServiceRx
import ie.welvitec.welvitec_android.view.pre_order_view_slots.DeliverySlot
import io.reactivex.functions.Consumer
import org.koin.core.component.inject
import timber.log.Timber

@InjectViewState
class RestaurantsPresenter : BasePresenter<RestaurantsMvpView>() {
    /**
     * Both dependencies are injected lazily by Koin on first use.
     */
    private val restaurantService: RestaurantRestServiceRx by inject()
    private val restaurantDao: RestaurantDao by inject()

    /** Loads the restaurants with their details and stores them (off the main thread) before telling the view. */
    fun updateRestaurantsList() {
        // map sits before observeOn in RxExecutor, so the save runs on the io thread. The model is
        // passed on unchanged, so the consumer repeats the same success check.
        rxExecutor.execute(restaurantService.restaurants.map { model ->
            if (model.isSuccess && model.data != null) restaurantDao.saveRestaurants(model.data)
            model
        }, Consumer { model ->
            if (model.isSuccess && model.data != null) viewState.onLoadRestaurantsSuccess(model.data)
            else Timber.w("Restaurants not loaded: %s", model.userMessage)
        }, Consumer { e -> if (!isUnauthorized(e)) Timber.w(e, "Restaurants not loaded (/Restaurant/Restaurants)") })
    }

    /**
     * Returns the LiveData at once and fills it later. With null details it already holds an error
     * and no request is made.
     */
    fun getPreOrderSlots(details: RestaurantDetails?): LiveData<Resource<List<DeliverySlot>>> {
        val result = MutableLiveData<Resource<List<DeliverySlot>>>()
        if (details == null) {
            // Set directly with value rather than postValue, so this method is expected to be
            // called on the main thread.
            result.value = Resource.error("No restaurant details", null)
            return result
        }
        // RxExecutor delivers both consumers on the main thread, which lets them set value. On a
        // 401 the result is left unset and the view is sent to sign-in.
        rxExecutor.execute(restaurantService.getPreOrderSlots(details.physicalRestaurantId), Consumer { model ->
            result.value = if (model.isSuccess && model.data != null) Resource.success(model.data)
            else Resource.error(model.userMessage ?: "Pre-order slots not loaded", null)
        }, Consumer { e ->
            if (!isUnauthorized(e)) result.value = Resource.error(e.message ?: "Pre-order slots not loaded", null)
        })
        return result
    }
}
