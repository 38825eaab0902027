/*
 * Binds CustOrderSearchActivity's recycler view and search field by id from a source view, the
 * window's decor view by default, and clears both references in unbind(), which may run only once.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class CustOrderSearchActivity_ViewBinding implements Unbinder {
  private CustOrderSearchActivity target;

  public CustOrderSearchActivity_ViewBinding(CustOrderSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CustOrderSearchActivity_ViewBinding(CustOrderSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewOrders = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewOrders'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CustOrderSearchActivity target = this.target;
    // A cleared target means unbind() already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewOrders = null;
    target.mTxtSearch = null;
  }
}
