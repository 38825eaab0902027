/*
 * Binds the two submenu buttons of EdiStatusMenuActivity to its fields by id and clears those
 * fields on unbind.
 */
package com.tms.android.edi;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.SubMenuButton;

public class EdiStatusMenuActivity_ViewBinding implements Unbinder {
  private EdiStatusMenuActivity target;

  public EdiStatusMenuActivity_ViewBinding(EdiStatusMenuActivity target) {
    // The one-argument form searches the activity's whole window through its decor view, so it
    // must run after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public EdiStatusMenuActivity_ViewBinding(EdiStatusMenuActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing or the view
    // is not a SubMenuButton.
    target.btnSearchStatus = Utils.findRequiredViewAsType(source, R.id.btnSearchStatus, "field 'btnSearchStatus'", SubMenuButton.class);
    target.btnRetransmitStatus = Utils.findRequiredViewAsType(source, R.id.btnRetransmitStatus, "field 'btnRetransmitStatus'", SubMenuButton.class);
  }

  @Override
  public void unbind() {
    EdiStatusMenuActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearchStatus = null;
    target.btnRetransmitStatus = null;
  }
}
