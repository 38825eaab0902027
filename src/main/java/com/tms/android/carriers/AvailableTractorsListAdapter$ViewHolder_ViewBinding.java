/*
 * Fills the four TextView fields of AvailableTractorsListAdapter.ViewHolder from a row view by id
 * and nulls them on unbind. The ViewHolder constructor triggers this binding through
 * ButterKnife.bind, so every row layout must contain all four ids or binding fails.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class AvailableTractorsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AvailableTractorsListAdapter.ViewHolder target;

  public AvailableTractorsListAdapter$ViewHolder_ViewBinding(AvailableTractorsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.availableDate = Utils.findRequiredViewAsType(source, R.id.availableDate, "field 'availableDate'", TextView.class);
    target.expiresDate = Utils.findRequiredViewAsType(source, R.id.expiresDate, "field 'expiresDate'", TextView.class);
    target.locationCityState = Utils.findRequiredViewAsType(source, R.id.locationCityState, "field 'locationCityState'", TextView.class);
    target.loadToCityState = Utils.findRequiredViewAsType(source, R.id.loadToCityState, "field 'loadToCityState'", TextView.class);
  }

  @Override
  public void unbind() {
    AvailableTractorsListAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availableDate = null;
    target.expiresDate = null;
    target.locationCityState = null;
    target.loadToCityState = null;
  }
}
