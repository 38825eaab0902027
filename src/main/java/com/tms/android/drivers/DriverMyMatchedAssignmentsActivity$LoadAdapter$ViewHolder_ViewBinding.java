/*
 * Takes the views of one matched-load list row and stores them in a ViewHolder, then releases them
 * later. The constructor finds each view by its resource id inside the row view and assigns it to
 * the matching holder field. unbind clears those fields and the stored target, and may be called
 * only once.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class DriverMyMatchedAssignmentsActivity$LoadAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DriverMyMatchedAssignmentsActivity.LoadAdapter.ViewHolder target;

  /**
   * Every lookup is required. If an id is missing from the row layout, or the view is of a
   * different type, findRequiredViewAsType throws, and the quoted field name identifies which
   * field failed.
   */
  public DriverMyMatchedAssignmentsActivity$LoadAdapter$ViewHolder_ViewBinding(
      DriverMyMatchedAssignmentsActivity.LoadAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mCardView = Utils.findRequiredViewAsType(source, R.id.matchedCardContainer, "field 'mCardView'", CardView.class);
    target.matchedOriginLocation = Utils.findRequiredViewAsType(source, R.id.matchedOriginLocation, "field 'matchedOriginLocation'", TextView.class);
    target.matchedOriginDate = Utils.findRequiredViewAsType(source, R.id.matchedOriginDate, "field 'matchedOriginDate'", TextView.class);
    target.matchedDestLocation = Utils.findRequiredViewAsType(source, R.id.matchedDestLocation, "field 'matchedDestLocation'", TextView.class);
    target.matchedDestDate = Utils.findRequiredViewAsType(source, R.id.matchedDestDate, "field 'matchedDestDate'", TextView.class);
    target.matchedEstPayTextView = Utils.findRequiredViewAsType(source, R.id.matchedEstPayTextView, "field 'matchedEstPayTextView'", TextView.class);
    target.matchedEstPay = Utils.findRequiredViewAsType(source, R.id.matchedEstPay, "field 'matchedEstPay'", TextView.class);
    target.matchedLoaded = Utils.findRequiredViewAsType(source, R.id.matchedLoaded, "field 'matchedLoaded'", TextView.class);
    target.matchedEmpty = Utils.findRequiredViewAsType(source, R.id.matchedEmpty, "field 'matchedEmpty'", TextView.class);
    target.matchedAddStops = Utils.findRequiredViewAsType(source, R.id.matchedAddStops, "field 'matchedAddStops'", TextView.class);
    target.matchedDriverLoad = Utils.findRequiredViewAsType(source, R.id.matchedDriverLoad, "field 'matchedDriverLoad'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverMyMatchedAssignmentsActivity.LoadAdapter.ViewHolder target = this.target;
    // The target is cleared first, so a second unbind call fails with IllegalStateException
    // instead of nulling a holder that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardView = null;
    target.matchedOriginLocation = null;
    target.matchedOriginDate = null;
    target.matchedDestLocation = null;
    target.matchedDestDate = null;
    target.matchedEstPayTextView = null;
    target.matchedEstPay = null;
    target.matchedLoaded = null;
    target.matchedEmpty = null;
    target.matchedAddStops = null;
    target.matchedDriverLoad = null;
  }
}
