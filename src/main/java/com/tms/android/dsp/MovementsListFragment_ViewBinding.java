/*
 * Links MovementsListFragment's progress bar and recycler view fields to views found by id under a
 * given root, and the bind fails if either view is missing or has the wrong type. unbind clears
 * both fields again.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class MovementsListFragment_ViewBinding implements Unbinder {
  private MovementsListFragment target;

  public MovementsListFragment_ViewBinding(MovementsListFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mRecyclerViewMovements = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewMovements'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MovementsListFragment target = this.target;
    // target is set to null on the first unbind, so a second call is detected and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mRecyclerViewMovements = null;
  }
}
