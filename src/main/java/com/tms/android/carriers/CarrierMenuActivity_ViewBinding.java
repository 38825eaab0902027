/*
 * Connects the menu activity's annotated fields to their views and later clears them, as
 * ButterKnife's Unbinder contract requires. The one-argument constructor searches the activity
 * window's decor view, while the two-argument one accepts any root view. Each field is looked up
 * by id with a type check. unbind nulls the same fields so the activity no longer holds them, and
 * it can run only once.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CarrierMenuActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind and null afterwards, which is how a second unbind is detected.
     */
    private CarrierMenuActivity target;

    public CarrierMenuActivity_ViewBinding(CarrierMenuActivity target) {
        // The decor view is the window's root, so every view set through setContentView is
        // reachable from it. The window must therefore have its content before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public CarrierMenuActivity_ViewBinding(CarrierMenuActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is of another type. The
        // quoted field name is used in that error message.
        target.btnAvailableLoads = Utils.findRequiredViewAsType(source, R.id.btnAvailableLoads, "field 'btnAvailableLoads'", Button.class);
        target.btnMovements = Utils.findRequiredViewAsType(source, R.id.btnMovements, "field 'btnMovements'", Button.class);
        target.btnAvailableTractors = Utils.findRequiredViewAsType(source, R.id.btnAvailableTractors, "field 'btnAvailableTractors'", Button.class);
        target.btnOfferedLoads = Utils.findRequiredViewAsType(source, R.id.btnOfferedLoads, "field 'btnOfferedLoads'", Button.class);
        target.btnOfferedLoadsHistory = Utils.findRequiredViewAsType(source, R.id.btnOfferedLoadsHistory, "field 'btnOfferedLoadsHistory'", Button.class);
        target.btnManageCarrierDrivers = Utils.findRequiredViewAsType(source, R.id.btnManageCarrierDrivers, "field 'btnManageCarrierDrivers'", Button.class);
        target.btnManagePreferredLanes = Utils.findRequiredViewAsType(source, R.id.btnManagePreferredLanes, "field 'btnManagePreferredLanes'", Button.class);
        target.btnManageEquipmentPreferences = Utils.findRequiredViewAsType(source, R.id.btnManageEquipmentPreferences, "field 'btnManageEquipmentPreferences'", Button.class);
        target.btnOSD = Utils.findRequiredViewAsType(source, R.id.btnOSD, "field 'btnOSD'", Button.class);
        target.btnSettlements = Utils.findRequiredViewAsType(source, R.id.btnSettlements, "field 'btnSettlements'", Button.class);
        target.btnEditProfile = Utils.findRequiredViewAsType(source, R.id.btnEditProfile, "field 'btnEditProfile'", Button.class);
        // The logout field is bound to the btn_sign_in id, matching its annotation in the
        // activity.
        target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'btnLogout'", Button.class);
        target.btnContactUs = Utils.findRequiredViewAsType(source, R.id.btn_contact_us, "field 'btnContactUs'", Button.class);
        target.btnOptions = Utils.findRequiredViewAsType(source, R.id.btnOptions, "field 'btnOptions'", Button.class);
        target.btnAbout = Utils.findRequiredViewAsType(source, R.id.btn_about, "field 'btnAbout'", Button.class);
        target.mCustLogo = Utils.findRequiredViewAsType(source, R.id.custLogo, "field 'mCustLogo'", ImageView.class);
        // These two ids resolve through a different R class than the others, as the activity's
        // annotations declare.
        target.mTextLogo = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.textLogo, "field 'mTextLogo'", TextView.class);
        target.btnPrivacyPolicy = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.btnPrivacyPolicy, "field 'btnPrivacyPolicy'", Button.class);
    }

    @Override
    public void unbind() {
        CarrierMenuActivity target = this.target;
        // A second call fails with an exception rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so this binding no longer references the activity.
        this.target = null;

        // Every field set in the constructor is nulled here, so a field added to one list must
        // also be added to the other.
        target.btnAvailableLoads = null;
        target.btnMovements = null;
        target.btnAvailableTractors = null;
        target.btnOfferedLoads = null;
        target.btnOfferedLoadsHistory = null;
        target.btnManageCarrierDrivers = null;
        target.btnManagePreferredLanes = null;
        target.btnManageEquipmentPreferences = null;
        target.btnOSD = null;
        target.btnSettlements = null;
        target.btnEditProfile = null;
        target.btnLogout = null;
        target.btnContactUs = null;
        target.btnOptions = null;
        target.btnAbout = null;
        target.mCustLogo = null;
        target.mTextLogo = null;
        target.btnPrivacyPolicy = null;
    }
}
