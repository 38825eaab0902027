package com.tms.android.drs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PayrollListFilterActivity_ViewBinding implements Unbinder {
  private PayrollListFilterActivity target;

  public PayrollListFilterActivity_ViewBinding(PayrollListFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayrollListFilterActivity_ViewBinding(PayrollListFilterActivity target, View source) {
    this.target = target;

    target.btnStartDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.payrollFilterStartDate, "field 'btnStartDate'", Button.class);
    target.btnEndDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.payrollFilterEndDate, "field 'btnEndDate'", Button.class);
  }

  @Override
  public void unbind() {
    PayrollListFilterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStartDate = null;
    target.btnEndDate = null;
  }
}
