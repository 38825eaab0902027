/*
 * Binds the activity's total TextView and RecyclerView by id, failing if either is missing, and
 * clears both on unbind.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ExtraPayListActivity_ViewBinding implements Unbinder {
  private ExtraPayListActivity target;

  public ExtraPayListActivity_ViewBinding(ExtraPayListActivity target) {
    // With no view given, the lookup searches the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ExtraPayListActivity_ViewBinding(ExtraPayListActivity target, View source) {
    this.target = target;

    target.tvTotalDriverExtraPay = Utils.findRequiredViewAsType(source, R.id.totalDriverExtraPay, "field 'tvTotalDriverExtraPay'", TextView.class);
    target.mRecyclerViewExtraPay = Utils.findRequiredViewAsType(source, R.id.driverExtraPayList, "field 'mRecyclerViewExtraPay'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ExtraPayListActivity target = this.target;
    // A second unbind throws, because the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotalDriverExtraPay = null;
    target.mRecyclerViewExtraPay = null;
  }
}
