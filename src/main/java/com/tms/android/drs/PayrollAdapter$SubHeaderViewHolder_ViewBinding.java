/*
 * Connects the single header text view of a subheader row to its holder, and nulls that field and
 * the kept target on unbind.
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class PayrollAdapter$SubHeaderViewHolder_ViewBinding implements Unbinder {
  private PayrollAdapter.SubHeaderViewHolder target;

  @UiThread
  public PayrollAdapter$SubHeaderViewHolder_ViewBinding(PayrollAdapter.SubHeaderViewHolder target,
      View source) {
    this.target = target;

    // Looked up by the subhead_text id; a missing view or one that is not a TextView throws.
    target.mTvSubHeadText = Utils.findRequiredViewAsType(source, R.id.subhead_text, "field 'mTvSubHeadText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayrollAdapter.SubHeaderViewHolder target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSubHeadText = null;
  }
}
