/*
 * Static helpers that send a MainActivity back to its root screen. The address variant stores the
 * delivery address in AppSettings first, so the root screen opens with it already set.
 */
package ie.welvitec.welvitec_android.fragment;

import ie.welvitec.welvitec_android.MainActivity;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.net.DeliveryAddressServerModel;

/** Ways back to the app's first screen. */
public final class Workflows {

    private Workflows() {
    }

    public static void openRootFragment(MainActivity activity) {
        activity.openRoot();
    }

    public static void openRootWithDeliveryAddress(MainActivity activity, DeliveryAddressServerModel address) {
        AppSettings.getInstance().setCurrentAddress(address);
        openRootFragment(activity);
    }
}
