/*
 * Looks up each view of the grouped-stops detail layout under the given root and stores it in the
 * matching field of the fragment, then sets those fields back to null on unbind. The constructor
 * needs a root that already holds every listed id: Utils.findRequiredViewAsType throws an
 * IllegalStateException when an id is absent, and fails on a view of the wrong class. A binding is
 * spent after one unbind, because the held target is set to null and a second call throws.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class GroupedStopsDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled; it is held only so unbind can reach it, and null marks a
   * binding that has already been cleared.
   */
  private GroupedStopsDetailFragment target;

  /**
   * source is the root searched for every id, usually the view inflated for the fragment; the
   * fragment's fields are usable only after this constructor returns.
   */
  public GroupedStopsDetailFragment_ViewBinding(GroupedStopsDetailFragment target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'mLayout'", CoordinatorLayout.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.cardBack, "field 'mBackground'", CardView.class);
    target.mTvLocationName = Utils.findRequiredViewAsType(source, R.id.tvLocationName, "field 'mTvLocationName'", TextView.class);
    target.mTvStopType = Utils.findRequiredViewAsType(source, R.id.tvStopType, "field 'mTvStopType'", TextView.class);
    target.mTvLocationAddress = Utils.findRequiredViewAsType(source, R.id.tvLocationAddress, "field 'mTvLocationAddress'", TextView.class);
    target.mTvDates = Utils.findRequiredViewAsType(source, R.id.tvDates, "field 'mTvDates'", TextView.class);
    target.mTvAppt = Utils.findRequiredViewAsType(source, R.id.tvAppt, "field 'mTvAppt'", TextView.class);
    target.mTvContactName = Utils.findRequiredViewAsType(source, R.id.tvContactName, "field 'mTvContactName'", TextView.class);
    target.mTvContactPhone = Utils.findRequiredViewAsType(source, R.id.tvContactPhone, "field 'mTvContactPhone'", TextView.class);
    target.mTvPieces = Utils.findRequiredViewAsType(source, R.id.tvPieces, "field 'mTvPieces'", TextView.class);
    target.mTvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'mTvWeight'", TextView.class);
    target.mTvSpots = Utils.findRequiredViewAsType(source, R.id.tvSpots, "field 'mTvSpots'", TextView.class);
    target.mTvBOLHeader = Utils.findRequiredViewAsType(source, R.id.tvBolHeader, "field 'mTvBOLHeader'", TextView.class);
    target.mRecyclerViewStops = Utils.findRequiredViewAsType(source, R.id.stopList, "field 'mRecyclerViewStops'", RecyclerView.class);
    target.mAddBOLButton = Utils.findRequiredViewAsType(source, R.id.btnAddBOLAction, "field 'mAddBOLButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    GroupedStopsDetailFragment target = this.target;
    // Guards against a repeated unbind, which would otherwise silently do nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the held reference before the fields means any later call hits the guard above.
    this.target = null;

    // Dropping every view reference lets the fragment outlive its view hierarchy without keeping
    // the old views reachable.
    target.mLayout = null;
    target.mBackground = null;
    target.mTvLocationName = null;
    target.mTvStopType = null;
    target.mTvLocationAddress = null;
    target.mTvDates = null;
    target.mTvAppt = null;
    target.mTvContactName = null;
    target.mTvContactPhone = null;
    target.mTvPieces = null;
    target.mTvWeight = null;
    target.mTvSpots = null;
    target.mTvBOLHeader = null;
    target.mRecyclerViewStops = null;
    target.mAddBOLButton = null;
  }
}
