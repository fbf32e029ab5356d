/*
 * Formats percentages with up to two decimals, building a new formatter on each call.
 */
package ie.welvitec.welvitec_android.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class PercentUtil {

    private PercentUtil() {
    }

    public static final class Formatter {

        private Formatter() {
        }

        /** Formats a percentage given in percent units: 12.5 -> "12.5%", 10.0 -> "10%". */
        public static NumberFormat get() {
            // Quoting the % makes it a literal; unquoted, DecimalFormat would multiply by 100 and
            // turn 12.5 into 1250%.
            return new DecimalFormat("0.##'%'");
        }
    }
}
