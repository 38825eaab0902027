/*
 * Assigns the twenty view fields of AssetDispatchActivity from views found by id in a source view,
 * and sets each back to null on unbind so the activity no longer holds them. Binding must happen
 * after the activity's layout is set, since the lookups search the existing view tree, and unbind
 * may be called only once per binding.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.Spinner;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;

public class AssetDispatchActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards, which is how a repeated unbind is
   * detected.
   */
  private AssetDispatchActivity target;

  public AssetDispatchActivity_ViewBinding(AssetDispatchActivity target) {
    // With no source given, the whole window's decor view is searched, so ids anywhere in the
    // activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  public AssetDispatchActivity_ViewBinding(AssetDispatchActivity target, View source) {
    this.target = target;

    // The main layout id and the tractor id come from the mcleod2015 R class, the other ids from
    // com.tms.android.R; each must exist in the inflated layout or the constructor throws.
    target.mGridLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mGridLayout'", GridLayout.class);
    target.editMovementId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.movementId, "field 'editMovementId'", CustomEdit.class);
    target.spinMovementStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.movementStatus, "field 'spinMovementStatus'", Spinner.class);
    target.spinStopStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.stopStatus, "field 'spinStopStatus'", Spinner.class);
    target.editStopType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.stopType, "field 'editStopType'", CustomEdit.class);
    target.editLocationId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationId, "field 'editLocationId'", CustomEdit.class);
    target.editLocationName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationName, "field 'editLocationName'", CustomEdit.class);
    // The location address is bound as GeocodedEdit, so the view under that id must be of that
    // type or a subclass.
    target.editLocationAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationAddress, "field 'editLocationAddress'", GeocodedEdit.class);
    target.editLocationCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationCsz, "field 'editLocationCsz'", CustomEdit.class);
    target.editTractorId = Utils.findRequiredViewAsType(source, R.id.tractorId, "field 'editTractorId'", CustomThumbEdit.class);
    // The two driver ids, like the tractor and the three trailer ids, are bound as
    // CustomThumbEdit.
    target.editDriver1Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver1Id, "field 'editDriver1Id'", CustomThumbEdit.class);
    target.editDriver2Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver2Id, "field 'editDriver2Id'", CustomThumbEdit.class);
    target.editTrailer1Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer1Id, "field 'editTrailer1Id'", CustomThumbEdit.class);
    target.editTrailer2Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer2Id, "field 'editTrailer2Id'", CustomThumbEdit.class);
    target.editTrailer3Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer3Id, "field 'editTrailer3Id'", CustomThumbEdit.class);
    // The four arrival and departure times are bound as CustomDateEdit.
    target.editScheduledArrivalEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledArrivalEarly, "field 'editScheduledArrivalEarly'", CustomDateEdit.class);
    target.editScheduledArrivalLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledArrivalLate, "field 'editScheduledArrivalLate'", CustomDateEdit.class);
    target.editActualArrival = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualArrival, "field 'editActualArrival'", CustomDateEdit.class);
    target.editActualDeparture = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualDeparture, "field 'editActualDeparture'", CustomDateEdit.class);
    target.editHub = Utils.findRequiredViewAsType(source, com.tms.android.R.id.hub, "field 'editHub'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    AssetDispatchActivity target = this.target;
    // Fails fast on a second unbind instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference first, so it keeps no link to the activity once unbind
    // returns.
    this.target = null;

    // Every field set in the constructor is nulled here; a field added to one list must be added
    // to the other.
    target.mGridLayout = null;
    target.editMovementId = null;
    target.spinMovementStatus = null;
    target.spinStopStatus = null;
    target.editStopType = null;
    target.editLocationId = null;
    target.editLocationName = null;
    target.editLocationAddress = null;
    target.editLocationCsz = null;
    target.editTractorId = null;
    target.editDriver1Id = null;
    target.editDriver2Id = null;
    target.editTrailer1Id = null;
    target.editTrailer2Id = null;
    target.editTrailer3Id = null;
    target.editScheduledArrivalEarly = null;
    target.editScheduledArrivalLate = null;
    target.editActualArrival = null;
    target.editActualDeparture = null;
    target.editHub = null;
  }
}
