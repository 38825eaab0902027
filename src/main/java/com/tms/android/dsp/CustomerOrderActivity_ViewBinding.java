/*
 * Finds the activity's floating action button and view pager in a view hierarchy and stores them
 * in its fields, then sets those fields back to null on unbind, which may run only once.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.R;

public class CustomerOrderActivity_ViewBinding implements Unbinder {
  private CustomerOrderActivity target;

  public CustomerOrderActivity_ViewBinding(CustomerOrderActivity target) {
    // Searches from the window's decor view, so both views must already be in the content view.
    this(target, target.getWindow().getDecorView());
  }

  public CustomerOrderActivity_ViewBinding(CustomerOrderActivity target, View source) {
    this.target = target;

    target.mFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CustomerOrderActivity target = this.target;
    // A second unbind throws instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFloatingActionButton = null;
    target.mViewPager = null;
  }
}
