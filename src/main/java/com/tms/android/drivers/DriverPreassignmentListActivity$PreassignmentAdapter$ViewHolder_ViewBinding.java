/*
 * Fills the TextView fields of a preassignment row's ViewHolder from a row view and clears them
 * again later. The constructor looks up nine views by id and assigns them straight into the
 * holder's package-visible fields. unbind() nulls the same fields and may be called only once.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

/**
 * Keeps the holder in target until unbind() so that the fields can be cleared; a null target marks
 * the binding as already released.
 */
public class DriverPreassignmentListActivity$PreassignmentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DriverPreassignmentListActivity.PreassignmentAdapter.ViewHolder target;

  public DriverPreassignmentListActivity$PreassignmentAdapter$ViewHolder_ViewBinding(DriverPreassignmentListActivity.PreassignmentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the row layout or the view is not a
    // TextView; the quoted field name is only used in that failure message.
    target.mTvMoveId = Utils.findRequiredViewAsType(source, R.id.moveId, "field 'mTvMoveId'", TextView.class);
    target.mTvSchedArrival = Utils.findRequiredViewAsType(source, R.id.scheduledArrival, "field 'mTvSchedArrival'", TextView.class);
    target.mTvSchedDelivery = Utils.findRequiredViewAsType(source, R.id.scheduledDelivery, "field 'mTvSchedDelivery'", TextView.class);
    // Tractor and trailer ids resolve through com.tms.android.mcleod2015.R, unlike the other ids
    // here, which use com.tms.android.R.
    target.mTvTractorId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.tractorId, "field 'mTvTractorId'", TextView.class);
    target.mTvTrailerId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.trailerId, "field 'mTvTrailerId'", TextView.class);
    target.mTvLoadedDistance = Utils.findRequiredViewAsType(source, R.id.loadedDistance, "field 'mTvLoadedDistance'", TextView.class);
    target.mTvEmptyDistance = Utils.findRequiredViewAsType(source, R.id.emptyDistance, "field 'mTvEmptyDistance'", TextView.class);
    target.mTvOrigin = Utils.findRequiredViewAsType(source, R.id.origin, "field 'mTvOrigin'", TextView.class);
    target.mTvDestination = Utils.findRequiredViewAsType(source, R.id.destination, "field 'mTvDestination'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverPreassignmentListActivity.PreassignmentAdapter.ViewHolder target = this.target;
    // A second unbind() throws rather than silently doing nothing, because target is cleared on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvMoveId = null;
    target.mTvSchedArrival = null;
    target.mTvSchedDelivery = null;
    target.mTvTractorId = null;
    target.mTvTrailerId = null;
    target.mTvLoadedDistance = null;
    target.mTvEmptyDistance = null;
    target.mTvOrigin = null;
    target.mTvDestination = null;
  }
}
