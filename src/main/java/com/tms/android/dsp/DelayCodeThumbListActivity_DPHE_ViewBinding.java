/*
 * Binds the delay-code activity's RecyclerView and search field through Butter Knife's Unbinder
 * contract. The lookups happen against either a given view or the window's decor view, and unbind
 * clears both fields.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class DelayCodeThumbListActivity_DPHE_ViewBinding implements Unbinder {
  private DelayCodeThumbListActivity_DPHE target;

  public DelayCodeThumbListActivity_DPHE_ViewBinding(DelayCodeThumbListActivity_DPHE target) {
    // Without an explicit source view, lookups search the activity's whole window through its
    // decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DelayCodeThumbListActivity_DPHE_ViewBinding(DelayCodeThumbListActivity_DPHE target,
      View source) {
    this.target = target;

    target.mRecyclerViewThumbRows = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewThumbRows'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    DelayCodeThumbListActivity_DPHE target = this.target;
    // The target is nulled on the first unbind, so a second call throws rather than clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewThumbRows = null;
    target.mTxtSearch = null;
  }
}
