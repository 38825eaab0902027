/*
 * Connects a ReferenceNumberListActivity to its toolbar and reference list views by looking them
 * up in a view tree, and disconnects them again on unbind.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ReferenceNumberListActivity_ViewBinding implements Unbinder {
  private ReferenceNumberListActivity target;

  public ReferenceNumberListActivity_ViewBinding(ReferenceNumberListActivity target) {
    // Without a source view the lookup runs over the activity's window decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ReferenceNumberListActivity_ViewBinding(ReferenceNumberListActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerViewReferences = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.recyclerView, "field 'mRecyclerViewReferences'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReferenceNumberListActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerViewReferences = null;
  }
}
