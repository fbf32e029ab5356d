/*
 * Drives the voucher flow from the basket screen against the test server: a valid code, a rejected
 * code, and a basket without a payment account. Each test starts the app and waits until the
 * server has answered the order request, then opens the voucher screen from the basket list's last
 * row.
 */
package ie.welvitec.welvitec_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import ie.welvitec.welvitec_android.fragment.BasketFragment;
import ie.welvitec.welvitec_android.fragment.VoucherCodeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VoucherTest extends AppTestBase {

    @Test
    public void validCodeShowsTheVoucherRowAndALowerTotalAndIsReappliedToNewOrders() {
        BasketFragment basket = basketWithOrder();
        // Read only after basketWithOrder has seen a positive total, so a later drop below it
        // comes from the voucher and not from a total still loading.
        double before = total(basket);
        VoucherCodeFragment voucher = openVoucherScreen(basket);
        View confirm = voucher.getView().findViewById(R.id.confirmVoucher);
        EditText code = voucher.getView().findViewById(R.id.voucherCode);
        assertFalse(confirm.isEnabled());
        code.setText("SAVE10");
        assertTrue(confirm.isEnabled());
        click(confirm);

        // Returning to the basket is not enough; the wait also needs the voucher group visible
        // before its name is read.
        waitFor(() -> current(BasketFragment.class) != null
                && basket.getView().findViewById(R.id.voucherGroup).getVisibility() == View.VISIBLE);
        String name = ((TextView) basket.getView().findViewById(R.id.voucherName)).getText().toString();
        assertTrue(name, name.startsWith("SAVE10"));
        waitFor(() -> total(basket) < before);
        // Applied once on the voucher screen, then again to the order the basket re-creates.
        waitFor(() -> server.received("Order/ApplyVoucherCode").size() >= 2);
    }

    @Test
    public void unknownCodeShowsTheServerMessageAndEnablesTheButtonAgain() {
        VoucherCodeFragment voucher = openVoucherScreen(basketWithOrder());
        View confirm = voucher.getView().findViewById(R.id.confirmVoucher);
        EditText code = voucher.getView().findViewById(R.id.voucherCode);
        code.setText("NOPE");
        click(confirm);
        // The rejection arrives as a dialog, so the wait is on the latest shown dialog rather than
        // on a screen change.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains("The voucher code NOPE is not valid."));
        assertTrue(confirm.isEnabled());
        assertEquals(View.GONE, voucher.getView().findViewById(R.id.progress).getVisibility());
        assertTrue(current(VoucherCodeFragment.class) == voucher);

        code.setText("");
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void withoutAPaymentAccountTheBasketAsksForOneFirst() {
        // Emptying the server's account list before startApp makes the basket load with no payment
        // accounts.
        server.data().getAsJsonObject("account").add("paymentAccounts", new JsonArray());
        startApp();
        BasketFragment basket = current(BasketFragment.class);
        // Waiting for the payment-accounts request ensures the basket has learned there are none
        // before the row is tapped.
        waitFor(() -> server.received("Payment/PaymentAccounts").size() > 0);
        click(addVoucherRow(basket));
        assertTrue(dialogText().contains("Please select a payment method before adding a voucher"));
        assertTrue(current(BasketFragment.class) == basket);
    }

    private BasketFragment basketWithOrder() {
        startApp();
        BasketFragment basket = current(BasketFragment.class);
        waitFor(() -> server.received("Order/Order").size() > 0 && total(basket) > 0);
        return basket;
    }

    private VoucherCodeFragment openVoucherScreen(BasketFragment basket) {
        click(addVoucherRow(basket));
        waitFor(() -> current(VoucherCodeFragment.class) != null);
        return current(VoucherCodeFragment.class);
    }

    private View addVoucherRow(BasketFragment basket) {
        RecyclerView rv = basket.getView().findViewById(R.id.rvBasket);
        // The add-voucher row is the adapter's last item; RecyclerView has no holder for an
        // off-screen position, so the list scrolls there and waits for one to be bound.
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        waitFor(() -> rv.findViewHolderForAdapterPosition(last) != null);
        return rv.findViewHolderForAdapterPosition(last).itemView;
    }

    private static double total(BasketFragment basket) {
        String text = ((TextView) basket.getView().findViewById(R.id.allPrice)).getText().toString().replaceAll("[^0-9.]", "");
        // Keeps only digits and dots, so "Total 12.50" gives 12.5; empty text counts as 0, which
        // keeps the positive-total wait looping instead of throwing.
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty text when no dialog has been shown, so the contains assertions fail
        // instead of throwing.
        return dialog == null ? "" : allText(dialog.getWindow().getDecorView());
    }
}
