/*
 * Connects the four text views of one payroll check row to the fields of a CheckViewHolder and
 * later disconnects them. The constructor finds each view by id inside the row view and stores it
 * in the holder; unbind nulls those fields and the kept target.
 */
package com.tms.android.drs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class PayrollAdapter$CheckViewHolder_ViewBinding implements Unbinder {
  private PayrollAdapter.CheckViewHolder target;

  @UiThread
  public PayrollAdapter$CheckViewHolder_ViewBinding(PayrollAdapter.CheckViewHolder target,
      View source) {
    this.target = target;

    target.mTvCheckInfo = Utils.findRequiredViewAsType(source, R.id.tvCheckInfo, "field 'mTvCheckInfo'", TextView.class);
    target.mTvCheckDate = Utils.findRequiredViewAsType(source, R.id.tvCheckDate, "field 'mTvCheckDate'", TextView.class);
    target.mTvGrossAmount = Utils.findRequiredViewAsType(source, R.id.tvGrossAmount, "field 'mTvGrossAmount'", TextView.class);
    target.mTvNetAmount = Utils.findRequiredViewAsType(source, R.id.tvNetAmount, "field 'mTvNetAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayrollAdapter.CheckViewHolder target = this.target;
    // Reading and clearing the target first makes unbind single-use; a second call throws instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCheckInfo = null;
    target.mTvCheckDate = null;
    target.mTvGrossAmount = null;
    target.mTvNetAmount = null;
  }
}
