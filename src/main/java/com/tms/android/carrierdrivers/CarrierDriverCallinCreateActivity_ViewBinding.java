/*
 * Connects the callin activity's annotated view fields to the views in its layout and clears them
 * again. The one-argument constructor searches the activity window's decor view; the two-argument
 * constructor does the lookups against any given root. Each lookup is required, so a missing id or
 * a view of the wrong type stops the binding. unbind nulls every bound field and may be called
 * only once.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class CarrierDriverCallinCreateActivity_ViewBinding implements Unbinder {
  private CarrierDriverCallinCreateActivity target;

  public CarrierDriverCallinCreateActivity_ViewBinding(CarrierDriverCallinCreateActivity target) {
    // Searches the whole window tree, so the content view has to be set before binding, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public CarrierDriverCallinCreateActivity_ViewBinding(CarrierDriverCallinCreateActivity target,
      View source) {
    this.target = target;

    target.editCallTime = Utils.findRequiredViewAsType(source, R.id.callTime, "field 'editCallTime'", CustomDateEdit.class);
    target.editSetPointTemp = Utils.findRequiredViewAsType(source, R.id.setPointTemp, "field 'editSetPointTemp'", CustomEdit.class);
    target.editTemperature = Utils.findRequiredViewAsType(source, R.id.temperature, "field 'editTemperature'", CustomEdit.class);
    target.spinOrderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'spinOrderId'", Spinner.class);
    target.btnReload = Utils.findRequiredViewAsType(source, R.id.reload, "field 'btnReload'", Button.class);
    target.editRemarks = Utils.findRequiredViewAsType(source, R.id.remarksText, "field 'editRemarks'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CarrierDriverCallinCreateActivity target = this.target;
    // target doubles as the bound flag; once cleared, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCallTime = null;
    target.editSetPointTemp = null;
    target.editTemperature = null;
    target.spinOrderId = null;
    target.btnReload = null;
    target.editRemarks = null;
  }
}
