/*
 * Connects AboutActivity's ten TextView fields to views found by id in a view tree, and clears
 * them again on unbind. The one-argument constructor searches the activity's decor view. Each
 * lookup fails with an error naming the field when the id is missing or the view is not a
 * TextView. unbind may succeed only once per binding.
 */
package com.tms.android;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Searches the whole window, so the activity's content view must already be set.
   */
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.tvAppVersion = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.appVersion, "field 'tvAppVersion'", TextView.class);
    target.tvBuildNumber = Utils.findRequiredViewAsType(source, R.id.appBuildNumber, "field 'tvBuildNumber'", TextView.class);
    target.tvServiceVersion = Utils.findRequiredViewAsType(source, R.id.serviceVersion, "field 'tvServiceVersion'", TextView.class);
    target.tvLMEVersion = Utils.findRequiredViewAsType(source, R.id.loadmasterVersion, "field 'tvLMEVersion'", TextView.class);
    target.tvTransmitDataUsage = Utils.findRequiredViewAsType(source, R.id.transmitDataUsage, "field 'tvTransmitDataUsage'", TextView.class);
    target.tvReceiveDataUsage = Utils.findRequiredViewAsType(source, R.id.receiveDataUsage, "field 'tvReceiveDataUsage'", TextView.class);
    target.tvUrl = Utils.findRequiredViewAsType(source, R.id.url, "field 'tvUrl'", TextView.class);
    target.tvCompanyId = Utils.findRequiredViewAsType(source, R.id.companyID, "field 'tvCompanyId'", TextView.class);
    target.tvCurrentUser = Utils.findRequiredViewAsType(source, R.id.currentUser, "field 'tvCurrentUser'", TextView.class);
    target.tvDeviceId = Utils.findRequiredViewAsType(source, R.id.deviceId, "field 'tvDeviceId'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second call throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields makes any later call hit the check above.
    this.target = null;

    target.tvAppVersion = null;
    target.tvBuildNumber = null;
    target.tvServiceVersion = null;
    target.tvLMEVersion = null;
    target.tvTransmitDataUsage = null;
    target.tvReceiveDataUsage = null;
    target.tvUrl = null;
    target.tvCompanyId = null;
    target.tvCurrentUser = null;
    target.tvDeviceId = null;
  }
}
