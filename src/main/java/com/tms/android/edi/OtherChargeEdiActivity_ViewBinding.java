/*
 * Binds the other-charge edit screen's views into OtherChargeEdiActivity fields through
 * ButterKnife and clears them again on unbind. One constructor uses the activity window's decor
 * view as the search root, and the other takes any root view. Both must run after the layout is
 * set, so that every id can be found. Each lookup fails at once if its id is absent or its view
 * has another type, so a layout change must keep these ids and types.
 */
package com.tms.android.edi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class OtherChargeEdiActivity_ViewBinding implements Unbinder {
    private OtherChargeEdiActivity target;

    public OtherChargeEdiActivity_ViewBinding(OtherChargeEdiActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OtherChargeEdiActivity_ViewBinding(OtherChargeEdiActivity target, View source) {
        this.target = target;

        target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
        // Most ids come from com.tms.android.R, but mainLayout and rate use the imported app R
        // class, so those two ids must exist in that module's layout resources.
        target.editChargeId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.chargeId, "field 'editChargeId'", CustomThumbEdit.class);
        target.editUnits = Utils.findRequiredViewAsType(source, com.tms.android.R.id.units, "field 'editUnits'", CustomEdit.class);
        target.editCalcMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.calcMethod, "field 'editCalcMethod'", CustomEdit.class);
        target.editRate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'editRate'", CustomEdit.class);
        target.editAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amount, "field 'editAmount'", CustomCurrencyEdit.class);
        target.amountThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amountThumb, "field 'amountThumb'", Button.class);
        target.editCustomerId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerId, "field 'editCustomerId'", CustomThumbEdit.class);
        target.isEstFuelSurcharge = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isEstFuelSurcharge, "field 'isEstFuelSurcharge'", YesNoToggle.class);
        target.isNotEstFuelSurcharge = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotEstFuelSurcharge, "field 'isNotEstFuelSurcharge'", YesNoToggle.class);
    }

    @Override
    public void unbind() {
        OtherChargeEdiActivity target = this.target;
        // Clearing target before nulling the fields makes a second unbind throw here instead of
        // silently doing nothing, and the nulled fields let the activity's views be released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewGroup = null;
        target.editChargeId = null;
        target.editUnits = null;
        target.editCalcMethod = null;
        target.editRate = null;
        target.editAmount = null;
        target.amountThumb = null;
        target.editCustomerId = null;
        target.isEstFuelSurcharge = null;
        target.isNotEstFuelSurcharge = null;
    }
}
