/*
 * Binds the Step 6 fragment's RecyclerView field from an inflated layout and nulls it on unbind.
 * The lookup throws if the id is missing or is not a RecyclerView, and a second unbind throws as
 * well.
 */
package com.tms.android.drivers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class DriverApplicationStep6_ViewBinding implements Unbinder {
  private DriverApplicationStep6 target;

  public DriverApplicationStep6_ViewBinding(DriverApplicationStep6 target, View source) {
    this.target = target;

    // The id comes from the mcleod2015 R class imported above.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DriverApplicationStep6 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
