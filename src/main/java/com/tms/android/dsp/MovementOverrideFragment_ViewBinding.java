/*
 * Binds the views of one layout into fields of MovementOverrideFragment and later clears them
 * again. The constructor searches the given root view for each id, checks the view's type and
 * assigns it to the matching fragment field. unbind sets every one of those fields back to null
 * and drops the link to the fragment. The constructor must run before the fragment reads any of
 * these fields, and unbind may run only once for each binding object.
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
import com.tms.android.views.PhoneNumberEdit;

/**
 * The binding object holds the fragment from construction until unbind. Nothing else keeps the
 * fragment's views alive on its behalf.
 */
public class MovementOverrideFragment_ViewBinding implements Unbinder {
  /**
   * This field is non-null from construction until unbind. unbind also treats null here as the
   * sign that the bindings were already cleared.
   */
  private MovementOverrideFragment target;

  /**
   * Each Butter Knife lookup throws if the id is missing under source or the view is not of the
   * requested class. The quoted field name goes into that error message, so the layout under
   * source must contain every id listed below.
   */
  public MovementOverrideFragment_ViewBinding(MovementOverrideFragment target, View source) {
    this.target = target;

    // This lookup uses the imported R class (com.tms.android.mcleod2015.R), while most lookups use
    // com.tms.android.R. Ids from both classes must resolve inside the same view tree.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    // The payee id is bound as a CustomThumbEdit, not a plain CustomEdit, so the view in the
    // layout must be that class or a subclass of it.
    target.editOverridePayeeId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayeeId, "field 'editOverridePayeeId'", CustomThumbEdit.class);
    // The override type is the only Spinner bound here. Every other input is one of the custom
    // edit classes.
    target.spinOverrideType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideType, "field 'spinOverrideType'", Spinner.class);
    target.editOverrideUnits = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideUnits, "field 'editOverrideUnits'", CustomEdit.class);
    target.editOverridePayRate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayRate, "field 'editOverridePayRate'", CustomEdit.class);
    // From here on, most currency amounts are bound as a CustomCurrencyEdit followed at once by a
    // Button whose id adds "Thumb" to the amount's id. Keep each pair together when adding new
    // amounts.
    target.editOverridePayAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayAmt, "field 'editOverridePayAmount'", CustomCurrencyEdit.class);
    target.btnOverridePayAmtThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayAmtThumb, "field 'btnOverridePayAmtThumb'", Button.class);
    target.editOverrideOtherPayAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideOtherPayAmt, "field 'editOverrideOtherPayAmount'", CustomCurrencyEdit.class);
    target.btnOverrideOtherPayAmtThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideOtherPayAmtThumb, "field 'btnOverrideOtherPayAmtThumb'", Button.class);
    target.editOverrideTotalPayAmount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTotalPayAmt, "field 'editOverrideTotalPayAmount'", CustomCurrencyEdit.class);
    target.btnOverrideTotalPayAmtThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTotalPayAmtThumb, "field 'btnOverrideTotalPayAmtThumb'", Button.class);
    target.editOverrideMaxPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideMaxPay, "field 'editOverrideMaxPay'", CustomCurrencyEdit.class);
    target.btnOverrideMaxPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideMaxPayThumb, "field 'btnOverrideMaxPayThumb'", Button.class);
    target.editTargetPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.targetPay, "field 'editTargetPay'", CustomCurrencyEdit.class);
    target.btnTargetPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.targetPayThumb, "field 'btnTargetPayThumb'", Button.class);
    target.editOverrideTargetPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTargetPay, "field 'editOverrideTargetPay'", CustomCurrencyEdit.class);
    target.btnOverrideTargetPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTargetPayThumb, "field 'btnOverrideTargetPayThumb'", Button.class);
    target.editMaxPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.maxPay, "field 'editMaxPay'", CustomCurrencyEdit.class);
    target.btnMaxPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.maxPayThumb, "field 'btnMaxPayThumb'", Button.class);
    // The settle date is bound as a CustomDateEdit, so a plain edit in the layout would make the
    // type check fail.
    target.editXfer2SettleDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.xfer2settleDate, "field 'editXfer2SettleDate'", CustomDateEdit.class);
    target.editFreightCharges = Utils.findRequiredViewAsType(source, com.tms.android.R.id.freightCharges, "field 'editFreightCharges'", CustomCurrencyEdit.class);
    target.btnFreightChargesThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.freightChargesThumb, "field 'btnFreightChargesThumb'", Button.class);
    target.editOtherCharges = Utils.findRequiredViewAsType(source, com.tms.android.R.id.otherCharges, "field 'editOtherCharges'", CustomCurrencyEdit.class);
    target.btnOtherChargesThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.otherChargesThumb, "field 'btnOtherChargesThumb'", Button.class);
    target.editTotalCharges = Utils.findRequiredViewAsType(source, com.tms.android.R.id.totalCharges, "field 'editTotalCharges'", CustomCurrencyEdit.class);
    target.btnTotalChargesThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.totalChargesThumb, "field 'btnTotalChargesThumb'", Button.class);
    target.editProfit = Utils.findRequiredViewAsType(source, com.tms.android.R.id.profit, "field 'editProfit'", CustomCurrencyEdit.class);
    target.btnProfitThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.profitThumb, "field 'btnProfitThumb'", Button.class);
    // The profit percentage is bound as a plain CustomEdit without a companion button, unlike the
    // currency amounts above.
    target.editProfitPercentage = Utils.findRequiredViewAsType(source, com.tms.android.R.id.profitPercentage, "field 'editProfitPercentage'", CustomEdit.class);
    target.editCarrierTractor = Utils.findRequiredViewAsType(source, com.tms.android.R.id.carrierTractor, "field 'editCarrierTractor'", CustomEdit.class);
    // The carrier driver id comes from the imported mcleod2015 R class, while its neighbours use
    // com.tms.android.R.
    target.editCarrierDriver = Utils.findRequiredViewAsType(source, R.id.carrierDriver, "field 'editCarrierDriver'", CustomEdit.class);
    target.editCarrierTrailer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.carrierTrailer, "field 'editCarrierTrailer'", CustomEdit.class);
    // The driver cell number needs the PhoneNumberEdit class rather than a CustomEdit.
    target.editCarrierDriverCellNumber = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driverCellNumber, "field 'editCarrierDriverCellNumber'", PhoneNumberEdit.class);
    // These last bindings are read-only labels and lock details (TextView, CustomEdit,
    // CustomDateEdit) that the fragment can show or change.
    target.tvOverridePayeeIdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayeeIdLabel, "field 'tvOverridePayeeIdLabel'", TextView.class);
    target.tvPayAmountLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayAmtLabel, "field 'tvPayAmountLabel'", TextView.class);
    target.editLockedUserId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lockedUserId, "field 'editLockedUserId'", CustomEdit.class);
    target.editUnlockTime = Utils.findRequiredViewAsType(source, com.tms.android.R.id.unlockTime, "field 'editUnlockTime'", CustomDateEdit.class);
    target.tvRevenue = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lblRevenue, "field 'tvRevenue'", TextView.class);
    target.tvCarrierDetails = Utils.findRequiredViewAsType(source, com.tms.android.R.id.lblCarrierDetails, "field 'tvCarrierDetails'", TextView.class);
  }

  /**
   * unbind lets the fragment stop holding references to its views, for example once its view is
   * torn down.
   */
  @Override
  public void unbind() {
    // A local copy is taken so that the fields can still be cleared after this.target is set to
    // null.
    MovementOverrideFragment target = this.target;
    // A second call finds target already null and fails here, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call hits the guard above.
    this.target = null;

    // This list matches the constructor one for one. A field bound there but not nulled here would
    // keep its view alive after unbind.
    target.mViewGroup = null;
    target.editOverridePayeeId = null;
    target.spinOverrideType = null;
    target.editOverrideUnits = null;
    target.editOverridePayRate = null;
    target.editOverridePayAmount = null;
    target.btnOverridePayAmtThumb = null;
    target.editOverrideOtherPayAmount = null;
    target.btnOverrideOtherPayAmtThumb = null;
    target.editOverrideTotalPayAmount = null;
    target.btnOverrideTotalPayAmtThumb = null;
    target.editOverrideMaxPay = null;
    target.btnOverrideMaxPayThumb = null;
    target.editTargetPay = null;
    target.btnTargetPayThumb = null;
    target.editOverrideTargetPay = null;
    target.btnOverrideTargetPayThumb = null;
    target.editMaxPay = null;
    target.btnMaxPayThumb = null;
    target.editXfer2SettleDate = null;
    target.editFreightCharges = null;
    target.btnFreightChargesThumb = null;
    target.editOtherCharges = null;
    target.btnOtherChargesThumb = null;
    target.editTotalCharges = null;
    target.btnTotalChargesThumb = null;
    target.editProfit = null;
    target.btnProfitThumb = null;
    target.editProfitPercentage = null;
    target.editCarrierTractor = null;
    target.editCarrierDriver = null;
    target.editCarrierTrailer = null;
    target.editCarrierDriverCellNumber = null;
    target.tvOverridePayeeIdLabel = null;
    target.tvPayAmountLabel = null;
    target.editLockedUserId = null;
    target.editUnlockTime = null;
    target.tvRevenue = null;
    target.tvCarrierDetails = null;
  }
}
