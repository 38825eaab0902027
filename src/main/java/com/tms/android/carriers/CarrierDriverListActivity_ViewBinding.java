/*
 * Looks up the activity's recycler view and floating action button in a given root view and
 * assigns them to its fields; the one-argument constructor uses the window's decor view as that
 * root. unbind clears both fields and the stored target, and a second call throws.
 */
package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.mcleod2015.R;

public class CarrierDriverListActivity_ViewBinding implements Unbinder {
  private CarrierDriverListActivity target;

  public CarrierDriverListActivity_ViewBinding(CarrierDriverListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarrierDriverListActivity_ViewBinding(CarrierDriverListActivity target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, fails here with the quoted field name in the
    // message.
    target.mRecyclerViewCarrierDrivers = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewCarrierDrivers'", RecyclerView.class);
    target.mFloatingActionButton = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    CarrierDriverListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewCarrierDrivers = null;
    target.mFloatingActionButton = null;
  }
}
