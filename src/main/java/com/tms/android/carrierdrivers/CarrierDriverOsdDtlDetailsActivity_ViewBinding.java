/*
 * Connects the five input fields of the OS&D detail screen to their views and clears them again.
 * The one-argument constructor searches the activity's decor view, and the two-argument one looks
 * each id up under the given root and assigns it to the field as the requested view type. The ids
 * come from two different R classes.
 */
package com.tms.android.carrierdrivers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

public class CarrierDriverOsdDtlDetailsActivity_ViewBinding implements Unbinder {
  private CarrierDriverOsdDtlDetailsActivity target;

  public CarrierDriverOsdDtlDetailsActivity_ViewBinding(
      CarrierDriverOsdDtlDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarrierDriverOsdDtlDetailsActivity_ViewBinding(CarrierDriverOsdDtlDetailsActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source, so the layout must contain
    // all five views.
    target.editUpc = Utils.findRequiredViewAsType(source, R.id.upc, "field 'editUpc'", CustomEdit
        .class);
    target.editDescription = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.description, "field 'editDescription'", CustomEdit.class);
    target.editCases = Utils.findRequiredViewAsType(source, R.id.cases, "field 'editCases'", CustomEdit.class);
    target.editWeight = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.weight, "field 'editWeight'", CustomEdit.class);
    target.editOsdReasonCode = Utils.findRequiredViewAsType(source, R.id.osdReasonCode, "field 'editOsdReasonCode'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    CarrierDriverOsdDtlDetailsActivity target = this.target;
    // target is cleared first, so a second unbind call throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editUpc = null;
    target.editDescription = null;
    target.editCases = null;
    target.editWeight = null;
    target.editOsdReasonCode = null;
  }
}
