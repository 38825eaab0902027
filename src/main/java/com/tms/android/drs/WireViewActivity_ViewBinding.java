/*
 * Looks up each annotated view of WireViewActivity under a root view and assigns it to the
 * matching field, then clears those fields on unbind. The one-argument constructor uses the
 * activity window's decor view as the root; ids come from the two R classes the activity's
 * annotations use.
 */
package com.tms.android.drs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class WireViewActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which marks the bindings as cleared.
   */
  private WireViewActivity target;

  public WireViewActivity_ViewBinding(WireViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WireViewActivity_ViewBinding(WireViewActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the view is missing from source or
    // is not of the stated type, so a layout change that drops or retypes one of these ids breaks
    // binding at once.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editDriver = Utils.findRequiredViewAsType(source, R.id.driverId, "field 'editDriver'", CustomEdit.class);
    target.editPayee = Utils.findRequiredViewAsType(source, com.tms.android.R.id.payeeId, "field 'editPayee'", CustomEdit.class);
    target.editWireCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.wireCode, "field 'editWireCode'", CustomEdit.class);
    target.editDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'editDescription'", CustomEdit.class);
    target.editCheckCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.checkCode, "field 'editCheckCode'", CustomEdit.class);
    target.editCheckNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.checkNumber, "field 'editCheckNumber'", CustomEdit.class);
    target.editDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.date, "field 'editDate'", CustomDateEdit.class);
    target.editEnteredBy = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editEnteredBy'", CustomEdit.class);
    target.editOrder = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'editOrder'", CustomEdit.class);
    target.editMovement = Utils.findRequiredViewAsType(source, com.tms.android.R.id.movementId, "field 'editMovement'", CustomEdit.class);
    target.editManifest = Utils.findRequiredViewAsType(source, com.tms.android.R.id.manifestId, "field 'editManifest'", CustomEdit.class);
    target.editAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amount, "field 'editAmount'", CustomCurrencyEdit.class);
    target.btnAmountThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amountThumb, "field 'btnAmountThumb'", Button.class);
  }

  @Override
  public void unbind() {
    WireViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to its views, so any use of them
    // after unbind sees null.
    target.mViewGroup = null;
    target.editDriver = null;
    target.editPayee = null;
    target.editWireCode = null;
    target.editDescription = null;
    target.editCheckCode = null;
    target.editCheckNumber = null;
    target.editDate = null;
    target.editEnteredBy = null;
    target.editOrder = null;
    target.editMovement = null;
    target.editManifest = null;
    target.editAmount = null;
    target.btnAmountThumb = null;
  }
}
