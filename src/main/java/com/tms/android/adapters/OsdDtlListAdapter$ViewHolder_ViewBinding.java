/*
 * Connects the five TextView fields of an OsdDtlListAdapter.ViewHolder to views in a row and later
 * releases them. The constructor finds each id under the given root view and fails if a view is
 * absent or is not a TextView. unbind nulls the fields and may be called only once.
 */
package com.tms.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class OsdDtlListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OsdDtlListAdapter.ViewHolder target;

  public OsdDtlListAdapter$ViewHolder_ViewBinding(OsdDtlListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.upc = Utils.findRequiredViewAsType(source, R.id.upc, "field 'upc'", TextView.class);
    target.reason = Utils.findRequiredViewAsType(source, R.id.reason, "field 'reason'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.description, "field 'description'", TextView.class);
    target.cases = Utils.findRequiredViewAsType(source, R.id.cases, "field 'cases'", TextView.class);
    target.weight = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.weight, "field 'weight'", TextView.class);
  }

  @Override
  public void unbind() {
    OsdDtlListAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call stops here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upc = null;
    target.reason = null;
    target.description = null;
    target.cases = null;
    target.weight = null;
  }
}
