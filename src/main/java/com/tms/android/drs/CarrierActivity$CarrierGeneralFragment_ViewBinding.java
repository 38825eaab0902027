/*
 * Connects the carrier general fragment's view fields to the views of its inflated layout, and
 * later releases them. The constructor looks up each id in the source view and stores the typed
 * view in the matching fragment field. unbind clears those same fields and may run only once per
 * instance. A fragment must therefore be bound before its fields are read, and unbound after its
 * views are no longer needed.
 */
package com.tms.android.drs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

/**
 * Implements Unbinder so the fragment can keep this object in its unbinder field and release the
 * views from onDestroy.
 */
public class CarrierActivity$CarrierGeneralFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets this to null, and that null is how a second
   * unbind call is detected.
   */
  private CarrierActivity.CarrierGeneralFragment target;

  /**
   * The fragment builds this through ButterKnife.bind with its inflated root view, so every id
   * below must exist in that layout.
   */
  public CarrierActivity$CarrierGeneralFragment_ViewBinding(CarrierActivity.CarrierGeneralFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or the view has another class. The
    // quoted text names the field in that error, so a layout mismatch fails at bind time instead
    // of leaving a null field for later.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editCarrierId = Utils.findRequiredViewAsType(source, R.id.code, "field 'editCarrierId'", CustomEdit.class);
    target.editCarrierName = Utils.findRequiredViewAsType(source, R.id.name, "field 'editCarrierName'", CustomEdit.class);
    target.editLegalName = Utils.findRequiredViewAsType(source, R.id.legalName, "field 'editLegalName'", CustomEdit.class);
    target.editAddress1 = Utils.findRequiredViewAsType(source, R.id.address1, "field 'editAddress1'", GeocodedEdit.class);
    target.editAddress2 = Utils.findRequiredViewAsType(source, R.id.address2, "field 'editAddress2'", GeocodedEdit.class);
    target.editCsz = Utils.findRequiredViewAsType(source, R.id.csz, "field 'editCsz'", CustomCityEdit.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'editPhone'", PhoneNumberEdit.class);
    target.spinStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'spinStatus'", Spinner.class);
    target.isAdvance = Utils.findRequiredViewAsType(source, R.id.isAdvance, "field 'isAdvance'", YesNoToggle.class);
    target.isNotAdvance = Utils.findRequiredViewAsType(source, R.id.isNotAdvance, "field 'isNotAdvance'", YesNoToggle.class);
    target.isNoDispatch = Utils.findRequiredViewAsType(source, R.id.isNoDispatch, "field 'isNoDispatch'", YesNoToggle.class);
    target.isNotNoDispatch = Utils.findRequiredViewAsType(source, R.id.isNotNoDispatch, "field 'isNotNoDispatch'", YesNoToggle.class);
    target.editDotNumber = Utils.findRequiredViewAsType(source, R.id.dotNumber, "field 'editDotNumber'", CustomEdit.class);
    target.editMcNumber = Utils.findRequiredViewAsType(source, R.id.mcNumber, "field 'editMcNumber'", CustomEdit.class);
    target.editSearchCity = Utils.findRequiredViewAsType(source, R.id.searchCity, "field 'editSearchCity'", CustomCityEdit.class);
    target.editHazmatCertNumber = Utils.findRequiredViewAsType(source, R.id.hazmatCertNumber, "field 'editHazmatCertNumber'", CustomEdit.class);
    target.editHazmatExpireDate = Utils.findRequiredViewAsType(source, R.id.hazmatExpireDate, "field 'editHazmatExpireDate'", CustomDateEdit.class);
    target.spinSafetyRating = Utils.findRequiredViewAsType(source, R.id.safetyRating, "field 'spinSafetyRating'", Spinner.class);
    target.editLiabilityAmount = Utils.findRequiredViewAsType(source, R.id.liabilityAmount, "field 'editLiabilityAmount'", CustomCurrencyEdit.class);
    target.btnLiabilityAmountThumb = Utils.findRequiredViewAsType(source, R.id.liabilityAmountThumb, "field 'btnLiabilityAmountThumb'", Button.class);
    target.editLiabilityExpireDate = Utils.findRequiredViewAsType(source, R.id.liabilityExpireDate, "field 'editLiabilityExpireDate'", CustomDateEdit.class);
    target.editCargoInsAmount = Utils.findRequiredViewAsType(source, R.id.cargoAmount, "field 'editCargoInsAmount'", CustomCurrencyEdit.class);
    target.btnCargoAmountThumb = Utils.findRequiredViewAsType(source, R.id.cargoAmountThumb, "field 'btnCargoAmountThumb'", Button.class);
    target.editCargoRenewDate = Utils.findRequiredViewAsType(source, R.id.cargoRenewDate, "field 'editCargoRenewDate'", CustomDateEdit.class);
    target.spinBrokerAuthStatus = Utils.findRequiredViewAsType(source, R.id.brokerageAuthStatus, "field 'spinBrokerAuthStatus'", Spinner.class);
    target.spinCommonAuthStatus = Utils.findRequiredViewAsType(source, R.id.commonAuthStatus, "field 'spinCommonAuthStatus'", Spinner.class);
    target.spinContractAuthStatus = Utils.findRequiredViewAsType(source, R.id.contractAuthStatus, "field 'spinContractAuthStatus'", Spinner.class);
  }

  @Override
  public void unbind() {
    // Copies the reference to a local first, so the fields can still be cleared after the instance
    // field is dropped.
    CarrierActivity.CarrierGeneralFragment target = this.target;
    // A second call fails here instead of doing nothing, because target was nulled by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields marks this binding as spent.
    this.target = null;

    // Each field is nulled so the fragment no longer holds its views. Any fragment code that reads
    // these fields after onDestroy sees null.
    target.mViewGroup = null;
    target.editCarrierId = null;
    target.editCarrierName = null;
    target.editLegalName = null;
    target.editAddress1 = null;
    target.editAddress2 = null;
    target.editCsz = null;
    target.editPhone = null;
    target.spinStatus = null;
    target.isAdvance = null;
    target.isNotAdvance = null;
    target.isNoDispatch = null;
    target.isNotNoDispatch = null;
    target.editDotNumber = null;
    target.editMcNumber = null;
    target.editSearchCity = null;
    target.editHazmatCertNumber = null;
    target.editHazmatExpireDate = null;
    target.spinSafetyRating = null;
    target.editLiabilityAmount = null;
    target.btnLiabilityAmountThumb = null;
    target.editLiabilityExpireDate = null;
    target.editCargoInsAmount = null;
    target.btnCargoAmountThumb = null;
    target.editCargoRenewDate = null;
    target.spinBrokerAuthStatus = null;
    target.spinCommonAuthStatus = null;
    target.spinContractAuthStatus = null;
  }
}
