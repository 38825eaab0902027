/*
 * Binds the trailer general fragment's fields to views inside a given root view, and releases them
 * again. The constructor looks up each view by resource id and assigns it to the matching fragment
 * field. Utils.findRequiredViewAsType fails when a view is missing or has the wrong type, and the
 * quoted field name is what that failure reports. unbind is meant to run once after construction:
 * it clears the stored target first, so a second call throws instead of clearing the fields twice.
 */
package com.tms.android.equip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class TrailerActivity$TrailerGeneralFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; a null value marks the bindings as cleared, and
   * unbind checks for it.
   */
  private TrailerActivity.TrailerGeneralFragment target;

  public TrailerActivity$TrailerGeneralFragment_ViewBinding(
      TrailerActivity.TrailerGeneralFragment target, View source) {
    this.target = target;

    // Each resource id and view type here must match the fragment's @BindView declaration for that
    // field, so a field added there also needs a line here and one in unbind.
    target.editId = Utils.findRequiredViewAsType(source, R.id.id, "field 'editId'", CustomEdit.class);
    target.editType = Utils.findRequiredViewAsType(source, R.id.type, "field 'editType'", CustomThumbEdit.class);
    target.btnTypeThumb = Utils.findRequiredViewAsType(source, R.id.typeThumb, "field 'btnTypeThumb'", ImageButton.class);
    target.editYear = Utils.findRequiredViewAsType(source, R.id.year, "field 'editYear'", CustomEdit.class);
    target.editMake = Utils.findRequiredViewAsType(source, R.id.make, "field 'editMake'", CustomEdit.class);
    target.editHeight = Utils.findRequiredViewAsType(source, R.id.height, "field 'editHeight'", CustomEdit.class);
    target.editLength = Utils.findRequiredViewAsType(source, R.id.length, "field 'editLength'", CustomEdit.class);
    target.editWidth = Utils.findRequiredViewAsType(source, R.id.width, "field 'editWidth'", CustomEdit.class);
    target.editVolume = Utils.findRequiredViewAsType(source, R.id.volume, "field 'editVolume'", CustomEdit.class);
    target.editMinTemp = Utils.findRequiredViewAsType(source, R.id.minTemp, "field 'editMinTemp'", CustomEdit.class);
    target.editMaxTemp = Utils.findRequiredViewAsType(source, R.id.maxTemp, "field 'editMaxTemp'", CustomEdit.class);
    target.editSerialNumber = Utils.findRequiredViewAsType(source, R.id.serialNumber, "field 'editSerialNumber'", CustomEdit.class);
    target.editLicenseNumber = Utils.findRequiredViewAsType(source, R.id.licenseNo, "field 'editLicenseNumber'", CustomEdit.class);
    target.editLicenseState = Utils.findRequiredViewAsType(source, R.id.licenseState, "field 'editLicenseState'", CustomEdit.class);
    target.editLicenseExpiration = Utils.findRequiredViewAsType(source, R.id.licenseExpiration, "field 'editLicenseExpiration'", CustomDateEdit.class);
    target.editOwner = Utils.findRequiredViewAsType(source, R.id.owner, "field 'editOwner'", CustomEdit.class);
    target.editFleet = Utils.findRequiredViewAsType(source, R.id.fleet, "field 'editFleet'", CustomThumbEdit.class);
    target.spinServiceStatus = Utils.findRequiredViewAsType(source, R.id.serviceStatus, "field 'spinServiceStatus'", Spinner.class);
    target.btnFleetThumb = Utils.findRequiredViewAsType(source, R.id.fleetThumb, "field 'btnFleetThumb'", ImageButton.class);
    target.editInServiceDate = Utils.findRequiredViewAsType(source, R.id.inServiceDate, "field 'editInServiceDate'", CustomDateEdit.class);
    target.editOutServiceDate = Utils.findRequiredViewAsType(source, R.id.outOfServiceDate, "field 'editOutServiceDate'", CustomDateEdit.class);
    target.editLastInspection = Utils.findRequiredViewAsType(source, R.id.inspectionDate, "field 'editLastInspection'", CustomDateEdit.class);
    target.isEmpty = Utils.findRequiredViewAsType(source, R.id.isEmpty, "field 'isEmpty'", YesNoToggle.class);
    target.isNotEmpty = Utils.findRequiredViewAsType(source, R.id.isNotEmpty, "field 'isNotEmpty'", YesNoToggle.class);
    // This id comes from a different R class than the others; the resulting view group is what the
    // fragment scans for hidden fields and for search values.
    target.mViewGroup = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // Copying the target to a local before clearing the field lets the rest of the method null the
    // fragment's views after this.target is already null.
    TrailerActivity.TrailerGeneralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments any fragment code that touches a bound field sees null, so nothing
    // may use the views once unbind has run.
    target.editId = null;
    target.editType = null;
    target.btnTypeThumb = null;
    target.editYear = null;
    target.editMake = null;
    target.editHeight = null;
    target.editLength = null;
    target.editWidth = null;
    target.editVolume = null;
    target.editMinTemp = null;
    target.editMaxTemp = null;
    target.editSerialNumber = null;
    target.editLicenseNumber = null;
    target.editLicenseState = null;
    target.editLicenseExpiration = null;
    target.editOwner = null;
    target.editFleet = null;
    target.spinServiceStatus = null;
    target.btnFleetThumb = null;
    target.editInServiceDate = null;
    target.editOutServiceDate = null;
    target.editLastInspection = null;
    target.isEmpty = null;
    target.isNotEmpty = null;
    target.mViewGroup = null;
  }
}
