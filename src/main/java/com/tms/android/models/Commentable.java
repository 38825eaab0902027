/*
 * Contract for records that carry a mutable list of row comments, plus their id and comment row
 * type.
 */
package com.tms.android.models;

import java.util.List;

public interface Commentable {
    List<RowComment> getComments();

    void setComments(List<RowComment> commentList);

    void addComment(RowComment comment);

    String getId();

    String getCommentRowType();
}
