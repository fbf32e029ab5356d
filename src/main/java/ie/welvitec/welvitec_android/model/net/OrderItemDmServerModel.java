/*
 * One menu item in an order request: the menu item id plus the ids of the option-set items chosen
 * for it.
 */
package ie.welvitec.welvitec_android.model.net;

import java.util.ArrayList;
import java.util.List;

public class OrderItemDmServerModel {
    private int menuItemId;
    /**
     * Starts as an empty list, so a new item has no options; the setter stores the caller's list
     * itself, not a copy.
     */
    private List<Integer> menuItemOptionSetItemIds = new ArrayList<>();

    public int getMenuItemId() { return menuItemId; }
    public void setMenuItemId(int menuItemId) { this.menuItemId = menuItemId; }
    public List<Integer> getMenuItemOptionSetItemIds() { return menuItemOptionSetItemIds; }
    public void setMenuItemOptionSetItemIds(List<Integer> ids) { this.menuItemOptionSetItemIds = ids; }
}
