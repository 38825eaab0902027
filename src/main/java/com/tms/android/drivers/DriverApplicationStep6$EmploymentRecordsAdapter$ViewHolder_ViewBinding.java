/*
 * Binds the four text views of one employment-record list row to its ViewHolder fields: end date,
 * start date, title line and city/state/zip line. unbind clears them. Each lookup throws if the
 * row layout lacks the id or holds a different view type there, and it can run only once per
 * holder.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class DriverApplicationStep6$EmploymentRecordsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DriverApplicationStep6.EmploymentRecordsAdapter.ViewHolder target;

  public DriverApplicationStep6$EmploymentRecordsAdapter$ViewHolder_ViewBinding(DriverApplicationStep6.EmploymentRecordsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mTvEndDate = Utils.findRequiredViewAsType(source, R.id.endDate, "field 'mTvEndDate'", TextView.class);
    target.mTvStartDate = Utils.findRequiredViewAsType(source, R.id.startDate, "field 'mTvStartDate'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.titleCompany, "field 'mTvTitle'", TextView.class);
    target.mTvCSZ = Utils.findRequiredViewAsType(source, R.id.csz, "field 'mTvCSZ'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverApplicationStep6.EmploymentRecordsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, any further unbind call on the same binding throws.
    this.target = null;

    target.mTvEndDate = null;
    target.mTvStartDate = null;
    target.mTvTitle = null;
    target.mTvCSZ = null;
  }
}
