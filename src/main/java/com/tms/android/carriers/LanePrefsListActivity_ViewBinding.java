package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LanePrefsListActivity_ViewBinding implements Unbinder {
  private LanePrefsListActivity target;

  public LanePrefsListActivity_ViewBinding(LanePrefsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LanePrefsListActivity_ViewBinding(LanePrefsListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewLanes = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.recyclerView, "field 'mRecyclerViewLanes'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LanePrefsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewLanes = null;
  }
}
