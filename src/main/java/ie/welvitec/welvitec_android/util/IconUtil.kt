package ie.welvitec.welvitec_android.util

import androidx.annotation.DrawableRes
import ie.welvitec.welvitec_android.R

class IconUtil {
    companion object {
        /** The icon of a payment account without card BIN, by its account type. */
        @DrawableRes
        fun getIconBaseOnPaymentAccountType(type: String?): Int = when {
            // Checked first, so the contains calls below never run on null.
            type == null -> R.drawable.ic_payment_other
            // Matched by substring, so a type name that holds the marker with any prefix or suffix
            // still matches.
            type.contains("CashPaymentAccount") -> R.drawable.ic_cash
            type.contains("CardPaymentAccount") -> R.drawable.ic_payment_card
            else -> R.drawable.ic_payment_other
        }
    }
}
