/*
 * Connects CarrierPayrollListActivity's mRecyclerViewChecks to the R.id.recyclerView view when
 * bound and clears it on unbind; the one-argument constructor searches the activity's window decor
 * view.
 */
package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CarrierPayrollListActivity_ViewBinding implements Unbinder {
    private CarrierPayrollListActivity target;

    public CarrierPayrollListActivity_ViewBinding(CarrierPayrollListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CarrierPayrollListActivity_ViewBinding(CarrierPayrollListActivity target, View source) {
        this.target = target;

        // A required binding, so a missing or wrongly typed view fails here instead of leaving the
        // field null.
        target.mRecyclerViewChecks = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewChecks'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CarrierPayrollListActivity target = this.target;
        // The target is cleared on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerViewChecks = null;
    }
}
