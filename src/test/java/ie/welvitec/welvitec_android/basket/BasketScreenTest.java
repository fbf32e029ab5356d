/*
 * End-to-end tests of what the basket screen shows, built on BasketTestBase's fake server and
 * helpers. They cover grouped rows, fee, tax and tip rows, the total and payment account, and the
 * toolbar title for delivery and collection. They also cover the unauthorized and
 * closed-restaurant paths. Tests set AppSettings or server data first and then open the basket.
 */
package ie.welvitec.welvitec_android.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.fragment.BasketFragment;
import ie.welvitec.welvitec_android.fragment.UserPhoneNumberFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.net.DeliveryAddressServerModel;

import org.junit.Test;

/** What the basket shows: rows, totals, payment account, toolbar title; the 401 and closed paths. */
public class BasketScreenTest extends BasketTestBase {

    @Test
    public void showsGroupedRowsFeesTotalAndTheDefaultCard() {
        openBasket();
        String rows = rowsText();
        // Row texts are joined with newlines, so each string matches one row's labels in order.
        assertTrue(rows, rows.contains("2 ×\nFish and Chips\nTartare sauce\n€26.00"));
        assertTrue(rows, rows.contains("Chicken Burger\nCheddar\n€11.00"));
        // card fee 0.25 + 1.5% of 39.50; tax 13.5% of 37.00 + 0.34 delivery tax; tip 10% of 45.68
        assertTrue(rows, rows.contains("Processing fee\n€0.84\nDelete\nDelivery fee\n€2.50\nDelete\nTax\n€5.33\nTip (10%)\n€4.57"));
        assertEquals("€50.25", text(R.id.allPrice));
        assertEquals("Card ending in 1111", text(R.id.cardName));
        // The default card is account id 2. The grouped Fish and Chips counts as two order lines
        // plus the burger, giving three.
        assertEquals(2, lastOrder().get("paymentAccountId").getAsInt());
        assertEquals(3, lastOrder().getAsJsonArray("orderVm").size());
    }

    @Test
    public void aRestaurantWithoutCardsGetsTheCashAccountAndNoFeeRow() {
        // With card orders off, the Cash account (id 1) is used and no processing fee row appears.
        details().addProperty("acceptCardOrders", false);
        openBasket();
        waitFor(() -> text(R.id.cardName).equals("Cash"));
        waitFor(() -> lastOrder().get("paymentAccountId").getAsInt() == 1);
        assertFalse(rowsText().contains("Processing fee"));
    }

    @Test
    public void deliveryTitleShowsTheAddressAndATapGoesBackToTheRoot() {
        // The address's location id 5 is sent with the order, and its building and street form the
        // toolbar title.
        AppSettings.getInstance().setCurrentAddress(new Gson().fromJson(
                "{\"deliveryLocationId\":5,\"building\":\"12\",\"street\":\"Main St\"}", DeliveryAddressServerModel.class));
        openBasket();
        View toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(allText(toolbar), allText(toolbar).contains("12 Main St"));
        assertEquals(5, lastOrder().get("deliveryLocationId").getAsInt());
        int loads = server.received("Restaurant/Restaurants").size();
        click(find(toolbar, "12 Main St"));
        waitFor(() -> server.received("Restaurant/Restaurants").size() > loads && current(BasketFragment.class) != null);
        // Tapping the title reloads the restaurants, and a new BasketFragment instance replaces
        // the old one.
        assertTrue(current(BasketFragment.class) != basket);
    }

    @Test
    public void collectionTitle() {
        // A delivery location id of 0 gives the "Collection order" title.
        AppSettings.getInstance().setCurrentAddress(new Gson().fromJson("{\"deliveryLocationId\":0}", DeliveryAddressServerModel.class));
        openBasket();
        assertTrue(allText(activity.findViewById(R.id.toolbar)).contains("Collection order"));
    }

    @Test
    public void anUnauthorizedAnswerOpensSignIn() {
        openBasket();
        // An expired cookie set after the basket opens makes the next request unauthorized, which
        // opens the phone-number sign-in screen.
        AppSettings.getInstance().setCookie("session=expired");
        click(find(basket.getView(), "Take out"));
        waitFor(() -> current(UserPhoneNumberFragment.class) != null);
    }

    @Test
    public void aClosedRestaurantShowsTheServerMessageAndOkGoesBackToTheRoot() {
        // Closed with pre-orders off, the restaurant shows the server's closed message, and OK
        // reloads the restaurant list.
        details().addProperty("open", false);
        details().addProperty("allowPreOrders", false);
        startApp();
        waitFor(() -> dialogText().contains("Sorry, this restaurant is currently closed."));
        int loads = server.received("Restaurant/Restaurants").size();
        clickInDialog("OK");
        waitFor(() -> server.received("Restaurant/Restaurants").size() > loads);
    }
}
