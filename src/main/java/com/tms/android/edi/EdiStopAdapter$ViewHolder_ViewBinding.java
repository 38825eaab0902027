/*
 * Binds the four TextViews of an EdiStopAdapter row holder from its item view and clears them on
 * unbind.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class EdiStopAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EdiStopAdapter.ViewHolder target;

  /**
   * Every lookup searches the given row view. A missing view or a wrong type makes construction
   * throw, so the row layout must contain all four ids.
   */
  public EdiStopAdapter$ViewHolder_ViewBinding(EdiStopAdapter.ViewHolder target, View source) {
    this.target = target;

    target.stopType = Utils.findRequiredViewAsType(source, R.id.ediBillingStopType, "field 'stopType'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.ediBillingEdiStopLocation, "field 'location'", TextView.class);
    target.csz = Utils.findRequiredViewAsType(source, R.id.ediBillingStopCSZ, "field 'csz'", TextView.class);
    target.stopStatus = Utils.findRequiredViewAsType(source, R.id.ediBillingStopStatus, "field 'stopStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    EdiStopAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stopType = null;
    target.location = null;
    target.csz = null;
    target.stopStatus = null;
  }
}
