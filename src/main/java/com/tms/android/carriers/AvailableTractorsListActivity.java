/*
 * Shows the current user's available tractors as a list and lets them add, open or delete entries.
 * onCreate sets up the list and the permission flags, then starts GetTractorsTask. That task
 * fetches XML from /availableTractors on a background thread and parses it into mTractors. Back on
 * the UI thread it installs an adapter whose rows open the details screen on tap and offer
 * deletion on long press. A long press stores the row id in mTractorId, the dialog listener passes
 * it to DeleteTractorTask, and a successful delete, like any return from the details screen,
 * clears the list and runs GetTractorsTask again.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AvailableTractorsListActivity extends LmeCarrierActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult does not check which one
     * came back and reloads either way.
     */
    private static final int TRACTOR_REQUEST = 0;
    private static final int NEW_REQUEST = 1;

    @BindView(com.tms.android.mcleod2015.R.id.recyclerView) RecyclerView mRecyclerViewTractors;
    @BindView(R.id.fab) FloatingActionButton mFloatingActionButton;

    /**
     * Both permission flags are set once in onCreate from the user's metadata; this one is read
     * when the menu is built, the delete flag on each long press.
     */
    private boolean mIsAllowedToAdd;
    private boolean mIsAllowedToDelete;
    /**
     * Created on the UI thread and handed to TmsHttpRequest.getWithCaching from the background
     * task.
     */
    private Handler mUiHandler;

    /**
     * Replaced wholesale by each successful fetch; the adapter built in onPostExecute holds this
     * same list, and the row listeners index into it by adapter position.
     */
    private List<TableRow> mTractors = new ArrayList<>();
    private AvailableTractorsListAdapter mAvailableTractorsListAdapter;

    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private ProgressDialog mProgressDialog;
    public final String functionalArea = "M";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Now set up our view
        setContentView(R.layout.generic_list, Boolean.FALSE, functionalArea);
        // Binding must follow setContentView so the recycler view and FAB exist in the layout;
        // before it the @BindView fields are null.
        ButterKnife.bind(this);

        // Setup the handlers
        mUiHandler = new Handler();

        // Setup the recycler list
        mRecyclerViewTractors.setLayoutManager(new LinearLayoutManager(this));
        // mAvailableTractorsListAdapter is still null at this point, so the list starts without an
        // adapter until GetTractorsTask.onPostExecute sets one.
        mRecyclerViewTractors.setAdapter(mAvailableTractorsListAdapter);
        mRecyclerViewTractors.setHasFixedSize(true);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewTractors.addItemDecoration(dividerItemDecoration);

        // Figure out what the user is allowed to do
        RowMetaData metaData = ContextWrapper.getMeta(this, false);
        // Missing metadata denies both actions; otherwise each flag needs its own toolbar
        // permission on the named panel.
        mIsAllowedToAdd = metaData != null && metaData.isAllowed("com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail", "toolbar:addAction");
        mIsAllowedToDelete = metaData != null && metaData.isAllowed("com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail", "toolbar:deleteAction");

        // Go get this guy's tractors
        new GetTractorsTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);

        // Walks the inflated add_only menu and hides the add item when the user lacks add
        // permission, so menu_add can only be picked by permitted users.
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            switch(id) {
                case R.id.menu_add:
                    if (!mIsAllowedToAdd) {
                        Log.d(Util.getTag(), "AvailableTractorsListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu");
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            Intent intent = new Intent(getApplicationContext(), AvailableTractorDetailsActivity.class);
            // Mode 0 is sent when creating a new entry, whereas a row tap sends mode 2 with the
            // tractor row attached.
            intent.putExtra("mode", 0);
            startActivityForResult(intent, NEW_REQUEST);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, including a cancelled details screen, empties the list and refetches, so
        // changes made there appear without checking requestCode or resultCode.
        mRecyclerViewTractors.setAdapter(null);
        new GetTractorsTask().execute();
    }

    private class GetTractorsTask extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected void onPreExecute() {
            // mProgressBar is inherited; it is shown here and hidden in onPostExecute whatever the
            // outcome.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Setup the params for our request
                HashMap<String,String> map = new HashMap<>();
                // The query is scoped to the logged-in user's type master code, sent as carrierId.
                map.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                String xml = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/availableTractors", map, null, null);
                // A null or empty body, or one not starting with an XML declaration, counts as
                // failure and leaves mTractors unchanged.
                if (Util.isEmptyString(xml) || !xml.startsWith("<?xml")) {
                    return false;
                }

                OneRingParser oneRingParser = new OneRingParser();
                // mTractors is assigned on the background thread and only read in onPostExecute,
                // which runs after this method returns.
                mTractors = (List<TableRow>) oneRingParser.parseDataSet(xml);
            } catch (Exception e) {
                // Any failure in the request or the parse is logged and reported as false instead
                // of ending the task with an exception.
                Log.e(Util.getTag(), "Unable to get available tractor list", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressBar.setVisibility(View.GONE);

            // A successful fetch that returned zero rows also takes the empty branch, so the
            // empty-list handler covers both no data and errors.
            if (success && mTractors.size() > 0) {
                // A new adapter is built on every load, subclassing AvailableTractorsListAdapter
                // so the click handlers are attached after the base class fills in the row text.
                mAvailableTractorsListAdapter = new AvailableTractorsListAdapter(AvailableTractorsListActivity.this, mTractors) {
                    @Override
                    public void onBindViewHolder(ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), AvailableTractorDetailsActivity.class);
                                // getAdapterPosition is read at click time instead of capturing
                                // position, so the tapped row is used even if items shifted since
                                // binding.
                                intent.putExtra("tractor", mTractors.get(viewHolder.getAdapterPosition()));
                                intent.putExtra("mode", 2);
                                startActivityForResult(intent, TRACTOR_REQUEST);
                            }
                        });

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // If they aren't allowed to perform this action, just bail
                                if (!mIsAllowedToDelete) {
                                    // Returning false leaves the long press unconsumed, so no
                                    // dialog appears.
                                    return false;
                                }

                                TableRow tractor = mTractors.get(viewHolder.getAdapterPosition());
                                // Kept in a field because the shared dialogClickListener reads it
                                // when Yes is pressed; a later long press overwrites it.
                                mTractorId = tractor.getString("id");
                                AlertDialog.Builder builder = new AlertDialog.Builder(AvailableTractorsListActivity.this);
                                builder.setMessage("Delete tractor?")
                                        .setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener)
                                        .show();
                                return true;
                            }
                        });
                    }
                };

                mRecyclerViewTractors.setAdapter(mAvailableTractorsListAdapter);
            } else {
                // Message 0 goes to the EmptyListHandler; the list keeps whatever adapter it had,
                // which is none after a reload started from onActivityResult or a delete.
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView resultsBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            // The count reflects mTractors after a successful load and is zero otherwise.
            Util.updateSearchResultCount(resultsBar, success ? mTractors.size() : 0, "Tractor");

            Util.hideSoftKeyboard(AvailableTractorsListActivity.this);
        }
    }

    /**
     * Id of the row last long-pressed; written by the long-click listener and consumed by
     * dialogClickListener.
     */
    private String mTractorId;

    private class DeleteTractorTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Kept in a field so onPostExecute can dismiss it.
            mProgressDialog = ProgressDialog.show(AvailableTractorsListActivity.this, "", "Deleting available tractor...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Delete it
                HttpRequest request = TmsHttpRequest.delete(
                        getApplicationContext(),
                        "/availableTractors/" + params[0],
                        null);

                // Any HTTP status below 400 counts as deleted; a null request or a status such as
                // 404 or 500 gives false.
                return request != null && request.code() < 400;
            } catch (Exception e) {
                // Exceptions are logged and fall through to the false return below.
                Log.e(Util.getTag(), "Unable to delete available tractor", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // Dismissed on both outcomes before the result is acted on.
            mProgressDialog.dismiss();

            // After a delete the list is cleared and fetched again.
            if (deleted) {
                mRecyclerViewTractors.setAdapter(null);
                new GetTractorsTask().execute();
            } else {
                // On failure the current list is left in place and the user is asked to retry.
                Toast.makeText(AvailableTractorsListActivity.this, "Could not remove available tractor, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shared by both buttons of the delete confirmation dialog built in the long-click listener.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                // Deletes the id captured at the most recent long press.
                new DeleteTractorTask().execute(mTractorId);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // No action is needed; the dialog closes itself.
                break;
            }
        }
    };
}
