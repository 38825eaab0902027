/*
 * Fills SplitEquipmentSelectionActivity's toolbar and three edit fields from a view hierarchy and
 * clears them again. The one-argument constructor uses the activity window's decor view as the
 * source. Each lookup uses findRequiredViewAsType, which fails if an id is missing or the view has
 * another type.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomThumbEdit;

public class SplitEquipmentSelectionActivity_ViewBinding implements Unbinder {
  private SplitEquipmentSelectionActivity target;

  public SplitEquipmentSelectionActivity_ViewBinding(SplitEquipmentSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplitEquipmentSelectionActivity_ViewBinding(SplitEquipmentSelectionActivity target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The tractor id comes from a different R class than the other three ids, matching the
    // activity's @BindView annotation.
    target.editTractorId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.tractorId, "field 'editTractorId'", CustomThumbEdit.class);
    target.editDriver1Id = Utils.findRequiredViewAsType(source, R.id.driver1Id, "field 'editDriver1Id'", CustomThumbEdit.class);
    target.editDriver2Id = Utils.findRequiredViewAsType(source, R.id.driver2Id, "field 'editDriver2Id'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    SplitEquipmentSelectionActivity target = this.target;
    // unbind works once; the target is cleared first, so a second call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.editTractorId = null;
    target.editDriver1Id = null;
    target.editDriver2Id = null;
  }
}
