/*
 * Assigns the activity's RecyclerView field from its window's view tree and clears that field on
 * unbind().
 */
package com.tms.android.drivers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class DriverPreassignmentListActivity_ViewBinding implements Unbinder {
  private DriverPreassignmentListActivity target;

  public DriverPreassignmentListActivity_ViewBinding(DriverPreassignmentListActivity target) {
    // With no source view given, it searches the activity window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public DriverPreassignmentListActivity_ViewBinding(DriverPreassignmentListActivity target,
      View source) {
    this.target = target;

    target.mRecyclerViewPreassignments = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewPreassignments'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DriverPreassignmentListActivity target = this.target;
    // After the first call, target is null, so calling unbind() again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewPreassignments = null;
  }
}
