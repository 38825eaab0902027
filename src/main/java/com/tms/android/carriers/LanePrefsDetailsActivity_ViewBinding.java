/*
 * Looks up each view field of LanePrefsDetailsActivity by its id and assigns it, then clears those
 * fields again on unbind.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class LanePrefsDetailsActivity_ViewBinding implements Unbinder {
  private LanePrefsDetailsActivity target;

  public LanePrefsDetailsActivity_ViewBinding(LanePrefsDetailsActivity target) {
    // Uses the window's decor view as the root, so lookups cover the whole content.
    this(target, target.getWindow().getDecorView());
  }

  public LanePrefsDetailsActivity_ViewBinding(LanePrefsDetailsActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description when the id is absent or the view has
    // another type.
    target.spinOriginType = Utils.findRequiredViewAsType(source, R.id.originType, "field 'spinOriginType'", Spinner.class);
    target.editOrigin = Utils.findRequiredViewAsType(source, R.id.origin, "field 'editOrigin'", CustomThumbEdit.class);
    target.isOriginExclude = Utils.findRequiredViewAsType(source, R.id.isOriginExclude, "field 'isOriginExclude'", YesNoToggle.class);
    target.isNotOriginExclude = Utils.findRequiredViewAsType(source, R.id.isNotOriginExclude, "field 'isNotOriginExclude'", YesNoToggle.class);
    target.spinDestinationType = Utils.findRequiredViewAsType(source, R.id.destinationType, "field 'spinDestinationType'", Spinner.class);
    target.editDestination = Utils.findRequiredViewAsType(source, R.id.destination, "field 'editDestination'", CustomThumbEdit.class);
    target.isDestinationExclude = Utils.findRequiredViewAsType(source, R.id.isDestinationExclude, "field 'isDestinationExclude'", YesNoToggle.class);
    target.isNotDestinationExclude = Utils.findRequiredViewAsType(source, R.id.isNotDestinationExclude, "field 'isNotDestinationExclude'", YesNoToggle.class);
    target.editEquipmentType = Utils.findRequiredViewAsType(source, R.id.equipmentType, "field 'editEquipmentType'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    LanePrefsDetailsActivity target = this.target;
    // Unbind may run only once; a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated call hits the check above.
    this.target = null;

    target.spinOriginType = null;
    target.editOrigin = null;
    target.isOriginExclude = null;
    target.isNotOriginExclude = null;
    target.spinDestinationType = null;
    target.editDestination = null;
    target.isDestinationExclude = null;
    target.isNotDestinationExclude = null;
    target.editEquipmentType = null;
  }
}
