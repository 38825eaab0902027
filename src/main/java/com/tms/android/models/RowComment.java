/*
 * Holds one comment row and fetches the comments attached to another record over HTTP. The
 * single-letter constants are record type codes used in the request path. For example, "C" is also
 * what RowCustomer returns as its comment row type. getCommentTypeIdAndDescription joins the
 * comment type id and its description for display.
 */
package com.tms.android.models;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.parsers.CommentParser;

import java.util.List;

public class RowComment extends TableRow {
	public static final String OSD_HDR = "H";
	public static final String PROSPECT_ACTION = "3";
	
	public static final String DRIVER = "D";
	public static final String TRACTOR = "T";
	public static final String TRAILER = "E";
	public static final String CUSTOMER = "C";
	public static final String USER = "U";
	public static final String LOCATION = "L";
	public static final String CARRIER = "P";
	
	public static List<RowComment> getCommentsForRecord(Context c, String type, String id) {
		// For type "C" and id "42" this requests "/comments/C/42". Reading the body blocks the
		// calling thread.
		HttpRequest req = TmsHttpRequest.get(c, "/comments/" + type + "/" + id, null);
		
		// An empty body returns null rather than an empty list, so callers must check for null
		// before iterating.
		return (req.isBodyEmpty() ? null : new CommentParser().parseDataSet( req.body() ));
	}
	
	public String getCommentTypeIdAndDescription() {
		StringBuilder sb = new StringBuilder();
		
		// Each part is added only when non-empty, giving "X: text", "X", ": text" or an empty
		// string.
		if (!Util.isEmptyString(getString("comment_type_id"))) {
			sb.append( getString("comment_type_id") );
		}
		
		if (!Util.isEmptyString(getString("__CommentTypeDescr"))) {
			sb.append(": ").append( getString("__CommentTypeDescr") );
		}
		
		return sb.toString();
	}
	
	@Override
	public Object clone() {
		RowComment row = new RowComment();
		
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
