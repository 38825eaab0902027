/*
 * Connects the activity's annotated view fields to views in a layout, then clears them again. The
 * one-argument constructor searches under the window's decor view. The two-argument one looks up
 * each id under the given source and casts it to the field's type; if a view is missing,
 * ButterKnife's required lookup fails with an error naming that field. unbind nulls every field,
 * and a second call throws.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.PhoneNumberEdit;

public class AvailableTractorDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as cleared.
   */
  private AvailableTractorDetailsActivity target;

  public AvailableTractorDetailsActivity_ViewBinding(AvailableTractorDetailsActivity target) {
    // Searching from the decor view needs the content view already set, so this must run after
    // setContentView, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public AvailableTractorDetailsActivity_ViewBinding(
      AvailableTractorDetailsActivity target, View source) {
    this.target = target;

    // Each lookup passes the id, a field description used in the error message, and the class the
    // view must be cast to.
    target.editTractorId =
        Utils.findRequiredViewAsType(source, R.id.tractor_id, "field 'editTractorId'",
                                     CustomEdit.class);
    target.editTrailerType =
        Utils.findRequiredViewAsType(
            source, R.id.trailer_type, "field 'editTrailerType'", CustomThumbEdit.class);
    target.editLocation =
        Utils.findRequiredViewAsType(source, R.id.location, "field 'editLocation'",
                                     CustomCityEdit.class);
    target.editLoadToCity =
        Utils.findRequiredViewAsType(
            source, R.id.load_to_city, "field 'editLoadToCity'", CustomEdit.class);
    target.editLoadToState =
        Utils.findRequiredViewAsType(
            source, R.id.load_to_state, "field 'editLoadToState'", CustomEdit.class);
    target.editContactName =
        Utils.findRequiredViewAsType(
            source, R.id.contact_name, "field 'editContactName'", CustomThumbEdit.class);
    target.editPhone =
        Utils.findRequiredViewAsType(source, R.id.phone, "field 'editPhone'",
                                     PhoneNumberEdit.class);
    target.editFax =
        Utils.findRequiredViewAsType(source, R.id.fax, "field 'editFax'", CustomEdit.class);
    target.editEmail =
        Utils.findRequiredViewAsType(source, R.id.email, "field 'editEmail'", CustomEdit.class);
    target.editStatus =
        Utils.findRequiredViewAsType(source, R.id.status, "field 'editStatus'",
                                     CustomThumbEdit.class);
    target.editDistanceToLoad =
        Utils.findRequiredViewAsType(source, R.id.distanceToLoad, "field 'editDistanceToLoad'",
                                     CustomEdit.class);
    target.editAvailable =
        Utils.findRequiredViewAsType(
            source, R.id.available_date, "field 'editAvailable'", CustomDateEdit.class);
    target.editExpires =
        Utils.findRequiredViewAsType(
            source, R.id.expiration_date, "field 'editExpires'", CustomDateEdit.class);
    target.editDispatcher =
        Utils.findRequiredViewAsType(
            source, R.id.dispatcher, "field 'editDispatcher'", CustomThumbEdit.class);
    target.spinTeamDrivers =
        Utils.findRequiredViewAsType(source, R.id.team_drivers, "field 'spinTeamDrivers'",
                                     Spinner.class);
    // The comments view is resolved from the same other R class that the activity's annotation
    // uses.
    target.editComments =
        Utils.findRequiredViewAsType(
            source, com.tms.android.mcleod2015.R.id.comments, "field 'editComments'",
            CustomEdit.class);
  }

  @Override
  public void unbind() {
    AvailableTractorDetailsActivity target = this.target;
    // Guards against a second unbind, which would otherwise null fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call fails the guard above.
    this.target = null;

    // Nulling every view field means the activity no longer holds any of the bound views.
    target.editTractorId = null;
    target.editTrailerType = null;
    target.editLocation = null;
    target.editLoadToCity = null;
    target.editLoadToState = null;
    target.editContactName = null;
    target.editPhone = null;
    target.editFax = null;
    target.editEmail = null;
    target.editStatus = null;
    target.editDistanceToLoad = null;
    target.editAvailable = null;
    target.editExpires = null;
    target.editDispatcher = null;
    target.spinTeamDrivers = null;
    target.editComments = null;
  }
}
