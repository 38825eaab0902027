/*
 * Holds the choices for sending one rate confirmation. These are the template, movement, carrier
 * and contact it is for, the contact's email and fax, a memo, and whether to fax, email or print
 * it. The getters and setters do no checks, so any String field may be null or empty. Instances
 * can be serialized and copied with clone.
 */
package com.tms.android.dsp.report;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

public class RateConfirmation implements Cloneable, Serializable {
	
	/**
	 * Kept fixed so that stored serialized instances can still be read after the class is rebuilt;
	 * changing it makes those instances unreadable.
	 */
	private static final long serialVersionUID = 1740433050865335107L;
	
	private String mCompanyId;
	
	private int mTemplateNumber;
	private String mTemplateDescription;
	private String mMovementId;
	private String mCarrierId;
	private String mContactId;
	private String mContactName;
	private String mContactEmail;
	private String mContactFax;
	private String mMemo;
	
	/**
	 * By default a confirmation is only printed; fax and email stay off until they are set.
	 */
	private boolean mSendFax = false;
	private boolean mSendEmail = false;
	private boolean mPrint = true;
	
	public String getCompanyId() {
		return mCompanyId;
	}
	public void setCompanyId(String companyId) {
		this.mCompanyId = companyId;
	}
	
	public int getTemplateNumber() {
		return mTemplateNumber;
	}
	public void setTemplateNumber(int templateNumber) {
		this.mTemplateNumber = templateNumber;
	}
	public String getTemplateDescription() {
		return mTemplateDescription;
	}
	public void setTemplateDescription(String templateDescription) {
		this.mTemplateDescription = templateDescription;
	}
	public String getMovementId() {
		return mMovementId;
	}
	public void setMovementId(String movementId) {
		this.mMovementId = movementId;
	}
	public String getCarrierId() {
		return mCarrierId;
	}
	public void setCarrierId(String carrierId) {
		this.mCarrierId = carrierId;
	}
	public String getContactName() {
		return mContactName;
	}
	public void setContactName(String contactName) {
		this.mContactName = contactName;
	}
	public String getContactEmail() {
		return mContactEmail;
	}
	public void setContactEmail(String contactEmail) {
		this.mContactEmail = contactEmail;
	}
	public String getContactFax() {
		return mContactFax;
	}
	public void setContactFax(String contactFax) {
		this.mContactFax = contactFax;
	}
	public String getMemo() {
		return mMemo;
	}
	public void setMemo(String memo) {
		this.mMemo = memo;
	}

	public boolean isSendFax() {
		return mSendFax;
	}
	public void setSendFax(boolean sendFax) {
		this.mSendFax = sendFax;
	}
	public boolean isSendEmail() {
		return mSendEmail;
	}
	public void setSendEmail(boolean sendEmail) {
		this.mSendEmail = sendEmail;
	}
	public boolean isPrint() {
		return mPrint;
	}
	public void setPrint(boolean print) {
		this.mPrint = print;
	}
	
	public String getContactId() {
		return mContactId;
	}

	public void setContactId(String contactId) {
		this.mContactId = contactId;
	}
	
	@Override
	public Object clone() {
		try {
			// Object.clone copies field by field. Every field here is a String or a primitive, and
			// Strings cannot change, so setting a field on the copy never affects the original.
			return super.clone();
		} catch(CloneNotSupportedException e) {
			// Callers receive null on this path and must cast any result from Object to
			// RateConfirmation.
			Log.e(Util.getTag(), "Unable to clone Rate Confirmation record.");
			
			return null;
		}
	}
}
