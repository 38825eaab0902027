/*
 * Looks up TractorSearchActivity's RecyclerView and CustomEdit by id and assigns them to its
 * fields, then clears them on unbind. The one-argument constructor uses the window's decor view as
 * the lookup root. findRequiredViewAsType fails when a view is missing or of the wrong type.
 */
package com.tms.android.equip;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class TractorSearchActivity_ViewBinding implements Unbinder {
  private TractorSearchActivity target;

  public TractorSearchActivity_ViewBinding(TractorSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TractorSearchActivity_ViewBinding(TractorSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewTractors = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewTractors'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    TractorSearchActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewTractors = null;
    target.mTxtSearch = null;
  }
}
