/*
 * Connects the detail activity's thirteen TextView fields to their views by ID, and clears them
 * again on unbind. The one-argument constructor passes the activity window's decor view to the
 * two-argument constructor. That constructor looks up each ID with Utils.findRequiredViewAsType,
 * which fails with the quoted field name if a view is missing or has the wrong type. unbind may
 * run only once per binding.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class AvailableLoadsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and set to null there, which marks the binding as cleared.
   */
  private AvailableLoadsDetailActivity target;

  public AvailableLoadsDetailActivity_ViewBinding(AvailableLoadsDetailActivity target) {
    // The decor view only contains the fields after setContentView has run, so the binding must be
    // created after it.
    this(target, target.getWindow().getDecorView());
  }

  public AvailableLoadsDetailActivity_ViewBinding(AvailableLoadsDetailActivity target, View source) {
    this.target = target;

    // The field description string is used only in the error message when the lookup fails.
    target.mTVShipLoc = Utils.findRequiredViewAsType(source, R.id.shipLocation, "field 'mTVShipLoc'", TextView.class);
    target.mTVShipDate = Utils.findRequiredViewAsType(source, R.id.shipDate, "field 'mTVShipDate'", TextView.class);
    target.mTVDestLoc = Utils.findRequiredViewAsType(source, R.id.destLocation, "field 'mTVDestLoc'", TextView.class);
    target.mTVDestDate = Utils.findRequiredViewAsType(source, R.id.destDate, "field 'mTVDestDate'", TextView.class);
    target.mTVAddlPickups = Utils.findRequiredViewAsType(source, R.id.addlPickups, "field 'mTVAddlPickups'", TextView.class);
    target.mTVAddlDeliveries = Utils.findRequiredViewAsType(source, R.id.addlDel, "field 'mTVAddlDeliveries'", TextView.class);
    target.mTVTrailerType = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.trailerType, "field 'mTVTrailerType'", TextView.class);
    target.mTVTrailerLength = Utils.findRequiredViewAsType(source, R.id.trailerLength, "field 'mTVTrailerLength'", TextView.class);
    target.mTVRate = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.rate, "field 'mTVRate'", TextView.class);
    target.mTVContactName = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.contactName, "field 'mTVContactName'", TextView.class);
    target.mTVContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.contactPhone, "field 'mTVContactPhone'", TextView.class);
    target.mTVContactEmail = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.contactEmail, "field 'mTVContactEmail'", TextView.class);
    target.mTVComments = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.comments, "field 'mTVComments'", TextView.class);
  }

  @Override
  public void unbind() {
    AvailableLoadsDetailActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is nulled so the activity no longer holds its views after unbind.
    target.mTVShipLoc = null;
    target.mTVShipDate = null;
    target.mTVDestLoc = null;
    target.mTVDestDate = null;
    target.mTVAddlPickups = null;
    target.mTVAddlDeliveries = null;
    target.mTVTrailerType = null;
    target.mTVTrailerLength = null;
    target.mTVRate = null;
    target.mTVContactName = null;
    target.mTVContactPhone = null;
    target.mTVContactEmail = null;
    target.mTVComments = null;
  }
}
