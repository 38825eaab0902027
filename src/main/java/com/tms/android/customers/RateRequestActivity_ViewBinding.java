/*
 * Wires the rate request form's annotated fields to views under a given root. Each id is found
 * with findRequiredViewAsType, cast to the field's type and stored on the activity, and unbind
 * sets all sixteen fields back to null. A missing id or a view of another type makes the lookup
 * fail, so the layout must contain every one of these views. The constructors can run only once
 * the layout is inflated.
 */
package com.tms.android.customers;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.PhoneNumberEdit;

public class RateRequestActivity_ViewBinding implements Unbinder {
  private RateRequestActivity target;

  public RateRequestActivity_ViewBinding(RateRequestActivity target) {
    // Searches the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RateRequestActivity_ViewBinding(RateRequestActivity target, View source) {
    this.target = target;

    // R here is the mcleod2015 resource class, so unqualified ids such as mainLayout, contactName,
    // contactEmail and comments come from it, while the rest name com.tms.android.R in full.
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mRelativeLayout'", RelativeLayout.class);
    target.editCompanyName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyName, "field 'editCompanyName'", CustomEdit.class);
    target.editContactName = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'editContactName'", CustomThumbEdit.class);
    // The respond-by spinner is found under the status id.
    target.spinRespondBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.status, "field 'spinRespondBy'", Spinner.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.contactEmail, "field 'editEmail'", CustomEdit.class);
    target.editPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.phone, "field 'editPhone'", PhoneNumberEdit.class);
    target.editFax = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fax, "field 'editFax'", CustomEdit.class);
    target.editOriginName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originName, "field 'editOriginName'", CustomEdit.class);
    target.editOriginCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originCsz, "field 'editOriginCsz'", CustomCityEdit.class);
    // The pickup and delivery date controls use the actualShipDate and actualDelDate ids.
    target.editPickupDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualShipDate, "field 'editPickupDate'", CustomDateEdit.class);
    target.editDestName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationName, "field 'editDestName'", CustomEdit.class);
    target.editDestCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationCsz, "field 'editDestCsz'", CustomCityEdit.class);
    target.editDeliveryDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualDelDate, "field 'editDeliveryDate'", CustomDateEdit.class);
    // Additional stops and equipment type are bound from the stopCases and equipId1 ids.
    target.editAddlStops = Utils.findRequiredViewAsType(source, com.tms.android.R.id.stopCases, "field 'editAddlStops'", CustomEdit.class);
    target.editEquipmentType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.equipId1, "field 'editEquipmentType'", CustomThumbEdit.class);
    target.editComments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'editComments'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    RateRequestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second call fails at the check above.
    this.target = null;

    target.mRelativeLayout = null;
    target.editCompanyName = null;
    target.editContactName = null;
    target.spinRespondBy = null;
    target.editEmail = null;
    target.editPhone = null;
    target.editFax = null;
    target.editOriginName = null;
    target.editOriginCsz = null;
    target.editPickupDate = null;
    target.editDestName = null;
    target.editDestCsz = null;
    target.editDeliveryDate = null;
    target.editAddlStops = null;
    target.editEquipmentType = null;
    target.editComments = null;
  }
}
