/*
 * Connects the billing fragment's view fields to the views in an already inflated layout, and
 * releases them again. The constructor receives the fragment and the root view and stores the
 * fragment. It then looks up each view by resource id and writes it straight into the matching
 * fragment field, so those fields must be reachable from this package. unbind later nulls the same
 * fields and drops the fragment. The fields assigned in the constructor and those cleared in
 * unbind form the same list in the same order, so adding or removing a bound view means editing
 * both places.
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
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

/**
 * Implements ButterKnife's Unbinder, so the caller keeps the returned object and calls unbind when
 * the fragment's views go away. The binding holds no state besides the target.
 */
public class EdiBillingGeneralFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null here to detect a second
   * call.
   */
  private EdiBillingGeneralFragment target;

  /**
   * Every lookup runs at once, in the order written. The source must be a root that contains all
   * of these ids. Otherwise the first missing or wrongly typed view makes ButterKnife throw, and
   * the fields after it are not assigned by this call.
   */
  public EdiBillingGeneralFragment_ViewBinding(EdiBillingGeneralFragment target, View source) {
    // Stored before any lookup. If a lookup then throws, the partly built binding is never handed
    // back to the caller.
    this.target = target;

    // Only this id comes from the R class imported at the top. Every later id is written with the
    // fully qualified com.tms.android.R, so the root layout id must exist in the imported resource
    // class.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    // The quoted text is only the description ButterKnife puts into its error message when the
    // view is absent or of another type. It has no effect on which view is found.
    target.editOrderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingOrderId, "field 'editOrderId'", CustomEdit.class);
    target.editInvoiceNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingInvoiceNumber, "field 'editInvoiceNumber'", CustomEdit.class);
    target.editCarrierId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCarrierId, "field 'editCarrierId'", CustomEdit.class);
    target.spinnerBillType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingBillType, "field 'spinnerBillType'", Spinner.class);
    // Each yes/no choice is bound as two separate YesNoToggle views, one per answer, and the
    // split-bill, dedicated and fixed-charges choices all follow this pattern. Both views of each
    // pair must be present in the layout.
    target.isSplitBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsSplitBill, "field 'isSplitBill'", YesNoToggle.class);
    target.isNotSplitBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsNotSplitBill, "field 'isNotSplitBill'", YesNoToggle.class);
    target.isDedicated = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsDedicated, "field 'isDedicated'", YesNoToggle.class);
    target.isNotDedicated = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsNotDedicated, "field 'isNotDedicated'", YesNoToggle.class);
    target.isFixedCharges = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsFixedCharges, "field 'isFixedCharges'", YesNoToggle.class);
    target.isNotFixedCharges = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingIsNotFixedCharges, "field 'isNotFixedCharges'", YesNoToggle.class);
    // Fields typed CustomThumbEdit are cast to that class during lookup. Replacing the widget at
    // this id with a plain CustomEdit in the layout makes this line throw.
    target.editOrderType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingOrderTypeId, "field 'editOrderType'", CustomThumbEdit.class);
    target.editRevenueCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingRevenueCode, "field 'editRevenueCode'", CustomThumbEdit.class);
    target.spinPaymentMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingPaymentMethod, "field 'spinPaymentMethod'", Spinner.class);
    target.editBillTo = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBilllingBillTo, "field 'editBillTo'", CustomThumbEdit.class);
    target.editCustomerName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCustomerName, "field 'editCustomerName'", CustomEdit.class);
    target.editCustomerAddr1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCustomerAddr1, "field 'editCustomerAddr1'", CustomEdit.class);
    target.editCustomerAddr2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCustomerAddr2, "field 'editCustomerAddr2'", CustomEdit.class);
    target.editCustomerCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCustomerCsz, "field 'editCustomerCsz'", CustomEdit.class);
    target.editBlnum = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingBlnum, "field 'editBlnum'", CustomEdit.class);
    target.editShipmentId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingShipmentId, "field 'editShipmentId'", CustomEdit.class);
    target.editConsRefNo = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingConsigneeRefno, "field 'editConsRefNo'", CustomEdit.class);
    target.editCommodity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingEdiCommodity, "field 'editCommodity'", CustomThumbEdit.class);
    target.editCommodityDesc = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCommodityDescr, "field 'editCommodityDesc'", CustomEdit.class);
    target.editAgent = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingAgentPayeeId, "field 'editAgent'", CustomThumbEdit.class);
    target.editTractor = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingTractorId, "field 'editTractor'", CustomThumbEdit.class);
    target.editTrailer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingTrailerId, "field 'editTrailer'", CustomThumbEdit.class);
    target.editTrailer2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingTrailer2Id, "field 'editTrailer2'", CustomThumbEdit.class);
    target.editTrailerType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingTrailerType, "field 'editTrailerType'", CustomThumbEdit.class);
    target.editDriver = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingDriverId, "field 'editDriver'", CustomThumbEdit.class);
    // Labels are bound as fields of their own, apart from their inputs, so the fragment can reach
    // each label and each input independently.
    target.labelInvoiceNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingInvoiceNumber, "field 'labelInvoiceNumber'", TextView.class);
    target.labelSplitBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingIsSplitBill, "field 'labelSplitBill'", TextView.class);
    target.labelDedicated = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingIsDedicated, "field 'labelDedicated'", TextView.class);
    target.labelFixed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingIsFixedCharges, "field 'labelFixed'", TextView.class);
    target.labelOrderType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingOrderTypeId, "field 'labelOrderType'", TextView.class);
    target.labelRevenueCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingRevenueCode, "field 'labelRevenueCode'", TextView.class);
    // Space here is the androidx.legacy.widget class named in the imports. The layout must use
    // that class or a subclass of it, or the cast fails.
    target.spaceDedicated = Utils.findRequiredViewAsType(source, com.tms.android.R.id.spaceEdiBillingIsDedicated, "field 'spaceDedicated'", Space.class);
    target.spaceFixed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.spaceEdiBillingIsFixedCharges, "field 'spaceFixed'", Space.class);
    target.spaceSplit = Utils.findRequiredViewAsType(source, com.tms.android.R.id.spaceEdiBillingIsSplitBill, "field 'spaceSplit'", Space.class);
    // The three LinearLayout groups share their id naming with the three toggle pairs. They are
    // cast to LinearLayout, so changing the container type in the layout requires changing it here
    // too.
    target.groupFixed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.groupEdiBillingFixed, "field 'groupFixed'", LinearLayout.class);
    target.groupSplit = Utils.findRequiredViewAsType(source, com.tms.android.R.id.groupEdiBillingIsSplitBill, "field 'groupSplit'", LinearLayout.class);
    target.groupDedicated = Utils.findRequiredViewAsType(source, com.tms.android.R.id.groupEdiBillingIsDedicated, "field 'groupDedicated'", LinearLayout.class);
    target.labelTractor = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingTractorId, "field 'labelTractor'", TextView.class);
    target.labelTrailer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingTrailerId, "field 'labelTrailer'", TextView.class);
    target.labelTrailer2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingTrailer2Id, "field 'labelTrailer2'", TextView.class);
    target.labelAgent = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingAgentPayeeId, "field 'labelAgent'", TextView.class);
    target.labelDriver = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingDriverId, "field 'labelDriver'", TextView.class);
    target.editMovementId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingMovementId, "field 'editMovementId'", CustomEdit.class);
    target.spinStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingStatus, "field 'spinStatus'", Spinner.class);
    target.editRejectReason = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingRejectionReason, "field 'editRejectReason'", CustomEdit.class);
    target.labelCarrier = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingCarrierId, "field 'labelCarrier'", TextView.class);
    target.labelMovement = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingMovementId, "field 'labelMovement'", TextView.class);
    target.labelStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingStatus, "field 'labelStatus'", TextView.class);
    target.labelRejectReason = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingRejectionReason, "field 'labelRejectReason'", TextView.class);
    target.labelCarrierTractor = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingCarrierTractor, "field 'labelCarrierTractor'", TextView.class);
    target.labelCarrierTrailer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.labelEdiBillingCarrierTrailer, "field 'labelCarrierTrailer'", TextView.class);
    // These two fields are looked up as plain TextView, so any TextView subclass placed at these
    // ids satisfies the cast.
    target.editCarrierTractor = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCarrierTractor, "field 'editCarrierTractor'", TextView.class);
    target.editCarrierTrailer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBillingCarrierTrailer, "field 'editCarrierTrailer'", TextView.class);
  }

  /**
   * Clears every field this binding set, so the fragment no longer holds views from a layout that
   * has been torn down. After this call the fragment's view fields are null and must not be used.
   */
  @Override
  public void unbind() {
    // Read into a local first because the field is cleared below, while the fragment is still
    // needed to null its fields.
    EdiBillingGeneralFragment target = this.target;
    // A second call finds the field already null and throws, so unbind may run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding itself keeps no reference to the
    // fragment afterwards.
    this.target = null;

    // Nulled one per line in the same order the constructor assigned them. A field bound above but
    // left out here would keep its old view.
    target.mViewGroup = null;
    target.editOrderId = null;
    target.editInvoiceNumber = null;
    target.editCarrierId = null;
    target.spinnerBillType = null;
    target.isSplitBill = null;
    target.isNotSplitBill = null;
    target.isDedicated = null;
    target.isNotDedicated = null;
    target.isFixedCharges = null;
    target.isNotFixedCharges = null;
    target.editOrderType = null;
    target.editRevenueCode = null;
    target.spinPaymentMethod = null;
    target.editBillTo = null;
    target.editCustomerName = null;
    target.editCustomerAddr1 = null;
    target.editCustomerAddr2 = null;
    target.editCustomerCsz = null;
    target.editBlnum = null;
    target.editShipmentId = null;
    target.editConsRefNo = null;
    target.editCommodity = null;
    target.editCommodityDesc = null;
    target.editAgent = null;
    target.editTractor = null;
    target.editTrailer = null;
    target.editTrailer2 = null;
    target.editTrailerType = null;
    target.editDriver = null;
    target.labelInvoiceNumber = null;
    target.labelSplitBill = null;
    target.labelDedicated = null;
    target.labelFixed = null;
    target.labelOrderType = null;
    target.labelRevenueCode = null;
    target.spaceDedicated = null;
    target.spaceFixed = null;
    target.spaceSplit = null;
    target.groupFixed = null;
    target.groupSplit = null;
    target.groupDedicated = null;
    target.labelTractor = null;
    target.labelTrailer = null;
    target.labelTrailer2 = null;
    target.labelAgent = null;
    target.labelDriver = null;
    target.editMovementId = null;
    target.spinStatus = null;
    target.editRejectReason = null;
    target.labelCarrier = null;
    target.labelMovement = null;
    target.labelStatus = null;
    target.labelRejectReason = null;
    target.labelCarrierTractor = null;
    target.labelCarrierTrailer = null;
    target.editCarrierTractor = null;
    target.editCarrierTrailer = null;
  }
}
