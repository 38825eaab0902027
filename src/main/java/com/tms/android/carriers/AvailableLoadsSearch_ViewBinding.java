/*
 * Binds the activity's annotated view fields. The constructor finds each view by id in a root
 * view, checks its type, and assigns it to the matching field on the activity. unbind clears every
 * one of those fields and the stored activity, and it may run only once.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomEdit;

public class AvailableLoadsSearch_ViewBinding implements Unbinder {
  private AvailableLoadsSearch target;

  /**
   * Uses the window's decor view as the root, so it needs to run after the activity has set its
   * content view.
   */
  public AvailableLoadsSearch_ViewBinding(AvailableLoadsSearch target) {
    this(target, target.getWindow().getDecorView());
  }

  public AvailableLoadsSearch_ViewBinding(AvailableLoadsSearch target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type. The quoted
    // text names the field in that failure message.
    target.spinEquipmentType = Utils.findRequiredViewAsType(source, R.id.equipment, "field 'spinEquipmentType'", Spinner.class);
    target.tvShipState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipStateLabel, "field 'tvShipState'", TextView.class);
    target.spinShipState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipState, "field 'spinShipState'", Spinner.class);
    target.tvShipCityState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipCityStateZipLabel, "field 'tvShipCityState'", TextView.class);
    target.editShipCityState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipCityStateZip, "field 'editShipCityState'", CustomCityEdit.class);
    target.tvDestState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destStateLabel, "field 'tvDestState'", TextView.class);
    target.spinDestState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destState, "field 'spinDestState'", Spinner.class);
    target.tvRadius = Utils.findRequiredViewAsType(source, com.tms.android.R.id.radiusLabel, "field 'tvRadius'", TextView.class);
    target.editRadius = Utils.findRequiredViewAsType(source, com.tms.android.R.id.radius, "field 'editRadius'", CustomEdit.class);
    target.spinDaysFromToday = Utils.findRequiredViewAsType(source, com.tms.android.R.id.daysFromToday, "field 'spinDaysFromToday'", Spinner.class);
  }

  @Override
  public void unbind() {
    AvailableLoadsSearch target = this.target;
    // A second unbind call throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means the binding no longer holds the activity, even while the
    // view fields below are nulled.
    this.target = null;

    target.spinEquipmentType = null;
    target.tvShipState = null;
    target.spinShipState = null;
    target.tvShipCityState = null;
    target.editShipCityState = null;
    target.tvDestState = null;
    target.spinDestState = null;
    target.tvRadius = null;
    target.editRadius = null;
    target.spinDaysFromToday = null;
  }
}
