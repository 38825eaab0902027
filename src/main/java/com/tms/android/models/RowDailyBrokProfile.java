/*
 * Turns the single-letter revenue date basis and revenue goal basis codes of a profile row into
 * display text. clone builds a new row of this type carrying the same metadata, values and child
 * rows.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

public class RowDailyBrokProfile extends TableRow {
	private static final long serialVersionUID = 6948527549860093633L;

	public String getRevenueDateBasis() {
		String basis = getString("revenue_date_basis");
		
		// Matching ignores case, so "b" and "B" both give "Bill date". An unknown code, an empty
		// string or null is returned as stored.
		if ("B".equalsIgnoreCase(basis)) {
			return "Bill date";
		} else if ("D".equalsIgnoreCase(basis)) {
			return "Delivery date";
		} else if ("S".equalsIgnoreCase(basis)) {
			return "Ship date";
		} else {
			return basis;
		}
	}
	
	public String getRevenueGoalBasis() {
		String basis = getString("revenue_goal_basis");
		
		// The goal basis follows the same rule, so "f" yields "Linehaul and fuel surcharge".
		if ("L".equalsIgnoreCase(basis)) {
			return "Linehaul";
		} else if ("F".equalsIgnoreCase(basis)) {
			return "Linehaul and fuel surcharge";
		} else if ("T".equalsIgnoreCase(basis)) {
			return "Total charges";
		} else {
			return basis;
		}
	}
	
	@Override
	public Object clone() {
		super.clone();
		
		RowDailyBrokProfile row = new RowDailyBrokProfile();
		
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
