/*
 * Connects a WireActivity to the views in its layout. The constructor looks up each required view
 * by resource ID, casts it to the expected widget type and stores it in the matching activity
 * field, and unbind() later clears those fields. Lookups must run after the activity's content
 * view is set, because the one-argument constructor searches the window's decor view. Construction
 * and unbind() work as a pair, and a binding can be cleared only once.
 */
package com.tms.android.drs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class WireActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind() sets this to null, which is how a repeated unbind
   * is detected.
   */
  private WireActivity target;

  public WireActivity_ViewBinding(WireActivity target) {
    // Uses the whole window tree as the search root, so views anywhere in the activity's layout
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  public WireActivity_ViewBinding(WireActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view is not of the stated class, and the
    // quoted field name only labels that error. IDs come from two different R classes, so both
    // resource sets must supply views that exist under source.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editDriver = Utils.findRequiredViewAsType(source, R.id.driverId, "field 'editDriver'", CustomThumbEdit.class);
    target.editPayee = Utils.findRequiredViewAsType(source, com.tms.android.R.id.payeeId, "field 'editPayee'", CustomThumbEdit.class);
    target.spinOrderIdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderIdSpinnerLabel, "field 'spinOrderIdLabel'", TextView.class);
    target.spinOrderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderIdSpinner, "field 'spinOrderId'", Spinner.class);
    target.spinMoveIdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveIdSpinnerLabel, "field 'spinMoveIdLabel'", TextView.class);
    target.spinMoveId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveIdSpinner, "field 'spinMoveId'", Spinner.class);
    target.editOrderIdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderIdEditLabel, "field 'editOrderIdLabel'", TextView.class);
    target.editOrderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderIdEdit, "field 'editOrderId'", CustomThumbEdit.class);
    target.editMoveIdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveIdEditLabel, "field 'editMoveIdLabel'", TextView.class);
    target.editMoveId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveIdEdit, "field 'editMoveId'", CustomEdit.class);
    target.spinWireCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.wireCode, "field 'spinWireCode'", Spinner.class);
    target.spinFuelCard = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fuelCardId, "field 'spinFuelCard'", Spinner.class);
    target.editDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'editDescription'", CustomEdit.class);
    target.editCheckCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.checkCode, "field 'editCheckCode'", CustomEdit.class);
    target.editControlNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.controlNumber, "field 'editControlNumber'", CustomEdit.class);
    target.editAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amount, "field 'editAmount'", CustomCurrencyEdit.class);
    // Each option is bound as two fields, an is… toggle and an isNot… toggle, and both IDs must be
    // present in the layout.
    target.isGenerateCheckCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isGenerateCheckCode, "field 'isGenerateCheckCode'", YesNoToggle.class);
    target.isNotGenerateCheckCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotGenerateCheckCode, "field 'isNotGenerateCheckCode'", YesNoToggle.class);
    target.isCreateDeduction = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isCreateDeduction, "field 'isCreateDeduction'", YesNoToggle.class);
    target.isNotCreateDeduction = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotCreateDeduction, "field 'isNotCreateDeduction'", YesNoToggle.class);
    target.isZmitWire = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isZmitWire, "field 'isZmitWire'", YesNoToggle.class);
    target.isNotZmitWire = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotZmitWire, "field 'isNotZmitWire'", YesNoToggle.class);
    target.editUserId = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editUserId'", CustomEdit.class);
    target.editManifestId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.manifest_id, "field 'editManifestId'", CustomEdit.class);
    target.editTransDateTime = Utils.findRequiredViewAsType(source, com.tms.android.R.id.transDateTime, "field 'editTransDateTime'", CustomDateEdit.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the rest of the method can still reach the
    // activity.
    WireActivity target = this.target;
    // A second call finds null here and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field means the activity no longer holds any of these views after unbinding.
    target.mViewGroup = null;
    target.editDriver = null;
    target.editPayee = null;
    target.spinOrderIdLabel = null;
    target.spinOrderId = null;
    target.spinMoveIdLabel = null;
    target.spinMoveId = null;
    target.editOrderIdLabel = null;
    target.editOrderId = null;
    target.editMoveIdLabel = null;
    target.editMoveId = null;
    target.spinWireCode = null;
    target.spinFuelCard = null;
    target.editDescription = null;
    target.editCheckCode = null;
    target.editControlNumber = null;
    target.editAmount = null;
    target.isGenerateCheckCode = null;
    target.isNotGenerateCheckCode = null;
    target.isCreateDeduction = null;
    target.isNotCreateDeduction = null;
    target.isZmitWire = null;
    target.isNotZmitWire = null;
    target.editUserId = null;
    target.editManifestId = null;
    target.editTransDateTime = null;
  }
}
