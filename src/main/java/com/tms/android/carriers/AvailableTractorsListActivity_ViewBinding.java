/*
 * Binds AvailableTractorsListActivity's recycler view and floating action button by view id and
 * clears them again on unbind. The single-argument constructor uses the activity window's decor
 * view as the lookup root. findRequiredViewAsType fails if a view with that id is missing or has
 * another type.
 */
package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.mcleod2015.R;

public class AvailableTractorsListActivity_ViewBinding implements Unbinder {
  private AvailableTractorsListActivity target;

  public AvailableTractorsListActivity_ViewBinding(AvailableTractorsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AvailableTractorsListActivity_ViewBinding(AvailableTractorsListActivity target,
      View source) {
    this.target = target;

    target.mRecyclerViewTractors = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewTractors'", RecyclerView.class);
    // The FAB id comes from com.tms.android.R while the list id comes from the imported mcleod2015
    // R class, matching the activity's annotations.
    target.mFloatingActionButton = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    AvailableTractorsListActivity target = this.target;
    // A second unbind throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewTractors = null;
    target.mFloatingActionButton = null;
  }
}
