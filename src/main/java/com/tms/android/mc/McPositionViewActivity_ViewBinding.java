/*
 * Binds McPositionViewActivity's fourteen view fields to views found by id under a source view,
 * the window's decor view by default, and sets all of them back to null on unbind. mViewGroup uses
 * the R class imported here, and the other thirteen use com.tms.android.R ids. Each lookup goes
 * through Utils.findRequiredViewAsType with a message naming the field it fills.
 */
package com.tms.android.mc;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

public class McPositionViewActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind, which is how a repeated unbind is detected.
   */
  private McPositionViewActivity target;

  public McPositionViewActivity_ViewBinding(McPositionViewActivity target) {
    // Searches from the decor view, so the whole window's view tree is searched, not only the
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in this order, so the first one that fails stops binding and leaves every later
   * field unset.
   */
  public McPositionViewActivity_ViewBinding(McPositionViewActivity target, View source) {
    this.target = target;

    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editPositionDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.positionDate, "field 'editPositionDate'", CustomDateEdit.class);
    target.editUnitNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.unitNumber, "field 'editUnitNumber'", CustomEdit.class);
    target.editDriver = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver, "field 'editDriver'", CustomEdit.class);
    // Both ignition toggles are bound separately; the activity's onCreate then links them as
    // companions.
    target.isIgnition = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isIgnition, "field 'isIgnition'", YesNoToggle.class);
    target.isNotIgnition = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotIgnition, "field 'isNotIgnition'", YesNoToggle.class);
    target.editType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.positionType, "field 'editType'", CustomEdit.class);
    target.editLargeCity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.largeCity, "field 'editLargeCity'", CustomEdit.class);
    target.editLandmark = Utils.findRequiredViewAsType(source, com.tms.android.R.id.landmark, "field 'editLandmark'", CustomEdit.class);
    target.editCity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.city, "field 'editCity'", GeocodedEdit.class);
    target.editOutboundZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.outboundZone, "field 'editOutboundZone'", CustomEdit.class);
    target.editInboundZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.inboundZone, "field 'editInboundZone'", CustomEdit.class);
    target.editSpeed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.speed, "field 'editSpeed'", CustomEdit.class);
    target.editDirection = Utils.findRequiredViewAsType(source, com.tms.android.R.id.direction, "field 'editDirection'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    McPositionViewActivity target = this.target;
    // A repeated unbind throws instead of clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is nulled so the activity stops referring to its views after unbind.
    target.mViewGroup = null;
    target.editPositionDate = null;
    target.editUnitNumber = null;
    target.editDriver = null;
    target.isIgnition = null;
    target.isNotIgnition = null;
    target.editType = null;
    target.editLargeCity = null;
    target.editLandmark = null;
    target.editCity = null;
    target.editOutboundZone = null;
    target.editInboundZone = null;
    target.editSpeed = null;
    target.editDirection = null;
  }
}
