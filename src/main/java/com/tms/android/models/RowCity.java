/*
 * Wraps a city row for geocoding: name, state and zip serve as the address parts, and both street
 * lines are null. Coordinates are read and written through the "latitude" and "longitude" fields.
 * getLongitude returns the stored longitude negated, while getLongitudeActualValue returns it as
 * stored. The label defaults to the text built by toString until setLabel overrides it.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

public class RowCity extends TableRow implements Geocodable {
	
	private String mOverrideLabel = null;
	
	public RowCity() {
	}
	
	public String getAddr1() {
		return null;
	}

	public String getAddr2() {
		return null;
	}

	public String getCity() {
		return getString("name");
	}

	public String getState() {
		return getString("state_id");
	}

	public String getZip() {
		return getString("zip_code");
	}

	public String getLatitude() {
		return getString("latitude");
	}

	/**
	 * A stored "97.5" yields "-97.5". A missing or non-numeric value lands in the catch, which
	 * prints the trace and returns null, so callers must handle null.
	 */
	public String getLongitude() {
		//returns the stored longitude with its sign inverted
		try {
			return String.valueOf(Double.valueOf(Double.parseDouble(getLongitudeActualValue())) * -1); 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getLongitudeActualValue() {
		return getString("longitude");
	}

	public String getLabel() {
		return mOverrideLabel == null ? toString() : mOverrideLabel;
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

	@Override
	public String toString() {
		// Each part is appended only when non-empty, so "Dallas", "TX" and "75201" give "Dallas,
		// TX 75201", and a blank state gives "Dallas 75201".
		StringBuilder desc = new StringBuilder( getString("name") );

		if (!Util.isEmptyString(getString("state_id"))) {
			desc.append(", ").append( getString("state_id") );
		}
		
		if (!Util.isEmptyString(getString("zip_code"))) {
			desc.append(" ").append( getString("zip_code") );
		}
		
		return desc.toString();
	}

	@Override
	public Object clone() {
		RowCity row = new RowCity();
		
		if (mDataFormatter != null) {
			row.mDataFormatter = mDataFormatter;
		}
		
		if (!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());
		if (!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());
		if (!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());
		
		// The metadata above is copied only when non-empty, and the copy's own maps then receive
		// every value and child-row entry of this row.
		row.getValues().putAll(getValues());
		
		if (getChildRows().size() > 0) {
			row.getChildRows().putAll(getChildRows());
		}
		
		return row;
	}
}
