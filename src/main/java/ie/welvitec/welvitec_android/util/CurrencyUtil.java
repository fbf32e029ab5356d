package ie.welvitec.welvitec_android.util;

import java.text.NumberFormat;
import java.util.Currency;

public final class CurrencyUtil {

    private CurrencyUtil() {
    }

    private static Currency currency(String code) {
        // Null, empty or unrecognised codes give null instead of throwing.
        if (code == null || code.isEmpty()) {
            return null;
        }
        try {
            // getInstance throws IllegalArgumentException for a code it does not know.
            return Currency.getInstance(code);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The symbol of an ISO currency code ("EUR" -> "€"); the code itself when unknown, "" when none. */
    public static String symbolFrom(String currencyCode) {
        Currency c = currency(currencyCode);
        if (c == null) {
            return currencyCode == null ? "" : currencyCode;
        }
        return c.getSymbol();
    }

    public static final class Formatter {

        private Formatter() {
        }

        /** A price formatter in the given currency (the locale's currency when the code is unknown). */
        public static NumberFormat priceForCode(String currencyCode) {
            // Starts from the default locale's currency format. Only the currency and the digit
            // counts are replaced.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            Currency c = currency(currencyCode);
            if (c != null) {
                format.setCurrency(c);
                // getDefaultFractionDigits is -1 for currencies without a default, hence the floor
                // at 0. For example, EUR gives 2 digits.
                int digits = Math.max(0, c.getDefaultFractionDigits());
                format.setMinimumFractionDigits(digits);
                format.setMaximumFractionDigits(digits);
            }
            return format;
        }
    }
}
