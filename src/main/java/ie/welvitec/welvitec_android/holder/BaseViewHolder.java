package ie.welvitec.welvitec_android.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/** A list row: binds its views with ButterKnife and shows one model in updateView. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected Context mContext;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        // Fills the subclass's bound view fields before any updateView call.
        ButterKnife.bind(this, itemView);
    }

    public abstract void updateView(T value);
}
