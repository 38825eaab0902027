/*
 * Connects the directions fragment's fields to four views under a given root and later disconnects
 * them: the constructor looks up, casts and stores each view, and unbind clears the same fields
 * once.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomEdit;

public class LocationActivity$LocationDirectionsFragment_ViewBinding implements Unbinder {
  private LocationActivity.LocationDirectionsFragment target;

  public LocationActivity$LocationDirectionsFragment_ViewBinding(
      LocationActivity.LocationDirectionsFragment target, View source) {
    this.target = target;

    // A lookup throws, naming the field, when the id is missing from source or the view has
    // another type; this id comes from a different R class than the three below.
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mRelativeLayout'", RelativeLayout.class);
    target.editDirections = Utils.findRequiredViewAsType(source, com.tms.android.R.id.directions, "field 'editDirections'", CustomEdit.class);
    target.editLoadingInstructions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loadingInstructions, "field 'editLoadingInstructions'", CustomEdit.class);
    target.editUnloadingInstructions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.unloadingInstructions, "field 'editUnloadingInstructions'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    LocationActivity.LocationDirectionsFragment target = this.target;
    // The target is nulled before the fields, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayout = null;
    target.editDirections = null;
    target.editLoadingInstructions = null;
    target.editUnloadingInstructions = null;
  }
}
