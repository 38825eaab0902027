/*
 * Binds the driver menu activity's buttons, customer logo image and text logo to its fields, and
 * nulls them all on unbind. One constructor searches the activity's window decor view; the other
 * searches any given view. Every lookup goes through Utils.findRequiredViewAsType and throws if an
 * id is missing or has the wrong type. The whole menu layout must therefore contain all twenty ids
 * before binding. unbind may run once; after that the binding refers to nothing.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class DriverMenuActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructors and cleared at the start of unbind.
   */
  private DriverMenuActivity target;

  public DriverMenuActivity_ViewBinding(DriverMenuActivity target) {
    // Searches the decor view, so the activity's content view must already be set; otherwise every
    // lookup throws for a missing view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root, for callers that bind against a view other than the window.
   */
  public DriverMenuActivity_ViewBinding(DriverMenuActivity target, View source) {
    this.target = target;

    target.btnCurrentMove = Utils.findRequiredViewAsType(source, R.id.btnCurrentMovement, "field 'btnCurrentMove'", Button.class);
    target.btnMyAssignments = Utils.findRequiredViewAsType(source, R.id.btnMyAssignments, "field 'btnMyAssignments'", Button.class);
    target.btnMyMatchedAssignments = Utils.findRequiredViewAsType(source, R.id.btnMyMatchedAssignments, "field 'btnMyMatchedAssignments'", Button.class);
    target.btnMobileComm = Utils.findRequiredViewAsType(source, R.id.btnMobileCommunications, "field 'btnMobileComm'", Button.class);
    target.btnSettlementSummary = Utils.findRequiredViewAsType(source, R.id.btnSettlementSummary, "field 'btnSettlementSummary'", Button.class);
    target.btnTrailerLocator = Utils.findRequiredViewAsType(source, R.id.btnTrailerLocator, "field 'btnTrailerLocator'", Button.class);
    target.btnMotorAccidents = Utils.findRequiredViewAsType(source, R.id.btnMotorAccidents, "field 'btnMotorAccidents'", Button.class);
    target.btnOSD = Utils.findRequiredViewAsType(source, R.id.btnOSD, "field 'btnOSD'", Button.class);
    target.btnRequestTimeOff = Utils.findRequiredViewAsType(source, R.id.btnRequestTimeOff, "field 'btnRequestTimeOff'", Button.class);
    target.btnEditProfile = Utils.findRequiredViewAsType(source, R.id.btnEditProfile, "field 'btnEditProfile'", Button.class);
    target.btnGeotab = Utils.findRequiredViewAsType(source, R.id.btnGeotab, "field 'btnGeotab'", Button.class);
    // The btnLogout field is bound to the view whose id is btnSignIn; renaming that id in the
    // layout breaks this field.
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'btnLogout'", Button.class);
    target.btnContactUs = Utils.findRequiredViewAsType(source, R.id.btnContactUs, "field 'btnContactUs'", Button.class);
    target.btnOptions = Utils.findRequiredViewAsType(source, R.id.btnOptions, "field 'btnOptions'", Button.class);
    target.btnAbout = Utils.findRequiredViewAsType(source, R.id.btnAbout, "field 'btnAbout'", Button.class);
    target.btnUserGuide = Utils.findRequiredViewAsType(source, R.id.btnUserGuide, "field 'btnUserGuide'", Button.class);
    // The logo is an ImageView, not a Button, so a layout that swaps its type fails the type
    // check.
    target.mCustLogo = Utils.findRequiredViewAsType(source, R.id.custLogo, "field 'mCustLogo'", ImageView.class);
    // This id and btnPrivacyPolicy come from the mcleod2015 R class, while the rest use
    // com.tms.android.R.
    target.mTextLogo = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.textLogo, "field 'mTextLogo'", TextView.class);
    target.btnLocationSettings = Utils.findRequiredViewAsType(source, R.id.btnLocationSettings, "field 'btnLocationSettings'", Button.class);
    target.btnPrivacyPolicy = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.btnPrivacyPolicy, "field 'btnPrivacyPolicy'", Button.class);
  }

  @Override
  public void unbind() {
    DriverMenuActivity target = this.target;
    // Calling unbind a second time throws instead of nulling already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means the binding stops holding the activity.
    this.target = null;

    target.btnCurrentMove = null;
    target.btnMyAssignments = null;
    target.btnMyMatchedAssignments = null;
    target.btnMobileComm = null;
    target.btnSettlementSummary = null;
    target.btnTrailerLocator = null;
    target.btnMotorAccidents = null;
    target.btnOSD = null;
    target.btnRequestTimeOff = null;
    target.btnEditProfile = null;
    target.btnGeotab = null;
    target.btnLogout = null;
    target.btnContactUs = null;
    target.btnOptions = null;
    target.btnAbout = null;
    target.btnUserGuide = null;
    target.mCustLogo = null;
    target.mTextLogo = null;
    target.btnLocationSettings = null;
    target.btnPrivacyPolicy = null;
  }
}
