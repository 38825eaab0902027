/*
 * Fills one list row holder's four text fields from views found in the row view, and clears them
 * again on unbind.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CarrierDriverListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CarrierDriverListAdapter.ViewHolder target;

  public CarrierDriverListAdapter$ViewHolder_ViewBinding(CarrierDriverListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires a TextView with that id; a row layout lacking one of these ids fails as
    // soon as the holder is built.
    target.driverName = Utils.findRequiredViewAsType(source, R.id.driverName, "field 'driverName'", TextView.class);
    target.cellPhoneNumber = Utils.findRequiredViewAsType(source, R.id.cellPhoneNumber, "field 'cellPhoneNumber'", TextView.class);
    target.emailAddress = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.emailAddress, "field 'emailAddress'", TextView.class);
    target.isActive = Utils.findRequiredViewAsType(source, R.id.isActive, "field 'isActive'", TextView.class);
  }

  @Override
  public void unbind() {
    CarrierDriverListAdapter.ViewHolder target = this.target;
    // The stored target doubles as a flag: once it is cleared, any further unbind throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.driverName = null;
    target.cellPhoneNumber = null;
    target.emailAddress = null;
    target.isActive = null;
  }
}
