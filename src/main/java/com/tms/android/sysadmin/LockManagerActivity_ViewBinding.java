/*
 * Binds and later clears the toolbar, progress bar and lock list views of LockManagerActivity. The
 * one-argument constructor searches the activity's whole window; the two-argument one searches
 * under the given view. Views are looked up by id, with the toolbar id from one resource class and
 * the other two ids from another, and each is cast to its field's type; a missing view throws.
 */
package com.tms.android.sysadmin;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class LockManagerActivity_ViewBinding implements Unbinder {
  private LockManagerActivity target;

  public LockManagerActivity_ViewBinding(LockManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LockManagerActivity_ViewBinding(LockManagerActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mRecyclerViewLocks = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.recyclerView, "field 'mRecyclerViewLocks'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LockManagerActivity target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mProgressBar = null;
    target.mRecyclerViewLocks = null;
  }
}
