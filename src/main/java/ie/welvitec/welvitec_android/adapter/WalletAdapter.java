/*
 * The last position is the add-card row, so the count is the account count plus one and getModel
 * returns null there. Click listeners are set once per holder in onCreateViewHolder and read the
 * holder's current position, while onBindViewHolder fills text and icon and installs a fresh slide
 * listener on each bind. Deleting tells the listener first, then removes the row from mData and
 * redraws.
 */
package ie.welvitec.welvitec_android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.model.net.PaymentAccountServerModel;
import ie.welvitec.welvitec_android.util.IconUtil;
import ie.welvitec.welvitec_android.view.cardView.creditcardentry.internal.CreditCardUtil;
import ie.welvitec.welvitec_android.view.cardView.creditcardentry.library.CardType;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment accounts, then an add-card row last. A tap marks the row in clickedItems; the listener
 * then makes it the chosen one through setDefaultCardClickedItem. Cards (not cash) slide left to
 * reveal delete.
 */
public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ACCOUNT = 0;
    private static final int TYPE_ADD_CARD = 1;

    /**
     * Positions are appended on each account tap and cleared when data is set, a row is deleted or
     * a default is applied.
     */
    public final List<Integer> clickedItems = new ArrayList<>();
    private final WalletClickListener mListener;
    private final RecyclerView mRecyclerView;
    /**
     * Kept as given, so the delete button's remove also shrinks the caller's list.
     */
    private List<PaymentAccountServerModel> mData;

    public WalletAdapter(WalletClickListener listener, List<PaymentAccountServerModel> data, RecyclerView recyclerView) {
        mListener = listener;
        mData = data;
        mRecyclerView = recyclerView;
    }

    public void setData(List<PaymentAccountServerModel> data) {
        mData = data;
        clickedItems.clear();
        notifyDataSetChanged();
    }

    public List<PaymentAccountServerModel> getData() {
        return mData;
    }

    public PaymentAccountServerModel getModel(int position) {
        // Null for the add-card row, a null list or any out-of-range position, so callers test for
        // null instead of the view type.
        return mData != null && position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Makes the last tapped account the chosen one; clickedItems is empty when the listener runs. */
    public void setDefaultCardClickedItem() {
        if (clickedItems.isEmpty()) return;
        // Only the last tap counts: taps on rows 0 then 2 give position 2.
        int position = clickedItems.remove(clickedItems.size() - 1);
        clickedItems.clear();
        mListener.changePaymentOrder(position);
    }

    /** Closes any row slid open to its delete button. */
    public void clearTouch() {
        // Only attached rows are reset here; a recycled row is reset when rebound, since
        // onBindViewHolder zeroes its offset.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View slide = mRecyclerView.getChildAt(i).findViewById(R.id.slide_layout);
            if (slide != null) slide.setTranslationX(0);
        }
    }

    @Override
    public int getItemCount() {
        return (mData == null ? 0 : mData.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three accounts the count is 4 and position 3 is the add-card row; with no data,
        // position 0 is.
        return position == getItemCount() - 1 ? TYPE_ADD_CARD : TYPE_ACCOUNT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADD_CARD ? R.layout.item_wallet_add_card : R.layout.item_wallet_account;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) { };
        View clickable = viewType == TYPE_ADD_CARD ? view : view.findViewById(R.id.slide_layout);
        clickable.setOnClickListener(v -> {
            // Read at click time, not at creation, because the holder is reused for other rows;
            // NO_POSITION means it no longer maps to one.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (viewType == TYPE_ACCOUNT) clickedItems.add(position);
            mListener.onItemClick(position);
        });
        if (viewType == TYPE_ACCOUNT) {
            view.findViewById(R.id.deleteCard).setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || getModel(position) == null) return;
                // The listener is told before the row is removed, so mData still holds that
                // account then.
                mListener.deleteItem(position);
                mData.remove(position);
                clickedItems.clear();
                notifyDataSetChanged();
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentAccountServerModel model = getModel(position);
        if (model == null) return;
        View itemView = holder.itemView;
        View slide = itemView.findViewById(R.id.slide_layout);
        View delete = itemView.findViewById(R.id.deleteCard);
        slide.setTranslationX(0);
        ((TextView) itemView.findViewById(R.id.accountName)).setText(model.getDescription());
        ((ImageView) itemView.findViewById(R.id.icAccount)).setImageResource(icon(model));
        // Cash accounts are recognised by this substring of the type name; they get no delete
        // button and no slide.
        boolean isCash = model.getPaymentAccountType() != null && model.getPaymentAccountType().contains("CashPaymentAccount");
        delete.setVisibility(isCash ? View.GONE : View.VISIBLE);
        slide.setOnTouchListener(isCash ? null
                : tapOrSlide(new SlideTouchListener(position, slide, delete, mRecyclerView, itemView.getContext())));
    }

    /** The slide listener takes every touch; a tap on a closed row still counts as a click. */
    private static View.OnTouchListener tapOrSlide(SlideTouchListener slideListener) {
        // Holds the down x on screen and the view's offset at that moment, kept across the events
        // of one gesture.
        float[] down = new float[2];
        return (v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                down[0] = e.getRawX();
                down[1] = v.getTranslationX();
            }
            boolean handled = slideListener.onTouch(v, e);
            // A click only when the row was closed at the down and the finger moved no more than
            // the slop; e.g. with a 24 px slop a 10 px move clicks and a 30 px move slides.
            if (e.getActionMasked() == MotionEvent.ACTION_UP && down[1] == 0
                    && Math.abs(e.getRawX() - down[0]) <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                v.performClick();
            }
            return handled;
        };
    }

    private int icon(PaymentAccountServerModel model) {
        // A non-empty bin that CreditCardUtil maps to a valid card type picks that type's front
        // image; otherwise the icon follows the account type.
        if (!TextUtils.isEmpty(model.getBin())) {
            CardType cardType = CreditCardUtil.findCardType(model.getBin());
            if (cardType != CardType.INVALID) return cardType.frontResource;
        }
        return IconUtil.Companion.getIconBaseOnPaymentAccountType(model.getPaymentAccountType());
    }

    public interface WalletClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void deleteItem(int position);

        void changePaymentOrder(int position);
    }
}
