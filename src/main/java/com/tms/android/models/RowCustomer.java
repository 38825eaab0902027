/*
 * Models a customer row in table "customer", keyed on "id" with "name" as its description, that
 * can carry comments, contacts and geocoding data. Related rows live in the child-row map under
 * "comments", "contacts", "salespersons" and "users". The lookup methods search those lists by ids
 * stored in this row. Address fields feed getCSZ, which feeds the default label, and getRowCity
 * copies them into a RowCity. The static helpers rewrite a search criteria map in place, splitting
 * a combined city, state and zip entry into separate keys.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.parsers.AddressStringParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowCustomer extends TableRow implements Commentable, Contactable, Geocodable {
	public static final String ROW_TYPE = "C";
	
	private String mOverrideLabel = null;
	
	public RowCustomer() {
		setTableName("customer");
		setPrimaryKeyField("id");
		setDescriptionField("name");
	}
	
	public String getId() {
		return getString("id");
	}
	
	public List<RowComment> getComments() {
		// Returns null when no list is stored under "comments".
		return (List<RowComment>)getChildRows().get("comments");
	}
	
	public void setComments(List<RowComment> comments) {
		getChildRows().put("comments", comments);
	}

	/**
	 * Needs a list already stored under "comments", for example through setComments. With none,
	 * the cast value is null and the add fails.
	 */
	public void addComment(RowComment comment) {
		((List<RowComment>)getChildRows().get("comments")).add(comment);
	}
	
	public String getCommentRowType() {
		return "C";
	}
	
	public String getContactRowType() {
		return "C";
	}
	
	public String getAddr1() {
		return getString("address1");
	}

	public String getAddr2() {
		return getString("address2");
	}

	public String getCity() {
		return getString("city");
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

	public String getLongitude() {
		return getString("longitude");
	}
	
	public void setLatitude(String coord) {
		put("latitude", coord);
	}

	public void setLongitude(String coord) {
		put("longitude", coord);
	}

	public String getLabel() {
		// With no override the label reads like "Name:Dallas, TX 75201". The part after the colon
		// is empty when both city and zip are empty.
		return mOverrideLabel == null ? getString("name") + ":" + getCSZ() : mOverrideLabel;
	}
	
	public void setLabel(String label) {
		mOverrideLabel = label;
	}
	
	public List<TableRow> getContacts() {
		return (List<TableRow>)getChildRows().get("contacts");
	}
	
	public int getCreditStatusIndex() {
		// "A" gives 1, "D" gives 2 and "T" gives 3. An empty, null or any other status gives 0.
		String status = getString("credit_status");
		int index = 0;
		
		if (!Util.isEmptyString(status)) {
			if ("A".equals(status)) {
				index = 1;
			} else if ("D".equals(status)) {
				index = 2;
			} else if ("T".equals(status)) {
				index = 3;
			}
		}
		
		return index;
	}
	
	public String getCSZ() {
		StringBuilder csz = new StringBuilder();
		
		// The state is appended only together with a non-empty city, so a blank city with zip
		// "75201" yields just "75201".
		if (!Util.isEmptyString(getCity())) {
			csz.append(getCity()).append(", ").append(getState()).append(" ");
		}
		
		if (!Util.isEmptyString(getZip())) {
			csz.append(getZip());
		}
		
		return csz.toString();
	}
	
	public RowCity getRowCity() {
		RowCity city = new RowCity();
		city.setString("name", getCity());
		city.setString("state_id", getState());
		city.setString("zip_code", getZip());
		city.setString("city_id", getString("city_id"));
		city.setString("latitude", getLatitude());
		// RowCity.getLongitude negates the stored value, so the returned city reports the opposite
		// sign of this customer's longitude. Use getLongitudeActualValue to get the value as
		// stored.
		city.setString("longitude", getLongitude());
		
		return city;
	}
	
	public TableRow getSalesPerson() {
		TableRow row = null;
		
		// Returns the first entry whose "id" equals "salesperson_id". It returns null when the
		// list is absent, the id is empty or nothing matches. The manager and operations lookups
		// below do the same over "users".
		if (getChildRows().get("salespersons") != null && !Util.isEmptyString(getString("salesperson_id"))) {
			List<TableRow> list = (List<TableRow>)getChildRows().get("salespersons");
			
			for (TableRow r: list) {
				if (r.getString("id").equals(getString("salesperson_id"))) {
					row = r;
					break;
				}
			}
		}
		
		return row;
	}
	
	public RowUsers getSalesManager() {
		RowUsers row = null;
		
		if (getChildRows().get("users") != null && !Util.isEmptyString(getString("sales_manager_id"))) {
			List<RowUsers> list = (List<RowUsers>)getChildRows().get("users");
			
			for (RowUsers r: list) {
				if (r.getString("id").equals(getString("sales_manager_id"))) {
					row = r;
					break;
				}
			}
		}
		
		return row;
	}
	
	public RowUsers getOperationsUser() {
		RowUsers row = null;
		
		if (getChildRows().get("users") != null && !Util.isEmptyString(getString("operations_user"))) {
			List<RowUsers> list = (List<RowUsers>)getChildRows().get("users");
			
			for (RowUsers r: list) {
				if (r.getString("id").equals(getString("operations_user"))) {
					row = r;
					break;
				}
			}
		}
		
		return row;
	}
	
	public static HashMap<String, String> buildSearchParams(HashMap<String, String> criteria) {
		// Iterates over a copy of the keys because the "csz" branch adds new keys to this same
		// map. The added keys are not visited, so they are not URL-encoded, and the "csz" entry
		// itself stays in the map.
		for (String key : new ArrayList<String>(criteria.keySet())) {
			switch (key) {
				case "csz":
				case "type_of":
				case "credit_status":
					if("csz".equals(key)) {
						setCSZSearchParams(criteria, null, criteria.get(key));
					} else {
						//capture initial char of single char fields
						criteria.put(key, String.valueOf(criteria.get(key).charAt(0)));
					}
					break;
				default:
					try {
						// Every other value is URL-encoded as UTF-8, so "a b" becomes "a+b". If
						// encoding fails, the value is left as it was.
						criteria.put(key, URLEncoder.encode(criteria.get(key), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						criteria.put(key, criteria.get(key)); //keep the value
					}
			}
		}
		
		return criteria;
	}
	
	public static HashMap<String, String> setCSZSearchParams(
			HashMap<String, String> searchParams,
			String keyPrefix, // - null, or a prefix prepended to the key names in the map
			String csz) {
		
		Map<AddressStringParser.AddressComponent, String> parsed = AddressStringParser.parseAddress(csz);
		
		if (parsed != null) {
			if (parsed.containsKey(AddressStringParser.AddressComponent.CITY)) {
				// Without a prefix the keys are "city_name", "state_id" and "zip_code". With
				// prefix "origin_" the city key becomes "origin_city", not "origin_city_name".
				// Only components the parser found are written, and a null parse leaves the map
				// unchanged.
				searchParams.put(Util.isEmptyString(keyPrefix) ? "city_name" : keyPrefix + "city", parsed.get(AddressStringParser.AddressComponent.CITY));
			}
			
			if (parsed.containsKey(AddressStringParser.AddressComponent.STATE)) {
				searchParams.put(Util.isEmptyString(keyPrefix) ? "state_id" : keyPrefix + "state_id", parsed.get(AddressStringParser.AddressComponent.STATE));
			}
			
			if (parsed.containsKey(AddressStringParser.AddressComponent.ZIP)) {
				searchParams.put(Util.isEmptyString(keyPrefix) ? "zip_code" : keyPrefix + "zip_code", parsed.get(AddressStringParser.AddressComponent.ZIP));
			}
		}
		
		return searchParams;
	}
	
	@Override
	public Object clone() {
		RowCustomer row = new RowCustomer();
		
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
