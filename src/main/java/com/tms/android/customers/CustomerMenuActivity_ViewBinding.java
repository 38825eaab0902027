/*
 * Connects the menu screen's annotated fields to views: the constructor looks up each id in a
 * source view and stores the cast result on the activity, and unbind clears those fields again.
 * findRequiredViewAsType fails when a view is missing or of the wrong type, so every bound id must
 * exist in the inflated layout.
 */
package com.tms.android.customers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CustomerMenuActivity_ViewBinding implements Unbinder {
  private CustomerMenuActivity target;

  public CustomerMenuActivity_ViewBinding(CustomerMenuActivity target) {
    // Uses the window's decor view as the search root, so this must run after the layout has been
    // set on the window.
    this(target, target.getWindow().getDecorView());
  }

  public CustomerMenuActivity_ViewBinding(CustomerMenuActivity target, View source) {
    this.target = target;

    target.btnEntryOrder = Utils.findRequiredViewAsType(source, R.id.btnEntryOrder, "field 'btnEntryOrder'", Button.class);
    target.btnTrackOrder = Utils.findRequiredViewAsType(source, R.id.btnTrackOrders, "field 'btnTrackOrder'", Button.class);
    target.btnViewAged = Utils.findRequiredViewAsType(source, R.id.btnViewAged, "field 'btnViewAged'", Button.class);
    target.btnGetQuotes = Utils.findRequiredViewAsType(source, R.id.btnGetQuotes, "field 'btnGetQuotes'", Button.class);
    target.btnRateReq = Utils.findRequiredViewAsType(source, R.id.btnRateReq, "field 'btnRateReq'", Button.class);
    // The logout field is filled from the btnSignIn id.
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'btnLogout'", Button.class);
    target.btnContactUs = Utils.findRequiredViewAsType(source, R.id.btnContactUs, "field 'btnContactUs'", Button.class);
    target.btnAbout = Utils.findRequiredViewAsType(source, R.id.btnAbout, "field 'btnAbout'", Button.class);
    target.mCustLogo = Utils.findRequiredViewAsType(source, R.id.custLogo, "field 'mCustLogo'", ImageView.class);
    target.mTextLogo = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.textLogo, "field 'mTextLogo'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomerMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call hits the exception above rather
    // than repeating the work.
    this.target = null;

    target.btnEntryOrder = null;
    target.btnTrackOrder = null;
    target.btnViewAged = null;
    target.btnGetQuotes = null;
    target.btnRateReq = null;
    target.btnLogout = null;
    target.btnContactUs = null;
    target.btnAbout = null;
    target.mCustLogo = null;
    target.mTextLogo = null;
  }
}
