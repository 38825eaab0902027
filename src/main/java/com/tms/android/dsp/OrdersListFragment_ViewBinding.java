/*
 * Finds the fragment's recycler view in the given view tree, stores it in the fragment's field,
 * and clears it on unbind. findRequiredViewAsType throws if the id is missing or names another
 * view type, and calling unbind twice throws IllegalStateException.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class OrdersListFragment_ViewBinding implements Unbinder {
  private OrdersListFragment target;

  public OrdersListFragment_ViewBinding(OrdersListFragment target, View source) {
    this.target = target;

    target.mRecyclerViewOrders = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewOrders'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OrdersListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewOrders = null;
  }
}
