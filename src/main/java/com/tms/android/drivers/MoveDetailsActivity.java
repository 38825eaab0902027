/*
 * Shows one load (movement) as tabs in a view pager: next or last stop, all stops, and an Images
 * tab when server metadata allows it for a driver user. onCreate picks the source: a movement
 * passed in the intent, a move id fetched by GetMovementByIDTask, or the driver's current move
 * fetched by GetCurrentMovementTask. The current-move fetch merges the server copy with the
 * locally stored one in updateLocalDataIfNeededFromRemoteMove. Each load that produces a movement
 * ends in finishLoadingMoveInfo, which builds the tabs. The flags set during loading decide
 * pull-to-refresh, back navigation and the menu of arrive/depart forms.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.Utility;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.arrivedepart.ArriveDepartUtil;
import com.tms.android.arrivedepart.GeofenceMetadata;
import com.tms.android.arrivedepart.GeofenceUtil;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.imaging.ImageListFragment;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.mc.DriverMessageActivity;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.OneRingParser;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MoveDetailsActivity extends LmeDriverActivity {

    /**
     * Intent key for a serialized RowMovement handed in by the caller; when present, no server
     * request is made.
     */
    public static final String ARG_SELECTED_MOVEMENT = "movement";
    /**
     * Intent key under which GetMovementByIDTask stores the movement it fetched, so later readers
     * of this activity's intent can find it.
     */
    public static final String ARG_SELECTED_MOVEMENT_DATA = "data";
    /**
     * Intent key for a move id; the movement is then fetched from the server's movements endpoint.
     */
    public static final String ARG_SELECTED_MOVE_ID = "moveId";

    @BindView(R.id.swipeLayout) SwipeRefreshLayout swipeLayout;

    /**
     * Passed with the layout to the base class setContentView.
     */
    private final String functionalArea = "D";
    @BindView(R.id.view_pager) ViewPager mViewPager;

    /**
     * Set to true if the load was opened from the my loads list.
     */
    private Boolean mIsCalledFromMyLoads = false;

    /**
     * The move on screen; null until a load succeeds, and setActivityTitle and setupViewPager
     * dereference it without checking.
     */
    private RowMovement mRowMovement;

    /**
     * Used to show/hide elements of the UI depending on information about the move.
     */
    private Boolean mIsCurrent = false;

    /**
     * Set to true if the load was opened from the carrier app.
     */
    private Boolean mIsCalledFromCarrierApp = false;

    /**
     * Read from the "redirectIfUnassigned" extra only in the move-id path; when true, a 401 reply
     * gives an unassigned message and any failed fetch sends the driver back to the loads list.
     */
    private Boolean mRedirectUnassignedDriver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(com.tms.android.R.layout.activity_view_pager_refresh, true, functionalArea);
        // Must follow setContentView so the bound views exist; swipeLayout is used below.
        ButterKnife.bind(this);

        mIsCalledFromCarrierApp = getIntent().getBooleanExtra("calledFromCarrier", false);

        // Opened from the carrier app, the navigation drawer is hidden.
        if (mIsCalledFromCarrierApp) {
            showNavigationDrawer(false);
        }

        // Three launch modes, checked in this order: a movement object, a move id, or neither (the
        // driver's current move).
        if (getIntent().hasExtra(ARG_SELECTED_MOVEMENT)) {
            if (!mIsCalledFromCarrierApp) {
                mIsCalledFromMyLoads = true;
            }

            mRowMovement = (RowMovement) getIntent().getSerializableExtra(ARG_SELECTED_MOVEMENT);

            // A null movement still reaches finishLoadingMoveInfo, which shows the "no movement"
            // toast.
            if (mRowMovement != null) {
                mIsCurrent = mRowMovement.isCurrent();
                setActivityTitle();
            }

            finishLoadingMoveInfo();
        } else if (getIntent().hasExtra(ARG_SELECTED_MOVE_ID)) {
            mIsCalledFromMyLoads = false;
            mRedirectUnassignedDriver = getIntent().getBooleanExtra("redirectIfUnassigned", false);
            // Asynchronous; the tabs are built in the task's onPostExecute.
            new GetMovementByIDTask().execute(getIntent().getStringExtra(ARG_SELECTED_MOVE_ID));
        } else {
            mIsCalledFromMyLoads = false;
            mIsCalledFromCarrierApp = false;
            // Forced true so refresh, the forms menu and the "next stop" tab title behave as for
            // the current move.
            mIsCurrent = true;
            new GetCurrentMovementTask().execute();
        }

        // Refresh only reloads when the current move was opened without a movement or carrier
        // flag; it rereads the stored copy instead of calling the server. Every other mode just
        // stops the spinner.
        swipeLayout.setOnRefreshListener(() -> {
            if (!mIsCalledFromMyLoads && !mIsCalledFromCarrierApp && mIsCurrent) {
                mRowMovement = Utility.getCurrentMovement(this);
                finishLoadingMoveInfo();
            }

            swipeLayout.setRefreshing(false);
        });
    }

    /**
     * Gets all the info ready and tells the fragments they're ready to get set up and show the data.
     */
    private void finishLoadingMoveInfo() {
        // Runs on the main thread after each load or refresh; a missing move leaves the pager
        // without tabs.
        if (mRowMovement == null) {
            Toast.makeText(this, "No movement information is available.", Toast.LENGTH_LONG).show();
            return;
        }

        // A new adapter is made on each call, so a refresh rebuilds every tab.
        setupViewPager(mViewPager);
        // Links the tab strip to the pager so tab titles come from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        setActivityTitle();
    }

    /**
     * Callers must ensure mRowMovement is non-null.
     */
    private void setActivityTitle() {
        setTitle("Load " + mRowMovement.getManifestOrOrderId());
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        if (mIsCurrent == null) {
            mIsCurrent = mRowMovement.isCurrent();
        }

        NextStopFragment nextStopPage = NextStopFragment.newInstance(mRowMovement, mIsCurrent, mIsCalledFromCarrierApp);
        // The tab is titled "next stop" for a current move or a carrier launch, otherwise "last
        // stop".
        adapter.addFragment(nextStopPage, getString(mIsCurrent || mIsCalledFromCarrierApp ? com.tms.android.R.string.next_stop : com.tms.android.R.string.last_stop));

        StopsListFragment stopsPage = new StopsListFragment();
        String allStopsTabName = getString(com.tms.android.R.string.all_stops);
        // When the stop adapter exists, its item count minus one is appended, e.g. 5 items gives
        // the all-stops name followed by " (4)".
        adapter.addFragment(stopsPage, stopsPage.getStopAdapter() != null ? allStopsTabName + " (" + (stopsPage.getStopAdapter().getItemCount() - 1) + ")" : allStopsTabName);

        RowMetaData meta = ContextWrapper.getMeta(this, false);

        // The Images tab needs all three: metadata with the key, the key set to true, and a
        // current user who is a driver.
        if (meta != null && meta.containsKey("hasImagesViewableByDriver")) {
            RowUsers rowUsers = RowUsers.getCurrentUser();
            boolean hasImagesViewableByHaulerOrCarrier = meta.getBoolean("hasImagesViewableByDriver", false);
            boolean isUserDriver = rowUsers != null && rowUsers.isDriver();

            if (hasImagesViewableByHaulerOrCarrier && isUserDriver) {
                ImageListFragment imagesPage = ImageListFragment.newInstance(mRowMovement, mIsCurrent, mIsCalledFromCarrierApp);
                // Images are listed for type "O" under the move's first order id.
                imagesPage.setType("O");
                imagesPage.setId(mRowMovement.getFirstOrderId());
                adapter.addFragment(imagesPage, getString(com.tms.android.R.string.images));
            } else if (!hasImagesViewableByHaulerOrCarrier) {
                Log.d(Util.getTag(), "Not adding Images tab. hasImagesViewableByDriver == FALSE");
            } else {
                Log.d(Util.getTag(), "Not adding Images tab. isUserDriver == FALSE");
            }
        } else {
            Log.e(Util.getTag(), "Meta is null or hasImagesViewableByDriver not found.");
        }

        // Set only after all pages are added, so the tab count is fixed for this adapter.
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The next stop tab's review screen is started by this activity (LocationRatingsSetup,
        // request 0 for a new review, REQUEST_LOCATION_REVIEW for an update), so the tab is given
        // its result here.
        if (requestCode == 0 || requestCode == NextStopFragment.REQUEST_LOCATION_REVIEW) {
            // Forwards the result to every attached NextStopFragment; other fragments never
            // receive it here.
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                if (page instanceof NextStopFragment) {
                    page.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns to the driver's loads list; CLEAR_TOP with SINGLE_TOP reuses an existing list
     * instance and drops activities above it.
     */
    private void redirectToDriverLoads() {
        Intent intent = new Intent(getApplicationContext(), DriverMyLoadsListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * If we are coming back to the move details from page, open up the main menu
     */
    @Override
    public void onBackPressed() {
        // Default back handling runs first; only a launch from neither the loads list nor the
        // carrier app then opens the driver menu.
        super.onBackPressed();
        if (!mIsCalledFromMyLoads && !mIsCalledFromCarrierApp) {
            Intent mIntent = new Intent(this, DriverMenuActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Null until a movement has been loaded.
     */
    public RowMovement getMove() {
        return mRowMovement;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared first because the items are rebuilt from the active geofence each time the menu
        // is prepared.
        menu.clear();
        // Forms are offered only with auto arrive/depart on, for the current move opened without
        // the list or carrier flags, and with a loaded move.
        if (ArriveDepartUtil.isAutoArriveDepartEnabled() && !mIsCalledFromMyLoads && !mIsCalledFromCarrierApp && mIsCurrent && mRowMovement != null) {
            GeofenceMetadata geofence = GeofenceUtil.getActiveGeofence(this);

            if (geofence != null) {
                // The setting name picks which column of the location's option row holds a
                // comma-separated list of form ids.
                String settingName = GeofenceUtil.getMcFormSettingName(geofence);
                TableRow mcZmitOptionRow = ArriveDepartUtil.getMcZmitOptionsByLocation(this, geofence.getLocationId());

                if (mcZmitOptionRow != null) {
                    String arriveFormIds = mcZmitOptionRow.getString(settingName, null);

                    if (!Util.isEmptyString(arriveFormIds)) {
                        List<String> idsList = Arrays.asList(arriveFormIds.split(","));

                        if (mcZmitOptionRow.getChildRows().containsKey("mcForms")) {
                            List<TableRow> mcForms = (List<TableRow>) mcZmitOptionRow.getChildRows().get("mcForms");

                            if (mcForms != null && mcForms.size() > 0 && idsList != null && idsList.size() > 0) {
                                // Items follow the order of the id list, and each id adds at most
                                // one item. Ids must parse as integers because they become menu
                                // item ids, e.g. "12, 7" adds form 12 then form 7 when both are
                                // found in mcForms.
                                for (String id : idsList) {
                                    for (TableRow mcForm : mcForms) {
                                        if (mcForm.getString("id").equals(id.trim())) {
                                            menu.add(0, Integer.parseInt(id.trim()), 0, mcForm.getString("title"));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true so the menu is shown; its items come from onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item is treated as a form id and opens the message screen in mode 0 with
        // that form preselected.
        Intent myIntent = new Intent(this, DriverMessageActivity.class);
        myIntent.putExtra("mode", 0);
        myIntent.putExtra("defaultFormId", Integer.toString(item.getItemId()));
        startActivity(myIntent);
        return true;
    }

    /**
     * Tries to keep the least amount of stale data in the local database as possible.
     *
     * If the remote data has a higher sequence number than the local data, the actual arrival and departure dates will also be checked locally
     *  so we don't lose any data between syncs.
     *
     * @param remoteMovement The most up to date copy of the move from the server.
     */
    private void updateLocalDataIfNeededFromRemoteMove(RowMovement remoteMovement) {
        // Runs on the AsyncTask worker thread; mRowMovement is set here and read later in
        // onPostExecute.
        RowMovement localMovement = Utility.getCurrentMovement(this);

        if (localMovement == null) {
            // After storing, the move is read back so mRowMovement is the stored copy, not the
            // parsed object.
            Utility.setCurrentMovement(this, remoteMovement);
            mRowMovement = Utility.getCurrentMovement(this);
            Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: No current move. Using data from server.");
            Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
        } else {
            // The local copy is the default unless a rule below picks the server copy.
            mRowMovement = localMovement;
            RowStop remoteNextStop = remoteMovement.getNextUnclearedStop();
            RowStop localNextStop = localMovement.getNextUnclearedStop();

            if (localNextStop != null && remoteNextStop != null) {
                Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Remote stopID: " + remoteNextStop.getId());
                Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Local stopId: " + localNextStop.getId());
                Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Remote movement_sequence: " + remoteNextStop.getInt("movement_sequence"));
                Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Local movement_sequence: " + localNextStop.getInt("movement_sequence"));

                // The server wins when its next stop differs and is later in the move, e.g. local
                // stop at sequence 2, remote at sequence 3.
                if (!remoteNextStop.getId().equalsIgnoreCase(localNextStop.getId()) && remoteNextStop.getInt("movement_sequence") > localNextStop.getInt("movement_sequence")) {
                    Utility.setCurrentMovement(this, remoteMovement);
                    mRowMovement = Utility.getCurrentMovement(this);
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Local stop ID is different than remote stop ID and the remote stop's movement_sequeces is higher than local. Using data from server.");
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
                    return;
                }
            }

            // A different movement id means the driver's current move changed, so the server copy
            // replaces the local one.
            if (localMovement != null && !localMovement.getId().equalsIgnoreCase(remoteMovement.getId())) {
                Utility.setCurrentMovement(this, remoteMovement);
                mRowMovement = Utility.getCurrentMovement(this);
                Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Remote movement ID is different from local copy. Using data from server");
                Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
            } else {
                Date localActualArrival = localNextStop != null ? localNextStop.getActualArrival() : null;
                Date localActualDeparture = localNextStop != null ? localNextStop.getActualDeparture() : null;
                Date remoteActualArrival = remoteNextStop != null ? remoteNextStop.getActualArrival() : null;
                Date remoteActualDeparture = remoteNextStop != null ? remoteNextStop.getActualDeparture() : null;

                // Remaining rules compare the next stop's dates. When none of them match, the
                // local copy is kept and mRowMovement holds it. That happens, for
                // example, when both copies have a departure, or when only the local copy has an
                // arrival.
                if (localActualDeparture == null && localActualArrival == null) {
                    Utility.setCurrentMovement(this, remoteMovement);
                    mRowMovement = Utility.getCurrentMovement(this);
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: No local actual_arrival or actual_departure dates. Using data from server.");
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
                } else if (localActualArrival == null && remoteActualArrival != null) {
                    Utility.setCurrentMovement(this, remoteMovement);
                    mRowMovement = Utility.getCurrentMovement(this);
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: No local actual_arrival date but remote actual_arrival date exists. Using data from server.");
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
                } else if (localActualDeparture == null && remoteActualDeparture != null) {
                    Utility.setCurrentMovement(this, remoteMovement);
                    mRowMovement = Utility.getCurrentMovement(this);
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: No local actual_departure date but remote actual_departure date exists. Using data from server.");
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
                } else if (localActualArrival != null && remoteActualArrival != null && localActualDeparture == null && remoteActualDeparture == null) {
                    Utility.setCurrentMovement(this, remoteMovement);
                    mRowMovement = Utility.getCurrentMovement(this);
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Local actual_departure date and remote actual_departure date exists. Using data from server.");
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
                } else if (localActualDeparture != null && remoteActualDeparture == null) {
                    // Local departure with no remote departure: the local dates are copied onto
                    // the server's next stop before it is stored, keeping the local arrival only
                    // when the server has none.
                    if (remoteActualArrival == null) {
                        remoteNextStop.setDateTime("actual_arrival", localActualArrival);
                    }

                    remoteNextStop.setDateTime("actual_departure", localActualDeparture);
                    Utility.setCurrentMovement(this, remoteMovement);
                    mRowMovement = Utility.getCurrentMovement(this);
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Local actual_departure date exists but no remote actual_departure date exists. Updated remote stop with local dates.");
                    Log.d(Util.getTag(), "updateLocalDataIfNeededFromRemoteMove: Current Stop ID: " + remoteMovement.getNextUnclearedStop().getId());
                }
            }
        }
    }

    /**
     * Gets the current movement details by driver typemaster code.
     */
    private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created only if the activity is not finishing, so it may stay null.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            if (!MoveDetailsActivity.this.isFinishing()) {
                mProgressDialog = ProgressDialog.show(MoveDetailsActivity.this, "", "Loading...", true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Without a current user no request is made and the task returns false.
            if (RowUsers.getCurrentUser() != null) {
                try {
                    Log.d(Util.getTag(), "Requesting current movement from server...");
                    // Asks for the current move by the driver's type master code.
                    com.github.kevinsawicki.http.HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);
                    String body = request.body();
                    int code = request.code();
                    String msg = request.message();

                    if ((body == null || body.isEmpty()) && code < 300) {
                        Log.d(Util.getTag(), "No body returned from web service for successful call.");
                    }

                    // A status below 300 is parsed only when the body starts with an XML
                    // declaration; anything else returns false.
                    if (code < 300) {
                        Log.d(Util.getTag(), "doInBackground: body XML length: " + (body != null ? body.length() : "(null)"));

                        if (!Util.isEmptyString(body) && !body.isEmpty() && body.startsWith("<?xml")) {
                            List<RowMovement> currentMoves = (List<RowMovement>) new OneRingParser().parseDataSet(body, RowMovement.class);

                            if (currentMoves != null && !currentMoves.isEmpty() && currentMoves.get(0) != null) {
                                RowMovement result = currentMoves.get(0);
                                // Only the first parsed movement is used.
                                updateLocalDataIfNeededFromRemoteMove(result);
                                return true;
                            }
                        }
                    } else {
                        // Status 300 or above is thrown, then caught and logged below.
                        throw new Exception("HTTP " + code + " " + msg + ": " + body);
                    }
                } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException ex) {
                    Log.e(Util.getTag(), "MoveDetailsActivity: Unable to connect to server.", ex);
                } catch (Exception ex) {
                    Log.e(Util.getTag(), "MoveDetailsActivity: Unable to get current movement.", ex);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }

            // The result flag is ignored; finishLoadingMoveInfo shows a toast when no movement was
            // set.
            finishLoadingMoveInfo();
        }
    }


    /**
     * Class for getting the movement by id.
     */
    private class GetMovementByIDTask extends AsyncTask<String, Void, RowMovement> {
        /**
         * Replaced only on a 401 reply when redirecting is enabled.
         */
        String errorMessage = "Could not get movement details, please try again.";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected RowMovement doInBackground(String... params) {
            List<RowMovement> moves = null;
            String moveId;

            try {
                moveId = params[0];

                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + moveId, null);

                MovementParser mMovementParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);

                if (!request.isBodyEmpty()) {
                    // In this launch mode onCreate has not set mRowMovement, so the message
                    // without a load number is used unless a movement was set earlier.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == request.code() && mRedirectUnassignedDriver) {
                        errorMessage = (mRowMovement != null && !Util.isEmptyString(mRowMovement.getManifestOrOrderId()) ? "You are no longer assigned to load " + mRowMovement.getManifestOrOrderId() : "You are no longer assigned to the load.");
                    } else {
                        // Any other status code with a body is passed to the parser.
                        moves = mMovementParser.parseDataSet(request.body());
                    }
                }
            } catch (Exception e) {
                // A failure leaves moves null, so null is returned.
                Log.e(Util.getTag(), "Unable to retrieve movement details");
            }

            return moves != null && !moves.isEmpty() ? moves.get(0) : null;
        }

        @Override
        protected void onPostExecute(RowMovement result) {
            if (result != null) {
                mRowMovement = result;
                mIsCurrent = mRowMovement.isCurrent();

                // The fetched move is stored in the intent, and adding stops is turned off.
                getIntent().putExtra(ARG_SELECTED_MOVEMENT_DATA, mRowMovement);
                getIntent().putExtra("addStopEnabled", false);

                finishLoadingMoveInfo();
            } else {
                Toast.makeText(MoveDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();

                // Any failure, not only a 401, redirects when the flag is set.
                if (mRedirectUnassignedDriver) {
                    redirectToDriverLoads();
                }
            }
        }
    }
}
