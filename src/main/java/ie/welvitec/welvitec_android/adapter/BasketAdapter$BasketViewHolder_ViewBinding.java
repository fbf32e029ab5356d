/*
 * Looks up the basket row's required child views in the source view by id and stores them in the
 * holder's fields. Clicks on the delete view are debounced and sent to the holder's onDeleteDish.
 * unbind reverses this by nulling the holder fields and removing the click listener. It can run
 * only once, because a second call finds no target and throws.
 */
package ie.welvitec.welvitec_android.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ie.welvitec.welvitec_android.R;

public class BasketAdapter$BasketViewHolder_ViewBinding implements Unbinder {
  private BasketAdapter.BasketViewHolder target;

  /**
   * Kept separately so unbind can still detach the click listener after the holder's mDeleteButton
   * field has been nulled.
   */
  private View deleteDishView;

  public BasketAdapter$BasketViewHolder_ViewBinding(BasketAdapter.BasketViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mCountDishes = Utils.findRequiredViewAsType(source, R.id.countDish, "field 'mCountDishes'", TextView.class);
    target.mNameDish = Utils.findRequiredViewAsType(source, R.id.nameDish, "field 'mNameDish'", TextView.class);
    target.textViewUpdate = Utils.findRequiredViewAsType(source, R.id.priceUpdate, "field 'textViewUpdate'", TextView.class);
    target.optionElementsContainer = Utils.findRequiredViewAsType(source, R.id.optionElementsContainer, "field 'optionElementsContainer'", LinearLayout.class);
    target.mDisPrice = Utils.findRequiredViewAsType(source, R.id.valuePrice, "field 'mDisPrice'", TextView.class);
    target.mSlideView = Utils.findRequiredView(source, R.id.slide_layout, "field 'mSlideView'");
    // One view serves as both the mDeleteButton field and the click target, so the lookup
    // description names both.
    view = Utils.findRequiredView(source, R.id.deleteDish, "field 'mDeleteButton' and method 'onDeleteDish'");
    target.mDeleteButton = view;
    deleteDishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteDish();
      }
    });
  }

  @Override
  public void unbind() {
    BasketAdapter.BasketViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCountDishes = null;
    target.mNameDish = null;
    target.textViewUpdate = null;
    target.optionElementsContainer = null;
    target.mDisPrice = null;
    target.mSlideView = null;
    target.mDeleteButton = null;

    deleteDishView.setOnClickListener(null);
    deleteDishView = null;
  }
}
