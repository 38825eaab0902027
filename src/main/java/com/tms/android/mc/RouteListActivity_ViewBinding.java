/*
 * Finds the recycler view in the activity's layout and stores it in the activity's field. unbind
 * clears the field again, at most once.
 */
package com.tms.android.mc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class RouteListActivity_ViewBinding implements Unbinder {
  private RouteListActivity target;

  public RouteListActivity_ViewBinding(RouteListActivity target) {
    // Without an explicit root view, the window's decor view is searched, so the content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public RouteListActivity_ViewBinding(RouteListActivity target, View source) {
    this.target = target;

    // Throws, naming the field, if the layout has no recyclerView or that view is not a
    // RecyclerView.
    target.mRecyclerViewRoutes = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewRoutes'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RouteListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewRoutes = null;
  }
}
