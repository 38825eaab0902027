/*
 * Binds the fragment's contact RecyclerView field to a view found under a given root, and clears
 * that reference again on unbind.
 */
package com.tms.android.general;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class ContactListFragment_ViewBinding implements Unbinder {
  private ContactListFragment target;

  public ContactListFragment_ViewBinding(ContactListFragment target, View source) {
    this.target = target;

    // Throws if the recyclerView id is missing or is not a RecyclerView, naming the field in the
    // message.
    target.mRecyclerViewContacts = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewContacts'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ContactListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewContacts = null;
  }
}
