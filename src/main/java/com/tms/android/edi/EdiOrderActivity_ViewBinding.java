/*
 * Looks up the pager view in a view tree, assigns it to EdiOrderActivity's mViewPager, and sets
 * the field back to null on unbind.
 */
package com.tms.android.edi;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class EdiOrderActivity_ViewBinding implements Unbinder {
  private EdiOrderActivity target;

  public EdiOrderActivity_ViewBinding(EdiOrderActivity target) {
    // With no explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public EdiOrderActivity_ViewBinding(EdiOrderActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    EdiOrderActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
