/*
 * Binds the result list and the query field of MovementSearchActivity and clears them in unbind. A
 * second call to unbind throws.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class MovementSearchActivity_ViewBinding implements Unbinder {
  private MovementSearchActivity target;

  /**
   * With no root view given, this constructor searches the window's decor view, so it must run
   * after setContentView.
   */
  public MovementSearchActivity_ViewBinding(MovementSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MovementSearchActivity_ViewBinding(MovementSearchActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong class.
    target.mRecyclerViewMovements = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'mRecyclerViewMovements'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    MovementSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any repeat call to unbind fails at the guard above.
    this.target = null;

    target.mRecyclerViewMovements = null;
    target.mTxtSearch = null;
  }
}
