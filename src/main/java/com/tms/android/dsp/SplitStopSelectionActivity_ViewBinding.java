/*
 * Fills SplitStopSelectionActivity's toolbar and stop list fields from a view hierarchy and nulls
 * them on unbind. Each lookup fails if the id is missing or has the wrong type.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class SplitStopSelectionActivity_ViewBinding implements Unbinder {
  private SplitStopSelectionActivity target;

  public SplitStopSelectionActivity_ViewBinding(SplitStopSelectionActivity target) {
    // With no source given, views are looked up in the activity window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public SplitStopSelectionActivity_ViewBinding(SplitStopSelectionActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerViewStops = Utils.findRequiredViewAsType(source, R.id.recyclerViewStops, "field 'mRecyclerViewStops'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SplitStopSelectionActivity target = this.target;
    // Clearing target before nulling the fields makes any second unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerViewStops = null;
  }
}
