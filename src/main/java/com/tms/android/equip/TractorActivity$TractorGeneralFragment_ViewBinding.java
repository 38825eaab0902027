/*
 * Binds each view field of the tractor general fragment to its view in an inflated layout, and
 * later clears those fields again. The constructor looks up 28 views by resource id in `source`
 * and casts each one to the field's declared type. `unbind` nulls the same 28 fields and drops the
 * target reference, so it can run only once per binding. The fragment's `onCreateView` gets its
 * `Unbinder` from `ButterKnife.bind(this, mRootView)`, and its `onDestroy` calls `unbind()` on it.
 * Binding therefore has to happen after inflation and before any field is read.
 */
package com.tms.android.equip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class TractorActivity$TractorGeneralFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. A null value here marks the binding as already
   * cleared, which is how `unbind` detects a second call.
   */
  private TractorActivity.TractorGeneralFragment target;

  /**
   * `source` must be the fragment's inflated root view. Every lookup is a required one through
   * ButterKnife's `Utils`, so if the layout lacks any of these ids, construction fails with a
   * message that carries the quoted field description. The fragment never gets a partly bound set
   * of fields.
   */
  public TractorActivity$TractorGeneralFragment_ViewBinding(TractorActivity.TractorGeneralFragment target,
      View source) {
    this.target = target;

    // The fragment's display, change-detection and permission code reads the tag of most of these
    // views as a record field name. The layout ids used here must therefore point at views that
    // carry those tags.
    target.editId = Utils.findRequiredViewAsType(source, R.id.id, "field 'editId'", CustomEdit.class);
    target.editType = Utils.findRequiredViewAsType(source, R.id.type, "field 'editType'", CustomThumbEdit.class);
    target.editYear = Utils.findRequiredViewAsType(source, R.id.year, "field 'editYear'", CustomEdit.class);
    target.editMake = Utils.findRequiredViewAsType(source, R.id.make, "field 'editMake'", CustomEdit.class);
    target.editModel = Utils.findRequiredViewAsType(source, R.id.model, "field 'editModel'", CustomEdit.class);
    target.editOwner = Utils.findRequiredViewAsType(source, R.id.owner, "field 'editOwner'", CustomThumbEdit.class);
    target.spinPayeeOption = Utils.findRequiredViewAsType(source, R.id.payeeOption, "field 'spinPayeeOption'", Spinner.class);
    target.editTare = Utils.findRequiredViewAsType(source, R.id.tare, "field 'editTare'", CustomEdit.class);
    target.editSerialNumber = Utils.findRequiredViewAsType(source, R.id.serialNumber, "field 'editSerialNumber'", CustomEdit.class);
    target.editTag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'editTag'", CustomEdit.class);
    target.editState = Utils.findRequiredViewAsType(source, R.id.tagState, "field 'editState'", CustomEdit.class);
    target.editExpiration = Utils.findRequiredViewAsType(source, R.id.tagExpiration, "field 'editExpiration'", CustomDateEdit.class);
    target.isLiabilityInsurance = Utils.findRequiredViewAsType(source, R.id.isLiabilityInsurance, "field 'isLiabilityInsurance'", YesNoToggle.class);
    target.isNotLiabilityInsurance = Utils.findRequiredViewAsType(source, R.id.isNotLiabilityInsurance, "field 'isNotLiabilityInsurance'", YesNoToggle.class);
    target.editPhysicalAmount = Utils.findRequiredViewAsType(source, R.id.physicalAmount, "field 'editPhysicalAmount'", CustomCurrencyEdit.class);
    target.btnPhysicalAmountThumb = Utils.findRequiredViewAsType(source, R.id.physicalAmountThumb, "field 'btnPhysicalAmountThumb'", Button.class);
    target.editLiabilityOnDate = Utils.findRequiredViewAsType(source, R.id.liabilityOnDate, "field 'editLiabilityOnDate'", CustomDateEdit.class);
    target.editLiabilityOffDate = Utils.findRequiredViewAsType(source, R.id.liabilityOffDate, "field 'editLiabilityOffDate'", CustomDateEdit.class);
    target.editLastInspection = Utils.findRequiredViewAsType(source, R.id.lastInspection, "field 'editLastInspection'", CustomDateEdit.class);
    target.spinServiceStatus = Utils.findRequiredViewAsType(source, R.id.serviceStatus, "field 'spinServiceStatus'", Spinner.class);
    target.editInServiceDate = Utils.findRequiredViewAsType(source, R.id.inServiceDate, "field 'editInServiceDate'", CustomDateEdit.class);
    target.editOutOfServiceDate = Utils.findRequiredViewAsType(source, R.id.outOfServiceDate, "field 'editOutOfServiceDate'", CustomDateEdit.class);
    target.editAssignedDriver = Utils.findRequiredViewAsType(source, R.id.assignedDriver, "field 'editAssignedDriver'", CustomThumbEdit.class);
    target.editTeamDriver = Utils.findRequiredViewAsType(source, R.id.teamDriver, "field 'editTeamDriver'", CustomThumbEdit.class);
    target.editDispatcher = Utils.findRequiredViewAsType(source, R.id.dispatcher, "field 'editDispatcher'", CustomThumbEdit.class);
    target.editFleet = Utils.findRequiredViewAsType(source, R.id.fleet, "field 'editFleet'", CustomThumbEdit.class);
    target.editLastPosition = Utils.findRequiredViewAsType(source, R.id.lastPosition, "field 'editLastPosition'", CustomEdit.class);
    // This container is resolved through a different `R` class than the other views. Its id still
    // has to exist inside the same inflated layout, because the fragment hides table rows and
    // collects search values through it.
    target.mViewGroup = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared. Any
    // later call to `unbind` on this object then throws instead of touching a fragment twice.
    TractorActivity.TractorGeneralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, any fragment code that still touches a view field hits a null
    // reference. The fragment calls `unbind` only from `onDestroy`.
    target.editId = null;
    target.editType = null;
    target.editYear = null;
    target.editMake = null;
    target.editModel = null;
    target.editOwner = null;
    target.spinPayeeOption = null;
    target.editTare = null;
    target.editSerialNumber = null;
    target.editTag = null;
    target.editState = null;
    target.editExpiration = null;
    target.isLiabilityInsurance = null;
    target.isNotLiabilityInsurance = null;
    target.editPhysicalAmount = null;
    target.btnPhysicalAmountThumb = null;
    target.editLiabilityOnDate = null;
    target.editLiabilityOffDate = null;
    target.editLastInspection = null;
    target.spinServiceStatus = null;
    target.editInServiceDate = null;
    target.editOutOfServiceDate = null;
    target.editAssignedDriver = null;
    target.editTeamDriver = null;
    target.editDispatcher = null;
    target.editFleet = null;
    target.editLastPosition = null;
    target.mViewGroup = null;
  }
}
