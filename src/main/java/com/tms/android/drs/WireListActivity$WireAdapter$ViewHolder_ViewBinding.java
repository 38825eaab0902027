/*
 * Fills a list row holder's six TextView fields from a row view and clears them again in unbind().
 * The holder's constructor passes the inflated row as source, so every ID must exist in the row
 * layout. IDs are taken from two R classes, and a lookup throws if a view is missing or is not a
 * TextView.
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class WireListActivity$WireAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WireListActivity.WireAdapter.ViewHolder target;

  public WireListActivity$WireAdapter$ViewHolder_ViewBinding(WireListActivity.WireAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvMoveId = Utils.findRequiredViewAsType(source, R.id.moveId, "field 'tvMoveId'", TextView.class);
    target.tvEnteredByDate = Utils.findRequiredViewAsType(source, R.id.enteredDate, "field 'tvEnteredByDate'", TextView.class);
    target.tvDriverId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.driverId, "field 'tvDriverId'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'tvAmount'", TextView.class);
    target.tvOrderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'tvOrderId'", TextView.class);
    target.tvPayeeId = Utils.findRequiredViewAsType(source, R.id.payee, "field 'tvPayeeId'", TextView.class);
  }

  @Override
  public void unbind() {
    WireListActivity.WireAdapter.ViewHolder target = this.target;
    // unbind() works once. The second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMoveId = null;
    target.tvEnteredByDate = null;
    target.tvDriverId = null;
    target.tvAmount = null;
    target.tvOrderId = null;
    target.tvPayeeId = null;
  }
}
