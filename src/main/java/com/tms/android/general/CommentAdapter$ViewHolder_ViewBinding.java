/*
 * Binding for the comment row holder: it fills the five views of a CommentAdapter.ViewHolder from
 * the row's item view, and unbind clears them. The entered-by id comes from the
 * com.tms.android.mcleod2015 resources and the rest from com.tms.android.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CommentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommentAdapter.ViewHolder target;

  /**
   * Takes the inflated row as the search root, not a window; each lookup fails if the row lacks
   * the id or the view has another type.
   */
  public CommentAdapter$ViewHolder_ViewBinding(CommentAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvCommentType = Utils.findRequiredViewAsType(source, R.id.commentType, "field 'tvCommentType'", TextView.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'tvComment'", TextView.class);
    target.tvEnteredDate = Utils.findRequiredViewAsType(source, R.id.enteredDate, "field 'tvEnteredDate'", TextView.class);
    target.tvEnteredBy = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.enteredBy, "field 'tvEnteredBy'", TextView.class);
    target.ivAttachment = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'ivAttachment'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommentAdapter.ViewHolder target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCommentType = null;
    target.tvComment = null;
    target.tvEnteredDate = null;
    target.tvEnteredBy = null;
    target.ivAttachment = null;
  }
}
