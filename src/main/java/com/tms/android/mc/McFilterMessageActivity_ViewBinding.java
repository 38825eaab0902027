/*
 * Binds McFilterMessageActivity's spinner, checkbox and text field from a view tree into the
 * activity's fields when constructed, and unbind nulls them again, after which the binding cannot
 * be reused.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class McFilterMessageActivity_ViewBinding implements Unbinder {
  private McFilterMessageActivity target;

  public McFilterMessageActivity_ViewBinding(McFilterMessageActivity target) {
    // Binds against the activity's whole window, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public McFilterMessageActivity_ViewBinding(McFilterMessageActivity target, View source) {
    this.target = target;

    // The string names the field in the exception that is thrown if the id is missing or the view
    // is not a Spinner.
    target.msgType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.mcFilterMessageType, "field 'msgType'", Spinner.class);
    target.isUnread = Utils.findRequiredViewAsType(source, com.tms.android.R.id.mcFilterUnreadOnly, "field 'isUnread'", CheckBox.class);
    target.daysToShow = Utils.findRequiredViewAsType(source, com.tms.android.R.id.mcFilterDaysBack, "field 'daysToShow'", EditText.class);
  }

  @Override
  public void unbind() {
    McFilterMessageActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgType = null;
    target.isUnread = null;
    target.daysToShow = null;
  }
}
