/*
 * End-to-end tests for changing and placing a basket order, built on BasketTestBase's fake server
 * and UI helpers. They swipe to delete rows, choose tips, edit the chef note, go through the name
 * step and submit. They also cover a refused order and a network failure. Where the basket
 * re-creates its order after a change, the test first counts the orders sent, then uses nextOrder
 * to wait for the new one.
 */
package ie.welvitec.welvitec_android.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.fragment.BasketFragment;
import ie.welvitec.welvitec_android.fragment.SubmitOrderFragment;
import ie.welvitec.welvitec_android.fragment.WalletFragment;
import ie.welvitec.welvitec_android.fragment.profile.SetUserNameFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.Basket;
import ie.welvitec.welvitec_android.util.PreferencesUtils;

import org.junit.Test;

/** Changing the order: delete, tip, chef notes, place order (with the name step); order failures. */
public class BasketOrderTest extends BasketTestBase {

    /**
     * Swipes a row left with synthesized touch events: down at x 400, moves to 250 and 100, then
     * up at 100, each 20 ms apart at y 20. The row must end translated left before its Delete
     * button is tapped.
     */
    private void swipeLeftAndDelete(int position) {
        View slide = row(position).findViewById(R.id.slide_layout);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // The first argument reads t before the += runs, so each event's time is 20 ms after
            // the down time passed with it.
            MotionEvent ev = MotionEvent.obtain(t, t += 20, e[0], e[1], 20, 0);
            slide.dispatchTouchEvent(ev);
            // Each event is recycled after dispatch to return it to the MotionEvent pool.
            ev.recycle();
        }
        assertTrue(slide.getTranslationX() < 0);
        click(row(position).findViewById(R.id.deleteDish));
    }

    @Test
    public void deletingOneOfAGroupedItemReCreatesTheOrder() {
        openBasket();
        int sent = orders().size();
        swipeLeftAndDelete(0);
        // Row 0 is the grouped "2 ×" Fish and Chips. Deleting one leaves two order lines instead
        // of three, and the row stays without its "2 ×".
        assertEquals(2, nextOrder(sent).getAsJsonArray("orderVm").size());
        assertFalse(rowsText().contains("2 ×"));
        assertTrue(rowsText().contains("Fish and Chips"));
    }

    @Test
    public void deletingBelowTheMinimumShowsTheMinimumAndCloses() {
        // The items total 37.00 (26.00 plus 11.00). Deleting row 1, the 11.00 burger, leaves
        // 26.00, which is below the 30 minimum.
        details().addProperty("minOrder", 30.0);
        openBasket();
        swipeLeftAndDelete(1);
        assertTrue(dialogText(), dialogText().contains("The minimum order for this restaurant is €30"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void belowTheMinimumOrderTheButtonGivesWayToTheMinimumTexts() {
        // A 50 minimum is above the 37.00 of items from the start, so the order button is hidden
        // and no order is sent.
        details().addProperty("minOrder", 50.0);
        startApp();
        basket = current(BasketFragment.class);
        waitFor(() -> basket.getView().findViewById(R.id.minOrderTitle).getVisibility() == View.VISIBLE);
        assertEquals("Minimum order €50.00", text(R.id.minOrderTitle));
        assertEquals(View.GONE, basket.getView().findViewById(R.id.basketOrder).getVisibility());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void choosingATipUpdatesRowTotalOrderAndIsStored() {
        openBasket();
        int sent = orders().size();
        // Row 5 is the tip row, after the two items, processing fee, delivery fee and tax. The 15%
        // tip is 15% of 45.68, about 6.852, shown as 6.85.
        click(row(5));
        waitFor(() -> dialogText().contains("Tip (15%) €6.85"));
        assertTrue(dialogText().contains("Tip €2.00"));
        clickInDialog("Tip (15%) €6.85");
        assertEquals(6.85, nextOrder(sent).get("tipAmount").getAsDouble(), 0.01);
        assertTrue(rowsText().contains("Tip (15%)\n€6.85"));
        // The total is 45.68 plus the 6.85 tip, giving 52.53.
        assertEquals("€52.53", text(R.id.allPrice));
        // The chosen tip is saved in preferences by its percentage.
        assertEquals(15.0, PreferencesUtils.retrieveRestaurantTipItem(new Gson()).getPercentage(), 0);
    }

    @Test
    public void placeOrderSubmitsTheOrderWithTheChefNoteKeptOverAnotherScreen() {
        openBasket();
        EditText note = rows().findViewById(R.id.notesForChef);
        assertEquals("Please include cutlery", note.getText().toString());
        assertEquals(AppSettings.getInstance().getChefNoteHint(activity),
                ((TextInputLayout) rows().findViewById(R.id.chefNoteLayout)).getHint().toString());
        // The typed trailing newline is not kept in the note field.
        note.setText("No onions\n");
        assertEquals("No onions", note.getText().toString());
        // Opening the wallet and coming back rebuilds the basket view, which tests that the typed
        // note survives.
        click(basket.getView().findViewById(R.id.typePaymentGroup));
        waitFor(() -> current(WalletFragment.class) != null);
        activity.onBackPressed();
        waitFor(() -> current(BasketFragment.class) != null);
        assertEquals("No onions", ((EditText) rows().findViewById(R.id.notesForChef)).getText().toString());
        click(basket.getView().findViewById(R.id.basketOrder));
        waitFor(() -> current(SubmitOrderFragment.class) != null
                && allText(current(SubmitOrderFragment.class).getView()).startsWith("Order #"));
        JsonObject submit = server.received("Order/Submit").get(0);
        assertEquals("No onions", submit.get("chefNotes").getAsString());
        // The default card is account id 2, the same as in the screen test.
        assertEquals("2", submit.get("paymentAccountId").getAsString());
        String id = submit.get("orderId").getAsString();
        assertTrue(allText(current(SubmitOrderFragment.class).getView()).contains("#" + id));
        // The fake server marks the order placed, and the Basket singleton is emptied after
        // submitting.
        assertEquals("placed", server.data().getAsJsonObject("orders").getAsJsonObject(id).get("status").getAsString());
        assertTrue(Basket.getInstance().isEmpty());
    }

    @Test
    public void aTooShortNameIsAskedForBeforeSubmitting() {
        // A one-letter customer name sends the submit through the name screen first. "B" is
        // rejected, while "Bea" is saved through Account/CustomerName and the order is then
        // submitted.
        server.data().getAsJsonObject("account").getAsJsonObject("details").addProperty("customerName", "A");
        openBasket();
        click(basket.getView().findViewById(R.id.basketOrder));
        waitFor(() -> current(SetUserNameFragment.class) != null);
        View screen = current(SetUserNameFragment.class).getView();
        EditText name = screen.findViewById(R.id.userName);
        name.setText("B");
        click(screen.findViewById(R.id.saveUserName));
        assertEquals("Please enter at least two letters.", name.getError().toString());
        name.setText("Bea");
        click(screen.findViewById(R.id.saveUserName));
        waitFor(() -> current(SubmitOrderFragment.class) != null && server.received("Order/Submit").size() > 0);
        assertEquals("Bea", server.received("Account/CustomerName").get(0).get("customerName").getAsString());
        assertEquals("Bea", AppSettings.getInstance().getUserAccountDetail().getCustomerName());
    }

    @Test
    public void aPreviousOrderTipThatMatchesAnOptionIsPreselected() {
        startApp();
        // The shown basket's arguments are copied and a previous tip of 2.0 is added. It matches
        // the "Tip €2.00" option, so that option is preselected.
        Bundle args = new Bundle(current(BasketFragment.class).getArguments());
        args.putDouble(BasketFragment.ARG_PREV_ORDER_TIP_AMOUNT, 2.0);
        int sent = orders().size();
        activity.openFragment(BasketFragment.class, false, args);
        assertEquals(2.0, nextOrder(sent).get("tipAmount").getAsDouble(), 0.001);
        basket = current(BasketFragment.class);
        assertTrue(rowsText(), rowsText().contains("Tip\n€2.00"));
    }

    @Test
    public void anOrderTheServerRefusesShowsNotCreatedAndTheReloadKeepsTheTypedNote() {
        openBasket();
        ((EditText) rows().findViewById(R.id.notesForChef)).setText("No onions");
        // The slot-load count is taken so the wait below can detect the reload that follows the
        // refused order.
        int slotLoads = server.received("Restaurant/PreOrderSlots").size();
        // Card orders are switched off after the basket has opened. The re-created order for "Take
        // out" is then refused.
        details().addProperty("acceptCardOrders", false);
        click(find(basket.getView(), "Take out"));
        waitFor(() -> dialogText().contains("Sorry, the order could not be created."));
        waitFor(() -> server.received("Restaurant/PreOrderSlots").size() > slotLoads);
        assertEquals("No onions", ((EditText) rows().findViewById(R.id.notesForChef)).getText().toString());
    }

    @Test
    public void aNetworkFailureShowsNotCreated() {
        openBasket();
        // With the server stopped, the re-created order fails on the network. The same message is
        // shown and no submit screen opens.
        server.stop();
        click(find(basket.getView(), "Take out"));
        waitFor(() -> dialogText().contains("Sorry, the order could not be created."));
        assertNull(current(SubmitOrderFragment.class));
    }
}
