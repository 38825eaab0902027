/*
 * Links OperationalStatusPickActivity's spinner and save button fields to views found by id, and
 * the bind fails if either view is missing or has the wrong type. The search root is either the
 * window's decor view or a given view. unbind clears both fields.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class OperationalStatusPickActivity_ViewBinding implements Unbinder {
  private OperationalStatusPickActivity target;

  public OperationalStatusPickActivity_ViewBinding(OperationalStatusPickActivity target) {
    // Searching from the decor view finds the ids anywhere in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public OperationalStatusPickActivity_ViewBinding(OperationalStatusPickActivity target,
      View source) {
    this.target = target;

    target.spinOperationalStatus = Utils.findRequiredViewAsType(source, R.id.spinOperationalStatus, "field 'spinOperationalStatus'", Spinner.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.save, "field 'saveButton'", Button.class);
  }

  @Override
  public void unbind() {
    OperationalStatusPickActivity target = this.target;
    // target is set to null on the first call, so unbinding twice throws instead of failing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinOperationalStatus = null;
    target.saveButton = null;
  }
}
