/*
 * Fills TractorActivity's mViewPager from the view_pager id in the com.tms.android.mcleod2015 R
 * class, searching the decor view by default; unbind drops the reference and throws
 * IllegalStateException if the bindings were already cleared.
 */
package com.tms.android.equip;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class TractorActivity_ViewBinding implements Unbinder {
  private TractorActivity target;

  public TractorActivity_ViewBinding(TractorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TractorActivity_ViewBinding(TractorActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TractorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
