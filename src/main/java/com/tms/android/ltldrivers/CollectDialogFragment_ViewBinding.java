/*
 * Binds the four views of the collect dialog layout onto CollectDialogFragment's fields and clears
 * them again. ButterKnife.bind in onCreateDialog reaches the constructor, which looks up each id
 * inside the inflated view and casts it to the field's type. Unbind nulls the same four fields and
 * can run only once.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class CollectDialogFragment_ViewBinding implements Unbinder {
  private CollectDialogFragment target;

  public CollectDialogFragment_ViewBinding(CollectDialogFragment target, View source) {
    this.target = target;

    target.mPayablesHeader = Utils.findRequiredViewAsType(source, R.id.tvPayablesHeader, "field 'mPayablesHeader'", TextView.class);
    target.mPaymentType = Utils.findRequiredViewAsType(source, R.id.spinPaymentType, "field 'mPaymentType'", Spinner.class);
    target.mCollectLabel = Utils.findRequiredViewAsType(source, R.id.tvCollectLabel, "field 'mCollectLabel'", TextView.class);
    target.mCollect = Utils.findRequiredViewAsType(source, R.id.editCollect, "field 'mCollect'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    CollectDialogFragment target = this.target;
    // Once target has been set to null, a second unbind throws here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPayablesHeader = null;
    target.mPaymentType = null;
    target.mCollectLabel = null;
    target.mCollect = null;
  }
}
