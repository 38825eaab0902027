/*
 * Fills StopActivity's fields for one stop from a view hierarchy and releases them on unbind. It
 * covers the location, contact, EDI location, status and type spinners, scheduled and actual
 * times, appointment toggles and quantity fields. The constructor looks up each id with
 * findRequiredViewAsType, which fails at once if a view is missing or of another type. unbind
 * nulls every field so the activity stops holding views, and it may run only once.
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
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

public class StopActivity_ViewBinding implements Unbinder {
  private StopActivity target;

  public StopActivity_ViewBinding(StopActivity target) {
    // The one-argument form searches the activity window's decor view, so StopActivity must have
    // set its layout before binding.
    this(target, target.getWindow().getDecorView());
  }

  public StopActivity_ViewBinding(StopActivity target, View source) {
    this.target = target;

    // The imported R here is the mcleod2015 one, so mainLayout, contactName and contactPhone are
    // resolved from it, while most other ids name com.tms.android.R in full.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editLocationId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationId, "field 'editLocationId'", CustomThumbEdit.class);
    target.editLocationName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationName, "field 'editLocationName'", CustomEdit.class);
    target.editLocationAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationAddress, "field 'editLocationAddress'", GeocodedEdit.class);
    target.editLocationCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationCsz, "field 'editLocationCsz'", CustomCityEdit.class);
    target.editLocationZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationZone, "field 'editLocationZone'", CustomEdit.class);
    target.editContactName = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'editContactName'", CustomEdit.class);
    target.editContactPhone = Utils.findRequiredViewAsType(source, R.id.contactPhone, "field 'editContactPhone'", PhoneNumberEdit.class);
    target.editEdiLoc = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediLoc, "field 'editEdiLoc'", CustomEdit.class);
    // Status and type are plain Spinners; the code that fills their choices is in StopActivity,
    // not here.
    target.spinStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.status, "field 'spinStatus'", Spinner.class);
    target.spinType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.type, "field 'spinType'", Spinner.class);
    // Four date fields hold the early and late scheduled arrival and the actual arrival and
    // departure.
    target.editScheduledArrivalEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'", CustomDateEdit.class);
    target.editScheduledArriveLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledArrivalLate, "field 'editScheduledArriveLate'", CustomDateEdit.class);
    target.editActualArrival = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualArrival, "field 'editActualArrival'", CustomDateEdit.class);
    target.editActualDeparture = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualDeparture, "field 'editActualDeparture'", CustomDateEdit.class);
    // Appointment required and appointment confirmed each get two separate YesNoToggle views, one
    // bound to the "is" id and one to the "isNot" id.
    target.isApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isApptRequired, "field 'isApptRequired'", YesNoToggle.class);
    target.isNotApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotApptRequired, "field 'isNotApptRequired'", YesNoToggle.class);
    target.isApptConfirmed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isApptConfirmed, "field 'isApptConfirmed'", YesNoToggle.class);
    target.isNotApptConfirmed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotApptConfirmed, "field 'isNotApptConfirmed'", YesNoToggle.class);
    // Cases, weight, volume and hub are plain CustomEdit fields, read from ids prefixed with
    // "stop".
    target.editCases = Utils.findRequiredViewAsType(source, com.tms.android.R.id.stopCases, "field 'editCases'", CustomEdit.class);
    target.editWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.stopWeight, "field 'editWeight'", CustomEdit.class);
    target.editVolume = Utils.findRequiredViewAsType(source, com.tms.android.R.id.stopVolume, "field 'editVolume'", CustomEdit.class);
    target.editHub = Utils.findRequiredViewAsType(source, com.tms.android.R.id.stopHub, "field 'editHub'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    StopActivity target = this.target;
    // The target is cleared before the fields, so a repeated unbind is caught here with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to views from this layout; using these
    // fields after unbind would hit null.
    target.mViewGroup = null;
    target.editLocationId = null;
    target.editLocationName = null;
    target.editLocationAddress = null;
    target.editLocationCsz = null;
    target.editLocationZone = null;
    target.editContactName = null;
    target.editContactPhone = null;
    target.editEdiLoc = null;
    target.spinStatus = null;
    target.spinType = null;
    target.editScheduledArrivalEarly = null;
    target.editScheduledArriveLate = null;
    target.editActualArrival = null;
    target.editActualDeparture = null;
    target.isApptRequired = null;
    target.isNotApptRequired = null;
    target.isApptConfirmed = null;
    target.isNotApptConfirmed = null;
    target.editCases = null;
    target.editWeight = null;
    target.editVolume = null;
    target.editHub = null;
  }
}
