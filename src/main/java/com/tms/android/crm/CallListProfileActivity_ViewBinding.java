/*
 * Binds each annotated view field of CallListProfileActivity to the view with the matching id, and
 * clears those fields again on unbind. The one-argument constructor searches the activity's window
 * decor view. The two-argument form searches any given root, which must contain all sixteen ids.
 * unbind nulls every field and the stored target, so a second call throws.
 */
package com.tms.android.crm;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

public class CallListProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here marks bindings already released.
   */
  private CallListProfileActivity target;

  public CallListProfileActivity_ViewBinding(CallListProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallListProfileActivity_ViewBinding(CallListProfileActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and checks its class. The quoted field description goes
    // into the exception ButterKnife throws when the view is missing or has another type.
    target.spinProfile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'spinProfile'", Spinner.class);
    target.editCustomerId = Utils.findRequiredViewAsType(source, R.id.customerId, "field 'editCustomerId'", CustomThumbEdit.class);
    target.editSalesManagerId = Utils.findRequiredViewAsType(source, R.id.salesManagerId, "field 'editSalesManagerId'", CustomThumbEdit.class);
    target.editSalespersonId = Utils.findRequiredViewAsType(source, R.id.salespersonId, "field 'editSalespersonId'", CustomThumbEdit.class);
    target.editOperationsUserId = Utils.findRequiredViewAsType(source, R.id.operationsUserId, "field 'editOperationsUserId'", CustomThumbEdit.class);
    target.editOpportunityId = Utils.findRequiredViewAsType(source, R.id.opportunityId, "field 'editOpportunityId'", CustomThumbEdit.class);
    target.spinTypeOf = Utils.findRequiredViewAsType(source, R.id.typeOf, "field 'spinTypeOf'", Spinner.class);
    target.editActDays = Utils.findRequiredViewAsType(source, R.id.actDays, "field 'editActDays'", CustomEdit.class);
    target.editActType = Utils.findRequiredViewAsType(source, R.id.actType, "field 'editActType'", CustomThumbEdit.class);
    target.editProspectTypeId = Utils.findRequiredViewAsType(source, R.id.prospectTypeId, "field 'editProspectTypeId'", CustomThumbEdit.class);
    target.editLastOrderDays = Utils.findRequiredViewAsType(source, R.id.lastOrderDays, "field 'editLastOrderDays'", CustomEdit.class);
    target.editMinValue = Utils.findRequiredViewAsType(source, R.id.minValue, "field 'editMinValue'", CustomEdit.class);
    target.editSalesStatus = Utils.findRequiredViewAsType(source, R.id.salesStatus, "field 'editSalesStatus'", CustomThumbEdit.class);
    target.editZoneId = Utils.findRequiredViewAsType(source, R.id.zoneId, "field 'editZoneId'", CustomThumbEdit.class);
    target.spinRespLevel = Utils.findRequiredViewAsType(source, R.id.respLevel, "field 'spinRespLevel'", Spinner.class);
    target.editRespCode = Utils.findRequiredViewAsType(source, R.id.respCode, "field 'editRespCode'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    CallListProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind call fail with the exception
    // above.
    this.target = null;

    // After this the activity's view fields are null, so the activity must not use them.
    target.spinProfile = null;
    target.editCustomerId = null;
    target.editSalesManagerId = null;
    target.editSalespersonId = null;
    target.editOperationsUserId = null;
    target.editOpportunityId = null;
    target.spinTypeOf = null;
    target.editActDays = null;
    target.editActType = null;
    target.editProspectTypeId = null;
    target.editLastOrderDays = null;
    target.editMinValue = null;
    target.editSalesStatus = null;
    target.editZoneId = null;
    target.spinRespLevel = null;
    target.editRespCode = null;
  }
}
