/*
 * Lists the contacts of a contactable record passed in the host activity's intent, fetching them
 * over HTTP in the background, and opens ContactActivity to add or view one. onCreateView reads
 * the record and, when it is present, sets up the list and runs ReloadContactsTask. The task
 * requests the contacts and parses them into mContacts, then installs an adapter and updates the
 * count bar. Adding and row taps both start ContactActivity with UPDATE_REQUEST, and an OK result
 * for that code reloads the list with a progress dialog. The host should set the functional area
 * and the add permission, because the add item stays hidden until canAddContact is true.
 */
package com.tms.android.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.Contactable;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.ContactParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment {

    // region Constants
    public static final int UPDATE_REQUEST = 11;
    // endregion

    // region Properties
    private SearchListAdapter mSearchListAdapter;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerViewContacts;
    private ProgressDialog mProgressDialog;
    private View mRootView;
    /**
     * Each task run replaces this list, and it is never null once a run finishes; row taps index
     * into it by adapter position.
     */
    private List<TableRow> mContacts;
    private Contactable mContactable;
    /**
     * Null until setFunctionalArea is called; whatever it holds is forwarded to ContactActivity.
     */
    private String functionalArea;
    private boolean canAddContact = false;
    // endregion

    // region Fragment Content

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        mRootView = inflater.inflate(com.tms.android.R.layout.generic_list, container, false);
        ButterKnife.bind(this, mRootView);

        Intent i = getActivity().getIntent();
        mContactable = (Contactable) i.getSerializableExtra("data"); // Get data for detail view

        if (i.hasExtra("data")) {
            // LinearLayoutManager used here; can also use GridLayout or custom LayoutManager
            mRecyclerViewContacts.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Fixed size improves performance because adapter doesn't have to worry about
            // RC size changing dynamically
            mRecyclerViewContacts.setHasFixedSize(true);

            // Add dividers between list items
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                    getActivity(),
                    LinearLayoutManager.VERTICAL);
            mRecyclerViewContacts.addItemDecoration(mDividerItemDecoration);

            new ReloadContactsTask(false).execute();
        }

        // Turn on fragment options menu
        setHasOptionsMenu(true);

        return mRootView;
    }

    public void setFunctionalArea(String newFunctionalArea) {

        Log.d(Util.getTag(), "ContactListFragment.setFunctionalArea() called with: newFunctionalArea = [" + newFunctionalArea + "]");

        if (newFunctionalArea != null && !newFunctionalArea.isEmpty()) {
            this.functionalArea = newFunctionalArea;
        } else {
            this.functionalArea = "U";
        }

        Log.d(Util.getTag(), "ContactListFragment.setFunctionalArea() set to  [" + this.functionalArea + "]");
    }

    public void setCanAddPermission(String functionalArea, String permission) {

        // Reads the shared ContextWrapper.META field; a null META denies the permission.
        canAddContact = ContextWrapper.META != null && ContextWrapper.META.isAllowed(functionalArea, permission);

        // Rebuilds the menu so the new flag shows; when the fragment is detached, the flag applies
        // the next time the menu is created.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Add menu items
        inflater.inflate(com.tms.android.R.menu.add_only, menu);

        // Hide this item if user doesn't have permission
        MenuItem addMenuItem = menu.findItem(com.tms.android.R.id.menu_add);
        // The item is always inflated; only its visibility depends on canAddContact.
        addMenuItem.setVisible(canAddContact);
    }

    /**
     * Opens the tapped contact in mode 2 with the contact row and the owning record's type and ID;
     * listRow must be a valid index into mContacts.
     */
    private void adapterOnClick(int listRow) {

        TableRow contact = mContacts.get(listRow);

        Intent i = new Intent();
        i.setClass(getActivity().getApplicationContext(), ContactActivity.class);
        i.putExtra("mode",2);
        i.putExtra("functionalArea",functionalArea);
        i.putExtra("contactableRowType", mContactable.getContactRowType());
        i.putExtra("contactableRowID", mContactable.getId());
        i.putExtra("contact", contact);
        startActivityForResult(i, UPDATE_REQUEST);

    }

    /**
     * Mode 0 starts ContactActivity with only the owning record's type and ID and no contact.
     */
    public void addContact() {

        Intent i = new Intent();
        i.setClass(getActivity().getApplicationContext(), ContactActivity.class);
        i.putExtra("contactableRowType", mContactable.getContactRowType());
        i.putExtra("contactableRowID", mContactable.getId());
        i.putExtra("mode",0); // Add mode
        i.putExtra("functionalArea",functionalArea);
        startActivityForResult(i, UPDATE_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // To proper handle results from other activities they need to be forwarded up to base class
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(Util.getTag(getActivity().getApplicationContext()),"requestCode=" + String.valueOf(requestCode) + ", resultCode=" + String.valueOf(resultCode));

        // Only an OK result reloads; a cancelled screen leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UPDATE_REQUEST) {
                // Update list
                new ReloadContactsTask(true).execute();
            }
        }
    }

    private class ReloadContactsTask extends AsyncTask<Void, Void, Void> {

        boolean mIsReload;

        public ReloadContactsTask(boolean isReload) {
            mIsReload = isReload;
        }

        protected void onPreExecute() {
            // Only reloads show the dialog, and the matching check in onPostExecute dismisses it.
            if (mIsReload)
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Updating comments list...", true);
        }

        protected Void doInBackground(Void... param) {

            try {
                // For row type T and ID 42 the request path is /contacts/T/42; the response is
                // parsed only when it has a body and a status below 400, and otherwise the list is
                // empty.
                HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/contacts/" + mContactable.getContactRowType() + "/" + mContactable.getId(), null);
                if (!request.isBodyEmpty() && request.code() < 400) {
                    ContactParser parser = new ContactParser(true, "list");
                    mContacts = parser.parseDataSet(request.body());
                } else {
                    mContacts = new ArrayList<>();
                }
            } catch (Exception ex) {
                // Any failure, such as a network or parse error, ends with an empty list, so
                // onPostExecute can rely on mContacts being non-null.
                Log.e(Util.getTag(), "Unable to load contact list", ex);
                mContacts = new ArrayList<>();
            }

            return null;
        }

        protected void onPostExecute(Void param) {

            if (mIsReload)
                mProgressDialog.dismiss();

            // With no contacts the adapter is removed, which clears rows from an earlier load;
            // otherwise a new adapter replaces any previous one.
            if (mContacts.size() > 0) {
                mSearchListAdapter = new SearchListAdapter(getActivity(), mContacts) {

                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int listPosition) {

                        super.onBindViewHolder(viewHolder, listPosition);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getAdapterPosition gives the row's current position at tap time,
                                // not the bind-time one.
                                adapterOnClick(viewHolder.getAdapterPosition());
                            }
                        });
                    }
                };

                mRecyclerViewContacts.setAdapter(mSearchListAdapter);
                mSearchListAdapter.notifyDataSetChanged();
            } else {
                mRecyclerViewContacts.setAdapter(null);
            }

            // Update the results bar with the contact count
            TextView resultsBarTextView = (TextView) mRootView.findViewById(R.id.resultsBar);
            // The count updates on every load, including 0 when the request failed.
            Util.updateSearchResultCount(resultsBarTextView, mContacts.size(),"Contact");

        }
    }
    // endregion
}
