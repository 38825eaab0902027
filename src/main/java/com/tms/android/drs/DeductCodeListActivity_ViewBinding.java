/*
 * Fills the activity's toolbar, progress bar, recycler view and search field by looking up their
 * ids in a source view, and nulls them again on unbind. findRequiredViewAsType fails if a view is
 * missing or has the wrong type, so the layout must contain all four.
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class DeductCodeListActivity_ViewBinding implements Unbinder {
  private DeductCodeListActivity target;

  public DeductCodeListActivity_ViewBinding(DeductCodeListActivity target) {
    // Uses the window's decor view as the source, so it only finds the views once the content view
    // has been set.
    this(target, target.getWindow().getDecorView());
  }

  public DeductCodeListActivity_ViewBinding(DeductCodeListActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mRecyclerViewThumbRows = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    DeductCodeListActivity target = this.target;
    // target is cleared right after this check, so calling unbind a second time throws here
    // instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mProgressBar = null;
    target.mRecyclerViewThumbRows = null;
    target.mTxtSearch = null;
  }
}
