/*
 * Looks up each widget of the EDI status fragment's layout in a given root view and stores it in
 * the matching field of the fragment, then clears those fields again on unbind. The constructor
 * does all lookups at once, so the root view must already hold every listed id. Fields are filled
 * and cleared in the same order, and each field set in the constructor is nulled in unbind, which
 * can succeed only once per binding object.
 */
package com.tms.android.edi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

/**
 * Implements ButterKnife's Unbinder, so the fragment can keep one reference to this object and
 * release all its views through a single unbind call.
 */
public class EdiStatusFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared to null by unbind; a null value is how a second unbind call
   * is detected.
   */
  private EdiStatusFragment target;

  /**
   * Each lookup uses ButterKnife's findRequiredViewAsType, which throws IllegalStateException
   * naming the quoted field when the id is absent from source or the view is not of the given
   * class. So a layout change that drops or retypes any of these widgets fails here, at bind time,
   * rather than later as a null field.
   */
  public EdiStatusFragment_ViewBinding(EdiStatusFragment target, View source) {
    this.target = target;

    // The root layout id comes from the com.tms.android.mcleod2015 R class imported above, while
    // every other id below comes from com.tms.android.R, so source must contain ids from both
    // resource sets.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.orderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusOrderId, "field 'orderId'", CustomEdit.class);
    target.shipmentId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediShipmentId, "field 'shipmentId'", CustomEdit.class);
    target.bol = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediBol, "field 'bol'", CustomEdit.class);
    target.consigneeRefno = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediConsigneeRefno, "field 'consigneeRefno'", CustomEdit.class);
    target.statusCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCode, "field 'statusCode'", CustomEdit.class);
    target.statusCodeDescr = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCodeDescr, "field 'statusCodeDescr'", CustomEdit.class);
    // Dates are bound as CustomDateEdit, while the time zone, resend flag and event type are
    // Spinners; each class passed here must be assignable to the fragment's field of the same name
    // or this line will not compile.
    target.statusDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusDate, "field 'statusDate'", CustomDateEdit.class);
    target.statusTz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusTz, "field 'statusTz'", Spinner.class);
    target.statusApptDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusApptDt, "field 'statusApptDate'", CustomDateEdit.class);
    target.statusDelayCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusDelayCode, "field 'statusDelayCode'", CustomEdit.class);
    target.statusEta = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusEtaDate, "field 'statusEta'", CustomDateEdit.class);
    target.isResend = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusResend, "field 'isResend'", Spinner.class);
    target.eventType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusEventType, "field 'eventType'", Spinner.class);
    target.transSeq = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusTransSeq, "field 'transSeq'", CustomEdit.class);
    target.createdOn = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCreatedOn, "field 'createdOn'", CustomDateEdit.class);
    target.createdBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCreatedBy, "field 'createdBy'", CustomEdit.class);
    target.updatedOn = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusUpdatedOn, "field 'updatedOn'", CustomDateEdit.class);
    target.updatedBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusUpdatedBy, "field 'updatedBy'", CustomEdit.class);
    target.stopType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusStopType, "field 'stopType'", CustomEdit.class);
    target.locName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusLocName, "field 'locName'", CustomEdit.class);
    target.address = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusAddress, "field 'address'", CustomEdit.class);
    target.city = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCity, "field 'city'", CustomEdit.class);
    target.state = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusState, "field 'state'", CustomEdit.class);
    target.zip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusZip, "field 'zip'", CustomEdit.class);
    target.contact = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusContact, "field 'contact'", CustomEdit.class);
    target.phone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusPhone, "field 'phone'", CustomEdit.class);
    target.latitude = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusLatitude, "field 'latitude'", CustomEdit.class);
    target.longitude = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusLongitude, "field 'longitude'", CustomEdit.class);
    target.weight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusWeight, "field 'weight'", CustomEdit.class);
    target.cases = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCases, "field 'cases'", CustomEdit.class);
    // Customer and location ids are CustomThumbEdit views, each paired with an ImageButton bound
    // further down as btnCustomerId and btnEdiStatusLocId.
    target.customerId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCustomer, "field 'customerId'", CustomThumbEdit.class);
    target.locId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusLocId, "field 'locId'", CustomThumbEdit.class);
    target.btnCustomerId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnEdiCustomerIdThumb, "field 'btnCustomerId'", ImageButton.class);
    target.customerName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCustomerName, "field 'customerName'", CustomEdit.class);
    target.customerAddress1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCustomerAddress1, "field 'customerAddress1'", CustomEdit.class);
    target.customerAddress2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCustomerAddress2, "field 'customerAddress2'", CustomEdit.class);
    target.customerCity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCustomerCity, "field 'customerCity'", CustomEdit.class);
    target.customerState = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCustomerState, "field 'customerState'", CustomEdit.class);
    target.customerZip = Utils.findRequiredViewAsType(source, com.tms.android.R.id.ediStatusCustomerZip, "field 'customerZip'", CustomEdit.class);
    target.btnEdiStatusLocId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnEdiStatusLocId, "field 'btnEdiStatusLocId'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the views can still be nulled
    // after the binding is marked released.
    EdiStatusFragment target = this.target;
    // A second call finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the views be collected while the fragment itself may live
    // on; any later use of these fields in the fragment sees null.
    target.mViewGroup = null;
    target.orderId = null;
    target.shipmentId = null;
    target.bol = null;
    target.consigneeRefno = null;
    target.statusCode = null;
    target.statusCodeDescr = null;
    target.statusDate = null;
    target.statusTz = null;
    target.statusApptDate = null;
    target.statusDelayCode = null;
    target.statusEta = null;
    target.isResend = null;
    target.eventType = null;
    target.transSeq = null;
    target.createdOn = null;
    target.createdBy = null;
    target.updatedOn = null;
    target.updatedBy = null;
    target.stopType = null;
    target.locName = null;
    target.address = null;
    target.city = null;
    target.state = null;
    target.zip = null;
    target.contact = null;
    target.phone = null;
    target.latitude = null;
    target.longitude = null;
    target.weight = null;
    target.cases = null;
    target.customerId = null;
    target.locId = null;
    target.btnCustomerId = null;
    target.customerName = null;
    target.customerAddress1 = null;
    target.customerAddress2 = null;
    target.customerCity = null;
    target.customerState = null;
    target.customerZip = null;
    target.btnEdiStatusLocId = null;
  }
}
