/*
 * Butter Knife view binding that finds the swipe layout and view pager by id and assigns them to
 * the activity's fields; the one-argument constructor searches the window's decor view. unbind
 * clears both fields.
 */
package com.tms.android.drivers;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class MoveDetailsActivity_ViewBinding implements Unbinder {
  private MoveDetailsActivity target;

  public MoveDetailsActivity_ViewBinding(MoveDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MoveDetailsActivity_ViewBinding(MoveDetailsActivity target, View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MoveDetailsActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.mViewPager = null;
  }
}
