/*
 * Looks up the nine Step 4 form views in an inflated layout and stores them in the fragment's
 * fields: six YesNoToggle views, two CustomEdit fields and one Spinner. unbind later sets those
 * fields back to null. Each lookup goes through Utils.findRequiredViewAsType, which throws if the
 * id is missing or the view has another type, and the message names the field. So a layout without
 * any one of these ids fails at bind time.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class DriverApplicationStep4_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null here marks the bindings as cleared.
   */
  private DriverApplicationStep4 target;

  public DriverApplicationStep4_ViewBinding(DriverApplicationStep4 target, View source) {
    this.target = target;

    target.isHazmat = Utils.findRequiredViewAsType(source, R.id.isHazmat, "field 'isHazmat'", YesNoToggle.class);
    target.isNotHazmat = Utils.findRequiredViewAsType(source, R.id.isNotHazmat, "field 'isNotHazmat'", YesNoToggle.class);
    target.isDoublesTriples = Utils.findRequiredViewAsType(source, R.id.isDoublesTriples, "field 'isDoublesTriples'", YesNoToggle.class);
    target.isNotDoublesTriples = Utils.findRequiredViewAsType(source, R.id.isNotDoublesTriples, "field 'isNotDoublesTriples'", YesNoToggle.class);
    target.isTanks = Utils.findRequiredViewAsType(source, R.id.isTanks, "field 'isTanks'", YesNoToggle.class);
    target.isNotTanks = Utils.findRequiredViewAsType(source, R.id.isNotTanks, "field 'isNotTanks'", YesNoToggle.class);
    target.editMonthExperience = Utils.findRequiredViewAsType(source, R.id.monthsExperience, "field 'editMonthExperience'", CustomEdit.class);
    target.editNumLicenses = Utils.findRequiredViewAsType(source, R.id.numberOfLicenses, "field 'editNumLicenses'", CustomEdit.class);
    target.spinAssignment = Utils.findRequiredViewAsType(source, R.id.assignment, "field 'spinAssignment'", Spinner.class);
  }

  @Override
  public void unbind() {
    DriverApplicationStep4 target = this.target;
    // unbind works only once: a second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this object no longer keeps the
    // fragment reachable.
    this.target = null;

    target.isHazmat = null;
    target.isNotHazmat = null;
    target.isDoublesTriples = null;
    target.isNotDoublesTriples = null;
    target.isTanks = null;
    target.isNotTanks = null;
    target.editMonthExperience = null;
    target.editNumLicenses = null;
    target.spinAssignment = null;
  }
}
