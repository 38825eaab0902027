/*
 * Binds the card background shared by every assignment card holder and clears it on unbind; the
 * departure, return and stop bindings extend this class, calling its constructor first and its
 * unbind last.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class AssignmentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AssignmentAdapter.ViewHolder target;

  public AssignmentAdapter$ViewHolder_ViewBinding(AssignmentAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mBackground = Utils.findRequiredViewAsType(source, R.id.cardBack, "field 'mBackground'", CardView.class);
  }

  @Override
  public void unbind() {
    AssignmentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
  }
}
