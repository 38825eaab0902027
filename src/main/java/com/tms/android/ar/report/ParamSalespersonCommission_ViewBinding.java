/*
 * Binds the annotated view fields of ParamSalespersonCommission from a view tree and clears them
 * again on unbind. The one-argument constructor uses the activity's window decor view as the
 * source and hands off to the two-argument constructor, which performs every lookup; unbind can
 * run once.
 */
package com.tms.android.ar.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class ParamSalespersonCommission_ViewBinding implements Unbinder {
  private ParamSalespersonCommission target;

  public ParamSalespersonCommission_ViewBinding(ParamSalespersonCommission target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParamSalespersonCommission_ViewBinding(ParamSalespersonCommission target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the view is missing or of another type;
    // mainLayout resolves through the imported mcleod2015 R class here, the other ids through
    // com.tms.android.R.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.spinDateType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.dateType, "field 'spinDateType'", Spinner.class);
    target.spinFilterType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.filterType, "field 'spinFilterType'", Spinner.class);
    target.btnStartDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.startDate, "field 'btnStartDate'", Button.class);
    target.btnEndDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.endDate, "field 'btnEndDate'", Button.class);
    target.spinReportType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.reportType, "field 'spinReportType'", Spinner.class);
    target.tvStartDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.startDateLabel, "field 'tvStartDate'", TextView.class);
    target.tvEndDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.endDateLabel, "field 'tvEndDate'", TextView.class);
  }

  @Override
  public void unbind() {
    ParamSalespersonCommission target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so any later use of these views sees null.
    target.mViewGroup = null;
    target.spinDateType = null;
    target.spinFilterType = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.spinReportType = null;
    target.tvStartDate = null;
    target.tvEndDate = null;
  }
}
