/*
 * Connects a list row holder's four text fields to the views in that row's layout, and disconnects
 * them again. The constructor looks up each view by id and requires it to exist as a TextView.
 * unbind() nulls the same four fields and may run once per binding, since the first call clears
 * the target reference.
 */
package com.tms.android.safety;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class MotorAccidentsListActivity$AccidentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MotorAccidentsListActivity.AccidentAdapter.ViewHolder target;

  public MotorAccidentsListActivity$AccidentAdapter$ViewHolder_ViewBinding(MotorAccidentsListActivity.AccidentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.reportNumber = Utils.findRequiredViewAsType(source, R.id.reportNumber, "field 'reportNumber'", TextView.class);
    target.reportDate = Utils.findRequiredViewAsType(source, R.id.reportDate, "field 'reportDate'", TextView.class);
    target.cityState = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.cityState, "field 'cityState'", TextView.class);
    target.accidentType = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.accidentType, "field 'accidentType'", TextView.class);
  }

  @Override
  public void unbind() {
    MotorAccidentsListActivity.AccidentAdapter.ViewHolder target = this.target;
    // A second call finds the target already cleared and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reportNumber = null;
    target.reportDate = null;
    target.cityState = null;
    target.accidentType = null;
  }
}
