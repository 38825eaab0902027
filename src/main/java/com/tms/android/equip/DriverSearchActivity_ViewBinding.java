/*
 * Binds DriverSearchActivity's results list and search box by id, from the window's decor view
 * unless another source view is given; each lookup must find a view of the stated type, and the
 * quoted field name is used in the error when it does not.
 */
package com.tms.android.equip;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class DriverSearchActivity_ViewBinding implements Unbinder {
  private DriverSearchActivity target;

  public DriverSearchActivity_ViewBinding(DriverSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DriverSearchActivity_ViewBinding(DriverSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewDrivers = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewDrivers'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    DriverSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here means any later unbind call hits the guard above and throws.
    this.target = null;

    target.mRecyclerViewDrivers = null;
    target.mTxtSearch = null;
  }
}
