/*
 * Looks up the wire-send form's layout, spinners, text fields and yes/no toggles under a root view
 * and stores each in the matching WireSendActivity field. unbind drops the binding and sets every
 * one of those fields back to null. The constructor must run before the activity reads any of
 * these fields, and unbind may run only once.
 */
package com.tms.android.drs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class WireSendActivity_ViewBinding implements Unbinder {
  private WireSendActivity target;

  public WireSendActivity_ViewBinding(WireSendActivity target) {
    // With no root given, the window's decor view is searched, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WireSendActivity_ViewBinding(WireSendActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the field in its message, if the id is
    // missing under source or the view is not of the given class. A failure leaves every field
    // after it unassigned.
    target.mViewGroup = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.spinDriver = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.driverId, "field 'spinDriver'", Spinner.class);
    target.editPayee = Utils.findRequiredViewAsType(source, R.id.payeeId, "field 'editPayee'", CustomEdit.class);
    target.spinOrderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'spinOrderId'", Spinner.class);
    target.spinWireCode = Utils.findRequiredViewAsType(source, R.id.wireCode, "field 'spinWireCode'", Spinner.class);
    target.editDescription = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.description, "field 'editDescription'", CustomEdit.class);
    target.editCheckCode = Utils.findRequiredViewAsType(source, R.id.checkCode, "field 'editCheckCode'", CustomEdit.class);
    target.editCheckNumber = Utils.findRequiredViewAsType(source, R.id.checkNumber, "field 'editCheckNumber'", CustomEdit.class);
    target.editAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'editAmount'", CustomEdit.class);
    // There are three yes/no choices, each shown as a pair of a yes toggle and a no toggle. Each
    // toggle is bound to its own field.
    target.isGenerateCode = Utils.findRequiredViewAsType(source, R.id.isGenerateCode, "field 'isGenerateCode'", YesNoToggle.class);
    target.isNotGenerateCode = Utils.findRequiredViewAsType(source, R.id.isNotGenerateCode, "field 'isNotGenerateCode'", YesNoToggle.class);
    target.isCreateDeduct = Utils.findRequiredViewAsType(source, R.id.isCreateDeduct, "field 'isCreateDeduct'", YesNoToggle.class);
    target.isNotCreateDeduct = Utils.findRequiredViewAsType(source, R.id.isNotCreateDeduct, "field 'isNotCreateDeduct'", YesNoToggle.class);
    target.isZmitWire = Utils.findRequiredViewAsType(source, R.id.isZmitWire, "field 'isZmitWire'", YesNoToggle.class);
    target.isNotZmitWire = Utils.findRequiredViewAsType(source, R.id.isNotZmitWire, "field 'isNotZmitWire'", YesNoToggle.class);
    target.spinFuelCard = Utils.findRequiredViewAsType(source, R.id.fuelCardId, "field 'spinFuelCard'", Spinner.class);
  }

  @Override
  public void unbind() {
    WireSendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw above instead of clearing the
    // fields again.
    this.target = null;

    target.mViewGroup = null;
    target.spinDriver = null;
    target.editPayee = null;
    target.spinOrderId = null;
    target.spinWireCode = null;
    target.editDescription = null;
    target.editCheckCode = null;
    target.editCheckNumber = null;
    target.editAmount = null;
    target.isGenerateCode = null;
    target.isNotGenerateCode = null;
    target.isCreateDeduct = null;
    target.isNotCreateDeduct = null;
    target.isZmitWire = null;
    target.isNotZmitWire = null;
    target.spinFuelCard = null;
  }
}
