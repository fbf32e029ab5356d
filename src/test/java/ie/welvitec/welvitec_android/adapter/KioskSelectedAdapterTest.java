/*
 * Robolectric tests for KioskSelectedAdapter, which keeps the chosen option elements grouped by
 * item option. It shows one card per option, labelled as a step, keeps a running price and marks
 * one step as current. Tests change the selection through addOptionElement, removeOptionElement
 * and addEmptySelectedItemOption. They read each card by collecting its visible texts and detect
 * the current step from the card's background drawable type. Each action's returned number and
 * each card's text are asserted right after the call.
 */
package ie.welvitec.welvitec_android.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.dao.model.ItemOption;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KioskSelectedAdapterTest {
    /**
     * In the sauce fixture, Ketchup is priced, Mayo has no price, and Mustard has price 0 with an
     * empty image URL. Both side elements are priced.
     */
    private final ItemOption sauce = new Gson().fromJson("{id:1,optionElements:[{id:11,name:'Ketchup',price:0.5},"
            + "{id:12,name:'Mayo'},{id:13,name:'Mustard',price:0,imageurl:''}]}", ItemOption.class);
    private final ItemOption side = new Gson().fromJson("{id:2,optionElements:[{id:21,name:'Fries',price:1.5},"
            + "{id:22,name:'Salad',price:2}]}", ItemOption.class);
    /**
     * Records the positions the adapter's click listener receives. The tap test clears it on each
     * loop iteration.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private KioskSelectedAdapter adapter;
    private RecyclerView list;

    private void show(boolean canEdit) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = c.setup().get();
        adapter = new KioskSelectedAdapter(new ArrayList<>(), canEdit, "EUR", new BaseRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(int position) { clicks.add(position); }
            @Override public void onItemLongClick(int position) { }
        });
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    private View card(int position) {
        // The looper is idled so pending data changes are laid out before the holder lookup, which
        // would be null for a position not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown non-empty texts, each after " | ". */
    private static String texts(View v) {
        // Non-visible views add nothing, so hidden labels never appear in the collected text.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            return t.isEmpty() ? "" : " | " + t;
        }
        StringBuilder s = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is neither a TextView
        // nor a ViewGroup ends the loop at once and yields an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The current step has the completed shape; the others the uncompleted selector. */
    private boolean isCurrent(int position) {
        Object bg = card(position).getBackground();
        // XOR requires exactly one of the two drawable types. An unexpected background therefore
        // fails the test instead of counting as "not current".
        assertTrue(bg instanceof GradientDrawable ^ bg instanceof StateListDrawable);
        return bg instanceof GradientDrawable;
    }

    @Test
    public void selectionChangesCountsPriceAndStepCards() {
        show(true);
        assertEquals(1, adapter.addOptionElement(sauce, 13));
        assertEquals(2, adapter.addOptionElement(sauce, 11));
        assertEquals(1, adapter.addOptionElement(sauce, 11)); // already selected
        adapter.addEmptySelectedItemOption(side);
        // The price is 0.5 from Ketchup plus 0 from Mustard. The empty side option adds nothing.
        assertEquals(0.5, adapter.getSelectedPrice(), 1e-9);
        // rows follow the option's element order; zero price shows Free
        assertEquals(" | Step 1 | Edit | Ketchup | + €0.50 | Mustard | Free", texts(card(0)));
        assertEquals(" | Step 2 | Edit | Empty", texts(card(1)));
        assertTrue(isCurrent(0));
        assertFalse(isCurrent(1));
        assertNotNull(((android.widget.ImageView) card(0).findViewById(R.id.dishImage)).getDrawable()); // default art

        // Salad becomes the first selection in the side option, so the call returns 1.
        assertEquals(1, adapter.addOptionElement(side, 22));
        assertEquals(3, adapter.addOptionElement(sauce, 12)); // no price: adds nothing, shows Free
        // Adding to options that already have cards adds no new card.
        assertEquals(2, adapter.getItemCount());
        // The price is 2.5 from Ketchup 0.5 plus Salad 2. Mayo has no price and adds nothing.
        assertEquals(2.5, adapter.getSelectedPrice(), 1e-9);
        assertEquals(" | Step 1 | Edit | Ketchup | + €0.50 | Mayo | Free | Mustard | Free", texts(card(0)));
        assertEquals(" | Step 2 | Edit | Salad | + €2.00", texts(card(1)));

        assertEquals(0, adapter.removeOptionElement(side, 21)); // not selected
        // Removing Salad empties the side option. As the next assertion shows, that change makes
        // step 2 current.
        assertEquals(0, adapter.removeOptionElement(side, 22));
        assertTrue(isCurrent(1));
        // A change to the sauce option moves the current step back to step 1, as checked below.
        assertEquals(2, adapter.removeOptionElement(sauce, 13));
        assertEquals(0.5, adapter.getSelectedPrice(), 1e-9);
        assertEquals(" | Step 1 | Edit | Ketchup | + €0.50 | Mayo | Free", texts(card(0)));
        assertEquals(" | Step 2 | Edit | Empty", texts(card(1)));
        assertTrue(isCurrent(0));
        // setCurrentStepId takes the item option id (2 for side), not an adapter position.
        adapter.setCurrentStepId(2);
        assertFalse(isCurrent(0));
        assertTrue(isCurrent(1));
    }

    @Test
    public void tapOnOtherStepReachesListenerOnlyWhenEditable() {
        // The scenario runs once per mode, and show rebuilds the activity and adapter each time.
        for (boolean canEdit : new boolean[]{true, false}) {
            clicks.clear();
            show(canEdit);
            adapter.addOptionElement(sauce, 11);
            adapter.addOptionElement(side, 21); // side is current
            // Card 1 is the current step, so tapping it never reaches the listener. Only the tap
            // on card 0 in editable mode is recorded, giving [0].
            card(1).performClick(); // card() idles the looper, so the next click is not debounced
            card(0).performClick();
            assertEquals(canEdit ? List.of(0) : List.of(), clicks);
        }
    }

    @Test
    public void firstSelectedElementFollowsSelectionOrder() {
        show(true);
        adapter.addEmptySelectedItemOption(side);
        // An option added with no elements has no first element, yet it still counts as present.
        assertNull(adapter.getFirstSelectedOptionElementByItemOptionId(2));
        assertTrue(adapter.isSelectedOptionItemConsist(2));
        adapter.addOptionElement(sauce, 13);
        adapter.addOptionElement(sauce, 11);
        // The first selected element follows selection order, so Mustard comes first even though
        // cards list Ketchup first.
        assertEquals("Mustard", adapter.getFirstSelectedOptionElementByItemOptionId(1).getName());
        adapter.removeOptionElement(sauce, 13);
        assertEquals("Ketchup", adapter.getFirstSelectedOptionElementByItemOptionId(1).getName());
        // Option 3 was never added, so the lookup gives null.
        assertNull(adapter.getFirstSelectedOptionElementByItemOptionId(3));
        assertSame(sauce, adapter.getSelectedItemById(1).getItemOption());
    }
}
