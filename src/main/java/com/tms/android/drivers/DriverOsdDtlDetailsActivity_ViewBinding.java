/*
 * Looks up the activity's five field views by id under a root view and assigns them to its fields;
 * unbind clears them again.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

public class DriverOsdDtlDetailsActivity_ViewBinding implements Unbinder {
  private DriverOsdDtlDetailsActivity target;

  public DriverOsdDtlDetailsActivity_ViewBinding(DriverOsdDtlDetailsActivity target) {
    // Uses the activity window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public DriverOsdDtlDetailsActivity_ViewBinding(DriverOsdDtlDetailsActivity target, View source) {
    this.target = target;

    // The lookup fails when the view is missing or has another type, and the quoted field name
    // appears in the error.
    target.editUpc = Utils.findRequiredViewAsType(source, R.id.upc, "field 'editUpc'", CustomEdit.class);
    target.editDescription = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.description, "field 'editDescription'", CustomEdit.class);
    target.editCases = Utils.findRequiredViewAsType(source, R.id.cases, "field 'editCases'", CustomEdit.class);
    target.editWeight = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.weight, "field 'editWeight'", CustomEdit.class);
    target.editOsdReasonCode = Utils.findRequiredViewAsType(source, R.id.osdReasonCode, "field 'editOsdReasonCode'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    DriverOsdDtlDetailsActivity target = this.target;
    // A second unbind throws because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editUpc = null;
    target.editDescription = null;
    target.editCases = null;
    target.editWeight = null;
    target.editOsdReasonCode = null;
  }
}
