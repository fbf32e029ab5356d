package ie.welvitec.welvitec_android.fragment.pickupType;

import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE;

/** The parent of the pickup buttons; told about each choice. */
public interface IPickupTypeButtonsHolder {
    /**
     * The buttons in this package always pass false as the second argument.
     */
    void selectedPickupTypeButton(PICKUP_TYPE type, boolean immediatelyNavigateToSubmitScreen);
}
