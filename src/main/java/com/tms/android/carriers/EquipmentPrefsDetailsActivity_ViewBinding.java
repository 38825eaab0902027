/*
 * Fills the activity's four view fields from the layout and clears them again on unbind.
 */
package com.tms.android.carriers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class EquipmentPrefsDetailsActivity_ViewBinding implements Unbinder {
  private EquipmentPrefsDetailsActivity target;

  public EquipmentPrefsDetailsActivity_ViewBinding(EquipmentPrefsDetailsActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public EquipmentPrefsDetailsActivity_ViewBinding(EquipmentPrefsDetailsActivity target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from the layout or the view has
    // another type.
    target.equipmentType = Utils.findRequiredViewAsType(source, R.id.equipType, "field 'equipmentType'", CustomThumbEdit.class);
    target.equipmentCount = Utils.findRequiredViewAsType(source, R.id.equipmentCount, "field 'equipmentCount'", CustomEdit.class);
    target.isDefaultTrailer = Utils.findRequiredViewAsType(source, R.id.isDefaultTrailer, "field 'isDefaultTrailer'", YesNoToggle.class);
    target.isNotDefaultTrailer = Utils.findRequiredViewAsType(source, R.id.isNotDefaultTrailer, "field 'isNotDefaultTrailer'", YesNoToggle.class);
  }

  @Override
  public void unbind() {
    EquipmentPrefsDetailsActivity target = this.target;
    // A second unbind throws, since the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.equipmentType = null;
    target.equipmentCount = null;
    target.isDefaultTrailer = null;
    target.isNotDefaultTrailer = null;
  }
}
