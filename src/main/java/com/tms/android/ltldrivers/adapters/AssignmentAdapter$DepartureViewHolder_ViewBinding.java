/*
 * Fills a departure card holder's header, tractor, trailer and play-icon fields from its item
 * view, after the base binding has filled the shared card background, and empties them again on
 * unbind. The tractor and trailer ids are looked up in a different R class from the other two.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tms.android.R;

public class AssignmentAdapter$DepartureViewHolder_ViewBinding extends AssignmentAdapter$ViewHolder_ViewBinding {
  private AssignmentAdapter.DepartureViewHolder target;

  public AssignmentAdapter$DepartureViewHolder_ViewBinding(
      AssignmentAdapter.DepartureViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.mTvDepartHeader = Utils.findRequiredViewAsType(source, R.id.departHeader, "field 'mTvDepartHeader'", TextView.class);
    target.mTvTractorId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.tractorId, "field 'mTvTractorId'", TextView.class);
    target.mTvTrailerId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.trailerId, "field 'mTvTrailerId'", TextView.class);
    target.imPlayIcon = Utils.findRequiredViewAsType(source, R.id.playIcon, "field 'imPlayIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    AssignmentAdapter.DepartureViewHolder target = this.target;
    // Clearing target before nulling the fields makes a second unbind fail here instead of
    // clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDepartHeader = null;
    target.mTvTractorId = null;
    target.mTvTrailerId = null;
    target.imPlayIcon = null;

    super.unbind();
  }
}
