/*
 * Binds the views of a next-stop screen into the matching fields of a NextStopFragment, and later
 * releases them through Butter Knife's Unbinder contract. The constructor looks up each view by id
 * inside the given root view and assigns it to the fragment. unbind() later sets the same fields
 * back to null. The two methods must be called in that order, and unbind() may run only once per
 * binding object. Every field assigned in the constructor has a matching null assignment in
 * unbind(), so a new binding has to be added in both places.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

/**
 * One instance serves one fragment and one inflated view tree. The fields it touches belong to the
 * fragment, not to this object.
 */
public class NextStopFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind(). A null value means the bindings have
   * already been cleared, and unbind() uses that as its guard.
   */
  private NextStopFragment target;

  /**
   * Each call to Utils.findRequiredViewAsType looks up a view by id under source and casts it to
   * the given class. If the view is missing or of another type, it throws an exception whose
   * message uses the quoted field description. The lookups run top to bottom, so if one fails, the
   * fields assigned before it keep their views and the rest stay unassigned.
   */
  public NextStopFragment_ViewBinding(NextStopFragment target, View source) {
    this.target = target;

    // This id and the two list ids further down come from the imported
    // com.tms.android.mcleod2015.R. All the other ids are fully qualified com.tms.android.R ids.
    // Whichever class an id comes from, it has to exist in the layout that was inflated into
    // source.
    target.mBolStatusLayout = Utils.findRequiredViewAsType(source, R.id.bolStatusLayout, "field 'mBolStatusLayout'", RelativeLayout.class);
    target.mImgBolStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.imgBOLStatus, "field 'mImgBolStatus'", ImageView.class);
    target.mBolStatusDescr = Utils.findRequiredViewAsType(source, com.tms.android.R.id.txtBOLStatusDescr, "field 'mBolStatusDescr'", TextView.class);
    // This view is bound as an ImageView even though the field name reads like a button. The class
    // argument has to match the element type actually used in the layout, or the cast check fails.
    target.mBtnToBol = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnToBOLImage, "field 'mBtnToBol'", ImageView.class);
    target.mLayoutRatingHeader = Utils.findRequiredViewAsType(source, com.tms.android.R.id.layoutRatingHeader, "field 'mLayoutRatingHeader'", LinearLayout.class);
    target.mBtnRateReview = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnRateReview, "field 'mBtnRateReview'", Button.class);
    target.mBtnUpdateRateReview = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnUpdateYourReview, "field 'mBtnUpdateRateReview'", Button.class);
    target.mTxtRatingSubtext = Utils.findRequiredViewAsType(source, com.tms.android.R.id.txtRatingHeader, "field 'mTxtRatingSubtext'", TextView.class);
    target.mLayoutOverallRatings = Utils.findRequiredViewAsType(source, com.tms.android.R.id.linearLayoutOverallRatings, "field 'mLayoutOverallRatings'", LinearLayout.class);
    target.mOverallReviewHeader = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lblReviewHeader, "field 'mOverallReviewHeader'", TextView.class);
    // Bound as a RatingBar, so the layout element for overallRatingBar must be a RatingBar or a
    // subclass of it.
    target.mOverallRatingBar = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overallRatingBar, "field 'mOverallRatingBar'", RatingBar.class);
    target.mTxtOverallRating = Utils.findRequiredViewAsType(source, com.tms.android.R.id.txtOverallRating, "field 'mTxtOverallRating'", TextView.class);
    target.mTxtTotalReviews = Utils.findRequiredViewAsType(source, com.tms.android.R.id.txtTotalReviews, "field 'mTxtTotalReviews'", TextView.class);
    target.mOrderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvOrderId, "field 'mOrderId'", TextView.class);
    target.mLocationName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvLocationName, "field 'mLocationName'", TextView.class);
    target.mStopStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopStatus, "field 'mStopStatus'", TextView.class);
    target.mLocationAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvLocationAddress, "field 'mLocationAddress'", TextView.class);
    target.mLocationAddress2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvLocationAddress2, "field 'mLocationAddress2'", TextView.class);
    target.mLocationCSZ = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvLocationCSZ, "field 'mLocationCSZ'", TextView.class);
    target.mContactName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvContactName, "field 'mContactName'", TextView.class);
    target.mContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvContactPhone, "field 'mContactPhone'", TextView.class);
    target.mScheduled = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvScheduled, "field 'mScheduled'", TextView.class);
    target.mArrival = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvArrival, "field 'mArrival'", TextView.class);
    target.mDeparture = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvDeparture, "field 'mDeparture'", TextView.class);
    target.mStopDriverLoad = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvStopDriverLoad, "field 'mStopDriverLoad'", TextView.class);
    target.mWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvWeight, "field 'mWeight'", TextView.class);
    target.mCasesPieces = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvCasesPieces, "field 'mCasesPieces'", TextView.class);
    target.mPallets = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvPallets, "field 'mPallets'", TextView.class);
    target.mCommodity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvCommodity, "field 'mCommodity'", TextView.class);
    target.mBOL = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvBOL, "field 'mBOL'", TextView.class);
    target.mConsigneeRef = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvConsigneeRef, "field 'mConsigneeRef'", TextView.class);
    target.mTempRange = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvTempRange, "field 'mTempRange'", TextView.class);
    target.mDistanceToStop = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvDistanceToStop, "field 'mDistanceToStop'", TextView.class);
    target.mMoveDistance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvMoveDistance, "field 'mMoveDistance'", TextView.class);
    // This section is a LinearLayout, while the two layouts below it are ConstraintLayouts.
    // Changing the element type in the XML means changing the class argument here and the field
    // type in the fragment.
    target.mDriverContactSection = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driverContactSection, "field 'mDriverContactSection'", LinearLayout.class);
    target.mDriverContactLayout = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loDriverContactLayout, "field 'mDriverContactLayout'", ConstraintLayout.class);
    target.mCommodityTrainingLayout = Utils.findRequiredViewAsType(source, com.tms.android.R.id.commodityTrainingLayout, "field 'mCommodityTrainingLayout'", ConstraintLayout.class);
    // Both RecyclerViews come only with their ids here. Layout managers and adapters are not set
    // at this point, so the fragment has to configure them before any rows appear.
    target.mStopNotesList = Utils.findRequiredViewAsType(source, R.id.stopNotesList, "field 'mStopNotesList'", RecyclerView.class);
    target.mReferenceNumbersList = Utils.findRequiredViewAsType(source, R.id.referenceNumbersList, "field 'mReferenceNumbersList'", RecyclerView.class);
    target.mDirections = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvDirections, "field 'mDirections'", TextView.class);
    target.mLoadingInstructions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvLoadingInstructions, "field 'mLoadingInstructions'", TextView.class);
    target.mUnloadingInstructions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tvUnloadingInstructions, "field 'mUnloadingInstructions'", TextView.class);
    // These five buttons are bound without listeners. Any click handling is done by the fragment
    // itself.
    target.mPositionUpdate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnPositionUpdate, "field 'mPositionUpdate'", Button.class);
    target.mRequestRoute = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnRequestRoute, "field 'mRequestRoute'", Button.class);
    target.mTrailerLocator = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnTrlNearStop, "field 'mTrailerLocator'", Button.class);
    target.mCaptureImage = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnCaptureImage, "field 'mCaptureImage'", Button.class);
    target.mCaptureSignature = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnCaptureSignature, "field 'mCaptureSignature'", Button.class);
  }

  @Override
  public void unbind() {
    NextStopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means this binding object no longer holds the fragment, even
    // while the field resets below are still running.
    this.target = null;

    // Setting every field to null leaves the fragment holding no references to these views. Any
    // fragment code that runs after unbind() has to expect nulls in all of them.
    target.mBolStatusLayout = null;
    target.mImgBolStatus = null;
    target.mBolStatusDescr = null;
    target.mBtnToBol = null;
    target.mLayoutRatingHeader = null;
    target.mBtnRateReview = null;
    target.mBtnUpdateRateReview = null;
    target.mTxtRatingSubtext = null;
    target.mLayoutOverallRatings = null;
    target.mOverallReviewHeader = null;
    target.mOverallRatingBar = null;
    target.mTxtOverallRating = null;
    target.mTxtTotalReviews = null;
    target.mOrderId = null;
    target.mLocationName = null;
    target.mStopStatus = null;
    target.mLocationAddress = null;
    target.mLocationAddress2 = null;
    target.mLocationCSZ = null;
    target.mContactName = null;
    target.mContactPhone = null;
    target.mScheduled = null;
    target.mArrival = null;
    target.mDeparture = null;
    target.mStopDriverLoad = null;
    target.mWeight = null;
    target.mCasesPieces = null;
    target.mPallets = null;
    target.mCommodity = null;
    target.mBOL = null;
    target.mConsigneeRef = null;
    target.mTempRange = null;
    target.mDistanceToStop = null;
    target.mMoveDistance = null;
    target.mDriverContactSection = null;
    target.mDriverContactLayout = null;
    target.mCommodityTrainingLayout = null;
    target.mStopNotesList = null;
    target.mReferenceNumbersList = null;
    target.mDirections = null;
    target.mLoadingInstructions = null;
    target.mUnloadingInstructions = null;
    target.mPositionUpdate = null;
    target.mRequestRoute = null;
    target.mTrailerLocator = null;
    target.mCaptureImage = null;
    target.mCaptureSignature = null;
  }
}
