/*
 * Fills the seven TextView fields of an offered-load row holder from the row view, and clears them
 * again. The constructor looks up each field by its id in the source view and fails if any is
 * missing or is not a TextView, so the row layout must contain all seven ids. unbind nulls every
 * field and the target; a second call throws IllegalStateException.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class OfferedLoadsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OfferedLoadsListAdapter.ViewHolder target;

  public OfferedLoadsListAdapter$ViewHolder_ViewBinding(OfferedLoadsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // These ids come from com.tms.android.R, the same R the adapter's row layout uses, not the app
    // module's R used by the activity bindings.
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.companyName, "field 'tvCompanyName'", TextView.class);
    target.tvLoadId = Utils.findRequiredViewAsType(source, R.id.loadId, "field 'tvLoadId'", TextView.class);
    target.tvOfferRate = Utils.findRequiredViewAsType(source, R.id.offerRate, "field 'tvOfferRate'", TextView.class);
    target.tvShipper = Utils.findRequiredViewAsType(source, R.id.shipper, "field 'tvShipper'", TextView.class);
    target.tvShipperSched = Utils.findRequiredViewAsType(source, R.id.shipperSchedule, "field 'tvShipperSched'", TextView.class);
    target.tvConsignee = Utils.findRequiredViewAsType(source, R.id.consignee, "field 'tvConsignee'", TextView.class);
    target.tvConsigneeSchedule = Utils.findRequiredViewAsType(source, R.id.consigneeSchedule, "field 'tvConsigneeSchedule'", TextView.class);
  }

  @Override
  public void unbind() {
    OfferedLoadsListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCompanyName = null;
    target.tvLoadId = null;
    target.tvOfferRate = null;
    target.tvShipper = null;
    target.tvShipperSched = null;
    target.tvConsignee = null;
    target.tvConsigneeSchedule = null;
  }
}
