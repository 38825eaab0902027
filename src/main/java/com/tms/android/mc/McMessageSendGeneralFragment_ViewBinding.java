/*
 * Wires the annotated fields of McMessageSendGeneralFragment to views found in the inflated
 * layout, and clears them again on unbind. The constructor fills all five fields at once. unbind
 * nulls them and drops its own target so that a repeated call is detected.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class McMessageSendGeneralFragment_ViewBinding implements Unbinder {
  private McMessageSendGeneralFragment target;

  public McMessageSendGeneralFragment_ViewBinding(McMessageSendGeneralFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view has another type, so a
    // layout mismatch fails at bind time rather than on first use.
    target.spinUnitNumber = Utils.findRequiredViewAsType(source, R.id.unitNumber, "field 'spinUnitNumber'", Spinner.class);
    target.editUserId = Utils.findRequiredViewAsType(source, R.id.userId, "field 'editUserId'", CustomEdit.class);
    target.spinFormNumber = Utils.findRequiredViewAsType(source, R.id.formNumber, "field 'spinFormNumber'", Spinner.class);
    target.editSendingStatus = Utils.findRequiredViewAsType(source, R.id.sendingStatus, "field 'editSendingStatus'", CustomEdit.class);
    target.editDeliveryPriority = Utils.findRequiredViewAsType(source, R.id.deliveryPriority, "field 'editDeliveryPriority'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    McMessageSendGeneralFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinUnitNumber = null;
    target.editUserId = null;
    target.spinFormNumber = null;
    target.editSendingStatus = null;
    target.editDeliveryPriority = null;
  }
}
