/*
 * Represents one row of the "users" table, keyed by "id" and described by "name", whose
 * "web_user_type" code sets what kind of user it is. The is* checks compare that code with the
 * type constants. Comments and a driver record are kept as entries in the inherited child-row map,
 * under "comments" and "driver". Two static fields hold a process-wide current user and parent
 * row; they stay null until their setters run.
 */
package com.tms.android.models;

import android.content.Context;

import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class RowUsers extends TableRow implements Commentable {
	public static final String CUSTOMER_TYPE = "C";
	public static final String AGENT_TYPE = "A";
	public static final String CARRIER_TYPE = "R";
	public static final String DRIVER_TYPE = "D";
	public static final String LMEUSER_TYPE = "U";
	public static final String LOCATION_TYPE = "L";

	/**
	 * Same letter as LMEUSER_TYPE; returned by getCommentRowType to tag this row kind for
	 * comments.
	 */
	public static final String ROW_TYPE = "U";

	private static RowUsers sCurrentUser = null;
	private static TableRow sParentRow = null;

	public static RowUsers getCurrentUser() {
		return sCurrentUser;
	}

	public static void setCurrentUser(RowUsers currentUser) {
		sCurrentUser = currentUser;
	}

	public RowUsers() {
		setDefaultValues();
	}

	private void setDefaultValues() {
		this.setTableName("users");
		this.setPrimaryKeyField("id");
		this.setDescriptionField("name");
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public List<RowComment> getComments() {
		// Null until setComments has stored a list, so addComment throws a NullPointerException
		// before that.
		return (List<RowComment>) getChildRows().get("comments");
	}

	@Override
	public void setComments(List<RowComment> comments) {
		getChildRows().put("comments", comments);        
	}

	@Override
	public void addComment(RowComment comment) {
		this.getComments().add(comment);
	}

	/**
	 * Mutates the given map in place and returns it. Replacing the values of existing keys while
	 * iterating does not change the map's structure, so no ConcurrentModificationException occurs.
	 * For example, "a b&c" becomes "a+b%26c". A null value makes URLEncoder throw.
	 */
	public static HashMap<String, String> buildSearchXml(HashMap<String, String> xmlData) {
		// URL encode the values
		for(String k : xmlData.keySet()) {
			try {
				xmlData.put(k, URLEncoder.encode(xmlData.get(k), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch is not expected to run.
				throw new AssertionError("UTF-8 is unknown");
			}
		}

		return xmlData;
	}

	/**
	 * Values go into a fresh map, but child-row entries are shared, so both rows hold the same
	 * comment list. listChildren is not copied, so getChildren(name) on the clone returns null.
	 */
	@Override
	public Object clone() {
		RowUsers newone = new RowUsers();

		if (mDataFormatter != null) {
			newone.mDataFormatter = mDataFormatter;
		}
		if (Util.isEmptyString(getTableName()) == false) {
			newone.setTableName(getTableName());
		}
		if (Util.isEmptyString(getPrimaryKeyField()) == false) {
			newone.setPrimaryKeyField(getPrimaryKeyField());
		}
		if (Util.isEmptyString(getDescriptionField()) == false) {
			newone.setDescriptionField(getDescriptionField());
		}
		newone.getValues().putAll(getValues());

		// Copy children too
		if (getChildRows().size() > 0) {
			newone.getChildRows().putAll(getChildRows());
		}

		return newone;
	}

	public String getWebUserType() {
		// Missing or empty gives "", which makes every is* check false.
		return getString("web_user_type");
	}

	public boolean isLMEUser() {
		return LMEUSER_TYPE.equalsIgnoreCase(getWebUserType());
	}

	public boolean isDriver() {
		return DRIVER_TYPE.equalsIgnoreCase(getWebUserType());
	}

	public boolean isCarrier() {
		return CARRIER_TYPE.equalsIgnoreCase(getWebUserType());
	}

	public static boolean isCarrierDriver(Context ctx) {
		// Decided by PINs stored on the device, not by any user row's type.
		return new PINUtil(ctx).hasAnyPINs();		
	}

	public boolean isCustomer() {
		return CUSTOMER_TYPE.equalsIgnoreCase(getWebUserType());
	}

	public String getTypeMasterCode() {
		return getString("type_number");
	}

	public static void setParentRow(TableRow parentListItem) {
		sParentRow = parentListItem;
	}

	public static TableRow getParentRow() {
		return sParentRow;
	}

	public RowDriver getDriver() {
		// Null when no "driver" entry exists; an entry of another class throws ClassCastException.
		return (RowDriver)getChildRows().get("driver");
	}

	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

}
