/*
 * Connects EdiInfoFragment's forty-one view fields to views under a root it is given, and
 * disconnects them again. The constructor finds each view by ID, checks its class and writes it
 * into the fragment's field. unbind writes null into the same fields in the same order and drops
 * the target. A binding is used once: after unbind the held target is null, and another unbind
 * throws.
 */
package com.tms.android.edi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class EdiInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value is what marks the binding as cleared.
   */
  private EdiInfoFragment target;

  /**
   * There is no window-based constructor here, so the caller passes the root view to search; every
   * ID below must be inside that tree.
   */
  public EdiInfoFragment_ViewBinding(EdiInfoFragment target, View source) {
    this.target = target;

    // This ID and the orderId one resolve through another package's R class; all the others use
    // the imported com.tms.android.R.
    target.mViewGroup = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    // A failed lookup throws IllegalStateException quoting the field name, and the fields after it
    // in this list stay unassigned. The layout must therefore hold every ID, with a view of the
    // stated class.
    target.editPartnerId = Utils.findRequiredViewAsType(source, R.id.partnerId, "field 'editPartnerId'", CustomEdit.class);
    target.editAltPartnerId = Utils.findRequiredViewAsType(source, R.id.alternatePartnerId, "field 'editAltPartnerId'", CustomEdit.class);
    target.editVersion = Utils.findRequiredViewAsType(source, R.id.version, "field 'editVersion'", CustomEdit.class);
    // Bound by the Spinner class; a view of an unrelated class under this ID fails the type check
    // instead of binding.
    target.spinDirection = Utils.findRequiredViewAsType(source, R.id.direction, "field 'spinDirection'", Spinner.class);
    target.editShipmentId = Utils.findRequiredViewAsType(source, R.id.shipmentId, "field 'editShipmentId'", CustomEdit.class);
    target.editOrderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'editOrderId'", CustomEdit.class);
    target.spinPurpose = Utils.findRequiredViewAsType(source, R.id.purpose, "field 'spinPurpose'", Spinner.class);
    target.spinAppType = Utils.findRequiredViewAsType(source, R.id.appType, "field 'spinAppType'", Spinner.class);
    target.editId = Utils.findRequiredViewAsType(source, R.id.id, "field 'editId'", CustomEdit.class);
    // The four date fields (respondByDate, createDate, gsDate, replyCreateDate) must be
    // CustomDateEdit views or subclasses of it in the layout.
    target.editRespondBy = Utils.findRequiredViewAsType(source, R.id.respondByDate, "field 'editRespondBy'", CustomDateEdit.class);
    target.editCreateDate = Utils.findRequiredViewAsType(source, R.id.createDate, "field 'editCreateDate'", CustomDateEdit.class);
    target.editGSDate = Utils.findRequiredViewAsType(source, R.id.gsDate, "field 'editGSDate'", CustomDateEdit.class);
    target.editISAControl = Utils.findRequiredViewAsType(source, R.id.isaControlNo, "field 'editISAControl'", CustomEdit.class);
    target.editGSControl = Utils.findRequiredViewAsType(source, R.id.gsControlNo, "field 'editGSControl'", CustomEdit.class);
    target.editSTControl = Utils.findRequiredViewAsType(source, R.id.stControlNo, "field 'editSTControl'", CustomEdit.class);
    target.editMapErrors = Utils.findRequiredViewAsType(source, R.id.mapErrors, "field 'editMapErrors'", CustomEdit.class);
    // Yes and no are two separate YesNoToggle views with their own IDs; both must exist, and each
    // is held in its own field.
    target.isIgnoreMapErrors = Utils.findRequiredViewAsType(source, R.id.isIgnoreErrors, "field 'isIgnoreMapErrors'", YesNoToggle.class);
    target.isNotIgnoreMapErrors = Utils.findRequiredViewAsType(source, R.id.isNotIgnoreErrors, "field 'isNotIgnoreMapErrors'", YesNoToggle.class);
    // Snake_case field names are bound as written. The quoted name is used only in the error
    // message of a failed lookup.
    target.edi_commodity_id = Utils.findRequiredViewAsType(source, R.id.edi_commodity_id, "field 'edi_commodity_id'", CustomEdit.class);
    target.customer_ediloc = Utils.findRequiredViewAsType(source, R.id.customer_ediloc, "field 'customer_ediloc'", CustomEdit.class);
    target.edi_equip_type_id = Utils.findRequiredViewAsType(source, R.id.edi_equip_type_id, "field 'edi_equip_type_id'", CustomEdit.class);
    target.edi_revenue_code = Utils.findRequiredViewAsType(source, R.id.edi_revenue_code, "field 'edi_revenue_code'", CustomEdit.class);
    target.edi_order_type_id = Utils.findRequiredViewAsType(source, R.id.edi_order_type_id, "field 'edi_order_type_id'", CustomEdit.class);
    target.edi_seg_alloc_code = Utils.findRequiredViewAsType(source, R.id.edi_seg_alloc_code, "field 'edi_seg_alloc_code'", CustomEdit.class);
    // tvLogisitics is the field name as declared; its view ID is lblLogistics.
    target.tvLogisitics = Utils.findRequiredViewAsType(source, R.id.lblLogistics, "field 'tvLogisitics'", TextView.class);
    target.editCarrierId = Utils.findRequiredViewAsType(source, R.id.carrierId, "field 'editCarrierId'", CustomEdit.class);
    target.editManifestId = Utils.findRequiredViewAsType(source, R.id.manifestId, "field 'editManifestId'", CustomEdit.class);
    target.spinTenderStatus = Utils.findRequiredViewAsType(source, R.id.tenderStatus, "field 'spinTenderStatus'", Spinner.class);
    // Another yes/no pair bound as two views, like the map-error pair above.
    target.isReadyToSend = Utils.findRequiredViewAsType(source, R.id.isReadyToSend, "field 'isReadyToSend'", YesNoToggle.class);
    target.isNotReadyToSend = Utils.findRequiredViewAsType(source, R.id.isNotReadyToSend, "field 'isNotReadyToSend'", YesNoToggle.class);
    target.editLogisticsErrors = Utils.findRequiredViewAsType(source, R.id.logisticsError, "field 'editLogisticsErrors'", CustomEdit.class);
    target.editErrorDescription = Utils.findRequiredViewAsType(source, R.id.errorDescription, "field 'editErrorDescription'", CustomEdit.class);
    target.spinAction = Utils.findRequiredViewAsType(source, R.id.action, "field 'spinAction'", Spinner.class);
    target.editReplyCreateDate = Utils.findRequiredViewAsType(source, R.id.replyCreateDate, "field 'editReplyCreateDate'", CustomDateEdit.class);
    target.editReplyBatchId = Utils.findRequiredViewAsType(source, R.id.replyBatchId, "field 'editReplyBatchId'", CustomEdit.class);
    target.editReason = Utils.findRequiredViewAsType(source, R.id.reason, "field 'editReason'", CustomEdit.class);
    target.editRemarks = Utils.findRequiredViewAsType(source, R.id.remarks, "field 'editRemarks'", CustomEdit.class);
    target.editReplyErrors = Utils.findRequiredViewAsType(source, R.id.replyError, "field 'editReplyErrors'", CustomEdit.class);
    // Checked only as TextView, so these label views may be any TextView subclass.
    target.tvReply = Utils.findRequiredViewAsType(source, R.id.reply_label, "field 'tvReply'", TextView.class);
    target.tvPartnerValues = Utils.findRequiredViewAsType(source, R.id.partner_values_label, "field 'tvPartnerValues'", TextView.class);
  }

  @Override
  public void unbind() {
    EdiInfoFragment target = this.target;
    // Throws on a second call, because the first call has already set the held target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the field writes; the local copy still reaches the fragment for the clears
    // below.
    this.target = null;

    // Clears all forty-one references set by the constructor, in the same order. A field added to
    // the constructor needs a matching line here, or its view stays referenced after unbind.
    target.mViewGroup = null;
    target.editPartnerId = null;
    target.editAltPartnerId = null;
    target.editVersion = null;
    target.spinDirection = null;
    target.editShipmentId = null;
    target.editOrderId = null;
    target.spinPurpose = null;
    target.spinAppType = null;
    target.editId = null;
    target.editRespondBy = null;
    target.editCreateDate = null;
    target.editGSDate = null;
    target.editISAControl = null;
    target.editGSControl = null;
    target.editSTControl = null;
    target.editMapErrors = null;
    target.isIgnoreMapErrors = null;
    target.isNotIgnoreMapErrors = null;
    target.edi_commodity_id = null;
    target.customer_ediloc = null;
    target.edi_equip_type_id = null;
    target.edi_revenue_code = null;
    target.edi_order_type_id = null;
    target.edi_seg_alloc_code = null;
    target.tvLogisitics = null;
    target.editCarrierId = null;
    target.editManifestId = null;
    target.spinTenderStatus = null;
    target.isReadyToSend = null;
    target.isNotReadyToSend = null;
    target.editLogisticsErrors = null;
    target.editErrorDescription = null;
    target.spinAction = null;
    target.editReplyCreateDate = null;
    target.editReplyBatchId = null;
    target.editReason = null;
    target.editRemarks = null;
    target.editReplyErrors = null;
    target.tvReply = null;
    target.tvPartnerValues = null;
  }
}
