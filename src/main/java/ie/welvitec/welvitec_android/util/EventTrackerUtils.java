/*
 * Records user actions as info log lines through Timber. Every public method logs one fixed event
 * name. All of them go through log() except the remove-item event, which also logs the item name.
 */
package ie.welvitec.welvitec_android.util;

import timber.log.Timber;

/** Analytics events, logged through Timber. */
public final class EventTrackerUtils {

    /**
     * Private constructor, since the class has only static methods.
     */
    private EventTrackerUtils() {
    }

    /**
     * Writes the line "Event: <name>"; Timber outputs nothing unless a tree has been planted.
     */
    private static void log(String event) {
        Timber.i("Event: %s", event);
    }

    public static void logChangeCollectionTime() {
        log("change_collection_time");
    }

    public static void logOpenCheckoutScreen() {
        log("open_checkout_screen");
    }

    public static void logAddNote() {
        log("add_note");
    }

    /**
     * Bypasses log() to add the item name; a null name is printed as null.
     */
    public static void logRemoveItemFromBasket(String itemName) {
        Timber.i("Event: remove_item_from_basket item=%s", itemName);
    }

    public static void logPaymentMethodSelected() {
        log("payment_method_selected");
    }

    public static void logPlaceOrder() {
        log("place_order");
    }

    public static void logAddVoucher() {
        log("add_voucher");
    }

    public static void logOpenWalletScreen() {
        log("open_wallet_screen");
    }

    public static void logAddNewCardBegin() {
        log("add_new_card_begin");
    }

    public static void logConfirmVoucher() {
        log("confirm_voucher");
    }

    public static void logOpenConfirmVoucherScreen() {
        log("open_confirm_voucher_screen");
    }
}
