/*
 * Finds the view_pager view under a root view, assigns it to DriverApplicationActivity.mViewPager,
 * and nulls it again in unbind.
 */
package com.tms.android.drivers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class DriverApplicationActivity_ViewBinding implements Unbinder {
  private DriverApplicationActivity target;

  public DriverApplicationActivity_ViewBinding(DriverApplicationActivity target) {
    // The window's decor view serves as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public DriverApplicationActivity_ViewBinding(DriverApplicationActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DriverApplicationActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
