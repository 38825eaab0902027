/*
 * Binds the fragment's recycler view field from the inflated layout by id and clears it on unbind.
 */
package com.tms.android.dsp.report;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class VitalSignsChartsGridFragment_ViewBinding implements Unbinder {
  private VitalSignsChartsGridFragment target;

  public VitalSignsChartsGridFragment_ViewBinding(VitalSignsChartsGridFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VitalSignsChartsGridFragment target = this.target;
    // The target is nulled before its field is cleared, so calling unbind a second time throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
