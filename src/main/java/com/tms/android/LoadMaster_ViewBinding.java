package com.tms.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoadMaster_ViewBinding implements Unbinder {
  private LoadMaster target;

  public LoadMaster_ViewBinding(LoadMaster target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoadMaster_ViewBinding(LoadMaster target, View source) {
    this.target = target;

    target.btnEdi = Utils.findRequiredViewAsType(source, R.id.btnEdi, "field 'btnEdi'", Button.class);
    target.btnMcMenu = Utils.findRequiredViewAsType(source, R.id.btnMobileComm, "field 'btnMcMenu'", Button.class);
    target.btnVitalSignsMenu = Utils.findRequiredViewAsType(source, R.id.btnVitalSigns, "field 'btnVitalSignsMenu'", Button.class);
    target.btnUtilitiesMenu = Utils.findRequiredViewAsType(source, R.id.btnUtilities, "field 'btnUtilitiesMenu'", Button.class);
    target.btnRapidAlert = Utils.findRequiredViewAsType(source, R.id.btnRapidAlert, "field 'btnRapidAlert'", Button.class);
    target.btnCustomer = Utils.findRequiredViewAsType(source, R.id.btnCustomers, "field 'btnCustomer'", Button.class);
    target.btnLocation = Utils.findRequiredViewAsType(source, R.id.btnLocation, "field 'btnLocation'", Button.class);
    target.btnWires = Utils.findRequiredViewAsType(source, R.id.btnWire, "field 'btnWires'", Button.class);
    target.btnOrder = Utils.findRequiredViewAsType(source, R.id.btnOrders, "field 'btnOrder'", Button.class);
    target.btnMovements = Utils.findRequiredViewAsType(source, R.id.btnMovements, "field 'btnMovements'", Button.class);
    target.btnTractors = Utils.findRequiredViewAsType(source, R.id.btnTractors, "field 'btnTractors'", Button.class);
    target.btnTrailers = Utils.findRequiredViewAsType(source, R.id.btnTrailers, "field 'btnTrailers'", Button.class);
    target.btnTrlLocate = Utils.findRequiredViewAsType(source, R.id.btnTrailerLocator, "field 'btnTrlLocate'", Button.class);
    target.btnDrivers = Utils.findRequiredViewAsType(source, R.id.btnDrivers, "field 'btnDrivers'", Button.class);
    target.btnCarriers = Utils.findRequiredViewAsType(source, R.id.btnCarriers, "field 'btnCarriers'", Button.class);
    target.btnEdiStatus = Utils.findRequiredViewAsType(source, R.id.btnEdiStatus, "field 'btnEdiStatus'", Button.class);
    target.btnEdiBilling = Utils.findRequiredViewAsType(source, R.id.btnEdiBilling, "field 'btnEdiBilling'", Button.class);
    target.btnMotorAccidents = Utils.findRequiredViewAsType(source, R.id.btnMotorAccidents, "field 'btnMotorAccidents'", Button.class);
    target.btnUsers = Utils.findRequiredViewAsType(source, R.id.btnUsers, "field 'btnUsers'", Button.class);
    target.btnCRM = Utils.findRequiredViewAsType(source, R.id.btnCRM, "field 'btnCRM'", Button.class);
    target.btnOptions = Utils.findRequiredViewAsType(source, R.id.btnOptions, "field 'btnOptions'", Button.class);
    target.btnAbout = Utils.findRequiredViewAsType(source, R.id.btnAbout, "field 'btnAbout'", Button.class);
    target.btnContactUs = Utils.findRequiredViewAsType(source, R.id.btnContactUs, "field 'btnContactUs'", Button.class);
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'btnLogout'", Button.class);
    target.btnPrivacyPolicy = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.btnPrivacyPolicy, "field 'btnPrivacyPolicy'", Button.class);
    target.mTextLogo = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.textLogo, "field 'mTextLogo'", TextView.class);
    target.mCustLogo = Utils.findRequiredViewAsType(source, R.id.custLogo, "field 'mCustLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoadMaster target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnEdi = null;
    target.btnMcMenu = null;
    target.btnVitalSignsMenu = null;
    target.btnUtilitiesMenu = null;
    target.btnRapidAlert = null;
    target.btnCustomer = null;
    target.btnLocation = null;
    target.btnWires = null;
    target.btnOrder = null;
    target.btnMovements = null;
    target.btnTractors = null;
    target.btnTrailers = null;
    target.btnTrlLocate = null;
    target.btnDrivers = null;
    target.btnCarriers = null;
    target.btnEdiStatus = null;
    target.btnEdiBilling = null;
    target.btnMotorAccidents = null;
    target.btnUsers = null;
    target.btnCRM = null;
    target.btnOptions = null;
    target.btnAbout = null;
    target.btnContactUs = null;
    target.btnLogout = null;
    target.btnPrivacyPolicy = null;
    target.mTextLogo = null;
    target.mCustLogo = null;
  }
}
