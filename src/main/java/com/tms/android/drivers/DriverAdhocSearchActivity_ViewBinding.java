/*
 * Finds each of the six annotated views of DriverAdhocSearchActivity by id under a root view and
 * assigns it to the matching field. unbind nulls those fields again.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomEdit;

public class DriverAdhocSearchActivity_ViewBinding implements Unbinder {
  private DriverAdhocSearchActivity target;

  public DriverAdhocSearchActivity_ViewBinding(DriverAdhocSearchActivity target) {
    // Uses the activity window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  public DriverAdhocSearchActivity_ViewBinding(DriverAdhocSearchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.mEditOriginCityState = Utils.findRequiredViewAsType(source, R.id.editOriginCityState, "field 'mEditOriginCityState'", CustomCityEdit.class);
    target.mEditOriginRadius = Utils.findRequiredViewAsType(source, R.id.editOriginRadius, "field 'mEditOriginRadius'", CustomEdit.class);
    target.mEditDestCityState = Utils.findRequiredViewAsType(source, R.id.editDestCityState, "field 'mEditDestCityState'", CustomCityEdit.class);
    target.mEditDestRadius = Utils.findRequiredViewAsType(source, R.id.editDestRadius, "field 'mEditDestRadius'", CustomEdit.class);
    target.mSpinTrailerType = Utils.findRequiredViewAsType(source, R.id.spinEquipmentTrailerType, "field 'mSpinTrailerType'", Spinner.class);
    target.mSpinMaxDaysOut = Utils.findRequiredViewAsType(source, R.id.spinMaxDaysOut, "field 'mSpinMaxDaysOut'", Spinner.class);
  }

  @Override
  public void unbind() {
    DriverAdhocSearchActivity target = this.target;
    // target is cleared first, so a second unbind call throws instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditOriginCityState = null;
    target.mEditOriginRadius = null;
    target.mEditDestCityState = null;
    target.mEditDestRadius = null;
    target.mSpinTrailerType = null;
    target.mSpinMaxDaysOut = null;
  }
}
