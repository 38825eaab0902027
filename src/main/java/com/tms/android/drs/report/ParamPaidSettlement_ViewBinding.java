/*
 * Fills the four view fields of ParamPaidSettlement from a source view by id and nulls them again
 * on unbind; the one-argument constructor uses the activity window's decor view as the source.
 */
package com.tms.android.drs.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomEdit;

public class ParamPaidSettlement_ViewBinding implements Unbinder {
  private ParamPaidSettlement target;

  public ParamPaidSettlement_ViewBinding(ParamPaidSettlement target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParamPaidSettlement_ViewBinding(ParamPaidSettlement target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name goes into that message.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editCheckNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.checkNumber, "field 'editCheckNumber'", CustomEdit.class);
    target.btnStartDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.startDate, "field 'btnStartDate'", Button.class);
    target.btnEndDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.endDate, "field 'btnEndDate'", Button.class);
  }

  @Override
  public void unbind() {
    ParamPaidSettlement target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewGroup = null;
    target.editCheckNumber = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
  }
}
