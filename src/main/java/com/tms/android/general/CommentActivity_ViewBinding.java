/*
 * Binding class in ButterKnife's generated form for CommentActivity. One constructor wires twelve
 * view fields of the activity from its layout, and unbind nulls the same twelve. The ids come from
 * two R classes: the entered-by field uses the com.tms.android.mcleod2015 resources and the other
 * eleven use com.tms.android.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    public CommentActivity_ViewBinding(CommentActivity target) {
        // Uses the window's decor view as the search root, so it only works once the activity has
        // set its content view.
        this(target, target.getWindow().getDecorView());
    }

    public CommentActivity_ViewBinding(CommentActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent or the view has
        // another type, so the layout must contain all twelve views with matching types.
        target.editEnteredBy = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editEnteredBy'", CustomEdit.class);
        target.editEnteredDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.enteredDate, "field 'editEnteredDate'", CustomDateEdit.class);
        target.spinType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.commentType, "field 'spinType'", Spinner.class);
        target.addAttachment = Utils.findRequiredViewAsType(source, com.tms.android.R.id.addAttachment, "field 'addAttachment'", Button.class);
        target.layoutAttachment = Utils.findRequiredViewAsType(source, com.tms.android.R.id.layoutCommentAttachment, "field 'layoutAttachment'", RelativeLayout.class);
        target.layoutText = Utils.findRequiredViewAsType(source, com.tms.android.R.id.layoutCommentText, "field 'layoutText'", RelativeLayout.class);
        target.tvAttachmentName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentName, "field 'tvAttachmentName'", TextView.class);
        target.tvAttachmentSize = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentSize, "field 'tvAttachmentSize'", TextView.class);
        target.tvAttachmentType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentType, "field 'tvAttachmentType'", TextView.class);
        target.attachmentThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.attachmentThumb, "field 'attachmentThumb'", ImageView.class);
        target.editComments = Utils.findRequiredViewAsType(source, com.tms.android.R.id.commentsText, "field 'editComments'", CustomEdit.class);
        target.imageProgress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loading, "field 'imageProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        // Bindings can be cleared only once; a second call throws because the target was nulled on
        // the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the activity's view fields are null, so any later use of them sees null
        // instead of the old views.
        target.editEnteredBy = null;
        target.editEnteredDate = null;
        target.spinType = null;
        target.addAttachment = null;
        target.layoutAttachment = null;
        target.layoutText = null;
        target.tvAttachmentName = null;
        target.tvAttachmentSize = null;
        target.tvAttachmentType = null;
        target.attachmentThumb = null;
        target.editComments = null;
        target.imageProgress = null;
    }
}
