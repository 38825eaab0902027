/*
 * Binds McPositionListActivity's mListViewPositions to the R.id.listView view found under a source
 * view, the window's decor view by default. unbind clears that field, and a second unbind throws
 * IllegalStateException because target is already null.
 */
package com.tms.android.mc;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class McPositionListActivity_ViewBinding implements Unbinder {
  private McPositionListActivity target;

  public McPositionListActivity_ViewBinding(McPositionListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public McPositionListActivity_ViewBinding(McPositionListActivity target, View source) {
    this.target = target;

    target.mListViewPositions = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListViewPositions'", ListView.class);
  }

  @Override
  public void unbind() {
    McPositionListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewPositions = null;
  }
}
