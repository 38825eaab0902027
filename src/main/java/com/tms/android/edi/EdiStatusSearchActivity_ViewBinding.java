/*
 * Binds EdiStatusSearchActivity's three views, ButterKnife-style, and clears them again on unbind.
 * The one-argument constructor searches the window's decor view. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws if a view is missing or has the wrong type.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomEdit;

public class EdiStatusSearchActivity_ViewBinding implements Unbinder {
  private EdiStatusSearchActivity target;

  public EdiStatusSearchActivity_ViewBinding(EdiStatusSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EdiStatusSearchActivity_ViewBinding(EdiStatusSearchActivity target, View source) {
    this.target = target;

    target.pb = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'pb'", ProgressBar.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", CustomEdit.class);
    target.mRecyclerViewStatuses = Utils.findRequiredViewAsType(source, com.tms.android.R.id.searchRecyclerView, "field 'mRecyclerViewStatuses'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EdiStatusSearchActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb = null;
    target.txtSearch = null;
    target.mRecyclerViewStatuses = null;
  }
}
