/*
 * Represents one row of the driver_lane table, keyed by "driver_id", with getters for origin,
 * destination, their types and the equipment type. A parent row and a current user are held in
 * static fields, so each holds a single value shared by every instance, and both are null until
 * set.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RowDriverLane extends TableRow {
	public static final String ROW_TYPE = "L";
	public static final String DRIVER_TYPE = "D";
	/**
	 * Static, so setParentRow replaces the parent for all lanes at once.
	 */
	private static TableRow sParentRow;
	private static RowUsers sCurrentUser;

	public static RowUsers getCurrentUser() {
		return sCurrentUser;
	}

	public static void setCurrentUser(RowUsers value) {
		RowDriverLane.sCurrentUser = value;
	}

	public RowDriverLane() {
		super();
		setDefaultValues();
	}

	private void setDefaultValues() {
		setTableName("driver_lane");
		setPrimaryKeyField("driver_id");
	}

	/**
	 * Replaces every value with its UTF-8 URL encoding in place and returns the same map. Unlike
	 * RowDriver's version, no value is translated and empty values are encoded too. Putting under
	 * existing keys while iterating adds or removes no keys, so the loop over keySet is not
	 * disturbed.
	 */
	public static HashMap<String, String> buildSearchXml(HashMap<String, String> aHashMap) {
		for (String key : aHashMap.keySet()) {
			try {
				aHashMap.put(key, java.net.URLEncoder.encode(aHashMap.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				// Should never happen
				throw new AssertionError("UTF-8 is unknown");
			}
		}

		return aHashMap;
	}

	public String getId() {
		return getString("id");
	}

	public String getDestination_type() {
		return getString("destination_type");
	}
	
	public String getOrigin_type() {
		return getString("origin_type");
	}

	public String getDestination() {
		return getString("destination");
	}

	public String getOrigin() {
		return getString("origin");
	}

	public String getDriverID() {
		return getString("driver_id");
	}

	public String getEquipment_type() {
		return getString("equipment_type");
	}

	public static void setParentRow(TableRow aValue) {
		RowDriverLane.sParentRow = aValue;
	}

	public static TableRow getParentRow() {
		return sParentRow;
	}

	/**
	 * Follows the same copy rule as RowDriver.clone: it builds a fresh instance and copies names
	 * only when non-empty. Value entries are copied into the new map, while child lists stay
	 * shared by reference.
	 */
	public Object clone() {
		super.clone();

		RowDriverLane newObject = new RowDriverLane();
		if (mDataFormatter != null) {
			newObject.mDataFormatter = mDataFormatter;
		}
		
		if (!Util.isEmptyString(getTableName())) {
			newObject.setTableName(getTableName());
		}

		if (!Util.isEmptyString(getPrimaryKeyField())) {
			newObject.setPrimaryKeyField(getPrimaryKeyField());
		}

		if (!Util.isEmptyString(getDescriptionField())) {
			newObject.setDescriptionField(getDescriptionField());
		}

		newObject.getValues().putAll(this.getValues());

		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows());
		}

		return newObject;
	}

}
