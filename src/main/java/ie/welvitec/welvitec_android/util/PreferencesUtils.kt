/*
 * Keeps the tip choice and the payment method as Gson JSON strings in AppSettings' shared
 * preferences, and reads the delivery flag that AppSettings stores under its own key. Saving null
 * removes the key instead of writing a value, so a later retrieve returns null rather than a stale
 * object.
 */
package ie.welvitec.welvitec_android.util

import android.content.Context
import com.google.gson.Gson
import ie.welvitec.welvitec_android.dao.model.RestaurantTipItem
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel

/** The stored tip choice, payment method and delivery flag (AppSettings' preferences). */
object PreferencesUtils {
    private const val KEY_TIP_ITEM = "restaurant_tip_item"
    private const val KEY_PAYMENT_METHOD = "payment_method"

    /**
     * Looked up on every access rather than cached, so it follows whatever preferences AppSettings
     * holds at that moment.
     */
    private val prefs get() = AppSettings.getInstance().preferences

    /**
     * Returns false when no flag has been stored.
     */
    @JvmStatic
    fun restoreIsDelivery(context: Context): Boolean = prefs.getBoolean(AppSettings.KEY_IS_DELIVERY, false)

    @JvmStatic
    fun saveRestaurantTipItem(item: RestaurantTipItem?, gson: Gson) = save(KEY_TIP_ITEM, item, gson)

    @JvmStatic
    fun retrieveRestaurantTipItem(gson: Gson): RestaurantTipItem? =
            prefs.getString(KEY_TIP_ITEM, null)?.let { gson.fromJson(it, RestaurantTipItem::class.java) }

    @JvmStatic
    fun savePaymentMethod(account: PaymentAccountServerModel, gson: Gson) = save(KEY_PAYMENT_METHOD, account, gson)

    @JvmStatic
    fun retrievePaymentMethod(gson: Gson): PaymentAccountServerModel? =
            prefs.getString(KEY_PAYMENT_METHOD, null)?.let { gson.fromJson(it, PaymentAccountServerModel::class.java) }

    @JvmStatic
    fun removePaymentMethod() = prefs.edit().remove(KEY_PAYMENT_METHOD).apply()

    private fun save(key: String, value: Any?, gson: Gson) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so an immediate retrieve sees the new value.
        if (value == null) prefs.edit().remove(key).apply() else prefs.edit().putString(key, gson.toJson(value)).apply()
    }
}
