/*
 * Wraps one record of the driver table as a TableRow keyed by "id". Named getters expose its
 * fields, and its comments, contacts and payee come from the inherited child-row map under the
 * keys "comments", "contacts" and "payee". The row type code "D" identifies it to both the comment
 * and the contact interfaces. Display text is built from the fields each time it is asked for: the
 * label falls back to toString, which joins the id with getFullName. Two static helpers need no
 * instance: buildSearchXml rewrites a map of search criteria in place, and convertToHours
 * reformats decimal hours according to a dispatch-control setting.
 */
package com.tms.android.models;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.parsers.AddressStringParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowDriver extends TableRow implements Commentable, Contactable, Geocodable {

	private static final long serialVersionUID = -5026277791918740141L;

	/**
	 * Label set through setLabel; while it is null, getLabel derives the text from toString
	 * instead.
	 */
	private String mOverrideLabel = null;
	public static final String ROW_TYPE = "D";

	public RowDriver() {
		super();
		setPrimaryKeyField("id");
		setTableName("driver");
	}

	public String getId() {
		return getString("id");
	}

	@SuppressWarnings("unchecked")
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	public void setComments(List<RowComment> value) {
		getChildRows().put("comments", value);
	}

	/**
	 * Appends to whatever list getComments returns, so a list must already be stored under
	 * "comments" (for example by setComments) before this is called.
	 */
	public void addComment(RowComment value) {
		getComments().add(value);
	}

	@SuppressWarnings("unchecked")
	public List<TableRow> getContacts() {
		return (List<TableRow>) getChildRows().get("contacts");
	}

	public String getAddr1() {
		return getString("address");
	}

	public String getAddr2() {
		// No second address field is read; the second line is always the empty string.
		return "";
	}

	public String getCity() {
		return getString("city");
	}

	public String getState() {
		return getString("state");
	}

	public String getZip() {
		return getString("zip");
	}

	public String getLatitude() {
		return getString("latitude");
	}

	public String getLongitude() {
		return getString("longitude");
	}

	public void setLatitude(String value) {
		setString("latitude", value);
	}

	public void setLongitude(String value) {
		setString("longitude", value);
	}

	@Override
	public String getLabel() {
		if (mOverrideLabel == null) {
			return this.toString();
		} else {
			return mOverrideLabel;
		}
	}

	@Override
	public void setLabel(String value) {
		mOverrideLabel = value;
	}

	/**
	 * Maps the stored sex code to a selection index: "M" gives 1, "F" gives 2, and an empty or any
	 * other value gives 0.
	 */
	public int getSexIndex() {
		int returnInt = 0;

		String strSex = getString("sex");
		if (!Util.isEmptyString(strSex)) {
			if ("M".equals(strSex)) {
				returnInt = 1;
			} else if ("F".equals(strSex)) {
				returnInt = 2;
			}
		}

		return returnInt;
	}
	
	public String getCurrentEqpGrpID() {
		return getString("currenteqpgrpid");
	}

	/**
	 * Same scheme for "type_of": "O" gives 1, "C" gives 2, and anything else gives 0.
	 */
	public int getTypeIndex() {
		int returnInt = 0;

		String strType = getString("type_of");
		if (!Util.isEmptyString(strType)) {
			if ("O".equals(strType)) {
				returnInt = 1;
			} else if ("C".equals(strType)) {
				returnInt = 2;
			}
		}

		return returnInt;
	}

	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	@Override
	public String getContactRowType() {
		return ROW_TYPE;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString("id"));
		builder.append(" : ");
		builder.append(this.getFullName());

		return builder.toString();
	}

	/**
	 * Joins "first_name" and "name" with one space and skips empty parts, so first name F and name
	 * N give "F N", and name N alone gives "N".
	 */
	public String getFullName() {
		StringBuilder builder = new StringBuilder();
		if (!Util.isEmptyString(getString("first_name"))) {
			builder.append(getString("first_name")).append(" ");
		}

		if (!Util.isEmptyString(getString("name"))) {
			builder.append(getString("name"));
		}

		return builder.toString();
	}

	/**
	 * Formats as "city, state zip". The state is written only together with a non-empty city, so
	 * an empty city yields just the zip.
	 */
	public String getCSZ() {
		StringBuilder builder = new StringBuilder();
		if (!Util.isEmptyString(getString("city"))) {
			builder.append(getString("city")).append(", ").append(getString("state")).append(" ");
		}

		if (!Util.isEmptyString(getString("zip"))) {
			builder.append(getString("zip"));
		}

		return builder.toString();
	}

	/**
	 * Rewrites the criteria in place and returns the same map; empty values are left untouched.
	 * Yes/No fields become "Y"/"N" (other text is kept as typed), "Male" becomes "M" and any other
	 * sex "F", and "Owner" becomes "O" and any other type "C". Every resulting value except csz is
	 * then URL-encoded in UTF-8, so "Yes" ends as "Y" and "Main St" as "Main+St".
	 */
	public static HashMap<String, String> buildSearchXml(HashMap<String, String> aHashMap) {
		// Iterates over a snapshot of the keys because the csz branch adds city, state and zip and
		// removes csz; keys added this way are not visited by the loop.
		for (String key : new ArrayList<>(aHashMap.keySet())) {
			if (!Util.isEmptyString(aHashMap.get(key))) {

				String value = null;
				switch (key) {
				case "doubles_certified":
				case "is_active":
				case "hazmat_date":
					value = aHashMap.get(key).equals("Yes") ? "Y" : aHashMap.get(key).equals("No") ? "N" : null;
					break;
				case "sex":
					value = aHashMap.get(key).equals("Male") ? "M" : "F";
					break;
				case "type_of":
					value = aHashMap.get(key).equals("Owner") ? "O" : "C";
					break;
				}

				// A combined city/state/zip string is split by AddressStringParser into separate
				// entries. If parsing returns null, csz stays in the map as typed and is not
				// encoded.
				if (key.equals("csz")) {
					Map<AddressStringParser.AddressComponent, String> result = AddressStringParser
							.parseAddress(aHashMap.get(key));
					if (result != null) {
						if (result.containsKey(AddressStringParser.AddressComponent.CITY)) {
							aHashMap.put("city", result.get(AddressStringParser.AddressComponent.CITY));
						}

						if (result.containsKey(AddressStringParser.AddressComponent.STATE)) {
							aHashMap.put("state", result.get(AddressStringParser.AddressComponent.STATE));
						}

						if (result.containsKey(AddressStringParser.AddressComponent.ZIP)) {
							aHashMap.put("zip", result.get(AddressStringParser.AddressComponent.ZIP));
						}
						aHashMap.remove("csz");
					}					
				} else {
					try {
						// No mapping applied, or a Yes/No field held other text, so the raw value
						// is encoded instead.
						if (value == null) {
							value = aHashMap.get(key);
						}
						aHashMap.put(key, java.net.URLEncoder.encode(value, "UTF-8"));
					} catch (UnsupportedEncodingException ex) {
						// Should never happen
						throw new AssertionError("UTF-8 is unknown");
					}
				}
			}
		}

		return aHashMap;
	}

	/**
	 * Builds the copy from a fresh RowDriver rather than from the result of super.clone(). The
	 * formatter and the table, key and description names are copied only when set, so empty names
	 * keep the constructor defaults. Value entries are copied into the new map, but child lists
	 * are put by reference and stay shared with this row.
	 */
	public Object clone() {
		super.clone();

		RowDriver newObject = new RowDriver();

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

	/**
	 * Returns the value unchanged when the dispatch setting "driverhours_format" is "D", which is
	 * also the default when it is unset. Otherwise it turns decimal hours into "HH:MM": 7.5 gives
	 * hours 7 and 0.5 × 6 / 10 = 0.30 after half-up rounding to two places, whose digits after the
	 * point are "30", so the result is "07:30". Text that fails to parse is logged and treated as
	 * 0, giving "00:00".
	 */
	public static String convertToHours(String value) {
		if (RowDispatchControl.getInstance().getString("driverhours_format", "D").equals("D"))
			return value;
		if (value.equals(""))
			return "";
		double purehours = 0;
		try {
			purehours = Double.parseDouble(value);
		} catch (Throwable e1) {
			Log.e(Util.getTag(), "Exception on getFormatedHoursMinutesString [" + e1 + "]");
		}
		BigDecimal hours = new BigDecimal((int) purehours);
		BigDecimal minutes = new BigDecimal((purehours - (int) purehours) * 6.0 / 10.0)
				.divide(new BigDecimal(1), 2, BigDecimal.ROUND_HALF_UP);
		String Shours = String.valueOf(hours.intValue());
		String Sminutes = minutes.toString().substring(minutes.toString().indexOf(".") + 1) ;
		StringBuilder sb = new StringBuilder();
		// Pads single-digit hours to two digits, so 7 is written as "07".
		if (Shours.length() == 1){
			sb.append("0");
		}
		sb.append(Shours);
		sb.append(":");
		if (Sminutes.length() == 1){
			sb.append("0");
		}
		sb.append(Sminutes);
		return sb.toString();
	}

	public RowPayee getPayee() {
		return (RowPayee) getChildRows().get("payee");
	}
}
