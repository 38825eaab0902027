/*
 * Binds the activity's recyclerView layout view into its mRecyclerViewLoads field and clears that
 * field again on unbind. The one-argument constructor searches under the window's decor view, so
 * it must run after the activity's content view is set.
 */
package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class AvailableLoadsListActivity_ViewBinding implements Unbinder {
  private AvailableLoadsListActivity target;

  public AvailableLoadsListActivity_ViewBinding(AvailableLoadsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AvailableLoadsListActivity_ViewBinding(AvailableLoadsListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewLoads = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewLoads'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AvailableLoadsListActivity target = this.target;
    // The field is nulled before the views are released, so a second unbind throws here instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewLoads = null;
  }
}
