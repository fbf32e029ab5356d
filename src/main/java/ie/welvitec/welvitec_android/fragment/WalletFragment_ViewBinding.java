/*
 * Binds WalletFragment's recycler view, About my data text and content panel from the inflated
 * layout, and throws if any of them is missing or has the wrong type. unbind nulls those fields
 * and the stored target, so a second call throws IllegalStateException.
 */
package ie.welvitec.welvitec_android.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ie.welvitec.welvitec_android.R;

public class WalletFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private WalletFragment target;

  public WalletFragment_ViewBinding(WalletFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvWallet, "field 'mRecyclerView'", RecyclerView.class);
    target.mAboutMyDataText = Utils.findRequiredViewAsType(source, R.id.text_about_my_data, "field 'mAboutMyDataText'", TextView.class);
    target.aboutMyDataContent = Utils.findRequiredViewAsType(source, R.id.aboutMyDataContent, "field 'aboutMyDataContent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WalletFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mAboutMyDataText = null;
    target.aboutMyDataContent = null;
  }
}
