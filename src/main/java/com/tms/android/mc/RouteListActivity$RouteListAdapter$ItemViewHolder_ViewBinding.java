/*
 * Finds the four text views of one route-leg row inside the given row view and stores them in the
 * holder's fields. unbind clears them again. Each binding object can be unbound once.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class RouteListActivity$RouteListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private RouteListActivity.RouteListAdapter.ItemViewHolder target;

  public RouteListActivity$RouteListAdapter$ItemViewHolder_ViewBinding(
      RouteListActivity.RouteListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // The lookup throws if the id is absent from the row view or the view found is not a TextView.
    // The quoted field name is used in that error message.
    target.legDistance = Utils.findRequiredViewAsType(source, R.id.legDistance, "field 'legDistance'", TextView.class);
    target.direction = Utils.findRequiredViewAsType(source, R.id.direction, "field 'direction'", TextView.class);
    target.highway = Utils.findRequiredViewAsType(source, R.id.highway, "field 'highway'", TextView.class);
    target.destination = Utils.findRequiredViewAsType(source, R.id.destination, "field 'destination'", TextView.class);
  }

  @Override
  public void unbind() {
    RouteListActivity.RouteListAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.legDistance = null;
    target.direction = null;
    target.highway = null;
    target.destination = null;
  }
}
