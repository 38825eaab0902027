/*
 * Binds the toolbar and the vital-signs RecyclerView of a BrokerageVitalSignsDataActivity from a
 * root view, and clears both fields on unbind. The toolbar id is taken from the imported
 * com.tms.android.R and the list id from a different, fully qualified R class.
 */
package com.tms.android.dsp.report;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class BrokerageVitalSignsDataActivity_ViewBinding implements Unbinder {
    private BrokerageVitalSignsDataActivity target;

    public BrokerageVitalSignsDataActivity_ViewBinding(BrokerageVitalSignsDataActivity activity) {
        // Uses the window's decor view as the root, so both views must be somewhere in the
        // activity's window.
        this(activity, activity.getWindow().getDecorView());
    }

    public BrokerageVitalSignsDataActivity_ViewBinding(BrokerageVitalSignsDataActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerViewVitalSigns = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.recyclerView, "field 'mRecyclerViewVitalSigns'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BrokerageVitalSignsDataActivity target = this.target;
        // Throws on a second call, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerViewVitalSigns = null;
    }
}
