/*
 * Connects the six TextView fields of an EdiBillingAdapter.ViewHolder to the views with matching
 * ids inside a row view, and releases them again on unbind, mirroring the holder's @BindView
 * annotations.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class EdiBillingAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; set to null by unbind so that a second unbind can be detected.
   */
  private EdiBillingAdapter.ViewHolder target;

  /**
   * Each lookup requires the view to exist and be a TextView; the string passed with it names the
   * field in the error raised when a view is missing. The orderId id comes from the
   * com.tms.android.mcleod2015.R class, the other five from com.tms.android.R, matching the
   * holder's annotations.
   */
  public EdiBillingAdapter$ViewHolder_ViewBinding(EdiBillingAdapter.ViewHolder target, View source) {
    this.target = target;

    target.orderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'orderId'", TextView.class);
    target.invoiceNumberStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.invoiceNumberStatus, "field 'invoiceNumberStatus'", TextView.class);
    target.billingDirection = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billingDirection, "field 'billingDirection'", TextView.class);
    target.carrier = Utils.findRequiredViewAsType(source, com.tms.android.R.id.carrier, "field 'carrier'", TextView.class);
    target.billingCustomer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billingCustomer, "field 'billingCustomer'", TextView.class);
    target.movementId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.movementId, "field 'movementId'", TextView.class);
  }

  @Override
  public void unbind() {
    EdiBillingAdapter.ViewHolder target = this.target;
    // Calling unbind a second time throws here, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field so the holder no longer references the row's views.
    target.orderId = null;
    target.invoiceNumberStatus = null;
    target.billingDirection = null;
    target.carrier = null;
    target.billingCustomer = null;
    target.movementId = null;
  }
}
