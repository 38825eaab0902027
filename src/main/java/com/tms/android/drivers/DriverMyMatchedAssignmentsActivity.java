/*
 * Shows a driver the loads offered to them in a card list, either the driver's own matched offers
 * or the results of an ad hoc search. onCreate picks the source from the launching intent. A
 * declined-load swap rebuilds the list from preferences, a "params" extra runs
 * GetAdhocMatchedLoadsTask, and otherwise GetMatchedLoadsActivityTask fetches offers for the
 * current driver. Both tasks replace mMatchedMovements in the background and then call
 * displayMatchedLoads, which saves the list to preferences, fills the results bar and installs a
 * LoadAdapter. A metadata refresh started alongside sets the static flags that the adapter reads
 * when it binds each row.
 */
package com.tms.android.drivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.Utility;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.AfterMetadataRefreshHandler;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.RefreshMetadataTask;
import com.tms.android.lib.TmsProgressDialog;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowPayee;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This activity is responsible for pulling in assignments that have been matched to a driver.
 * A list of matched assignments is loaded and displayed for user interaction.
 */

public class DriverMyMatchedAssignmentsActivity extends LmeDriverActivity {

    /**
     * Preference key for the last displayed list, stored as a set of serialized RowMovement
     * strings. displayMatchedLoads writes it, and the declined-load path reads it back.
     */
    private static final String PREF_MATCHED_LOADS = "matchedLoads";
    /**
     * Static so the static LoadAdapter can read it. While an ad hoc search is shown, it hides
     * estimated pay in rows and hides the edit-profile menu item.
     */
    public static boolean mIsAdhocSearch = false;
    private Context mContext;
    /**
     * Set by the metadata refresh and read by LoadAdapter at bind time to decide whether the
     * estimated pay label and value are shown.
     */
    public static boolean mShowEstPay = false;
    /**
     * True when the driver's payee has pay method "H"; while true, estimated pay is not shown.
     */
    public static boolean mIsPayMethod = false;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerLoads;
    @BindView(R.id.resultsBar)
    TextView mResultsBar;
    public int mLoadSize;
    private TmsProgressDialog tmsProgressDialog;
    private final String functionalArea = "D";
    private HashMap<String, String> mSearchHashMap = new HashMap<>();
    /**
     * Shared list that both tasks replace, the declined-load path rebuilds, and the adapters and
     * click handlers index into.
     */
    private List<RowMovement> mMatchedMovements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.matched_loads_list, false, functionalArea);
        ButterKnife.bind(this);
        mContext = this;
        tmsProgressDialog = new TmsProgressDialog(mContext, "");

        mRecyclerLoads.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerLoads.setHasFixedSize(true);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerLoads.addItemDecoration(itemDecoration);

        // Without a logged-in user the activity stops here, before the metadata refresh or any
        // load fetch, so the list stays empty.
        if (RowUsers.getCurrentUser() == null) {
            return;
        }

        // The refresh runs asynchronously, so the load task below is started before the
        // pay-display flags are settled.
        refreshMetadata();

        Intent intent = getIntent();

        //Check this intent's extras to see whether we're handling a declined load
        //or an adhoc search
        if (intent.hasExtra("declinedLoadId")) {
            String declinedLoadId = intent.getStringExtra("declinedLoadId");
            // The replacement load arrives as a serialized RowMovement in the newOfferedLoad
            // extra.
            RowMovement offeredLoad = (RowMovement) intent.getSerializableExtra("newOfferedLoad");
            mMatchedMovements.clear();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored set has no order, so the rebuilt list may not keep the order shown
            // before. Identical serialized loads collapse into one entry.
            Set<String> oldMatchedList = prefs.getStringSet(PREF_MATCHED_LOADS,
                    new HashSet<String>());
            for (String e : oldMatchedList) {
                RowMovement existingLoad = (RowMovement) Utility.stringToObject(e);
                mMatchedMovements.add(existingLoad);
            }
            if (mMatchedMovements != null && mMatchedMovements.size() > 0) {
                for (Iterator<RowMovement> myLoadsIter = mMatchedMovements.iterator(); myLoadsIter.hasNext(); ) {
                    RowMovement movement = myLoadsIter.next();
                    // Only the first load with the declined id is swapped, and the offered load is
                    // appended at the end. The break keeps the iterator from advancing after add
                    // changed the list. If no stored load has the declined id, nothing is
                    // displayed.
                    if (movement.getId().equals(declinedLoadId)) {
                        myLoadsIter.remove();
                        mMatchedMovements.add(offeredLoad);
                        displayMatchedLoads(" Matched Loads Found");
                        break;
                    }
                }
            }
        } else if (intent.hasExtra("params")) {
            setTitle("Search Results");
            // The "params" extra is cast to a map of search fields and passed unchanged as query
            // parameters to the ad hoc endpoint.
            mSearchHashMap = (HashMap<String, String>) getIntent().getExtras().get("params");
            mIsAdhocSearch = true;
            new GetAdhocMatchedLoadsTask().execute();
        } else {
            setTitle("My Matched Loads");
            mIsAdhocSearch = false;
            new GetMatchedLoadsActivityTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The menu is started with CLEAR_TOP, so an existing DriverMenuActivity in the back stack
        // is reused and the activities above it are removed, rather than a new copy being stacked.
        super.onBackPressed();
        Intent i = new Intent(this, DriverMenuActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.driver_matched_loads, menu);
        // Edit profile is shown only for the driver's own matched list and only when dispatch
        // control allows driver modification. A missing dispatch control instance counts as not
        // allowed.
        boolean modificationPermitted = false;
        TableRow dcInstance = RowDispatchControl.getInstance();
        if (dcInstance != null) {
            modificationPermitted = dcInstance.getBoolean("allow_driver_modification", false);
        }
        if (DriverMyMatchedAssignmentsActivity.mIsAdhocSearch || !modificationPermitted) {
            menu.findItem(com.tms.android.R.id.menu_edit_my_profile).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
       case com.tms.android.R.id.menu_advanced_search :
           Intent adhocSearchIntent = new Intent(DriverMyMatchedAssignmentsActivity.this,
                   DriverAdhocSearchActivity.class);
           startActivity(adhocSearchIntent);
           break;
            case com.tms.android.R.id.menu_edit_my_profile :
                Intent editProfileIntent = new Intent(DriverMyMatchedAssignmentsActivity.this,
                        EditProfileActivity.class);
                startActivity(editProfileIntent);
                break;

        }
        // Returns true for every item, including items not handled by the switch.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saving the list first lets a later declined-load launch rebuild it without a network call.
     * For example, three movements with afterCount " Matched Loads Found" give the bar text "3
     * Matched Loads Found".
     */
    private void displayMatchedLoads(String afterCount) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> matchedLoadStrings = new HashSet<>();
        for (RowMovement movement : mMatchedMovements) {
            matchedLoadStrings.add(Utility.objectToString(movement));
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PREF_MATCHED_LOADS, matchedLoadStrings);
        editor.apply();

        mLoadSize = mMatchedMovements.size();
        mResultsBar.setText(String.valueOf(mLoadSize) + afterCount);

        mRecyclerLoads.setAdapter(new LoadAdapter(mContext, mMatchedMovements) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // super fills the row's fields. This override only adds the click handler, which
                // opens MatchedLoadActivity with the tapped load and the ad hoc flag.
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), MatchedLoadActivity.class);
                        // getAdapterPosition is read at click time, so the row's current position
                        // is used rather than the position it had when it was bound.
                        intent.putExtra("data", mMatchedMovements.get(holder.getAdapterPosition()));
                        intent.putExtra("adhoc", mIsAdhocSearch);
                        startActivity(intent);
                    }
                });
            }
        });

        //Show footer bar for 'overridden' distance only if any movement has one
        for (RowMovement movement : mMatchedMovements) {
            // The footer is only ever made visible here; nothing in this class hides it again.
            if (movement.getBoolean("__hasOverrideDistance")) {
                findViewById(com.tms.android.R.id.footerBar).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Binds each RowMovement to a card row. Because it reads the activity's static flags, what a
     * row shows depends on the last search mode and the last metadata refresh.
     */
    static class LoadAdapter extends RecyclerView.Adapter<LoadAdapter.ViewHolder> {

        private Context mContext;
        List<RowMovement> mLoadList;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(com.tms.android.R.id.matchedOriginLocation)
            TextView matchedOriginLocation;
            @BindView(com.tms.android.R.id.matchedOriginDate)
            TextView matchedOriginDate;
            @BindView(com.tms.android.R.id.matchedDestLocation)
            TextView matchedDestLocation;
            @BindView(com.tms.android.R.id.matchedDestDate)
            TextView matchedDestDate;
            @BindView(com.tms.android.R.id.matchedEstPayTextView)
            TextView matchedEstPayTextView;
            @BindView(com.tms.android.R.id.matchedEstPay)
            TextView matchedEstPay;
            @BindView(com.tms.android.R.id.matchedLoaded)
            TextView matchedLoaded;
            @BindView(com.tms.android.R.id.matchedEmpty)
            TextView matchedEmpty;
            @BindView(com.tms.android.R.id.matchedAddStops)
            TextView matchedAddStops;
            @BindView(com.tms.android.R.id.matchedDriverLoad)
            TextView matchedDriverLoad;
            @BindView(com.tms.android.R.id.matchedCardContainer)
            CardView mCardView;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * The adapter holds the list it is given, not a copy. Reassigning the activity's field
         * later does not change what this adapter shows.
         */
        LoadAdapter(Context context, List<RowMovement> loadList) {
            mContext = context;
            mLoadList = loadList;
        }

        @Override
        public int getItemCount() {
            return mLoadList.size();
        }

        @Override
        public LoadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(com.tms.android.R.layout.driver_matched_assignments_listrow, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(LoadAdapter.ViewHolder holder, int position) {
            RowMovement movement = mLoadList.get(position);

            // The origin stop is used without a null check; only the destination stop is checked
            // below.
            holder.matchedOriginLocation.setText(movement.getOriginStop().getCity() + ", "
                    + movement.getOriginStop().getState());
            // When a late time exists the row shows a range "early - late"; otherwise it shows
            // only the early time. With no early time only the late time (if any) is shown.
            if (movement.getOriginStop().getSchedArriveEarly() == null) {
                holder.matchedOriginDate.setText(movement.getOriginStop().getSchedArriveLate() == null ? ""
                        : DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(movement.getOriginStop().getSchedArriveLate()));
            } else if (movement.getOriginStop().getSchedArriveLate() != null) {
                holder.matchedOriginDate.setText(DataFormatter.
                        DATETIME_MIL_OUT_BRIEF_FORMATTER.format(movement.getOriginStop().getSchedArriveEarly()) + " - "
                        + DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(movement.getOriginStop().getSchedArriveLate()));
            } else {
                holder.matchedOriginDate.setText(DataFormatter
                        .DATETIME_MIL_OUT_BRIEF_FORMATTER.format(movement.getOriginStop().getSchedArriveEarly()));
            }
            // Handle null destination stops
            if (movement.getDestinationStop() != null) {
            holder.matchedDestLocation.setText(movement.getDestinationStop().getCity() + ", "
                     + movement.getDestinationStop().getState());
            if (movement.getDestinationStop().getSchedArriveEarly() == null) {
                holder.matchedDestDate.setText(movement.getDestinationStop().getSchedArriveLate() == null ? ""
                        : DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(movement.getDestinationStop().getSchedArriveLate()));
            } else if (movement.getDestinationStop().getSchedArriveLate() != null) {
                holder.matchedDestDate.setText(DataFormatter
                        .DATETIME_MIL_OUT_BRIEF_FORMATTER.format(movement.getDestinationStop().getSchedArriveEarly()) + " - "
                            + DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.
                        format(movement.getDestinationStop().getSchedArriveLate()));

                 } else {
                     holder.matchedDestDate.setText(DataFormatter
                        .DATETIME_MIL_OUT_BRIEF_FORMATTER.format(movement.getDestinationStop().getSchedArriveEarly()));
                }
        } else {
            holder.matchedDestLocation.setText("");
            holder.matchedDestDate.setText("");
        }

        // Estimated pay appears only outside ad hoc search and only when mShowEstPay is set. In
        // every other case both the label and the value are hidden.
        if (!mIsAdhocSearch) {

            if (mShowEstPay) {

                //Chained estimated pay property from service to populate value
                String estPayString = movement.getString("__estimatedPay");
                // A "$" is added only to a non-empty value, so "512.40" shows as "$512.40" and an
                // empty value leaves the field blank.
                if (!estPayString.isEmpty()) {
                    estPayString = "$" + estPayString;
                }

                holder.matchedEstPay.setText(estPayString);
                holder.matchedEstPayTextView.setVisibility(View.VISIBLE);
                holder.matchedEstPay.setVisibility(View.VISIBLE);
            } else {
                holder.matchedEstPayTextView.setVisibility(View.GONE);
                holder.matchedEstPay.setVisibility(View.GONE);
            }
        } else {
            holder.matchedEstPayTextView.setVisibility(View.GONE);
            holder.matchedEstPay.setVisibility(View.GONE);
        }


        //Add mileage here from move_distance
        if (movement.get("move_distance") != null) {
            // For example, a move_distance of 245 shows as "245 MI", and a missing value shows "0
            // MI".
            holder.matchedLoaded.setText(movement.get("move_distance") + " MI");
        } else {
            holder.matchedLoaded.setText("0 MI");
        }

        //Add mileage here from __findNearDistance
        if (movement.get("__findNearDistance") != null) {
            holder.matchedEmpty.setText(movement.get("__findNearDistance") + " MI");
        } else {
            holder.matchedEmpty.setText("0 MI");
        }

        // Only the first order is counted. With extra_pickups "2" and extra_deliveries "1" the row
        // shows "3". Both values must parse as integers, otherwise parseInt throws.
        if (movement.getOrders() != null && !movement.getOrders().isEmpty()) {
            String addedStops = String.valueOf(Integer.parseInt(movement.getOrders().get(0).get("extra_pickups")) + Integer.
                    parseInt(movement.getOrders().get(0).get("extra_deliveries")));
            holder.matchedAddStops.setText(addedStops);
        } else {
            holder.matchedAddStops.setText("0");
        }

        String originLoadTime = movement.getOriginStop().get("driver_load_unload");

        //Handle null value requirements here
        String destLoadTime = "";
        if (movement.getDestinationStop() != null) {
            destLoadTime = movement.getDestinationStop().get("driver_load_unload");
        }
        // With no destination stop the right side is empty, so the text is the origin value
        // followed by " / ".
        holder.matchedDriverLoad.setText(originLoadTime + " / " + destLoadTime);
}
    }

    /**
     * It replaces the list with the parsed adhoc offers. If the body is empty, the list keeps its
     * previous contents, and onPostExecute still displays them with their count. If the request
     * or parsing throws, an error dialog is shown instead.
     */
    private class GetAdhocMatchedLoadsTask extends AsyncTask<RowMovement, Void, Void> {
        /**
         * mFailed carries the outcome from the background thread to onPostExecute, which runs on
         * the UI thread.
         */
        private boolean mFailed = false;

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the request and dismissed in onPostExecute,
            // whether or not the task failed.
            tmsProgressDialog.showAsync(true);
        }
        @Override
        protected Void doInBackground(RowMovement... params) {
            try {
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                        "/movements/adhocOffers", mSearchHashMap);
                String response = req.body();
                if (!req.isBodyEmpty()) {
                    OneRingParser parser = new OneRingParser();
                   mMatchedMovements = (List<RowMovement>) parser.parseDataSet(response,
                            RowMovement.class);
                }
            } catch (Exception e) {
                mFailed = true;
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (mFailed) {
                Util.showDialogError(DriverMyMatchedAssignmentsActivity.this,
                        "Unable to retrieve search results.", (dialog, which)->{});
            } else {
                displayMatchedLoads(" Results Found");
            }
            tmsProgressDialog.dismissAsync();
        }
    }

    /**
     * Fetches offers for the logged-in driver from /movements/offers, keyed by the driver's type
     * master code. It follows the same flow as the ad hoc task. The list is replaced only when the
     * body is non-empty, and a thrown exception sets mFailed, so an error dialog is shown instead
     * of the list.
     */
    private class GetMatchedLoadsActivityTask extends AsyncTask<RowMovement, Void, Void> {
        private boolean mFailed = false;

        @Override
        protected void onPreExecute() {
            tmsProgressDialog.showAsync(true);
        }
        @Override
        protected Void doInBackground(RowMovement... params) {
            try {
                HashMap<String, String> searchParams = new HashMap<>();
                RowUsers driver = RowUsers.getCurrentUser();
                // A missing user returns without setting mFailed, so onPostExecute still displays
                // whatever list is currently held.
                if (driver == null) {
                    return null;
                }
                String driverId = driver.getTypeMasterCode();
                searchParams.put("driverId", driverId);
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                        "/movements/offers", searchParams);
                String response = req.body();
                if (!req.isBodyEmpty()) {
                    OneRingParser parser = new OneRingParser();
                    mMatchedMovements = (List<RowMovement>) parser.parseDataSet(response,
                            RowMovement.class);
                }
            } catch (Exception e) {
                mFailed = true;
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (mFailed) {
                Util.showDialogError(DriverMyMatchedAssignmentsActivity.this,
                        "Unable to retrieve matched loads.", (dialog, which)->{});
            } else {
                displayMatchedLoads(" Matched Loads Found");
            }
            tmsProgressDialog.dismissAsync();
        }
    }
    /**
     * Starts the metadata refresh task. Its handler either sets the pay-display flags or shows an
     * error dialog whose button closes the activity.
     */
    private void refreshMetadata() {
            RefreshMetadataTask refreshMetadataTask = new RefreshMetadataTask(this, new Handler(),
                            new AfterMetadataRefreshHandler() {
                                @Override
                                public void ifSuccessAction() {
                                    // Pull newest version of context metadata if it exists
                                    RowMetaData rowMetaData = ContextWrapper.getMeta(DriverMyMatchedAssignmentsActivity.this, true);
                                    // Null metadata after a reported success is treated as fatal:
                                    // the user is told, and the activity finishes when the dialog
                                    // is dismissed.
                                    if (rowMetaData == null) {
                                        Log.e(Util.getTag(), "ifSuccessAction: Despite success, metadata is null!");
                                        Util.showDialogError(DriverMyMatchedAssignmentsActivity.this,
                                                "An error occurred getting login data. Exiting,",
                                                (dialog, which)->{finish();});
                                        return;
                                    }
                                    // Assign value for driver check (for UI purposes mainly)
                                    // Use metadata to see whether the payee's pay method is H.
                                    RowDriver rowDriver = (RowDriver) rowMetaData.getChildRows().get("driver");
                                    if (rowDriver != null) {
                                        RowPayee payee = rowDriver.getPayee();
                                        if (payee != null) {
                                            // "H".equals makes a null pay method count as not H.
                                            mIsPayMethod = "H".equals(payee.getString("drs_payee.pay_method"));
                                        }
                                    }
                                    // Estimated pay is shown only when enabled and the pay method is not H
                                    boolean estPayEnabled = false;

                                    // Grab dispatch control properties
                                    TableRow dcInstance = RowDispatchControl.getInstance();
                                    if (dcInstance != null) {
                                        estPayEnabled = dcInstance.getBoolean("enable_estimated_pay", false);
                                    }
                                    // For example, enable_estimated_pay true with pay method "H"
                                    // gives false, and true with any other pay method gives true.
                                    // When no driver or payee is found, mIsPayMethod keeps its
                                    // earlier value.
                                    mShowEstPay = estPayEnabled && !mIsPayMethod;
                                }
                                @Override
                                public void ifFailureAction() {
                                    Util.showDialogError(DriverMyMatchedAssignmentsActivity.this,
                                            "Unable to retrieve metadata context. Aborting.", (dialog, which)->{finish();});
                                }
                                @Override
                                public void ifErrorAction(Exception e) {
                                    // A null exception still produces a readable message instead
                                    // of failing on getMessage.
                                    String errMsg = e == null ? "Exception not passed" : e.getMessage();
                                    Util.showDialogError(DriverMyMatchedAssignmentsActivity.this,
                                            "Error occurred while retrieving metadata context (" + errMsg + "). \n\nAborting.", (dialog, which)->{finish();});
                                }
                            });
                    refreshMetadataTask.execute();
                }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In either orientation a new adapter is built over the current list, so the rows are
        // bound again after the configuration change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRecyclerLoads.setAdapter(new LoadAdapter(mContext, mMatchedMovements));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRecyclerLoads.setAdapter(new LoadAdapter(mContext, mMatchedMovements));
        }

    }
}
