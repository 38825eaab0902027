/*
 * Fills the activity's recycler view field from the content view by id and clears it again on
 * unbind.
 */
package com.tms.android.dsp.report;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class VitalSignsDataActivity_ViewBinding implements Unbinder {
  private VitalSignsDataActivity target;

  /**
   * Uses the window's decor view as the search root, so it only finds the list after
   * setContentView has installed the layout.
   */
  public VitalSignsDataActivity_ViewBinding(VitalSignsDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VitalSignsDataActivity_ViewBinding(VitalSignsDataActivity target, View source) {
    this.target = target;

    target.mRecyclerViewVitalSigns = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VitalSignsDataActivity target = this.target;
    // A second unbind throws here, since the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewVitalSigns = null;
  }
}
