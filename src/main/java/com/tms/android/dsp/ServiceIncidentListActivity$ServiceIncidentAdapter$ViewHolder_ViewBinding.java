/*
 * Looks up the row's label TextView inside the item view given to the constructor, and nulls it
 * again on unbind, which throws if called a second time.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ServiceIncidentListActivity$ServiceIncidentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ServiceIncidentListActivity.ServiceIncidentAdapter.ViewHolder target;

  public ServiceIncidentListActivity$ServiceIncidentAdapter$ViewHolder_ViewBinding(ServiceIncidentListActivity.ServiceIncidentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The id comes from com.tms.android.R and must name a TextView in the row layout, or the
    // lookup throws.
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.listText, "field 'tvLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceIncidentListActivity.ServiceIncidentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
  }
}
