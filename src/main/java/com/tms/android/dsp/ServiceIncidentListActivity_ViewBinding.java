/*
 * Assigns ServiceIncidentListActivity's toolbar and incident RecyclerView from the view tree, and
 * clears both on unbind; the one-argument constructor searches the window's decor view.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ServiceIncidentListActivity_ViewBinding implements Unbinder {
  private ServiceIncidentListActivity target;

  public ServiceIncidentListActivity_ViewBinding(ServiceIncidentListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ServiceIncidentListActivity_ViewBinding(ServiceIncidentListActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The recycler view id comes from com.tms.android.mcleod2015.R while the toolbar id comes from
    // com.tms.android.R; both lookups throw if the view is absent.
    target.mRecyclerViewServiceIncidents = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.recyclerView, "field 'mRecyclerViewServiceIncidents'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ServiceIncidentListActivity target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerViewServiceIncidents = null;
  }
}
