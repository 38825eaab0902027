/*
 * Binds StopNoteListActivity's toolbar and RecyclerView by id and clears them on unbind. The
 * toolbar id comes from com.tms.android.R and the list id from com.tms.android.mcleod2015.R,
 * matching the activity's @BindView annotations. A missing or mistyped view makes the lookup
 * throw.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class StopNoteListActivity_ViewBinding implements Unbinder {
  private StopNoteListActivity target;

  public StopNoteListActivity_ViewBinding(StopNoteListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StopNoteListActivity_ViewBinding(StopNoteListActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerViewStopNotes = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.recyclerView, "field 'mRecyclerViewStopNotes'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StopNoteListActivity target = this.target;
    // A second unbind throws because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerViewStopNotes = null;
  }
}
