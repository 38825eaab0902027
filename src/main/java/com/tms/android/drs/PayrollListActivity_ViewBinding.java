package com.tms.android.drs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PayrollListActivity_ViewBinding implements Unbinder {
  private PayrollListActivity target;

  public PayrollListActivity_ViewBinding(PayrollListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayrollListActivity_ViewBinding(PayrollListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewChecks = Utils.findRequiredViewAsType(source, com.tms.android.R.id.recyclerView, "field 'mRecyclerViewChecks'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PayrollListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewChecks = null;
  }
}
