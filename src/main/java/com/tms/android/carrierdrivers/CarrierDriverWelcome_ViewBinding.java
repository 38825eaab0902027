/*
 * Connects ten views of CarrierDriverWelcome to its fields, namely a SwipeRefreshLayout, eight
 * Buttons and one ImageView, and sets them back to null on unbind. The one-argument constructor
 * uses the activity's decor view as the search root; the two-argument constructor looks every id
 * up under the given root and assigns it to the matching field with its view type. The unbind
 * method may run once per binding, because it clears target before it nulls the fields.
 */
package com.tms.android.carrierdrivers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class CarrierDriverWelcome_ViewBinding implements Unbinder {
  private CarrierDriverWelcome target;

  public CarrierDriverWelcome_ViewBinding(CarrierDriverWelcome target) {
    // Binds against the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public CarrierDriverWelcome_ViewBinding(CarrierDriverWelcome target, View source) {
    this.target = target;

    // swipeLayout and btnPrivacyPolicy come from the imported R class, and the other ids name
    // com.tms.android.R explicitly.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    // A missing id or a view of the wrong type makes findRequiredViewAsType throw, and the binding
    // stops there.
    target.btnCurrent = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnCurrentMovement, "field 'btnCurrent'", Button.class);
    target.btnAddLoadWithPin = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btn_add_load_with_pin, "field 'btnAddLoadWithPin'", Button.class);
    target.btnContactUs = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btn_contact_us, "field 'btnContactUs'", Button.class);
    target.btnOptions = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnOptions, "field 'btnOptions'", Button.class);
    target.btnAbout = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btn_about, "field 'btnAbout'", Button.class);
    target.btnTest = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btn_test, "field 'btnTest'", Button.class);
    target.btnLocationSettings = Utils.findRequiredViewAsType(source, com.tms.android.R.id.btnLocationSettings, "field 'btnLocationSettings'", Button.class);
    target.btnPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.btnPrivacyPolicy, "field 'btnPrivacyPolicy'", Button.class);
    target.custLogo = Utils.findRequiredViewAsType(source, com.tms.android.R.id.custLogo, "field 'custLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    CarrierDriverWelcome target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.btnCurrent = null;
    target.btnAddLoadWithPin = null;
    target.btnContactUs = null;
    target.btnOptions = null;
    target.btnAbout = null;
    target.btnTest = null;
    target.btnLocationSettings = null;
    target.btnPrivacyPolicy = null;
    target.custLogo = null;
  }
}
