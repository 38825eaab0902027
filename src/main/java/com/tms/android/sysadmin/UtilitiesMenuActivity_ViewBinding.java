/*
 * Binds and later clears the toolbar and the application locks button of UtilitiesMenuActivity.
 * Views are looked up by id under either the activity's window or a given view, then cast to
 * Toolbar and SubMenuButton; a missing or mistyped view throws.
 */
package com.tms.android.sysadmin;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.SubMenuButton;

public class UtilitiesMenuActivity_ViewBinding implements Unbinder {
  private UtilitiesMenuActivity target;

  public UtilitiesMenuActivity_ViewBinding(UtilitiesMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UtilitiesMenuActivity_ViewBinding(UtilitiesMenuActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.btnApplicationLocks = Utils.findRequiredViewAsType(source, R.id.btnApplicationLocks, "field 'btnApplicationLocks'", SubMenuButton.class);
  }

  @Override
  public void unbind() {
    UtilitiesMenuActivity target = this.target;
    // Allows only one unbind; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.btnApplicationLocks = null;
  }
}
