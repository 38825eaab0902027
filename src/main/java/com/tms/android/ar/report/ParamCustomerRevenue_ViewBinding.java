/*
 * Binds the customer revenue screen's views into the fields of a ParamCustomerRevenue and releases
 * them later. The constructor looks up each view by resource id under a source view, checks its
 * type and assigns it to its field. unbind drops the activity reference first and then sets every
 * bound field to null. A binding can be unbound only once.
 */
package com.tms.android.ar.report;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.YesNoToggle;

public class ParamCustomerRevenue_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; it becomes null in unbind, which marks the binding as
     * released.
     */
    private ParamCustomerRevenue target;

    public ParamCustomerRevenue_ViewBinding(ParamCustomerRevenue target) {
        // The window's decor view is the search root, so views anywhere in the activity's window
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    public ParamCustomerRevenue_ViewBinding(ParamCustomerRevenue target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another type throws, and the quoted
        // field name shows which binding failed.
        target.mToolbar = Utils.findRequiredViewAsType(
            source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // This id comes from com.tms.android.mcleod2015.R rather than com.tms.android.R, so the
        // layout must include a view with that id.
        target.mProgressBar = Utils.findRequiredViewAsType(
            source, com.tms.android.mcleod2015.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.spinDateType = Utils.findRequiredViewAsType(
            source, R.id.dateType, "field 'spinDateType'", Spinner.class);
        target.btnStartDate = Utils.findRequiredViewAsType(
            source, R.id.startDate, "field 'btnStartDate'", Button.class);
        target.btnEndDate = Utils.findRequiredViewAsType(
            source, R.id.endDate, "field 'btnEndDate'", Button.class);
        // The yes/no toggles are bound one by one in the same order as the activity declares its
        // fields, and the activity then links each pair in onCreate.
        target.isSummaryOnly = Utils.findRequiredViewAsType(
            source, R.id.isSummaryOnly, "field 'isSummaryOnly'", YesNoToggle.class);
        target.isNotSummaryOnly = Utils.findRequiredViewAsType(
            source, R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'", YesNoToggle.class);
        target.isRollUp = Utils.findRequiredViewAsType(
            source, R.id.isRollUp, "field 'isRollUp'", YesNoToggle.class);
        target.isNotRollUp = Utils.findRequiredViewAsType(
            source, R.id.isNotRollUp, "field 'isNotRollUp'", YesNoToggle.class);
        target.isIncludeFuel = Utils.findRequiredViewAsType(
            source, R.id.isIncludeFuel, "field 'isIncludeFuel'", YesNoToggle.class);
        target.isNotIncludeFuel = Utils.findRequiredViewAsType(
            source, R.id.isNotIncludeFuel, "field 'isNotIncludeFuel'", YesNoToggle.class);
        target.isIncludeOther = Utils.findRequiredViewAsType(
            source, R.id.isIncludeOther, "field 'isIncludeOther'", YesNoToggle.class);
        target.isNotIncludeOther = Utils.findRequiredViewAsType(
            source, R.id.isNotIncludeOther, "field 'isNotIncludeOther'", YesNoToggle.class);
        target.isGroupByCode = Utils.findRequiredViewAsType(
            source, R.id.isGroupByCode, "field 'isGroupByCode'", YesNoToggle.class);
        target.isNotGroupByCode = Utils.findRequiredViewAsType(
            source, R.id.isNotGroupByCode, "field 'isNotGroupByCode'", YesNoToggle.class);
    }

    @Override
    public void unbind() {
        ParamCustomerRevenue target = this.target;
        // A repeated unbind fails here because the reference was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields are touched, so a second call cannot get past
        // the check above.
        this.target = null;

        // Nulling the fields leaves the activity holding none of these views, and any use of them
        // after unbind sees null.
        target.mToolbar = null;
        target.mProgressBar = null;
        target.spinDateType = null;
        target.btnStartDate = null;
        target.btnEndDate = null;
        target.isSummaryOnly = null;
        target.isNotSummaryOnly = null;
        target.isRollUp = null;
        target.isNotRollUp = null;
        target.isIncludeFuel = null;
        target.isNotIncludeFuel = null;
        target.isIncludeOther = null;
        target.isNotIncludeOther = null;
        target.isGroupByCode = null;
        target.isNotGroupByCode = null;
    }
}
