/*
 * Connects a GeneralFragment's twelve read-only message fields to the views of its inflated
 * layout, and later lets go of them. The constructor looks up each view by id in source. It fails
 * when a view is missing or has the wrong type. unbind drops every reference, so the fragment no
 * longer holds the views after its layout is gone.
 */
package com.tms.android.mc;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class McMessageActivity$GeneralFragment_ViewBinding implements Unbinder {
  private McMessageActivity.GeneralFragment target;

  /**
   * Every id must be present in source, so the layout inflated in onCreateView has to contain all
   * twelve views. The error text names the field that could not be bound.
   */
  public McMessageActivity$GeneralFragment_ViewBinding(McMessageActivity.GeneralFragment target,
      View source) {
    this.target = target;

    target.editUnitNumber = Utils.findRequiredViewAsType(source, R.id.unitNumber, "field 'editUnitNumber'", CustomEdit.class);
    target.editUserId = Utils.findRequiredViewAsType(source, R.id.userId, "field 'editUserId'", CustomEdit.class);
    target.editMessageNumber = Utils.findRequiredViewAsType(source, R.id.messageNumber, "field 'editMessageNumber'", CustomEdit.class);
    target.editType = Utils.findRequiredViewAsType(source, R.id.type, "field 'editType'", CustomEdit.class);
    target.editFormNumber = Utils.findRequiredViewAsType(source, R.id.formNumber, "field 'editFormNumber'", CustomEdit.class);
    target.editSendingStatus = Utils.findRequiredViewAsType(source, R.id.sendingStatus, "field 'editSendingStatus'", CustomEdit.class);
    target.editDeliveryPriority = Utils.findRequiredViewAsType(source, R.id.deliveryPriority, "field 'editDeliveryPriority'", CustomEdit.class);
    target.editRequestReply = Utils.findRequiredViewAsType(source, R.id.requestReply, "field 'editRequestReply'", CustomEdit.class);
    target.editReceiptConfirm = Utils.findRequiredViewAsType(source, R.id.receiptConfirmation, "field 'editReceiptConfirm'", CustomEdit.class);
    // The two date fields are bound as CustomDateEdit and the rest as CustomEdit. A layout view of
    // any other type makes the lookup throw.
    target.editSendDate = Utils.findRequiredViewAsType(source, R.id.sendDate, "field 'editSendDate'", CustomDateEdit.class);
    target.editReceiveDate = Utils.findRequiredViewAsType(source, R.id.receiveDate, "field 'editReceiveDate'", CustomDateEdit.class);
    target.editMovement = Utils.findRequiredViewAsType(source, R.id.movementId, "field 'editMovement'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    McMessageActivity.GeneralFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editUnitNumber = null;
    target.editUserId = null;
    target.editMessageNumber = null;
    target.editType = null;
    target.editFormNumber = null;
    target.editSendingStatus = null;
    target.editDeliveryPriority = null;
    target.editRequestReply = null;
    target.editReceiptConfirm = null;
    target.editSendDate = null;
    target.editReceiveDate = null;
    target.editMovement = null;
  }
}
