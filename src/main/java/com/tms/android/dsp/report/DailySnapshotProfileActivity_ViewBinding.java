/*
 * Binds DailySnapshotProfileActivity's three view fields by id and clears them again. The
 * one-argument constructor searches the activity window's decor view, while the two-argument one
 * searches any root it is given. unbind nulls the fields and may run only once, since a second
 * call finds target null and throws.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class DailySnapshotProfileActivity_ViewBinding implements Unbinder {
  private DailySnapshotProfileActivity target;

  public DailySnapshotProfileActivity_ViewBinding(DailySnapshotProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DailySnapshotProfileActivity_ViewBinding(DailySnapshotProfileActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the view is absent or has another
    // type.
    target.mRecyclerViewVitalSigns = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'", RecyclerView.class);
    target.profileSpinner = Utils.findRequiredViewAsType(source, com.tms.android.R.id.profile, "field 'profileSpinner'", Spinner.class);
    target.btnProfile = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnProfile, "field 'btnProfile'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DailySnapshotProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewVitalSigns = null;
    target.profileSpinner = null;
    target.btnProfile = null;
  }
}
