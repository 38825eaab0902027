/*
 * Finds the stops RecyclerView in the fragment's root view and assigns it to the fragment's field.
 * On unbind it clears that field. onCreateView creates this binding, and onDestroyView releases
 * it.
 */
package com.tms.android.drivers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class MatchedLoadStopsFragment_ViewBinding implements Unbinder {
  private MatchedLoadStopsFragment target;

  /**
   * Fails if the layout has no view with the stops RecyclerView id or if that view is not a
   * RecyclerView.
   */
  public MatchedLoadStopsFragment_ViewBinding(MatchedLoadStopsFragment target, View source) {
    this.target = target;

    target.mRecyclerViewStops = Utils.findRequiredViewAsType(source, R.id.stopsRecyclerView, "field 'mRecyclerViewStops'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MatchedLoadStopsFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewStops = null;
  }
}
