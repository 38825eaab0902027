/*
 * Binds ParamBrokerageRevenue's fourteen view fields by id and clears them again. The one-argument
 * constructor searches from the activity window's decor view, the two-argument one from any root
 * view passed in. Each lookup must succeed, since findRequiredViewAsType fails with an exception
 * naming the field when the view is absent or has another type. unbind nulls the same fourteen
 * fields and may run once only.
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

public class ParamBrokerageRevenue_ViewBinding implements Unbinder {
  private ParamBrokerageRevenue target;

  /**
   * Searches the whole window, so the views must already be in place from setContentView when this
   * runs.
   */
  public ParamBrokerageRevenue_ViewBinding(ParamBrokerageRevenue target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParamBrokerageRevenue_ViewBinding(ParamBrokerageRevenue target, View source) {
    this.target = target;

    // mainLayout's id comes from the imported R and the other ids from com.tms.android.R, matching
    // the activity's @BindView annotations.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.spinReportBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.dateType, "field 'spinReportBy'", Spinner.class);
    target.btnStartDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.startDate, "field 'btnStartDate'", Button.class);
    target.btnEndDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.endDate, "field 'btnEndDate'", Button.class);
    target.spinGroupBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.groupBy, "field 'spinGroupBy'", Spinner.class);
    target.spinSecondarySort = Utils.findRequiredViewAsType(source, com.tms.android.R.id.secondarySort, "field 'spinSecondarySort'", Spinner.class);
    // The eight toggles are bound as four yes/no pairs; the activity links each pair as companions
    // after binding.
    target.isSummaryOnly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isSummaryOnly, "field 'isSummaryOnly'", YesNoToggle.class);
    target.isNotSummaryOnly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'", YesNoToggle.class);
    target.isIncludeDelivered = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isIncludeDelivered, "field 'isIncludeDelivered'", YesNoToggle.class);
    target.isNotIncludeDelivered = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotIncludeDelivered, "field 'isNotIncludeDelivered'", YesNoToggle.class);
    target.isIncludeAvailable = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isIncludeAvailable, "field 'isIncludeAvailable'", YesNoToggle.class);
    target.isNotIncludeAvailable = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotIncludeAvailable, "field 'isNotIncludeAvailable'", YesNoToggle.class);
    target.isIncludeProgress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isIncludeProgress, "field 'isIncludeProgress'", YesNoToggle.class);
    target.isNotIncludeProgress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotIncludeProgress, "field 'isNotIncludeProgress'", YesNoToggle.class);
  }

  @Override
  public void unbind() {
    // The target is read and cleared first, so a second unbind finds null and throws
    // IllegalStateException.
    ParamBrokerageRevenue target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, any activity code that still touches the fields, such as the date
    // listeners or runReport, would get a NullPointerException.
    target.mViewGroup = null;
    target.spinReportBy = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.spinGroupBy = null;
    target.spinSecondarySort = null;
    target.isSummaryOnly = null;
    target.isNotSummaryOnly = null;
    target.isIncludeDelivered = null;
    target.isNotIncludeDelivered = null;
    target.isIncludeAvailable = null;
    target.isNotIncludeAvailable = null;
    target.isIncludeProgress = null;
    target.isNotIncludeProgress = null;
  }
}
