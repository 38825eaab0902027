/*
 * Binds the prospect general fragment's view fields to views inside an inflated layout, and later
 * clears those fields. The constructor resolves each field with Utils.findRequiredViewAsType
 * against the source view and stores the fragment as the target. unbind() releases both the target
 * and every field. The constructor must run against a layout that holds every listed id before the
 * fragment touches its fields, and unbind() may run only once per binding.
 */
package com.tms.android.crm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.UrlEdit;

public class ProspectActivity$ProspectGeneralFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind(); null here is the marker that the bindings
   * are already cleared.
   */
  private ProspectActivity.ProspectGeneralFragment target;

  /**
   * source is the inflated root view that is searched for every id; the fragment's fields are
   * written in place rather than returned.
   */
  public ProspectActivity$ProspectGeneralFragment_ViewBinding(
      ProspectActivity.ProspectGeneralFragment target, View source) {
    this.target = target;

    // The root group's id comes from the app module's R class, while every other id below comes
    // from com.tms.android.R. All of them must still resolve inside the same source view, or the
    // lookup throws.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    // The quoted field description only feeds the exception message that ButterKnife builds when a
    // view is missing or has the wrong class.
    target.editId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.id, "field 'editId'", CustomEdit.class);
    target.editName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.name, "field 'editName'", CustomEdit.class);
    target.editAddr1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.address1, "field 'editAddr1'", GeocodedEdit.class);
    target.editAddr2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.address2, "field 'editAddr2'", GeocodedEdit.class);
    target.editCSZ = Utils.findRequiredViewAsType(source, com.tms.android.R.id.csz, "field 'editCSZ'", CustomCityEdit.class);
    target.editZone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.zone, "field 'editZone'", CustomEdit.class);
    target.editPrimaryContact = Utils.findRequiredViewAsType(source, com.tms.android.R.id.primaryContact, "field 'editPrimaryContact'", CustomThumbEdit.class);
    target.editMainPhone = Utils.findRequiredViewAsType(source, com.tms.android.R.id.mainPhone, "field 'editMainPhone'", PhoneNumberEdit.class);
    target.editWebsite = Utils.findRequiredViewAsType(source, com.tms.android.R.id.website, "field 'editWebsite'", UrlEdit.class);
    target.editMarketPlanDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.marketPlanDate, "field 'editMarketPlanDate'", CustomDateEdit.class);
    target.spinTypeOf = Utils.findRequiredViewAsType(source, com.tms.android.R.id.typeOf, "field 'spinTypeOf'", Spinner.class);
    target.editConversionDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.conversionDate, "field 'editConversionDate'", CustomDateEdit.class);
    target.editProspectType = Utils.findRequiredViewAsType(source, com.tms.android.R.id.prospectType, "field 'editProspectType'", CustomThumbEdit.class);
    target.editSalesStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.salesStatus, "field 'editSalesStatus'", CustomThumbEdit.class);
    target.editCategory = Utils.findRequiredViewAsType(source, com.tms.android.R.id.category, "field 'editCategory'", CustomThumbEdit.class);
    target.editSalesperson = Utils.findRequiredViewAsType(source, com.tms.android.R.id.salesperson, "field 'editSalesperson'", CustomThumbEdit.class);
    target.editSalesManager = Utils.findRequiredViewAsType(source, com.tms.android.R.id.salesManager, "field 'editSalesManager'", CustomThumbEdit.class);
    target.editOperationsUser = Utils.findRequiredViewAsType(source, com.tms.android.R.id.operationsUser, "field 'editOperationsUser'", CustomThumbEdit.class);
    target.editBridgeAcct = Utils.findRequiredViewAsType(source, com.tms.android.R.id.bridgeAcct, "field 'editBridgeAcct'", CustomThumbEdit.class);
    target.editMarketingPlan = Utils.findRequiredViewAsType(source, com.tms.android.R.id.marketingPlan, "field 'editMarketingPlan'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are released, so a
    // second unbind() hits the null check and throws instead of silently running again.
    ProspectActivity.ProspectGeneralFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the old view hierarchy; after this,
    // any access to these fields gives null until a new binding is made.
    target.mViewGroup = null;
    target.editId = null;
    target.editName = null;
    target.editAddr1 = null;
    target.editAddr2 = null;
    target.editCSZ = null;
    target.editZone = null;
    target.editPrimaryContact = null;
    target.editMainPhone = null;
    target.editWebsite = null;
    target.editMarketPlanDate = null;
    target.spinTypeOf = null;
    target.editConversionDate = null;
    target.editProspectType = null;
    target.editSalesStatus = null;
    target.editCategory = null;
    target.editSalesperson = null;
    target.editSalesManager = null;
    target.editOperationsUser = null;
    target.editBridgeAcct = null;
    target.editMarketingPlan = null;
  }
}
