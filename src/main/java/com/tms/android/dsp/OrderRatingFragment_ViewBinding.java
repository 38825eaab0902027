/*
 * Fills the rating fragment's view fields from a given view tree and clears them on unbind. The
 * constructor looks up each id with findRequiredViewAsType, which throws if a view is missing or
 * has another type, so the layout must contain every one of these ids. Most ids come from
 * com.tms.android.R, while mainLayout, pieces, weight and rate come from the app's own R class.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

public class OrderRatingFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the bindings as cleared.
   */
  private OrderRatingFragment target;

  /**
   * There is no single-argument form here, so the caller always supplies the view to search.
   */
  public OrderRatingFragment_ViewBinding(OrderRatingFragment target, View source) {
    this.target = target;

    // The container is bound as a plain ViewGroup, so only ViewGroup methods are reachable through
    // this field.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout,
            "field 'mViewGroup'", ViewGroup.class);
    // Several edit fields have a thumb button bound next to them: bill-to and city/state/zip use
    // ImageButton, while the charge and pay fields further down use Button.
    target.editBillTo = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billTo,
            "field 'editBillTo'", CustomThumbEdit.class);
    target.btnBillToThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billToThumb,
            "field 'btnBillToThumb'", ImageButton.class);
    target.editCustomerName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerName,
            "field 'editCustomerName'", CustomEdit.class);
    // Both address lines bind as GeocodedEdit, while the city/state/zip field below is a
    // CustomCityEdit.
    target.editCustomerAddr1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerAddr1,
            "field 'editCustomerAddr1'", GeocodedEdit.class);
    target.editCustomerAddr2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerAddr2,
            "field 'editCustomerAddr2'", GeocodedEdit.class);
    target.editCustomerCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerCsz,
            "field 'editCustomerCsz'", CustomCityEdit.class);
    target.btnCustomerCszThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerCszThumb,
            "field 'btnCustomerCszThumb'", ImageButton.class);
    // Bill method and rate method are the two Spinner fields.
    target.spinBillMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billMethod,
            "field 'spinBillMethod'", Spinner.class);
    // Each flag binds as a pair of YesNoToggle views, one for the yes id and one for the not id;
    // this class only binds them and does not link their states.
    target.isBolReceived = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isBolReceived,
            "field 'isBolReceived'", YesNoToggle.class);
    target.isNotBolReceived = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotBolReceived,
            "field 'isNotBolReceived'", YesNoToggle.class);
    target.isReadyToBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isReadyToBill,
            "field 'isReadyToBill'", YesNoToggle.class);
    target.isNotReadyToBill = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotReadyToBill,
            "field 'isNotReadyToBill'", YesNoToggle.class);
    // The transfer, bill and invoice-received dates all bind as CustomDateEdit; the invoice
    // field's id is invReceived, which differs from the field's name.
    target.editXferredToBilling = Utils.findRequiredViewAsType(source, com.tms.android.R.id.xferredToBilling,
            "field 'editXferredToBilling'", CustomDateEdit.class);
    target.editBillDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billDate,
            "field 'editBillDate'", CustomDateEdit.class);
    target.editInvoiceReceivedDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.invReceived,
            "field 'editInvoiceReceivedDate'", CustomDateEdit.class);
    target.editBillDistance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billDistance,
            "field 'editBillDistance'", CustomEdit.class);
    // Pieces and weight resolve against the app's R class, while minWeight below uses
    // com.tms.android.R, so ids from both sets must be present in the same view tree.
    target.editPieces = Utils.findRequiredViewAsType(source, R.id.pieces,
            "field 'editPieces'", CustomEdit.class);
    target.editWeight = Utils.findRequiredViewAsType(source, R.id.weight,
            "field 'editWeight'", CustomEdit.class);
    target.editMinWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.minWeight,
            "field 'editMinWeight'", CustomEdit.class);
    target.spinRateMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.rateMethod,
            "field 'spinRateMethod'", Spinner.class);
    target.editRatingUnits = Utils.findRequiredViewAsType(source, com.tms.android.R.id.rateUnits,
            "field 'editRatingUnits'", CustomEdit.class);
    target.editRate = Utils.findRequiredViewAsType(source, R.id.rate,
            "field 'editRate'", CustomEdit.class);
    // The four money fields bind as CustomCurrencyEdit, each with a Button thumb; the total
    // charge's id is totalCharge, in the singular.
    target.editFreightCharge = Utils.findRequiredViewAsType(source, com.tms.android.R.id.freightCharge,
            "field 'editFreightCharge'", CustomCurrencyEdit.class);
    target.btnFreightChargeThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.freightChargeThumb,
            "field 'btnFreightChargeThumb'", Button.class);
    target.editOtherChargeTotal = Utils.findRequiredViewAsType(source, com.tms.android.R.id.otherChargeTotal,
            "field 'editOtherChargeTotal'", CustomCurrencyEdit.class);
    target.btnOtherChargeTotalThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.otherChargeTotalThumb,
            "field 'btnOtherChargeTotalThumb'", Button.class);
    target.editTotalCharges = Utils.findRequiredViewAsType(source, com.tms.android.R.id.totalCharge,
            "field 'editTotalCharges'", CustomCurrencyEdit.class);
    target.btnTotalChargeThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.totalChargeThumb,
            "field 'btnTotalChargeThumb'", Button.class);
    target.editPayGross = Utils.findRequiredViewAsType(source, com.tms.android.R.id.payGross,
            "field 'editPayGross'", CustomCurrencyEdit.class);
    target.btnPayGrossThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.payGrossThumb,
            "field 'btnPayGrossThumb'", Button.class);
  }

  /**
   * Nulls every field the constructor set, so the fragment holds no references to these views
   * afterwards.
   */
  @Override
  public void unbind() {
    OrderRatingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, and the local copy is then used to null the fields.
    this.target = null;

    // The order matches the constructor; any field added there needs a matching line here.
    target.mViewGroup = null;
    target.editBillTo = null;
    target.btnBillToThumb = null;
    target.editCustomerName = null;
    target.editCustomerAddr1 = null;
    target.editCustomerAddr2 = null;
    target.editCustomerCsz = null;
    target.btnCustomerCszThumb = null;
    target.spinBillMethod = null;
    target.isBolReceived = null;
    target.isNotBolReceived = null;
    target.isReadyToBill = null;
    target.isNotReadyToBill = null;
    target.editXferredToBilling = null;
    target.editBillDate = null;
    target.editInvoiceReceivedDate = null;
    target.editBillDistance = null;
    target.editPieces = null;
    target.editWeight = null;
    target.editMinWeight = null;
    target.spinRateMethod = null;
    target.editRatingUnits = null;
    target.editRate = null;
    target.editFreightCharge = null;
    target.btnFreightChargeThumb = null;
    target.editOtherChargeTotal = null;
    target.btnOtherChargeTotalThumb = null;
    target.editTotalCharges = null;
    target.btnTotalChargeThumb = null;
    target.editPayGross = null;
    target.btnPayGrossThumb = null;
  }
}
