/*
 * Binds the view fields of ParamEquipmentRevenue to views in its layout and clears them again. A
 * constructor looks up each field's view by id under a root view, failing if a view is absent or
 * of the wrong type, and unbind nulls the same fields, only once.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.YesNoToggle;

public class ParamEquipmentRevenue_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call detects that the bindings are already
   * gone.
   */
  private ParamEquipmentRevenue target;

  public ParamEquipmentRevenue_ViewBinding(ParamEquipmentRevenue target) {
    // Uses the window's decor view as the search root, so the content view must already be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ParamEquipmentRevenue_ViewBinding(ParamEquipmentRevenue target, View source) {
    this.target = target;

    // The mainLayout id comes from the imported mcleod2015 R class while every other id is
    // qualified with com.tms.android.R; each must resolve to a view in the inflated layout.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.spinReportBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.dateType, "field 'spinReportBy'", Spinner.class);
    target.btnStartDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.startDate, "field 'btnStartDate'", Button.class);
    target.btnEndDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.endDate, "field 'btnEndDate'", Button.class);
    target.spinPayeeOption = Utils.findRequiredViewAsType(source, com.tms.android.R.id.payeeOption, "field 'spinPayeeOption'", Spinner.class);
    target.isSummaryOnly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isSummaryOnly, "field 'isSummaryOnly'", YesNoToggle.class);
    target.isNotSummaryOnly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'", YesNoToggle.class);
    target.isIncludeFuel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isIncludeFuel, "field 'isIncludeFuel'", YesNoToggle.class);
    target.isNotIncludeFuel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotIncludeFuel, "field 'isNotIncludeFuel'", YesNoToggle.class);
    target.isIncludeOther = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isIncludeOther, "field 'isIncludeOther'", YesNoToggle.class);
    target.isNotIncludeOther = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotIncludeOther, "field 'isNotIncludeOther'", YesNoToggle.class);
  }

  @Override
  public void unbind() {
    ParamEquipmentRevenue target = this.target;
    // A repeat call throws instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewGroup = null;
    target.spinReportBy = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.spinPayeeOption = null;
    target.isSummaryOnly = null;
    target.isNotSummaryOnly = null;
    target.isIncludeFuel = null;
    target.isNotIncludeFuel = null;
    target.isIncludeOther = null;
    target.isNotIncludeOther = null;
  }
}
