/*
 * Binds the detail activity's twelve view fields to views found under a root view, and clears them
 * again on unbind. The one-argument constructor uses the activity window's decor view as that
 * root, so it must run after the content view is set. Both constructors fill every field or throw.
 * unbind releases the activity, nulls each field, and may run only once.
 */
package com.tms.android.mobilemessage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class MobileMessageDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only between binding and unbind, and null afterwards, which is what the second-call check
   * in unbind tests.
   */
  private MobileMessageDetailActivity target;

  public MobileMessageDetailActivity_ViewBinding(MobileMessageDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MobileMessageDetailActivity_ViewBinding(MobileMessageDetailActivity target, View source) {
    this.target = target;

    // The first three ids come from the mcleod2015 R class and the rest from com.tms.android.R, so
    // each id must exist in the layout under that package's resources. findRequiredViewAsType
    // fails with an exception naming the quoted field if the view is absent or of another type.
    target.editEnteredBy = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editEnteredBy'", CustomEdit.class);
    target.editCreatedDate = Utils.findRequiredViewAsType(source, R.id.createdDate, "field 'editCreatedDate'", CustomDateEdit.class);
    target.editMessage = Utils.findRequiredViewAsType(source, R.id.alertText, "field 'editMessage'", CustomEdit.class);
    target.attachmentLoadingProgress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loading, "field 'attachmentLoadingProgress'", ProgressBar.class);
    target.addAttachment = Utils.findRequiredViewAsType(source, com.tms.android.R.id.addAttachment, "field 'addAttachment'", Button.class);
    target.tvAttachmentName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentName, "field 'tvAttachmentName'", TextView.class);
    target.tvAttachmentSize = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentSize, "field 'tvAttachmentSize'", TextView.class);
    target.tvAttachmentType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentType, "field 'tvAttachmentType'", TextView.class);
    target.attachmentThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentThumb, "field 'attachmentThumb'", ImageView.class);
    target.tvAttachmentHeader = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lblAttachment, "field 'tvAttachmentHeader'", TextView.class);
    target.layoutAttachment = Utils.findRequiredViewAsType(source, com.tms.android.R.id.layoutCommentAttachment, "field 'layoutAttachment'", RelativeLayout.class);
    target.layoutText = Utils.findRequiredViewAsType(source, com.tms.android.R.id.layoutCommentText, "field 'layoutText'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MobileMessageDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call to unbind hits the check above instead of
    // touching the activity again.
    this.target = null;

    target.editEnteredBy = null;
    target.editCreatedDate = null;
    target.editMessage = null;
    target.attachmentLoadingProgress = null;
    target.addAttachment = null;
    target.tvAttachmentName = null;
    target.tvAttachmentSize = null;
    target.tvAttachmentType = null;
    target.attachmentThumb = null;
    target.tvAttachmentHeader = null;
    target.layoutAttachment = null;
    target.layoutText = null;
  }
}
