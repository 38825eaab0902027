/*
 * Binds the five TextViews of one action row to UpcomingActivityAdapter.ViewHolder's fields, and
 * nulls them on unbind. ButterKnife.bind in that holder's constructor reaches this class by its
 * name.
 */
package com.tms.android.crm;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class UpcomingActivityAdapter$ViewHolder_ViewBinding implements Unbinder {
    private UpcomingActivityAdapter.ViewHolder target;

    public UpcomingActivityAdapter$ViewHolder_ViewBinding(UpcomingActivityAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup searches the row's view and throws, naming the field, if the ID is missing
        // or the view is not a TextView.
        target.mDueDate = Utils.findRequiredViewAsType(source, R.id.dueDate, "field 'mDueDate'", TextView.class);
        target.mPriority = Utils.findRequiredViewAsType(source, R.id.priority, "field 'mPriority'", TextView.class);
        // contactName is taken from a different R class than the other four IDs, so both resource
        // sets must define it.
        target.mContactName = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.contactName, "field 'mContactName'", TextView.class);
        target.mActivityId = Utils.findRequiredViewAsType(source, R.id.activityId, "field 'mActivityId'", TextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.activityDescription, "field 'mDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        UpcomingActivityAdapter.ViewHolder target = this.target;
        // target is nulled after the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDueDate = null;
        target.mPriority = null;
        target.mContactName = null;
        target.mActivityId = null;
        target.mDescription = null;
    }
}
