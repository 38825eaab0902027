/*
 * Connects DriverMessageActivity's form label, form spinner and dynamic form container to the
 * views in its layout and releases them again. The one-argument constructor searches the
 * activity's decor view. Every lookup is required, so ButterKnife throws when an id is missing or
 * has another type.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class DriverMessageActivity_ViewBinding implements Unbinder {
  private DriverMessageActivity target;

  public DriverMessageActivity_ViewBinding(DriverMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DriverMessageActivity_ViewBinding(DriverMessageActivity target, View source) {
    this.target = target;

    target.dynamicFormLayout = Utils.findRequiredViewAsType(source, R.id.dynamicFormLayout, "field 'dynamicFormLayout'", LinearLayout.class);
    target.spinForms = Utils.findRequiredViewAsType(source, R.id.mcForms, "field 'spinForms'", Spinner.class);
    target.tvFormsLabel = Utils.findRequiredViewAsType(source, R.id.mcFormsLabel, "field 'tvFormsLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverMessageActivity target = this.target;
    // Calling unbind a second time fails; target is cleared before the fields so this binding
    // cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dynamicFormLayout = null;
    target.spinForms = null;
    target.tvFormsLabel = null;
  }
}
