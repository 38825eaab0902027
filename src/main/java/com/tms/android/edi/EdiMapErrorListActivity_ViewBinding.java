/*
 * Binds EdiMapErrorListActivity's single RecyclerView field, and clears it on unbind; a second
 * unbind throws.
 */
package com.tms.android.edi;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EdiMapErrorListActivity_ViewBinding implements Unbinder {
  private EdiMapErrorListActivity target;

  public EdiMapErrorListActivity_ViewBinding(EdiMapErrorListActivity target) {
    // Searches the decor view, so the content must be set first; the activity calls setContentView
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public EdiMapErrorListActivity_ViewBinding(EdiMapErrorListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewErrors = Utils.findRequiredViewAsType(source, com.tms.android.R.id.recyclerView, "field 'mRecyclerViewErrors'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EdiMapErrorListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewErrors = null;
  }
}
