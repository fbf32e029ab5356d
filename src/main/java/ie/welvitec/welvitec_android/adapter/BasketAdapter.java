/*
 * Feeds a RecyclerView with basket rows: one row per selected item and header, then three fixed
 * rows at the end, in the order tip, footer and voucher button. swapData fills the items together
 * with a map from adapter position to quantity, which each item row reads when it is bound. An
 * item row adds the base price to the prices of its selected option elements, multiplies by
 * quantity, and marks changes reported through ItemChangeType values with strike-through and an
 * update label. Deletions and update labels go back to the caller through BasketAdapterListener.
 * The tip and voucher rows take their click listeners from adapter fields when they are rebound.
 */
package ie.welvitec.welvitec_android.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.dao.model.OptionElement;
import ie.welvitec.welvitec_android.fragment.basket.ItemChangeType;
import ie.welvitec.welvitec_android.fragment.basket.SelectedItemOption;
import ie.welvitec.welvitec_android.fragment.basket.SelectedSectionItem;
import ie.welvitec.welvitec_android.holder.BaseViewHolder;
import ie.welvitec.welvitec_android.util.CurrencyUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static ie.welvitec.welvitec_android.fragment.basket.ItemChangeType.ITEM_AVAILABILITY;
import static ie.welvitec.welvitec_android.fragment.basket.ItemChangeType.ITEM_OPTION_AVAILABILITY;
import static ie.welvitec.welvitec_android.fragment.basket.ItemChangeType.NAME;
import static ie.welvitec.welvitec_android.fragment.basket.ItemChangeType.OPTION_ELEMENT_AVAILABILITY_REQUIRED;
import static ie.welvitec.welvitec_android.fragment.basket.ItemChangeType.PRICE;

public class BasketAdapter extends BaseRecyclerAdapter<BaseViewHolder, SelectedSectionItem> {

    /**
     * Item rows use view type 1, the value returned by getItemViewType for any other position.
     */
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_VOUCHER_BUTTON = 3;
    private static final int TYPE_TIP = 4;
    private static final int footerLayoutId = R.layout.footer_basket_field_for_text;
    private static final int listItemLayoutId = R.layout.item_list_basket;
    private static final int tipLayoutId = R.layout.item_basket_tip;
    private static final int voucherButtonLayoutId = R.layout.item_basket_add_voucher_button;

    /**
     * Put +3 to take in account the footer, Tip button + Voucher Button
     */
    private static final int footerPositionFromEnd = 2;
    /**
     * Offsets from getItemCount. With 5 rows, the tip is at 2 and the footer at 3, while the
     * voucher button is always at count - 1.
     */
    private static final int tipPositionFromEnd = 3;
    private static final int voucherButtonFromEnd = 1;

    /**
     * Kept on the adapter so that a holder bound later still picks up the listener.
     */
    private View.OnClickListener onAddVoucherClickListener;
    private View.OnClickListener onTipClickListener;

    private NumberFormat mFormatter;

    private RecyclerView mRecyclerView;

    private BasketAdapterListener mListener;

    /**
     * Views supplied by the caller. When one is null, that row inflates its default layout
     * instead.
     */
    private View mFooterView;
    private View mTipView;
    /**
     * Starts true. toggleVoucherButtonVisibility changes it, and the voucher holder reads it when
     * bound.
     */
    private boolean isVoucherButtonVisible = true;

    /**
     * Maps adapter position to the number of identical dishes in that row. It is empty until
     * swapData, and an item row unboxes the entry for its own position, so every bound item
     * position needs an entry.
     */
    private Map<Integer, Integer> mCountSameDishes;

    public BasketAdapter(RecyclerView recyclerView, BasketAdapterListener listener, View footerView, View tipView, String currencyCode) {
        super(listener, new ArrayList<>(0));
        this.mFooterView = footerView;
        this.mTipView = tipView;
        this.mCountSameDishes = Collections.emptyMap();
        this.mListener = listener;
        this.mRecyclerView = recyclerView;
        this.mFormatter = CurrencyUtil.Formatter.priceForCode(currencyCode);
        // With grouping off, no thousands separator appears, for example 1234.5 is formatted
        // without a thousands mark.
        this.mFormatter.setGroupingUsed(false);
    }

    /**
     * Refills the existing data list in place and swaps in the quantity map, then redraws every
     * row. The map's keys are adapter positions, so they must follow the order of data.
     */
    public void swapData(List<SelectedSectionItem> data, Map<Integer, Integer> countSameDishes) {
        mData.clear();
        mData.addAll(data);
        mCountSameDishes = countSameDishes;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a position at or past the end of the data, such as one of the fixed rows.
     */
    public SelectedSectionItem getDataByPosition(int position) {
        if(getData() != null && getData().size() > position) {
            return getData().get(position);
        }
        return null;
    }

    @Override
    protected BaseViewHolder<SelectedSectionItem> doCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        View v;
        // Tip and footer reuse the caller's view when one is given. The voucher row and item rows
        // always inflate a new layout.
        switch (viewType) {
            case TYPE_FOOTER:
                v = mFooterView == null ? getLayout(parent, footerLayoutId) : mFooterView;
                return new FooterViewHolder(v);
            case TYPE_TIP:
                v = mTipView == null ? getLayout(parent, tipLayoutId) : mTipView;
                return new TipViewHolder(v);
            case TYPE_VOUCHER_BUTTON:
                v = getLayout(parent, voucherButtonLayoutId);
                return new VoucherButtonViewHolder(v);
            default:
                v = getLayout(parent, listItemLayoutId);
                return new BasketViewHolder(v);
        }
    }

    /**
     * Inflates without attaching, so the RecyclerView adds the row itself.
     */
    private View getLayout(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // The fixed rows are found by their distance from the end, so they stay last however many
        // items there are. For example, with 2 items and no headers the count is 5: positions 2, 3
        // and 4 are tip, footer and voucher, and 0 and 1 are items.
        int numberOfRows = getItemCount();
        if (position == numberOfRows - tipPositionFromEnd) {
            return TYPE_TIP;
        } else if (position == numberOfRows - footerPositionFromEnd) {
            return TYPE_FOOTER;
        } else if (position == numberOfRows - 1) {
            return TYPE_VOUCHER_BUTTON;
        }
        return 1;
    }

    @Override
    public SelectedSectionItem getModel(int index) {
        // Fixed rows have no model, so null is returned for them. Their holders do not use the
        // value.
        if (index == getItemCount() - tipPositionFromEnd) {
            return null;
        } else if (index == getItemCount() - footerPositionFromEnd) {
            return null;
        } else if (index == getItemCount() - 1) {
            return null;
        }
        return super.getModel(index);
    }

    @Override
    public int getItemCount() {
        // The three fixed rows are added to the items and headers.
        return mData == null ? 0 : mData.size() + mHeaders.size() + 2 + 1;
    }

    public void setOnAddVoucherButtonClickListener(View.OnClickListener onClickListener) {
        onAddVoucherClickListener = onClickListener;
        // Rebinds the last row so the voucher holder applies the new listener.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setOnTipClickListener(View.OnClickListener onClickListener) {
        onTipClickListener = onClickListener;
        // A payload rebinds the shown holder in place: a change animation would create a second
        // holder for the supplied tip view, which can be attached to one holder only.
        notifyItemChanged(getItemCount() - tipPositionFromEnd, onClickListener);
    }

    /**
     * Returns early when the state is unchanged, so no rebind is requested.
     */
    public void toggleVoucherButtonVisibility(boolean isVisible) {
        if (isVoucherButtonVisible == isVisible) {
            return;
        }

        int voucherButtonPosition = getItemCount() - 1;
        isVoucherButtonVisible = isVisible;
        notifyItemChanged(voucherButtonPosition);
    }


    /**
     * Row for one basket item. It shows the quantity, name, selected options, total price and an
     * update label, and can be swiped open to reveal delete.
     */
    public class BasketViewHolder extends BaseViewHolder<SelectedSectionItem> {

        @BindView(R.id.countDish)
        TextView mCountDishes;

        @BindView(R.id.nameDish)
        TextView mNameDish;

        @BindView(R.id.priceUpdate)
        TextView textViewUpdate;

        @BindView(R.id.optionElementsContainer)
        LinearLayout optionElementsContainer;
        @BindView(R.id.valuePrice)
        TextView mDisPrice;

        @BindView(R.id.slide_layout)
        View mSlideView;

        @BindView(R.id.deleteDish)
        View mDeleteButton;

        public BasketViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Reports the holder's current adapter position to the listener, which removes the
         * matching item.
         */
        @OnClick(R.id.deleteDish)
        void onDeleteDish() {
            mListener.deleteItem(getAdapterPosition());
        }

        @Override
        public void updateView(SelectedSectionItem value) {
            setSwipeToLeftItemEvent(value);
            int position = getAdapterPosition();
            // The quantity comes from the map by adapter position, not from the item, and the
            // price uses it as a multiplier.
            int quantity = mCountSameDishes.get(position);

            setItemQuantity(quantity);
            setItemName(value);
            setItemPrice(value, quantity);
        }

        /**
         * Example: base 8.00 with one selected element at 1.50 and quantity 2 gives (8.00 + 1.50)
         * × 2 = 19.00. Updated elements also add their price when marked ITEM_AVAILABILITY or when
         * their option's change is OPTION_ELEMENT_AVAILABILITY_REQUIRED.
         */
        private void setItemPrice(SelectedSectionItem selectedSectionItem, int quantity) {
            boolean isItemNameUpdated = false;
            int priceChange = 0;
            double price = selectedSectionItem.getSectionItem().getPrice();
            // Holder views are reused, so option rows and strike-through left from an earlier bind
            // are cleared first.
            optionElementsContainer.removeAllViews();
            mNameDish.setPaintFlags(mNameDish.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mDisPrice.setPaintFlags(mDisPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            String optionUpdated = null;
            String itemUpdated = null;

            for (SelectedItemOption selectedItemOption : selectedSectionItem.getSelectedItemOptions()) {
                for (OptionElement optionElement : selectedItemOption.getItemOption().getOptionElements()) {
                    List<Long> idOptions = selectedItemOption.getOptionElementIds();
                    // Only elements whose ids are in the selection add to the price and get an
                    // option row.
                    if (idOptions.contains(optionElement.getId())) {
                        price += optionElement.getPrice();
                        TextView optionTextView = createOptionTextView(optionElement);
                        optionElementsContainer.addView(optionTextView);
                    }
                }
                for (Map.Entry<OptionElement, ItemChangeType> entry : selectedItemOption.getElementsUpdated().entrySet()) {
                    if (entry.getValue() == ItemChangeType.ITEM_AVAILABILITY || selectedItemOption.getChangeType() == OPTION_ELEMENT_AVAILABILITY_REQUIRED) {
                        price += entry.getKey().getPrice();
                    }
                }
                if (selectedItemOption.getChangeType() == ItemChangeType.PRICE) {
                    priceChange++;
                }
                if (selectedItemOption.getChangeType() == NAME) {
                    isItemNameUpdated = true;
                }
                // A later option overwrites an earlier one, so only the last non-null option
                // message is kept.
                String textForItemUpdated = getTextForItemOptionsChanges(selectedItemOption, selectedSectionItem);
                if (textForItemUpdated != null) {
                    optionUpdated = textForItemUpdated;
                }
            }

            double priceTotal = price * quantity;
            setItemPrice(selectedSectionItem, priceTotal);
            itemUpdated = getTextItemChanges(selectedSectionItem, priceChange, isItemNameUpdated, priceTotal);
            // An item-level message takes precedence over any option-level message.
            itemUpdated = itemUpdated == null ? optionUpdated : itemUpdated;
            showLabelAboutItemUpdate(itemUpdated);
        }

        /**
         * Checks run in order and each later match overwrites the message. As a result,
         * availability beats price, price beats name, and a name change on both the item and an
         * option gives the combined-name text. The priceChange count only matters as more than
         * zero.
         */
        private String getTextItemChanges(SelectedSectionItem selectedSectionItem, int priceChange, boolean isItemNameUpdated, double priceTotal) {
            String itemUpdated = null;
            if (isItemNameUpdated) {
                itemUpdated = itemView.getContext().getString(R.string.option_name_change_update_description);
            }
            if (selectedSectionItem.getChangeType() == NAME) {
                itemUpdated = itemView.getContext().getString(R.string.checkout_cell_name_updated, selectedSectionItem.getSectionItem().getName());
            }
            if (selectedSectionItem.getChangeType() == NAME && isItemNameUpdated) {
                itemUpdated = itemView.getContext().getString(R.string.checkout_cell_multi_name_updated);
            }
            if (selectedSectionItem.getChangeType() == PRICE || priceChange > 0) {
                itemUpdated = itemView.getContext().getString(R.string.price_updated_to_new_price, getPriceFormatted(priceTotal));
            }
            if (selectedSectionItem.getChangeType() == ITEM_AVAILABILITY) {
                // Strikes the name and price and every option row drawn so far.
                addStrikeLineToItem();
                itemUpdated = itemView.getContext().getString(R.string.checkout_cell_availability_updated);

            }
            return itemUpdated;
        }

        /**
         * Adds a row for each updated element marked ITEM_OPTION_AVAILABILITY and collects their
         * names. If the option's own change is OPTION_ELEMENT_AVAILABILITY_REQUIRED, the option
         * rows are rebuilt and that message is returned instead of the list.
         */
        private String getTextForItemOptionsChanges(SelectedItemOption selectedItemOption, SelectedSectionItem selectedSectionItem) {
            StringBuilder optionsNameUpdated = new StringBuilder();
            for (Map.Entry<OptionElement, ItemChangeType> entry : selectedItemOption.getElementsUpdated().entrySet()) {
                if (entry.getValue() == ITEM_OPTION_AVAILABILITY) {
                    optionsNameUpdated.append(entry.getKey().getName()).append(", ");
                    optionElementsContainer.addView(createOptionTextView(entry.getKey()));
                }
            }
            if (selectedItemOption.getChangeType() == OPTION_ELEMENT_AVAILABILITY_REQUIRED) {
                addStrikeForOptionRequired(selectedSectionItem, selectedItemOption);
                return itemView.getContext().getString(R.string.mandatory_option_availability_update_description);
            } else if (optionsNameUpdated.length() > 0) {
                // Removes the comma of the trailing ", " and trim drops the space left behind, so
                // "Cheese, Ham, " becomes "Cheese, Ham".
                optionsNameUpdated.deleteCharAt(optionsNameUpdated.length() - 2);
                return itemView.getContext().getString(R.string.option_availability_update_description, optionsNameUpdated.toString().trim());
            }
            return null;
        }

        private TextView createOptionTextView(OptionElement optionElement) {
            TextView optionTextView = new TextView(itemView.getContext());
            optionTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.grey_600));
            optionTextView.setText(optionElement.getName());
            // Unavailable elements are struck through. Available ones get flags 0, which clears
            // every paint flag, not only strike-through.
            optionTextView.setPaintFlags(optionElement.isAvailable() ? 0 : optionTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            return optionTextView;
        }

        private void addStrikeLineToItem() {
            mNameDish.setPaintFlags(mNameDish.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mDisPrice.setPaintFlags(mDisPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            showOrHideStrikeForOptions(true);
        }

        /**
         * Strikes the item, then rebuilds the option rows. It shows only the selected elements
         * that are unavailable, followed by every updated element of the given option.
         */
        private void addStrikeForOptionRequired(SelectedSectionItem selectedSectionItem, SelectedItemOption selectedItemOptionParam) {
            mNameDish.setPaintFlags(mNameDish.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mDisPrice.setPaintFlags(mDisPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            optionElementsContainer.removeAllViews();
            for (SelectedItemOption selectedItemOption : selectedSectionItem.getSelectedItemOptions()) {
                for (OptionElement optionElement : selectedItemOption.getItemOption().getOptionElements()) {
                    List<Long> idOptions = selectedItemOption.getOptionElementIds();
                    if (idOptions.contains(optionElement.getId())) {
                        if(!optionElement.isAvailable()) {
                            TextView optionTextView = createOptionTextView(optionElement);
                            optionElementsContainer.addView(optionTextView);
                        }
                    }
                }
            }
            for (Map.Entry<OptionElement, ItemChangeType> entry : selectedItemOptionParam.getElementsUpdated().entrySet()) {
                optionElementsContainer.addView(createOptionTextView(entry.getKey()));
            }
        }

        /**
         * Adding ORs the strike flag into each row, and removing resets the flags to 0. Each child
         * is cast to TextView, which holds because rows come only from createOptionTextView.
         */
        private void showOrHideStrikeForOptions(boolean isAdding) {
            int optionsChildCount = optionElementsContainer.getChildCount();
            for (int i = 0; i < optionsChildCount; i++) {
                TextView view = (TextView) optionElementsContainer.getChildAt(i);
                view.setPaintFlags(isAdding ? view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : 0);
            }
        }

        private void setItemPrice(SelectedSectionItem selectedSectionItem, double fullPrice) {
            // Shows the Free text only when the total is zero or less and the item allows
            // simplifying to free. A zero total without that flag shows as a formatted price.
            if (!(fullPrice > 0d) && selectedSectionItem.isSimplifyToFree()) {
                mDisPrice.setText(mContext.getString(R.string.Free));
            } else {
                mDisPrice.setText(getPriceFormatted(fullPrice));
            }
        }

        private void showLabelAboutItemUpdate(String itemUpdated) {
            // With no message the label is hidden, so a reused row drops its earlier label.
            if (itemUpdated != null && !TextUtils.isEmpty(itemUpdated)) {
                textViewUpdate.setVisibility(View.VISIBLE);
                textViewUpdate.setText(itemUpdated);
                // Each bind of a row with a message asks the listener for a snackbar, so several
                // updated rows request it once each.
                mListener.showSnackBar();
            } else {
                textViewUpdate.setVisibility(View.GONE);
            }
        }

        private String getPriceFormatted(double fullPrice) {
            // A comma in the formatted price becomes a dot. Grouping is off, so only a decimal
            // comma is replaced: 1234,50 becomes 1234.50.
            return mFormatter.format(fullPrice).replaceAll(",", ".");
        }

        /**
         * A missing item or name leaves the earlier text in place, so a reused holder keeps the
         * previous row's name.
         */
        private void setItemName(SelectedSectionItem selectedSectionItem) {
            if (selectedSectionItem.getSectionItem() != null) {
                String itemName = selectedSectionItem.getSectionItem().getName();
                if (itemName != null && !TextUtils.isEmpty(itemName)) {
                    mNameDish.setText(selectedSectionItem.getSectionItem().getName());
                }
            }
        }

        /**
         * A quantity of 1 or less hides the count, and 3 shows "3 ×".
         */
        private void setItemQuantity(int quantity) {
            if (quantity > 1) {
                mCountDishes.setText(quantity + " ×");
                mCountDishes.setVisibility(View.VISIBLE);
            } else {
                mCountDishes.setVisibility(View.GONE);
            }
        }

        private void setSwipeToLeftItemEvent(SelectedSectionItem selectedSectionItem) {
            if (selectedSectionItem.ismCanRemoveFromBasket()) {
                // The position is captured at bind time. A reused holder for a non-removable item
                // has the listener cleared, so it cannot be swiped open.
                SlideTouchListener touchListener = new SlideTouchListener(getAdapterPosition(), mSlideView, mDeleteButton, mRecyclerView, mContext);
                mSlideView.setOnTouchListener(touchListener);
            } else {
                mSlideView.setOnTouchListener(null);
            }
        }
    }

    /**
     * A row whose content is just the footer view, so binding has nothing to update.
     */
    public class FooterViewHolder extends BaseViewHolder<SelectedSectionItem> {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void updateView(SelectedSectionItem value) {
            //intentional do nothing
        }
    }

    /**
     * The click listener is applied on each bind, so setOnTipClickListener takes effect by
     * rebinding this row.
     */
    public class TipViewHolder extends BaseViewHolder<SelectedSectionItem> {

        public TipViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void updateView(SelectedSectionItem value) {
            itemView.setOnClickListener(onTipClickListener);
        }
    }

    /**
     * When the button is toggled off, the row is set GONE and loses its listener, but it still
     * occupies the last position.
     */
    public class VoucherButtonViewHolder extends BaseViewHolder<SelectedSectionItem> {

        public VoucherButtonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void updateView(SelectedSectionItem value) {
            if (isVoucherButtonVisible) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(onAddVoucherClickListener);
            } else {
                itemView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Callbacks for deleting the item at an adapter position and for showing a snackbar when an
     * item row displays an update label.
     */
    public interface BasketAdapterListener extends OnItemClickListener {
        void deleteItem(int currentPosition);

        void showSnackBar();
    }

}
