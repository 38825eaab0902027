/*
 * Assigns the menu activity's two button fields from its layout and clears them again; the
 * one-argument constructor searches the window's decor view, and unbind may run only once,
 * throwing on a second call.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.SubMenuButton;

public class CRMMenuActivity_ViewBinding implements Unbinder {
  private CRMMenuActivity target;

  public CRMMenuActivity_ViewBinding(CRMMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CRMMenuActivity_ViewBinding(CRMMenuActivity target, View source) {
    this.target = target;

    // Throws when the id is absent or of another type; the quoted field name goes into that
    // message.
    target.btnProspects = Utils.findRequiredViewAsType(source, R.id.btnProspects, "field 'btnProspects'", SubMenuButton.class);
    target.btnCallList = Utils.findRequiredViewAsType(source, R.id.btnCallList, "field 'btnCallList'", SubMenuButton.class);
  }

  @Override
  public void unbind() {
    CRMMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnProspects = null;
    target.btnCallList = null;
  }
}
