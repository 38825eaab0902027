/*
 * Assigns TrailerActivity's ViewPager field from the view with id view_pager, by default searched
 * from the window's decor view, and nulls it on unbind. A second unbind throws because the target
 * reference is cleared.
 */
package com.tms.android.equip;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class TrailerActivity_ViewBinding implements Unbinder {
  private TrailerActivity target;

  public TrailerActivity_ViewBinding(TrailerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrailerActivity_ViewBinding(TrailerActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TrailerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
