/*
 * Offers take-out and table service, with take-out first so it starts selected; the tables come
 * from the JSON passed to newInstance.
 */
package ie.welvitec.welvitec_android.fragment.pickupType;

import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE;

public class TableServiceAndTakeOutFragment extends PickupTypeButtonsFragment {
    public static TableServiceAndTakeOutFragment newInstance(int tableServiceCategory, String pickupLocationOptions) {
        return withTables(new TableServiceAndTakeOutFragment(), pickupLocationOptions);
    }

    @Override
    protected PICKUP_TYPE[] types() {
        return new PICKUP_TYPE[]{PICKUP_TYPE.TAKE_OUT, PICKUP_TYPE.TABLE_SERVICE};
    }
}
