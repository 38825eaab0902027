/*
 * Assigns the five text views of a call list row from the row view passed in and clears them on
 * unbind. Unlike the activity bindings there is no window-based constructor, since each holder
 * binds to its own item view.
 */
package com.tms.android.crm;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CallListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CallListAdapter.ViewHolder target;

  public CallListAdapter$ViewHolder_ViewBinding(CallListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mDueDate = Utils.findRequiredViewAsType(source, R.id.dueDate, "field 'mDueDate'", TextView.class);
    target.mPriority = Utils.findRequiredViewAsType(source, R.id.priority, "field 'mPriority'", TextView.class);
    // mProspectId is bound to the contactName view, which CallListAdapter fills with the row's
    // customer_id.
    target.mProspectId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.contactName, "field 'mProspectId'", TextView.class);
    target.mActivityId = Utils.findRequiredViewAsType(source, R.id.activityId, "field 'mActivityId'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.activityDescription, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    CallListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    this.target = null;

    target.mDueDate = null;
    target.mPriority = null;
    target.mProspectId = null;
    target.mActivityId = null;
    target.mDescription = null;
  }
}
