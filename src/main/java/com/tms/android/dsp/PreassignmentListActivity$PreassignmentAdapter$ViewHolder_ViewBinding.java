/*
 * Wires the twelve text views of one preassignment row into a PreassignmentListActivity row
 * holder, and releases them again later. The constructor runs when the holder calls
 * ButterKnife.bind(this, itemView), and it looks up every view under the row view. unbind clears
 * each reference, and it may be called only once for each binding.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class PreassignmentListActivity$PreassignmentAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, which is how a repeated unbind is detected.
   */
  private PreassignmentListActivity.PreassignmentAdapter.ViewHolder target;

  public PreassignmentListActivity$PreassignmentAdapter$ViewHolder_ViewBinding(PreassignmentListActivity.PreassignmentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup searches the row view by id and casts the result to TextView. If a view is
    // missing or has the wrong type, ButterKnife throws here and names the field in the message.
    // The order id comes from the app-specific R class; the other ids come from com.tms.android.R.
    target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'tvOrderId'", TextView.class);
    target.tvSchedArrival = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledArrival, "field 'tvSchedArrival'", TextView.class);
    target.tvTractorTrailerLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tractorTrailerLabel, "field 'tvTractorTrailerLabel'", TextView.class);
    target.tvEquipId1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.equipId1, "field 'tvEquipId1'", TextView.class);
    target.tvDriverTrailerLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driverTrailerLabel, "field 'tvDriverTrailerLabel'", TextView.class);
    target.tvEquipId2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.equipId2, "field 'tvEquipId2'", TextView.class);
    target.tvLoadedDistance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loadedDistance, "field 'tvLoadedDistance'", TextView.class);
    target.tvEmptyDistance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.emptyDistance, "field 'tvEmptyDistance'", TextView.class);
    target.tvAccepted = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isAccepted, "field 'tvAccepted'", TextView.class);
    target.tvZmitted = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isZmitted, "field 'tvZmitted'", TextView.class);
    target.tvOrigin = Utils.findRequiredViewAsType(source, com.tms.android.R.id.origin, "field 'tvOrigin'", TextView.class);
    target.tvDestination = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destination, "field 'tvDestination'", TextView.class);
  }

  @Override
  public void unbind() {
    PreassignmentListActivity.PreassignmentAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and fails instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the row's views be collected even while the holder object lives
    // on.
    target.tvOrderId = null;
    target.tvSchedArrival = null;
    target.tvTractorTrailerLabel = null;
    target.tvEquipId1 = null;
    target.tvDriverTrailerLabel = null;
    target.tvEquipId2 = null;
    target.tvLoadedDistance = null;
    target.tvEmptyDistance = null;
    target.tvAccepted = null;
    target.tvZmitted = null;
    target.tvOrigin = null;
    target.tvDestination = null;
  }
}
