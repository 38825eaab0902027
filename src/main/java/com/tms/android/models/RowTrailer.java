/*
 * Represents a trailer row bound to table "trailer" with primary key "id". Comments are stored as
 * a child list under "comments" and tagged with row type "E". A static helper turns search form
 * values into stored codes with URL encoding, and clone copies the row's metadata and values into
 * a new trailer.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RowTrailer extends TableRow implements Commentable {

    public static final String COMMENT_ROW_TYPE = "E";

    public RowTrailer() {
        setTableName("trailer");
        setPrimaryKeyField("id");
    }

    @Override
    public String getCommentRowType() {
        return COMMENT_ROW_TYPE;
    }

    @Override
    public String getId() {
        return getString("id");
    }

    @Override
    public List<RowComment> getComments() {
        // Null until a comments list has been set or loaded.
        return (List) getChildRows().get("comments");
    }

    @Override
    public void setComments(List<RowComment> comments) {
        getChildRows().put("comments", comments);
    }

    /**
     * Does nothing when no comments list exists yet, so the comment is dropped.
     */
    @Override
    public void addComment(RowComment comment) {
        if (getChildRows().containsKey("comments"))
            getComments().add(comment);
    }

    /**
     * Rewrites the map in place. Only "isEmpty" is translated ("Yes" to "Y", "No" to "N"), then
     * every value is URL-encoded as UTF-8, so calling this twice encodes twice.
     */
    public static HashMap<String, String> buildSearchXml(HashMap<String, String> fields) {

        Set<String> keys = fields.keySet();
        for (String key : keys) {
            String value = null;
            if (!Util.isEmptyString(fields.get(key))) {
                if (key.equals("isEmpty")) {
                    if (fields.get(key).equals("Yes")) {
                        value = "Y";
                    } else if (fields.get(key).equals("No")) {
                        value = "N";
                    }
                }
            }

            try {
                fields.put(key, URLEncoder.encode(value == null ? fields.get(key) : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("UTF-8 is unknown");
            }
        }
        return fields;
    }

    /**
     * Values are copied into the new row, but child entries such as the comments list are shared
     * with the original.
     */
    @Override
    public Object clone() {
        RowTrailer row = new RowTrailer();

        if (mDataFormatter != null) {
            row.mDataFormatter = mDataFormatter;
        }

        if (!Util.isEmptyString(getTableName())) {
            row.setTableName(getTableName());
        }

        if (!Util.isEmptyString(getPrimaryKeyField())) {
            row.setPrimaryKeyField(getPrimaryKeyField());
        }

        if (!Util.isEmptyString(getDescriptionField())) {
            row.setDescriptionField(getDescriptionField());
        }

        row.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            row.getChildRows().putAll(getChildRows());
        }

        return row;
    }
}
