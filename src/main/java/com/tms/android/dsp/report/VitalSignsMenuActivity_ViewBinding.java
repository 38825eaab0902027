/*
 * Connects the two SubMenuButton fields of VitalSignsMenuActivity to their views by id. The views
 * are looked up either in the window decor view or in a given root view. Unbinding nulls both
 * fields and drops the target.
 */
package com.tms.android.dsp.report;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.SubMenuButton;

public class VitalSignsMenuActivity_ViewBinding implements Unbinder {
  private VitalSignsMenuActivity target;

  public VitalSignsMenuActivity_ViewBinding(VitalSignsMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VitalSignsMenuActivity_ViewBinding(VitalSignsMenuActivity target, View source) {
    this.target = target;

    // The lookup is required: a missing id or a view of the wrong type makes binding fail, and the
    // quoted field name appears in the error.
    target.btnVitalSigns = Utils.findRequiredViewAsType(source, R.id.assetvitalSigns, "field 'btnVitalSigns'", SubMenuButton.class);
    target.btnBrokerageVitalSigns = Utils.findRequiredViewAsType(source, R.id.brokerageVitalSigns, "field 'btnBrokerageVitalSigns'", SubMenuButton.class);
  }

  @Override
  public void unbind() {
    VitalSignsMenuActivity target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnVitalSigns = null;
    target.btnBrokerageVitalSigns = null;
  }
}
