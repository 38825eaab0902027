/*
 * Fills WireListActivity's RecyclerView and total TextView fields from its layout, searching the
 * window decor view when no root is given, and clears them in unbind(). A missing or wrongly typed
 * view throws at bind time. A second unbind() throws because target is already null.
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class WireListActivity_ViewBinding implements Unbinder {
  private WireListActivity target;

  public WireListActivity_ViewBinding(WireListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WireListActivity_ViewBinding(WireListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewWires = Utils.findRequiredViewAsType(source, R.id.wiresList, "field 'mRecyclerViewWires'", RecyclerView.class);
    target.tvTotalWires = Utils.findRequiredViewAsType(source, R.id.totalWires, "field 'tvTotalWires'", TextView.class);
  }

  @Override
  public void unbind() {
    WireListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewWires = null;
    target.tvTotalWires = null;
  }
}
