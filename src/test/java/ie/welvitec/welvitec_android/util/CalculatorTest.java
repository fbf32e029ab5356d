/*
 * Checks Calculator's price, tax and tip sums on one fixed basket. It has two burgers at 10.0 with
 * elements 51 (1.5) and 53 (no price) chosen and a 10% tax rate, plus a 2.5 drink with no tax
 * rate. Food is then 2 × 11.5 + 2.5 = 25.5, and product tax is 2 × 1.15 = 2.3. A tip is either a
 * percentage of a base built from food, fees, tax and voucher, or a fixed amount. The tests expect
 * no tip without tip options, without a payment account, with null config and details, or with no
 * tip chosen.
 */
package ie.welvitec.welvitec_android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.dao.model.ItemOption;
import ie.welvitec.welvitec_android.dao.model.Restaurant;
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails;
import ie.welvitec.welvitec_android.dao.model.RestaurantTipItem;
import ie.welvitec.welvitec_android.dao.model.SectionItem;
import ie.welvitec.welvitec_android.fragment.basket.SelectedItemOption;
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem;
import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel;
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel;
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CalculatorTest {
    /**
     * Tight tolerance, so each expected sum must match to about nine decimal places.
     */
    private static final double EPS = 1e-9;
    private final Gson gson = new Gson();
    private final Calculator calc = Calculator.INSTANCE;

    private SelectedSectionItem item(String json, long... elementIds) {
        SelectedSectionItem item = new SelectedSectionItem(gson.fromJson(json, SectionItem.class));
        if (elementIds.length > 0) {
            ItemOption option = item.getSectionItem().getItemOptions().get(0);
            SelectedItemOption selected = new SelectedItemOption(option);
            // Every id is added to the one option, so 51 and 53 are both chosen.
            for (long id : elementIds) selected.setOptionElementId(id);
            item.getSelectedItemOptions().add(selected);
        }
        return item;
    }

    /** Two burgers at 10 + extras 1.5 + free sauce (10% tax) and a drink at 2.50 without tax rate. */
    private List<SelectedSectionItem> basket() {
        String burger = "{id:1,price:10.0,taxRate:10.0,itemOptions:[{id:5,optionElements:"
                + "[{id:51,price:1.5},{id:52,price:2.0},{id:53}]}]}";
        return Arrays.asList(item(burger, 51, 53), item(burger, 51, 53), item("{id:2,price:2.5}"));
    }

    private Restaurant restaurant(String tipsConfig) {
        return gson.fromJson("{virtualRestaurantId:7" + tipsConfig + "}", Restaurant.class);
    }

    @Test
    public void foodTotalAndTaxesCountSelectedOptionElements() {
        List<SelectedSectionItem> items = basket();
        assertEquals(25.5, calc.calculateTotalFoodPrice(items), EPS);
        // 10% of each burger's 11.5, extras included, gives 1.15 twice. The drink adds nothing
        // without a taxRate.
        assertEquals(2.3, calc.calculateProductTaxAmount(items), EPS);
        RestaurantDetails withDeliveryTax = gson.fromJson("{deliveryFeeTaxAmount:0.5}", RestaurantDetails.class);
        // Adds the delivery fee tax: 2.3 + 0.5 = 2.8. Empty RestaurantDetails add nothing.
        assertEquals(2.8, calc.calculateTotalTaxDisplayed(items, withDeliveryTax), EPS);
        assertEquals(2.3, calc.calculateTotalTaxDisplayed(items, new RestaurantDetails()), EPS);
        // Tip tax is the tip times the rate in percent: 4.0 × 12.5 / 100 = 0.5. A null rate gives
        // 0.
        assertEquals(0.5, calc.calculateTipTaxAmount(4.0, 12.5), EPS);
        assertEquals(0.0, calc.calculateTipTaxAmount(4.0, null), EPS);
    }

    @Test
    public void tipIsFixedAmountOrPercentageOfNonNegativeTotal() {
        List<SelectedSectionItem> items = basket();
        // base = 25.5 food + 3 delivery + 1 fee + 0.5 tax - 5 voucher = 25
        assertEquals(2.5, calc.calculateTipsAmountForProducts(new RestaurantTipItem(10.0, null), items, 3, 1, 0.5, -5), EPS);
        // A fixed amount alone is used as is, whatever the base.
        assertEquals(4.0, calc.calculateTipsAmountForProducts(new RestaurantTipItem(null, 4.0), items, 3, 1, 0.5, -5), EPS);
        // With both set, the fixed 4.0 is used rather than 10% of 25.
        assertEquals(4.0, calc.calculateTipsAmountForProducts(new RestaurantTipItem(10.0, 4.0), items, 3, 1, 0.5, -5), EPS);
        // The base 25.5 - 100 is negative and counts as 0, so the tip is 0 rather than negative.
        assertEquals(0.0, calc.calculateTipsAmountForProducts(new RestaurantTipItem(10.0, null), items, 0, 0, 0, -100), EPS);
    }

    @Test
    public void tipOnlyWithTipOptionsAndSignedInAccount() {
        List<SelectedSectionItem> items = basket();
        AppConfigServerModel config = new AppConfigServerModel();
        PaymentAccountServerModel account = new PaymentAccountServerModel();
        AccountDetailServerModel details = new AccountDetailServerModel();
        RestaurantTipItem tip = new RestaurantTipItem(20.0, null);
        Restaurant withTips = restaurant(",tipsConfig:{items:[{percentage:10.0},{percentage:20.0}]}");

        assertTrue(calc.isTipCalculated(config, account, withTips, details));
        // 20% of food 25.5, with no delivery, fee, tax or voucher, gives 5.1.
        assertEquals(5.1, calc.calculateTipsAmount(config, account, withTips, details, tip, items, 0, 0, 0, 0), EPS);

        // No tipsConfig, an empty items list and a null restaurant each turn tips off.
        for (Restaurant noTips : Arrays.asList(restaurant(""), restaurant(",tipsConfig:{items:[]}"), null)) {
            assertFalse(calc.isTipCalculated(config, account, noTips, details));
            assertEquals(0.0, calc.calculateTipsAmount(config, account, noTips, details, tip, items, 0, 0, 0, 0), EPS);
        }
        assertFalse(calc.isTipCalculated(config, null, withTips, details));
        assertEquals(0.0, calc.calculateTipsAmount(config, null, withTips, details, tip, items, 0, 0, 0, 0), EPS);
        assertEquals(0.0, calc.calculateTipsAmount(null, account, withTips, null, tip, items, 0, 0, 0, 0), EPS);
        assertEquals(0.0, calc.calculateTipsAmount(config, account, withTips, details, null, items, 0, 0, 0, 0), EPS);
    }
}
