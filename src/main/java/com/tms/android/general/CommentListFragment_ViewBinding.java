/*
 * Binds the fragment's comment RecyclerView from the inflated layout when constructed by
 * ButterKnife.bind in onCreateView, and clears it on unbind; a second unbind throws because the
 * target is nulled after the first.
 */
package com.tms.android.general;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CommentListFragment_ViewBinding implements Unbinder {

  private CommentListFragment target;

  public CommentListFragment_ViewBinding(CommentListFragment target, View source) {
    this.target = target;

    target.mRecyclerViewComments = Utils.findRequiredViewAsType(source, R.id.recyclerViewComments, "field 'mRecyclerViewComments'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CommentListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewComments = null;
  }
}
