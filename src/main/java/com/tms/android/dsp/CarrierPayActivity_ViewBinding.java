/*
 * Ties the widget fields of CarrierPayActivity to views in its layout and releases them again. A
 * constructor looks up every field by resource ID with Butterknife's Utils.findRequiredViewAsType
 * and assigns it straight into the activity. A later call to unbind sets all those fields back to
 * null. Binding must happen once before unbind, and unbind works only once per binding.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;

public class CarrierPayActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; null afterwards marks the bindings as already
   * cleared.
   */
  private CarrierPayActivity target;

  /**
   * Searches from the window's decor view, so the activity's content view has to be in place
   * before this runs, or the required lookups throw.
   */
  public CarrierPayActivity_ViewBinding(CarrierPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root view, so the lookups can search a view tree other than the window's
   * decor view.
   */
  public CarrierPayActivity_ViewBinding(CarrierPayActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent under source or the view is not the given class. The
    // quoted field text only serves to name the field in that error. This ID comes from the
    // com.tms.android.mcleod2015 resource class, while every later ID comes from
    // com.tms.android.R.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    target.editTargetPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.targetPay, "field 'editTargetPay'", CustomCurrencyEdit.class);
    target.targetPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.targetPayThumb, "field 'targetPayThumb'", Button.class);
    target.editOverrideTargetPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTargetPay, "field 'editOverrideTargetPay'", CustomCurrencyEdit.class);
    target.overrideTargetPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTargetPayThumb, "field 'overrideTargetPayThumb'", Button.class);
    target.editMaxPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.maxPay, "field 'editMaxPay'", CustomCurrencyEdit.class);
    target.maxPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.maxPayThumb, "field 'maxPayThumb'", Button.class);
    target.editOverrideMaxPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideMaxPay, "field 'editOverrideMaxPay'", CustomCurrencyEdit.class);
    target.overrideMaxPayThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideMaxPayThumb, "field 'overrideMaxPayThumb'", Button.class);
    // The payment-method spinner is bound to the overrideType ID. The units and rate fields below
    // are plain CustomEdit views, unlike the currency editors around them.
    target.spinPayMethod = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideType, "field 'spinPayMethod'", Spinner.class);
    target.editPayUnits = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideUnits, "field 'editPayUnits'", CustomEdit.class);
    target.editPayRate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayRate, "field 'editPayRate'", CustomEdit.class);
    target.editCarrierPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayAmt, "field 'editCarrierPay'", CustomCurrencyEdit.class);
    target.overridePayAmtThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overridePayAmtThumb, "field 'overridePayAmtThumb'", Button.class);
    target.editOtherPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideOtherPayAmt, "field 'editOtherPay'", CustomCurrencyEdit.class);
    target.overrideOtherPayAmtThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideOtherPayAmtThumb, "field 'overrideOtherPayAmtThumb'", Button.class);
    target.editTotalPay = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTotalPayAmt, "field 'editTotalPay'", CustomCurrencyEdit.class);
    target.overrideTotalPayAmtThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.overrideTotalPayAmtThumb, "field 'overrideTotalPayAmtThumb'", Button.class);
  }

  @Override
  public void unbind() {
    CarrierPayActivity target = this.target;
    // Rejects a second unbind, so a repeated call fails loudly instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each view field bound in the constructor, so the activity no longer holds references
    // to those views.
    target.mViewGroup = null;
    target.editTargetPay = null;
    target.targetPayThumb = null;
    target.editOverrideTargetPay = null;
    target.overrideTargetPayThumb = null;
    target.editMaxPay = null;
    target.maxPayThumb = null;
    target.editOverrideMaxPay = null;
    target.overrideMaxPayThumb = null;
    target.spinPayMethod = null;
    target.editPayUnits = null;
    target.editPayRate = null;
    target.editCarrierPay = null;
    target.overridePayAmtThumb = null;
    target.editOtherPay = null;
    target.overrideOtherPayAmtThumb = null;
    target.editTotalPay = null;
    target.overrideTotalPayAmtThumb = null;
  }
}
