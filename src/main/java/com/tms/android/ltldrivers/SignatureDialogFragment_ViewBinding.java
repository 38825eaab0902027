/*
 * Connects SignatureDialogFragment's four view fields to views in an inflated layout and clears
 * them again on unbind.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class SignatureDialogFragment_ViewBinding implements Unbinder {
  private SignatureDialogFragment target;

  public SignatureDialogFragment_ViewBinding(SignatureDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing or the view has a different type, so the layout
    // must contain all four views.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'mLayout'", CoordinatorLayout.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.tvSignatureHeader, "field 'mHeader'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.editName, "field 'mName'", CustomEdit.class);
    target.mSignLayout = Utils.findRequiredViewAsType(source, R.id.signView, "field 'mSignLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SignatureDialogFragment target = this.target;
    // A second unbind throws. target is set to null first so that any later call detects this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mHeader = null;
    target.mName = null;
    target.mSignLayout = null;
  }
}
