/*
 * Connects the six input fields of CallinCreateActivity to their views by id, reading them from a
 * given source view or from the window's decor view, and nulls them on unbind.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class CallinCreateActivity_ViewBinding implements Unbinder {
  private CallinCreateActivity target;

  public CallinCreateActivity_ViewBinding(CallinCreateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallinCreateActivity_ViewBinding(CallinCreateActivity target, View source) {
    this.target = target;

    // The city field must be a CustomCityEdit and the call time a CustomDateEdit; a missing id or
    // other type makes the lookup throw, naming the quoted field.
    target.editCity = Utils.findRequiredViewAsType(source, R.id.city, "field 'editCity'", CustomCityEdit.class);
    target.editCallTime = Utils.findRequiredViewAsType(source, R.id.callTime, "field 'editCallTime'", CustomDateEdit.class);
    target.editSetPointTemp = Utils.findRequiredViewAsType(source, R.id.setPointTemp, "field 'editSetPointTemp'", CustomEdit.class);
    target.editTemperature = Utils.findRequiredViewAsType(source, R.id.temperature, "field 'editTemperature'", CustomEdit.class);
    // Only the order spinner id comes from the mcleod2015 R class.
    target.spinOrderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'spinOrderId'", Spinner.class);
    target.editRemarks = Utils.findRequiredViewAsType(source, R.id.remarksText, "field 'editRemarks'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CallinCreateActivity target = this.target;
    // A second unbind throws because the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCity = null;
    target.editCallTime = null;
    target.editSetPointTemp = null;
    target.editTemperature = null;
    target.spinOrderId = null;
    target.editRemarks = null;
  }
}
