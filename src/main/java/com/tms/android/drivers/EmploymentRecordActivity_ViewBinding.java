/*
 * Assigns the employment form's toolbar and nine editor fields from the activity's view tree and
 * nulls them on unbind(). Each lookup requires its id to exist with the expected view type.
 */
package com.tms.android.drivers;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.PhoneNumberEdit;

public class EmploymentRecordActivity_ViewBinding implements Unbinder {
  private EmploymentRecordActivity target;

  public EmploymentRecordActivity_ViewBinding(EmploymentRecordActivity target) {
    // With only the activity given, it searches its window's decor view, so the content view must
    // be set first.
    this(target, target.getWindow().getDecorView());
  }

  public EmploymentRecordActivity_ViewBinding(EmploymentRecordActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.editCompanyName = Utils.findRequiredViewAsType(source, R.id.companyName, "field 'editCompanyName'", CustomEdit.class);
    // The address id alone resolves through com.tms.android.mcleod2015.R; every other id here uses
    // com.tms.android.R.
    target.editAddress = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.address, "field 'editAddress'", CustomEdit.class);
    target.editCSZ = Utils.findRequiredViewAsType(source, R.id.csz, "field 'editCSZ'", CustomCityEdit.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'editPhone'", PhoneNumberEdit.class);
    target.editStartDate = Utils.findRequiredViewAsType(source, R.id.startDate, "field 'editStartDate'", CustomDateEdit.class);
    target.editEndDate = Utils.findRequiredViewAsType(source, R.id.endDate, "field 'editEndDate'", CustomDateEdit.class);
    target.editReasonForLeaving = Utils.findRequiredViewAsType(source, R.id.reasonForLeaving, "field 'editReasonForLeaving'", CustomEdit.class);
    target.editNumberOfStates = Utils.findRequiredViewAsType(source, R.id.numberOfStates, "field 'editNumberOfStates'", CustomEdit.class);
    // A missing id or a view of the wrong type throws here, before any field is used.
    target.editPositionHeld = Utils.findRequiredViewAsType(source, R.id.positionHeld, "field 'editPositionHeld'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    EmploymentRecordActivity target = this.target;
    // The target is cleared before its fields are, so a repeated call throws instead of nulling
    // them again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.editCompanyName = null;
    target.editAddress = null;
    target.editCSZ = null;
    target.editPhone = null;
    target.editStartDate = null;
    target.editEndDate = null;
    target.editReasonForLeaving = null;
    target.editNumberOfStates = null;
    target.editPositionHeld = null;
  }
}
