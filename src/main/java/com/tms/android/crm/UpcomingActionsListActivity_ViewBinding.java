/*
 * Binds UpcomingActionsListActivity's RecyclerView field to the view with ID recyclerView, and
 * nulls it on unbind.
 */
package com.tms.android.crm;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class UpcomingActionsListActivity_ViewBinding implements Unbinder {
    private UpcomingActionsListActivity target;

    /**
     * Looks the view up under the activity's decor view.
     */
    public UpcomingActionsListActivity_ViewBinding(UpcomingActionsListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UpcomingActionsListActivity_ViewBinding(UpcomingActionsListActivity target, View source) {
        this.target = target;

        // Throws, naming the field, if the view is missing or is not a RecyclerView.
        target.mRecyclerViewActions = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewActions'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        UpcomingActionsListActivity target = this.target;
        // target is cleared on the first unbind, so calling it twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerViewActions = null;
    }
}
