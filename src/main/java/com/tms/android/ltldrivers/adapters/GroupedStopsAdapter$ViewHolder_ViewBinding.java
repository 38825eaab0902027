/*
 * Connects each view field of a GroupedStopsAdapter.ViewHolder to the view with the matching id
 * inside the row view, and sets those fields back to null on unbind. The constructor does all
 * lookups at once, and unbind may run only once per binding.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class GroupedStopsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; it is set to null by unbind, which is how a second unbind is
   * detected.
   */
  private GroupedStopsAdapter.ViewHolder target;

  public GroupedStopsAdapter$ViewHolder_ViewBinding(GroupedStopsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws an exception that names the field if the id is absent from the
    // row layout or the view has another type, so layout ids and field types must stay in step.
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ViewGroup.class);
    // The switcher is looked up under the proNumber id, not an id matching its own name.
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.proNumber, "field 'viewSwitcher'", ViewSwitcher.class);
    target.mTvProNumber1 = Utils.findRequiredViewAsType(source, R.id.tvProNumber1, "field 'mTvProNumber1'", TextView.class);
    target.mTvProNumber2 = Utils.findRequiredViewAsType(source, R.id.tvProNumber2, "field 'mTvProNumber2'", TextView.class);
    target.mTvPieces = Utils.findRequiredViewAsType(source, R.id.tvPieces, "field 'mTvPieces'", TextView.class);
    target.mTvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'mTvWeight'", TextView.class);
    target.mTvSpots = Utils.findRequiredViewAsType(source, R.id.tvSpots, "field 'mTvSpots'", TextView.class);
    target.mCarrierCode = Utils.findRequiredViewAsType(source, R.id.tvCarrierCode, "field 'mCarrierCode'", TextView.class);
    target.mOperationalStatus = Utils.findRequiredViewAsType(source, R.id.tvOperationalStatus, "field 'mOperationalStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupedStopsAdapter.ViewHolder target = this.target;
    // Clearing target before nulling the fields makes any later call to unbind fail here instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
    target.viewSwitcher = null;
    target.mTvProNumber1 = null;
    target.mTvProNumber2 = null;
    target.mTvPieces = null;
    target.mTvWeight = null;
    target.mTvSpots = null;
    target.mCarrierCode = null;
    target.mOperationalStatus = null;
  }
}
