/*
 * Binds the views of the next-stop fragment's layout to that fragment's fields, then releases
 * them. The constructor looks up each view by id under the given root view, casts it to the
 * field's type and stores it directly in the fragment. unbind sets every one of those fields to
 * null and drops the reference to the fragment. ButterKnife.bind returns an instance of this class
 * as the fragment's Unbinder, so each inflated view is bound once and unbound once, in that order.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CarrierDriverMoveDetailsActivity$NextStopFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private CarrierDriverMoveDetailsActivity.NextStopFragment target;

  /**
   * source is the inflated root view, and every lookup searches beneath it. Each
   * findRequiredViewAsType call throws if the id is not found or the view is not the given class,
   * and the quoted field name appears in the message. So a layout that drops or retypes a view
   * fails at bind time, not at first use.
   */
  public CarrierDriverMoveDetailsActivity$NextStopFragment_ViewBinding(
      CarrierDriverMoveDetailsActivity.NextStopFragment target, View source) {
    this.target = target;

    // This id is read from the imported R class. All the ids below are read from
    // com.tms.android.R.
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mLinearLayout'", LinearLayout.class);
    target.tvStopName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopName, "field 'tvStopName'", TextView.class);
    target.tvStopAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopAddress, "field 'tvStopAddress'", TextView.class);
    target.tvStopCSZ = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopCSZ, "field 'tvStopCSZ'", TextView.class);
    target.tvStopStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopStatus, "field 'tvStopStatus'", TextView.class);
    target.tvStopContact = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopContact, "field 'tvStopContact'", TextView.class);
    target.tvStopPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopPhone, "field 'tvStopPhone'", TextView.class);
    target.tvStopSchedArrivalEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopSchedArrivalEarly, "field 'tvStopSchedArrivalEarly'", TextView.class);
    target.tvStopSchedArrivalLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopSchedArrivalLate, "field 'tvStopSchedArrivalLate'", TextView.class);
    target.tvStopActArrival = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopActArrival, "field 'tvStopActArrival'", TextView.class);
    target.tvStopActDepart = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopActDepart, "field 'tvStopActDepart'", TextView.class);
    target.tvStopDriverLoad = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopDriverLoad, "field 'tvStopDriverLoad'", TextView.class);
    target.tvWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvWeight, "field 'tvWeight'", TextView.class);
    target.tvCasesPieces = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvCasesPieces, "field 'tvCasesPieces'", TextView.class);
    target.tvPallets = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvPallets, "field 'tvPallets'", TextView.class);
    target.tvCommodity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvCommodity, "field 'tvCommodity'", TextView.class);
    target.tvBOL = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvBOL, "field 'tvBOL'", TextView.class);
    target.tvConsigneeRef = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvConsigneeRef, "field 'tvConsigneeRef'", TextView.class);
    target.tvTempRange = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvTempRange, "field 'tvTempRange'", TextView.class);
    target.tvDistanceToStop = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvDistanceToStop, "field 'tvDistanceToStop'", TextView.class);
    target.tvMoveDistance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvMoveDistance, "field 'tvMoveDistance'", TextView.class);
    // The contact block is typed as a ConstraintLayout because the fragment later finds its child
    // views through getViewById.
    target.mDriverContactLayout = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loDriverContactLayout, "field 'mDriverContactLayout'", ConstraintLayout.class);
    target.tvStopNotes = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopNotes, "field 'tvStopNotes'", TextView.class);
    target.tvRefNumbers = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvRefNumbers, "field 'tvRefNumbers'", TextView.class);
    target.tvDirections = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvDirections, "field 'tvDirections'", TextView.class);
    target.tvLoadingInstructions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'", TextView.class);
    target.tvUnloadingInstructions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'", TextView.class);
    target.btnManualArriveDepart = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnManualArriveDepart, "field 'btnManualArriveDepart'", Button.class);
    target.btnAddCallin = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnAddCallin, "field 'btnAddCallin'", Button.class);
    target.btnMessages = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnMessages, "field 'btnMessages'", Button.class);
    target.btnOSnD = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnOSnD, "field 'btnOSnD'", Button.class);
    target.btnCaptureImage = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnCaptureImage, "field 'btnCaptureImage'", Button.class);
    target.btnCaptureSignature = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnCaptureSignature, "field 'btnCaptureSignature'", Button.class);
  }

  /**
   * Clears everything the constructor set, so no references to the fragment or its views remain
   * once this returns.
   */
  @Override
  public void unbind() {
    CarrierDriverMoveDetailsActivity.NextStopFragment target = this.target;
    // target is cleared just below, so a second unbind throws here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference to the fragment is dropped before its fields are cleared; the local copy is
    // used for the clearing.
    this.target = null;

    // Nulling the view fields lets the destroyed view hierarchy be collected while the fragment
    // object survives. Fragment code that runs after onDestroyView sees null in these fields,
    // which is why the fragment's background tasks check the views for null before writing to
    // them.
    target.mLinearLayout = null;
    target.tvStopName = null;
    target.tvStopAddress = null;
    target.tvStopCSZ = null;
    target.tvStopStatus = null;
    target.tvStopContact = null;
    target.tvStopPhone = null;
    target.tvStopSchedArrivalEarly = null;
    target.tvStopSchedArrivalLate = null;
    target.tvStopActArrival = null;
    target.tvStopActDepart = null;
    target.tvStopDriverLoad = null;
    target.tvWeight = null;
    target.tvCasesPieces = null;
    target.tvPallets = null;
    target.tvCommodity = null;
    target.tvBOL = null;
    target.tvConsigneeRef = null;
    target.tvTempRange = null;
    target.tvDistanceToStop = null;
    target.tvMoveDistance = null;
    target.mDriverContactLayout = null;
    target.tvStopNotes = null;
    target.tvRefNumbers = null;
    target.tvDirections = null;
    target.tvLoadingInstructions = null;
    target.tvUnloadingInstructions = null;
    target.btnManualArriveDepart = null;
    target.btnAddCallin = null;
    target.btnMessages = null;
    target.btnOSnD = null;
    target.btnCaptureImage = null;
    target.btnCaptureSignature = null;
  }
}
