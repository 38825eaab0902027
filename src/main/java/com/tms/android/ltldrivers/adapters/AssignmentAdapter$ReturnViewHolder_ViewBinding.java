/*
 * Fills a return card holder's footer, gate and stop-icon fields from its item view and nulls them
 * on unbind; the base binding's constructor runs first and its unbind runs last, so the card
 * background is bound before these fields and cleared after them.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.tms.android.R;

public class AssignmentAdapter$ReturnViewHolder_ViewBinding extends AssignmentAdapter$ViewHolder_ViewBinding {
  private AssignmentAdapter.ReturnViewHolder target;

  public AssignmentAdapter$ReturnViewHolder_ViewBinding(AssignmentAdapter.ReturnViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with the quoted field name if the view is missing or is not of the
    // requested type.
    target.mTvReturnFooter = Utils.findRequiredViewAsType(source, R.id.returnFooter, "field 'mTvReturnFooter'", TextView.class);
    target.mTvReturnGate = Utils.findRequiredViewAsType(source, R.id.returnGate, "field 'mTvReturnGate'", TextView.class);
    target.imStopIcon = Utils.findRequiredViewAsType(source, R.id.stopIcon, "field 'imStopIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    AssignmentAdapter.ReturnViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvReturnFooter = null;
    target.mTvReturnGate = null;
    target.imStopIcon = null;

    super.unbind();
  }
}
