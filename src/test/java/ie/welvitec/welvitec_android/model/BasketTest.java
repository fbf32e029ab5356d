/*
 * Checks the shared Basket against a menu update and against saving to storage. setUp clears the
 * basket and gives it restaurant 7 with menu 42, version v1. It then adds the six OLD_MENU items,
 * each with the first element of its first option chosen; the Salad also gets Olives.
 * checkForUpdates only changes anything once NEW_MENU is saved for menu 42 through the
 * Koin-provided MenuDBService. The first test then expects each kind of change to be marked on the
 * item or on its option.
 */
package ie.welvitec.welvitec_android.model;

import static ie.welvitec.welvitec_android.fragment.basket.ItemChangeType.*;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ie.welvitec.welvitec_android.dao.model.Menu;
import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.dao.model.SectionItem;
import ie.welvitec.welvitec_android.fragment.basket.SelectedItemOption;
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem;
import ie.welvitec.welvitec_android.service.db.greendao.MenuDBService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {
    /**
     * Six items with ids 1 to 6. Burger (1) has a required option and Salad (5) an optional one.
     */
    private static final String OLD_MENU = "["
            + "{id:1,name:'Burger',price:5.0,itemOptions:[{id:10,required:true,optionElements:[{id:100,name:'Bun',price:0.5},{id:101,name:'Wrap',price:0.7}]}]},"
            + "{id:2,name:'Fries',price:2.0},{id:3,name:'Cola',price:1.5},{id:4,name:'Pie',price:3.0},"
            + "{id:5,name:'Salad',price:4.0,itemOptions:[{id:20,optionElements:[{id:200,name:'Feta',price:1.0},{id:201,name:'Olives',price:0.5}]}]},"
            + "{id:6,name:'Soup',price:3.5}]";
    /**
     * Differs from OLD_MENU as follows: Bun and Feta become unavailable, Fries costs 2.5, Cola is
     * renamed Coke, Pie (4) is gone, Olives costs 0.6, and Soup is unavailable.
     */
    private static final String NEW_MENU = "["
            + "{id:1,name:'Burger',price:5.0,itemOptions:[{id:10,required:true,optionElements:[{id:100,name:'Bun',price:0.5,available:false},{id:101,name:'Wrap',price:0.7}]}]},"
            + "{id:2,name:'Fries',price:2.5},{id:3,name:'Coke',price:1.5},"
            + "{id:5,name:'Salad',price:4.0,itemOptions:[{id:20,optionElements:[{id:200,name:'Feta',price:1.0,available:false},{id:201,name:'Olives',price:0.6}]}]},"
            + "{id:6,name:'Soup',price:3.5,available:false}]";

    private final Gson gson = new Gson();
    /**
     * One shared instance across tests, which is why setUp clears it first.
     */
    private final Basket basket = Basket.getInstance();

    @Before
    public void setUp() {
        basket.clearBasket();
        basket.setRestaurant(gson.fromJson("{virtualRestaurantId:7,menuId:42,versionGuid:'v1'}", Restaurant.class));
        List<SectionItem> items = gson.fromJson(OLD_MENU, new TypeToken<List<SectionItem>>() {}.getType());
        for (SectionItem item : items) {
            SelectedSectionItem selected = new SelectedSectionItem(item);
            if (!item.getItemOptions().isEmpty()) {
                SelectedItemOption option = new SelectedItemOption(item.getItemOptions().get(0));
                option.setOptionElementId(item.getItemOptions().get(0).getOptionElements().get(0).getId());
                // The saved Salad later holds both 200 and 201, so setOptionElementId adds a
                // choice instead of replacing it. The Salad therefore has Feta and Olives chosen.
                if (item.getId() == 5) option.setOptionElementId(201);
                selected.getSelectedItemOptions().add(option);
            }
            basket.getProducts().add(selected);
        }
    }

    private void storeMenu(String json) {
        List<SectionItem> items = gson.fromJson(json, new TypeToken<List<SectionItem>>() {}.getType());
        // Stored under 42, the restaurant's menuId, with version v2. The basket's restaurant still
        // carries v1.
        KoinJavaComponent.<MenuDBService>get(MenuDBService.class).save(new Menu(42L, "v2", items));
    }

    private SelectedSectionItem product(int index) {
        return basket.getProducts().get(index);
    }

    private static List<Long> ids(List<SelectedSectionItem> items) {
        List<Long> ids = new ArrayList<>();
        for (SelectedSectionItem item : items) ids.add(item.getSectionItem().getId());
        return ids;
    }

    @Test
    public void checkForUpdatesMarksEachChangeAndValidatesItems() {
        // Nothing is stored for menu 42 yet, so all six items stay valid.
        basket.checkForUpdates(); // no stored menu: nothing changes
        assertEquals(6, basket.getListOfValidatedItems().size());

        storeMenu(NEW_MENU);
        basket.checkForUpdates();

        SelectedItemOption burgerOption = product(0).getSelectedItemOptions().get(0);
        assertNull(product(0).getChangeType());
        assertEquals(OPTION_ELEMENT_AVAILABILITY_REQUIRED, burgerOption.getChangeType());
        // The chosen Bun is now unavailable and its option is required. The change is marked on
        // the option rather than the item, and the choice is emptied.
        assertTrue(burgerOption.getOptionElementIds().isEmpty());

        assertEquals(PRICE, product(1).getChangeType());
        assertEquals(2.5, product(1).getSectionItem().getPrice(), 0.001);
        assertEquals(NAME, product(2).getChangeType());
        assertEquals("Coke", product(2).getSectionItem().getName());
        // Pie, which is missing from the new menu, and Soup, which is marked unavailable, both get
        // ITEM_AVAILABILITY.
        assertEquals(ITEM_AVAILABILITY, product(3).getChangeType());
        assertEquals(ITEM_AVAILABILITY, product(5).getChangeType());

        SelectedItemOption salad = product(4).getSelectedItemOptions().get(0);
        assertNull(product(4).getChangeType());
        assertEquals(PRICE, salad.getChangeType());
        // The unavailable Feta is dropped from the Salad's choices and Olives stays. The option is
        // marked PRICE because Olives went from 0.5 to 0.6, and Feta is listed in elementsUpdated.
        assertEquals(Arrays.asList(201L), salad.getOptionElementIds());
        assertEquals(1, salad.getElementsUpdated().size());
        assertEquals(ITEM_OPTION_AVAILABILITY, salad.getElementsUpdated().get(salad.getItemOption().getOptionElements().get(0)));
        assertEquals(0.6, salad.getById(201L).getPrice(), 0.001);

        // Only Fries, Coke and Salad stay valid. Burger drops out because its required option has
        // no choice left, and Pie and Soup drop out because they are unavailable.
        assertEquals(Arrays.asList(2L, 3L, 5L), ids(basket.getListOfValidatedItems()));

        // Once shown, the labels go; what keeps items out of the order stays.
        basket.resetUpdatesView();
        assertNull(product(1).getChangeType());
        assertTrue(salad.getElementsUpdated().isEmpty());
        assertEquals(ITEM_AVAILABILITY, product(3).getChangeType());
        assertEquals(Arrays.asList(2L, 3L, 5L), ids(basket.getListOfValidatedItems()));
    }

    @Test
    public void saveAndRestoreKeepRestaurantItemsOptionsAndSlot() {
        basket.setPreOrderKey("slot-1");
        double total = basket.getTotalProductsPrice();
        // 21.0 in all: the six base prices plus Bun 0.5 on the Burger, and Feta 1.0 and Olives 0.5
        // on the Salad.
        assertEquals(5.0 + 0.5 + 2.0 + 1.5 + 3.0 + 4.0 + 1.0 + 0.5 + 3.5, total, 0.001);
        basket.saveBasket();

        // Only the in-memory fields are emptied, not storage. Everything asserted after
        // restoreBasket therefore comes from what saveBasket wrote.
        basket.getProducts().clear();
        basket.setRestaurant(null);
        basket.setPreOrderKey(null);
        basket.restoreBasket();

        assertEquals(Long.valueOf(42), basket.getRestaurant().getMenuId());
        assertEquals("slot-1", basket.getPreOrderKey());
        assertEquals(6, basket.getProducts().size());
        assertEquals(total, basket.getTotalProductsPrice(), 0.001);
        List<Long> saladIds = product(4).getSelectedItemOptions().get(0).getOptionElementIds();
        assertEquals(Arrays.asList(200L, 201L), saladIds);
        // The same choices come back as Longs from getOptionElementIds and as Integers from
        // getOptionElementsIds.
        assertEquals(Arrays.asList(200, 201), product(4).getSelectedItemOptions().get(0).getOptionElementsIds());
        // Compares against the restored restaurant's menuId, 42.
        assertTrue(basket.isTheSameMenu(42L));
        assertFalse(basket.isTheSameMenu(43L));

        // A cleared basket is gone from storage too.
        basket.clearBasket();
        basket.restoreBasket();
        assertTrue(basket.isEmpty());
        assertNull(basket.getRestaurant());
    }
}
