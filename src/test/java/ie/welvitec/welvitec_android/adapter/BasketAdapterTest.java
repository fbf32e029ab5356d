/*
 * Robolectric tests for BasketAdapter. Each test hosts the adapter in a RecyclerView inside a
 * plain activity that uses the app theme, feeds it one row through swapData, and checks what a
 * bind or rebind leaves on the shown views. setUp creates the activity, show builds the list the
 * way the basket screen does, and showItem swaps in the data and idles the paused main looper so
 * layout and binding run before any assertion. Items are built from Gson JSON, so fields can be
 * set without constructors.
 */
package ie.welvitec.welvitec_android.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.fragment.basket.ItemChangeType;
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** The basket list rebinding its rows: a new tip listener, and a row reused for another item. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BasketAdapterTest {
    private AppCompatActivity activity;
    private BasketAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() creates it, so the adapter's row layouts
        // inflate against the app theme's attributes.
        c.get().setTheme(R.style.AppTheme);
        activity = c.setup().get();
    }

    /** Shows the adapter as the basket screen builds it, with the given supplied tip view. */
    private void show(View tipView) {
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The listener callbacks are empty because these tests check only view state. The null
        // argument and "EUR" are passed as the adapter takes them.
        adapter = new BasketAdapter(list, new BasketAdapter.BasketAdapterListener() {
            @Override public void deleteItem(int currentPosition) { }
            @Override public void showSnackBar() { }
            @Override public void onItemClick(int position) { }
            @Override public void onItemLongClick(int position) { }
        }, null, tipView, "EUR");
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    private void showItem(SelectedSectionItem item) {
        List<SelectedSectionItem> rows = Collections.singletonList(item);
        // One count entry, keyed by row 0 with value 1, is paired with the single row passed to
        // swapData.
        Map<Integer, Integer> counts = Collections.singletonMap(0, 1);
        adapter.swapData(rows, counts);
        // In PAUSED looper mode, posted work waits until the looper is idled. Idling here lets the
        // RecyclerView lay out and bind the row before the test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SelectedSectionItem item(String json) {
        return new Gson().fromJson(json, SelectedSectionItem.class);
    }

    private static boolean struck(View v) {
        // The paint flags are masked with the strike-through bit, so other paint flags on the view
        // do not affect the result.
        return (((TextView) v).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void aNewTipListenerIsBoundToTheShownSuppliedTipView() {
        View tip = new TextView(activity);
        show(tip);
        showItem(item("{sectionItem:{id:1,name:'Soup',price:4}}"));
        // A one-element array acts as a counter the lambda can change, since a lambda may only
        // capture effectively final locals.
        int[] clicks = {0};
        adapter.setOnTipClickListener(v -> clicks[0]++);
        // The looper is idled again so any rebind caused by setting the listener is applied before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        // The supplied tip view must sit directly in the list as a row, so a click on it reaches
        // the listener bound during that rebind.
        assertSame(list, tip.getParent());
        tip.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void aRowReusedForAnUnchangedFixedItemDropsTheStrikeLabelAndSwipe() {
        show(null);
        SelectedSectionItem gone = item("{sectionItem:{id:1,name:'Soup',price:4},mCanRemoveFromBasket:true}");
        // A removable item marked with an availability change gets a struck-through name on its
        // first bind, as the next assertion checks.
        gone.setChangeType(ItemChangeType.ITEM_AVAILABILITY);
        showItem(gone);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertTrue(struck(first.itemView.findViewById(R.id.nameDish)));

        showItem(item("{sectionItem:{id:2,name:'Bread',price:2},mCanRemoveFromBasket:false}"));
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(0);
        // The same holder is reused for the second item. Every strike, price label and swipe
        // listener set by the first bind must therefore be cleared by the second bind.
        assertSame(first, reused);
        View row = reused.itemView;
        assertFalse(struck(row.findViewById(R.id.nameDish)));
        assertFalse(struck(row.findViewById(R.id.valuePrice)));
        assertEquals(View.GONE, row.findViewById(R.id.priceUpdate).getVisibility());
        // No touch listener on slide_layout means swipe-to-delete is not armed for an item that
        // cannot be removed from the basket.
        assertNull(shadowOf((View) row.findViewById(R.id.slide_layout)).getOnTouchListener());
    }
}
