/*
 * Fills the six TextView fields of one AvailableLoadsListAdapter.ViewHolder from its row view by
 * resource id, and nulls them again on unbind. Utils.findRequiredViewAsType finds each id under
 * source and checks that it is a TextView, using the quoted field name in its error when a view is
 * missing or has the wrong type.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class AvailableLoadsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AvailableLoadsListAdapter.ViewHolder target;

  public AvailableLoadsListAdapter$ViewHolder_ViewBinding(AvailableLoadsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // All lookups happen in the constructor, so the holder's fields are set as soon as this
    // binding is built.
    target.tvLoadId = Utils.findRequiredViewAsType(source, R.id.loadId, "field 'tvLoadId'", TextView.class);
    target.tvPayment = Utils.findRequiredViewAsType(source, R.id.payment, "field 'tvPayment'", TextView.class);
    target.tvShipper = Utils.findRequiredViewAsType(source, R.id.shipper, "field 'tvShipper'", TextView.class);
    target.tvShipperSched = Utils.findRequiredViewAsType(source, R.id.shipperSchedule, "field 'tvShipperSched'", TextView.class);
    target.tvConsignee = Utils.findRequiredViewAsType(source, R.id.consignee, "field 'tvConsignee'", TextView.class);
    target.tvConsigneeSchedule = Utils.findRequiredViewAsType(source, R.id.consigneeSchedule, "field 'tvConsigneeSchedule'", TextView.class);
  }

  @Override
  public void unbind() {
    AvailableLoadsListAdapter.ViewHolder target = this.target;
    // this.target is cleared before the fields, so a repeat call fails here rather than touching a
    // holder that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLoadId = null;
    target.tvPayment = null;
    target.tvShipper = null;
    target.tvShipperSched = null;
    target.tvConsignee = null;
    target.tvConsigneeSchedule = null;
  }
}
