/*
 * Assigns each view field of ExtraPayActivity from its layout by id, and sets those fields back to
 * null on unbind. The one-argument constructor searches the activity window's decor view, and the
 * two-argument one searches any root view it is given. Each lookup uses
 * Utils.findRequiredViewAsType, which fails, naming the quoted field, when the id is missing or
 * the view has another type. Ids come from either com.tms.android.mcleod2015.R or
 * com.tms.android.R, matching the resource class named in each of the activity's annotations.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

public class ExtraPayActivity_ViewBinding implements Unbinder {
  private ExtraPayActivity target;

  public ExtraPayActivity_ViewBinding(ExtraPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The target is kept so that unbind can clear the same fields later.
   */
  public ExtraPayActivity_ViewBinding(ExtraPayActivity target, View source) {
    this.target = target;

    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.tvOrderManifestId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.orderManifestIdLabel, "field 'tvOrderManifestId'", TextView.class);
    target.editOrderId = Utils.findRequiredViewAsType(source, R.id.orderId, "field 'editOrderId'", CustomEdit.class);
    target.editMoveId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.moveId, "field 'editMoveId'", CustomEdit.class);
    target.tvDriverCarrierId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driverCarrierLabel, "field 'tvDriverCarrierId'", TextView.class);
    target.spinDriverId = Utils.findRequiredViewAsType(source, R.id.driverId, "field 'spinDriverId'", Spinner.class);
    target.editIssuedBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.issuedBy, "field 'editIssuedBy'", CustomEdit.class);
    target.editDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.date, "field 'editDate'", CustomDateEdit.class);
    target.editMemoNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.memoNumber, "field 'editMemoNumber'", CustomEdit.class);
    target.editDeductCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.deductCode, "field 'editDeductCode'", CustomThumbEdit.class);
    target.editDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'editDescription'", CustomEdit.class);
    target.editUnits = Utils.findRequiredViewAsType(source, com.tms.android.R.id.units, "field 'editUnits'", CustomEdit.class);
    target.editRate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'editRate'", CustomEdit.class);
    target.editAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amount, "field 'editAmount'", CustomCurrencyEdit.class);
    target.amountThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.amountThumb, "field 'amountThumb'", Button.class);
  }

  @Override
  public void unbind() {
    ExtraPayActivity target = this.target;
    // Setting target to null before clearing makes unbind one-shot; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no references to these views, so any later use of the fields
    // in it finds null.
    target.mViewGroup = null;
    target.tvOrderManifestId = null;
    target.editOrderId = null;
    target.editMoveId = null;
    target.tvDriverCarrierId = null;
    target.spinDriverId = null;
    target.editIssuedBy = null;
    target.editDate = null;
    target.editMemoNumber = null;
    target.editDeductCode = null;
    target.editDescription = null;
    target.editUnits = null;
    target.editRate = null;
    target.editAmount = null;
    target.amountThumb = null;
  }
}
