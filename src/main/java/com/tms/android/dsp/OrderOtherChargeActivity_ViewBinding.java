/*
 * Binds the ten view fields of OrderOtherChargeActivity to views found by ID, and clears them
 * again. The constructor looks up each view under a root view, checks its class and stores it in
 * the activity's field. unbind nulls the same fields and the held target, so it can run only once
 * per binding.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class OrderOtherChargeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and held until unbind, which sets it to null; a later unbind sees that
   * null and throws.
   */
  private OrderOtherChargeActivity target;

  /**
   * Searches the window's decor view, so the activity's content view must already be set;
   * otherwise the required lookups below fail.
   */
  public OrderOtherChargeActivity_ViewBinding(OrderOtherChargeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrderOtherChargeActivity_ViewBinding(OrderOtherChargeActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the quoted field, if the ID is missing or
    // the view has another class. A failure part-way leaves the later fields unassigned. This ID
    // and the rate ID come from another package's R class, unlike the rest.
    target.mViewGroup = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editChargeId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.chargeId, "field 'editChargeId'", CustomThumbEdit.class);
    target.editUnits = Utils.findRequiredViewAsType(source, com.tms.android.R.id.units, "field 'editUnits'", CustomEdit.class);
    target.editCalcMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.calcMethod, "field 'editCalcMethod'", CustomEdit.class);
    target.editRate = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.rate, "field 'editRate'", CustomEdit.class);
    target.editAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amount, "field 'editAmount'", CustomCurrencyEdit.class);
    target.amountThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amountThumb, "field 'amountThumb'", Button.class);
    target.editCustomerId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerId, "field 'editCustomerId'", CustomThumbEdit.class);
    target.isEstFuelSurcharge = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEstFuelSurcharge, "field 'isEstFuelSurcharge'", YesNoToggle.class);
    target.isNotEstFuelSurcharge = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotEstFuelSurcharge, "field 'isNotEstFuelSurcharge'", YesNoToggle.class);
  }

  @Override
  public void unbind() {
    OrderOtherChargeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeat call fails at the check above; the local
    // copy still reaches the activity.
    this.target = null;

    // Drops the activity's references to its views; any use of these fields after unbind meets
    // null.
    target.mViewGroup = null;
    target.editChargeId = null;
    target.editUnits = null;
    target.editCalcMethod = null;
    target.editRate = null;
    target.editAmount = null;
    target.amountThumb = null;
    target.editCustomerId = null;
    target.isEstFuelSurcharge = null;
    target.isNotEstFuelSurcharge = null;
  }
}
