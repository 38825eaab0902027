/*
 * Sets FormFragment's mLinearLayout to the formLayout view found in source, which is where
 * createForm later adds the form's views. unbind nulls that field, and calling unbind a second
 * time throws.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class McMessageActivity$FormFragment_ViewBinding implements Unbinder {
  private McMessageActivity.FormFragment target;

  public McMessageActivity$FormFragment_ViewBinding(McMessageActivity.FormFragment target,
      View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.formLayout, "field 'mLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    McMessageActivity.FormFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
  }
}
