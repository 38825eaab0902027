/*
 * Connects the activity's five annotated fields to views looked up by id in a given root, failing
 * if any view is missing or has the wrong type, and clears them again on unbind. The one-argument
 * constructor uses the activity window's decor view as the root.
 */
package com.tms.android.carriers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

public class CarrierOsdDtlDetailsActivity_ViewBinding implements Unbinder {
  private CarrierOsdDtlDetailsActivity target;

  public CarrierOsdDtlDetailsActivity_ViewBinding(CarrierOsdDtlDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarrierOsdDtlDetailsActivity_ViewBinding(CarrierOsdDtlDetailsActivity target,
      View source) {
    this.target = target;

    target.editUpc = Utils.findRequiredViewAsType(source, R.id.upc, "field 'editUpc'", CustomEdit.class);
    target.editDescription = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.description, "field 'editDescription'", CustomEdit.class);
    target.editCases = Utils.findRequiredViewAsType(source, R.id.cases, "field 'editCases'", CustomEdit.class);
    target.editWeight = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.weight, "field 'editWeight'", CustomEdit.class);
    target.editOsdReasonCode = Utils.findRequiredViewAsType(source, R.id.osdReasonCode, "field 'editOsdReasonCode'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    CarrierOsdDtlDetailsActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to the bound views.
    target.editUpc = null;
    target.editDescription = null;
    target.editCases = null;
    target.editWeight = null;
    target.editOsdReasonCode = null;
  }
}
