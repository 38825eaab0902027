/*
 * Wraps a location row and supplies its address, coordinates, comments, contacts and display
 * strings. A static step turns a location search form into URL-encoded query values. Comments and
 * contacts both report row type L, and the comment list is stored among the child rows under
 * comments. getLoadUnloadParamIndex and getLoadUnloadParamFromIndex map the load_unload_param
 * codes A, D and S to positions 1 to 3 and back.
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

public class RowLocation extends TableRow implements Commentable, Contactable, Geocodable {
	
	/**
	 * Null means no override, so getLabel falls back to toString's id and name.
	 */
	private String mOverrideLabel = null;
	
	
	private static final String ROW_TYPE = "L";
	
	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	@Override
	public String getContactRowType() {
		return ROW_TYPE;
	}
	
	public String getId(){
		return getString("id");
	}
	
	public List<RowComment> getComments() {
		return (List) this.getChildRows().get("comments");
	}

	@Override
	public void setComments(List<RowComment> comments) {
		this.getChildRows().put("comments", comments);
	}
	
	/**
	 * Needs a comments list already stored, for example through setComments; with none,
	 * getComments returns null and this call throws.
	 */
	@Override
	public void addComment(RowComment comment) {
		getComments().add(comment);
	}
	
	public List<TableRow> getContacts() {
		return (List) this.getChildRows().get("contacts");
	}

	public String getAddr1() {
		return getString("address1");
	}
	
	public String getAddr2() {
		return getString("address2");
	}
	
	public String getCity() {
		return getString("city_name");
	}
	
	public String getState() {
		return getString("state");
	}
	
	public String getZip() {
		return getString("zip_code");
	}
	
	@Override
	public String getLatitude() {
		return getString("latitude");
	}

	@Override
	public String getLongitude() {
		return getString("longitude");
	}
	
	@Override
	public void setLatitude(String latitude) {
		put("latitude", latitude);
	}

	@Override
	public void setLongitude(String longitude) {
		put("longitude", longitude);
	}
	
	@Override
	public String getLabel() {
		return mOverrideLabel == null ? toString() : mOverrideLabel;
	}
	
	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	

	
	/**
	 * Joins code and description, so category W with description Warehouse gives "W : Warehouse";
	 * a description alone gives " : Warehouse", and neither gives an empty string.
	 */
	public String getCategoryDisplayText(){
		StringBuilder sb = new StringBuilder();
	
		if (!Util.isEmptyString(getString("category")))
				sb.append(getString("category"));
		
		if (!Util.isEmptyString(getString("__categoryDescr")))
			sb.append(" : " + getString("__categoryDescr"));
		
		
		return sb.toString();
	}
	public String getCommodityDisplayText(){
		StringBuilder sb = new StringBuilder();
		
		if (!Util.isEmptyString(getString("def_commodity_id")))
			sb.append(getString("def_commodity_id"));
		
		if (!Util.isEmptyString(getString("__defCommodityDescr")))
			sb.append(" : " + getString("__defCommodityDescr"));
		
		
		return sb.toString();
	}
	
	/**
	 * City Akron, state OH and zip 44301 give "Akron, OH 44301"; the state is written only when a
	 * city exists, and with no city the result is just the zip.
	 */
	public String getCSZ() {
		StringBuilder sb = new StringBuilder();
		
		if (!Util.isEmptyString(getCity())) {
			sb.append(getCity());
			sb.append(", ");
			sb.append(getState());
			sb.append(" ");
		}
		
		if (!Util.isEmptyString(getZip())) {
			sb.append(getZip());
		}
			
		return sb.toString();
	}

	
	/**
	 * Rewrites the given map in place and returns it. A csz entry becomes city_name, state and
	 * zip_code, and flag fields become values from Util.getBooleanSearchValue. Load/unload labels
	 * become codes, a fuel region name becomes an index, and every value is URL-encoded once.
	 */
	public static HashMap<String, String> buildSearchParams(HashMap<String, String> searchParams, List<String> fuelPriceRegions){

		// iterate over a snapshot of the keys, the map is modified inside the loop
		// "csz" goes last so the values parsed from it are the ones kept
		List<String> keys = new ArrayList<String>(searchParams.keySet());
		if (keys.remove("csz"))
			keys.add("csz");
		for (String key : keys) {
			
			String boolVal = null;	
			
			if(key.equals("csz")){
				// city_name, state and zip_code are added while looping over a snapshot taken
				// before the loop, so they are encoded here as they are put.
				Map<AddressStringParser.AddressComponent, String> components = AddressStringParser.parseAddress(searchParams.get(key));
				if(components != null){
					if(components.containsKey(AddressStringParser.AddressComponent.CITY))	
						searchParams.put("city_name",encodeUtf8(components.get(AddressStringParser.AddressComponent.CITY)));
					if(components.containsKey(AddressStringParser.AddressComponent.STATE))	
						searchParams.put("state",encodeUtf8(components.get(AddressStringParser.AddressComponent.STATE)));
					if(components.containsKey(AddressStringParser.AddressComponent.ZIP))	
						searchParams.put("zip_code",encodeUtf8(components.get(AddressStringParser.AddressComponent.ZIP)));
				}
				// Dropping csz leaves only its parsed parts in the returned map.
				searchParams.remove("csz");
			}
			else{

				switch (key) {
				case ("isShipper") :
				case ("isConsignee") :
				case ("isTerminal") :
				case ("isDistCenter") :
				case ("isDropYard") :
				case ("isCustomer") :
				case ("isApptRequired") :
				case ("isTripStarter") :
				case ("isSteamship") :
				case ("isPalletsRequired") :
				case ("loadUnloadExcl"):
					boolVal = Util.getBooleanSearchValue(searchParams.get(key));
					break;

				case ("loadUnloadParam"):
					String newVal = searchParams.get(key);
					// Labels other than these three pass through unchanged and are then encoded as
					// they are.
					if (newVal.equals("All stop records")){
						newVal = "A";
					}
					else if(newVal.equals("Number of days")){
						newVal = "D";
					}
					else if(newVal.equals("Number of stops")){
						newVal = "S";
					}
					searchParams.put(key, newVal);
					break;

				case ("fuelPriceRegion"):
					newVal = searchParams.get(key);
					// A name at position 2 in fuelPriceRegions is stored as "1", one less than its
					// position; a name at position 0 or not in the list keeps its text.
					int val = fuelPriceRegions.indexOf(newVal);
					if(val > 0){
						val--;
						searchParams.put(key, String.valueOf(val));
					}
					break;

				default:
					break;
				}

				// A converted flag takes the place of the raw map value. URLEncoder turns spaces
				// into plus signs, so "New York" becomes "New+York".
				String searchValue = null;
				if(boolVal != null){
					searchValue = boolVal;
				}else{
					searchValue = searchParams.get(key);
				}
				searchParams.put(key, encodeUtf8(searchValue));
			}
		}

		return searchParams;
	}

	/**
	 * Every Java platform must support UTF-8, so the checked exception is turned into an
	 * AssertionError instead of being passed to callers.
	 */
	private static String encodeUtf8(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("UTF-8 is unknown");
		}
	}


	/**
	 * Id 100 and name Dock give "100 : Dock"; a name alone gives " : Dock", and neither gives an
	 * empty string.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
		if (this.getValues().containsKey("id"))
			sb.append(getString("id"));
		
		if (this.getValues().containsKey("name"))
			sb.append(" : " + getString("name"));
		
		return sb.toString();
	}

	/**
	 * mOverrideLabel is not copied, so the clone's label falls back to toString.
	 */
	@Override
	public Object clone() {
		RowLocation newObj = new RowLocation();

		if (this.mDataFormatter != null) 				newObj.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName()))				newObj.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField()))			newObj.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField()))		newObj.setDescriptionField(this.getDescriptionField());

		newObj.getValues().putAll(this.getValues());
		
		if (this.getChildRows().size() > 0) 
			newObj.getChildRows().putAll(this.getChildRows());
		
		return newObj;
	}


	/**
	 * Null, empty or any other code maps to 0; in the other direction, getLoadUnloadParamFromIndex
	 * turns any index outside 1 to 3 into an empty string.
	 */
	public int getLoadUnloadParamIndex(){

		String value = getString("load_unload_param");
		if(!Util.isEmptyString(value)){
			switch (value) {
			case ("A"):
				return 1;
			case ("D"):
				return 2;
			case ("S"):
				return 3;
			}
		}

		return 0;
	}


	public String getLoadUnloadParamFromIndex(int indexOflastParam){

		String value="";
		switch (indexOflastParam) {
		case (1):
			value = "A";
			break;
		case (2):
			value = "D";
			break;
		case (3):
			value = "S";
			break;
		default:
			break;

		}
		return value;

	}

}
