/*
 * Connects the general-details fragment's fields to the views of its layout and later disconnects
 * them. The constructor, given the fragment and a root view, finds each view by id, casts it to
 * the field's declared type and writes it straight into the fragment. unbind then sets every one
 * of those fields back to null. The binder keeps the fragment only between those two calls, and
 * unbind can succeed just once.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

public class LocationActivity$LocationGeneralFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null afterwards marks the binding as
   * cleared.
   */
  private LocationActivity.LocationGeneralFragment target;

  /**
   * source must contain every id below in its subtree; the fields are written directly, so none of
   * them can be private in the fragment.
   */
  public LocationActivity$LocationGeneralFragment_ViewBinding(
      LocationActivity.LocationGeneralFragment target, View source) {
    // Stored before any lookup; if a lookup then throws, the constructor never returns, so no
    // binder exists to unbind, while fields already assigned stay set in the fragment.
    this.target = target;

    // Lookups run top to bottom, so a missing or mistyped view stops binding at that line: the
    // fields above it hold views and those below keep their prior values. The quoted string names
    // the field in the exception message.
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mRelativeLayout'", RelativeLayout.class);
    target.editCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.code, "field 'editCode'", CustomEdit.class);
    target.editName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.name, "field 'editName'", CustomEdit.class);
    // Both address lines must be GeocodedEdit views; a plain edit under these ids fails the cast
    // at bind time, not later.
    target.editAddress1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.address1, "field 'editAddress1'", GeocodedEdit.class);
    target.editAddress2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.address2, "field 'editAddress2'", GeocodedEdit.class);
    // The csz field is bound as a CustomCityEdit, so the layout must declare that class or a
    // subclass of it under this id.
    target.editCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.csz, "field 'editCsz'", CustomCityEdit.class);
    target.editBillTo = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billTo, "field 'editBillTo'", CustomThumbEdit.class);
    target.editSalesperson = Utils.findRequiredViewAsType(source, com.tms.android.R.id.salesperson, "field 'editSalesperson'", CustomThumbEdit.class);
    // Each flag below is bound as two separate required toggle views, an is- id and an isNot- id,
    // so the layout must contain both ids of every pair or binding throws.
    target.isProspect = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isProspect, "field 'isProspect'", YesNoToggle.class);
    target.isNotProspect = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotProspect, "field 'isNotProspect'", YesNoToggle.class);
    target.isCustomsBroker = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isCustomsBroker, "field 'isCustomsBroker'", YesNoToggle.class);
    target.isNotCustomsBroker = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotCustomsBroker, "field 'isNotCustomsBroker'", YesNoToggle.class);
    target.isManualExchangePosting = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isManualExchangePosting, "field 'isManualExchangePosting'", YesNoToggle.class);
    target.isNotManualExchangePosting = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotManualExchangePosting, "field 'isNotManualExchangePosting'", YesNoToggle.class);
    target.editCategory = Utils.findRequiredViewAsType(source, com.tms.android.R.id.category, "field 'editCategory'", CustomThumbEdit.class);
    // Like mainLayout above, this id is taken from the mcleod2015 R class, unlike its neighbours;
    // the view found must still be a CustomThumbEdit.
    target.editCommodity = Utils.findRequiredViewAsType(source, R.id.commodity, "field 'editCommodity'", CustomThumbEdit.class);
    // The flags from here through isNotSteamshipLine follow the same pairing, nine pairs in all,
    // each bound in is-then-isNot order.
    target.isShipper = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isShipper, "field 'isShipper'", YesNoToggle.class);
    target.isNotShipper = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotShipper, "field 'isNotShipper'", YesNoToggle.class);
    target.isConsignee = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isConsignee, "field 'isConsignee'", YesNoToggle.class);
    target.isNotConsignee = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotConsignee, "field 'isNotConsignee'", YesNoToggle.class);
    target.isTerminal = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isTerminal, "field 'isTerminal'", YesNoToggle.class);
    target.isNotTerminal = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotTerminal, "field 'isNotTerminal'", YesNoToggle.class);
    target.isDistributionCenter = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isDistributionCenter, "field 'isDistributionCenter'", YesNoToggle.class);
    target.isNotDistributionCenter = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotDistributionCenter, "field 'isNotDistributionCenter'", YesNoToggle.class);
    target.isDropYard = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isDropYard, "field 'isDropYard'", YesNoToggle.class);
    target.isNotDropYard = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotDropYard, "field 'isNotDropYard'", YesNoToggle.class);
    target.isCustomer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isCustomer, "field 'isCustomer'", YesNoToggle.class);
    target.isNotCustomer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotCustomer, "field 'isNotCustomer'", YesNoToggle.class);
    target.isApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isApptRequired, "field 'isApptRequired'", YesNoToggle.class);
    target.isNotApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotApptRequired, "field 'isNotApptRequired'", YesNoToggle.class);
    target.isTripStarter = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isTripStarter, "field 'isTripStarter'", YesNoToggle.class);
    target.isNotTripStarter = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotTripStarter, "field 'isNotTripStarter'", YesNoToggle.class);
    target.isSteamshipLine = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isSteamshipLine, "field 'isSteamshipLine'", YesNoToggle.class);
    target.isNotSteamshipLine = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotSteamshipLine, "field 'isNotSteamshipLine'", YesNoToggle.class);
    // insurance is the only CustomCurrencyEdit in this binder, and the view at insuranceThumb is
    // bound as a plain Button, so any Button subclass at that id passes the cast.
    target.editInsurance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.insurance, "field 'editInsurance'", CustomCurrencyEdit.class);
    target.btnInsuranceThumb = Utils.findRequiredViewAsType(source, com.tms.android.R.id.insuranceThumb, "field 'btnInsuranceThumb'", Button.class);
    // This spinner and the one at loadUnloadParameter are bound as plain Spinner, so any Spinner
    // subclass works; the field name spinLoadUnloadParam differs from its id, so renaming one does
    // not rename the other.
    target.spinFuelRegion = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fuelRegion, "field 'spinFuelRegion'", Spinner.class);
    target.isPalletsRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isPalletsRequired, "field 'isPalletsRequired'", YesNoToggle.class);
    target.isNotPalletsRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotPalletsRequired, "field 'isNotPalletsRequired'", YesNoToggle.class);
    // maxBalance and currentBalance are bound as plain CustomEdit rather than CustomCurrencyEdit,
    // so whatever view sits at these ids casts only if it is a CustomEdit or a subclass of it.
    target.editMaxBalance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.maxBalance, "field 'editMaxBalance'", CustomEdit.class);
    target.editCurrentBalance = Utils.findRequiredViewAsType(source, com.tms.android.R.id.currentBalance, "field 'editCurrentBalance'", CustomEdit.class);
    target.editLoadingTime = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loadingTime, "field 'editLoadingTime'", CustomEdit.class);
    target.editUnloadingTime = Utils.findRequiredViewAsType(source, com.tms.android.R.id.unloadingTime, "field 'editUnloadingTime'", CustomEdit.class);
    target.spinLoadUnloadParam = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loadUnloadParameter, "field 'spinLoadUnloadParam'", Spinner.class);
    target.editLoadUnloadCount = Utils.findRequiredViewAsType(source, com.tms.android.R.id.loadUnloadCount, "field 'editLoadUnloadCount'", CustomEdit.class);
    target.isExclude = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isExclude, "field 'isExclude'", YesNoToggle.class);
    target.isNotExclude = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotExclude, "field 'isNotExclude'", YesNoToggle.class);
    // Each day from Sunday through Saturday gets an open and a close edit, fourteen fields in all,
    // and every one of the fourteen ids must exist in the layout.
    target.editSundayOpen = Utils.findRequiredViewAsType(source, com.tms.android.R.id.sundayOpen, "field 'editSundayOpen'", CustomEdit.class);
    target.editSundayClose = Utils.findRequiredViewAsType(source, com.tms.android.R.id.sundayClose, "field 'editSundayClose'", CustomEdit.class);
    target.editMondayOpen = Utils.findRequiredViewAsType(source, com.tms.android.R.id.mondayOpen, "field 'editMondayOpen'", CustomEdit.class);
    target.editMondayClose = Utils.findRequiredViewAsType(source, com.tms.android.R.id.mondayClose, "field 'editMondayClose'", CustomEdit.class);
    target.editTuesdayOpen = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tuesdayOpen, "field 'editTuesdayOpen'", CustomEdit.class);
    target.editTuesdayClose = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tuesdayClose, "field 'editTuesdayClose'", CustomEdit.class);
    target.editWednesdayOpen = Utils.findRequiredViewAsType(source, com.tms.android.R.id.wednesdayOpen, "field 'editWednesdayOpen'", CustomEdit.class);
    target.editWednesdayClose = Utils.findRequiredViewAsType(source, com.tms.android.R.id.wednesdayClose, "field 'editWednesdayClose'", CustomEdit.class);
    target.editThursdayOpen = Utils.findRequiredViewAsType(source, com.tms.android.R.id.thursdayOpen, "field 'editThursdayOpen'", CustomEdit.class);
    target.editThursdayClose = Utils.findRequiredViewAsType(source, com.tms.android.R.id.thursdayClose, "field 'editThursdayClose'", CustomEdit.class);
    target.editFridayOpen = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fridayOpen, "field 'editFridayOpen'", CustomEdit.class);
    target.editFridayClose = Utils.findRequiredViewAsType(source, com.tms.android.R.id.fridayClose, "field 'editFridayClose'", CustomEdit.class);
    target.editSaturdayOpen = Utils.findRequiredViewAsType(source, com.tms.android.R.id.saturdayOpen, "field 'editSaturdayOpen'", CustomEdit.class);
    // This is the last lookup; once it returns, every field bound here holds a view and the binder
    // is ready to be unbound.
    target.editSaturdayClose = Utils.findRequiredViewAsType(source, com.tms.android.R.id.saturdayClose, "field 'editSaturdayClose'", CustomEdit.class);
  }

  /**
   * Releases every view reference the constructor stored; a second call is an error.
   */
  @Override
  public void unbind() {
    // Read into a local before clearing so the fields can still be reset after this.target is
    // nulled.
    LocationActivity.LocationGeneralFragment target = this.target;
    // A second call finds null here and throws, leaving the fragment's fields as the first call
    // left them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are reset in the same order they were assigned, one line per constructor assignment;
    // a field added to the constructor must be added here too or it keeps its view after unbind.
    target.mRelativeLayout = null;
    target.editCode = null;
    target.editName = null;
    target.editAddress1 = null;
    target.editAddress2 = null;
    target.editCsz = null;
    target.editBillTo = null;
    target.editSalesperson = null;
    target.isProspect = null;
    target.isNotProspect = null;
    target.isCustomsBroker = null;
    target.isNotCustomsBroker = null;
    target.isManualExchangePosting = null;
    target.isNotManualExchangePosting = null;
    target.editCategory = null;
    target.editCommodity = null;
    target.isShipper = null;
    target.isNotShipper = null;
    target.isConsignee = null;
    target.isNotConsignee = null;
    target.isTerminal = null;
    target.isNotTerminal = null;
    target.isDistributionCenter = null;
    target.isNotDistributionCenter = null;
    target.isDropYard = null;
    target.isNotDropYard = null;
    target.isCustomer = null;
    target.isNotCustomer = null;
    target.isApptRequired = null;
    target.isNotApptRequired = null;
    target.isTripStarter = null;
    target.isNotTripStarter = null;
    target.isSteamshipLine = null;
    target.isNotSteamshipLine = null;
    // The insurance edit and its Button are cleared like the rest; nulling only drops the
    // fragment's references and does not touch the views themselves.
    target.editInsurance = null;
    target.btnInsuranceThumb = null;
    target.spinFuelRegion = null;
    target.isPalletsRequired = null;
    target.isNotPalletsRequired = null;
    target.editMaxBalance = null;
    target.editCurrentBalance = null;
    target.editLoadingTime = null;
    target.editUnloadingTime = null;
    target.spinLoadUnloadParam = null;
    target.editLoadUnloadCount = null;
    target.isExclude = null;
    target.isNotExclude = null;
    // The fourteen open/close fields end the list; after the last of them no field set by the
    // constructor still points at a view.
    target.editSundayOpen = null;
    target.editSundayClose = null;
    target.editMondayOpen = null;
    target.editMondayClose = null;
    target.editTuesdayOpen = null;
    target.editTuesdayClose = null;
    target.editWednesdayOpen = null;
    target.editWednesdayClose = null;
    target.editThursdayOpen = null;
    target.editThursdayClose = null;
    target.editFridayOpen = null;
    target.editFridayClose = null;
    target.editSaturdayOpen = null;
    target.editSaturdayClose = null;
  }
}
