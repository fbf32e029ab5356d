/*
 * Offers table service alone, so it is always the chosen type and the table row always shows; the
 * tables come from the JSON given to newInstance.
 */
package ie.welvitec.welvitec_android.fragment.pickupType;

import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE;

public class TableServiceOnlyFragment extends PickupTypeButtonsFragment {
    public static TableServiceOnlyFragment newInstance(int tableServiceCategory, String pickupLocationOptions) {
        return withTables(new TableServiceOnlyFragment(), pickupLocationOptions);
    }

    @Override
    protected PICKUP_TYPE[] types() {
        return new PICKUP_TYPE[]{PICKUP_TYPE.TABLE_SERVICE};
    }
}
