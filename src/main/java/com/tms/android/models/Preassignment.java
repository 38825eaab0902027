/*
 * Holds one record of order, move, equipment, schedule and distance values, whose setters take
 * strings and convert them. Dates go through DataFormatter, distances become BigDecimal and the
 * two flags are parsed as booleans. The date getters turn the dates back into text, and each flag
 * also has a Yes/No string getter. clone gives a shallow copy.
 */
package com.tms.android.models;

import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Preassignment implements Cloneable, Serializable {
	private static final long serialVersionUID = -1925816551465881831L;
	private String mCompanyId;
	private int mSequence;
	private String mOrderId;
	private String mMoveId;
	private Date mScheduledArrival;
	private Date mScheduledDelivery;
	private String mOriginCityStateZip;
	private String mDestCityStateZip;
	private String mDriverId;
	private String mTrailerId;
	private String mTractorId;
	private BigDecimal mEmptyDistance;
	private BigDecimal mLoadedDistance;
	private boolean mIsAccepted;
	private boolean mIsZmitted;
	/**
	 * Each instance creates its own formatter, but a clone shares it with the original.
	 */
	private DataFormatter mDataFormatter = new DataFormatter();

	public String getCompanyId() {
		return mCompanyId;
	}
	public void setCompanyId(String companyId) {
		this.mCompanyId = companyId;
	}
	public int getSequence() {
		return mSequence;
	}
	public void setSequence(int sequence) {
		this.mSequence = sequence;
	}
	public String getOrderId() {
		return mOrderId;
	}
	public void setOrderId(String orderId) {
		this.mOrderId = orderId;
	}
	public String getMoveId() {
		return mMoveId;
	}
	public void setMoveId(String moveId) {
		this.mMoveId = moveId;
	}
	public String getScheduledArrival() {
		// Turns the stored Date back into text with the same formatter that parsed it; both date
		// getters pass false as the second argument.
		return mDataFormatter.dateOutConvert(mScheduledArrival, false);
	}
	public void setScheduledArrival(String scheduledArrival) {
		this.mScheduledArrival = mDataFormatter.dateConvert(scheduledArrival);
	}
	public String getScheduledDelivery() {
		return mDataFormatter.dateOutConvert(mScheduledDelivery, false);
	}
	public void setScheduledDelivery(String scheduledDelivery) {
		this.mScheduledDelivery = mDataFormatter.dateConvert(scheduledDelivery);
	}
	public String getOriginCityStateZip() {
		return mOriginCityStateZip;
	}
	public void setOriginCityStateZip(String originCityStateZip) {
		this.mOriginCityStateZip = originCityStateZip;
	}
	public String getDestCityStateZip() {
		return mDestCityStateZip;
	}
	public void setDestCityStateZip(String destCityStateZip) {
		this.mDestCityStateZip = destCityStateZip;
	}
	public String getDriverId() {
		return mDriverId;
	}
	public void setDriverId(String driverId) {
		this.mDriverId = driverId;
	}
	public String getTrailerId() {
		return mTrailerId;
	}
	public void setTrailerId(String trailerId) {
		this.mTrailerId = trailerId;
	}
	public String getTractorId() {
		return mTractorId;
	}
	public void setTractorId(String tractorId) {
		this.mTractorId = tractorId;
	}
	public BigDecimal getEmptyDistance() {
		return mEmptyDistance;
	}
	public void setEmptyDistance(String emptyDistance) {
		// new BigDecimal throws NumberFormatException for non-numeric text and
		// NullPointerException for null, so callers must pass a numeric string.
		this.mEmptyDistance = new BigDecimal(emptyDistance);
	}
	public BigDecimal getLoadedDistance() {
		return mLoadedDistance;
	}
	public void setLoadedDistance(String loadedDistance) {
		this.mLoadedDistance = new BigDecimal(loadedDistance);
	}
	public boolean isAccepted() {
		return mIsAccepted;
	}
	public void setAccepted(String isAccepted) {
		// Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
		// text, such as "Y" or "1", gives false.
		this.mIsAccepted = Boolean.parseBoolean(isAccepted);
	}
	/**
	 * Yes when accepted, otherwise No.
	 */
	public String getIsAcceptedAsString() {
		if (mIsAccepted) {
			return "Yes";
		} else {
			return "No";
		}
	}
	public boolean isZmitted() {
		return mIsZmitted;
	}
	public void setZmitted(String isZmitted) {
		this.mIsZmitted = Boolean.parseBoolean(isZmitted);
	}
	public String getIsZmittedAsString() {
		if (mIsZmitted) {
			return "Yes";
		} else {
			return "No";
		}
	}
	@Override
	public Object clone() {
		try{
			// Object.clone copies fields shallowly, so the Date, BigDecimal and formatter objects
			// are shared between the copies; because the class implements Cloneable, the catch
			// branch is not expected to run.
			return super.clone();
		}
		catch(CloneNotSupportedException e){
			Log.e(Util.getTag(),"Unable to clone preassignment record.");
			return null;
		}
	}
}
