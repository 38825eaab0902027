/*
 * Shows the carrier's active movements in a vertical list and, when exactly one movement comes
 * back, opens that movement's full details at once. onCreate sets up the RecyclerView and starts
 * GetMovementsTask. That task fetches "/payees/activeMoves", parses the XML into mRowMovements on
 * a background thread, and hands the rows to MovementListAdapter on the UI thread. A one-row
 * result chains into GetSingleMovementTask, which fetches "/movements/{id}", picks a detail screen
 * and launches it. Both tasks share mRowMovements, mUiHandler and mProgressDialog with the
 * activity, and pressing back leads to the carrier menu.
 */
package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.MovementParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Displays the movements assigned to the logged in carrier.
 */
public class MovementsListActivity extends LmeCarrierActivity {
    public final String functionalArea = "D";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewMoves;

    /**
     * Created in onCreate on the main thread and passed to every TmsHttpRequest call from
     * background threads, so it must exist before either task starts.
     */
    private Handler mUiHandler;
    /**
     * Starts as an empty list so the size checks in onPostExecute never see null. Only a
     * successful parse replaces it; a failed fetch leaves it empty, which gives a count of 0.
     */
    private List<RowMovement> mRowMovements = new ArrayList<>();
    /**
     * Shown in GetSingleMovementTask.onPreExecute and dismissed in its onPostExecute; nothing else
     * touches it.
     */
    private ProgressDialog mProgressDialog;
    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Creates the View and sets up the RecyclerView supplied by MovementListAdapter.
     *
     * @param savedInstanceState The Bundle supplied by onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the base class overload that also takes a flag and the functional area, not the
        // plain layout-only setContentView.
        setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
        // Must follow setContentView, because binding looks up R.id.recyclerView in the inflated
        // layout and fails if the view is not there yet.
        ButterKnife.bind(this);

        setTitle("My Loads");

        // Built on the main thread, so it posts to the main looper even when used from
        // doInBackground.
        mUiHandler = new Handler();

        mRecyclerViewMoves.setHasFixedSize(true);

        // The RecyclerView needs a LayoutManager, like the one that comes with the
        // support library.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerViewMoves.setLayoutManager(layoutManager);

        // Add a divider between the rows of the RecyclerView.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewMoves.addItemDecoration(dividerItemDecoration);

        // Started last, because the task relies on the handler and the RecyclerView configured
        // above.
        new GetMovementsTask().execute();
    }

    /**
     * Reports true only when a response beginning with an XML declaration was parsed; on any other
     * outcome mRowMovements is left as it was.
     */
    private class GetMovementsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HashMap<String, String> params = new HashMap<>(1);
                // The map holds this one parameter, which is why its capacity is 1.
                params.put("showDelivered", "true");

                String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler,
                        "/payees/activeMoves", params, null, null);

                // An empty body or one that does not start with "<?xml" falls through to return
                // false without parsing.
                if (!Util.isEmptyString(response) && response.startsWith("<?xml")) {
                    MovementParser moveParser = new MovementParser(MovementParser.MOVEMENT_LIST);
                    mRowMovements = moveParser.parseDataSet(response);
                    return true;
                }
            } catch (Exception e) {
                // Any exception, parse failures included, is logged and turned into false, so
                // onPostExecute still runs and hides the progress bar.
                Log.e(Util.getTag(), "Unable to get assignments for carrier", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressBar.setVisibility(View.GONE);

            // A successful fetch with zero rows takes the empty-list branch, just like a failure.
            if (success && mRowMovements.size() > 0) {
                MovementListAdapter movementListAdapter = new MovementListAdapter(MovementsListActivity.this, mRowMovements);
                mRecyclerViewMoves.setAdapter(movementListAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            // When there is only one matching movement full details are displayed.
            if (mRowMovements.size() == 1) {
                new GetSingleMovementTask().execute(mRowMovements.get(0).getString("id"));
            }

            TextView tvResultsBar = findViewById(R.id.resultsBar);
            // Runs on both paths, so the results bar shows 0 after a failure.
            Util.updateSearchResultCount(tvResultsBar, mRowMovements.size(), "Assignment");
        }
    }

    /**
     * Takes the movement id as params[0], builds the target Intent in the background, and starts
     * it on the UI thread only on success.
     */
    private class GetSingleMovementTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Assigned only on the paths that return true, and read only when success is true.
         */
        private Intent mIntent;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(MovementsListActivity.this, "",
                    "Getting current movement details", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler,
                        "/movements/" + params[0], null);

                // Uses a plain null check here; an empty string still fails startsWith and returns
                // false.
                if (response != null && response.startsWith("<?xml")) {
                    MovementParser moveParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> rowMovements = moveParser.parseDataSet(response);

                    // An empty detail result returns false, which shows the toast.
                    if (!rowMovements.isEmpty()) {
                        // Get the first movement
                        RowMovement currentMovement = rowMovements.get(0);

                        String brTrackingId = currentMovement.getString("br_tracking_id", null);
                        String brVendor = currentMovement.getString("br_vendor", null);
                        // For example, br_tracking_id "T1" with br_vendor "C" opens
                        // CarrierDriverMoveDetailsActivity. A vendor other than "C", or a missing
                        // tracking id, opens MoveDetailsActivity.
                        boolean isBrMove = brTrackingId != null && brVendor != null && brVendor.equals("C");

                        if (isBrMove) {
                            mIntent = new Intent(getApplicationContext(), CarrierDriverMoveDetailsActivity.class);
                            // The same RowMovement goes under both "movement" and "data". The two
                            // branches differ only in the target activity and the extra
                            // oneManBand_flag.
                            mIntent.putExtra("movement", currentMovement);
                            mIntent.putExtra("data", currentMovement);
                            mIntent.putExtra("addStopEnabled", false);
                            mIntent.putExtra("calledFromCarrier", true);
                            mIntent.putExtra("oneManBand_flag", true);
                        } else {
                            mIntent = new Intent(getApplicationContext(), MoveDetailsActivity.class);
                            mIntent.putExtra("movement", currentMovement);
                            mIntent.putExtra("data", currentMovement);
                            mIntent.putExtra("addStopEnabled", false);
                            mIntent.putExtra("calledFromCarrier", true);
                        }

                        return true;
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get single movement [" + params[0] + "]",
                        e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismissed before either outcome so the dialog never outlives the task.
            mProgressDialog.dismiss();

            if (success) {
                startActivity(mIntent);
            } else {
                Toast.makeText(MovementsListActivity.this,
                        "Could not get current movement details.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the carrier menu is started. CLEAR_TOP drops
        // any activities above an existing menu instance, and finish() makes sure this screen
        // ends.
        super.onBackPressed();
        Intent intent = new Intent(this, CarrierMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
