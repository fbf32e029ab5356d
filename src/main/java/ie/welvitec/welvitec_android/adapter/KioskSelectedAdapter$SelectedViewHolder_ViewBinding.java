/*
 * Butter Knife view binding for SelectedViewHolder: three views are found by id in source and set
 * on the holder's fields, and unbind nulls them again. A missing or mistyped view makes the
 * constructor throw; a second unbind throws IllegalStateException because the target is already
 * cleared.
 */
package ie.welvitec.welvitec_android.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ie.welvitec.welvitec_android.R;

public class KioskSelectedAdapter$SelectedViewHolder_ViewBinding implements Unbinder {
  private KioskSelectedAdapter.SelectedViewHolder target;

  public KioskSelectedAdapter$SelectedViewHolder_ViewBinding(KioskSelectedAdapter.SelectedViewHolder target,
      View source) {
    this.target = target;

    target.mLayoutForInnerItems = Utils.findRequiredViewAsType(source, R.id.ln_container_selected_options, "field 'mLayoutForInnerItems'", LinearLayout.class);
    target.mNumberStepText = Utils.findRequiredViewAsType(source, R.id.tv_number_step, "field 'mNumberStepText'", TextView.class);
    target.mTextEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'mTextEdit'", TextView.class);
  }

  @Override
  public void unbind() {
    KioskSelectedAdapter.SelectedViewHolder target = this.target;
    // Clearing the target first makes unbind one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutForInnerItems = null;
    target.mNumberStepText = null;
    target.mTextEdit = null;
  }
}
