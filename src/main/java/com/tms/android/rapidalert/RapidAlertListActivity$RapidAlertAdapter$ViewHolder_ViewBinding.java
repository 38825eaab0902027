/*
 * Finds the four text views of an alert row inside the given source view, stores them on the row's
 * ViewHolder, and clears them again on unbind. Each lookup passes a description naming the field,
 * which the ButterKnife helper uses in the error it raises when a required view is absent.
 */
package com.tms.android.rapidalert;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class RapidAlertListActivity$RapidAlertAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a second unbind is detected.
   */
  private RapidAlertListActivity.RapidAlertAdapter.ViewHolder target;

  public RapidAlertListActivity$RapidAlertAdapter$ViewHolder_ViewBinding(RapidAlertListActivity.RapidAlertAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvAlertType = Utils.findRequiredViewAsType(source, R.id.alertMessageId, "field 'tvAlertType'", TextView.class);
    target.tvAlertUser = Utils.findRequiredViewAsType(source, R.id.alertMessageUser, "field 'tvAlertUser'", TextView.class);
    target.tvAlertDate = Utils.findRequiredViewAsType(source, R.id.alertDate, "field 'tvAlertDate'", TextView.class);
    target.tvAlertText = Utils.findRequiredViewAsType(source, R.id.alertMessageText, "field 'tvAlertText'", TextView.class);
  }

  @Override
  public void unbind() {
    RapidAlertListActivity.RapidAlertAdapter.ViewHolder target = this.target;
    // Unbind is allowed only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the row's views be released even while the holder object
    // stays reachable.
    target.tvAlertType = null;
    target.tvAlertUser = null;
    target.tvAlertDate = null;
    target.tvAlertText = null;
  }
}
