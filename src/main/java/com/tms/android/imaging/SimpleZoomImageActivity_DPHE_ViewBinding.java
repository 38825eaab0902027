/*
 * Fills the activity's four view fields by looking up required views of the expected types, by id,
 * in a source view. The one-argument constructor uses the window's decor view as the source.
 * unbind sets the fields back to null. findRequiredViewAsType fails if a view is missing or has
 * the wrong type.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class SimpleZoomImageActivity_DPHE_ViewBinding implements Unbinder {
  private SimpleZoomImageActivity_DPHE target;

  public SimpleZoomImageActivity_DPHE_ViewBinding(SimpleZoomImageActivity_DPHE target) {
    this(target, target.getWindow().getDecorView());
  }

  public SimpleZoomImageActivity_DPHE_ViewBinding(SimpleZoomImageActivity_DPHE target,
      View source) {
    this.target = target;

    target.buttonRetake = Utils.findRequiredViewAsType(source, R.id.buttonRetake, "field 'buttonRetake'", Button.class);
    target.buttonOK = Utils.findRequiredViewAsType(source, R.id.buttonOK, "field 'buttonOK'", Button.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ZoomableImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.progressBar, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SimpleZoomImageActivity_DPHE target = this.target;
    // Only the first unbind succeeds; it nulls target, so any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonRetake = null;
    target.buttonOK = null;
    target.imageView = null;
    target.progress = null;
  }
}
