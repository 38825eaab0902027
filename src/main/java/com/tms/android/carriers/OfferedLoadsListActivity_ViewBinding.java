package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class OfferedLoadsListActivity_ViewBinding implements Unbinder {
  private OfferedLoadsListActivity target;

  /**
   * Fills the activity's RecyclerView field from the layout and clears it on unbind. Each instance
   * can be unbound only once.
   */
  public OfferedLoadsListActivity_ViewBinding(OfferedLoadsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OfferedLoadsListActivity_ViewBinding(OfferedLoadsListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewLoads = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewLoads'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OfferedLoadsListActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewLoads = null;
  }
}
