/*
 * Binds ProspectSearchActivity's RecyclerView and CustomEdit fields to the views with those IDs,
 * and nulls them again on unbind.
 */
package com.tms.android.crm;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class ProspectSearchActivity_ViewBinding implements Unbinder {
    private ProspectSearchActivity target;

    /**
     * Searches the activity's whole decor view for both IDs.
     */
    public ProspectSearchActivity_ViewBinding(ProspectSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ProspectSearchActivity_ViewBinding(ProspectSearchActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the view is missing or is not of the expected
        // type.
        target.mRecyclerViewCustomers = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewCustomers'", RecyclerView.class);
        target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
    }

    @Override
    public void unbind() {
        ProspectSearchActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerViewCustomers = null;
        target.mTxtSearch = null;
    }
}
