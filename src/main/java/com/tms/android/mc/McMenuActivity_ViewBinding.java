/*
 * Looks up McMenuActivity's two SubMenuButtons by id and assigns them to its fields. unbind nulls
 * them and may run only once.
 */
package com.tms.android.mc;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.views.SubMenuButton;

public class McMenuActivity_ViewBinding implements Unbinder {
  private McMenuActivity target;

  public McMenuActivity_ViewBinding(McMenuActivity target) {
    // Uses the activity's decor view, so it works only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public McMenuActivity_ViewBinding(McMenuActivity target, View source) {
    this.target = target;

    // Throws if either id is absent from the source tree or is not a SubMenuButton.
    target.btnMessages = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnMcMessages, "field 'btnMessages'", SubMenuButton.class);
    target.btnPositions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnMcPositions, "field 'btnPositions'", SubMenuButton.class);
  }

  @Override
  public void unbind() {
    McMenuActivity target = this.target;
    // Clearing target first makes a repeated unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMessages = null;
    target.btnPositions = null;
  }
}
