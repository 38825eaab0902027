/*
 * Attaches each of the fifteen control fields of a DriverApplicationStep1 fragment to the view
 * with the matching id in its inflated layout, and detaches them again. ButterKnife.bind(this,
 * view) in the fragment's onCreateView constructs this class, so every field is set before the
 * city edit and the yes/no toggles are configured there. unbind is reached through the Unbinder
 * the fragment keeps and calls from onDestroy. The held target is the only state, and it decides
 * whether unbind may still run.
 */
package com.tms.android.drivers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

public class DriverApplicationStep1_ViewBinding implements Unbinder {
    private DriverApplicationStep1 target;

    /**
     * Each lookup finds the view by id in source and casts it to the declared control type. A
     * missing id, or a view of another type, makes findRequiredViewAsType throw with the quoted
     * field description in its message, so a layout that drops or retypes a control fails at bind
     * time rather than leaving a null field.
     */
    public DriverApplicationStep1_ViewBinding(DriverApplicationStep1 target, View source) {
        this.target = target;

        target.editFirstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'editFirstName'", CustomEdit.class);
        target.editMiddleInitial = Utils.findRequiredViewAsType(source, R.id.middleInitial, "field 'editMiddleInitial'", CustomEdit.class);
        target.editLastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'editLastName'", CustomEdit.class);
        // This id comes from the com.tms.android.mcleod2015 R class, the same one the fragment's
        // @BindView for editAddress uses, while every other id here comes from com.tms.android.R.
        target.editAddress = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.address, "field 'editAddress'", CustomEdit.class);
        target.editCsz = Utils.findRequiredViewAsType(source, R.id.csz, "field 'editCsz'", CustomCityEdit.class);
        target.editEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'editEmail'", EmailEdit.class);
        target.editHomePhone = Utils.findRequiredViewAsType(source, R.id.homePhone, "field 'editHomePhone'", PhoneNumberEdit.class);
        target.editMobilePhone = Utils.findRequiredViewAsType(source, R.id.mobilePhone, "field 'editMobilePhone'", PhoneNumberEdit.class);
        target.editWorkPhone = Utils.findRequiredViewAsType(source, R.id.workPhone, "field 'editWorkPhone'", PhoneNumberEdit.class);
        target.editDateOfBirth = Utils.findRequiredViewAsType(source, R.id.dateOfBirth, "field 'editDateOfBirth'", CustomDateEdit.class);
        target.isUSCitizen = Utils.findRequiredViewAsType(source, R.id.isUSCitizen, "field 'isUSCitizen'", YesNoToggle.class);
        target.isNotUSCitizen = Utils.findRequiredViewAsType(source, R.id.isNotUSCitizen, "field 'isNotUSCitizen'", YesNoToggle.class);
        target.isRightToWork = Utils.findRequiredViewAsType(source, R.id.isRightToWork, "field 'isRightToWork'", YesNoToggle.class);
        target.isNotRightToWork = Utils.findRequiredViewAsType(source, R.id.isNotRightToWork, "field 'isNotRightToWork'", YesNoToggle.class);
        target.editTaxId = Utils.findRequiredViewAsType(source, R.id.taxId, "field 'editTaxId'", CustomEdit.class);
    }

    @Override
    public void unbind() {
        DriverApplicationStep1 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what makes any later call hit the exception above.
        this.target = null;

        // Nulling every field drops the fragment's references to the old views, so bindDataFields
        // has to be called while the views are still bound.
        target.editFirstName = null;
        target.editMiddleInitial = null;
        target.editLastName = null;
        target.editAddress = null;
        target.editCsz = null;
        target.editEmail = null;
        target.editHomePhone = null;
        target.editMobilePhone = null;
        target.editWorkPhone = null;
        target.editDateOfBirth = null;
        target.isUSCitizen = null;
        target.isNotUSCitizen = null;
        target.isRightToWork = null;
        target.isNotRightToWork = null;
        target.editTaxId = null;

    }
}
