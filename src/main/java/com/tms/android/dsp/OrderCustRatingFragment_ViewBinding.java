/*
 * Connects the fragment's main layout and its three CustomEdit fields for pieces, weight and
 * minimum weight to views in the inflated root, and clears them again. The constructor looks each
 * one up by id and type. unbind sets them to null and throws if called a second time.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomEdit;

public class OrderCustRatingFragment_ViewBinding implements Unbinder {
  private OrderCustRatingFragment target;

  public OrderCustRatingFragment_ViewBinding(OrderCustRatingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type.
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mRelativeLayout'", RelativeLayout.class);
    target.editPieces = Utils.findRequiredViewAsType(source, R.id.pieces, "field 'editPieces'", CustomEdit.class);
    target.editWeight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'editWeight'", CustomEdit.class);
    target.editMinWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.minWeight, "field 'editMinWeight'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    OrderCustRatingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns any later unbind call into the exception above.
    this.target = null;

    target.mRelativeLayout = null;
    target.editPieces = null;
    target.editWeight = null;
    target.editMinWeight = null;
  }
}
