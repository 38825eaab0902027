/*
 * Fills the fields of one StopAdapter row holder from the inflated stop_listrow view and nulls
 * them on unbind. It has only a constructor that takes a source view, since a row holder has no
 * window. StopAdapter.ViewHolder calls ButterKnife.bind(this, view) with the row it was created
 * for. Each lookup fails if the row layout lacks the id or holds another view type.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class StopAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StopAdapter.ViewHolder target;

  public StopAdapter$ViewHolder_ViewBinding(StopAdapter.ViewHolder target, View source) {
    this.target = target;

    // The five text views show the stop type, status, date, name and city/state/zip.
    target.stopType = Utils.findRequiredViewAsType(source, R.id.stopType, "field 'stopType'", TextView.class);
    target.stopStatus = Utils.findRequiredViewAsType(source, R.id.stopStatus, "field 'stopStatus'", TextView.class);
    target.stopDate = Utils.findRequiredViewAsType(source, R.id.stopDate, "field 'stopDate'", TextView.class);
    target.stopName = Utils.findRequiredViewAsType(source, R.id.stopName, "field 'stopName'", TextView.class);
    target.stopCSZ = Utils.findRequiredViewAsType(source, R.id.stopCSZ, "field 'stopCSZ'", TextView.class);
    // The ratings container, rating bar and two text views are the views setupLocationRatings
    // shows or hides.
    target.mLayoutOverallRatings = Utils.findRequiredViewAsType(source, R.id.linearLayoutOverallReviewsStopList, "field 'mLayoutOverallRatings'", LinearLayout.class);
    target.mOverallRatingBar = Utils.findRequiredViewAsType(source, R.id.overallRatingBarStopList, "field 'mOverallRatingBar'", RatingBar.class);
    target.mTxtOverallRating = Utils.findRequiredViewAsType(source, R.id.txtOverallRatingStopList, "field 'mTxtOverallRating'", TextView.class);
    target.mTxtTotalReviews = Utils.findRequiredViewAsType(source, R.id.txtTotalReviewsStopList, "field 'mTxtTotalReviews'", TextView.class);
  }

  @Override
  public void unbind() {
    StopAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stopType = null;
    target.stopStatus = null;
    target.stopDate = null;
    target.stopName = null;
    target.stopCSZ = null;
    target.mLayoutOverallRatings = null;
    target.mOverallRatingBar = null;
    target.mTxtOverallRating = null;
    target.mTxtTotalReviews = null;
  }
}
