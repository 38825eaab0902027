/*
 * Looks up the activity's view pager in the window's decor view, or in a given root view, and
 * stores it on the activity; unbind nulls that field and throws if called twice.
 */
package com.tms.android.ar;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class SalespersonActivity_ViewBinding implements Unbinder {
  private SalespersonActivity target;

  public SalespersonActivity_ViewBinding(SalespersonActivity target) {
    // The one-argument form searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public SalespersonActivity_ViewBinding(SalespersonActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    SalespersonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
