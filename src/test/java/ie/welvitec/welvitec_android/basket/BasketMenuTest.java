/*
 * End-to-end basket tests built on BasketTestBase. From its use here, the base supplies a fake
 * server with editable data, app start and basket opening, view and dialog lookups, and waitFor
 * polling. Each test edits server data or the Basket singleton before the basket loads, then
 * drives the UI. It checks both the screen and the requests the server recorded. The tests cover
 * the pre-order slot picker, table service, the alcohol age prompt and menu changes.
 */
package ie.welvitec.welvitec_android.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.fragment.BasketFragment;
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem;
import ie.welvitec.welvitec_android.model.Basket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Pre-order slots, pickup buttons, alcohol confirmation and menu changes on the basket. */
public class BasketMenuTest extends BasketTestBase {

    /**
     * The same JsonArray held in the server details is returned, so editing its elements changes
     * what the basket later loads.
     */
    private JsonArray slots() {
        return details().getAsJsonArray("preOrderSlots");
    }

    private View slotRow(int position) {
        RecyclerView list = ((MaterialDialog) dialog()).getRecyclerView();
        // The dialog's list is measured and laid out by hand at a fixed 480 by 2000 size, so view
        // holders exist for findViewHolderForAdapterPosition. The height leaves room for every
        // slot row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theFirstFreeSlotIsTheDefaultAndAnotherCanBeChosenButNotAFullOne() {
        openBasket();
        assertEquals("Collection at 12:00 - 12:15", text(R.id.deliverAsap));
        // The first non-full slot is the default, and its start time is sent in UTC with the
        // order.
        assertEquals("2030-06-01T12:00:00Z", lastOrder().get("requestedDeliveryOrPickupTimeUtc").getAsString());
        click(basket.getView().findViewById(R.id.deliverAsap));
        assertTrue(dialogText().contains("12:15 - 12:30 (full)"));
        // Slot 1 is full, so its row is disabled. Slot 2 (12:30) is picked instead.
        assertFalse(slotRow(1).isEnabled());
        click(slotRow(2));
        assertEquals("Collection at 12:30 - 12:45", text(R.id.deliverAsap));
        // The order is re-created asynchronously after a new slot is picked, so the test polls for
        // it.
        waitFor(() -> lastOrder().get("requestedDeliveryOrPickupTimeUtc").getAsString().equals("2030-06-01T12:30:00Z"));
    }

    @Test
    public void whenAllSlotsAreFullTheTimeTapSaysSo() {
        // Every slot is marked full before the basket opens, so the picker has nothing to offer.
        for (JsonElement slot : slots()) slot.getAsJsonObject().addProperty("full", true);
        openBasket();
        click(basket.getView().findViewById(R.id.deliverAsap));
        assertTrue(dialogText().contains("all time slots are full"));
        click(dialog().findViewById(R.id.okButton));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aChosenSlotNowFullStopsSubmitAndReopensThePicker() {
        // The basket is preset to the 12:15 slot, which the fixture marks full. It is shown, but
        // submitting is refused and no Order/Submit request is made.
        Basket.getInstance().setPreOrderKey("2030-06-01T12:15:00Z");
        openBasket();
        assertEquals("Collection at 12:15 - 12:30", text(R.id.deliverAsap));
        click(basket.getView().findViewById(R.id.basketOrder));
        assertTrue(dialogText(), dialogText().contains("Sorry, the 12:15 - 12:30 slot is now full."));
        click(dialog().findViewById(R.id.okButton));
        assertTrue(dialogText().contains("Choose a time"));
        assertTrue(server.received("Order/Submit").isEmpty());
    }

    @Test
    public void tableServiceNeedsATableThenSendsItWithLocationFeesAndNoPreOrder() {
        openBasket();
        // Table choices are found by text and stay hidden until table service is chosen.
        View table2 = find(basket.getView(), "Table 2");
        assertFalse(table2.isShown());
        click(find(basket.getView(), "Table service"));
        assertTrue(table2.isShown());
        click(basket.getView().findViewById(R.id.basketOrder));
        assertEquals("Please select your table.", ShadowToast.getTextOfLatestToast());
        // The order count is taken before the table is tapped, so nextOrder waits for the order
        // that the tap produces.
        int sent = orders().size();
        click(table2);
        JsonObject order = nextOrder(sent);
        assertEquals(3, order.get("pickupLocationType").getAsInt());
        assertEquals(2, order.get("pickupLocationId").getAsInt());
        // A table order carries location type 3 and the table id, and omits the pickup time.
        assertFalse(order.has("requestedDeliveryOrPickupTimeUtc"));
        // location-service card fee: 0.50 + 2% of 39.50
        assertTrue(rowsText(), rowsText().contains("Processing fee\n€1.29"));
    }

    private void addBeer() {
        // The beer is the first item in the second section of the first menu.
        JsonObject beer = server.data().getAsJsonArray("menus").get(0).getAsJsonObject().getAsJsonArray("sections").get(1)
                .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        JsonObject option = new JsonObject();
        option.add("itemOption", beer.getAsJsonArray("itemOptions").get(0));
        // Element 307 of the beer's first option is marked as selected.
        option.add("optionElementIds", new Gson().toJsonTree(new long[]{307}));
        JsonObject item = new JsonObject();
        item.add("sectionItem", beer);
        item.add("selectedItemOptions", new JsonArray());
        item.getAsJsonArray("selectedItemOptions").add(option);
        item.addProperty("mCanRemoveFromBasket", true);
        // The beer goes straight into the Basket singleton before startApp, so the basket opens
        // with it and the age prompt appears.
        Basket.getInstance().getProducts().add(new Gson().fromJson(item, SelectedSectionItem.class));
    }

    private boolean hasBeer(JsonObject order) {
        // The check is a plain text search of the serialized order for the beer's menu item id.
        return order.toString().contains("\"menuItemId\":1101");
    }

    @Test
    public void agreeingToTheAlcoholPromptIsSentAndTheProfileReloaded() {
        addBeer();
        startApp();
        basket = current(BasketFragment.class);
        waitFor(() -> dialogText().contains("You must be 18 or over"));
        // The profile-load count is taken before agreeing, so the wait can detect the reload that
        // follows.
        int profiles = server.received("Account/AccountDetails").size();
        click(((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(() -> server.received("Account/AccountDetails").size() > profiles);
        assertEquals(1, server.received("Account/AgreeOldEnoughToHaveAlcohol").size());
        waitFor(() -> hasBeer(lastOrder()));
    }

    @Test
    public void denyingTheAlcoholPromptRemovesTheAlcohol() {
        addBeer();
        startApp();
        basket = current(BasketFragment.class);
        waitFor(() -> dialogText().contains("You must be 18 or over"));
        assertTrue(rowsText().contains("Craft Beer"));
        int sent = orders().size();
        click(((MaterialDialog) dialog()).getActionButton(DialogAction.NEGATIVE));
        // Denying sends a new order without the beer, removes its row and never calls the
        // agreement endpoint.
        assertFalse(hasBeer(nextOrder(sent)));
        assertFalse(rowsText().contains("Craft Beer"));
        assertTrue(server.received("Account/AgreeOldEnoughToHaveAlcohol").isEmpty());
    }

    @Test
    public void aNewMenuVersionIsDownloadedAndChangedItemsAreLabelled() {
        JsonObject menu = server.data().getAsJsonArray("menus").get(0).getAsJsonObject();
        // A new versionGuid makes the menu download again. The price edit on the second item of
        // the first section produces the "Price changed" label.
        menu.addProperty("versionGuid", "menu-100-v2");
        menu.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("items").get(1).getAsJsonObject().addProperty("price", 11.0);
        openBasket();
        waitFor(() -> rowsText().contains("Price changed to €12.00"));
        assertFalse(server.received("Restaurant/Menu").isEmpty());
        waitFor(() -> allText(activity.getWindow().getDecorView()).contains("The menu has changed. Please check the items in your basket."));
    }

    @Test
    public void aBrandNewMenuEmptiesAndClosesTheBasket() {
        // The menu id is changed on both the menu and the restaurant, so the app sees a different
        // menu. Accepting the prompt empties the basket and finishes the activity.
        server.data().getAsJsonArray("menus").get(0).getAsJsonObject().addProperty("id", 200);
        server.data().getAsJsonArray("restaurants").get(0).getAsJsonObject().addProperty("menuId", 200);
        startApp();
        waitFor(() -> dialogText().contains("brand new menu"));
        click(((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE));
        assertTrue(Basket.getInstance().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
