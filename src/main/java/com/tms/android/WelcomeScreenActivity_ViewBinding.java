package com.tms.android;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WelcomeScreenActivity_ViewBinding implements Unbinder {
  private WelcomeScreenActivity target;

  public WelcomeScreenActivity_ViewBinding(WelcomeScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeScreenActivity_ViewBinding(WelcomeScreenActivity target, View source) {
    this.target = target;

    target.mCustLogo = Utils.findRequiredViewAsType(source, R.id.custLogo, "field 'mCustLogo'", ImageView.class);
    target.btnOptions = Utils.findRequiredViewAsType(source, R.id.btnOptions, "field 'btnOptions'", Button.class);
    target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
    target.btnAbout = Utils.findRequiredViewAsType(source, R.id.btnAbout, "field 'btnAbout'", Button.class);
    target.btnAddLoadWithPin = Utils.findRequiredViewAsType(source, R.id.btn_add_load_with_pin, "field 'btnAddLoadWithPin'", Button.class);
    target.btnReturnToMenu = Utils.findRequiredViewAsType(source, R.id.btnReturnToMenu, "field 'btnReturnToMenu'", Button.class);
    target.btnDriverApplication = Utils.findRequiredViewAsType(source, R.id.btnDriverApplication, "field 'btnDriverApplication'", Button.class);
    target.btnContactUs = Utils.findRequiredViewAsType(source, R.id.btnContactUs, "field 'btnContactUs'", Button.class);
    target.btnPrivacyPolicy = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.btnPrivacyPolicy, "field 'btnPrivacyPolicy'", Button.class);
    target.mTextLogo = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.textLogo, "field 'mTextLogo'", TextView.class);
  }

  @Override
  public void unbind() {
    WelcomeScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustLogo = null;
    target.btnOptions = null;
    target.btnSignIn = null;
    target.btnAbout = null;
    target.btnAddLoadWithPin = null;
    target.btnReturnToMenu = null;
    target.btnDriverApplication = null;
    target.btnContactUs = null;
    target.btnPrivacyPolicy = null;
    target.mTextLogo = null;
  }
}
