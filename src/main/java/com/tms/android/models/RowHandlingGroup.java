/*
 * Wraps a hdr_x_fgp row keyed by hdr_uid, whose fgp_uid field matches a freight group's id. Child
 * rows under the handling_requirement alias resolve to RowHandlingRequirement, while
 * getHandlingRequirements returns the list stored under handlingRequirement. The remaining methods
 * come in pairs: a typed read of one optional value field, and a has-check built on that read.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.util.Date;
import java.util.List;

public class RowHandlingGroup extends TableRow {

	public RowHandlingGroup() {
		setTableName("hdr_x_fgp");
		setPrimaryKeyField("hdr_uid");
		setDescriptionField("fgp_uid");
	}
	
	/**
	 * Returns the child TableRow class for the given alias.
	 */
	@Override
	public Class<? extends TableRow> getChildClass(String alias) {
		if ("handling_requirement".equals(alias)) {
			return RowHandlingRequirement.class;
		}
		return super.getChildClass(alias);
	}
	
	
	@Override
	public Object clone() {
		RowHandlingGroup newObj = new RowHandlingGroup();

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
	 * Returns null when no handlingRequirement child list has been stored.
	 */
	public List<RowHandlingRequirement> getHandlingRequirements() {
		return (List) this.getChildRows().get("handlingRequirement");
	}
	
	public int getFreightGroupId() {
		return getInt("fgp_uid");
	}


	/**
	 * An empty string counts as no text value, the same as a missing one.
	 */
	public boolean hasTextValue() {
		return !Util.isEmptyString(getTextValue());
	}
	public String getTextValue() {
		return getString("text_value");
	}

	public boolean hasIntValue() {
		return getIntValue() != null;
	}

	public Integer getIntValue() {
		return getInt("integer_value");
	}
	
	public boolean hasFloatValue() {
		return getFloatValue() != null;
	}

	public Double getFloatValue() {
		return getDouble("float_value");
	}
	
	public boolean hasDateValue() {
		return getDateValue() != null;
	}

	/**
	 * Date, time and timestamp values all come through getDate and differ only in the field read.
	 */
	public Date getDateValue() {
		return getDate("date_value");
	}
	
	public boolean hasTimeValue() {
		return getTimeValue() != null;
	}

	public Date getTimeValue() {
		return getDate("time_value");
	}
	
	public boolean hasTimestampValue() {
		return getTimestampValue() != null;
	}

	public Date getTimestampValue() {
		return getDate("timestamp_value");
	}
	
	
	
}
