/*
 * Fills and clears the two text views of an OtherChargeEdiAdapter row holder. The holder's
 * constructor triggers this through ButterKnife.bind, with the inflated row view as the source.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class OtherChargeEdiAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OtherChargeEdiAdapter.ViewHolder target;

  public OtherChargeEdiAdapter$ViewHolder_ViewBinding(OtherChargeEdiAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.txtOtherCharge = Utils.findRequiredViewAsType(source, R.id.otherChargeEdi, "field 'txtOtherCharge'", TextView.class);
    target.txtAmount = Utils.findRequiredViewAsType(source, R.id.otherChargeEdiAmount, "field 'txtAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    OtherChargeEdiAdapter.ViewHolder target = this.target;
    // Nulling target first means a repeated unbind throws rather than clearing the holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtOtherCharge = null;
    target.txtAmount = null;
  }
}
