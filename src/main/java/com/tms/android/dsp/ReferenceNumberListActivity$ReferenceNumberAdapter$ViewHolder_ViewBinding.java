/*
 * Binds the list row's label TextView to the ViewHolder's tvLabel field by looking it up by id in
 * the row view. unbind clears the field again and throws if it is called a second time.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ReferenceNumberListActivity$ReferenceNumberAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReferenceNumberListActivity.ReferenceNumberAdapter.ViewHolder target;

  public ReferenceNumberListActivity$ReferenceNumberAdapter$ViewHolder_ViewBinding(
      ReferenceNumberListActivity.ReferenceNumberAdapter.ViewHolder target, View source) {
    this.target = target;

    // The row view must contain listText as a TextView, or the lookup fails and names field
    // tvLabel in its error.
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.listText, "field 'tvLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ReferenceNumberListActivity.ReferenceNumberAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLabel = null;
  }
}
