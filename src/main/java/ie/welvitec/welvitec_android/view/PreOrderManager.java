/*
 * Holds the pre-order slots for the basket's restaurant and finds the chosen slot by matching the
 * Basket singleton's pre-order key against slot keys. Replacing the slots notifies observers
 * through LiveData. The key is stored in Basket, not here, so it outlives slot updates;
 * clearPreOrderKey resets it.
 */
package ie.welvitec.welvitec_android.view;

import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.Basket;
import ie.welvitec.welvitec_android.model.data_base.RestaurantDao;
import ie.welvitec.welvitec_android.view.pre_order_view_slots.DeliverySlot;

import static org.koin.java.KoinJavaComponent.get;

/** The basket restaurant's pre-order slots and the slot chosen through the basket's pre-order key. */
public class PreOrderManager {

    private List<DeliverySlot> mSlots = new ArrayList<>();
    /**
     * Always set to true, so an observer learns only that the slots were replaced.
     */
    private final MutableLiveData<Boolean> mSlotsChanged = new MutableLiveData<>();

    public LiveData<Boolean> observeSlotsDataChanged() {
        return mSlotsChanged;
    }

    public RestaurantDetails getRestaurantDetails() {
        RestaurantDao dao = get(RestaurantDao.class);
        return dao.restaurantDetailsByRestaurant(Basket.getInstance().getRestaurant());
    }

    public void setDeliverySlots(List<DeliverySlot> slots) {
        mSlots = slots != null ? slots : new ArrayList<>();
        // LiveData.setValue must run on the main thread; null becomes an empty list so the other
        // methods can loop without null checks.
        mSlotsChanged.setValue(true);
    }

    public List<DeliverySlot> getDeliverySlots() {
        return mSlots;
    }

    public boolean areAllPreOrderSlotsFull() {
        // With no slots there is nothing to be full, so this returns false rather than the vacuous
        // true.
        if (mSlots.isEmpty()) return false;
        for (DeliverySlot slot : mSlots) {
            if (!slot.isFull()) return false;
        }
        return true;
    }

    /** "Delivery at %s" or "Collection at %s". */
    @StringRes
    public int getTimePrefix() {
        // A current address means delivery; without one the time is labelled as collection.
        return AppSettings.getInstance().getCurrentAddress() != null ? R.string.Delivery_time_prefix : R.string.Collection_time_prefix;
    }

    public boolean canShowTimesForPreOrder() {
        return !mSlots.isEmpty();
    }

    /** The slot of the basket's pre-order key, else the first slot that is not full. */
    public DeliverySlot getInitialPreOrderTime() {
        // Example: a key equal to the second slot's key returns that slot even when it is full;
        // with no match, slots [full, open] give the open one, and all full gives null.
        DeliverySlot selected = selectedSlot();
        if (selected != null) return selected;
        for (DeliverySlot slot : mSlots) {
            if (!slot.isFull()) return slot;
        }
        return null;
    }

    public boolean isSelectedPreOrderTimeFull() {
        DeliverySlot selected = selectedSlot();
        return selected != null && selected.isFull();
    }

    public void clearPreOrderKey() {
        Basket.getInstance().setPreOrderKey(null);
    }

    private DeliverySlot selectedSlot() {
        String key = Basket.getInstance().getPreOrderKey();
        for (DeliverySlot slot : mSlots) {
            // A null key never matches, not even a slot whose key is null.
            if (key != null && key.equals(slot.getKey())) return slot;
        }
        return null;
    }
}
