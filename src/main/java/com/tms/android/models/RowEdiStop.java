/*
 * Represents an edi_stop row that can copy itself and render its values as an XML element for
 * saving, with any stop notes and reference numbers nested inside. Cloning and getUpdateXml both
 * read the same values and child-row maps, so entries added before either call appear in the copy
 * and in the XML.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class RowEdiStop extends RowStop {
	@Override
	public Object clone() {
		RowEdiStop newObj = new RowEdiStop();

		if (this.mDataFormatter != null) 			newObj.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName()))				newObj.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField()))			newObj.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField()))		newObj.setDescriptionField(this.getDescriptionField());

		newObj.getValues().putAll(this.getValues());
		
		// putAll copies the map entries only, so the clone shares the same child lists with this
		// row.
		if (this.getChildRows().size() > 0) 
			newObj.getChildRows().putAll(this.getChildRows());
		
		return newObj;
	}
	
	/**
	 * Returns xml snippet for saving to the server.
	 */
	@Override
	public String getUpdateXml(){	
		StringBuilder sb = new StringBuilder();
		sb.append("<edi_stop ");
				
		// append attributes for the edited fields
		HashMap<String, String> values = getValues();
		sb.append("__name=\"stops\" ");
		for (String key : values.keySet()) {
			// Keys starting with an underscore are left out, so values {stop_id=5, _flag=1} write
			// only stop_id="5", in the map's iteration order.
			if(!key.startsWith("_")) {
				sb.append(key + "=\"" + XmlHelper.protectSpecialCharacters(values.get(key)) + "\" ");
			}
		}
		
		
		ArrayList<TableRow> childRows;
		// With either child list present the element gets a body and a closing tag; otherwise it
		// closes itself, e.g. <edi_stop __name="stops" stop_id="5"  /> with the trailing space
		// doubled.
		if (getChildRows().containsKey("stopNotes") || 
				getChildRows().containsKey("referenceNumbers")){
			sb.append("> ");			
			
			// append stopNotes if any
			if (getChildRows().containsKey("stopNotes")) {
				childRows = (ArrayList<TableRow>) getChildRows().get("stopNotes");
				for (TableRow row: childRows) {
					sb.append(row.getUpdateXml());
				}
			}
			
			// append referenceNumbers if any
			if (getChildRows().containsKey("referenceNumbers")) {
				childRows = (ArrayList<TableRow>) getChildRows().get("referenceNumbers");
				for (TableRow row: childRows) {
					sb.append(row.getUpdateXml());
				}
			}
			
			sb.append("</edi_stop> ");
		}
		else {
			sb.append(" /> ");
		}
	
		return sb.toString();
	}
}
