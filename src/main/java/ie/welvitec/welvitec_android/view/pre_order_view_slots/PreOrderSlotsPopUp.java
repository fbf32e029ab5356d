/*
 * Shows a list dialog of the PreOrderManager's slots, with full ones disabled, and passes a tapped
 * slot to the listener. create must be called before show, which otherwise returns without showing
 * anything. Each show that gets past its checks first dismisses any open dialog, which lets
 * notifyDataHasChanged rebuild the list in place. The context is held weakly, and the host
 * lifecycle's destroy event dismisses the dialog.
 */
package ie.welvitec.welvitec_android.view.pre_order_view_slots;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.view.PreOrderManager;

/** A dialog listing the pre-order slots; full slots are shown but can't be chosen. */
public class PreOrderSlotsPopUp {

    public interface OnSlotSelectedListener {
        void onSlotSelected(DeliverySlot slot);
    }

    private final WeakReference<Context> mContext;
    private PreOrderManager mManager;
    private OnSlotSelectedListener mListener;
    private MaterialDialog mDialog;

    /**
     * The lifecycle is read once; if it has already been collected, no destroy hook is registered.
     */
    public PreOrderSlotsPopUp(WeakReference<Context> context, WeakReference<Lifecycle> lifecycle) {
        mContext = context;
        Lifecycle l = lifecycle.get();
        if (l != null) {
            l.addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) makePopUpDismiss();
            });
        }
    }

    public PreOrderSlotsPopUp create(PreOrderManager manager, OnSlotSelectedListener listener) {
        mManager = manager;
        mListener = listener;
        return this;
    }

    public void show() {
        Context context = mContext.get();
        if (context == null || mManager == null) return;
        makePopUpDismiss();
        List<DeliverySlot> slots = mManager.getDeliverySlots();
        List<String> labels = new ArrayList<>();
        List<Integer> full = new ArrayList<>();
        // Indices of full slots feed itemsDisabledIndices, so the labels and the disabled indices
        // must follow the slot list's order.
        for (int i = 0; i < slots.size(); i++) {
            DeliverySlot slot = slots.get(i);
            labels.add(slot.isFull() ? context.getString(R.string.slot_full_label, slot.getLabel()) : slot.getLabel());
            if (slot.isFull()) full.add(i);
        }
        mDialog = new MaterialDialog.Builder(context)
                .title(R.string.Choose_a_time)
                .items(labels)
                .itemsDisabledIndices(full.toArray(new Integer[0]))
                .itemsCallback((dialog, view, which, text) -> {
                    // Uses the list captured when show ran; setDeliverySlots replaces the
                    // manager's list instead of changing it, so a tap maps to the slots the dialog
                    // displays.
                    if (mListener != null) mListener.onSlotSelected(slots.get(which));
                })
                .show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /** Shows the changed slots in the open dialog. */
    public void notifyDataHasChanged() {
        if (isShowing()) show();
    }

    public void makePopUpDismiss() {
        if (isShowing()) mDialog.dismiss();
        mDialog = null;
    }
}
