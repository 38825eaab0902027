/*
 * Fills and clears the activity's ButterKnife-bound view fields. The constructors look up the
 * search RecyclerView and the search box in a root view, by default the window's decor view, and
 * fail if either is missing or has the wrong type. unbind nulls both fields and drops the target,
 * so a second call throws.
 */
package com.tms.android.equip;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class TrailerSearchActivity_ViewBinding implements Unbinder {
  private TrailerSearchActivity target;

  public TrailerSearchActivity_ViewBinding(TrailerSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrailerSearchActivity_ViewBinding(TrailerSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewTrailers = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewTrailers'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    TrailerSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewTrailers = null;
    target.mTxtSearch = null;
  }
}
