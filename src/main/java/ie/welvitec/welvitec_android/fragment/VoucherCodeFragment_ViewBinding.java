/*
 * Binds VoucherCodeFragment's progress view, voucher field and confirm button from the inflated
 * layout, and routes clicks on the confirm button to confirmVoucher. The constructor throws if a
 * required view is missing or has the wrong type. unbind nulls every bound field and removes the
 * click listener, and a second call throws IllegalStateException.
 */
package ie.welvitec.welvitec_android.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ie.welvitec.fd8627.R;

public class VoucherCodeFragment_ViewBinding implements Unbinder {
  private VoucherCodeFragment target;

  /**
   * Kept so unbind can remove the click listener from the same button.
   */
  private View confirmVoucherView;

  public VoucherCodeFragment_ViewBinding(final VoucherCodeFragment target, View source) {
    this.target = target;

    View view;
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mVoucherCode = Utils.findRequiredViewAsType(source, ie.welvitec.welvitec_android.R.id.voucherCode, "field 'mVoucherCode'", EditText.class);
    view = Utils.findRequiredView(source, ie.welvitec.welvitec_android.R.id.confirmVoucher, "field 'mConfirmButton' and method 'confirmVoucher'");
    target.mConfirmButton = Utils.castView(view, ie.welvitec.welvitec_android.R.id.confirmVoucher, "field 'mConfirmButton'", Button.class);
    confirmVoucherView = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, on top of
    // confirmVoucher disabling the button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmVoucher();
      }
    });
  }

  @Override
  public void unbind() {
    VoucherCodeFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mVoucherCode = null;
    target.mConfirmButton = null;

    confirmVoucherView.setOnClickListener(null);
    confirmVoucherView = null;
  }
}
