/*
 * Binds the movement screen's view pager from a root view into MovementActivity.mViewPager and
 * clears that field again on unbind.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class MovementActivity_ViewBinding implements Unbinder {
  private MovementActivity target;

  public MovementActivity_ViewBinding(MovementActivity target) {
    // Defaults the root to the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MovementActivity_ViewBinding(MovementActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MovementActivity target = this.target;
    // Unbind works once; a later call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
