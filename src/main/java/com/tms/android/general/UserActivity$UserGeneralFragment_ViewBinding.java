/*
 * Binds the seven view fields of the user general fragment to views in an inflated layout, and
 * clears them again on unbind. The constructor looks up each view by id in the given source view
 * and casts it to the field's type, and Butter Knife's required lookup throws if a view is absent.
 * Unbind nulls the same fields and can succeed only once per binding.
 */
package com.tms.android.general;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;

public class UserActivity$UserGeneralFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment; nulling it marks the binding as cleared.
   */
  private UserActivity.UserGeneralFragment target;

  public UserActivity$UserGeneralFragment_ViewBinding(UserActivity.UserGeneralFragment target,
      View source) {
    this.target = target;

    target.editId = Utils.findRequiredViewAsType(source, R.id.id, "field 'editId'", CustomEdit.class);
    target.editUserName = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.userName, "field 'editUserName'", CustomEdit.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'editPhone'", PhoneNumberEdit.class);
    target.editExtension = Utils.findRequiredViewAsType(source, R.id.extension, "field 'editExtension'", CustomEdit.class);
    target.editFax = Utils.findRequiredViewAsType(source, R.id.fax, "field 'editFax'", CustomEdit.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'editEmail'", EmailEdit.class);
    target.mViewGroup = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    UserActivity.UserGeneralFragment target = this.target;
    // A second unbind finds the target already nulled and throws, so each binding may be unbound
    // at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editId = null;
    target.editUserName = null;
    target.editPhone = null;
    target.editExtension = null;
    target.editFax = null;
    target.editEmail = null;
    target.mViewGroup = null;
  }
}
