/*
 * Connects CompanyActivity's annotated view fields to views in its layout and clears them again on
 * unbind; ButterKnife.bind(this) in onCreate creates it.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CompanyActivity_ViewBinding implements Unbinder {

  private CompanyActivity target;

  /**
   * The one-argument form searches the activity's whole decor view for the bound IDs.
   */
  public CompanyActivity_ViewBinding(CompanyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CompanyActivity_ViewBinding(CompanyActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view ID is missing from the layout or has another type,
    // naming the quoted field in the message, so a layout change breaks binding at onCreate rather
    // than later.
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mRelativeLayout'", RelativeLayout.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyName, "field 'tvCompanyName'", TextView.class);
    target.tvCompanyAddress = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyAddress, "field 'tvCompanyAddress'", TextView.class);
    target.tvCompanyWebsite = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyWebsite, "field 'tvCompanyWebsite'", TextView.class);
    target.tvCompanyPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyPhone, "field 'tvCompanyPhone'", TextView.class);
    target.tvCompanyFax = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyFax, "field 'tvCompanyFax'", TextView.class);
    target.tvCompanyType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyType, "field 'tvCompanyType'", TextView.class);
    target.tvCompanyIsLTL = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyIsLtl, "field 'tvCompanyIsLTL'", TextView.class);
    target.tvCompanyScac = Utils.findRequiredViewAsType(source, com.tms.android.R.id.companyScac, "field 'tvCompanyScac'", TextView.class);
  }

  @Override
  public void unbind() {
    CompanyActivity target = this.target;
    // A second unbind throws because target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.mRelativeLayout = null;
    target.tvCompanyName = null;
    target.tvCompanyAddress = null;
    target.tvCompanyWebsite = null;
    target.tvCompanyPhone = null;
    target.tvCompanyFax = null;
    target.tvCompanyType = null;
    target.tvCompanyIsLTL = null;
    target.tvCompanyScac = null;
  }
}
