package com.tms.android.carriers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OfferedLoadDetailsActivity_ViewBinding implements Unbinder {
  private OfferedLoadDetailsActivity target;

  public OfferedLoadDetailsActivity_ViewBinding(OfferedLoadDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OfferedLoadDetailsActivity_ViewBinding(OfferedLoadDetailsActivity target, View source) {
    this.target = target;

    target.tvCompanyName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.offerCompanyName, "field 'tvCompanyName'", TextView.class);
    target.tvLoadId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.offerLoadId, "field 'tvLoadId'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.offerStatus, "field 'tvStatus'", TextView.class);
    target.tvRate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.offerRate, "field 'tvRate'", TextView.class);
    target.tvCommodity = Utils.findRequiredViewAsType(source, com.tms.android.R.id.offerCommodity, "field 'tvCommodity'", TextView.class);
    target.tvWeight = Utils.findRequiredViewAsType(source, com.tms.android.R.id.offerWeight, "field 'tvWeight'", TextView.class);
    target.layoutStops = Utils.findRequiredViewAsType(source, com.tms.android.R.id.offerStops, "field 'layoutStops'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OfferedLoadDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCompanyName = null;
    target.tvLoadId = null;
    target.tvStatus = null;
    target.tvRate = null;
    target.tvCommodity = null;
    target.tvWeight = null;
    target.layoutStops = null;
  }
}
