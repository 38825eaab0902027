/*
 * Binds McMessageSendFormFragment's form layout field to the view with id formLayout under the
 * fragment's root view, and nulls it on unbind.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class McMessageSendFormFragment_ViewBinding implements Unbinder {
  private McMessageSendFormFragment target;

  /**
   * The source is the root view passed to ButterKnife.bind in onCreateView.
   */
  public McMessageSendFormFragment_ViewBinding(McMessageSendFormFragment target, View source) {
    this.target = target;

    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.formLayout, "field 'mLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    McMessageSendFormFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
  }
}
