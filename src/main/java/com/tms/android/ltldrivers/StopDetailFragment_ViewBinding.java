/*
 * Connects the stop detail fragment's view fields to the views of its inflated layout, and later
 * releases them. The constructor looks up each id under the given root view, casts the view to the
 * field's type and stores it on the fragment. unbind clears the same fields and the held fragment
 * reference. The constructor must run before the fragment reads any of these fields, and unbind
 * may be called only once per binding.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class StopDetailFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled; it is non-null from construction until unbind, and
     * null afterward marks the binding as cleared.
     */
    private StopDetailFragment target;

    /**
     * Every lookup runs eagerly, so construction fails at the first id that is absent from source
     * or names a view of another type, and the fields assigned before it stay set.
     */
    public StopDetailFragment_ViewBinding(StopDetailFragment target, View source) {
        this.target = target;

        // The field description is put by ButterKnife into the IllegalStateException it throws
        // when the view is missing or has the wrong type, so the message names the fragment field
        // and not only the id.
        target.mLocationName = Utils.findRequiredViewAsType(source, R.id.tvLocationName, "field 'mLocationName'", TextView.class);
        target.mStopStatus = Utils.findRequiredViewAsType(source, R.id.tvStopStatus, "field 'mStopStatus'", TextView.class);
        target.mLocationAddress = Utils.findRequiredViewAsType(source, R.id.tvLocationAddress, "field 'mLocationAddress'", TextView.class);
        target.mLocationAddress2 = Utils.findRequiredViewAsType(source, R.id.tvLocationAddress2, "field 'mLocationAddress2'", TextView.class);
        target.mLocationCSZ = Utils.findRequiredViewAsType(source, R.id.tvLocationCSZ, "field 'mLocationCSZ'", TextView.class);
        target.mContactName = Utils.findRequiredViewAsType(source, R.id.tvContactName, "field 'mContactName'", TextView.class);
        target.mContactPhone = Utils.findRequiredViewAsType(source, R.id.tvContactPhone, "field 'mContactPhone'", TextView.class);
        target.mScheduled = Utils.findRequiredViewAsType(source, R.id.tvScheduled, "field 'mScheduled'", TextView.class);
        target.mArrival = Utils.findRequiredViewAsType(source, R.id.tvArrival, "field 'mArrival'", TextView.class);
        target.mDeparture = Utils.findRequiredViewAsType(source, R.id.tvDeparture, "field 'mDeparture'", TextView.class);
        target.mProNumber = Utils.findRequiredViewAsType(source, R.id.tvProNumber, "field 'mProNumber'", TextView.class);
        target.mPieces = Utils.findRequiredViewAsType(source, R.id.tvPieces, "field 'mPieces'", TextView.class);
        target.mWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'mWeight'", TextView.class);
        target.mSpots = Utils.findRequiredViewAsType(source, R.id.tvSpots, "field 'mSpots'", TextView.class);
        target.mDriverUnloadLabel = Utils.findRequiredViewAsType(source, R.id.tvUnloadLabel, "field 'mDriverUnloadLabel'", TextView.class);
        target.mDriverUnload = Utils.findRequiredViewAsType(source, R.id.tvUnload, "field 'mDriverUnload'", TextView.class);
        target.mCommodity = Utils.findRequiredViewAsType(source, R.id.tvCommodity, "field 'mCommodity'", TextView.class);
        target.mBOL = Utils.findRequiredViewAsType(source, R.id.tvBOL, "field 'mBOL'", TextView.class);
        target.mConsigneeRef = Utils.findRequiredViewAsType(source, R.id.tvConsigneeRef, "field 'mConsigneeRef'", TextView.class);
        target.mTrailerTemp = Utils.findRequiredViewAsType(source, R.id.tvTrailerTemp, "field 'mTrailerTemp'", TextView.class);
        target.mStopDistance = Utils.findRequiredViewAsType(source, R.id.tvStopDistance, "field 'mStopDistance'", TextView.class);
        target.mMoveDistance = Utils.findRequiredViewAsType(source, R.id.tvMoveDistance, "field 'mMoveDistance'", TextView.class);
        target.mMoveDistanceLabel = Utils.findRequiredViewAsType(source, R.id.tvMoveDistanceLabel, "field 'mMoveDistanceLabel'", TextView.class);
        target.mDirections = Utils.findRequiredViewAsType(source, R.id.tvDirections, "field 'mDirections'", TextView.class);
        target.mUnloadingInstructionsLabel = Utils.findRequiredViewAsType(source, R.id.tvUnloadingInstructionsLabel, "field 'mUnloadingInstructionsLabel'", TextView.class);
        target.mUnloadingInstructions = Utils.findRequiredViewAsType(source, R.id.tvUnloadingInstructions, "field 'mUnloadingInstructions'", TextView.class);
        // This id comes from the R class of a different package than the other lookups; the view
        // it names must still be inside source, or construction fails like any other lookup.
        target.mStopNotesList = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.stopNotesList, "field 'mStopNotesList'", RecyclerView.class);
        // Both list fields are bound only as RecyclerView instances; no adapter or layout manager
        // is attached to them here.
        target.mReferenceNumberList = Utils.findRequiredViewAsType(source, R.id.referenceNumberList, "field 'mReferenceNumberList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The reference is copied to a local so the field can be cleared before the fragment's
        // fields are reset.
        StopDetailFragment target = this.target;
        // A second unbind finds the reference already null and throws, so each binding must be
        // unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each view field drops the fragment's references to the old view hierarchy, so
        // the fragment must not read these fields again until a new binding is created.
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
        target.mProNumber = null;
        target.mPieces = null;
        target.mWeight = null;
        target.mSpots = null;
        target.mDriverUnloadLabel = null;
        target.mDriverUnload = null;
        target.mCommodity = null;
        target.mBOL = null;
        target.mConsigneeRef = null;
        target.mTrailerTemp = null;
        target.mStopDistance = null;
        target.mMoveDistance = null;
        target.mMoveDistanceLabel = null;
        target.mDirections = null;
        target.mUnloadingInstructionsLabel = null;
        target.mUnloadingInstructions = null;
        target.mStopNotesList = null;
        target.mReferenceNumberList = null;
    }
}
