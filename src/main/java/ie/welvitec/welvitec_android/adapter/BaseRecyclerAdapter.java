/*
 * Leaves view-holder creation to subclasses through doCreateViewHolder, then binds each position
 * to a model looked up past the header rows. Positions count the headers first, so getModel
 * subtracts mHeaders.size() from the adapter position. A null data list shows no rows at all,
 * headers included.
 */
package ie.welvitec.welvitec_android.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ie.welvitec.welvitec_android.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over mData (after any header rows); each row is bound through BaseViewHolder.updateView. */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected List<T> mData;
    protected final List<Object> mHeaders = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(OnItemClickListener listener, List<T> data) {
        mOnItemClickListener = listener;
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    public T getModel(int index) {
        // E.g. with two headers, adapter position 2 is mData index 0.
        return mData.get(index - mHeaders.size());
    }

    public void addItem(T item) {
        // Refreshes the whole list rather than only the new row.
        mData.add(item);
        notifyDataSetChanged();
    }

    protected abstract VH doCreateViewHolder(ViewGroup parent, int viewType);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return doCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Holders of other types are not bound here.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder<T>) holder).updateView(getModel(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size() + mHeaders.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
