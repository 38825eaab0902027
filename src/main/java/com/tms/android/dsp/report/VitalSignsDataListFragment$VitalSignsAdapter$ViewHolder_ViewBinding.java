/*
 * Connects a list row's ViewHolder to the date and day-of-week TextViews in the inflated row.
 * unbind clears them again, and the constructor must run before the holder's fields are read.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class VitalSignsDataListFragment$VitalSignsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VitalSignsDataListFragment.VitalSignsAdapter.ViewHolder target;

  public VitalSignsDataListFragment$VitalSignsAdapter$ViewHolder_ViewBinding(VitalSignsDataListFragment.VitalSignsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'tvDate'", TextView.class);
    target.tvDayofWeek = Utils.findRequiredViewAsType(source, R.id.day_of_week, "field 'tvDayofWeek'", TextView.class);
  }

  @Override
  public void unbind() {
    VitalSignsDataListFragment.VitalSignsAdapter.ViewHolder target = this.target;
    // A second call to unbind fails here, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.tvDayofWeek = null;
  }
}
