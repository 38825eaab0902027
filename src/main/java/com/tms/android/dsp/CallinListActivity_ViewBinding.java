/*
 * Looks up the activity's RecyclerView by id and stores it in the activity's field, and clears
 * that field again on unbind.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CallinListActivity_ViewBinding implements Unbinder {
  private CallinListActivity target;

  public CallinListActivity_ViewBinding(CallinListActivity target) {
    // Without an explicit view, the lookup searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CallinListActivity_ViewBinding(CallinListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewCallins = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewCallins'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CallinListActivity target = this.target;
    // Unbinding twice throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewCallins = null;
  }
}
