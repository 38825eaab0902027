/*
 * Generic database row: every field is a string in a map keyed by column name, and the typed
 * getters parse those strings, falling back to defaults, null or logging on bad input. Children
 * are stored twice: addChild puts the same list object into both the raw childRows map and the
 * ordered listChildren map. XML output walks childRows, while getChildren reads listChildren. Date
 * getters create the transient formatter on first use, because deserialization leaves it null.
 */
package com.tms.android.models;

import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class TableRow implements Cloneable, Serializable {
	private static final long serialVersionUID = 49790917779807860L;

	protected String mTableName;
	protected String mPrimaryKeyField = "id";
	protected String mDescriptionField;
	/**
	 * Transient, so it is null after deserialization until a date getter or clone recreates it.
	 */
	protected transient DataFormatter mDataFormatter = null;

	public String getTableName() {
		return mTableName;
	}

	public void setTableName(String value) {
		mTableName = value;
	}

	public String getPrimaryKeyField() {
		return mPrimaryKeyField;
	}

	public void setPrimaryKeyField(String value) {
		mPrimaryKeyField = value;
	}

	public String getDescriptionField() {
		return mDescriptionField;
	}

	public void setDescriptionField(String value) {
		mDescriptionField = value;
	}

	protected HashMap<String, String> values = new HashMap<String, String>();

	// Map of child name to child rows, e.g. "comments" -> list of comments
	private HashMap childRows = new HashMap<String, ArrayList<TableRow>>();

	/**
	 * Keeps child types in the order they were first added; each list is the same object stored in
	 * childRows.
	 */
	protected LinkedHashMap<String, List<TableRow>> listChildren = new LinkedHashMap<String,List<TableRow>>();

	public HashMap<String, String> getValues() {
		return values;
	}

	public HashMap getChildRows() {
		return childRows;
	}
	
	/**
	 * Rows of these tables are left out when getUpdateXmlRecursive walks the children.
	 */
	private String [] excludeTableNamesFromXML = {"revenue_detail_per_fgi_view"};

	public boolean containsChildRow(String value) {
		return getChildRows() != null && getChildRows().size() > 0 && getChildRows().containsKey(value);
	}

	public Object getChildRow(String value) {
		Object result = null;
		if (containsChildRow(value)) {
			result = getChildRows().get(value);
		}

		return result;
	}

	/**
	 * Calling addChild("stop", a) and then addChild("stop", b) leaves one list [a, b] under "stop"
	 * in both maps. A different value put directly into childRows under that key is replaced.
	 */
	public void addChild(String childRowType, TableRow child)
	{
		if (listChildren == null)
			listChildren = new LinkedHashMap<String,List<TableRow>>();

		List<TableRow> row = listChildren.get(childRowType);
		if(row == null) {
			row = new ArrayList<TableRow>();
		}

		row.add(child);

		listChildren.put(childRowType, row);
		childRows.put(childRowType, row); 

	}

	public TableRow getChild(String childRowType, int idx)
	{
		List<? extends TableRow> list = getChildren(childRowType);

		TableRow rowResult = null;

		if (list == null)
			return null;

		// Prevent out of bounds exception
		if (idx >= list.size())
			return null;

		rowResult = list.get(idx);

		return rowResult;
	}

	public Class getChildClass(String partName) {
		// Returns TableRow.class whatever the name.
		return TableRow.class; 

	}

	public List<? extends TableRow> getChildren(String parameterName)
	{
		List<? extends TableRow> listResult = null;

		if (listChildren == null)
			return null;

		listResult = listChildren.get(parameterName);

		return listResult;
	}

	public LinkedHashMap<String, List<TableRow>> getChildren()
	{
		return listChildren;
	}

	@SuppressWarnings("unchecked")
	public void clear() {
		// listChildren is cleared too, so getChildren no longer returns earlier children.
		getValues().clear();
		getChildRows().clear();
		if (listChildren != null)
			listChildren.clear();
	}

	public String get(String value) {
		return getValues().get(value);
	}

	public void put(String key, String value) {
		getValues().put(key, value);
	}

	public String getString(String value) {
		// A missing key and an empty value both give "", so callers never receive null.
		if (!Util.isEmptyString(get(value))) {
			return get(value);
		}

		return "";
	}

	public String getString(String value, String defaultValue) {
		if (!Util.isEmptyString(get(value))) {
			return get(value);
		}
		return defaultValue;	
	}

	public void setString(String key, String value) {
		put(key, value);
	}

	public Integer getInt(String value)
	{
		return getInt(value, 0);		
	}

	public Integer getInt(String value, int defaultReturnValue)
	{
		Integer result = defaultReturnValue;

		// A missing key gives the default without logging. A present key holding "", "12.5" or a
		// null stored by setInt fails to parse, is logged, and gives the default; "12" gives 12.
		if (getValues().containsKey(value)) {
			try {
				result = Integer.valueOf(getString(value));
			} catch (Exception e) {
				Log.e(Util.getTag(), "Failed to parse [" + getString(value) + "] as Int", e);
				return defaultReturnValue;
			}
		}
		return result;
	}

	public Float getFloat(String value) {
		return getFloat(value, 0.00F);
	}

	public Float getFloat(String value, float defaultValue) {

		Float result = defaultValue;
		// Same rules as getInt: only a present key is parsed, and a failed parse is logged.
		if (getValues().containsKey(value)) {
			try {
				result = Float.valueOf(getString(value));
			} catch (Exception e) {
				Log.e(Util.getTag(), "Failed to parse [" + getString(value) + "] as Float", e);
				return defaultValue;
			}
		}

		return result;
	}

	public void setInt(String key, Integer value) {
		put(key, (value != null) ? String.valueOf(value) : null);
	}

	public Boolean getBoolean(String strValue)
	{
		Boolean result = null;
		try {
			if ("Y".equals(getString(strValue))) {
				result = true;
			}
			else if ("N".equals(getString(strValue))) {
				result = false;
			}
			else {
				// Anything other than "Y" or "N" goes to parseBoolean, which is true only for
				// "true" in any case and never throws. So "yes" or "" gives false, and this method
				// does not return null.
				result = Boolean.parseBoolean(getString(strValue));
			}
		} catch (Exception e) {

		}

		return result;
	}

	public boolean getBoolean(String value, boolean defaultValue) {
		// The default covers only a missing or empty field. A value such as "X" yields false, not
		// the default.
		if (!Util.isEmptyString(get(value))) {
			Boolean tmp = getBoolean(value);
			if (tmp != null) {
				return tmp;
			}
		}

		return defaultValue;
	}

	public void setBoolean(String key, Boolean value) {
		put(key, (value != null) ? String.valueOf(value) : null);
	}

	public BigDecimal getDecimal(String value)
	{
		return getDecimal(value, BigDecimal.ZERO);
	}

	public BigDecimal getDecimal(String value, BigDecimal defaultValue)
	{
		BigDecimal result = defaultValue;
		try {
			// A missing field becomes "", which BigDecimal rejects, so the default is returned.
			result = new BigDecimal(getString(value));

		} catch (Exception e) { 
		}

		return result;
	}
	
	public Double getDouble(String value) {
		Double result = null;

		try {
		// Any parse failure gives null rather than a default; getLong behaves the same way.
		result = Double.parseDouble(getString(value));
		} catch (Exception e) {
			return result;
		}
		
		return result;
	}

	public void setDouble(String key, Double value) {
		put(key, (value != null) ? String.valueOf(value) : null);
	}

	
	public void setDecimal(String key, BigDecimal value) {
		if (value != null) {
			put(key, value.toString());
		}
		else {
			put(key, null);
		}
	}

	public Long getLong(String value) {
		Long result = null;

		try {
			result = Long.parseLong(getString(value));
		} catch (Exception e) {

		}

		return result;
	}

	public void setLong(String key, Long value) {
		if (value != null) {
			put(key, value.toString());
		}
		else {
			put(key, null);
		}
	}

	public String getDateTimeAsString(String key) {
		try {
			if (mDataFormatter == null) {
				mDataFormatter = new DataFormatter();
			}
			String date =  get(key);
			// Any failure, whether from conversion or formatting, makes the method return null.
			Date ret = mDataFormatter.dateConvert(date);
			return mDataFormatter.dateOutConvert(ret, false);
		} catch (Exception e) {
			return null;
		}
	}
	public String getDateMilTimeAsString(String key) {
		try {
			if (mDataFormatter == null) {
				mDataFormatter = new DataFormatter();
			}
			String date =  get(key);
			Date ret = mDataFormatter.dateConvert(date);
			return mDataFormatter.dateBriefOutConvert(ret, false, true);
		} catch (Exception e) {
			return null;
		}
	}

	public Date getDate(String key) {
		try {
			if (mDataFormatter == null) {
				mDataFormatter = new DataFormatter();
			}
			String d = getString(key);
			return mDataFormatter.dateConvert(d);
		} catch (Exception e) {
			return null;
		}
	}

	public String getDateAsString(String key) {
		try {
			if (mDataFormatter == null) {
				mDataFormatter = new DataFormatter();
			}
			String date =  get(key);
			Date ret = mDataFormatter.dateConvert(date);
			return mDataFormatter.dateOutConvert(ret, true);
		} catch (Exception e) {
			return null;
		}
	}


	public Currency getCurrency(String key) {
		Currency c = null;
		if (getValues().containsKey(key)) {
			// Only the base key's presence decides. For key "total" it reads total_n, total_c,
			// total_d, total_r and total itself.
			c = new Currency(getDecimal(key + "_n"), getString(key + "_c"), getDate(key + "_d"), getDecimal(key + "_r"), getDecimal(key));
		}

		return c;
	}

	public Currency getCurrency(String key, Currency defaultVal) {
		Currency c = getCurrency(key);
		if (c != null) {
			return c;
		}
		else {
			return defaultVal;
		}
	}

	/**
	 * setCurrency("total", 10.50, null) stores 10.50 in total and total_n, "USD" in total_c and 1
	 * in total_r. It stamps total_d with the current time only if no parseable date is already
	 * there. A null value changes nothing.
	 */
	public void setCurrency(String key, BigDecimal value, String type) {
		if (value != null) {
			setDecimal(key, value);
			setDecimal(key + "_n", value);
			if (Util.isEmptyString(type)) {
				type = "USD";
			}
			setString(key + "_c", type);
			if (getDate(key + "_d") == null) {
				setDateTime(key + "_d", new Date());
			}
			setDecimal(key + "_r", BigDecimal.ONE);
		}
	}

	public void setDateTime(String key, Date value) {
		setString(key, DataFormatter.dateXmlConvert(value));
	}

	public boolean isEmpty(String key) {
		if (!Util.isEmptyString(get(key))) {
			// Returns the same result as Util.isEmptyString(get(key)).
			return Util.isEmptyString(get(key));
		}

		return true;
	}

	@Override
	public String toString() {
		// With id "42" and description "Smith" this gives "42 : Smith". Without a description
		// value it gives "42", and without a key value it gives "".
		if (!Util.isEmptyString(getString(getPrimaryKeyField()))) {
			StringBuilder sb = new StringBuilder(getString(getPrimaryKeyField()));
			if (!Util.isEmptyString(getDescriptionField()) && !Util.isEmptyString(getString(getDescriptionField()))) {
				sb.append(" : ");
				sb.append(get(getDescriptionField()));
			}

			return sb.toString();
		}

		return "";
	}

	public boolean containsKey(String key) {
		return getValues().containsKey(key);
	}

	public void remove(String key) {
		getValues().remove(key);
	}

	/**
	 * Always returns a plain TableRow, so a subclass that needs its own type must override this,
	 * as RowUsers does. Values are copied. Child lists added through addChild are copied, and
	 * other child lists are shared with the original.
	 */
	@Override
	public Object clone() {
		TableRow newone = new TableRow();
		// Creates the formatter on this row as well as the copy, so both share one instance.
		if (mDataFormatter == null) {
			mDataFormatter = new DataFormatter();
		}
		newone.mDataFormatter = mDataFormatter;
		if (Util.isEmptyString(mTableName) == false) {
			newone.mTableName = mTableName;
		}
		if (Util.isEmptyString(mPrimaryKeyField) == false) {
			newone.mPrimaryKeyField = mPrimaryKeyField;
		}
		if (Util.isEmptyString(mDescriptionField) == false) {
			newone.mDescriptionField = mDescriptionField;
		}

		newone.getValues().putAll(getValues());

		// Copy children too
		if (getChildRows().size() > 0) {
			newone.getChildRows().putAll(getChildRows());
		}
		if (listChildren != null) {
			for (String key : listChildren.keySet()) {
				for (TableRow child : listChildren.get(key)) {
					// Goes through addChild, so each key gets a new list in both maps of the copy.
					// That list replaces the shared one copied into childRows above.
					newone.addChild(key, child);
				}
			}
		}

		return newone;
	}

	public String getTime(String value) {
		// Time only
		if (getValues().containsKey(value)) {
			return DataFormatter.timeOnlyOutConvert(getDate(value));
		}
		return null;
	}

	/**
	 * Get Update SOAP Contents <Table field="f" />
	 * 
	 * @return contents of row ignoring children
	 */
	public String getUpdateXml()
	{
		// Fields appear in HashMap iteration order, not insertion order. For table "users" with
		// id=5 the output is <users id="5" /> followed by a space.
		StringBuilder sb = new StringBuilder();

		sb.append("<"+ this.mTableName +" ");
		for (String fieldName : getValues().keySet())
		{
			// Skip fields starting with "_", except "__name"
			if (!fieldName.startsWith("_") || fieldName.equals("__name")) {
				sb.append(fieldName).append("=\"").append(XmlHelper.protectSpecialCharacters(getValues().get(fieldName))).append("\" ");
			}
		}
		sb.append("/> ");

		return sb.toString();
	}
	/**
	 * This is a replacement for getUpdateXml, and MUST function identically for the case where this object has no children.
	 */
	public String getUpdateXml_handlesChildren()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<"+ this.mTableName +" ");
		for (String fieldName : getValues().keySet())
		{
			// Skip fields starting with "_", except "__name"
			if (!fieldName.startsWith("_") || fieldName.equals("__name")) {
				sb.append(fieldName).append("=\"").append(XmlHelper.protectSpecialCharacters(getValues().get(fieldName))).append("\" ");
			}
		}
		// The self-closing form with no children keeps the output equal to getUpdateXml's.
		if (getChildRows().size() == 0)
			sb.append("/> ");
		else
		{
			sb.append("> ");
			// Walks childRows, which holds the lists from addChild and anything stored there
			// directly.
			for (Object obj :  getChildRows().keySet()) {
				Object child = getChildRows().get(obj);
				sb.append(getUpdateXmlRecursive(child));
			}
			sb.append("</"+mTableName+">");
		}

		return sb.toString();
	}
	
	public String getUpdateXmlRecursive(Object obj)
	{
		StringBuilder sb = new StringBuilder();
		if (obj instanceof TableRow) {
			List arr = Arrays.asList(excludeTableNamesFromXML);
			TableRow childRow = (TableRow) obj;
			// An excluded table yields an empty string, dropping that row and all of its children.
			if (!arr.contains(childRow.mTableName))
				sb.append(childRow.getUpdateXml_handlesChildren());
		}
		else if (obj instanceof ArrayList) {
			// Handles nested lists recursively, so lists of rows and lists of lists are both
			// walked.
			ArrayList arr = (ArrayList) obj;
			for (Object o : arr) {
				sb.append(getUpdateXmlRecursive(o));
			}
		}
		else {
			// Values that are neither TableRow nor ArrayList are logged and contribute nothing to
			// the XML.
			Log.e(Util.getTag(), "getUpdateXmlRecursive: unrecognized class " + obj.getClass().getCanonicalName());
		}
		
		return sb.toString();
	}

}
