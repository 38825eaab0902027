/*
 * Connects the views of one send-queue list row to its holder. The constructor looks up four views
 * by id inside the row's view and stores them in the holder's fields. unbind clears those fields
 * again. The binding must exist before the holder's fields are read, and it can be released only
 * once.
 */
package com.tms.android.services;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class SendQueueActivity$SendQueueAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SendQueueActivity.SendQueueAdapter.ViewHolder target;

  public SendQueueActivity$SendQueueAdapter$ViewHolder_ViewBinding(
      SendQueueActivity.SendQueueAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view is not of the given class.
    // The quoted text names the field in that error message.
    target.queueItemDescription = Utils.findRequiredViewAsType(source, R.id.queueItemDescription, "field 'queueItemDescription'", TextView.class);
    target.queueItemNextRetry = Utils.findRequiredViewAsType(source, R.id.queueItemNextRetry, "field 'queueItemNextRetry'", TextView.class);
    target.queueItemRetriesLeft = Utils.findRequiredViewAsType(source, R.id.queueItemRetriesLeft, "field 'queueItemRetriesLeft'", TextView.class);
    target.refreshButton = Utils.findRequiredViewAsType(source, R.id.refreshButton, "field 'refreshButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SendQueueActivity.SendQueueAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding is released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.queueItemDescription = null;
    target.queueItemNextRetry = null;
    target.queueItemRetriesLeft = null;
    target.refreshButton = null;
  }
}
