/*
 * Binds the ViewPager of a CarrierActivity from its layout when constructed and nulls that field
 * again in unbind, which throws if called a second time.
 */
package com.tms.android.drs;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CarrierActivity_ViewBinding implements Unbinder {
  private CarrierActivity target;

  public CarrierActivity_ViewBinding(CarrierActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarrierActivity_ViewBinding(CarrierActivity target, View source) {
    this.target = target;

    // Fails with an exception if the layout has no view_pager of type ViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CarrierActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
