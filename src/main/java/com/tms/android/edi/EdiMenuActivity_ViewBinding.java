/*
 * Finds EdiMenuActivity's two SubMenuButton fields by ID and later clears them. Each lookup throws
 * if the ID is missing or its view is not a SubMenuButton.
 */
package com.tms.android.edi;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.views.SubMenuButton;

public class EdiMenuActivity_ViewBinding implements Unbinder {
  private EdiMenuActivity target;

  public EdiMenuActivity_ViewBinding(EdiMenuActivity target) {
    // Uses the decor view, so the menu layout must already be set; EdiMenuActivity calls
    // setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public EdiMenuActivity_ViewBinding(EdiMenuActivity target, View source) {
    this.target = target;

    target.btnSearchTenders = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnEdiSearchTenders, "field 'btnSearchTenders'", SubMenuButton.class);
    target.btnExpressTenders = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnEdiExpressTenders, "field 'btnExpressTenders'", SubMenuButton.class);
  }

  @Override
  public void unbind() {
    EdiMenuActivity target = this.target;
    // A second unbind throws, since the first one set the held target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearchTenders = null;
    target.btnExpressTenders = null;
  }
}
