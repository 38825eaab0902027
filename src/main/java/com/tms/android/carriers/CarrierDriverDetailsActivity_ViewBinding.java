/*
 * Binds the activity's seven view fields to views found by id under a root view, and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as the root. Each
 * lookup fails, naming the field in its description, if the view is missing or has the wrong type.
 */
package com.tms.android.carriers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class CarrierDriverDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Not null from construction until unbind; unbind uses null to detect a second call.
   */
  private CarrierDriverDetailsActivity target;

  public CarrierDriverDetailsActivity_ViewBinding(CarrierDriverDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarrierDriverDetailsActivity_ViewBinding(CarrierDriverDetailsActivity target,
      View source) {
    this.target = target;

    target.isActive = Utils.findRequiredViewAsType(source, R.id.isActive, "field 'isActive'", YesNoToggle.class);
    target.isNotActive = Utils.findRequiredViewAsType(source, R.id.isNotActive, "field 'isNotActive'", YesNoToggle.class);
    target.driverName = Utils.findRequiredViewAsType(source, R.id.driverName, "field 'driverName'", CustomEdit.class);
    target.cellPhoneNumber = Utils.findRequiredViewAsType(source, R.id.cellPhoneNumber, "field 'cellPhoneNumber'", CustomEdit.class);
    target.emailAddress = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.emailAddress, "field 'emailAddress'", CustomEdit.class);
    target.tractorNumber = Utils.findRequiredViewAsType(source, R.id.tractorNumber, "field 'tractorNumber'", CustomEdit.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CarrierDriverDetailsActivity target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to its views.
    target.isActive = null;
    target.isNotActive = null;
    target.driverName = null;
    target.cellPhoneNumber = null;
    target.emailAddress = null;
    target.tractorNumber = null;
    target.notes = null;
  }
}
