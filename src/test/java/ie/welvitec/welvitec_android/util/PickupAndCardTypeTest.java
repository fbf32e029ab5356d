/*
 * Checks two parsers. fromValue turns a comma-separated list of pickup codes (1, 2 and 3 here)
 * plus a flag into a PICKUP_TYPE_COMBINATION. CreditCardUtil.findCardType maps a card number's
 * leading digits to a CardType.
 */
package ie.welvitec.welvitec_android.util;

import static ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE_COMBINATION.DINE_IN_AND_TAKE_OUT;
import static ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE_COMBINATION.TABLE_SERVICE_AND_TAKE_OUT;
import static ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE_COMBINATION.TABLE_SERVICE_ONLY;
import static ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE_COMBINATION.TAKE_OUT_ONLY;
import static ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE_COMBINATION.fromValue;
import static org.junit.Assert.assertEquals;

import ie.welvitec.welvitec_android.view.cardView.creditcardentry.internal.CreditCardUtil;
import ie.welvitec.welvitec_android.view.cardView.creditcardentry.library.CardType;

import org.junit.Test;

public class PickupAndCardTypeTest {

    @Test
    public void pickupCombinationFromCodes() {
        // A null list, or one with only unknown codes, falls back to TAKE_OUT_ONLY. Blanks around
        // codes are ignored.
        assertEquals(TAKE_OUT_ONLY, fromValue("1", true));
        assertEquals(TAKE_OUT_ONLY, fromValue(null, true));
        assertEquals(TAKE_OUT_ONLY, fromValue("x, 9", true));
        assertEquals(DINE_IN_AND_TAKE_OUT, fromValue("1,2", true));
        // Code 2 alone already means dine-in plus take-out.
        assertEquals(DINE_IN_AND_TAKE_OUT, fromValue("2", false));
        // With the flag true, 3 alone means table service only, and 3 with any other code means
        // table service and take-out.
        assertEquals(TABLE_SERVICE_ONLY, fromValue("3", true));
        assertEquals(TABLE_SERVICE_AND_TAKE_OUT, fromValue(" 3 , 1", true));
        assertEquals(TABLE_SERVICE_AND_TAKE_OUT, fromValue("1,2,3", true));
        // a virtual restaurant has no tables of its own
        assertEquals(TAKE_OUT_ONLY, fromValue("1,3", false));
        assertEquals(DINE_IN_AND_TAKE_OUT, fromValue("2,3", false));
    }

    @Test
    public void cardTypeFromLeadingDigits() {
        // The cases pin range edges: Mastercard 272099 passes but 272100 fails, JCB 352800 passes
        // but 352700 fails, and Diners 300000 and 309500 pass but 306000 fails. Blank, null and
        // spaced input are included.
        String[][] cases = {
                {"411111", "VISA"},
                {"510000", "MASTERCARD"}, {"222100", "MASTERCARD"}, {"272099", "MASTERCARD"},
                {"340000", "AMEX"},
                {"601100", "DISCOVER"}, {"650000", "DISCOVER"}, {"644000", "DISCOVER"}, {"622126", "DISCOVER"},
                {"352800", "JCB"},
                {"300000", "DINERS"}, {"360000", "DINERS"}, {"309500", "DINERS"},
                {"560000", "INVALID"}, {"272100", "INVALID"}, {"352700", "INVALID"}, {"306000", "INVALID"},
                {"", "INVALID"}, {null, "INVALID"}, {"4111 1111", "VISA"},
        };
        for (String[] c : cases) {
            // String.valueOf names each case in a failure message, printing "null" for the null
            // number.
            assertEquals(String.valueOf(c[0]), CardType.valueOf(c[1]), CreditCardUtil.findCardType(c[0]));
        }
    }
}
