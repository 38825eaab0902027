/*
 * Assigns the annotated view fields of ParamUnbilledOrders from a view tree and nulls them on
 * unbind. The one-argument constructor uses the activity window's decor view as the source and
 * hands off to the two-argument constructor, which does each typed lookup.
 */
package com.tms.android.ar.report;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.YesNoToggle;

public class ParamUnbilledOrders_ViewBinding implements Unbinder {
  private ParamUnbilledOrders target;

  public ParamUnbilledOrders_ViewBinding(ParamUnbilledOrders target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParamUnbilledOrders_ViewBinding(ParamUnbilledOrders target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if its view is missing or of another type;
    // the progress bar id resolves through the mcleod2015 R class, the others through
    // com.tms.android.R.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.spinReportBy = Utils.findRequiredViewAsType(source, R.id.reportBy, "field 'spinReportBy'", Spinner.class);
    target.btnCutOffDate = Utils.findRequiredViewAsType(source, R.id.cutoffDate, "field 'btnCutOffDate'", Button.class);
    target.spinTransferStatus = Utils.findRequiredViewAsType(source, R.id.transferStatus, "field 'spinTransferStatus'", Spinner.class);
    target.isIncludeVoidedOrders = Utils.findRequiredViewAsType(source, R.id.isIncludeVoidedOrders, "field 'isIncludeVoidedOrders'", YesNoToggle.class);
    target.isNotIncludeVoidedOrders = Utils.findRequiredViewAsType(source, R.id.isNotIncludeVoidedOrders, "field 'isNotIncludeVoidedOrders'", YesNoToggle.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ParamUnbilledOrders target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field, so any use of these views after unbind sees null.
    target.mToolbar = null;
    target.spinReportBy = null;
    target.btnCutOffDate = null;
    target.spinTransferStatus = null;
    target.isIncludeVoidedOrders = null;
    target.isNotIncludeVoidedOrders = null;
    target.mProgressBar = null;
  }
}
