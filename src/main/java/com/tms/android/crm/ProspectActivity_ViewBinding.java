/*
 * Binds ProspectActivity's mViewPager to the view_pager view, searching the decor view or a given
 * root. unbind nulls the field and clears the target, so calling it twice throws
 * IllegalStateException.
 */
package com.tms.android.crm;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class ProspectActivity_ViewBinding implements Unbinder {
  private ProspectActivity target;

  public ProspectActivity_ViewBinding(ProspectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProspectActivity_ViewBinding(ProspectActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ProspectActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
