/*
 * Binds EdiBillingSearchActivity's progress bar, search field and RecyclerView, and clears those
 * three fields again in unbind().
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomEdit;

public class EdiBillingSearchActivity_ViewBinding implements Unbinder {
  private EdiBillingSearchActivity target;

  public EdiBillingSearchActivity_ViewBinding(EdiBillingSearchActivity target) {
    // With no root view given, the activity window's decor view is searched, so this form works
    // once the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public EdiBillingSearchActivity_ViewBinding(EdiBillingSearchActivity target, View source) {
    this.target = target;

    target.pb = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'pb'", ProgressBar.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", CustomEdit.class);
    target.mRecyclerViewBills = Utils.findRequiredViewAsType(source, com.tms.android.R.id.searchRecyclerView, "field 'mRecyclerViewBills'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EdiBillingSearchActivity target = this.target;
    // A second unbind() call throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb = null;
    target.txtSearch = null;
    target.mRecyclerViewBills = null;
  }
}
