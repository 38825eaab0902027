/*
 * Assigns the fifteen view fields of BrokerageDispatchActivity, including its toolbar, from views
 * found by id in a source view, and clears them all on unbind. The lookups search a view tree that
 * already exists, so binding belongs after the layout is set.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;

public class BrokerageDispatchActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; its null state lets unbind reject a second call.
   */
  private BrokerageDispatchActivity target;

  public BrokerageDispatchActivity_ViewBinding(BrokerageDispatchActivity target) {
    // Searches the activity window's decor view when no other source is given.
    this(target, target.getWindow().getDecorView());
  }

  public BrokerageDispatchActivity_ViewBinding(BrokerageDispatchActivity target, View source) {
    this.target = target;

    // The toolbar is the appcompat Toolbar, so the view under this id must be that class or a
    // subclass.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.editMovementId = Utils.findRequiredViewAsType(source, R.id.movementId, "field 'editMovementId'", CustomEdit.class);
    target.spinMovementStatus = Utils.findRequiredViewAsType(source, R.id.movementStatus, "field 'spinMovementStatus'", Spinner.class);
    // Carrier and trailer are bound as CustomThumbEdit.
    target.editCarrierId = Utils.findRequiredViewAsType(source, R.id.carrierId, "field 'editCarrierId'", CustomThumbEdit.class);
    // Only the trailer id is taken from the mcleod2015 R class; the other ids come from
    // com.tms.android.R, and a missing id makes the constructor throw with the quoted field name.
    target.editTrailerId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.trailerId, "field 'editTrailerId'", CustomThumbEdit.class);
    target.spinStopStatus = Utils.findRequiredViewAsType(source, R.id.stopStatus, "field 'spinStopStatus'", Spinner.class);
    target.editStopType = Utils.findRequiredViewAsType(source, R.id.stopType, "field 'editStopType'", CustomEdit.class);
    target.editLocationId = Utils.findRequiredViewAsType(source, R.id.locationId, "field 'editLocationId'", CustomEdit.class);
    target.editLocationName = Utils.findRequiredViewAsType(source, R.id.locationName, "field 'editLocationName'", CustomEdit.class);
    target.editLocationAddress = Utils.findRequiredViewAsType(source, R.id.locationAddress, "field 'editLocationAddress'", GeocodedEdit.class);
    target.editLocationCsz = Utils.findRequiredViewAsType(source, R.id.locationCsz, "field 'editLocationCsz'", CustomEdit.class);
    // The four arrival and departure times are bound as CustomDateEdit.
    target.editScheduledArrivalEarly = Utils.findRequiredViewAsType(source, R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'", CustomDateEdit.class);
    target.editScheduledArrivalLate = Utils.findRequiredViewAsType(source, R.id.scheduledArrivalLate, "field 'editScheduledArrivalLate'", CustomDateEdit.class);
    target.editActualArrival = Utils.findRequiredViewAsType(source, R.id.actualArrival, "field 'editActualArrival'", CustomDateEdit.class);
    target.editActualDeparture = Utils.findRequiredViewAsType(source, R.id.actualDeparture, "field 'editActualDeparture'", CustomDateEdit.class);
  }

  @Override
  public void unbind() {
    BrokerageDispatchActivity target = this.target;
    // Throws on a second unbind, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field bound above is nulled here, keeping the two lists in step.
    target.mToolbar = null;
    target.editMovementId = null;
    target.spinMovementStatus = null;
    target.editCarrierId = null;
    target.editTrailerId = null;
    target.spinStopStatus = null;
    target.editStopType = null;
    target.editLocationId = null;
    target.editLocationName = null;
    target.editLocationAddress = null;
    target.editLocationCsz = null;
    target.editScheduledArrivalEarly = null;
    target.editScheduledArrivalLate = null;
    target.editActualArrival = null;
    target.editActualDeparture = null;
  }
}
