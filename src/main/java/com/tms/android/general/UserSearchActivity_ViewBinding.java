/*
 * Binds UserSearchActivity's result list and search field from a view tree into its fields, and
 * clears them on unbind. The two ids come from two different R classes, and both views must exist
 * in the layout the activity sets.
 */
package com.tms.android.general;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.views.CustomEdit;

public class UserSearchActivity_ViewBinding implements Unbinder {
  private UserSearchActivity target;

  public UserSearchActivity_ViewBinding(UserSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserSearchActivity_ViewBinding(UserSearchActivity target, View source) {
    this.target = target;

    // A missing view or one of the wrong type throws here, and the message names the field.
    target.mRecyclerViewUsers = Utils.findRequiredViewAsType(source, com.tms.android.R.id.searchRecyclerView, "field 'mRecyclerViewUsers'", RecyclerView.class);
    target.mTxtSearch = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.txtSearch, "field 'mTxtSearch'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    UserSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second unbind throw.
    this.target = null;

    target.mRecyclerViewUsers = null;
    target.mTxtSearch = null;
  }
}
