/*
 * Binds the list activity's recycler view and floating action button and releases them on unbind,
 * following the same bind-then-unbind-once order as the other bindings.
 */
package com.tms.android.mobilemessage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.mcleod2015.R;

public class MobileMessageListActivity_ViewBinding implements Unbinder {
  private MobileMessageListActivity target;

  public MobileMessageListActivity_ViewBinding(MobileMessageListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MobileMessageListActivity_ViewBinding(MobileMessageListActivity target, View source) {
    this.target = target;

    // The recycler view id comes from the mcleod2015 R class and the button id from
    // com.tms.android.R, matching the two R classes named in the activity's annotations.
    target.mRecyclerViewAlerts = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewAlerts'", RecyclerView.class);
    target.mFloatingActionButton = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    MobileMessageListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewAlerts = null;
    target.mFloatingActionButton = null;
  }
}
