/*
 * Looks up the seven text views of an order list row and assigns them to an
 * EdiOrderAdapter.ViewHolder. unbind nulls each of them again, and it can run only once.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class EdiOrderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EdiOrderAdapter.ViewHolder target;

  /**
   * findRequiredViewAsType throws if a view is missing or has the wrong type, naming the field in
   * the message.
   */
  public EdiOrderAdapter$ViewHolder_ViewBinding(EdiOrderAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'tvOrderId'", TextView.class);
    // The order id is resolved through the mcleod2015 R class, and the remaining six views through
    // com.tms.android.R.
    target.tvShipperName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperName, "field 'tvShipperName'", TextView.class);
    target.tvShipperAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperAddress, "field 'tvShipperAddress'", TextView.class);
    target.tvOrderStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderStatus, "field 'tvOrderStatus'", TextView.class);
    target.tvOrderCustomerCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderCustomerCode, "field 'tvOrderCustomerCode'", TextView.class);
    target.tvConsigneeName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeName, "field 'tvConsigneeName'", TextView.class);
    target.tvConsigneeAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeAddress, "field 'tvConsigneeAddress'", TextView.class);
  }

  @Override
  public void unbind() {
    EdiOrderAdapter.ViewHolder target = this.target;
    // Clearing target first makes any later unbind call fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
