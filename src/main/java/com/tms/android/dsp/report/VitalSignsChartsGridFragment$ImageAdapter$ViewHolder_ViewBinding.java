/*
 * Looks up the grid item's card, chart image, caption and progress bar by id in the given item
 * view and stores them in the holder's fields; unbind clears those fields and the held reference.
 * A lookup that finds no view of the expected type fails at construction, so the item layout must
 * contain all four ids.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class VitalSignsChartsGridFragment$ImageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VitalSignsChartsGridFragment.ImageAdapter.ViewHolder target;

  public VitalSignsChartsGridFragment$ImageAdapter$ViewHolder_ViewBinding(VitalSignsChartsGridFragment.ImageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.viewContainer = Utils.findRequiredViewAsType(source, R.id.vital_signs_griditem, "field 'viewContainer'", CardView.class);
    target.imageChart = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageChart'", ImageView.class);
    target.tvCaption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'tvCaption'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VitalSignsChartsGridFragment.ImageAdapter.ViewHolder target = this.target;
    // Clearing the reference first makes unbind single-use: a second call hits this check and
    // throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewContainer = null;
    target.imageChart = null;
    target.tvCaption = null;
    target.progressBar = null;
  }
}
