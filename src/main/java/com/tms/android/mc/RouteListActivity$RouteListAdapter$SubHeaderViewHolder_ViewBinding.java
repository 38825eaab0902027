/*
 * Finds the single header text view of a section-header row and stores it in the holder's field.
 * unbind clears it again.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class RouteListActivity$RouteListAdapter$SubHeaderViewHolder_ViewBinding implements Unbinder {
  private RouteListActivity.RouteListAdapter.SubHeaderViewHolder target;

  public RouteListActivity$RouteListAdapter$SubHeaderViewHolder_ViewBinding(
      RouteListActivity.RouteListAdapter.SubHeaderViewHolder target, View source) {
    this.target = target;

    // The lookup throws, naming this field, if the header layout lacks subhead_text or that view
    // is not a TextView.
    target.tvSubHeadText = Utils.findRequiredViewAsType(source, R.id.subhead_text, "field 'tvSubHeadText'", TextView.class);
  }

  @Override
  public void unbind() {
    RouteListActivity.RouteListAdapter.SubHeaderViewHolder target = this.target;
    // Clearing target first makes any later unbind call throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSubHeadText = null;
  }
}
