/*
 * Attaches the views of an inflated general order layout to the fields of an OrderGeneralFragment,
 * and detaches them again on unbind. The constructor runs one required lookup per field against
 * the source view, casts each view to the class given and assigns it to the fragment's field.
 * Because the views are written straight into the fragment, the constructor must run after the
 * layout has been inflated and before the fragment reads those fields. unbind nulls the same
 * fields and the stored target, and it throws if it is called again.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

public class OrderGeneralFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. It holds a value from construction until the first unbind, and a
     * null value here means the bindings have already been cleared.
     */
    private OrderGeneralFragment target;

    /**
     * Each lookup is required: if an id is missing under source, or the view found is not an
     * instance of the class given, ButterKnife throws an IllegalStateException, and the text in
     * quotes names the field in its message. Lookups run in the order listed, so a failure partway
     * leaves the earlier fields assigned and the later ones untouched.
     */
    public OrderGeneralFragment_ViewBinding(OrderGeneralFragment target, View source) {
        this.target = target;

        // The main layout is bound here as a plain ViewGroup, so the fragment can only rely on
        // ViewGroup behaviour from it. mainLayout, enteredBy, trailerType and commodity resolve
        // through the imported app R, and every other id resolves through com.tms.android.R.
        target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
        target.editOrderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.id, "field 'editOrderId'", CustomEdit.class);
        // The EDI order field reads the order_id id, separate from the id id used for editOrderId
        // just above, so swapping the two ids would put each value in the other view.
        target.editEDIOrderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.order_id, "field 'editEDIOrderId'", CustomEdit.class);
        // The recurring order, revenue code, order type, zone, load/unload, user, payee, trailer,
        // tractor, commodity and hazmat code entries are bound as CustomThumbEdit. The requested
        // class must match the view declared in the layout, or the lookup throws.
        target.editRecurringOrder = Utils.findRequiredViewAsType(source, com.tms.android.R.id.recurringOrderId, "field 'editRecurringOrder'", CustomThumbEdit.class);
        target.spinStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.status, "field 'spinStatus'", Spinner.class);
        target.editRevenueCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.revenueCodeId, "field 'editRevenueCode'", CustomThumbEdit.class);
        target.editOrderType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderTypeId, "field 'editOrderType'", CustomThumbEdit.class);
        target.spinLoadboard = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loadboard, "field 'spinLoadboard'", Spinner.class);
        // Several yes/no answers use a pair of YesNoToggle views, one per answer: on hold, shipper
        // and consignee appointment required, shipper and consignee confirmed, and hazmat. Both
        // views of each pair need their own id in the layout.
        target.isOnHold = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isOnHold, "field 'isOnHold'", YesNoToggle.class);
        target.isNotOnHold = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotOnHold, "field 'isNotOnHold'", YesNoToggle.class);
        target.editHoldReason = Utils.findRequiredViewAsType(source, com.tms.android.R.id.holdReason, "field 'editHoldReason'", CustomEdit.class);
        // The pro number field reads the editProNumber id, and the scan button beside it reads
        // btnScanBarcode as an ImageButton.
        target.mProNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.editProNumber, "field 'mProNumber'", CustomEdit.class);
        target.mScanBarcode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnScanBarcode, "field 'mScanBarcode'", ImageButton.class);
        target.editShipperId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperId, "field 'editShipperId'", CustomThumbEdit.class);
        target.editShipperName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperName, "field 'editShipperName'", CustomEdit.class);
        target.editShipperAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperAddress, "field 'editShipperAddress'", GeocodedEdit.class);
        // Each stop has a second address line bound as its own GeocodedEdit, under shipperAddress2
        // and consigneeAddress2.
        target.editShipperAddress2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperAddress2, "field 'editShipperAddress2'", GeocodedEdit.class);
        target.editShipperCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperCsz, "field 'editShipperCsz'", CustomCityEdit.class);
        // The shipper and consignee zones are bound as CustomThumbEdit here, and the layout's zone
        // views must be of that class for the lookup to pass.
        target.editShipperZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperZone, "field 'editShipperZone'", CustomThumbEdit.class);
        target.editShipperContactName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperContactName, "field 'editShipperContactName'", CustomEdit.class);
        target.editShipperContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperContactPhone, "field 'editShipperContactPhone'", PhoneNumberEdit.class);
        // The shipper side runs id, name, two address lines, city line, zone, contact name, phone,
        // load/unload, three dates and two toggle pairs. The consignee side below repeats that
        // sequence with consignee ids.
        target.editShipperDriverLoadUnload = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperDriverLoadUnload, "field 'editShipperDriverLoadUnload'", CustomThumbEdit.class);
        target.editScheduledShipEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledShipEarly, "field 'editScheduledShipEarly'", CustomDateEdit.class);
        target.editScheduledShipLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledShipLate, "field 'editScheduledShipLate'", CustomDateEdit.class);
        target.editActualShipDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualShipDate, "field 'editActualShipDate'", CustomDateEdit.class);
        target.shipperIsApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperIsApptRequired, "field 'shipperIsApptRequired'", YesNoToggle.class);
        target.shipperIsNotApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperIsNotApptRequired, "field 'shipperIsNotApptRequired'", YesNoToggle.class);
        target.shipperIsConfirmed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperIsConfirmed, "field 'shipperIsConfirmed'", YesNoToggle.class);
        target.shipperIsNotConfirmed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperIsNotConfirmed, "field 'shipperIsNotConfirmed'", YesNoToggle.class);
        target.editConsigneeId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeId, "field 'editConsigneeId'", CustomThumbEdit.class);
        target.editConsigneeName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeName, "field 'editConsigneeName'", CustomEdit.class);
        target.editConsigneeAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeAddress, "field 'editConsigneeAddress'", GeocodedEdit.class);
        target.editConsigneeAddress2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeAddress2, "field 'editConsigneeAddress2'", GeocodedEdit.class);
        target.editConsigneeCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeCsz, "field 'editConsigneeCsz'", CustomCityEdit.class);
        target.editConsigneeZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeZone, "field 'editConsigneeZone'", CustomThumbEdit.class);
        target.editConsigneeContactName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeContactName, "field 'editConsigneeContactName'", CustomEdit.class);
        target.editConsigneeContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeContactPhone, "field 'editConsigneeContactPhone'", PhoneNumberEdit.class);
        target.editConsigneeDriverLoadUnload = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeDriverLoadUnload, "field 'editConsigneeDriverLoadUnload'", CustomThumbEdit.class);
        target.editScheduledDelEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledDelEarly, "field 'editScheduledDelEarly'", CustomDateEdit.class);
        target.editScheduledDelLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledDelLate, "field 'editScheduledDelLate'", CustomDateEdit.class);
        target.editActualDelDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualDelDate, "field 'editActualDelDate'", CustomDateEdit.class);
        target.consigneeIsApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeIsApptRequired, "field 'consigneeIsApptRequired'", YesNoToggle.class);
        target.consigneeIsNotApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeIsNotApptRequired, "field 'consigneeIsNotApptRequired'", YesNoToggle.class);
        target.consigneeIsConfirmed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeIsConfirmed, "field 'consigneeIsConfirmed'", YesNoToggle.class);
        target.consigneeIsNotConfirmed = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeIsNotConfirmed, "field 'consigneeIsNotConfirmed'", YesNoToggle.class);
        // Entered-by resolves through the app R class and is bound as CustomThumbEdit, so the view
        // under that id must be a CustomThumbEdit.
        target.editEnteredByUser = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editEnteredByUser'", CustomThumbEdit.class);
        target.editOperationsUser = Utils.findRequiredViewAsType(source, com.tms.android.R.id.operationsUser, "field 'editOperationsUser'", CustomThumbEdit.class);
        target.editAgentPayeeId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.agentPayeeId, "field 'editAgentPayeeId'", CustomThumbEdit.class);
        target.editTrailerType = Utils.findRequiredViewAsType(source, R.id.trailerType, "field 'editTrailerType'", CustomThumbEdit.class);
        target.editCommodity = Utils.findRequiredViewAsType(source, R.id.commodity, "field 'editCommodity'", CustomThumbEdit.class);
        target.editCommodityDescr = Utils.findRequiredViewAsType(source, com.tms.android.R.id.commodityDescr, "field 'editCommodityDescr'", CustomEdit.class);
        target.isHazmat = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isHazmat, "field 'isHazmat'", YesNoToggle.class);
        target.isNotHazmat = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotHazmat, "field 'isNotHazmat'", YesNoToggle.class);
        target.editHazmatCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.hazmatCode, "field 'editHazmatCode'", CustomThumbEdit.class);
        // The bill of lading field reads the blnum id, and the consignee reference field reads
        // consigneeRefno.
        target.editBOL = Utils.findRequiredViewAsType(source, com.tms.android.R.id.blnum, "field 'editBOL'", CustomEdit.class);
        target.editConsigneeRef = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeRefno, "field 'editConsigneeRef'", CustomEdit.class);
        target.editOrderedDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderedDate, "field 'editOrderedDate'", CustomDateEdit.class);
        target.editTractorType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tractorType, "field 'editTractorType'", CustomThumbEdit.class);
        target.editPlanningComment = Utils.findRequiredViewAsType(source, com.tms.android.R.id.planningComment, "field 'editPlanningComment'", CustomEdit.class);
    }

    @Override
    public void unbind() {
        // The target is copied into a local before the member is cleared, so the fields stay
        // reachable for the nulling below.
        OrderGeneralFragment target = this.target;
        // Calling unbind a second time lands here, because the member was cleared on the first
        // call; the caller must therefore unbind each binding once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the member before touching the fields sets up the check above for any later
        // call and drops this binding's reference to the fragment.
        this.target = null;

        // The fields are nulled in the same order they were bound, so the fragment stops holding
        // views of a layout it no longer shows. Any field added to the constructor must also be
        // nulled here, or the fragment keeps its old view after unbind.
        target.mViewGroup = null;
        target.editOrderId = null;
        target.editEDIOrderId = null;
        target.editRecurringOrder = null;
        target.spinStatus = null;
        target.editRevenueCode = null;
        target.editOrderType = null;
        target.spinLoadboard = null;
        target.isOnHold = null;
        target.isNotOnHold = null;
        target.editHoldReason = null;
        target.mProNumber = null;
        target.mScanBarcode = null;
        target.editShipperId = null;
        target.editShipperName = null;
        target.editShipperAddress = null;
        target.editShipperAddress2 = null;
        target.editShipperCsz = null;
        target.editShipperZone = null;
        target.editShipperContactName = null;
        target.editShipperContactPhone = null;
        target.editShipperDriverLoadUnload = null;
        target.editScheduledShipEarly = null;
        target.editScheduledShipLate = null;
        target.editActualShipDate = null;
        target.shipperIsApptRequired = null;
        target.shipperIsNotApptRequired = null;
        target.shipperIsConfirmed = null;
        target.shipperIsNotConfirmed = null;
        target.editConsigneeId = null;
        target.editConsigneeName = null;
        target.editConsigneeAddress = null;
        target.editConsigneeAddress2 = null;
        target.editConsigneeCsz = null;
        target.editConsigneeZone = null;
        target.editConsigneeContactName = null;
        target.editConsigneeContactPhone = null;
        target.editConsigneeDriverLoadUnload = null;
        target.editScheduledDelEarly = null;
        target.editScheduledDelLate = null;
        target.editActualDelDate = null;
        target.consigneeIsApptRequired = null;
        target.consigneeIsNotApptRequired = null;
        target.consigneeIsConfirmed = null;
        target.consigneeIsNotConfirmed = null;
        // The user, payee, trailer, commodity and hazmat fields are cleared just like the stop
        // fields. Any later access to them through the fragment sees null until a new binding is
        // created.
        target.editEnteredByUser = null;
        target.editOperationsUser = null;
        target.editAgentPayeeId = null;
        target.editTrailerType = null;
        target.editCommodity = null;
        target.editCommodityDescr = null;
        target.isHazmat = null;
        target.isNotHazmat = null;
        target.editHazmatCode = null;
        target.editBOL = null;
        target.editConsigneeRef = null;
        target.editOrderedDate = null;
        // The last two fields bound, tractor type and planning comment, are also the last two
        // cleared, which keeps both lists in the same order so a missing entry is easier to spot.
        target.editTractorType = null;
        target.editPlanningComment = null;
    }
}
