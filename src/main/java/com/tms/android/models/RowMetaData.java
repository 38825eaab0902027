/*
 * Holds session metadata as a table row and answers permission questions from it. The perms child
 * list holds deny entries keyed by class, item and type, and any matching entry denies viewing
 * (type V) or editing (type E) that item. The field helpers walk a layout's direct children, treat
 * each view's tag as the field name, and hide or disable the views that are denied. The other
 * accessors pull typed child rows such as the current user, branding, service, driver and control
 * settings out of the child-row map, returning null when a key is absent.
 */
package com.tms.android.models;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.lib.Util;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.util.ArrayList;
import java.util.List;

public class RowMetaData extends TableRow {
	private static final long serialVersionUID = 3499373892771939585L;

	@Override
	public Class<? extends TableRow> getChildClass(String childKey) {
		// MetaData collection key can contain different classes for each
		// collection
		if ("metadata".equals(childKey))
			return RowMetaData.class;
		else if ("company".equals(childKey))
			return RowCompany.class;
		else if ("users".equals(childKey))
			return RowUsers.class;
		else if ("driver".equals(childKey))
			return RowDriver.class;
		else if ("payee".equals(childKey))
			return RowPayee.class;
		
		// Any other key, including perms and currentUser, falls back to the base class mapping.
		return super.getChildClass(childKey);
	}
	
	/**
	 * Missing fields count as zero, so with no version data the result is 0.0.
	 */
	public Double getServiceNumber() {
		// The revision counts in hundredths, e.g. version 3 and revision 12 give 3.12 and revision 2
		// gives 3.02.
		return getInt("serviceVersion", 0) + getInt("serviceRevision",0) / 100.0;
	}

	/**
	 * Returns null when there is no perms entry, which isDeniedForScreen treats as nothing being
	 * denied.
	 */
	public List<TableRow> getPerms() { return (List) getChildRows().get("perms"); }

	public boolean canShowField(String fieldName, String tableName)
	{
		// Permissions are deny-only: a field stays visible unless a V entry exists for this table
		// and field.
		return !isDeniedForScreen(tableName, fieldName, "V");
	}

	public boolean canEditField(String fieldName, String tableName)
	{
		return !isDeniedForScreen(tableName, fieldName, "E");
	}

	@Deprecated
	public boolean isScreenAllowed(String tableName)
	{
		return canShowScreen(tableName);
	}

	public boolean canShowScreen(String tableName)
	{
		// The item name "Entire screen" is the deny entry that hides a whole screen.
		return canShowScreenWithItem(tableName, "Entire screen");
	}

	@Deprecated
	public boolean isAllowed(String tableName, String itemName)
	{
		return canShowScreenWithItem(tableName, itemName);
	}

	public boolean canShowScreenWithItem(String tableName, String itemName)
	{
		return !isDeniedForScreen(tableName, itemName, "V");
	}

	/**
	 * Scans perms in order; class, item and type must all match exactly and case-sensitively, and
	 * the first match ends the loop.
	 */
	private boolean isDeniedForScreen(String table, String itemName, String actionCode)
	{
		boolean isDenied = false;

		List<TableRow> perms = this.getPerms();
		if (perms != null) {
			for (TableRow perm : perms) {
				if (perm.getString("class").equals(table)) {
					if (perm.getString("item").equals(itemName)) {
						if (perm.getString("type").equals(actionCode)) {
							isDenied = true;
							break;
						}
					}
				}
			}
		}
		return isDenied;
	}

	/**
	 * Only direct children of the group are checked, not nested layouts. A tagged view is hidden
	 * when its tag names a field denied for viewing. An untagged view with an id is hidden by
	 * default and logged, and views with neither a tag nor an id are left alone. This method never
	 * makes a view visible again.
	 */
	public void setFieldsHiddenByTable(ViewGroup group, String table) {
		int count = group.getChildCount();

		for (int i = 0; i < count; i++) {
			View v = group.getChildAt(i);

			if (v.getTag() != null) {
				if (!canShowField(v.getTag().toString(), table)) {
					v.setVisibility(View.GONE);
				}
			} else {
				if (v.getId() != View.NO_ID) {
					v.setVisibility(View.GONE); // default if id found AND tag missing
					Log.e(Util.getTag(), "Missing tag attribute in layout! Table = " + table + ", View = " + v.toString());
				}
			}
		}
	}

	/**
	 * Follows the same walk as setFieldsHiddenByTable, but checks edit (E) denies and disables
	 * views instead of hiding them.
	 */
	public void setFieldsDisabledByTable(ViewGroup group, String table) {
		int count = group.getChildCount();

		for (int i = 0; i < count; i++) {
			View v = group.getChildAt(i);

			if (v.getTag() != null) {
				if (!canEditField(v.getTag().toString(), table))
				{
					disableView(v);
				}
			} else {
				if (v.getId() != View.NO_ID) {
					disableView(v); // default if id found AND tag missing
					Log.e(Util.getTag(), "Missing tag attribute in layout! Table = " + table + ", View = " + v.toString());
				}
			}
		}
	}

	/**
	 * Only these view types change; CustomEdit uses its own setEnabledMode, and any other view
	 * type is left enabled.
	 */
	private void disableView(View v) {
		if (v instanceof EditText || v instanceof YesNoToggle || v instanceof Spinner)
			v.setEnabled(false);
		else if (v instanceof CustomEdit)
			((CustomEdit) v).setEnabledMode(false);
	}

	public RowUsers getUserRow() {
		// Returns null unless the currentUser entry exists and is a RowUsers.
		if (getChildRows().containsKey("currentUser") && getChildRows().get("currentUser") instanceof RowUsers)
			return (RowUsers) getChildRows().get("currentUser");
		else
			return null;
	}
	
	public TableRow getBrandingRow() {
		if(getChildRows().containsKey("branding"))
			return (TableRow) getChildRows().get("branding");
		else
			return null;
	}

	public TableRow getServiceRow() {
		if(getChildRows().containsKey("service"))
			return (TableRow) getChildRows().get("service");
		else
			return null;
	}

	public RowMcControl getMcControl() {
		if(getChildRows().containsKey("mcControl"))
			return (RowMcControl) getChildRows().get("mcControl");
		else
			return null;
	}

	public List<TableRow> getMcZmitOptions() {
		if(getChildRows().containsKey("mcZmitOptions"))
			return (List) getChildRows().get("mcZmitOptions");
		else
			return null;
	}

	private List<TableRow> getImagingTables(){
		if (!getChildRows().containsKey("imagingTables"))
			return null;
		else
			return (List) getChildRows().get("imagingTables");
	}

	/**
	 * The table name match here ignores case, unlike the perms checks. With no imagingTables entry
	 * the answer is false.
	 */
	public boolean hasImagingPerms(String tableName)
	{
		List<TableRow> tables = getImagingTables();
		if (tables != null) {
			for (TableRow table : tables) {
				if (table.getString("name").equalsIgnoreCase(tableName))
				{
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Collects every V entry for the table, whatever its item name.
	 */
	@Deprecated
	public List<TableRow> getTableViewDenies(String TableName)
	{
		List<TableRow> re = new ArrayList<>();
		List<TableRow> perms = this.getPerms();
		for(TableRow perm : perms)
		{
			if(TableName.equals(perm.getString("class")) && "V".equals(perm.getString("type")))
				re.add(perm);
		}
		return re;
	}

	/**
	 * Works like getTableViewDenies, but for edit (E) entries.
	 */
	@Deprecated
	public List<TableRow> getTableEditDenies(String TableName)
	{
		List<TableRow> re = new ArrayList<>();
		List<TableRow> perms = this.getPerms();
		for(TableRow perm : perms)
		{
			if(TableName.equals(perm.getString("class")) && "E".equals(perm.getString("type")))
				re.add(perm);
		}
		return re;
	}

	public RowDriver getDriver() {
		if (getChildRows().containsKey("driver")) {
			return (RowDriver) getChildRows().get("driver");
		}
		else
			return null;
	}
}
