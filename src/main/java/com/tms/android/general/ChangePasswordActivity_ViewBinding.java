/*
 * Binding class in ButterKnife's generated form for ChangePasswordActivity: the constructors look
 * up the toolbar and the three password fields by id and assign them to the activity, and unbind
 * clears them again. The one-argument constructor searches the window's decor view, so it needs
 * the content view to be set first.
 */
package com.tms.android.general;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.editCurrentPassword = Utils.findRequiredViewAsType(source, R.id.currentPassword, "field 'editCurrentPassword'", CustomEdit.class);
    target.editNewPassword = Utils.findRequiredViewAsType(source, R.id.newPassword, "field 'editNewPassword'", CustomEdit.class);
    target.editVerifyPassword = Utils.findRequiredViewAsType(source, R.id.verifyPassword, "field 'editVerifyPassword'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // Bindings can be cleared only once; a second call throws because the target was nulled on the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.editCurrentPassword = null;
    target.editNewPassword = null;
    target.editVerifyPassword = null;
  }
}
