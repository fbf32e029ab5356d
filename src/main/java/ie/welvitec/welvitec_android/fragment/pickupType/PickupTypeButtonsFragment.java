/*
 * Builds a row of pickup-type buttons and, when table service is offered, a second row of table
 * buttons parsed from a JSON argument. Subclasses supply only the offered types. The choice lives
 * in mType and mTableId: button clicks change it through choose, refresh mirrors it onto the
 * buttons' selected state, and the getters expose it to the basket. Each button carries its type
 * or table id as its view tag, which is how refresh finds the buttons to mark. If the parent
 * fragment implements the holder interface, it hears every choice.
 */
package ie.welvitec.welvitec_android.fragment.pickupType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.util.pickup.PICKUP_TYPE;

/**
 * One button per offered pickup type; table service also lists the tables of the restaurant's
 * pickupLocationOptions (a JSON array of {id, name}). The first offered type starts selected.
 */
public abstract class PickupTypeButtonsFragment extends Fragment implements IPickupTypeButtonsFragment {

    /**
     * Bundle key written by withTables and read by tables().
     */
    static final String ARG_PICKUP_LOCATION_OPTIONS = "pickupLocationOptions";

    /**
     * Gson fills this from the id and name keys of each array entry; an entry without an id gives
     * a button tagged null.
     */
    static class Table {
        Integer id;
        String name;
    }

    /**
     * Survives view recreation while the fragment instance lives, so onCreateView only defaults it
     * when it is unset.
     */
    private PICKUP_TYPE mType;
    private Integer mTableId;
    private LinearLayout mTypes;
    private LinearLayout mTables;

    /** The offered types, in button order. */
    protected abstract PICKUP_TYPE[] types();

    /**
     * Replaces any arguments on the fragment with a bundle holding only the raw JSON; parsing
     * waits until the view is built.
     */
    static <F extends Fragment> F withTables(F fragment, String pickupLocationOptions) {
        Bundle args = new Bundle();
        args.putString(ARG_PICKUP_LOCATION_OPTIONS, pickupLocationOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup_type_buttons, container, false);
        mTypes = view.findViewById(R.id.pickupTypeButtons);
        mTables = view.findViewById(R.id.pickupTableButtons);
        // Defaults to the first offered type, e.g. TAKE_OUT for the take-out-and-table subclass.
        if (mType == null) mType = types()[0];
        for (PICKUP_TYPE type : types()) {
            addButton(mTypes, getString(label(type)), type, v -> choose(type, null));
        }
        // Yields nothing unless table service is offered, so the table row stays empty for the
        // other subclasses.
        for (Table table : tables()) {
            addButton(mTables, table.name, table.id, v -> choose(PICKUP_TYPE.TABLE_SERVICE, table.id));
        }
        refresh();
        return view;
    }

    private void addButton(LinearLayout parent, String text, Object tag, View.OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setBackgroundResource(R.drawable.bg_pickup_button);
        button.setOnClickListener(click);
        // Zero width with weight 1 splits the row evenly among its buttons.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private List<Table> tables() {
        // No table service, or no arguments (as with a fragment never passed through withTables),
        // gives an empty list.
        if (!Arrays.asList(types()).contains(PICKUP_TYPE.TABLE_SERVICE) || getArguments() == null) {
            return new ArrayList<>();
        }
        try {
            // Gson returns null for a null string, which is handled below; malformed JSON throws
            // and also yields no tables.
            Table[] tables = new Gson().fromJson(getArguments().getString(ARG_PICKUP_LOCATION_OPTIONS), Table[].class);
            return tables == null ? new ArrayList<>() : Arrays.asList(tables);
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The table-service type button passes a null table, so the previous table is cleared until a
     * table button is tapped.
     */
    private void choose(PICKUP_TYPE type, Integer tableId) {
        mType = type;
        mTableId = type == PICKUP_TYPE.TABLE_SERVICE ? tableId : null;
        refresh();
        // The holder is told only the type, with no immediate navigation; it reads the table
        // through getPickupLocationId.
        if (getParentFragment() instanceof IPickupTypeButtonsHolder) {
            ((IPickupTypeButtonsHolder) getParentFragment()).selectedPickupTypeButton(mType, false);
        }
    }

    private void refresh() {
        for (int i = 0; i < mTypes.getChildCount(); i++) {
            // Tags hold enum constants, so an identity comparison matches the chosen type.
            mTypes.getChildAt(i).setSelected(mTypes.getChildAt(i).getTag() == mType);
        }
        for (int i = 0; i < mTables.getChildCount(); i++) {
            // Tags are boxed Integers, compared by value so large ids still match; a null mTableId
            // selects no button unless a table has a null id.
            mTables.getChildAt(i).setSelected(Objects.equals(mTables.getChildAt(i).getTag(), mTableId));
        }
        mTables.setVisibility(mType == PICKUP_TYPE.TABLE_SERVICE ? View.VISIBLE : View.GONE);
    }

    @StringRes
    private static int label(PICKUP_TYPE type) {
        switch (type) {
            case TABLE_SERVICE: return R.string.pickup_table_service;
            case DINE_IN: return R.string.pickup_dine_in;
            // Every other type, take-out included, gets the take-out label.
            default: return R.string.pickup_take_out;
        }
    }

    @Override
    public PICKUP_TYPE getPickupType() {
        // Before onCreateView has run, mType is null, so the first offered type is reported.
        return mType != null ? mType : types()[0];
    }

    @Override
    public Integer getPickupLocationId() {
        return mTableId;
    }
}
