/*
 * Checks that a fresh start reaches the basket screen, shows the items from the seeded basket
 * file, and has requested restaurant and account details from the test server.
 */
package ie.welvitec.welvitec_android;

import static org.junit.Assert.assertTrue;

import ie.welvitec.welvitec_android.fragment.BasketFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensTheBasketWithTheStoredItems() {
        startApp();
        BasketFragment basket = current(BasketFragment.class);
        waitFor(() -> allText(basket.getView()).contains("Chicken Burger"));
        String shown = allText(basket.getView());
        assertTrue(shown, shown.contains("Fish and Chips"));
        assertTrue(server.received("Restaurant/Restaurants").size() > 0);
        assertTrue(server.received("Account/AccountDetails").size() > 0);
    }
}
