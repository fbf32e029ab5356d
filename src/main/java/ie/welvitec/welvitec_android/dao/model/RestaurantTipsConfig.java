/*
 * A new instance starts with an empty list of tip options, and ChooseTipDialogFragment turns each
 * option into a button.
 */
package ie.welvitec.welvitec_android.dao.model;

import java.util.ArrayList;
import java.util.List;

public class RestaurantTipsConfig {
    private List<RestaurantTipItem> items = new ArrayList<>();

    public List<RestaurantTipItem> getItems() { return items; }
}
