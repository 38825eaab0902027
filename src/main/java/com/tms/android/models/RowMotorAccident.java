/*
 * Represents a motor accident record that can carry comments. Its id is the report_no field, its
 * comments live as a list under the comments child key, and its comment row type is "O". It also
 * converts weekday names to and from the stored day codes 1 to 7, and clones itself into a new
 * row.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.util.List;

public class RowMotorAccident extends TableRow implements Commentable {
    public static final String ROW_TYPE = "O";

    @Override
    public String getId() {
        return getString("report_no");
    }

    @Override
    public List<RowComment> getComments() {
        return (List) getChildRows().get("comments");
    }

    @Override
    public void setComments(List<RowComment> comments) {
        getChildRows().put("comments", comments);
    }

    /**
     * Needs a list already stored under comments, either from setComments or from loaded data,
     * because it appends to whatever getComments returns.
     */
    @Override
    public void addComment(RowComment comment) {
        getComments().add(comment);
    }

    /**
     * Codes count from Sunday as 1, so "Wednesday" gives "4". Any unmatched name, including
     * "Sunday" or a name in other case, gives "1", and empty input gives an empty string.
     */
    public String getDayOfWeekDBValue(String value) {
        if (Util.isEmptyString(value))
            return "";

        int number = 1;
        switch (value) {
            case "Monday": number = 2; break;
            case "Tuesday": number = 3; break;
            case "Wednesday": number = 4; break;
            case "Thursday": number = 5; break;
            case "Friday": number = 6; break;
            case "Saturday": number = 7; break;
        }
        return String.valueOf(number);
    }

    /**
     * Inverse of getDayOfWeekDBValue: "4" gives Wednesday, and any code other than 2 to 7 gives
     * Sunday.
     */
    public String getDayOfWeekDescr(String value) {
        if (Util.isEmptyString(value))
            return "";

        String descr = "Sunday";
        switch (value) {
            case "2": descr = "Monday"; break;
            case "3": descr = "Tuesday"; break;
            case "4": descr = "Wednesday"; break;
            case "5": descr = "Thursday"; break;
            case "6": descr = "Friday"; break;
            case "7": descr = "Saturday"; break;
        }
        return descr;
    }

    /**
     * Builds a fresh RowMotorAccident rather than returning the base clone's result. It copies the
     * formatter, any non-empty table metadata, and all values and child rows. putAll copies only
     * map entries, so child lists such as comments stay shared with the original.
     */
    @Override
	public Object clone(){
		super.clone();
        RowMotorAccident row = new RowMotorAccident();
		if (this.mDataFormatter != null)
	        row.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName()))
	        row.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField()))
	        row.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField()))
	        row.setDescriptionField(this.getDescriptionField());
		row.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0)
	        row.getChildRows().putAll(this.getChildRows());
        return row;
    }

    @Override
    public String getCommentRowType() {
        return RowMotorAccident.ROW_TYPE;
    }
}
