/*
 * Attaches the views of an inflated order customer layout to the fields of an
 * OrderCustomerFragment, and detaches them later. The constructor looks up each view by resource
 * id under the given source view, checks its class and writes it straight into the fragment's
 * field. unbind reverses this by nulling the same fields and the stored target, and it can succeed
 * only once for each binding object.
 */
package com.tms.android.dsp;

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
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

public class OrderCustomerFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields get filled in. It stays non-null from construction until the first
     * unbind, and its null state is what marks the binding as cleared.
     */
    private OrderCustomerFragment target;

    /**
     * Source must contain the inflated layout, because every lookup searches under it. All of the
     * lookups are required: a missing id, or a view of another class, makes ButterKnife throw an
     * IllegalStateException whose message uses the third argument to name the field. Fields
     * assigned before the failing lookup keep their values.
     */
    public OrderCustomerFragment_ViewBinding(OrderCustomerFragment target, View source) {
        this.target = target;

        // Ids come from two R classes. mainLayout, enteredBy and commodity resolve through the
        // imported app R, and the others through com.tms.android.R, so any id that is renamed or
        // moved must be looked up in the matching class.
        target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mRelativeLayout'", RelativeLayout.class);
        // The field and id names do not always match: editOrderId reads id, editBOL reads blnum
        // and editConsigneeRef reads consigneeRefno.
        target.editOrderId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.id, "field 'editOrderId'", CustomEdit.class);
        target.spinStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.status, "field 'spinStatus'", Spinner.class);
        // The shipper block and the consignee block bind the same view types in the same order:
        // id, name, address, city line, zone, contact name, phone, then early, late and actual
        // dates.
        target.editShipperId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperId, "field 'editShipperId'", CustomThumbEdit.class);
        target.editShipperName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperName, "field 'editShipperName'", CustomEdit.class);
        target.editShipperAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperAddress, "field 'editShipperAddress'", GeocodedEdit.class);
        target.editShipperCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperCsz, "field 'editShipperCsz'", CustomCityEdit.class);
        target.editShipperZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperZone, "field 'editShipperZone'", CustomEdit.class);
        target.editShipperContactName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperContactName, "field 'editShipperContactName'", CustomEdit.class);
        target.editShipperContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.shipperContactPhone, "field 'editShipperContactPhone'", PhoneNumberEdit.class);
        target.editScheduledShipEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledShipEarly, "field 'editScheduledShipEarly'", CustomDateEdit.class);
        target.editScheduledShipLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledShipLate, "field 'editScheduledShipLate'", CustomDateEdit.class);
        target.editActualShipDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualShipDate, "field 'editActualShipDate'", CustomDateEdit.class);
        target.editConsigneeId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeId, "field 'editConsigneeId'", CustomThumbEdit.class);
        target.editConsigneeName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeName, "field 'editConsigneeName'", CustomEdit.class);
        target.editConsigneeAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeAddress, "field 'editConsigneeAddress'", GeocodedEdit.class);
        target.editConsigneeCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeCsz, "field 'editConsigneeCsz'", CustomCityEdit.class);
        target.editConsigneeZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeZone, "field 'editConsigneeZone'", CustomEdit.class);
        target.editConsigneeContactName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeContactName, "field 'editConsigneeContactName'", CustomEdit.class);
        target.editConsigneeContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeContactPhone, "field 'editConsigneeContactPhone'", PhoneNumberEdit.class);
        target.editScheduledDelEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledDelEarly, "field 'editScheduledDelEarly'", CustomDateEdit.class);
        target.editScheduledDelLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledDelLate, "field 'editScheduledDelLate'", CustomDateEdit.class);
        target.editActualDelDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualDelDate, "field 'editActualDelDate'", CustomDateEdit.class);
        target.editEnteredByUser = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editEnteredByUser'", CustomEdit.class);
        target.editCommodity = Utils.findRequiredViewAsType(source, R.id.commodity, "field 'editCommodity'", CustomThumbEdit.class);
        target.editCommodityDescr = Utils.findRequiredViewAsType(source, com.tms.android.R.id.commodityDescr, "field 'editCommodityDescr'", CustomEdit.class);
        // The hazmat answer is bound as two separate YesNoToggle views, each with its own id, and
        // the layout must contain both.
        target.isHazmat = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isHazmat, "field 'isHazmat'", YesNoToggle.class);
        target.isNotHazmat = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotHazmat, "field 'isNotHazmat'", YesNoToggle.class);
        target.editHazmatCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.hazmatCode, "field 'editHazmatCode'", CustomThumbEdit.class);
        target.editBOL = Utils.findRequiredViewAsType(source, com.tms.android.R.id.blnum, "field 'editBOL'", CustomEdit.class);
        target.editConsigneeRef = Utils.findRequiredViewAsType(source, com.tms.android.R.id.consigneeRefno, "field 'editConsigneeRef'", CustomEdit.class);
        target.editOrderedDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderedDate, "field 'editOrderedDate'", CustomDateEdit.class);
    }

    @Override
    public void unbind() {
        // The target is copied into a local before the member is cleared, so the fields can still
        // be reached below.
        OrderCustomerFragment target = this.target;
        // A second call finds the member already null and throws, so each binding object must be
        // unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the member before the fields is what makes the check above catch a repeated
        // call.
        this.target = null;

        // Every field assigned in the constructor is nulled here, so the fragment no longer holds
        // views from the old layout. A field added to the constructor has to be added to this list
        // as well, or it keeps its old view.
        target.mRelativeLayout = null;
        target.editOrderId = null;
        target.spinStatus = null;
        target.editShipperId = null;
        target.editShipperName = null;
        target.editShipperAddress = null;
        target.editShipperCsz = null;
        target.editShipperZone = null;
        target.editShipperContactName = null;
        target.editShipperContactPhone = null;
        target.editScheduledShipEarly = null;
        target.editScheduledShipLate = null;
        target.editActualShipDate = null;
        target.editConsigneeId = null;
        target.editConsigneeName = null;
        target.editConsigneeAddress = null;
        target.editConsigneeCsz = null;
        target.editConsigneeZone = null;
        target.editConsigneeContactName = null;
        target.editConsigneeContactPhone = null;
        target.editScheduledDelEarly = null;
        target.editScheduledDelLate = null;
        target.editActualDelDate = null;
        target.editEnteredByUser = null;
        target.editCommodity = null;
        target.editCommodityDescr = null;
        target.isHazmat = null;
        target.isNotHazmat = null;
        target.editHazmatCode = null;
        target.editBOL = null;
        target.editConsigneeRef = null;
        target.editOrderedDate = null;
    }
}
