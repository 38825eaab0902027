/*
 * Binds CarrierSearchActivity's result RecyclerView and search box from the layout in the
 * constructor and nulls both in unbind, which throws if called twice. The fields must be bound
 * before onCreate configures the list and search box.
 */
package com.tms.android.drs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class CarrierSearchActivity_ViewBinding implements Unbinder {
  private CarrierSearchActivity target;

  public CarrierSearchActivity_ViewBinding(CarrierSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarrierSearchActivity_ViewBinding(CarrierSearchActivity target, View source) {
    this.target = target;

    target.mRecyclerViewCarriers = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewCarriers'", RecyclerView.class);
    // This id comes from the com.tms.android.mcleod2015 R class, unlike the list id above, so the
    // layout must define it under that resource set.
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CarrierSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewCarriers = null;
    target.mTxtSearch = null;
  }
}
