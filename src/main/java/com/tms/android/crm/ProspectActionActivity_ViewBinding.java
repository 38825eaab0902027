/*
 * Binds ProspectActionActivity's mViewPager to the view_pager view, searching the decor view or a
 * given root. unbind nulls the field and the stored target, so a second call throws.
 */
package com.tms.android.crm;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class ProspectActionActivity_ViewBinding implements Unbinder {
  private ProspectActionActivity target;

  public ProspectActionActivity_ViewBinding(ProspectActionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProspectActionActivity_ViewBinding(ProspectActionActivity target, View source) {
    this.target = target;

    // The lookup fails with an exception naming mViewPager if the id is missing or is not a
    // ViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ProspectActionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
