/*
 * Binds the activity's RecyclerView field to the recyclerView id and nulls it on unbind, allowing
 * one unbind per binding.
 */
package com.tms.android.rapidalert;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class RapidAlertListActivity_ViewBinding implements Unbinder {
  private RapidAlertListActivity target;

  public RapidAlertListActivity_ViewBinding(RapidAlertListActivity target) {
    // Uses the window's decor view as the search root, so the recycler view is found anywhere in
    // the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public RapidAlertListActivity_ViewBinding(RapidAlertListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewAlerts = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewAlerts'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RapidAlertListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewAlerts = null;
  }
}
