/*
 * Binds and later clears the three text views of one lock list row on a row holder. The
 * constructor looks each view up by id under the given row view and casts it to TextView, storing
 * it in the holder's matching field; Butter Knife's required lookup throws if a view is absent or
 * of another type.
 */
package com.tms.android.sysadmin;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class LockManagerActivity$LockAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LockManagerActivity.LockAdapter.ViewHolder target;

  public LockManagerActivity$LockAdapter$ViewHolder_ViewBinding(LockManagerActivity.LockAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.userId = Utils.findRequiredViewAsType(source, R.id.lockUserId, "field 'userId'", TextView.class);
    target.lockDate = Utils.findRequiredViewAsType(source, R.id.lockDate, "field 'lockDate'", TextView.class);
    target.lockDetails = Utils.findRequiredViewAsType(source, R.id.lockDetails, "field 'lockDetails'", TextView.class);
  }

  @Override
  public void unbind() {
    LockManagerActivity.LockAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userId = null;
    target.lockDate = null;
    target.lockDetails = null;
  }
}
