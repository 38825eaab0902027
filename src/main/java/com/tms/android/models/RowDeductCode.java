/*
 * Represents a deduction code row; the type constants are one-letter codes for after-tax,
 * before-tax, earning, per diem and reimbursement kinds. toString shows the id and short
 * description, and clone copies the row into a new RowDeductCode.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

public class RowDeductCode extends TableRow {
	public static final String DEDUCT_TYPE_AFTERTAX = "D";
	public static final String DEDUCT_TYPE_BEFORETAX = "B";
	public static final String DEDUCT_TYPE_EARNING = "E";
	public static final String DEDUCT_TYPE_PERDIEM = "P";
	public static final String DEDUCT_TYPE_REIMBURSE = "R";
		
	@Override
	public String toString() {
		// An id "FUEL" with short description "Fuel advance" shows as "FUEL Fuel advance".
		return getString("id") + " " + getString("short_desc"); 
	}

	@Override
	public Object clone() {
		RowDeductCode row = new RowDeductCode();
		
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
