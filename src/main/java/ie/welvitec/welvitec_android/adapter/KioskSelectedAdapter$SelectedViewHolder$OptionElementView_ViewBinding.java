/*
 * Butter Knife view binding for OptionElementView: the constructor finds five views in source by
 * id and assigns them to the target's fields, throwing if a required view is missing or of the
 * wrong type. unbind nulls those fields and drops the target, so it works once and a second call
 * throws.
 */
package ie.welvitec.welvitec_android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ie.welvitec.welvitec_android.R;

public class KioskSelectedAdapter$SelectedViewHolder$OptionElementView_ViewBinding implements Unbinder {
  private KioskSelectedAdapter.SelectedViewHolder.OptionElementView target;

  public KioskSelectedAdapter$SelectedViewHolder$OptionElementView_ViewBinding(
      KioskSelectedAdapter.SelectedViewHolder.OptionElementView target, View source) {
    this.target = target;

    // The quoted field name is used in the message of the exception thrown when the view is
    // absent.
    target.mDishImage = Utils.findRequiredViewAsType(source, R.id.dishImage, "field 'mDishImage'", ImageView.class);
    target.mOptionName = Utils.findRequiredViewAsType(source, R.id.tv_option_name, "field 'mOptionName'", TextView.class);
    target.mOptionPrice = Utils.findRequiredViewAsType(source, R.id.tv_option_price, "field 'mOptionPrice'", TextView.class);
    // These two are kept as plain Views, so no type check is made.
    target.mEmptyText = Utils.findRequiredView(source, R.id.rl_empty, "field 'mEmptyText'");
    target.mRootImageView = Utils.findRequiredView(source, R.id.rl_image_element, "field 'mRootImageView'");
  }

  @Override
  public void unbind() {
    KioskSelectedAdapter.SelectedViewHolder.OptionElementView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDishImage = null;
    target.mOptionName = null;
    target.mOptionPrice = null;
    target.mEmptyText = null;
    target.mRootImageView = null;
  }
}
