/*
 * Finds the activity's list view and results bar and assigns them to its fields, then clears them
 * on unbind.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class DriverMyMatchedAssignmentsActivity_ViewBinding implements Unbinder {
  private DriverMyMatchedAssignmentsActivity target;

  public DriverMyMatchedAssignmentsActivity_ViewBinding(DriverMyMatchedAssignmentsActivity target) {
    // With no explicit root, views are searched from the window's decor view, so this constructor
    // works only after the activity's content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public DriverMyMatchedAssignmentsActivity_ViewBinding(DriverMyMatchedAssignmentsActivity target,
      View source) {
    this.target = target;

    target.mRecyclerLoads = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerLoads'", RecyclerView.class);
    target.mResultsBar = Utils.findRequiredViewAsType(source, R.id.resultsBar, "field 'mResultsBar'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverMyMatchedAssignmentsActivity target = this.target;
    // A second unbind throws because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerLoads = null;
    target.mResultsBar = null;
  }
}
