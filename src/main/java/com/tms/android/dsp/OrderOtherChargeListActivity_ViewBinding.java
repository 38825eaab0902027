/*
 * Finds the activity's RecyclerView by id and stores it in the activity's field, then clears that
 * field again on unbind.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class OrderOtherChargeListActivity_ViewBinding implements Unbinder {
  private OrderOtherChargeListActivity target;

  public OrderOtherChargeListActivity_ViewBinding(OrderOtherChargeListActivity target) {
    // With no view given, the search runs over the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public OrderOtherChargeListActivity_ViewBinding(OrderOtherChargeListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewCharges = Utils.findRequiredViewAsType(source, R.id.recyclerView,
            "field 'mRecyclerViewCharges'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OrderOtherChargeListActivity target = this.target;
    // A second unbind throws, since the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

      target.mRecyclerViewCharges = null;
  }
}
