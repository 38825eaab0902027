/*
 * Assigns CallListActivity's recycler view, profile spinner and profile button from the activity
 * window, failing when any is missing or of another type, and clears them on unbind, which throws
 * if called a second time.
 */
package com.tms.android.crm;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CallListActivity_ViewBinding implements Unbinder {
  private CallListActivity target;

  public CallListActivity_ViewBinding(CallListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallListActivity_ViewBinding(CallListActivity target, View source) {
    this.target = target;

    // The recycler view id comes from a separate R class, matching the annotation on
    // mRecyclerViewCalls; the other two use the main R class.
    target.mRecyclerViewCalls = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewCalls'", RecyclerView.class);
    target.spinProfile = Utils.findRequiredViewAsType(source, com.tms.android.R.id.profile, "field 'spinProfile'", Spinner.class);
    target.btnProfile = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnProfile, "field 'btnProfile'", ImageButton.class);
  }

  @Override
  public void unbind() {
    CallListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewCalls = null;
    target.spinProfile = null;
    target.btnProfile = null;
  }
}
