/*
 * Binds the view fields of CreateSplitStopActivity and later releases them. The constructor finds
 * each required view by id in a source view and assigns it, cast to its widget type, to the
 * matching field of the target. unbind() clears every field again. Binding must happen after the
 * layout exists, and unbind may run only once per binding object, because the held target
 * reference doubles as the "still bound" flag.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.PhoneNumberEdit;

public class CreateSplitStopActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind() sets it to null, so a second unbind() throws instead of
   * silently doing nothing.
   */
  private CreateSplitStopActivity target;

  public CreateSplitStopActivity_ViewBinding(CreateSplitStopActivity target) {
    // Looks views up in the window's decor view, so the activity's content view must already be
    // set when this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType call fails with an exception naming the field if the id is absent
   * from source or the view has another type, so a layout missing any of these ids breaks
   * construction.
   */
  public CreateSplitStopActivity_ViewBinding(CreateSplitStopActivity target, View source) {
    this.target = target;

    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    // Ids here come from two different R classes; each one still has to resolve to a view inside
    // the same inflated layout.
    target.editLocationId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationId, "field 'editLocationId'", CustomThumbEdit.class);
    target.editLocationName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationName, "field 'editLocationName'", CustomEdit.class);
    target.editLocationAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationAddress, "field 'editLocationAddress'", CustomEdit.class);
    target.editLocationCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationCsz, "field 'editLocationCsz'", CustomCityEdit.class);
    target.editContactName = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'editContactName'", CustomEdit.class);
    target.editContactPhone = Utils.findRequiredViewAsType(source, R.id.contactPhone, "field 'editContactPhone'", PhoneNumberEdit.class);
    target.spinStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.status, "field 'spinStatus'", Spinner.class);
    target.editSchedArriveEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledArrivalEarly, "field 'editSchedArriveEarly'", CustomDateEdit.class);
    target.editSchedArriveLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledArrivalLate, "field 'editSchedArriveLate'", CustomDateEdit.class);
    target.editActualArrival = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualArrival, "field 'editActualArrival'", CustomDateEdit.class);
    target.editActualDeparture = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualDeparture, "field 'editActualDeparture'", CustomDateEdit.class);
  }

  @Override
  public void unbind() {
    CreateSplitStopActivity target = this.target;
    // Guard against double unbinding, detected by the target reference already having been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references keeps the activity from holding views after unbinding; any code
    // that reads these fields afterwards gets null.
    target.mViewGroup = null;
    target.editLocationId = null;
    target.editLocationName = null;
    target.editLocationAddress = null;
    target.editLocationCsz = null;
    target.editContactName = null;
    target.editContactPhone = null;
    target.spinStatus = null;
    target.editSchedArriveEarly = null;
    target.editSchedArriveLate = null;
    target.editActualArrival = null;
    target.editActualDeparture = null;
  }
}
