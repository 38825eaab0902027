/*
 * Finds the four views that EdiOrderReplyActivity marks with BindView and assigns them to its
 * fields. ButterKnife.bind(this) in the activity's onCreate builds this class, and unbind clears
 * the fields again.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class EdiOrderReplyActivity_ViewBinding implements Unbinder {
  private EdiOrderReplyActivity target;

  public EdiOrderReplyActivity_ViewBinding(EdiOrderReplyActivity target) {
    // Searches from the window's decor view, so views anywhere in the content layout are found.
    this(target, target.getWindow().getDecorView());
  }

  public EdiOrderReplyActivity_ViewBinding(EdiOrderReplyActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout change shows up at bind time.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.spinAction = Utils.findRequiredViewAsType(source, R.id.action, "field 'spinAction'", Spinner.class);
    target.spinReason = Utils.findRequiredViewAsType(source, R.id.reason, "field 'spinReason'", Spinner.class);
    target.editRemark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'editRemark'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    EdiOrderReplyActivity target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.spinAction = null;
    target.spinReason = null;
    target.editRemark = null;
  }
}
