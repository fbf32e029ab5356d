/*
 * ButterKnife binding for BasketFragment: the constructor looks up each view by id in the inflated
 * source view and assigns it to the fragment's field, and unbind clears those fields. Every lookup
 * is required, so a layout lacking any of these ids fails at binding time, with the quoted field
 * name in the message. The binding holds the fragment until unbind, which can succeed only once.
 */
package ie.welvitec.welvitec_android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ie.welvitec.welvitec_android.R;

public class BasketFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null here means the bindings were already cleared.
   */
  private BasketFragment target;

  public BasketFragment_ViewBinding(BasketFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also casts, so a view under this id that is not a TextView fails
    // here, naming the field.
    target.basketTitleView = Utils.findRequiredViewAsType(source, R.id.basketTitleView, "field 'basketTitleView'", TextView.class);
    // findRequiredView returns a plain View for fields that need no specific type.
    target.mFlagsBottom = Utils.findRequiredView(source, R.id.flagsBottom, "field 'mFlagsBottom'");
    target.mFlagsTop = Utils.findRequiredView(source, R.id.flagsTop, "field 'mFlagsTop'");
    target.btnPlaceOrder = Utils.findRequiredViewAsType(source, R.id.basketOrder, "field 'btnPlaceOrder'", TextView.class);
    target.btnChangePayment = Utils.findRequiredView(source, R.id.typePaymentGroup, "field 'btnChangePayment'");
    target.mIcCard = Utils.findRequiredViewAsType(source, R.id.icCard, "field 'mIcCard'", ImageView.class);
    target.mPaymentName = Utils.findRequiredViewAsType(source, R.id.cardName, "field 'mPaymentName'", TextView.class);
    target.mAllPrice = Utils.findRequiredViewAsType(source, R.id.allPrice, "field 'mAllPrice'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvBasket, "field 'mRecyclerView'", RecyclerView.class);
    target.minOrderTitleTv = Utils.findRequiredViewAsType(source, R.id.minOrderTitle, "field 'minOrderTitleTv'", TextView.class);
    target.minOrderSubTitleTv = Utils.findRequiredViewAsType(source, R.id.minOrderSubTitle, "field 'minOrderSubTitleTv'", TextView.class);
    target.mPreOrderSlotsTime = Utils.findRequiredViewAsType(source, R.id.deliverAsap, "field 'mPreOrderSlotsTime'", TextView.class);
    target.mVoucherGroup = Utils.findRequiredView(source, R.id.voucherGroup, "field 'mVoucherGroup'");
    target.mVoucherName = Utils.findRequiredViewAsType(source, R.id.voucherName, "field 'mVoucherName'", TextView.class);
    target.mVoucherPrice = Utils.findRequiredViewAsType(source, R.id.voucherPrice, "field 'mVoucherPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    BasketFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind throws instead of running again.
    this.target = null;

    // Nulling the fields drops the fragment's references to the views of a destroyed layout.
    target.basketTitleView = null;
    target.mFlagsBottom = null;
    target.mFlagsTop = null;
    target.btnPlaceOrder = null;
    target.btnChangePayment = null;
    target.mIcCard = null;
    target.mPaymentName = null;
    target.mAllPrice = null;
    target.mRecyclerView = null;
    target.minOrderTitleTv = null;
    target.minOrderSubTitleTv = null;
    target.mPreOrderSlotsTime = null;
    target.mVoucherGroup = null;
    target.mVoucherName = null;
    target.mVoucherPrice = null;
  }
}
