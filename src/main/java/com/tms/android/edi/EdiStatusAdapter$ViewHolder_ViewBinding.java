/*
 * Looks up each text view of an EDI status row holder in the given row view and stores it on the
 * holder, then clears those references on unbind. The constructor does every lookup at once, and
 * unbind may run only once per binding because it nulls the saved holder.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

/**
 * Binds and clears the views of {@link EdiStatusAdapter.ViewHolder}.
 */
public class EdiStatusAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private EdiStatusAdapter.ViewHolder target;

  public EdiStatusAdapter$ViewHolder_ViewBinding(EdiStatusAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view is not a
    // TextView, so a row layout missing any of these eleven ids cannot be bound.
    target.orderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'orderId'", TextView.class);
    target.statusCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusCode, "field 'statusCode'", TextView.class);
    target.statusCodeDesc = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusCodeDesc, "field 'statusCodeDesc'", TextView.class);
    target.statusDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusDate, "field 'statusDate'", TextView.class);
    target.statusLocId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusLocId, "field 'statusLocId'", TextView.class);
    target.statusLocName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusLocName, "field 'statusLocName'", TextView.class);
    target.statusCity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusCity, "field 'statusCity'", TextView.class);
    target.statusState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusState, "field 'statusState'", TextView.class);
    target.statusZip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusZip, "field 'statusZip'", TextView.class);
    target.statusDirection = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusDirection, "field 'statusDirection'", TextView.class);
    target.statusCustomer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.statusCustomer, "field 'statusCustomer'", TextView.class);
  }

  @Override
  public void unbind() {
    EdiStatusAdapter.ViewHolder target = this.target;
    // Guards against a double unbind, since the first call already cleared this field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references keeps the holder from holding its row views reachable after
    // unbinding.
    target.orderId = null;
    target.statusCode = null;
    target.statusCodeDesc = null;
    target.statusDate = null;
    target.statusLocId = null;
    target.statusLocName = null;
    target.statusCity = null;
    target.statusState = null;
    target.statusZip = null;
    target.statusDirection = null;
    target.statusCustomer = null;
  }
}
