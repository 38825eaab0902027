/*
 * Connects the general profile fragment to its six input fields by looking each one up by id, and
 * clears them again in unbind, which throws if called twice. No listeners are attached here.
 */
package com.tms.android.general;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;

public class EditProfileActivity$ProfileGeneralFragment_ViewBinding implements Unbinder {
  private EditProfileActivity.ProfileGeneralFragment target;

  public EditProfileActivity$ProfileGeneralFragment_ViewBinding(
      EditProfileActivity.ProfileGeneralFragment target, View source) {
    this.target = target;

    target.editName = Utils.findRequiredViewAsType(source, R.id.name, "field 'editName'", CustomEdit.class);
    target.editCompany = Utils.findRequiredViewAsType(source, R.id.companyName, "field 'editCompany'", CustomEdit.class);
    // Unlike the other five lookups, this id comes from a different R class. That class must
    // contain the same id that the layout declares.
    target.editEmail = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.emailAddress, "field 'editEmail'", EmailEdit.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'editPhone'", PhoneNumberEdit.class);
    target.editSearchDays = Utils.findRequiredViewAsType(source, R.id.defaultSearch, "field 'editSearchDays'", CustomEdit.class);
    target.editDeliveredDays = Utils.findRequiredViewAsType(source, R.id.deliveredLoadDay, "field 'editDeliveredDays'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    EditProfileActivity.ProfileGeneralFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call fails at the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the fragment's view references. The fragment must not read these fields after
    // unbind.
    target.editName = null;
    target.editCompany = null;
    target.editEmail = null;
    target.editPhone = null;
    target.editSearchDays = null;
    target.editDeliveredDays = null;
  }
}
