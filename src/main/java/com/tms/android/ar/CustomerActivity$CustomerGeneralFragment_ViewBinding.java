/*
 * Connects a CustomerGeneralFragment to the views of its inflated layout and later releases them.
 * The constructor looks up each view by resource id inside the given root and stores it in the
 * matching field of the fragment. unbind sets every one of those fields back to null. The fragment
 * reference is the only state kept, so each instance can be unbound once, and every fresh layout
 * needs a new binding.
 */
package com.tms.android.ar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.UrlEdit;
import com.tms.android.views.YesNoToggle;

public class CustomerActivity$CustomerGeneralFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled. It is kept so unbind knows what to clear, and unbind sets
     * it to null to mark the binding as spent.
     */
    private CustomerActivity.CustomerGeneralFragment target;

    /**
     * Each lookup uses ButterKnife's Utils.findRequiredViewAsType, which throws when the id is
     * absent from source or the view is not of the requested class. The quoted field name only
     * labels that error. Every id listed here must therefore exist in the layout with a compatible
     * type, or binding fails before the fragment's onCreateView continues.
     */
    public CustomerActivity$CustomerGeneralFragment_ViewBinding(CustomerActivity.CustomerGeneralFragment target,
            View source) {
        this.target = target;

        // mainLayout is the container the fragment scans for hidden fields and search values, so
        // it is bound like any other field.
        target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
        target.editCustomerId = Utils.findRequiredViewAsType(source, R.id.code, "field 'editCustomerId'", CustomEdit.class);
        target.editName = Utils.findRequiredViewAsType(source, R.id.name, "field 'editName'", CustomEdit.class);
        target.editAddress1 = Utils.findRequiredViewAsType(source, R.id.address1, "field 'editAddress1'", GeocodedEdit.class);
        target.editAddress2 = Utils.findRequiredViewAsType(source, R.id.address2, "field 'editAddress2'", GeocodedEdit.class);
        target.editCsz = Utils.findRequiredViewAsType(source, R.id.csz, "field 'editCsz'", CustomCityEdit.class);
        target.btnCszThumb = Utils.findRequiredViewAsType(source, R.id.cszThumb, "field 'btnCszThumb'", ImageButton.class);
        target.editWebsite = Utils.findRequiredViewAsType(source, R.id.website, "field 'editWebsite'", UrlEdit.class);
        target.editBusinessHours = Utils.findRequiredViewAsType(source, R.id.hours, "field 'editBusinessHours'", CustomEdit.class);
        target.editSalesperson = Utils.findRequiredViewAsType(source, R.id.salesperson, "field 'editSalesperson'", CustomThumbEdit.class);
        target.btnSalespersonThumb = Utils.findRequiredViewAsType(source, R.id.salespersonThumb, "field 'btnSalespersonThumb'", ImageButton.class);
        target.editBalance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'editBalance'", CustomCurrencyEdit.class);
        // The thumb buttons are bound separately from their edits. The fragment pairs each
        // currency edit with its button only after binding.
        target.btnBalanceThumb = Utils.findRequiredViewAsType(source, R.id.balanceThumb, "field 'btnBalanceThumb'", Button.class);
        target.editHighBalance = Utils.findRequiredViewAsType(source, R.id.highBalance, "field 'editHighBalance'", CustomCurrencyEdit.class);
        target.btnHighBalanceThumb = Utils.findRequiredViewAsType(source, R.id.highBalanceThumb, "field 'btnHighBalanceThumb'", Button.class);
        target.editPastDue = Utils.findRequiredViewAsType(source, R.id.pastDue, "field 'editPastDue'", CustomCurrencyEdit.class);
        target.btnPastDueThumb = Utils.findRequiredViewAsType(source, R.id.pastDueThumb, "field 'btnPastDueThumb'", Button.class);
        target.editLastShipDate = Utils.findRequiredViewAsType(source, R.id.lastShipDate, "field 'editLastShipDate'", CustomDateEdit.class);
        target.editLastBillDate = Utils.findRequiredViewAsType(source, R.id.lastBillDate, "field 'editLastBillDate'", CustomDateEdit.class);
        target.editLastPayment = Utils.findRequiredViewAsType(source, R.id.lastPayment, "field 'editLastPayment'", CustomDateEdit.class);
        target.editOrdersBilled = Utils.findRequiredViewAsType(source, R.id.ordersBilled, "field 'editOrdersBilled'", CustomEdit.class);
        target.editOrdersPaid = Utils.findRequiredViewAsType(source, R.id.ordersPaid, "field 'editOrdersPaid'", CustomEdit.class);
        target.editAverageBill = Utils.findRequiredViewAsType(source, R.id.averageBill, "field 'editAverageBill'", CustomCurrencyEdit.class);
        target.btnAverageBillThumb = Utils.findRequiredViewAsType(source, R.id.averageBillThumb, "field 'btnAverageBillThumb'", Button.class);
        target.editAveragePayDays = Utils.findRequiredViewAsType(source, R.id.averagePayDays, "field 'editAveragePayDays'", CustomEdit.class);
        target.editCreditLimit = Utils.findRequiredViewAsType(source, R.id.creditLimit, "field 'editCreditLimit'", CustomCurrencyEdit.class);
        target.btnCreditLimitThumb = Utils.findRequiredViewAsType(source, R.id.creditLimitThumb, "field 'btnCreditLimitThumb'", Button.class);
        // Both toggles are bound here, and the fragment registers them as companions of each other
        // afterwards.
        target.isAppReceived = Utils.findRequiredViewAsType(source, R.id.isAppReceived, "field 'isAppReceived'", YesNoToggle.class);
        target.isNotAppReceived = Utils.findRequiredViewAsType(source, R.id.isNotAppReceived, "field 'isNotAppReceived'", YesNoToggle.class);
        target.editCreditCheckDate = Utils.findRequiredViewAsType(source, R.id.creditCheckDate, "field 'editCreditCheckDate'", CustomDateEdit.class);
        target.spinCreditStatus = Utils.findRequiredViewAsType(source, R.id.creditStatus, "field 'spinCreditStatus'", Spinner.class);
    }

    /**
     * The target is copied into a local and the field is cleared before the views are nulled. A
     * second call therefore finds null and throws instead of clearing again.
     */
    @Override
    public void unbind() {
        CustomerActivity.CustomerGeneralFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the old view tree. Fragment code
        // that touches these fields after this point sees null until the next bind.
        target.mViewGroup = null;
        target.editCustomerId = null;
        target.editName = null;
        target.editAddress1 = null;
        target.editAddress2 = null;
        target.editCsz = null;
        target.btnCszThumb = null;
        target.editWebsite = null;
        target.editBusinessHours = null;
        target.editSalesperson = null;
        target.btnSalespersonThumb = null;
        target.editBalance = null;
        target.btnBalanceThumb = null;
        target.editHighBalance = null;
        target.btnHighBalanceThumb = null;
        target.editPastDue = null;
        target.btnPastDueThumb = null;
        target.editLastShipDate = null;
        target.editLastBillDate = null;
        target.editLastPayment = null;
        target.editOrdersBilled = null;
        target.editOrdersPaid = null;
        target.editAverageBill = null;
        target.btnAverageBillThumb = null;
        target.editAveragePayDays = null;
        target.editCreditLimit = null;
        target.btnCreditLimitThumb = null;
        target.isAppReceived = null;
        target.isNotAppReceived = null;
        target.editCreditCheckDate = null;
        target.spinCreditStatus = null;
    }
}
