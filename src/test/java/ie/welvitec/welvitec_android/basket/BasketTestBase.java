/*
 * Helpers for basket-screen tests. openBasket starts the app, keeps the shown BasketFragment in
 * basket, and waits until the server has recorded an order request and the total text is filled.
 * The view helpers read through that fragment, so openBasket must run before any of them. The
 * order helpers read the bodies the server recorded on Order/Order and pick the newest by index.
 */
package ie.welvitec.welvitec_android.basket;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import ie.welvitec.welvitec_android.AppTestBase;
import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.fragment.BasketFragment;

import org.robolectric.shadows.ShadowDialog;

/** Basket-screen helpers: the started screen, its rows and total, the stand-in's data and requests. */
abstract class BasketTestBase extends AppTestBase {
    /**
     * Set only by openBasket. text, rows and row call getView() on it, so they throw a
     * NullPointerException before openBasket has run.
     */
    protected BasketFragment basket;

    /** Starts the app and waits for the first order the basket creates. */
    protected BasketFragment openBasket() {
        startApp();
        basket = current(BasketFragment.class);
        // Waits for both conditions, so a test starts once an order request exists and the
        // allPrice total is shown.
        waitFor(() -> orders().size() > 0 && !text(R.id.allPrice).isEmpty());
        return basket;
    }

    protected List<JsonObject> orders() {
        return server.received("Order/Order");
    }

    protected JsonObject lastOrder() {
        // Throws IndexOutOfBoundsException when no order was recorded, because the index becomes
        // -1.
        return orders().get(orders().size() - 1);
    }

    /** Waits for another order than the n sent so far and returns it. */
    protected JsonObject nextOrder(int n) {
        // Pass orders().size() read before the action that should send an order. A count read
        // afterwards makes this wait for yet another order.
        waitFor(() -> orders().size() > n);
        return lastOrder();
    }

    protected JsonObject details() {
        return server.data().getAsJsonArray("restaurants").get(0).getAsJsonObject().getAsJsonObject("restaurantDetails");
    }

    protected String text(int id) {
        return ((TextView) basket.getView().findViewById(id)).getText().toString();
    }

    protected RecyclerView rows() {
        RecyclerView rv = basket.getView().findViewById(R.id.rvBasket);
        // RecyclerView binds row views only during measure and layout. It is laid out at 480 by
        // 5000 pixels, tall enough to bind every row. Positions not laid out give a null holder,
        // and row() then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 5000);
        return rv;
    }

    protected String rowsText() {
        return allText(rows());
    }

    protected View row(int position) {
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        Dialog d = dialog();
        // Gives "" both when no dialog was ever shown and when the latest one is no longer
        // showing.
        return d == null || !d.isShowing() ? "" : allText(d.getWindow().getDecorView());
    }

    /** Clicks the shown dialog's view with the given text. */
    protected void clickInDialog(String label) {
        click(find(dialog().getWindow().getDecorView(), label));
    }

    protected static View find(View root, String label) {
        // Depth-first search over the children in order. The first TextView (buttons included, as
        // Button extends TextView) whose whole text equals label wins; null if none matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), label);
                if (v != null) return v;
            }
        }
        return null;
    }
}
