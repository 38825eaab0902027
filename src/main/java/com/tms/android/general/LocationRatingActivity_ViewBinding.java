/*
 * Connects LocationRatingActivity to its layout. The constructor looks up every annotated view
 * under a root view, stores each in the matching field and wires the submit button to
 * btnLocationRatingSubmit. unbind reverses this by nulling the fields and removing the click
 * listener. The binding holds its target only until unbind is called.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.YesNoToggle;

public class LocationRatingActivity_ViewBinding implements Unbinder {
  private LocationRatingActivity target;

  /**
   * Kept so unbind can detach the click listener set on the submit button.
   */
  private View btnSubmitView;

  public LocationRatingActivity_ViewBinding(LocationRatingActivity target) {
    // Without an explicit root, views are searched under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LocationRatingActivity_ViewBinding(final LocationRatingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup names its field in the description string, which Butterknife puts in the error
    // it throws when the view is missing or of the wrong type.
    target.mRateReview = Utils.findRequiredViewAsType(source, R.id.locationRatingBarOverall, "field 'mRateReview'", RatingBar.class);
    target.mLoadNumber = Utils.findRequiredViewAsType(source, R.id.txtLocationRatingLoadNumber, "field 'mLoadNumber'", TextView.class);
    target.mLocationAddress = Utils.findRequiredViewAsType(source, R.id.txtLocationRatingLocation, "field 'mLocationAddress'", TextView.class);
    target.mLocationAddressTwo = Utils.findRequiredViewAsType(source, R.id.txtLocationRatingLocation2, "field 'mLocationAddressTwo'", TextView.class);
    target.mRecommendYes = Utils.findRequiredViewAsType(source, R.id.locationRatingQ4isYes, "field 'mRecommendYes'", YesNoToggle.class);
    target.mRecommendNo = Utils.findRequiredViewAsType(source, R.id.locationRatingQ4isNo, "field 'mRecommendNo'", YesNoToggle.class);
    target.mComments = Utils.findRequiredViewAsType(source, R.id.locationRatingComments, "field 'mComments'", TextView.class);
    // The submit button is found as a plain View first, so the same reference can be cast into the
    // field, kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.btnLocationRatingSubmit, "field 'mBtnSubmit' and method 'btnLocationRatingSubmit'");
    target.mBtnSubmit = Utils.castView(view, R.id.btnLocationRatingSubmit, "field 'mBtnSubmit'", Button.class);
    btnSubmitView = view;
    // Butterknife's debouncing listener drops repeated clicks posted in quick succession, so a
    // rapid double tap does not call btnLocationRatingSubmit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnLocationRatingSubmit();
      }
    });
    target.mLinearLayoutQ1 = Utils.findRequiredViewAsType(source, R.id.linearLayoutQ1, "field 'mLinearLayoutQ1'", LinearLayout.class);
    target.mQuestionOneText = Utils.findRequiredViewAsType(source, R.id.txtLocationRatingQ1, "field 'mQuestionOneText'", TextView.class);
    target.mQuestionOneRating = Utils.findRequiredViewAsType(source, R.id.locationRatingBarQ1, "field 'mQuestionOneRating'", RatingBar.class);
    target.mLinearLayoutQ2 = Utils.findRequiredViewAsType(source, R.id.linearLayoutQ2, "field 'mLinearLayoutQ2'", LinearLayout.class);
    target.mQuestionTwoText = Utils.findRequiredViewAsType(source, R.id.txtLocationRatingQ2, "field 'mQuestionTwoText'", TextView.class);
    target.mQuestionTwoRating = Utils.findRequiredViewAsType(source, R.id.locationRatingBarQ2, "field 'mQuestionTwoRating'", RatingBar.class);
    target.mLinearLayoutQ3 = Utils.findRequiredViewAsType(source, R.id.linearLayoutQ3, "field 'mLinearLayoutQ3'", LinearLayout.class);
    target.mQuestionThreeText = Utils.findRequiredViewAsType(source, R.id.txtLocationRatingQ3, "field 'mQuestionThreeText'", TextView.class);
    target.mQuestionThreeRating = Utils.findRequiredViewAsType(source, R.id.locationRatingBarQ3, "field 'mQuestionThreeRating'", RatingBar.class);
    target.mQuestionProgressBar = Utils.findRequiredViewAsType(source, R.id.questionProgressBar, "field 'mQuestionProgressBar'", ProgressBar.class);
    target.mLinearLayoutBody = Utils.findRequiredViewAsType(source, R.id.linearLayoutBody, "field 'mLinearLayoutBody'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LocationRatingActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views held by the activity.
    target.mRateReview = null;
    target.mLoadNumber = null;
    target.mLocationAddress = null;
    target.mLocationAddressTwo = null;
    target.mRecommendYes = null;
    target.mRecommendNo = null;
    target.mComments = null;
    target.mBtnSubmit = null;
    target.mLinearLayoutQ1 = null;
    target.mQuestionOneText = null;
    target.mQuestionOneRating = null;
    target.mLinearLayoutQ2 = null;
    target.mQuestionTwoText = null;
    target.mQuestionTwoRating = null;
    target.mLinearLayoutQ3 = null;
    target.mQuestionThreeText = null;
    target.mQuestionThreeRating = null;
    target.mQuestionProgressBar = null;
    target.mLinearLayoutBody = null;

    // Removing the listener stops the button from calling into an unbound activity.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
