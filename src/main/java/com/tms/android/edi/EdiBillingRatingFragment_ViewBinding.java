/*
 * Looks up each view that EdiBillingRatingFragment needs in a given root view and stores it in the
 * fragment's fields; unbind() later sets every one of those fields back to null. The constructor
 * does all the lookups at once, so the layout must contain every listed id with the expected view
 * class before the fragment reads these fields. The target reference is the only state kept, and
 * it allows exactly one unbind() after one constructor call. The fields fall into labels, spacers
 * and groups for three yes/no rows, paired YesNoToggle views, and the billing and rating input
 * fields.
 */
package com.tms.android.edi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

/**
 * Implements ButterKnife's Unbinder, so the code that created this object can drop the fragment's
 * view references with one unbind() call.
 */
public class EdiBillingRatingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment from construction until unbind(); a null value means unbind() has
   * already run.
   */
  private EdiBillingRatingFragment target;

  /**
   * source is the root view searched for every id below, and target receives the results; nothing
   * is stored on the binding except target.
   */
  public EdiBillingRatingFragment_ViewBinding(EdiBillingRatingFragment target, View source) {
    this.target = target;

    // Only this lookup uses the mcleod2015 R class; every other id comes from com.tms.android.R,
    // so each id must exist in the resource class it is read from.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    // findRequiredViewAsType throws when an id is missing or the view has a different class, and
    // the quoted field name goes into that error message, so a layout change fails here instead of
    // leaving a field null.
    target.spaceReadyToBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.readyToBillSpace, "field 'spaceReadyToBill'", Space.class);
    target.labelEdiBillingUser = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingBillingUser, "field 'labelEdiBillingUser'", TextView.class);
    target.labelEdiBillingTransferDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingTransferDate, "field 'labelEdiBillingTransferDate'", TextView.class);
    target.labelEdiBillDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingBillDate, "field 'labelEdiBillDate'", TextView.class);
    target.spaceReadyToPrint = Utils.findRequiredViewAsType(source, com.tms.android.R.id.spaceReadyToPrint, "field 'spaceReadyToPrint'", Space.class);
    target.spaceRoundTrip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.spaceRoundTrip, "field 'spaceRoundTrip'", Space.class);
    // Ready-to-bill, ready-to-print and round-trip each get a Space, a LinearLayout group, a label
    // and two YesNoToggle views, bound on this and the following lines.
    target.groupReadyToBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.readyToBillGroup, "field 'groupReadyToBill'", LinearLayout.class);
    target.groupReadyToPrint = Utils.findRequiredViewAsType(source, com.tms.android.R.id.readyToPrintGroup, "field 'groupReadyToPrint'", LinearLayout.class);
    target.groupRoundTrip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.roundTripGroup, "field 'groupRoundTrip'", LinearLayout.class);
    target.labelReadyToBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingReadyToBill, "field 'labelReadyToBill'", TextView.class);
    // Each question binds two separate toggles, one for yes and one for no; this binding does not
    // link them, so any coordination between them happens in the fragment.
    target.isReadyToBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEdiBillingReadyToBill, "field 'isReadyToBill'", YesNoToggle.class);
    target.isNotReadyToBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEdiBillingNotReadyToBill, "field 'isNotReadyToBill'", YesNoToggle.class);
    target.labelReadyToPrint = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingReadyToPrint, "field 'labelReadyToPrint'", TextView.class);
    target.isPrinted = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEdiBillingPrinted, "field 'isPrinted'", YesNoToggle.class);
    target.isNotPrinted = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEdiBillingNotPrinted, "field 'isNotPrinted'", YesNoToggle.class);
    target.labelRoundTrip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBilingRoundTrip, "field 'labelRoundTrip'", TextView.class);
    target.isRoundTrip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEdiBillingRoundTrip, "field 'isRoundTrip'", YesNoToggle.class);
    target.isNotRoundTrip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEdiBillingNotRoundTrip, "field 'isNotRoundTrip'", YesNoToggle.class);
    // The remaining fields are the editable billing and rating values: CustomEdit for text and
    // numbers, CustomDateEdit for dates, and a single Spinner for the rate method.
    target.editBillingUser = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingBillingUser, "field 'editBillingUser'", CustomEdit.class);
    target.editTransferDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingXferredToBilling, "field 'editTransferDate'", CustomDateEdit.class);
    target.editBillDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingBillDate, "field 'editBillDate'", CustomDateEdit.class);
    target.editShipDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingShipDate, "field 'editShipDate'", CustomDateEdit.class);
    target.editDeliveryDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingDeliveryDate, "field 'editDeliveryDate'", CustomDateEdit.class);
    target.editCarrierInvoiceNo = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingExternalInvoiceNo, "field 'editCarrierInvoiceNo'", CustomEdit.class);
    target.editBillDistance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingBillDistance, "field 'editBillDistance'", CustomEdit.class);
    target.editBillReceived = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingInvReceived, "field 'editBillReceived'", CustomDateEdit.class);
    target.editPieces = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingPieces, "field 'editPieces'", CustomEdit.class);
    target.editWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingWeight, "field 'editWeight'", CustomEdit.class);
    target.editMinWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingMinWeight, "field 'editMinWeight'", CustomEdit.class);
    // The only Spinner among the bindings, so code that reads the rate method works with a
    // selection rather than typed text.
    target.spinRateMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingRateMethod, "field 'spinRateMethod'", Spinner.class);
    target.editRateUnits = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingRateUnits, "field 'editRateUnits'", CustomEdit.class);
    target.editRate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingRate, "field 'editRate'", CustomEdit.class);
    target.editFreightCharge = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingFreightCharge, "field 'editFreightCharge'", CustomEdit.class);
    target.editOtherChargeTotal = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingOtherChargeTotal, "field 'editOtherChargeTotal'", CustomEdit.class);
    target.editTotalCharge = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingTotalCharge, "field 'editTotalCharge'", CustomEdit.class);
  }

  /**
   * Must run at most once per binding; a second call throws instead of doing nothing.
   */
  @Override
  public void unbind() {
    // Copies target into a local before clearing the field, so the field can be marked cleared
    // first and the fields below can still be nulled through the local.
    EdiBillingRatingFragment target = this.target;
    // Reaching this line with a null target means unbind() was already called on this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null means the fragment no longer holds these views after unbind();
    // the nulling covers the same fields, in the same order, as the constructor's lookups.
    target.mViewGroup = null;
    target.spaceReadyToBill = null;
    target.labelEdiBillingUser = null;
    target.labelEdiBillingTransferDate = null;
    target.labelEdiBillDate = null;
    target.spaceReadyToPrint = null;
    target.spaceRoundTrip = null;
    target.groupReadyToBill = null;
    target.groupReadyToPrint = null;
    target.groupRoundTrip = null;
    target.labelReadyToBill = null;
    target.isReadyToBill = null;
    target.isNotReadyToBill = null;
    target.labelReadyToPrint = null;
    target.isPrinted = null;
    target.isNotPrinted = null;
    target.labelRoundTrip = null;
    target.isRoundTrip = null;
    target.isNotRoundTrip = null;
    target.editBillingUser = null;
    target.editTransferDate = null;
    target.editBillDate = null;
    target.editShipDate = null;
    target.editDeliveryDate = null;
    target.editCarrierInvoiceNo = null;
    target.editBillDistance = null;
    target.editBillReceived = null;
    target.editPieces = null;
    target.editWeight = null;
    target.editMinWeight = null;
    target.spinRateMethod = null;
    target.editRateUnits = null;
    target.editRate = null;
    target.editFreightCharge = null;
    target.editOtherChargeTotal = null;
    target.editTotalCharge = null;
  }
}
