/*
 * Binds EdiSearchActivity's recycler view and search field from a view tree, and sets them back to
 * null on unbind. The one-argument constructor searches the window's decor view. ButterKnife's
 * findRequiredViewAsType throws when an id is missing or has the wrong type.
 */
package com.tms.android.edi;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class EdiSearchActivity_ViewBinding implements Unbinder {
  private EdiSearchActivity target;

  public EdiSearchActivity_ViewBinding(EdiSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EdiSearchActivity_ViewBinding(EdiSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewOrders = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewOrders'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    EdiSearchActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewOrders = null;
    target.mTxtSearch = null;
  }
}
