/*
 * Fills the eleven text fields of a stop card holder from its item view and nulls them on unbind.
 * The base binding's constructor runs first to bind the card background, and its unbind runs after
 * these fields are cleared. Every lookup is required, so a layout lacking any of these ids fails
 * while the holder is being built rather than later during binding.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tms.android.R;

public class AssignmentAdapter$StopViewHolder_ViewBinding extends AssignmentAdapter$ViewHolder_ViewBinding {
  private AssignmentAdapter.StopViewHolder target;

  public AssignmentAdapter$StopViewHolder_ViewBinding(AssignmentAdapter.StopViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.mTvStopType = Utils.findRequiredViewAsType(source, R.id.stopType, "field 'mTvStopType'", TextView.class);
    target.mTvLocationId = Utils.findRequiredViewAsType(source, R.id.locationId, "field 'mTvLocationId'", TextView.class);
    target.mTvGroupNumber = Utils.findRequiredViewAsType(source, R.id.groupNumber, "field 'mTvGroupNumber'", TextView.class);
    target.mTvLocationAddress1 = Utils.findRequiredViewAsType(source, R.id.locationAddress1, "field 'mTvLocationAddress1'", TextView.class);
    target.mTvLocationAddress2 = Utils.findRequiredViewAsType(source, R.id.locationAddress2, "field 'mTvLocationAddress2'", TextView.class);
    target.mTvDates = Utils.findRequiredViewAsType(source, R.id.dates, "field 'mTvDates'", TextView.class);
    target.mTvAppointment = Utils.findRequiredViewAsType(source, R.id.appointment, "field 'mTvAppointment'", TextView.class);
    target.mTvOperationalStatus = Utils.findRequiredViewAsType(source, R.id.operationalStatus, "field 'mTvOperationalStatus'", TextView.class);
    // Pieces, weight and spots, like the tractor and trailer ids of the departure card, are looked
    // up in a different R class from the other ids.
    target.mTvPieces = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.pieces, "field 'mTvPieces'", TextView.class);
    target.mTvWeight = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.weight, "field 'mTvWeight'", TextView.class);
    target.mTvSpots = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.spots, "field 'mTvSpots'", TextView.class);
  }

  @Override
  public void unbind() {
    AssignmentAdapter.StopViewHolder target = this.target;
    // A null target means unbind already ran; throwing here stops the fields and the base binding
    // from being cleared a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvStopType = null;
    target.mTvLocationId = null;
    target.mTvGroupNumber = null;
    target.mTvLocationAddress1 = null;
    target.mTvLocationAddress2 = null;
    target.mTvDates = null;
    target.mTvAppointment = null;
    target.mTvOperationalStatus = null;
    target.mTvPieces = null;
    target.mTvWeight = null;
    target.mTvSpots = null;

    super.unbind();
  }
}
