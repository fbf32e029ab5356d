/*
 * Offers take-out only; with no arguments and no table service, no table row appears.
 */
package ie.welvitec.welvitec_android.fragment.pickupType;

import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE;

public class TakeOutFragment extends PickupTypeButtonsFragment {
    @Override
    protected PICKUP_TYPE[] types() {
        return new PICKUP_TYPE[]{PICKUP_TYPE.TAKE_OUT};
    }
}
