/*
 * Binds and releases the activity's RecyclerView field. The constructors look up R.id.recyclerView
 * in the source view, which defaults to the window's decor view, and fail if it is absent or not a
 * RecyclerView. unbind clears both the field and the target, and a second call throws
 * IllegalStateException.
 */
package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class MovementsListActivity_ViewBinding implements Unbinder {
  private MovementsListActivity target;

  public MovementsListActivity_ViewBinding(MovementsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MovementsListActivity_ViewBinding(MovementsListActivity target, View source) {
    this.target = target;

    target.mRecyclerViewMoves = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewMoves'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MovementsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewMoves = null;
  }
}
