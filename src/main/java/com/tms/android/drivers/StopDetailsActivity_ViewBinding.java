/*
 * Binds the stop-details screen's views to the matching fields of a StopDetailsActivity and wires
 * four of those views to its click handlers. The constructor looks up each view by id under the
 * given root and assigns it to the activity field, so the fields are usable only after it returns.
 * The address views and the contact phone view are also stored here, because unbind must detach
 * their click listeners as well as null every activity field. unbind is meant to be called once,
 * after which the activity no longer references the views.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tms.android.R;

public class StopDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private StopDetailsActivity target;

  /**
   * Each of these four fields keeps one clickable view so unbind can remove its listener; the
   * names are used as they stand.
   */
  private View view7f090a5f;

  private View view7f090a60;

  private View view7f090a61;

  private View view7f090a05;

  /**
   * Uses the window's decor view as the search root, so every id must be somewhere in the
   * activity's inflated layout.
   */
  public StopDetailsActivity_ViewBinding(StopDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with an exception if the id is missing or the view has the wrong type; the
   * quoted text names the field in that error message.
   */
  public StopDetailsActivity_ViewBinding(final StopDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.mLayoutRatingHeader = Utils.findRequiredViewAsType(source, R.id.layoutRatingHeaderDetails, "field 'mLayoutRatingHeader'", LinearLayout.class);
    target.mBtnRateReview = Utils.findRequiredViewAsType(source, R.id.btnRateReviewDetails, "field 'mBtnRateReview'", Button.class);
    target.mBtnUpdateRateReview = Utils.findRequiredViewAsType(source, R.id.btnUpdateYourReviewDetails, "field 'mBtnUpdateRateReview'", Button.class);
    target.mTxtRatingSubtext = Utils.findRequiredViewAsType(source, R.id.txtRatingHeaderDetails, "field 'mTxtRatingSubtext'", TextView.class);
    target.mLayoutOverallRatings = Utils.findRequiredViewAsType(source, R.id.linearLayoutOverallReviewsDetails, "field 'mLayoutOverallRatings'", LinearLayout.class);
    target.mOverallReviewHeader = Utils.findRequiredViewAsType(source, R.id.lblReview, "field 'mOverallReviewHeader'", TextView.class);
    target.mOverallRatingBar = Utils.findRequiredViewAsType(source, R.id.overallRatingBarDetails, "field 'mOverallRatingBar'", RatingBar.class);
    target.mTxtOverallRating = Utils.findRequiredViewAsType(source, R.id.txtOverallRatingDetails, "field 'mTxtOverallRating'", TextView.class);
    target.mTxtTotalReviews = Utils.findRequiredViewAsType(source, R.id.txtTotalReviewsDetails, "field 'mTxtTotalReviews'", TextView.class);
    target.tvManifestOrderNumber = Utils.findRequiredViewAsType(source, R.id.tvManifestOrderNumber, "field 'tvManifestOrderNumber'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvStopName, "field 'tvName'", TextView.class);
    // The view is found and cast in two steps because the same view is also kept and given a
    // listener; the description names both the field and the method so a failure points at both.
    view = Utils.findRequiredView(source, R.id.tvStopAddress1, "field 'tvAddress1' and method 'launchAddress'");
    target.tvAddress1 = Utils.castView(view, R.id.tvStopAddress1, "field 'tvAddress1'", TextView.class);
    view7f090a5f = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a double tap on
    // an address starts launchAddress only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchAddress();
      }
    });
    // Second address line, also routed to launchAddress, so tapping any of the three address views
    // has the same effect.
    view = Utils.findRequiredView(source, R.id.tvStopAddress2, "field 'tvAddress2' and method 'launchAddress'");
    target.tvAddress2 = Utils.castView(view, R.id.tvStopAddress2, "field 'tvAddress2'", TextView.class);
    view7f090a60 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchAddress();
      }
    });
    // City/state/zip view, the third view that triggers launchAddress.
    view = Utils.findRequiredView(source, R.id.tvStopCSZ, "field 'tvCSZ' and method 'launchAddress'");
    target.tvCSZ = Utils.castView(view, R.id.tvStopCSZ, "field 'tvCSZ'", TextView.class);
    view7f090a61 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchAddress();
      }
    });
    target.tvContact = Utils.findRequiredViewAsType(source, R.id.tvStopContact, "field 'tvContact'", TextView.class);
    // Only the contact phone view is wired to launchPhone; the contact name view above it has no
    // click handler.
    view = Utils.findRequiredView(source, R.id.tvContactPhone, "field 'tvContactPhone' and method 'launchPhone'");
    target.tvContactPhone = Utils.castView(view, R.id.tvContactPhone, "field 'tvContactPhone'", TextView.class);
    view7f090a05 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchPhone();
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStopStatus, "field 'tvStatus'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvStopType, "field 'tvType'", TextView.class);
    target.tvSchedArriveEarly = Utils.findRequiredViewAsType(source, R.id.tvStopSchedArrivalEarly, "field 'tvSchedArriveEarly'", TextView.class);
    target.tvSchedArriveLate = Utils.findRequiredViewAsType(source, R.id.tvStopSchedArrivalLate, "field 'tvSchedArriveLate'", TextView.class);
    target.tvActArrival = Utils.findRequiredViewAsType(source, R.id.tvStopActArrival, "field 'tvActArrival'", TextView.class);
    target.tvActDeparture = Utils.findRequiredViewAsType(source, R.id.tvStopActDepart, "field 'tvActDeparture'", TextView.class);
    target.tvCasesPieces = Utils.findRequiredViewAsType(source, R.id.tvCasesPieces, "field 'tvCasesPieces'", TextView.class);
    target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'tvWeight'", TextView.class);
    target.tvVolume = Utils.findRequiredViewAsType(source, R.id.tvVolume, "field 'tvVolume'", TextView.class);
    target.tvHub = Utils.findRequiredViewAsType(source, R.id.tvHub, "field 'tvHub'", TextView.class);
    target.tvDirections = Utils.findRequiredViewAsType(source, R.id.tvDirections, "field 'tvDirections'", TextView.class);
    target.tvLoadingInstructions = Utils.findRequiredViewAsType(source, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'", TextView.class);
    target.tvUnloadingInstructions = Utils.findRequiredViewAsType(source, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'", TextView.class);
    target.tvPalletsIn = Utils.findRequiredViewAsType(source, R.id.tvPalletsIn, "field 'tvPalletsIn'", TextView.class);
    target.tvPalletsOut = Utils.findRequiredViewAsType(source, R.id.tvPalletsOut, "field 'tvPalletsOut'", TextView.class);
    // These two list ids come from the com.tms.android.mcleod2015 R class rather than
    // com.tms.android.R, so both resource sets must provide them.
    target.mStopNotesList = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.stopNotesList, "field 'mStopNotesList'", RecyclerView.class);
    target.mReferenceNumbersList = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.referenceNumbersList, "field 'mReferenceNumbersList'", RecyclerView.class);
    target.mTrailerLocator = Utils.findRequiredViewAsType(source, R.id.btnTrlNearStop, "field 'mTrailerLocator'", Button.class);
    target.mCaptureImage = Utils.findRequiredViewAsType(source, R.id.btnCaptureImage, "field 'mCaptureImage'", Button.class);
    target.mAddGeofences = Utils.findRequiredViewAsType(source, R.id.btnAddGeofences, "field 'mAddGeofences'", Button.class);
    target.mRemoveGeofences = Utils.findRequiredViewAsType(source, R.id.btnRemoveGeofences, "field 'mRemoveGeofences'", Button.class);
  }

  /**
   * Drops every reference this binding set up so the activity no longer holds its views.
   */
  @Override
  public void unbind() {
    StopDetailsActivity target = this.target;
    // A second call finds target already null and throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above holds even if a later step throws.
    this.target = null;

    target.mLayoutRatingHeader = null;
    target.mBtnRateReview = null;
    target.mBtnUpdateRateReview = null;
    target.mTxtRatingSubtext = null;
    target.mLayoutOverallRatings = null;
    target.mOverallReviewHeader = null;
    target.mOverallRatingBar = null;
    target.mTxtOverallRating = null;
    target.mTxtTotalReviews = null;
    target.tvManifestOrderNumber = null;
    target.tvName = null;
    target.tvAddress1 = null;
    target.tvAddress2 = null;
    target.tvCSZ = null;
    target.tvContact = null;
    target.tvContactPhone = null;
    target.tvStatus = null;
    target.tvType = null;
    target.tvSchedArriveEarly = null;
    target.tvSchedArriveLate = null;
    target.tvActArrival = null;
    target.tvActDeparture = null;
    target.tvCasesPieces = null;
    target.tvWeight = null;
    target.tvVolume = null;
    target.tvHub = null;
    target.tvDirections = null;
    target.tvLoadingInstructions = null;
    target.tvUnloadingInstructions = null;
    target.tvPalletsIn = null;
    target.tvPalletsOut = null;
    target.mStopNotesList = null;
    target.mReferenceNumbersList = null;
    target.mTrailerLocator = null;
    target.mCaptureImage = null;
    target.mAddGeofences = null;
    target.mRemoveGeofences = null;

    // Listeners are removed before the stored views are dropped; without this the views would
    // still call back into the activity.
    view7f090a5f.setOnClickListener(null);
    view7f090a5f = null;
    view7f090a60.setOnClickListener(null);
    view7f090a60 = null;
    view7f090a61.setOnClickListener(null);
    view7f090a61 = null;
    view7f090a05.setOnClickListener(null);
    view7f090a05 = null;
  }
}
