/*
 * Binds the menu activity's two SubMenuButton fields to views under a given root and nulls them on
 * unbind. A second unbind call throws.
 */
package com.tms.android.edi;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.SubMenuButton;

public class EdiBillingMenuActivity_ViewBinding implements Unbinder {
  private EdiBillingMenuActivity target;

  /**
   * Uses the window's decor view as the root, so the activity must already have set its content
   * view or both lookups fail.
   */
  public EdiBillingMenuActivity_ViewBinding(EdiBillingMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EdiBillingMenuActivity_ViewBinding(EdiBillingMenuActivity target, View source) {
    this.target = target;

    target.btnSearchBilling = Utils.findRequiredViewAsType(source, R.id.btnSearchBilling, "field 'btnSearchBilling'", SubMenuButton.class);
    target.btnRetransmitBilling = Utils.findRequiredViewAsType(source, R.id.btnRetransmitBilling, "field 'btnRetransmitBilling'", SubMenuButton.class);
  }

  @Override
  public void unbind() {
    EdiBillingMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearchBilling = null;
    target.btnRetransmitBilling = null;
  }
}
