/*
 * Keeps one row per ItemOption chosen in a kiosk step flow and draws each row as a "Step N" card,
 * with one sub-view per selected option element or a single empty placeholder. addOptionElement
 * and removeOptionElement change the shared data list and set mCurrentStepId. Both the bind logic
 * and the click handler read mCurrentStepId: the row whose ItemOption id equals it gets the
 * completed background and does not pass taps on, while other rows pass taps to the listener only
 * when editing is allowed. getSelectedPrice and the id lookups scan the same list in order, and
 * each lookup acts on the first row whose ItemOption id matches.
 */
package ie.welvitec.welvitec_android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.dao.model.ItemOption;
import ie.welvitec.welvitec_android.dao.model.OptionElement;
import ie.welvitec.welvitec_android.fragment.basket.SelectedItemOption;
import ie.welvitec.welvitec_android.holder.BaseViewHolder;
import ie.welvitec.welvitec_android.util.CurrencyUtil;
import ie.welvitec.welvitec_android.util.RxUtils;

import java.util.List;

public class KioskSelectedAdapter extends BaseRecyclerAdapter<BaseViewHolder, SelectedItemOption> {

    private final String mIsoCurrencyCode;
    private boolean mFlagCanEdit;
    /**
     * Id of the ItemOption being edited; it stays 0 until setCurrentStepId, addOptionElement or
     * removeOptionElement assigns it.
     */
    private long mCurrentStepId;

    public KioskSelectedAdapter(List<SelectedItemOption> data, boolean canEdit, String isoCurrencyCode, BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        super(onItemClickListener, data);
        mIsoCurrencyCode = isoCurrencyCode;
        mFlagCanEdit = canEdit;
    }

    /**
     * Resolves each selected id through getById and adds its price; unresolved ids and null prices
     * add nothing. For example, rows holding elements priced 1.5, 2.0 and null give 3.5, and an
     * empty list gives 0.
     */
    public double getSelectedPrice() {
        double totalPrice = 0;
        for (SelectedItemOption selectedItemOption : getData()) {
            for (Long optionElementId : selectedItemOption.getOptionElementIds()) {
                OptionElement optionElement = selectedItemOption.getById(optionElementId);
                if (optionElement != null && optionElement.getPrice() != null) {
                    totalPrice += optionElement.getPrice();
                }
            }
        }
        return totalPrice;
    }

    @Override
    protected BaseViewHolder doCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_selected_kiosk, parent, false);
        return new SelectedViewHolder(v);
    }

    /**
     * Returns true as soon as any row's ItemOption id equals the given id.
     */
    public boolean isSelectedOptionItemConsist(long id) {
        for (SelectedItemOption selectedItemOption : getData()) {
            if (selectedItemOption.getItemOption().getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first row with a matching id is examined, because the break ends the search even
     * when nothing was returned. Inside that row, the result is the element whose id equals the
     * first selected id, searched in ItemOption order. The method returns null when no row
     * matches, the row has no selections, or that id is not among the option's elements.
     */
    public OptionElement getFirstSelectedOptionElementByItemOptionId(long id) {
        for (SelectedItemOption selectedItemOption : getData()) {
            if (selectedItemOption.getItemOption().getId().equals(id)) {
                if (selectedItemOption.getOptionElementIds().size() > 0) {
                    for (OptionElement optionElement : selectedItemOption.getItemOption().getOptionElements()) {
                        if (selectedItemOption.getOptionElementIds().get(0).equals(optionElement.getId())) {
                            return optionElement;
                        }
                    }
                }
                break;
            }
        }
        return null;
    }

    public SelectedItemOption getSelectedItemById(long id) {
        for (SelectedItemOption selectedItemOption : getData()) {
            if (selectedItemOption.getItemOption().getId().equals(id)) {
                return selectedItemOption;
            }
        }
        return null;
    }

    public long getCurrentStepId() {
        return mCurrentStepId;
    }

    /**
     * Refreshing every row is needed because the highlight background and the click guard of each
     * row depend on this id.
     */
    public void setCurrentStepId(long currentStepId) {
        mCurrentStepId = currentStepId;
        notifyDataSetChanged();
    }

    /**
     * Adds an empty SelectedItemOption for the given ItemOption
     * @param itemOption - ItemOption
     */
    public void addEmptySelectedItemOption(ItemOption itemOption) {
        addItem(new SelectedItemOption(itemOption));
    }

    /**
     * Adds OptionElement to existing SelectedItemOption or adds new SelectedItemOption object and add OptionElement inside
     * @param itemOption - ItemOption
     * @param optionElementId - id of OptionElement
     * @return - number of selected OptionElements for related ItemOption
     */
    public int addOptionElement(ItemOption itemOption, long optionElementId) {
        // The step is set before the search, so the option being edited becomes the highlighted
        // row.
        mCurrentStepId = itemOption.getId();
        boolean isFound = false;
        for (SelectedItemOption selectedItemOption : getData()) {
            if (selectedItemOption.getItemOption().getId().equals(itemOption.getId())) {
                isFound = true;
                // A matching row that does not yet hold the id takes it, and the method returns
                // that row's new selection count.
                if (!selectedItemOption.getOptionElementIds().contains(optionElementId)) {
                    selectedItemOption.setOptionElementId(optionElementId);
                    notifyDataSetChanged();
                    return selectedItemOption.getOptionElementIds().size();
                }
            }
        }
        // A new row holding just this id is created only when no row matched, so the returned
        // count is 1. An empty list also leaves isFound false.
        if (!isFound || (getData().size() == 0)){
            SelectedItemOption selectedItemOption = new SelectedItemOption(itemOption);
            selectedItemOption.setOptionElementId(optionElementId);
            addItem(selectedItemOption);
            return selectedItemOption.getOptionElementIds().size();
        }
        return 1;
    }

    /**
     * Removes OptionElement from existing SelectedItemOption
     * @param itemOption - ItemOption
     * @param optionElementId - id of OptionElement
     * @return - number of selected OptionElements for related ItemOption
     */
    public int removeOptionElement(ItemOption itemOption, long optionElementId) {
        // As in addOptionElement, the edited option becomes the current step even when nothing is
        // removed.
        mCurrentStepId = itemOption.getId();
        for (SelectedItemOption selectedItemOption : getData()) {
            if (selectedItemOption.getItemOption().getId().equals(itemOption.getId())) {
                if (selectedItemOption.getOptionElementIds().contains(optionElementId)) {
                    // optionElementId is a primitive long, which cannot widen to int, so it is
                    // boxed and List.remove(Object) removes by value, not by index. The row stays
                    // in the list even when its last id is removed.
                    selectedItemOption.getOptionElementIds().remove(optionElementId);
                    notifyDataSetChanged();
                    return selectedItemOption.getOptionElementIds().size();
                }
            }
        }
        // Also reached when no row held the id, so 0 does not tell "emptied" apart from "not
        // found".
        return 0;
    }

    public class SelectedViewHolder extends BaseViewHolder {

        @BindView(R.id.ln_container_selected_options)
        LinearLayout mLayoutForInnerItems;

        @BindView(R.id.tv_number_step)
        TextView mNumberStepText;

        @BindView(R.id.tv_edit)
        TextView mTextEdit;

        private SelectedItemOption mSelectedItem;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            // A tap is forwarded only when a row is bound, the row is not the current step and
            // editing is allowed. The position is read with getAdapterPosition at tap time.
            RxUtils.click(itemView, v -> {
                if (mSelectedItem != null) {
                    if (!mSelectedItem.getItemOption().getId().equals(mCurrentStepId)) {
                        if (mFlagCanEdit) {
                            mOnItemClickListener.onItemClick(getAdapterPosition());
                        }
                    }
                }
            });
        }

        @Override
        public void updateView(Object object) {
            mSelectedItem = (SelectedItemOption) object;
            // Holders are recycled, so the previous row's sub-views must be cleared, or they would
            // pile up across binds.
            mLayoutForInnerItems.removeAllViews();
            if (mSelectedItem.getOptionElementIds() != null && mSelectedItem.getOptionElementIds().size() > 0) {
                // Walks the option's elements, not the selected ids, so sub-views follow element
                // order. Selected ids that match no element are not shown.
                for (OptionElement optionElement : mSelectedItem.getItemOption().getOptionElements()) {
                    if (mSelectedItem.getOptionElementIds().contains(optionElement.getId())) {
                        mLayoutForInnerItems.addView(generateViewSelectedOptionElement(optionElement));
                    }
                }
            } else {
                mLayoutForInnerItems.addView(generateViewEmptyElement());
            }
            // The label uses the adapter position plus one; position 0 passes 1 to Step_X,
            // followed by a trailing space.
            mNumberStepText.setText(String.format("%s ", mContext.getString(R.string.Step_X, (getAdapterPosition() + 1))));

            // The current step is drawn as completed; every other row uses the uncompleted
            // selector.
            if (mSelectedItem.getItemOption().getId().equals(mCurrentStepId)) {
                itemView.setBackgroundResource(R.drawable.kiosk_rounded_rectangle_selected_completed);
            } else {
                itemView.setBackgroundResource(R.drawable.selector_kiosk_selected_uncompleted);
            }
        }

        private View generateViewSelectedOptionElement(OptionElement optionElement) {
            OptionElementView optionElementView = new OptionElementView(mContext, optionElement);
            return optionElementView.getMainContainer();
        }

        private View generateViewEmptyElement() {
            OptionElementView optionElementView = new OptionElementView(mContext, null);
            return optionElementView.getMainContainer();
        }

        /**
         * Builds one inner view for an option element, or for the empty placeholder when given
         * null. The view is inflated on its own and is then added to the row's container by the
         * holder.
         */
        public class OptionElementView {

            protected Context mContext;

            @BindView(R.id.dishImage)
            ImageView mDishImage;

            @BindView(R.id.tv_option_name)
            TextView mOptionName;

            @BindView(R.id.tv_option_price)
            TextView mOptionPrice;

            @BindView(R.id.rl_empty)
            View mEmptyText;

            @BindView(R.id.rl_image_element)
            View mRootImageView;

            View mMainContainer;

            public OptionElementView(Context context, OptionElement optionElement) {
                // Inflated with a null parent, so the layout params of the XML root are ignored
                // until the view is added to the row's LinearLayout.
                mMainContainer = LayoutInflater.from(context).inflate(R.layout.item_inner_option_element_kiosk, null, false);
                mContext = context;
                mapViews(mMainContainer);
                updateView(optionElement);
            }

            public void updateView(OptionElement optionElement) {
                if (optionElement == null) {
                    mEmptyText.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the image area's space, so empty and filled
                    // rows keep a similar layout.
                    mRootImageView.setVisibility(View.INVISIBLE);
                } else {
                    mEmptyText.setVisibility(View.GONE);
                    mRootImageView.setVisibility(View.VISIBLE);
                    // A null or empty URL falls back to the bundled default image.
                    if ((optionElement.getImageurl() == null) || (optionElement.getImageurl().isEmpty())) {
                        mDishImage.setImageResource(R.drawable.ic_default_option_element);
                    } else {
                        int widthPixels = mContext.getResources().getDimensionPixelSize(R.dimen.kiosk_Inner_Option_Widht);
                        int heightPixels = mContext.getResources().getDimensionPixelSize(R.dimen.kiosk_Inner_Option_Height);
                        // Appends the target pixel size as query parameters; a width of 120 and a
                        // height of 80 give "?h=80&w=120".
                        String url = optionElement.getImageurl() + getUrlParameters(widthPixels, heightPixels);
                        Log.d("URL_IMAGE", "URL = " + url);
                        // DiskCacheStrategy.ALL lets Glide keep both the original and the resized
                        // image on disk.
                        Glide.with(mContext).load(url)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                .into(mDishImage);
                    }
                    mOptionName.setText(optionElement.getName());
                    // A null or zero price shows the Free string; any other price becomes "+ "
                    // followed by the amount formatted for mIsoCurrencyCode.
                    String priceText = mContext.getString(R.string.Free);
                    if (optionElement.getPrice() != null) {
                        if (optionElement.getPrice() != 0) {
                            priceText = "+ " + CurrencyUtil.Formatter.priceForCode(mIsoCurrencyCode).format(optionElement.getPrice());
                        }
                    }
                    // Every comma is replaced with a dot, so a formatted "1,50" is shown as
                    // "1.50".
                    mOptionPrice.setText(priceText.replaceAll(",", "."));
                }
            }

            protected void mapViews(View view) {
                ButterKnife.bind(this, view);
            }

            public View getMainContainer() {
                return mMainContainer;
            }

            private String getUrlParameters(int width, int height) {
                // Height comes before width in the query string.
                String h = "h=" + height;
                String w = "w=" + width;
                return "?" + h + "&" + w;
            }

        }
    }


}
