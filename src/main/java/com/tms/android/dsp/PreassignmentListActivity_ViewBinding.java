/*
 * Binds the activity's recycler view to mRecyclerViewPreassignments after the layout is set, and
 * clears that field again on unbind.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class PreassignmentListActivity_ViewBinding implements Unbinder {
  private PreassignmentListActivity target;

  public PreassignmentListActivity_ViewBinding(PreassignmentListActivity target) {
    // With no explicit root view, the lookup searches the whole window decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PreassignmentListActivity_ViewBinding(PreassignmentListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewPreassignments = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewPreassignments'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PreassignmentListActivity target = this.target;
    // A second unbind fails here instead of clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewPreassignments = null;
  }
}
