/*
 * Fills a list row holder's five view fields from its item view and nulls them on unbind. The
 * adapter's holder binds through this class when it is constructed, so each row layout must
 * contain all five ids or binding throws.
 */
package com.tms.android.mobilemessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class MobileMessageListActivity$MobileMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MobileMessageListActivity.MobileMessageAdapter.ViewHolder target;

  public MobileMessageListActivity$MobileMessageAdapter$ViewHolder_ViewBinding(MobileMessageListActivity.MobileMessageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // All ids here resolve against com.tms.android.R, the same class the holder's annotations use.
    target.tvAlertType = Utils.findRequiredViewAsType(source, R.id.alertMessageId, "field 'tvAlertType'", TextView.class);
    target.tvAlertUser = Utils.findRequiredViewAsType(source, R.id.alertMessageUser, "field 'tvAlertUser'", TextView.class);
    target.tvAlertDate = Utils.findRequiredViewAsType(source, R.id.alertDate, "field 'tvAlertDate'", TextView.class);
    target.tvAlertText = Utils.findRequiredViewAsType(source, R.id.alertMessageText, "field 'tvAlertText'", TextView.class);
    target.ivAttachmentIcon = Utils.findRequiredViewAsType(source, R.id.attachIcon, "field 'ivAttachmentIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MobileMessageListActivity.MobileMessageAdapter.ViewHolder target = this.target;
    // A second unbind on the same instance throws here, since the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlertType = null;
    target.tvAlertUser = null;
    target.tvAlertDate = null;
    target.tvAlertText = null;
    target.ivAttachmentIcon = null;
  }
}
