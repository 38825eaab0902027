/*
 * Fills the Step 5 fragment's view fields from an inflated layout and nulls them again on unbind.
 * R here is the mcleod2015 class, so mainLayout and weight resolve there. The other ten ids are
 * qualified with com.tms.android.R, matching the fragment's own annotations. Each lookup throws if
 * its id is absent or has the wrong view type.
 */
package com.tms.android.drivers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class DriverApplicationStep5_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the single allowed unbind call.
   */
  private DriverApplicationStep5 target;

  public DriverApplicationStep5_ViewBinding(DriverApplicationStep5 target, View source) {
    this.target = target;

    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.isOwnerOperator = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isOwnerOperator, "field 'isOwnerOperator'", YesNoToggle.class);
    target.isNotOwnerOperator = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotOwnerOperator, "field 'isNotOwnerOperator'", YesNoToggle.class);
    target.tvYourTractor = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lblYourTractor, "field 'tvYourTractor'", TextView.class);
    target.editManufacturer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.manufacturer, "field 'editManufacturer'", CustomEdit.class);
    target.editType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.manufacturerType, "field 'editType'", CustomEdit.class);
    target.editModelYear = Utils.findRequiredViewAsType(source, com.tms.android.R.id.modelYear, "field 'editModelYear'", CustomEdit.class);
    target.editWheelBase = Utils.findRequiredViewAsType(source, com.tms.android.R.id.wheelBase, "field 'editWheelBase'", CustomEdit.class);
    target.editFifthWheel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fifthWheel, "field 'editFifthWheel'", CustomEdit.class);
    target.editRearEndRatio = Utils.findRequiredViewAsType(source, com.tms.android.R.id.rearEndRatio, "field 'editRearEndRatio'", CustomEdit.class);
    target.editMaxRPM = Utils.findRequiredViewAsType(source, com.tms.android.R.id.maxRPM, "field 'editMaxRPM'", CustomEdit.class);
    // The weight field uses the unqualified R, unlike the other tractor fields above it.
    target.editWeight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'editWeight'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    DriverApplicationStep5 target = this.target;
    // A repeated unbind throws rather than failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding stops referencing the fragment even while the field resets run.
    this.target = null;

    target.mViewGroup = null;
    target.isOwnerOperator = null;
    target.isNotOwnerOperator = null;
    target.tvYourTractor = null;
    target.editManufacturer = null;
    target.editType = null;
    target.editModelYear = null;
    target.editWheelBase = null;
    target.editFifthWheel = null;
    target.editRearEndRatio = null;
    target.editMaxRPM = null;
    target.editWeight = null;
  }
}
