/*
 * Binds the stop count header and the stop RecyclerView of the EDI stop layout into an
 * EdiBillingEdiStopFragment. Binding throws an exception if either id is missing or the view is of
 * another type.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class EdiBillingEdiStopFragment_ViewBinding implements Unbinder {
  private EdiBillingEdiStopFragment target;

  public EdiBillingEdiStopFragment_ViewBinding(EdiBillingEdiStopFragment target, View source) {
    this.target = target;

    target.stopHeader = Utils.findRequiredViewAsType(source, R.id.ediStopHeader, "field 'stopHeader'", TextView.class);
    target.recyclerEdiStops = Utils.findRequiredViewAsType(source, R.id.ediBillingEdiStopList, "field 'recyclerEdiStops'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EdiBillingEdiStopFragment target = this.target;
    // A second call throws here because target was already cleared. On the first call, both view
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stopHeader = null;
    target.recyclerEdiStops = null;
  }
}
