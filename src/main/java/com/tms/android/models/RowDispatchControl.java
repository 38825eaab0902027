/*
 * Keeps one dispatch control row in a static field that setInstance replaces and getInstance
 * returns, null until set. It reads the warning values as integers.
 */
package com.tms.android.models;

public class RowDispatchControl extends TableRow {
	private static final long serialVersionUID = -2167376358391350233L;
	static TableRow ROW;
	
	private RowDispatchControl() {
	}
	
	public static TableRow getInstance() {
		return ROW;
	}
	
	public static void setInstance(TableRow row) {
		ROW = row;
	}
	
	public int getPickupWarning() {
		return getInt("pickup_warning");
	}
	
	public int getDeliveryWarning() {
		return getInt("delivery_warning");
	}
}
