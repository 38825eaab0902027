/*
 * Connects the ViewPager and ProgressBar fields of EdiBillingActivity to their views by id. The
 * views are looked up either in the window decor view or in a given root view. Unbinding nulls
 * both fields and drops the target.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class EdiBillingActivity_ViewBinding implements Unbinder {
  private EdiBillingActivity target;

  public EdiBillingActivity_ViewBinding(EdiBillingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EdiBillingActivity_ViewBinding(EdiBillingActivity target, View source) {
    this.target = target;

    // Both lookups are required: a missing id or a wrong view type stops binding with an error
    // that names the field.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'pb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EdiBillingActivity target = this.target;
    // Calling unbind twice throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.pb = null;
  }
}
