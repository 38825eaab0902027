/*
 * Connects the driver-detail fragment's view fields to the widgets in its inflated layout, and
 * later releases them. The constructor looks up each widget by resource id under the given root
 * view and stores it in the fragment field of the same name. unbind() reverses this by setting
 * every one of those fields back to null. DriverGeneralFragment creates this binding through
 * ButterKnife.bind in onCreateView and calls unbind() from onDestroy. The views are only valid on
 * the fragment between those two calls.
 */
package com.tms.android.equip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

/**
 * Implements Butter Knife's Unbinder, so the fragment keeps only this interface and calls unbind()
 * when it is destroyed.
 */
public class DriverActivity$DriverGeneralFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields were filled in. It stays set until unbind() runs, and a null
   * value afterwards marks the bindings as already cleared.
   */
  private DriverActivity.DriverGeneralFragment target;

  /**
   * The source is the fragment's inflated root view. Each lookup fails with an exception if the id
   * is absent or the view is not the expected class, and the quoted field name is used in that
   * exception's message. So a layout change that drops or retypes a widget fails here, at bind
   * time, rather than later at first use.
   */
  public DriverActivity$DriverGeneralFragment_ViewBinding(DriverActivity.DriverGeneralFragment target,
      View source) {
    this.target = target;

    // mainLayout and address are resolved through the imported app R class, and the remaining ids
    // through com.tms.android.R, matching the fragment's @BindView annotations. Changing one side
    // without the other would look up a different id.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editDriverCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driverCode, "field 'editDriverCode'", CustomEdit.class);
    target.editFirstName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.firstName, "field 'editFirstName'", CustomEdit.class);
    target.editMiddleInit = Utils.findRequiredViewAsType(source, com.tms.android.R.id.middleInitial, "field 'editMiddleInit'", CustomEdit.class);
    target.editLastName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lastName, "field 'editLastName'", CustomEdit.class);
    target.editAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'editAddress'", GeocodedEdit.class);
    target.editCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.csz, "field 'editCsz'", CustomCityEdit.class);
    target.btnCszThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.cszThumb, "field 'btnCszThumb'", ImageButton.class);
    target.editSpouse = Utils.findRequiredViewAsType(source, com.tms.android.R.id.spouse, "field 'editSpouse'", CustomEdit.class);
    target.editCbHandle = Utils.findRequiredViewAsType(source, com.tms.android.R.id.cbHandle, "field 'editCbHandle'", CustomEdit.class);
    target.spinType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.type, "field 'spinType'", Spinner.class);
    target.editBirthDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.birthDate, "field 'editBirthDate'", CustomDateEdit.class);
    target.editHireDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.hireDate, "field 'editHireDate'", CustomDateEdit.class);
    target.editTerminationDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.terminationDate, "field 'editTerminationDate'", CustomDateEdit.class);
    target.spinSex = Utils.findRequiredViewAsType(source, com.tms.android.R.id.sex, "field 'spinSex'", Spinner.class);
    target.editLicenseNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.licenseNumber, "field 'editLicenseNumber'", CustomEdit.class);
    target.editLicenseState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.licenseState, "field 'editLicenseState'", CustomEdit.class);
    target.editLicenseDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.licenseDate, "field 'editLicenseDate'", CustomDateEdit.class);
    target.isDoublesCert = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isDoublesCert, "field 'isDoublesCert'", YesNoToggle.class);
    target.isNotDoublesCert = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotDoublesCert, "field 'isNotDoublesCert'", YesNoToggle.class);
    target.isHazmatCert = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isHazmatCert, "field 'isHazmatCert'", YesNoToggle.class);
    target.isNotHazmatCert = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotHazmatCert, "field 'isNotHazmatCert'", YesNoToggle.class);
    target.editHazmatDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.hazmatDate, "field 'editHazmatDate'", CustomDateEdit.class);
    target.editHm126Date = Utils.findRequiredViewAsType(source, com.tms.android.R.id.hm126Date, "field 'editHm126Date'", CustomDateEdit.class);
    target.editFleetManagerId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fleetManager, "field 'editFleetManagerId'", CustomThumbEdit.class);
    target.btnFleetManagerThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fleetManagerThumb, "field 'btnFleetManagerThumb'", ImageButton.class);
    target.isActive = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isActive, "field 'isActive'", YesNoToggle.class);
    target.isNotActive = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotActive, "field 'isNotActive'", YesNoToggle.class);
    target.editPta = Utils.findRequiredViewAsType(source, com.tms.android.R.id.pta, "field 'editPta'", CustomDateEdit.class);
    target.editLastHomeDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lastHomeDate, "field 'editLastHomeDate'", CustomDateEdit.class);
    target.editNextHomeDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.nextHomeDate, "field 'editNextHomeDate'", CustomDateEdit.class);
    target.editAvailableHours = Utils.findRequiredViewAsType(source, com.tms.android.R.id.availableHours, "field 'editAvailableHours'", CustomEdit.class);
    target.editAvailableDrivingHours = Utils.findRequiredViewAsType(source, com.tms.android.R.id.availableDrivingHours, "field 'editAvailableDrivingHours'", CustomEdit.class);
    target.editAvailableOnDutyHours = Utils.findRequiredViewAsType(source, com.tms.android.R.id.availableOnDutyHours, "field 'editAvailableOnDutyHours'", CustomEdit.class);
    target.editHomeLocationId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.homeLocationId, "field 'editHomeLocationId'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local and clears the field before doing anything else. A second call
    // therefore finds null and throws instead of silently nulling fields again.
    DriverActivity.DriverGeneralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the fragment's references to its views, so the destroyed
    // view tree is not kept reachable through the fragment.
    target.mViewGroup = null;
    target.editDriverCode = null;
    target.editFirstName = null;
    target.editMiddleInit = null;
    target.editLastName = null;
    target.editAddress = null;
    target.editCsz = null;
    target.btnCszThumb = null;
    target.editSpouse = null;
    target.editCbHandle = null;
    target.spinType = null;
    target.editBirthDate = null;
    target.editHireDate = null;
    target.editTerminationDate = null;
    target.spinSex = null;
    target.editLicenseNumber = null;
    target.editLicenseState = null;
    target.editLicenseDate = null;
    target.isDoublesCert = null;
    target.isNotDoublesCert = null;
    target.isHazmatCert = null;
    target.isNotHazmatCert = null;
    target.editHazmatDate = null;
    target.editHm126Date = null;
    target.editFleetManagerId = null;
    target.btnFleetManagerThumb = null;
    target.isActive = null;
    target.isNotActive = null;
    target.editPta = null;
    target.editLastHomeDate = null;
    target.editNextHomeDate = null;
    target.editAvailableHours = null;
    target.editAvailableDrivingHours = null;
    target.editAvailableOnDutyHours = null;
    target.editHomeLocationId = null;
  }
}
