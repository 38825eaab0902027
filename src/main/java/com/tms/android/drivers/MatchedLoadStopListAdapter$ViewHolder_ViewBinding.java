/*
 * Connects the stop-row holder's six view fields to the widgets inside one row view, then clears
 * them on unbind. The constructor looks up each view by id and checks its type, and that lookup
 * fails if a required view is missing. After unbind, the holder keeps no references to the row's
 * widgets.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.general.CircularTextView;

public class MatchedLoadStopListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MatchedLoadStopListAdapter.ViewHolder target;

  /**
   * Assigns each field from the given row view. The holder must be fully bound before the adapter
   * writes text or colours to it.
   */
  public MatchedLoadStopListAdapter$ViewHolder_ViewBinding(MatchedLoadStopListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.stopTypeDescr = Utils.findRequiredViewAsType(source, R.id.stopTypeDescr, "field 'stopTypeDescr'", TextView.class);
    target.moveSequence = Utils.findRequiredViewAsType(source, R.id.moveSequence, "field 'moveSequence'", CircularTextView.class);
    target.locationName = Utils.findRequiredViewAsType(source, R.id.locationName, "field 'locationName'", TextView.class);
    // This lookup uses the id from the com.tms.android.mcleod2015 R class, the same id the
    // holder's annotation names.
    target.cityState = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.cityState, "field 'cityState'", TextView.class);
    target.arrivalDateTimes = Utils.findRequiredViewAsType(source, R.id.arrivalDateTimes, "field 'arrivalDateTimes'", TextView.class);
    target.loadUnloadDescr = Utils.findRequiredViewAsType(source, R.id.loadUnloadDescr, "field 'loadUnloadDescr'", TextView.class);
  }

  @Override
  public void unbind() {
    MatchedLoadStopListAdapter.ViewHolder target = this.target;
    // A second call to unbind finds target already null and throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stopTypeDescr = null;
    target.moveSequence = null;
    target.locationName = null;
    target.cityState = null;
    target.arrivalDateTimes = null;
    target.loadUnloadDescr = null;
  }
}
