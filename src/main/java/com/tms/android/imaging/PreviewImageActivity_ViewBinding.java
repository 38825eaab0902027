/*
 * Binds PreviewImageActivity's seven views from a view tree into the activity's fields and clears
 * them on unbind. The constructor without a source searches the whole window through the decor
 * view. unbind works once, and a second call throws because target has already been cleared.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreviewImageActivity_ViewBinding implements Unbinder {
  private PreviewImageActivity target;

  public PreviewImageActivity_ViewBinding(PreviewImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PreviewImageActivity_ViewBinding(PreviewImageActivity target, View source) {
    this.target = target;

    // The progress bar id comes from a different R class than the rest. Every lookup throws if its
    // view is absent or of another type, and the error names the field.
    target.progress = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.progressBar, "field 'progress'", ProgressBar.class);
    target.imageView = Utils.findRequiredViewAsType(source, com.tms.android.R.id.imageView, "field 'imageView'", ZoomableImageView.class);
    target.filterGroup = Utils.findRequiredViewAsType(source, com.tms.android.R.id.previewFilters, "field 'filterGroup'", RadioGroup.class);
    target.contrastBar = Utils.findRequiredViewAsType(source, com.tms.android.R.id.previewContrast, "field 'contrastBar'", SeekBar.class);
    target.contrastValue = Utils.findRequiredViewAsType(source, com.tms.android.R.id.previewContrastValue, "field 'contrastValue'", TextView.class);
    target.buttonRetake = Utils.findRequiredViewAsType(source, com.tms.android.R.id.buttonRetake, "field 'buttonRetake'", Button.class);
    target.buttonOK = Utils.findRequiredViewAsType(source, com.tms.android.R.id.buttonOK, "field 'buttonOK'", Button.class);
  }

  @Override
  public void unbind() {
    PreviewImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a later unbind fail at once instead of nulling the fields again.
    this.target = null;

    // Nulling every field drops the activity's references to its views once it is unbound.
    target.progress = null;
    target.imageView = null;
    target.filterGroup = null;
    target.contrastBar = null;
    target.contrastValue = null;
    target.buttonRetake = null;
    target.buttonOK = null;
  }
}
