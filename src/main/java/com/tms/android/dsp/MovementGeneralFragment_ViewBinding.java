/*
 * Connects a MovementGeneralFragment to the views inside its inflated layout, and later
 * disconnects it. The constructor looks up each view by resource id under the given root and
 * writes it straight into the fragment's fields. This means the fragment must already exist and
 * source must already hold the inflated layout when the binding is built. unbind() reverses this
 * only once, setting every bound field back to null. The instance refers to the fragment only
 * between those two calls.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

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

/**
 * Implements ButterKnife's Unbinder, so a caller can hold this as a plain Unbinder and release the
 * bindings without knowing the fragment type.
 */
public class MovementGeneralFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind(). unbind() treats a null here as the sign
     * that the bindings were already cleared.
     */
    private MovementGeneralFragment target;

    /**
     * Every lookup is required. If an id is missing from source's hierarchy, or the view found is
     * not of the requested class, findRequiredViewAsType throws IllegalStateException. The
     * constructor then stops part way, and fields assigned before the failure stay assigned. The
     * quoted field text is used only in that exception's message.
     */
    public MovementGeneralFragment_ViewBinding(MovementGeneralFragment target, View source) {
        this.target = target;

        // mViewGroup's id comes from the imported com.tms.android.mcleod2015.R, while the other
        // ids below use com.tms.android.R. Either way, the id must name a view inside source.
        target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
        // The declared class on each line must match the real view type in the layout; a
        // CustomEdit id pointing at some other widget fails at bind time rather than later.
        target.editMovementId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.movementId, "field 'editMovementId'", CustomEdit.class);
        target.spinStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.status, "field 'spinStatus'", Spinner.class);
        target.editMoveDistance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveDistance, "field 'editMoveDistance'", CustomEdit.class);
        target.spinLoaded = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loaded, "field 'spinLoaded'", Spinner.class);
        // isLTL and isNotLTL are bound as two independent YesNoToggle views. Nothing here links
        // them, so keeping them consistent is up to the fragment.
        target.isLTL = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isLTL, "field 'isLTL'", YesNoToggle.class);
        target.isNotLTL = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotLTL, "field 'isNotLTL'", YesNoToggle.class);
        target.editManifestId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.manifestId, "field 'editManifestId'", CustomEdit.class);
        // The brokered pair follows the same pattern as the LTL pair: two separate YesNoToggle
        // fields, each found on its own.
        target.isBrokered = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isBrokered, "field 'isBrokered'", YesNoToggle.class);
        target.isNotBrokered = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotBrokered, "field 'isNotBrokered'", YesNoToggle.class);
        target.editBrokerageStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.brokerageStatus, "field 'editBrokerageStatus'", CustomThumbEdit.class);
        target.editFleetManager = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fleetManager, "field 'editFleetManager'", CustomThumbEdit.class);
        target.editDispatcher = Utils.findRequiredViewAsType(source, com.tms.android.R.id.dispatcher, "field 'editDispatcher'", CustomThumbEdit.class);
        target.editOperationsUser = Utils.findRequiredViewAsType(source, com.tms.android.R.id.operationsUser, "field 'editOperationsUser'", CustomThumbEdit.class);
        target.editOriginName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originName, "field 'editOriginName'", CustomEdit.class);
        // Address fields are looked up as GeocodedEdit and the Csz fields as CustomCityEdit.
        // Changing either view type in the layout requires changing the class named here.
        target.editOriginAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originAddress, "field 'editOriginAddress'", GeocodedEdit.class);
        target.editOriginId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originId, "field 'editOriginId'", CustomThumbEdit.class);
        target.editOriginCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originCsz, "field 'editOriginCsz'", CustomCityEdit.class);
        target.editOriginZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originZone, "field 'editOriginZone'", CustomThumbEdit.class);
        target.editOriginContactName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originContactName, "field 'editOriginContactName'", CustomEdit.class);
        // Both contact phone fields are bound as PhoneNumberEdit, while the contact names next to
        // them are plain CustomEdit.
        target.editOriginContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.originContactPhone, "field 'editOriginContactPhone'", PhoneNumberEdit.class);
        target.editDestinationName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationName, "field 'editDestinationName'", CustomEdit.class);
        target.editDestinationAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationAddress, "field 'editDestinationAddress'", GeocodedEdit.class);
        target.editDestinationId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationId, "field 'editDestinationId'", CustomThumbEdit.class);
        target.editDestinationCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationCsz, "field 'editDestinationCsz'", CustomCityEdit.class);
        target.editDestinationZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationZone, "field 'editDestinationZone'", CustomThumbEdit.class);
        target.editDestinationContactName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationContactName, "field 'editDestinationContactName'", CustomEdit.class);
        target.editDestinationContactPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.destinationContactPhone, "field 'editDestinationContactPhone'", PhoneNumberEdit.class);
        // The six ship and delivery date fields, and editZmitDate at the end, are all bound as
        // CustomDateEdit.
        target.editScheduledShipEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledShipEarly, "field 'editScheduledShipEarly'", CustomDateEdit.class);
        target.editScheduledShipLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledShipLate, "field 'editScheduledShipLate'", CustomDateEdit.class);
        target.editActualShipDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualShipDate, "field 'editActualShipDate'", CustomDateEdit.class);
        target.editScheduledDelEarly = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledDelEarly, "field 'editScheduledDelEarly'", CustomDateEdit.class);
        target.editScheduledDelLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scheduledDelLate, "field 'editScheduledDelLate'", CustomDateEdit.class);
        target.editActualDelDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.actualDelDate, "field 'editActualDelDate'", CustomDateEdit.class);
        // Driver, tractor and trailer ids are CustomThumbEdit fields, each found by its own id,
        // for example driver1 for editDriver1Id.
        target.editDriver1Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver1, "field 'editDriver1Id'", CustomThumbEdit.class);
        target.editDriver2Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver2, "field 'editDriver2Id'", CustomThumbEdit.class);
        target.editTractorId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tractor, "field 'editTractorId'", CustomThumbEdit.class);
        // tvTrailer1IdLabel is the only label bound here. It is a plain TextView, unlike the
        // trailer inputs.
        target.tvTrailer1IdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer1Label, "field 'tvTrailer1IdLabel'", TextView.class);
        target.editTrailer1Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer1, "field 'editTrailer1Id'", CustomThumbEdit.class);
        target.editTrailer2Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer2, "field 'editTrailer2Id'", CustomThumbEdit.class);
        target.editTrailer3Id = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer3, "field 'editTrailer3Id'", CustomThumbEdit.class);
        // The field name editZmitDate differs from its id xmit2driverDate. The id, not the field
        // name, decides which view is found.
        target.editZmitDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.xmit2driverDate, "field 'editZmitDate'", CustomDateEdit.class);
    }

    /**
     * unbind() must follow a successful construction; calling it leaves the fragment with no bound
     * views until a new binding is built.
     */
    @Override
    public void unbind() {
        // Copies target to a local so the fields can still be cleared after the member reference
        // has been dropped.
        MovementGeneralFragment target = this.target;
        // A second call finds target null and throws. Each binding instance can therefore be
        // unbound only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the member first stops this object from keeping the fragment reachable, and
        // marks the binding as spent for the check above.
        this.target = null;

        // Nulling each field drops the fragment's references to the views so they can be garbage
        // collected. After this, the fragment reads null from these fields until it is bound
        // again.
        target.mViewGroup = null;
        target.editMovementId = null;
        target.spinStatus = null;
        target.editMoveDistance = null;
        target.spinLoaded = null;
        target.isLTL = null;
        target.isNotLTL = null;
        target.editManifestId = null;
        target.isBrokered = null;
        target.isNotBrokered = null;
        target.editBrokerageStatus = null;
        target.editFleetManager = null;
        target.editDispatcher = null;
        target.editOperationsUser = null;
        target.editOriginName = null;
        target.editOriginAddress = null;
        target.editOriginId = null;
        target.editOriginCsz = null;
        target.editOriginZone = null;
        target.editOriginContactName = null;
        target.editOriginContactPhone = null;
        target.editDestinationName = null;
        target.editDestinationAddress = null;
        target.editDestinationId = null;
        target.editDestinationCsz = null;
        target.editDestinationZone = null;
        target.editDestinationContactName = null;
        target.editDestinationContactPhone = null;
        target.editScheduledShipEarly = null;
        target.editScheduledShipLate = null;
        target.editActualShipDate = null;
        target.editScheduledDelEarly = null;
        target.editScheduledDelLate = null;
        target.editActualDelDate = null;
        target.editDriver1Id = null;
        target.editDriver2Id = null;
        target.editTractorId = null;
        target.tvTrailer1IdLabel = null;
        target.editTrailer1Id = null;
        target.editTrailer2Id = null;
        target.editTrailer3Id = null;
        target.editZmitDate = null;
    }
}
