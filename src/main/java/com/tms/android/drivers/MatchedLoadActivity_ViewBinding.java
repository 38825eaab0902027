/*
 * ButterKnife binding that sets MatchedLoadActivity's mViewPager from the R.id.view_pager view and
 * clears it on unbind; the one-argument constructor searches the activity window's decor view.
 */
package com.tms.android.drivers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class MatchedLoadActivity_ViewBinding implements Unbinder {
  private MatchedLoadActivity target;

  public MatchedLoadActivity_ViewBinding(MatchedLoadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MatchedLoadActivity_ViewBinding(MatchedLoadActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MatchedLoadActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
