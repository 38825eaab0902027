/*
 * Binds the view pager and progress bar that EdiStatusActivity adds, after the parent binding has
 * bound OrderActivity's fields for the same target. unbind clears this class's fields first and
 * then calls the parent's unbind. A second unbind throws.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.tms.android.dsp.OrderActivity_ViewBinding;
import com.tms.android.mcleod2015.R;

public class EdiStatusActivity_ViewBinding extends OrderActivity_ViewBinding {
  private EdiStatusActivity target;

  public EdiStatusActivity_ViewBinding(EdiStatusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EdiStatusActivity_ViewBinding(EdiStatusActivity target, View source) {
    super(target, source);
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'pb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EdiStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.pb = null;

    super.unbind();
  }
}
