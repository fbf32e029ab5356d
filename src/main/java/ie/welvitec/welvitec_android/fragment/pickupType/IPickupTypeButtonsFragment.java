package ie.welvitec.welvitec_android.fragment.pickupType;

import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE;

/** The pickup choice shown in the basket's pickup buttons holder. */
public interface IPickupTypeButtonsFragment {
    /** The chosen table's id, null when no table is chosen or the type needs none. */
    Integer getPickupLocationId();

    /**
     * Never null in the shown implementation: before any choice it is the first offered type.
     */
    PICKUP_TYPE getPickupType();
}
