/*
 * Builds a non-cancelable dialog announcing a new menu, whose OK button calls the given listener.
 * The context and lifecycle are held weakly. If the lifecycle is still reachable, the dialog is
 * dismissed when the lifecycle reaches ON_DESTROY. create only builds the dialog; the caller shows
 * it.
 */
package ie.welvitec.welvitec_android.fragment.menu;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

import ie.welvitec.welvitec_android.R;

/** Tells that the restaurant has a brand-new menu; OK hands over to the callback. */
public class BrandNewMenuPopUp {

    public interface OnOkListener {
        void onOk();
    }

    private final WeakReference<Context> mContext;
    private final WeakReference<Lifecycle> mLifecycle;

    public BrandNewMenuPopUp(WeakReference<Context> context, WeakReference<Lifecycle> lifecycle) {
        mContext = context;
        mLifecycle = lifecycle;
    }

    public MaterialDialog create(OnOkListener listener) {
        // The weak context must still be reachable here, since the builder needs a context.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext.get())
                .title(R.string.Brand_new_menu_title)
                .content(R.string.Brand_new_menu_message)
                .positiveText(R.string.OK)
                .cancelable(false)
                .onPositive((d, which) -> listener.onOk())
                .build();
        // If the lifecycle has been collected, no observer is added and the owner must dismiss the
        // dialog.
        Lifecycle lifecycle = mLifecycle.get();
        if (lifecycle != null) {
            lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss();
            });
        }
        return dialog;
    }
}
