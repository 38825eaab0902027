/*
 * Finds the location search screen's results list and search field under a root view and stores
 * them in LocationSearchActivity's fields. unbind sets both back to null.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.views.CustomEdit;

public class LocationSearchActivity_ViewBinding implements Unbinder {
  private LocationSearchActivity target;

  public LocationSearchActivity_ViewBinding(LocationSearchActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public LocationSearchActivity_ViewBinding(LocationSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewLocations = Utils.findRequiredViewAsType(source, com.tms.android.R.id.searchRecyclerView, "field 'mRecyclerViewLocations'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    LocationSearchActivity target = this.target;
    // A second unbind throws here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewLocations = null;
    target.mTxtSearch = null;
  }
}
