/*
 * Holds a driver application row plus its employment records, which are kept as child rows under
 * "employments", and serialises both into one nested XML update.
 */
package com.tms.android.models;

import com.tms.android.lib.XmlHelper;

import java.util.List;

public class RowDriverApplication extends TableRow {
	private static final long serialVersionUID = 7509431406190689334L;

	@SuppressWarnings("unchecked")
	public List<TableRow> getEmploymentRecords() {
		return (List<TableRow>) getChildRows().get("employments");
	}

	public void setEmploymentRecords(List<TableRow> value) {
		getChildRows().put("employments", value);
	}

	/**
	 * Writes an element named after the table, with the row's values as attributes escaped by
	 * XmlHelper. Keys starting with "_" are skipped except "__name", which is inserted as
	 * "driver_application" if missing, so calling this also adds that entry to the row's values.
	 * Each employment's own update XML is nested before the closing tag.
	 */
	public String getUpdateXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<");
		builder.append(mTableName);
		builder.append(" ");
		if (!values.containsKey("__name")) {
			values.put("__name", "driver_application");
		}
		for (String key : values.keySet()) {
			if (key.startsWith("_") && !key.equals("__name")) {
				continue;
			}
			builder.append(key);
			builder.append("=\"");
			builder.append(XmlHelper.protectSpecialCharacters(values.get(key)));
			builder.append("\" ");
		}
		builder.append("> ");
		
		List<TableRow> employments = getEmploymentRecords();
		if (employments != null) {
			for (TableRow employment : employments) {
				builder.append(employment.getUpdateXml());
			}
		}
		builder.append("</");
		builder.append(mTableName);
		builder.append(">");
		return builder.toString();
	}

}
