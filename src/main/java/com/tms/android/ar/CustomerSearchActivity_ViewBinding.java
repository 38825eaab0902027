/*
 * Connects CustomerSearchActivity's RecyclerView and CustomEdit search field to their views by id,
 * and clears both on unbind, which throws on a second call. The one-argument constructor searches
 * the window's decor view, so the content view must already be set, as onCreate does before
 * ButterKnife.bind.
 */
package com.tms.android.ar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class CustomerSearchActivity_ViewBinding implements Unbinder {
  private CustomerSearchActivity target;

  public CustomerSearchActivity_ViewBinding(CustomerSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CustomerSearchActivity_ViewBinding(CustomerSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewCustomers = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewCustomers'", RecyclerView.class);
    // The search field's id comes from the com.tms.android.mcleod2015 R class and the list's id
    // from com.tms.android.R, matching the @BindView annotations in the activity.
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CustomerSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewCustomers = null;
    target.mTxtSearch = null;
  }
}
