/*
 * Connects the four edit views of the salesperson general fragment to its fields from an inflated
 * layout view, and clears them again on unbind. The constructor must run against the fragment's
 * view before the fields are used, and unbind may run only once per instance.
 */
package com.tms.android.ar;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.GeocodedEdit;

public class SalespersonActivity$SalespersonGeneralFragment_ViewBinding implements Unbinder {
  private SalespersonActivity.SalespersonGeneralFragment target;

  public SalespersonActivity$SalespersonGeneralFragment_ViewBinding(SalespersonActivity.SalespersonGeneralFragment target,
      View source) {
    this.target = target;

    target.editName = Utils.findRequiredViewAsType(source, R.id.name, "field 'editName'", CustomEdit.class);
    target.editCommission = Utils.findRequiredViewAsType(source, R.id.commission, "field 'editCommission'", CustomEdit.class);
    target.editAddress = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.address, "field 'editAddress'", GeocodedEdit.class);
    target.editCsz = Utils.findRequiredViewAsType(source, R.id.csz, "field 'editCsz'", GeocodedEdit.class);
  }

  @Override
  public void unbind() {
    SalespersonActivity.SalespersonGeneralFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding instance is cleared
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editName = null;
    target.editCommission = null;
    target.editAddress = null;
    target.editCsz = null;
  }
}
