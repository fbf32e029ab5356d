/*
 * Exercises the wallet reached from the basket's payment row: choosing an account, signing in
 * after the cookie is cleared, deleting a card by swiping, and adding a card. Each test starts
 * with the basket showing a server card account. Tapping the wallet's last row opens the new-card
 * screen, and deleting one row leaves the server with one account, so three rows mean two accounts
 * plus that row. Rows come from RecyclerView holders, so the helpers wait until the needed
 * positions are bound.
 */
package ie.welvitec.welvitec_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.fragment.BasketFragment;
import ie.welvitec.welvitec_android.fragment.NewCardFragment;
import ie.welvitec.welvitec_android.fragment.UserPhoneNumberFragment;
import ie.welvitec.welvitec_android.fragment.WalletFragment;
import ie.welvitec.welvitec_android.gdpr.AboutMyDataActivity;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WalletTest extends AppTestBase {

    @Test
    public void signedInOpensTheWalletAndChoosingAnAccountMakesItTheBasketsAndClosesIt() {
        BasketFragment basket = basketShowing("Card ending in 1111");
        RecyclerView rv = openWallet(basket, 3);
        assertEquals("Cash", text(row(rv, 0), R.id.accountName));

        View aboutMyData = current(WalletFragment.class).getView().findViewById(R.id.text_about_my_data);
        assertTrue(aboutMyData.isShown());
        click(aboutMyData);
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow activity.
        assertEquals(AboutMyDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An account is chosen by tapping its row's slide layout; the wait then needs the basket
        // back on screen with its payment label updated.
        click(row(rv, 0).findViewById(R.id.slide_layout));
        waitFor(() -> current(BasketFragment.class) == basket && "Cash".equals(text(basket.getView(), R.id.cardName)));
    }

    @Test
    public void signedOutGoesThroughSignInToTheWallet() {
        BasketFragment basket = basketShowing("Card ending in 1111");
        // Clearing the cookie after the basket has loaded makes the next tap on the payment row
        // treat the user as signed out.
        AppSettings.getInstance().setCookie("");
        click(basket.getView().findViewById(R.id.typePaymentGroup));
        waitFor(() -> current(UserPhoneNumberFragment.class) != null);
        View screen = current(UserPhoneNumberFragment.class).getView();
        View go = screen.findViewById(R.id.continueSignIn);

        // The wait also needs the button enabled again, so the failed attempt has finished before
        // the number is typed.
        click(go);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && go.isEnabled());
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter your phone number."));

        ((EditText) screen.findViewById(R.id.phoneNumber)).setText("0871234567");
        click(go);
        waitFor(() -> current(WalletFragment.class) != null);
        // A non-empty cookie shows that sign-in stored a session before the wallet opened.
        assertFalse(AppSettings.getInstance().getCookie().isEmpty());
        RecyclerView rv = walletRows(3);
        click(row(rv, 0).findViewById(R.id.slide_layout));
        waitFor(() -> current(BasketFragment.class) == basket && "Cash".equals(text(basket.getView(), R.id.cardName)));
    }

    @Test
    public void swipingACardLeftRevealsDeleteWhichRemovesItAndItsStoredChoice() {
        RecyclerView rv = openWallet(basketShowing("Card ending in 1111"), 3);
        View slide = row(rv, 1).findViewById(R.id.slide_layout);
        // Drags from x=250 to x=100, 150 pixels to the left; the row must end translated left
        // while the wallet stays open, so the gesture counted as a swipe and not a tap.
        touch(slide, MotionEvent.ACTION_DOWN, 250);
        touch(slide, MotionEvent.ACTION_MOVE, 100);
        touch(slide, MotionEvent.ACTION_UP, 100);
        assertTrue(slide.getTranslationX() < 0);
        assertTrue(current(WalletFragment.class) != null);

        click(row(rv, 1).findViewById(R.id.deleteCard));
        waitFor(() -> server.received("Payment/PaymentAccounts/2").size() == 1);
        walletRows(2);
        assertEquals(1, server.data().getAsJsonObject("account").getAsJsonArray("paymentAccounts").size());
        // A null result means no payment method remains stored in preferences after the delete.
        assertNull(PreferencesUtils.INSTANCE.retrievePaymentMethod(new Gson()));
    }

    @Test
    public void addedCardShowsInTheWalletAndATapChoosesIt() {
        BasketFragment basket = basketShowing("Card ending in 1111");
        RecyclerView rv = openWallet(basket, 3);
        click(row(rv, 2));
        waitFor(() -> current(NewCardFragment.class) != null);
        View screen = current(NewCardFragment.class).getView();
        EditText number = screen.findViewById(R.id.cardNumber);
        View add = screen.findViewById(R.id.addCard);

        // A three-digit number must be rejected with a dialog; waiting for the button to be
        // enabled again lets that attempt finish first.
        number.setText("123");
        click(add);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && add.isEnabled());
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter a valid card number."));

        // Spaces are typed as a user would; the new card is expected at row 2, ahead of the last
        // row.
        number.setText("5555 5555 5555 4444");
        click(add);
        waitFor(() -> current(WalletFragment.class) != null);
        RecyclerView rows = walletRows(4);
        assertEquals("Card ending in 4444", text(row(rows, 2), R.id.accountName));

        View slide = row(rows, 2).findViewById(R.id.slide_layout);
        // Down and up at the same x make a tap rather than a swipe, so this chooses the card
        // instead of revealing delete.
        touch(slide, MotionEvent.ACTION_DOWN, 100);
        touch(slide, MotionEvent.ACTION_UP, 100);
        waitFor(() -> current(BasketFragment.class) == basket
                && "Card ending in 4444".equals(text(basket.getView(), R.id.cardName)));
    }

    private BasketFragment basketShowing(String account) {
        startApp();
        BasketFragment basket = current(BasketFragment.class);
        waitFor(() -> account.equals(text(basket.getView(), R.id.cardName)));
        return basket;
    }

    private RecyclerView openWallet(BasketFragment basket, int rows) {
        click(basket.getView().findViewById(R.id.typePaymentGroup));
        waitFor(() -> current(WalletFragment.class) != null);
        return walletRows(rows);
    }

    private RecyclerView walletRows(int rows) {
        // Waiting for both the count and a bound holder at the last position keeps rows from being
        // read before the adapter has the refreshed list.
        waitFor(() -> current(WalletFragment.class) != null && wallet().getAdapter().getItemCount() == rows
                && wallet().findViewHolderForAdapterPosition(rows - 1) != null);
        return wallet();
    }

    private RecyclerView wallet() {
        return current(WalletFragment.class).getView().findViewById(R.id.rvWallet);
    }

    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y is fixed at 10 and only x differs between calls, which is what makes a sequence a
        // swipe or a tap.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        // recycle hands the event back to Android's pool once it has been dispatched.
        e.recycle();
    }
}
