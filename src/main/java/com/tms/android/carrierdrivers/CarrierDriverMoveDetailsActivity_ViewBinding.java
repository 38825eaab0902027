/*
 * Binds CarrierDriverMoveDetailsActivity's mViewPager field to the view_pager view and clears it
 * on unbind, with the same rules as the callin binding: the lookup requires a ViewPager with that
 * id, and a second unbind throws IllegalStateException.
 */
package com.tms.android.carrierdrivers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CarrierDriverMoveDetailsActivity_ViewBinding implements Unbinder {
  private CarrierDriverMoveDetailsActivity target;

  public CarrierDriverMoveDetailsActivity_ViewBinding(CarrierDriverMoveDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarrierDriverMoveDetailsActivity_ViewBinding(CarrierDriverMoveDetailsActivity target,
      View source) {
    this.target = target;

    // The view found under view_pager must be a ViewPager, or binding stops here.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CarrierDriverMoveDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
