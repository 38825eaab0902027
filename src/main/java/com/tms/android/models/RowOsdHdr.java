/*
 * Header row with status codes O, C and V and a comment list stored under the "comments" child
 * key, which tags its comments with row type "B". addComment appends to the list getComments
 * returns, so that list must already exist.
 */
package com.tms.android.models;

import java.util.List;

public class RowOsdHdr extends TableRow implements Commentable {
    public static final String ROW_TYPE = "B";
    /**
     * The two arrays are parallel, so "C" pairs with "Closed".
     */
    protected static String[] statusTypeDBValues = {"O", "C", "V"};
    protected static String[] statusTypeDisplayValues = {"Open", "Closed", "Void"};

    @Override
    public String getId() {
        return getString("id");
    }

    @Override
    public List<RowComment> getComments() {
        return (List<RowComment>) getChildRows().get("comments");
    }

    @Override
    public void setComments(List<RowComment> comments) {
        getChildRows().put("comments", comments);
    }

    @Override
    public void addComment(RowComment comment) {
        getComments().add(comment);
    }

    public boolean isOpenStatus() {
        return "O".equals(getString("status"));
    }

    @Override
    public String getCommentRowType() {
        return ROW_TYPE;
    }
}
