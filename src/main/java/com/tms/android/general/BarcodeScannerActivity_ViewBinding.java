/*
 * Binds BarcodeScannerActivity's frame image, status text and retry button from a view tree into
 * the activity's fields, and clears them again on unbind. Either constructor must run before
 * unbind, and a second unbind throws.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BarcodeScannerActivity_ViewBinding implements Unbinder {
  private BarcodeScannerActivity target;

  public BarcodeScannerActivity_ViewBinding(BarcodeScannerActivity target) {
    // With no source view given, the lookup searches the activity's whole window through its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public BarcodeScannerActivity_ViewBinding(BarcodeScannerActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type, and the quoted field
    // name appears in that error.
    target.mFrameView = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scannerFrame, "field 'mFrameView'", ImageView.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scannerStatus, "field 'mStatusView'", TextView.class);
    target.mRetryButton = Utils.findRequiredViewAsType(source, com.tms.android.R.id.scannerRetry, "field 'mRetryButton'", Button.class);
  }

  @Override
  public void unbind() {
    BarcodeScannerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameView = null;
    target.mStatusView = null;
    target.mRetryButton = null;
  }
}
