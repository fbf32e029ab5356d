/*
 * Maps a card number's leading digits to a card network, checking networks in a fixed order and
 * returning the first match.
 */
package ie.welvitec.welvitec_android.view.cardView.creditcardentry.internal;

import ie.welvitec.welvitec_android.view.cardView.creditcardentry.library.CardType;

public final class CreditCardUtil {

    private CreditCardUtil() {
    }

    /** The card network of a BIN (or a whole card number) by its leading digits; INVALID when none matches. */
    public static CardType findCardType(String bin) {
        // Non-digits such as spaces are stripped first, so "5555 5555" and "55555555" match alike.
        String d = bin == null ? "" : bin.replaceAll("\\D", "");
        if (d.startsWith("4")) {
            return CardType.VISA;
        }
        if (d.startsWith("34") || d.startsWith("37")) {
            return CardType.AMEX;
        }
        // Example: "2500..." has 2500 as its first four digits, which lies in 2221–2720, so it is
        // MASTERCARD.
        if (inRange(d, 2, 51, 55) || inRange(d, 4, 2221, 2720)) {
            return CardType.MASTERCARD;
        }
        if (d.startsWith("6011") || d.startsWith("65") || inRange(d, 3, 644, 649) || inRange(d, 6, 622126, 622925)) {
            return CardType.DISCOVER;
        }
        if (inRange(d, 4, 3528, 3589)) {
            return CardType.JCB;
        }
        if (inRange(d, 3, 300, 305) || d.startsWith("3095") || d.startsWith("36") || d.startsWith("38") || d.startsWith("39")) {
            return CardType.DINERS;
        }
        return CardType.INVALID;
    }

    private static boolean inRange(String digits, int length, int from, int to) {
        // Too few digits means no match, which also keeps substring from throwing on short input.
        if (digits.length() < length) {
            return false;
        }
        int prefix = Integer.parseInt(digits.substring(0, length));
        return prefix >= from && prefix <= to;
    }
}
