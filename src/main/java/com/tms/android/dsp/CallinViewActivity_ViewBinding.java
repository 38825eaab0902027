/*
 * Wires each @BindView field of CallinViewActivity to its view and clears the fields again. The
 * one-argument constructor searches the activity's window decor view, so it only works after
 * setContentView. The two-argument constructor searches any given root view. unbind nulls every
 * field and rejects a second call.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class CallinViewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. It is the only state this object holds.
   */
  private CallinViewActivity target;

  public CallinViewActivity_ViewBinding(CallinViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallinViewActivity_ViewBinding(CallinViewActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type. The quoted field
    // name appears in that error. Ids come from two resource classes, matching the activity's
    // @BindView annotations, so changing one without the other makes the binding look up a
    // different id.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editTractorId = Utils.findRequiredViewAsType(source, R.id.tractorId, "field 'editTractorId'", CustomEdit.class);
    target.editDriverId = Utils.findRequiredViewAsType(source, R.id.driverId, "field 'editDriverId'", CustomEdit.class);
    target.editCarrierId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.carrierId, "field 'editCarrierId'", CustomEdit.class);
    target.editCurrentLocation = Utils.findRequiredViewAsType(source, com.tms.android.R.id.currentLocation, "field 'editCurrentLocation'", CustomEdit.class);
    target.editReturnTemp = Utils.findRequiredViewAsType(source, com.tms.android.R.id.returnTemp, "field 'editReturnTemp'", CustomEdit.class);
    target.editSetPointTemp = Utils.findRequiredViewAsType(source, com.tms.android.R.id.setPointTemp, "field 'editSetPointTemp'", CustomEdit.class);
    target.editCallDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.callDate, "field 'editCallDate'", CustomDateEdit.class);
    target.editEnteredBy = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editEnteredBy'", CustomEdit.class);
    target.editOrderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'editOrderId'", CustomEdit.class);
    target.editMoveId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveId, "field 'editMoveId'", CustomEdit.class);
    target.editMoveStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveStatus, "field 'editMoveStatus'", CustomEdit.class);
    target.editDistanceToNextStop = Utils.findRequiredViewAsType(source, com.tms.android.R.id.distanceToNextStop, "field 'editDistanceToNextStop'", CustomEdit.class);
    target.editNewEta = Utils.findRequiredViewAsType(source, com.tms.android.R.id.newEta, "field 'editNewEta'", CustomDateEdit.class);
    target.editRemarks = Utils.findRequiredViewAsType(source, com.tms.android.R.id.remarks, "field 'editRemarks'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CallinViewActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so even a later failure leaves this binding marked as
    // released.
    this.target = null;

    // Drops every view reference held by the activity. None of the fields may be used after this
    // call.
    target.mViewGroup = null;
    target.editTractorId = null;
    target.editDriverId = null;
    target.editCarrierId = null;
    target.editCurrentLocation = null;
    target.editReturnTemp = null;
    target.editSetPointTemp = null;
    target.editCallDate = null;
    target.editEnteredBy = null;
    target.editOrderId = null;
    target.editMoveId = null;
    target.editMoveStatus = null;
    target.editDistanceToNextStop = null;
    target.editNewEta = null;
    target.editRemarks = null;
  }
}
