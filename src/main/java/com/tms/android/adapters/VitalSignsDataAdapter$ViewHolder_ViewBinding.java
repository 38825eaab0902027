/*
 * Connects the label and data TextViews of a VitalSignsDataAdapter.ViewHolder to the views with
 * ids label and data under a row's root. unbind clears both fields and throws if it is called a
 * second time.
 */
package com.tms.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class VitalSignsDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VitalSignsDataAdapter.ViewHolder target;

  public VitalSignsDataAdapter$ViewHolder_ViewBinding(VitalSignsDataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or if the view is not a TextView.
    target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'mTvLabel'", TextView.class);
    target.mTvData = Utils.findRequiredViewAsType(source, R.id.data, "field 'mTvData'", TextView.class);
  }

  @Override
  public void unbind() {
    VitalSignsDataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLabel = null;
    target.mTvData = null;
  }
}
