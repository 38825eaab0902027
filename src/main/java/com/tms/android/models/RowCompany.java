/*
 * Wraps a company row for geocoding and display. Address and coordinates are read through get,
 * while name, "id" and the LTL flag go through getString and getBoolean. The label is the "name"
 * field unless setLabel overrides it.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

public class RowCompany extends TableRow implements Geocodable {
	
	private String mOverrideLabel = null;
	
	public String getAddr1() {
		return get("address1");
	}

	public String getAddr2() {
		return get("address2");
	}

	public String getCity() {
		return get("city");
	}

	public String getState() {
		return get("state");
	}

	public String getZip() {
		return get("zip");
	}

	public String getLatitude() {
		return get("latitude");
	}

	public String getLongitude() {
		return get("longitude");
	}

	public String getLabel() {
		return mOverrideLabel == null ? getString("name") : mOverrideLabel;
	}
	
	public void setLabel(String label) {
		mOverrideLabel = label;
	}
	
	public void setLatitude(String coord) {
		put("latitude", coord);
	}

	public void setLongitude(String coord) {
		put("longitude", coord);
	}
	
	/**
	 * Any code other than "A" or "B", including an empty one, maps to "Both". A null type throws,
	 * since a string switch cannot take null.
	 */
	public static String getTypeDescription(String type) {
		switch (type) {
			case "A": return "Asset";
			case "B": return "Brokerage";
			default: return "Both";
		}
	}
	
	public String getName() {
		return getString("name");
	}
	
	public String getScac() {
		return getString("id");
	}
	
	@Override
	public Object clone() {
		RowCompany row = new RowCompany();
		
		if (mDataFormatter != null) {
			row.mDataFormatter = mDataFormatter;
		}
		
		if (!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());
		if (!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());
		if (!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());
		
		// The values and child-row entries are copied into the new row's own maps after the
		// non-empty metadata has been set.
		row.getValues().putAll(getValues());
		
		if (getChildRows().size() > 0) {
			row.getChildRows().putAll(getChildRows());
		}
		
		return row;
	}

	public boolean isLTL() {
		// A row without "ltl_company" counts as not LTL.
		return getBoolean("ltl_company", false);
	}
}
