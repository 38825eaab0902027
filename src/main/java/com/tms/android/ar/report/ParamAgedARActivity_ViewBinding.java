/*
 * Binds the aged AR parameter screen's views into the matching fields of a ParamAgedARActivity,
 * then clears them again. The constructor looks up each view by resource id under a source view
 * and checks its type. unbind drops the activity reference and sets every bound field to null.
 * unbind may run only once per binding.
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

public class ParamAgedARActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity whose fields are filled; it is set to null in unbind and doubles as the
     * "already unbound" flag.
     */
    private ParamAgedARActivity target;

    public ParamAgedARActivity_ViewBinding(ParamAgedARActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's window
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    public ParamAgedARActivity_ViewBinding(ParamAgedARActivity target, View source) {
        this.target = target;

        // Each lookup is required: if the id is absent under source, or the view has another type,
        // the lookup throws, and the quoted field name identifies the failing binding.
        target.mToolbar = Utils.findRequiredViewAsType(
            source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.spinReportBy = Utils.findRequiredViewAsType(
            source, R.id.dateType, "field 'spinReportBy'", Spinner.class);
        target.spinReportType = Utils.findRequiredViewAsType(
            source, R.id.reportType, "field 'spinReportType'", Spinner.class);
        target.btnInvoiceCutoffDate = Utils.findRequiredViewAsType(
            source, R.id.invoiceCutoffDate, "field 'btnInvoiceCutoffDate'", Button.class);
        target.btnPaymentCutoffDate = Utils.findRequiredViewAsType(
            source, R.id.paymentCutoffDate, "field 'btnPaymentCutoffDate'", Button.class);
        target.btnAgeDate = Utils.findRequiredViewAsType(
            source, R.id.ageDate, "field 'btnAgeDate'", Button.class);
        target.isPastDueOnly = Utils.findRequiredViewAsType(
            source, R.id.isPastDueOnly, "field 'isPastDueOnly'", YesNoToggle.class);
        target.isNotPastDueOnly = Utils.findRequiredViewAsType(
            source, R.id.isNotPastDueOnly, "field 'isNotPastDueOnly'", YesNoToggle.class);
        target.isIncludeOpenCredits = Utils.findRequiredViewAsType(
            source, R.id.isIncludeOpenCredits, "field 'isIncludeOpenCredits'", YesNoToggle.class);
        target.isNotIncludeOpenCredits = Utils.findRequiredViewAsType(
            source, R.id.isNotIncludeOpenCredits, "field 'isNotIncludeOpenCredits'", YesNoToggle.class);
        // The progress bar id comes from com.tms.android.mcleod2015.R rather than
        // com.tms.android.R, so the inflated layout must contain a view with that id.
        target.mProgressBar = Utils.findRequiredViewAsType(
            source, com.tms.android.mcleod2015.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ParamAgedARActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so a second unbind call fails at the null
        // check above instead of running twice.
        this.target = null;

        // After this point the activity holds no view references from this binding, and any later
        // use of these fields sees null.
        target.mToolbar = null;
        target.spinReportBy = null;
        target.spinReportType = null;
        target.btnInvoiceCutoffDate = null;
        target.btnPaymentCutoffDate = null;
        target.btnAgeDate = null;
        target.isPastDueOnly = null;
        target.isNotPastDueOnly = null;
        target.isIncludeOpenCredits = null;
        target.isNotIncludeOpenCredits = null;
        target.mProgressBar = null;
    }
}
