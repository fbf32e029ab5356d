package ie.welvitec.welvitec_android.misc;

import ie.welvitec.welvitec_android.dao.model.RestaurantDetails;

public final class RestaurantInfoUtils {

    private RestaurantInfoUtils() {
    }

    /** True when the restaurant wants the user to pick a pre-order time before ordering. */
    public static boolean isPreorderTimesRequireExplicitSelect(RestaurantDetails details) {
        // A null details object and a null flag both count as false.
        return details != null && Boolean.TRUE.equals(details.getPreorderTimesRequireExplicitSelect());
    }

    /** True when pre-orders stay allowed while table service is chosen. */
    public static boolean isAllowPreOrdersAndTableService(RestaurantDetails details) {
        // Same null handling as above: only an explicit true counts.
        return details != null && Boolean.TRUE.equals(details.getAllowPreOrdersAndTableService());
    }
}
