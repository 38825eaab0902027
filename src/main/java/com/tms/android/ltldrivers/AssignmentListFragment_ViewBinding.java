/*
 * Fills AssignmentListFragment's five view fields from the inflated layout. Each field is looked
 * up by id with a required type check, and unbind nulls all five fields so the views are not held
 * after the fragment's view is gone.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class AssignmentListFragment_ViewBinding implements Unbinder {
  private AssignmentListFragment target;

  public AssignmentListFragment_ViewBinding(AssignmentListFragment target, View source) {
    this.target = target;

    target.mOffersHeader = Utils.findRequiredViewAsType(source, R.id.offersListHeader, "field 'mOffersHeader'", TextView.class);
    target.mOffersRecyclerView = Utils.findRequiredViewAsType(source, R.id.offersList, "field 'mOffersRecyclerView'", RecyclerView.class);
    target.mOffersFooter = Utils.findRequiredViewAsType(source, R.id.offersListFooter, "field 'mOffersFooter'", TextView.class);
    // These two ids come from com.tms.android.mcleod2015.R, matching the fragment's annotations,
    // while the three offers views use com.tms.android.R.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.swipeLayout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    AssignmentListFragment target = this.target;
    // A second unbind throws, because the first one clears target on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOffersHeader = null;
    target.mOffersRecyclerView = null;
    target.mOffersFooter = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
