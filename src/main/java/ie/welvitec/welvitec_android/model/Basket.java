/*
 * Holds the single in-memory basket and mirrors it to SharedPreferences as one Gson JSON string
 * through saveBasket, restoreBasket and clearBasket, all of which need AppSettings.init first.
 * checkForUpdates compares each item and its selected option elements with the restaurant's stored
 * menu and marks them with change types. getListOfValidatedItems then drops items marked
 * unavailable or missing a required option, and resetUpdatesView clears the display-only marks
 * once they are shown. getProducts returns the live list, so callers change the basket directly.
 */
package ie.welvitec.welvitec_android.model;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.dao.model.ItemOption;
import ie.welvitec.welvitec_android.dao.model.Menu;
import ie.welvitec.welvitec_android.dao.model.OptionElement;
import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.dao.model.SectionItem;
import ie.welvitec.welvitec_android.fragment.basket.ItemChangeType;
import ie.welvitec.welvitec_android.fragment.basket.SelectedItemOption;
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem;
import ie.welvitec.welvitec_android.service.db.greendao.MenuDBService;
import ie.welvitec.welvitec_android.util.Calculator;
import ie.welvitec.welvitec_android.util.MenuHelper;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/** The basket: its restaurant, its items (one entry per unit) and the chosen pre-order slot. */
public class Basket {
    /**
     * Preference key shared by save, restore and clear.
     */
    private static final String KEY_BASKET = "basket";
    /**
     * Gson skips static fields, so this is not written into the stored JSON.
     */
    private static Basket sInstance;

    private Restaurant restaurant;
    private List<SelectedSectionItem> products = new ArrayList<>();
    private String preOrderKey;

    /**
     * Created empty on the first call; restoreBasket must be called to reload the stored contents.
     */
    public static synchronized Basket getInstance() {
        if (sInstance == null) sInstance = new Basket();
        return sInstance;
    }

    public Restaurant getRestaurant() { return restaurant; }
    public void setRestaurant(Restaurant restaurant) { this.restaurant = restaurant; }
    public List<SelectedSectionItem> getProducts() { return products; }
    public String getPreOrderKey() { return preOrderKey; }
    public void setPreOrderKey(String preOrderKey) { this.preOrderKey = preOrderKey; }

    public void saveBasket() {
        // Serializes the restaurant, products and pre-order key as they are now; later changes
        // need another call.
        AppSettings.getInstance().getPreferences().edit().putString(KEY_BASKET, new Gson().toJson(this)).apply();
    }

    public void restoreBasket() {
        String json = AppSettings.getInstance().getPreferences().getString(KEY_BASKET, null);
        // When nothing is stored, the in-memory basket is left untouched.
        if (json == null) return;
        Basket stored = new Gson().fromJson(json, Basket.class);
        restaurant = stored.restaurant;
        // A stored basket without products gets an empty list, so callers never meet null.
        products = stored.products != null ? stored.products : new ArrayList<>();
        preOrderKey = stored.preOrderKey;
    }

    /** Empties the basket, here and in storage. */
    public void clearBasket() {
        restaurant = null;
        products.clear();
        preOrderKey = null;
        AppSettings.getInstance().getPreferences().edit().remove(KEY_BASKET).apply();
    }

    /**
     * Clears only the items, and only in memory; the restaurant, the pre-order key and the stored
     * copy stay.
     */
    public void onRemoveItemsFromBasket() { products.clear(); }

    public boolean isEmpty() { return products.isEmpty(); }

    /** Sum of every item's unit price (item price + its selected elements' prices). */
    public double getTotalProductsPrice() {
        return Calculator.INSTANCE.calculateTotalFoodPrice(products);
    }

    /** Items that can be ordered: neither gone/unavailable nor missing a required option. */
    public List<SelectedSectionItem> getListOfValidatedItems() {
        List<SelectedSectionItem> valid = new ArrayList<>();
        for (SelectedSectionItem item : products) {
            // Items marked unavailable are skipped outright.
            if (item.getChangeType() == ItemChangeType.ITEM_AVAILABILITY) continue;
            boolean requiredMissing = false;
            for (SelectedItemOption option : item.getSelectedItemOptions()) {
                // One missing required option is enough to exclude the item; e.g. a row with one
                // option marked NAME and another marked OPTION_ELEMENT_AVAILABILITY_REQUIRED is
                // left out.
                requiredMissing |= option.getChangeType() == ItemChangeType.OPTION_ELEMENT_AVAILABILITY_REQUIRED;
            }
            if (!requiredMissing) valid.add(item);
        }
        return valid;
    }

    public boolean isTheSameMenu(Long menuId) { return MenuHelper.isTheSameMenu(restaurant, menuId); }

    /** Compares the items and their selected elements with the stored menu of the restaurant. */
    public void checkForUpdates() {
        // With no restaurant or no stored menu, every mark stays as it was.
        if (restaurant == null) return;
        Menu menu = KoinJavaComponent.<MenuDBService>get(MenuDBService.class).readWithRelationsByMenuId(restaurant.getMenuId());
        if (menu == null) return;
        for (SelectedSectionItem item : products) {
            // Marks from an earlier check are cleared first, so each run reports only current
            // differences.
            item.setChangeType(null);
            SectionItem current = item.getSectionItem();
            SectionItem fresh = findItem(menu, current.getId());
            // A missing or unavailable item is marked, and its options are not checked.
            if (fresh == null || !fresh.isAvailable()) {
                item.setChangeType(ItemChangeType.ITEM_AVAILABILITY);
                continue;
            }
            if (!Objects.equals(fresh.getName(), current.getName())) {
                current.setName(fresh.getName());
                item.setChangeType(ItemChangeType.NAME);
            }
            // Checked after the name, so an item changed in both ends up marked PRICE; the stored
            // copy takes both new values.
            if (fresh.getPrice() != current.getPrice()) {
                current.setPrice(fresh.getPrice());
                item.setChangeType(ItemChangeType.PRICE);
            }
            for (SelectedItemOption option : item.getSelectedItemOptions()) {
                // A null result (the option is no longer on the item) still lets checkOption drop
                // the selected elements, since none of them can be found.
                checkOption(option, findOption(fresh, option.getItemOption().getId()));
            }
        }
    }

    private void checkOption(SelectedItemOption option, ItemOption fresh) {
        option.setChangeType(null);
        option.getElementsUpdated().clear();
        // Without a fresh option, the old required flag decides.
        boolean required = fresh != null ? fresh.isRequired() : option.getItemOption().isRequired();
        int available = 0;
        // The iterator lets unavailable ids be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Long> it = option.getOptionElementIds().iterator(); it.hasNext(); ) {
            Long id = it.next();
            OptionElement old = option.getById(id);
            OptionElement now = fresh == null ? null : findElement(fresh, id);
            if (now == null || !now.isAvailable()) {
                // An unavailable element leaves the selection and is reported on the row.
                OptionElement gone = now != null ? now : old;
                if (gone != null) {
                    gone.setAvailable(false);
                    option.getElementsUpdated().put(gone, ItemChangeType.ITEM_OPTION_AVAILABILITY);
                }
                it.remove();
                continue;
            }
            available++;
            // NAME is set only when nothing is marked yet, while PRICE below overrides NAME.
            if (old != null && !Objects.equals(old.getName(), now.getName()) && option.getChangeType() == null) {
                option.setChangeType(ItemChangeType.NAME);
            }
            if (old != null && !Objects.equals(old.getPrice(), now.getPrice())) {
                option.setChangeType(ItemChangeType.PRICE);
            }
        }
        // Later checks compare against the refreshed option.
        if (fresh != null) option.setItemOption(fresh);
        // Example: a required option whose only selected element is gone ends with available 0 and
        // gets this mark, which keeps the item out of the order. A required option with nothing
        // selected is marked the same way.
        if (required && available == 0) option.setChangeType(ItemChangeType.OPTION_ELEMENT_AVAILABILITY_REQUIRED);
    }

    /** Forgets the change labels once shown; what keeps an item out of the order stays. */
    public void resetUpdatesView() {
        for (SelectedSectionItem item : products) {
            // ITEM_AVAILABILITY stays, so the item remains excluded.
            if (item.getChangeType() == ItemChangeType.PRICE || item.getChangeType() == ItemChangeType.NAME) {
                item.setChangeType(null);
            }
            for (SelectedItemOption option : item.getSelectedItemOptions()) {
                // Only the required-missing mark and its element list survive.
                if (option.getChangeType() != ItemChangeType.OPTION_ELEMENT_AVAILABILITY_REQUIRED) {
                    option.setChangeType(null);
                    option.getElementsUpdated().clear();
                }
            }
        }
    }

    private static SectionItem findItem(Menu menu, Long id) {
        // Linear search; Objects.equals lets null ids compare without an exception.
        for (SectionItem item : menu.getItems()) if (Objects.equals(item.getId(), id)) return item;
        return null;
    }

    private static ItemOption findOption(SectionItem item, Long id) {
        for (ItemOption option : item.getItemOptions()) if (Objects.equals(option.getId(), id)) return option;
        return null;
    }

    private static OptionElement findElement(ItemOption option, Long id) {
        for (OptionElement element : option.getOptionElements()) if (Objects.equals(element.getId(), id)) return element;
        return null;
    }
}
