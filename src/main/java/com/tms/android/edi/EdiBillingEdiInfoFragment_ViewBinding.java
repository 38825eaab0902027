/*
 * Wires the views of the EDI billing info layout into the matching fields of an
 * EdiBillingEdiInfoFragment, and later releases them. The constructor looks up each view by id in
 * the given root view and assigns it to the fragment, so the fragment's fields are ready once
 * construction returns. unbind clears those fields again and can succeed only once per binding.
 * Ready to send, balance due and rebill are each bound as two YesNoToggle views, one for each
 * answer.
 */
package com.tms.android.edi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class EdiBillingEdiInfoFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private EdiBillingEdiInfoFragment target;

  /**
   * Each lookup throws an exception naming the field if the id is missing from source or the view
   * is not the requested class. A layout change that drops or retypes any of these views therefore
   * breaks the whole binding instead of leaving one field null.
   */
  public EdiBillingEdiInfoFragment_ViewBinding(EdiBillingEdiInfoFragment target, View source) {
    this.target = target;

    // The root layout id comes from the R class imported at the top, while every other id is
    // qualified with com.tms.android.R. A renamed id must be changed in whichever class it comes
    // from.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editPartnerName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingPartnerName, "field 'editPartnerName'", CustomEdit.class);
    target.editPartnerID = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingPartnerId, "field 'editPartnerID'", CustomEdit.class);
    target.editAltPartnerID = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingAlternatePartnerId, "field 'editAltPartnerID'", CustomEdit.class);
    target.editVersion = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingVersion, "field 'editVersion'", CustomEdit.class);
    target.spinDirection = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingDirection, "field 'spinDirection'", Spinner.class);
    target.editEdiBillingID = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingID, "field 'editEdiBillingID'", CustomEdit.class);
    target.editBatch = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingBatch, "field 'editBatch'", CustomEdit.class);
    target.editSt02 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingSt02, "field 'editSt02'", CustomEdit.class);
    // Ready to send uses a yes toggle and a separate no toggle, and both must exist in the layout.
    target.isReadyToSend = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsReadyToSend, "field 'isReadyToSend'", YesNoToggle.class);
    target.isNotReadyToSend = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsNotReadyToBill, "field 'isNotReadyToSend'", YesNoToggle.class);
    target.editCreateDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCreateDate, "field 'editCreateDate'", CustomDateEdit.class);
    target.editModifiedDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingModifiedDate, "field 'editModifiedDate'", CustomDateEdit.class);
    target.editLastUser = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingLastUser, "field 'editLastUser'", CustomEdit.class);
    target.editEdiBillingError = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingError, "field 'editEdiBillingError'", CustomEdit.class);
    // The map error list is bound as a RecyclerView. No adapter or layout manager is set on it
    // here.
    target.viewMapErrors = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingMapErrors, "field 'viewMapErrors'", RecyclerView.class);
    target.editCorrectionInd = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCorrectionInd, "field 'editCorrectionInd'", CustomEdit.class);
    target.editServiceCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingServiceCode, "field 'editServiceCode'", CustomEdit.class);
    target.isBalanceDue = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsBalanceDue, "field 'isBalanceDue'", YesNoToggle.class);
    target.isNotBalanceDue = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsNotBalanceDue, "field 'isNotBalanceDue'", YesNoToggle.class);
    target.isRebill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsRebill, "field 'isRebill'", YesNoToggle.class);
    target.isNotRebill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsNotRebill, "field 'isNotRebill'", YesNoToggle.class);
    target.editEdiCommodityId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingEdiCommodityId, "field 'editEdiCommodityId'", CustomEdit.class);
    target.editEdiBillingEquipTypeId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingEdiEquipTypeId, "field 'editEdiBillingEquipTypeId'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    // The fragment is copied to a local before the field is cleared, so the lines below can still
    // reach it.
    EdiBillingEdiInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After every view field is nulled, the fragment keeps no reference to these views. Any field
    // added to the constructor needs a matching line here.
    target.mViewGroup = null;
    target.editPartnerName = null;
    target.editPartnerID = null;
    target.editAltPartnerID = null;
    target.editVersion = null;
    target.spinDirection = null;
    target.editEdiBillingID = null;
    target.editBatch = null;
    target.editSt02 = null;
    target.isReadyToSend = null;
    target.isNotReadyToSend = null;
    target.editCreateDate = null;
    target.editModifiedDate = null;
    target.editLastUser = null;
    target.editEdiBillingError = null;
    target.viewMapErrors = null;
    target.editCorrectionInd = null;
    target.editServiceCode = null;
    target.isBalanceDue = null;
    target.isNotBalanceDue = null;
    target.isRebill = null;
    target.isNotRebill = null;
    target.editEdiCommodityId = null;
    target.editEdiBillingEquipTypeId = null;
  }
}
