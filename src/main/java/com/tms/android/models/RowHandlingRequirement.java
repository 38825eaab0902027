/*
 * Wraps a handling_requirement row that says which of six kinds of extra input a requirement
 * needs, with a title and a stored value for each kind. isExtraRequired ORs the six need flags, so
 * one set flag is enough. The mIsCalledFromAPI flag lives outside the values map. Because clone
 * copies only metadata, values and child rows, the copy's flag is always false.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.util.Date;

public class RowHandlingRequirement extends TableRow {

	private boolean mIsCalledFromAPI;
	
	public RowHandlingRequirement() {
		setTableName("handling_requirement");
		setPrimaryKeyField("hdr_id");
		setDescriptionField("hdr_description");
	}

	@Override
	public Object clone() {
		RowHandlingRequirement newObj = new RowHandlingRequirement();

		if (this.mDataFormatter != null) 				newObj.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName()))				newObj.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField()))			newObj.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField()))		newObj.setDescriptionField(this.getDescriptionField());

		newObj.getValues().putAll(this.getValues());
		
		if (this.getChildRows().size() > 0) 
			newObj.getChildRows().putAll(this.getChildRows());
		
		return newObj;
	}

	/**
	 * Returns the primary key hdr_id as a string, while getUniqueId reads the separate hdr_uid
	 * field as an int.
	 */
	public String getId() {
		return getString("hdr_id");
	}
	
	public int getUniqueId() {
		return getInt("hdr_uid");
	}
	
	public String getTitle() {
		return getString("hdr_title");
	}

	public void setIsCalledFromAPI(boolean isCalledFromAPI){
		this.mIsCalledFromAPI = isCalledFromAPI;
	}
	
	public boolean isCalledFromAPI(){
		return mIsCalledFromAPI;
	}
	
	/**
	 * Stops at the first set flag, checking text, integer, float, date, time and timestamp in that
	 * order.
	 */
	public boolean isExtraRequired() {
		return isTextRequired() ||
				isIntRequired() ||
				isFloatRequired() ||
				isDateRequired() ||
				isTimeRequired() ||
				isTimeStampRequired();
	}
	
	public boolean isTextRequired() {
		return getBoolean("need_text");
	}
	public String getTextTitle() {
		return getString("text_title");
	}
	public String getTextValue() {
		return getString("text_value");
	}

	/**
	 * Each kind has the same layout: a need_ flag, a _title field for its label and a _value
	 * field, e.g. need_integer, integer_title and integer_value.
	 */
	public boolean isIntRequired() {
		return getBoolean("need_integer");
	}
	public String getIntTitle() {
		return getString("integer_title");
	}
	public Integer getIntValue() {
		return getInt("integer_value");
	}
	
	public boolean isFloatRequired() {
		return getBoolean("need_float");
	}
	public String getFloatTitle() {
		return getString("float_title");
	}
	public Double getFloatValue() {
		return getDouble("float_value");
	}
	
	public boolean isDateRequired() {
		return getBoolean("need_date");
	}
	public String getDateTitle() {
		return getString("date_title");
	}
	public Date getDateValue() {
		return getDate("date_value");
	}
	
	public boolean isTimeRequired() {
		return getBoolean("need_time");
	}
	public String getTimeTitle() {
		return getString("time_title");
	}
	public Date getTimeValue() {
		return getDate("time_value");
	}
	
	public boolean isTimeStampRequired() {
		return getBoolean("need_timestamp");
	}
	public String getTimeStampTitle() {
		return getString("timestamp_title");
	}
	public Date getTimestampValue() {
		return getDate("timestamp_value");
	}
	

}
