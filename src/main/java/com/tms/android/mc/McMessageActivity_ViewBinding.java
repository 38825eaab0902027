/*
 * Binds the activity's mViewPager from its layout and releases it in unbind.
 */
package com.tms.android.mc;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class McMessageActivity_ViewBinding implements Unbinder {
  private McMessageActivity target;

  public McMessageActivity_ViewBinding(McMessageActivity target) {
    // Searches from the window's decor view, so the pager must already be in the content view.
    // onCreate ensures this by calling setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public McMessageActivity_ViewBinding(McMessageActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    McMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
