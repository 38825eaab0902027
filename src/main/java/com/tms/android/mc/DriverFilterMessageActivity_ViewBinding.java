/*
 * Connects DriverFilterMessageActivity's spinner, checkbox and text field to the views in its
 * layout and releases them again. The one-argument constructor searches the activity's decor view.
 * Every lookup is required, so ButterKnife throws when an id is missing or has another type.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class DriverFilterMessageActivity_ViewBinding implements Unbinder {
  private DriverFilterMessageActivity target;

  public DriverFilterMessageActivity_ViewBinding(DriverFilterMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DriverFilterMessageActivity_ViewBinding(DriverFilterMessageActivity target, View source) {
    this.target = target;

    target.msgType = Utils.findRequiredViewAsType(source, R.id.message_type, "field 'msgType'", Spinner.class);
    target.isUnread = Utils.findRequiredViewAsType(source, R.id.isUnread, "field 'isUnread'", CheckBox.class);
    target.daysToShow = Utils.findRequiredViewAsType(source, R.id.daysToShow, "field 'daysToShow'", EditText.class);
  }

  @Override
  public void unbind() {
    DriverFilterMessageActivity target = this.target;
    // A second unbind call fails instead of passing silently; target is cleared before the fields
    // so this binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgType = null;
    target.isUnread = null;
    target.daysToShow = null;
  }
}
