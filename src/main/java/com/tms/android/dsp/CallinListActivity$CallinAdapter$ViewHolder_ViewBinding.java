/*
 * Binds the nine text views of one call-in list row to the matching fields of a row holder, and
 * clears them again on unbind. The constructor looks up each view by id inside the row view and
 * assigns it. unbind() then nulls the same nine fields and can run only once per binding.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CallinListActivity$CallinAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the row holder whose fields were filled; it is set to null by unbind(), which marks the
   * binding as cleared.
   */
  private CallinListActivity.CallinAdapter.ViewHolder target;

  /**
   * Every lookup is a required one, so a row layout missing any of these ids fails here, with the
   * quoted field name in the error message, rather than later with a null view.
   */
  public CallinListActivity$CallinAdapter$ViewHolder_ViewBinding(CallinListActivity.CallinAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.enteredDate = Utils.findRequiredViewAsType(source, R.id.enteredDate, "field 'enteredDate'", TextView.class);
    target.csz = Utils.findRequiredViewAsType(source, R.id.csz, "field 'csz'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.distance, "field 'distance'", TextView.class);
    target.orderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'orderId'", TextView.class);
    target.driverCarrierId = Utils.findRequiredViewAsType(source, R.id.driverCarrierId, "field 'driverCarrierId'", TextView.class);
    target.tractorId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.tractorId, "field 'tractorId'", TextView.class);
    target.eta = Utils.findRequiredViewAsType(source, R.id.eta, "field 'eta'", TextView.class);
    target.driverCarrierLabel = Utils.findRequiredViewAsType(source, R.id.driverCarrierLabel, "field 'driverCarrierLabel'", TextView.class);
    target.tractorLabel = Utils.findRequiredViewAsType(source, R.id.tractorLabel, "field 'tractorLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    CallinListActivity.CallinAdapter.ViewHolder target = this.target;
    // A second unbind() call finds target already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enteredDate = null;
    target.csz = null;
    target.distance = null;
    target.orderId = null;
    target.driverCarrierId = null;
    target.tractorId = null;
    target.eta = null;
    target.driverCarrierLabel = null;
    target.tractorLabel = null;
  }
}
