/*
 * Binds the wire search screen's results list and search field from a root view into
 * WireSearchActivity's fields. unbind sets both fields back to null.
 */
package com.tms.android.drs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.views.CustomEdit;

public class WireSearchActivity_ViewBinding implements Unbinder {
  private WireSearchActivity target;

  public WireSearchActivity_ViewBinding(WireSearchActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WireSearchActivity_ViewBinding(WireSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewWires = Utils.findRequiredViewAsType(source, com.tms.android.R.id.searchRecyclerView, "field 'mRecyclerViewWires'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    WireSearchActivity target = this.target;
    // Only the first unbind succeeds, because it clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewWires = null;
    target.mTxtSearch = null;
  }
}
