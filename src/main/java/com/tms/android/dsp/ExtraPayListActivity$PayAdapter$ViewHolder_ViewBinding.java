/*
 * Binds the seven TextViews of one extra pay row, looking each up in the row view by id and
 * failing if an id is missing or has the wrong type, and clears them again on unbind. Two ids come
 * from com.tms.android.mcleod2015.R, the rest from com.tms.android.R.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

/**
 * Holds the bound holder until unbind, so the object is good for one unbind only.
 */
public class ExtraPayListActivity$PayAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ExtraPayListActivity.PayAdapter.ViewHolder target;

  public ExtraPayListActivity$PayAdapter$ViewHolder_ViewBinding(ExtraPayListActivity.PayAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvMoveId = Utils.findRequiredViewAsType(source, R.id.moveId, "field 'tvMoveId'", TextView.class);
    target.tvEnteredByDate = Utils.findRequiredViewAsType(source, R.id.enteredDate, "field 'tvEnteredByDate'", TextView.class);
    target.tvDriverId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.driverId, "field 'tvDriverId'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'tvAmount'", TextView.class);
    target.tvOrderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'tvOrderId'", TextView.class);
    target.tvDriverIdLabel = Utils.findRequiredViewAsType(source, R.id.driverLabel, "field 'tvDriverIdLabel'", TextView.class);
    target.orderIdLabel = Utils.findRequiredViewAsType(source, R.id.orderLabel, "field 'orderIdLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ExtraPayListActivity.PayAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMoveId = null;
    target.tvEnteredByDate = null;
    target.tvDriverId = null;
    target.tvAmount = null;
    target.tvOrderId = null;
    target.tvDriverIdLabel = null;
    target.orderIdLabel = null;
  }
}
