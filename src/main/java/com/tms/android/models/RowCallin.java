/*
 * Adds callin-specific readers to a TableRow: location text built from city, state and zip, typed
 * access to child rows, and a clone that copies the row's settings and maps.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

public class RowCallin extends TableRow {

	public String getCityStateZip() {
		// City Dallas, state TX, zip 75201 gives "Dallas, TX 75201"; with no city only the zip is
		// returned, and with no zip a trailing space remains.
		StringBuilder sb = new StringBuilder();
		
		if(!Util.isEmptyString(getString("city_name"))) { 
			sb.append(getString("city_name"));
			sb.append(", ");
			sb.append(getString("state"));
			sb.append(" ");
		}
		
		if(!Util.isEmptyString(getString("zip_code")))
			sb.append(getString("zip_code"));
		
		return sb.toString();
	}
	
	/** Returns the city and state.
	 */
	public String getCityState() {
		if(!Util.isEmptyString(getString("city_name"))) {
			return getString("city_name") + ", " + getString("state");
		}
		
		// A single space, not an empty string, when there is no city.
		return " ";
	}
	
	public RowUsers getEnteredByUser() {
		return (RowUsers)getChildRows().get("enteredByUser");
	}
	
	/**
	 * @return The callin's associated driver or null.
	 */
	public RowDriver getDriver() {
		return (RowDriver)getChildRows().get("driver");
	}
	
	/**
	 * @return The callin's associated tractor or null.
	 */
	public RowTractor getTractor() {
		return (RowTractor)getChildRows().get("tractor");
	}
	
	@Override
	public Object clone() {
		RowCallin row = new RowCallin();
		
		if(mDataFormatter != null)
			row.mDataFormatter = mDataFormatter;
		
		if(!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());
		
		if(!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());
		
		if(!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());
		
		// Entries are copied, but the row objects they point to stay shared with the original.
		row.getValues().putAll(getValues());
		if(getChildRows().size() > 0)
			row.getChildRows().putAll(getChildRows());
		
		return row;
	}
}
