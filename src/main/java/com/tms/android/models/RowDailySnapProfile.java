/*
 * Extends the daily brokerage profile with a readable form of the nonrevenue basis code and keeps
 * the inherited revenue basis lookups. clone is redefined so the copy is a RowDailySnapProfile
 * rather than the parent type.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

public class RowDailySnapProfile extends RowDailyBrokProfile {
	private static final long serialVersionUID = 6357983250223424517L;

	public String getNonRevenueBasis() {
		String basis = getString("nonrevenue_basis");
		
		// Case-insensitive like the parent's lookups, so "t" gives "Tractor fleet". Any other
		// value comes back unchanged.
		if ("R".equalsIgnoreCase(basis)) {
			return "Revenue code";
		} else if ("T".equalsIgnoreCase(basis)) {
			return "Tractor fleet";
		} else if ("D".equalsIgnoreCase(basis)) {
			return "Driver group";
		} else {
			return basis;
		}
	}
	
	@Override
	public Object clone() {
		super.clone();
		
		RowDailySnapProfile row = new RowDailySnapProfile();
		
		if (mDataFormatter != null) {
			row.mDataFormatter = mDataFormatter;
		}
		
		if (!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());
		if (!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());
		if (!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());
		
		row.getValues().putAll(getValues());
		
		if (getChildRows().size() > 0) {
			row.getChildRows().putAll(getChildRows());
		}
		
		return row;
	}	
}
