/*
 * Connects the six text views of a settlement row to a SettlementViewHolder and releases them on
 * unbind. Order id, amount, ship date and place, and delivery date and place are each found by id
 * in the row view; unbind nulls them and the kept target.
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class PayrollAdapter$SettlementViewHolder_ViewBinding implements Unbinder {
  private PayrollAdapter.SettlementViewHolder target;

  @UiThread
  public PayrollAdapter$SettlementViewHolder_ViewBinding(PayrollAdapter.SettlementViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is absent from the row or the view is not a TextView, naming
    // the field in the message.
    target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.tvOrderId, "field 'tvOrderId'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tvAmount, "field 'tvAmount'", TextView.class);
    target.tvShipDate = Utils.findRequiredViewAsType(source, R.id.tvShipDate, "field 'tvShipDate'", TextView.class);
    target.tvShipCSZ = Utils.findRequiredViewAsType(source, R.id.tvShipCSZ, "field 'tvShipCSZ'", TextView.class);
    target.tvDelDate = Utils.findRequiredViewAsType(source, R.id.tvDelDate, "field 'tvDelDate'", TextView.class);
    target.tvDelCSZ = Utils.findRequiredViewAsType(source, R.id.tvDelCSZ, "field 'tvDelCSZ'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayrollAdapter.SettlementViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrderId = null;
    target.tvAmount = null;
    target.tvShipDate = null;
    target.tvShipCSZ = null;
    target.tvDelDate = null;
    target.tvDelCSZ = null;
  }
}
