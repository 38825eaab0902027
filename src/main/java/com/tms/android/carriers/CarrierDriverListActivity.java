/*
 * Shows the current carrier user's drivers in a list that is fetched from a server search and
 * rebuilt whenever it may have changed. onCreate binds the views, sets up the RecyclerView, checks
 * whether adding is permitted and starts GetCarrierDriversTask. That task parses the XML response
 * into mCarrierDrivers and installs a fresh adapter whose rows open a details screen on tap and
 * offer deletion on long press. Confirming a delete detaches the adapter and runs
 * DeleteCarrierDriverTask, which reloads the list on success or reattaches the old adapter on
 * failure, and any return from the details screen also triggers a reload.
 */
package com.tms.android.carriers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.GenericListParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarrierDriverListActivity extends LmeCarrierActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult ignores which one came back
     * and reloads the list in every case.
     */
    private static final int ROW_REQUEST = 0;
    private static final int NEW_REQUEST = ROW_REQUEST + 1;

    /**
     * Handed to the base activity's three-argument setContentView together with the layout.
     */
    public final String functionalArea = "M";
    /**
     * Created on the main thread in onCreate and passed to the caching GET request made by the
     * fetch task.
     */
    private Handler mUiHandler;
    /**
     * Replaced wholesale by each successful fetch on the background thread; the row click
     * listeners read this field at click time, so they see the latest fetched list.
     */
    private List<TableRow> mCarrierDrivers = new ArrayList<>();
    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @BindView(R.id.fab)
    FloatingActionButton mFloatingActionButton;
    @BindView(com.tms.android.mcleod2015.R.id.recyclerView)
    RecyclerView mRecyclerViewCarrierDrivers;

    private CarrierDriverListAdapter mCarrierDriverListAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Id of the row chosen by the last long press; the shared dialog listener reads it when the
     * user confirms the delete.
     */
    private String mRowId;
    /**
     * Computed once in onCreate; onCreateOptionsMenu hides the add item when it is false.
     */
    private boolean mIsAllowedToAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);

        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Manage Carrier Drivers");

        mUiHandler = new Handler();
        mRecyclerViewCarrierDrivers.setLayoutManager(new LinearLayoutManager(this));
        // The adapter field is still null at this point; the real adapter is attached when
        // GetCarrierDriversTask finishes with rows.
        mRecyclerViewCarrierDrivers.setAdapter(mCarrierDriverListAdapter);
        mRecyclerViewCarrierDrivers.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(
                        this,
                        LinearLayoutManager.VERTICAL);
        mRecyclerViewCarrierDrivers.addItemDecoration(dividerItemDecoration);

        // Adding is allowed only when the metadata object exists and grants the named button on
        // the named screen; a null META denies it.
        mIsAllowedToAdd = ContextWrapper.META != null && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes:buttonAdd");

        new GetCarrierDriversTask().execute();

    }

    /**
     * Serves both dialog buttons, told apart by which; on Yes the adapter is detached so rows
     * cannot be tapped while the delete of mRowId runs.
     */
    final private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    mRecyclerViewCarrierDrivers.setAdapter(null);
                    new DeleteCarrierDriverTask().execute(mRowId);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled details screen; the
        // adapter is detached until the refetch installs a new one.
        mRecyclerViewCarrierDrivers.setAdapter(null);
        new GetCarrierDriversTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_only, menu);

        // Checks every item because the menu resource may hold more than the add item; only the
        // add item is hidden.
        for (int i = 0; i< menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.menu_add && !mIsAllowedToAdd) {
                Log.d(Util.getTag(), "CarrierDriverListActivity.onCreateOptionsMenu(): Not allowed to add records, hiding menu");
                menu.getItem(i).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_add) {
            // A new record gets mode 0 and no row, unlike a row tap, which passes the row and mode
            // 2.
            Intent intent = new Intent(getApplicationContext(), CarrierDriverDetailsActivity.class);
            intent.putExtra("mode", 0);
            startActivityForResult(intent, NEW_REQUEST);
        }

        return true;
    }

    /**
     * Deletes one driver by id; doInBackground yields true for a status below 400, false when no
     * request came back or the status is 400 or more, and null when the request throws.
     */
    private class DeleteCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverListActivity.this, "", "Deleting driver...");
        }

        @Override
        protected Boolean doInBackground(String... rowIds) {
            try {
                // For example, row id 17 sends a DELETE to /carrierDriver/17.
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/carrierDriver/" + rowIds[0], null);
                return request != null && request.code() < 400;
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Unable to delete carrier driver", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();

            // Null and false both count as failure; checking null first avoids unboxing a null
            // result.
            if (result != null && result) {
                setResult(Activity.RESULT_OK);
                // The list is refetched rather than the row removed locally; the adapter stays
                // detached until that fetch installs a new one.
                new GetCarrierDriversTask().execute();
            }
            else {
                // Reattaches the adapter detached when the delete was confirmed; its rows are
                // unchanged.
                mRecyclerViewCarrierDrivers.setAdapter(mCarrierDriverListAdapter);
                Toast.makeText(CarrierDriverListActivity.this, "Could not remove driver, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class GetCarrierDriversTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // The search is limited to the current user's type master code, sent as
                // carrier_id.
                params.put("carrier_id", RowUsers.getCurrentUser().getTypeMasterCode());

                String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/carrierDriver/search", params, null, null);
                // An empty body, or one not starting with an XML declaration such as an HTML error
                // page, counts as failure before any parsing.
                if (Util.isEmptyString(response) || !response.startsWith("<?xml"))
                    return false;

                GenericListParser parser = new GenericListParser("carrier_driver");
                // On any failure this field keeps the previous list.
                mCarrierDrivers = parser.parseDataSet(response);
                return true;
            }
            catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get carrier driver list", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressBar.setVisibility(View.GONE);

            // A successful but empty result is treated like a failure: no new adapter is made and
            // the empty-list handler is signalled.
            if (success && mCarrierDrivers.size() > 0) {
                mCarrierDriverListAdapter = new CarrierDriverListAdapter(CarrierDriverListActivity.this, mCarrierDrivers) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), CarrierDriverDetailsActivity.class);
                                // The position is read at click time rather than captured at bind
                                // time, so the click follows the row if the list has shifted since
                                // binding.
                                intent.putExtra("row", mCarrierDrivers.get(viewHolder.getAdapterPosition()));
                                intent.putExtra("mode", 2);
                                startActivityForResult(intent, ROW_REQUEST);
                            }
                        });

                        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                TableRow carrierDriver = mCarrierDrivers.get(viewHolder.getAdapterPosition());
                                // Kept in a field because the shared dialog listener has no other
                                // way to reach the chosen row.
                                mRowId = carrierDriver.getString("id");

                                AlertDialog.Builder builder = new AlertDialog.Builder(CarrierDriverListActivity.this);
                                builder.setMessage("Delete driver?").setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();

                                return true;
                            }
                        });
                    }
                };

                mRecyclerViewCarrierDrivers.setAdapter(mCarrierDriverListAdapter);

            }
            else
                mEmptyListHandler.sendEmptyMessage(0);

            // Counts mCarrierDrivers, which after a failed fetch is still the previous list, or
            // the initial empty one.
            Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mCarrierDrivers.size(), "Carrier Driver");
            Util.hideSoftKeyboard(CarrierDriverListActivity.this);
        }
    }
}
