/*
 * Binds the six TextViews of a MovementOrderAdapter.ViewHolder from its row view and releases them
 * in unbind(), which throws if it is run twice.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class MovementOrderAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MovementOrderAdapter.ViewHolder target;

    /**
     * Each lookup throws IllegalStateException if its id is absent from source or the view is not
     * a TextView. Fields set before the failure stay set.
     */
    public MovementOrderAdapter$ViewHolder_ViewBinding(MovementOrderAdapter.ViewHolder target,
                                                       View source) {
        this.target = target;

        // tvOrderId's id comes from com.tms.android.mcleod2015.R, matching the @BindView on that
        // field, while the other five ids come from com.tms.android.R.
        target.tvOrderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'tvOrderId'", TextView.class);
        target.tvOrderStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderStatus, "field 'tvOrderStatus'", TextView.class);
        target.tvCustomerId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.customerId, "field 'tvCustomerId'", TextView.class);
        target.tvRevenueCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.revenueCode, "field 'tvRevenueCode'", TextView.class);
        target.tvRateMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.rateMethod, "field 'tvRateMethod'", TextView.class);
        target.tvTotalCharges = Utils.findRequiredViewAsType(source, com.tms.android.R.id.totalCharges, "field 'tvTotalCharges'", TextView.class);
    }

    @Override
    public void unbind() {
        MovementOrderAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping target before the fields are cleared makes any second unbind() fail the null
        // check above.
        this.target = null;

        target.tvOrderId = null;
        target.tvOrderStatus = null;
        target.tvCustomerId = null;
        target.tvRevenueCode = null;
        target.tvRateMethod = null;
        target.tvTotalCharges = null;
    }
}
