/*
 * Connects the seven TextView fields of an OrderAdapter.ViewHolder to views found inside an
 * inflated order row, and clears them again. The constructor looks each field up by id in the
 * source view and assigns it. unbind sets every field back to null and may run only once for each
 * binding object.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class OrderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OrderAdapter.ViewHolder target;

  public OrderAdapter$ViewHolder_ViewBinding(OrderAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view is not a TextView,
    // and the quoted field name appears in that error message.
    target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'tvOrderId'", TextView.class);
    target.tvShipperName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperName, "field 'tvShipperName'", TextView.class);
    target.tvShipperAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperAddress, "field 'tvShipperAddress'", TextView.class);
    target.tvOrderStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderStatus, "field 'tvOrderStatus'", TextView.class);
    target.tvOrderCustomerCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderCustomerCode, "field 'tvOrderCustomerCode'", TextView.class);
    target.tvConsigneeName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeName, "field 'tvConsigneeName'", TextView.class);
    target.tvConsigneeAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeAddress, "field 'tvConsigneeAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call hits the null check above and
    // throws.
    this.target = null;

    target.tvOrderId = null;
    target.tvShipperName = null;
    target.tvShipperAddress = null;
    target.tvOrderStatus = null;
    target.tvOrderCustomerCode = null;
    target.tvConsigneeName = null;
    target.tvConsigneeAddress = null;
  }
}
