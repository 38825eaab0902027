/*
 * Binds the fragment's RecyclerView field to the recyclerView id in the inflated layout, failing
 * if that view is missing. unbind nulls the field again, so the fragment must not use it
 * afterwards.
 */
package com.tms.android.dsp.report;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class VitalSignsDataListFragment_ViewBinding implements Unbinder {
  private VitalSignsDataListFragment target;

  public VitalSignsDataListFragment_ViewBinding(VitalSignsDataListFragment target, View source) {
    this.target = target;

    target.mRecyclerViewVitalSigns = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VitalSignsDataListFragment target = this.target;
    // Calling unbind a second time throws here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewVitalSigns = null;
  }
}
