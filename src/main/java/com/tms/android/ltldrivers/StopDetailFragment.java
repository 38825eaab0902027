/*
 * Shows the details of one stop: location, contact, scheduled and actual times, freight counts,
 * order data, status and directions. onCreateView reads the stop and movement from the arguments,
 * fills the bound views, and shows or hides fields depending on whether the movement is LTL. Stop
 * notes and reference numbers come from the stop when it already holds them. When the stop holds
 * null for either, DispatchCommentTask or ReferenceNumberTask fetches it in the background and
 * sets the list adapter on the UI thread. Both tasks read mRowStop, which onCreateView sets before
 * starting them.
 */
package com.tms.android.ltldrivers;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.ItemListAdapter;
import com.tms.android.adapters.StringListAdapter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.ReferenceNumberParser;
import com.tms.android.parsers.StopNoteParser;
import com.tms.android.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment presents the details of a single Stop
 */
public class StopDetailFragment extends Fragment {

    /**
     * Argument keys. StopDetailActivity also uses them as intent extra keys when it builds these
     * arguments.
     */
    public static final String STOP = "stop";
    public static final String MOVEMENT = "movement";

    @BindView(R.id.tvStopStatus) TextView mStopStatus;
    @BindView(R.id.tvProNumber) TextView mProNumber;
    @BindView(R.id.tvScheduled) TextView mScheduled;
    @BindView(R.id.tvArrival) TextView mArrival;
    @BindView(R.id.tvDeparture) TextView mDeparture;
    @BindView(R.id.tvPieces) TextView mPieces;
    @BindView(R.id.tvWeight) TextView mWeight;
    @BindView(R.id.tvSpots) TextView mSpots;
    @BindView(R.id.tvCommodity) TextView mCommodity;
    @BindView(R.id.tvBOL) TextView mBOL;
    @BindView(R.id.tvConsigneeRef) TextView mConsigneeRef;
    @BindView(R.id.tvTrailerTemp) TextView mTrailerTemp;
    @BindView(R.id.tvLocationName) TextView mLocationName;
    @BindView(R.id.tvLocationAddress) TextView mLocationAddress;
    @BindView(R.id.tvLocationAddress2) TextView mLocationAddress2;
    @BindView(R.id.tvLocationCSZ) TextView mLocationCSZ;
    @BindView(R.id.tvContactName) TextView mContactName;
    @BindView(R.id.tvContactPhone) TextView mContactPhone;
    @BindView(com.tms.android.mcleod2015.R.id.stopNotesList) RecyclerView mStopNotesList;
    @BindView(R.id.referenceNumberList) RecyclerView mReferenceNumberList;
    @BindView(R.id.tvDirections) TextView mDirections;
    @BindView(R.id.tvStopDistance) TextView mStopDistance;
    @BindView(R.id.tvMoveDistance) TextView mMoveDistance;
    @BindView(R.id.tvMoveDistanceLabel) TextView mMoveDistanceLabel;
    @BindView(R.id.tvUnload) TextView mDriverUnload;
    @BindView(R.id.tvUnloadLabel) TextView mDriverUnloadLabel;
    @BindView(R.id.tvUnloadingInstructions) TextView mUnloadingInstructions;
    @BindView(R.id.tvUnloadingInstructionsLabel) TextView mUnloadingInstructionsLabel;

    /**
     * Stop shown by this fragment. onCreateView sets it from the arguments, and both background
     * tasks read its id to build their request paths.
     */
    private RowStop mRowStop;
    private DataFormatter mDataFormatter = new DataFormatter();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StopDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment's menu so that onCreateOptionsMenu and onOptionsItemSelected are
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stop_detail, container, false);

        ButterKnife.bind(this, rootView);

        mRowStop = (RowStop)getArguments().getSerializable(STOP);

        RowMovement movement = (RowMovement) getArguments().getSerializable(MOVEMENT);

        mStopNotesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A single divider instance decorates both the notes list and the reference number list.
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mStopNotesList.addItemDecoration(divider);

        mReferenceNumberList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mReferenceNumberList.addItemDecoration(divider);

        // If either argument is missing, the views stay as inflated and no task is started.
        if(movement != null && mRowStop != null) {
            RowOrders stopOrder = mRowStop.getStopOrder(movement);

            List<String> stopNotes = mRowStop.getDriverStopNoteComments();

            // Null means the notes are not loaded yet, while an empty list is shown as it is
            // without any request. Fetched results are only shown and never stored on mRowStop, so
            // each new view fetches them again.
            if(stopNotes == null) {
                new DispatchCommentTask().execute();
            } else {
                mStopNotesList.setAdapter(new StringListAdapter(stopNotes));
            }

            List<ItemListAdapter.Item> referenceNumbers = mRowStop.getReferenceNumbers();
            // Same rule as the notes: null starts a fetch, and anything else is shown directly
            // through ItemListAdapter.
            if(referenceNumbers == null) {
                new ReferenceNumberTask().execute();
            } else {
                mReferenceNumberList.setAdapter(new ItemListAdapter(referenceNumbers));
            }

            mLocationName.setText(mRowStop.getLocationName());
            mLocationAddress.setText(mRowStop.getAddr1());
            mLocationAddress2.setText((mRowStop.getAddr2()));
            // The second address line is hidden when empty so that no blank row remains.
            if (Util.isEmptyString(mRowStop.getAddr2())) {
                mLocationAddress2.setVisibility(View.GONE);
            }
            mLocationCSZ.setText(mRowStop.getCityStateZip());

            mContactName.setText(mRowStop.getContactName());
            mContactPhone.setText(mRowStop.getContactPhone());
            // The tap-to-dial handler is attached only when a phone number is shown. ACTION_DIAL
            // opens the dialer with the number filled in and does not place the call.
            if (!mContactPhone.getText().toString().isEmpty()) {
                mContactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + mContactPhone.getText().toString())));
                    }
                });
            }

            // When a late bound exists, the schedule becomes an early and late pair joined by the
            // dash_seperator string. Without one, only the early time is shown.
            if (mRowStop.getSchedArriveLate() != null) {
                mScheduled.setText(getString(R.string.dash_seperator,
                    mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true),
                    mDataFormatter.dateOutConvert(mRowStop.getSchedArriveLate(), false, true)));
            } else {
                mScheduled.setText(mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true));
            }
            mArrival.setText(mDataFormatter.dateOutConvert(mRowStop.getActualArrival(), false, true));
            mDeparture.setText(mDataFormatter.dateOutConvert(mRowStop.getActualDeparture(), false, true));

            // Counts, the pro number and the LTL branch all read this group, which may be null for
            // the movement.
            final RowFreightGroup freightGroup = mRowStop.getFreightGroup(movement);

            // Without a freight group for this movement, pieces, weight and spots each show "0".
            mPieces.setText(freightGroup != null ? String.valueOf(freightGroup.getPieces()) : "0");
            mWeight.setText(freightGroup != null ? String.valueOf(freightGroup.getWeight()) : "0");
            mSpots.setText(freightGroup != null ? String.valueOf(freightGroup.getSpots()) : "0");

            // The commodity view keeps its inflated text when the commodity code is empty.
            // Otherwise it shows the code and description joined by dash_seperator.
            if( !Util.isEmptyString(stopOrder.getCommodity()) ) {
                mCommodity.setText(getString(R.string.dash_seperator,
                            stopOrder.getCommodity(),
                            stopOrder.getCommodityDescription()));
            }

            mBOL.setText(stopOrder.getBOL());
            mConsigneeRef.setText(stopOrder.getConsigneeRef());
            // Minimum and maximum trailer temperature are joined by dash_seperator, with no check
            // for empty values.
            mTrailerTemp.setText(getString(R.string.dash_seperator,
                    stopOrder.getTempMin(),
                    stopOrder.getTempMax()));

            // LTL movements show the status with the operational status through paren_seperator,
            // plus the freight group's pro number, and hide the driver-unload and move-distance
            // rows. Other movements hide the pro number, show the move distance and, when it is
            // set, the driver unload code with its description.
            if(movement.isLTL()) {
                mStopStatus.setText(
                        getString(R.string.paren_seperator,
                                mRowStop.getStatusDescription(),
                                mRowStop.getOperationalStatusDescription()));

                if (freightGroup != null) {
                    mProNumber.setText(freightGroup.getProNumber());
                }


                mDriverUnloadLabel.setVisibility(View.GONE);
                mDriverUnload.setVisibility(View.GONE);
                mMoveDistanceLabel.setVisibility(View.GONE);
                mMoveDistance.setVisibility(View.GONE);
            } else {
                mStopStatus.setText(mRowStop.getStatusDescription());
                mProNumber.setVisibility(View.GONE);

                mMoveDistance.setText(movement.getMoveDistance());
                if(!Util.isEmptyString(mRowStop.getDriverUnload())) {
                    mDriverUnload.setText(getString(R.string.dash_seperator,
                            mRowStop.getDriverUnload(),
                            mRowStop.getDriverUnloadDescription() ));
                }
            }

            mStopDistance.setText(mRowStop.getStopDistance());
            mDirections.setText(mRowStop.getDirections());

            // Only stops of type "D" show unloading instructions. For any other type, both the
            // label and the value are hidden, and getStopType must be non-null for this
            // comparison.
            if(mRowStop.getStopType().equals("D")) {
                mUnloadingInstructions.setText(mRowStop.getUnloadingInstructions());
            } else {
                mUnloadingInstructionsLabel.setVisibility(View.GONE);
                mUnloadingInstructions.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bill_of_lading, menu);

        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            switch(item.getItemId()) {
            };
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_mark_arrived) {
            return true;
        }

        if (id == R.id.action_report_service_failure) {
            return true;
        }

        if (id == R.id.action_start_delivery) {
            return true;
        }

        if (id == R.id.action_complete_delivery) {
            return true;
        }

        if (id == R.id.action_mark_departed) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the stop's notes from the server and fills the notes list with the DC and HC comments
     * only.
     */
    private class DispatchCommentTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled on the background thread and read in onPostExecute only after doInBackground has
         * finished, so the two accesses never overlap.
         */
        private List<String> mListNotes = new ArrayList<>();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            String id;
            try {
                // The stop id is URL-encoded for use in the path. If encoding throws, the raw id
                // is used instead.
                id = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
            } catch(Exception ex) {
                id = mRowStop.getString("id");
            }
            try {
                // The request runs with the application context obtained through getActivity, so
                // the fragment must still be attached when the background work starts.
                HttpRequest request = TmsHttpRequest.get(
                        getActivity().getApplicationContext(),
                        "/stops/" + id + "/stopNotes",
                        null);

                // An empty body counts as a failure, which leaves the notes list without an
                // adapter.
                if(!request.isBodyEmpty()) {
                    StopNoteParser parser = new StopNoteParser();
                    List<TableRow> rows = parser.parseDataSet(request.body());

                    // Only comment types DC and HC are kept. A row without a comment type reads as
                    // "" and is skipped, and a kept row without comments adds "".
                    for(TableRow row : rows) {
                        if(row.getString("comment_type", "").equals("DC")||
                                row.getString("comment_type", "").equals("HC")) {
                            mListNotes.add(row.getString("comments", ""));
                        }
                    }
                } else {
                    success = false;
                }

            } catch (Exception ex) {
                // Any exception from the request or the parsing is logged and turned into false,
                // so nothing is shown.
                Log.e(Util.getTag(), "Unable to get dispatch comments", ex);
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread. On failure the list keeps whatever adapter it had, which
            // after onCreateView is none.
            if(success) {
                mStopNotesList.setAdapter(new StringListAdapter(mListNotes));
            }
        }
    }

    /**
     * Loads the stop's reference numbers and shows each one flagged for the driver as a single
     * text line.
     */
    private class ReferenceNumberTask extends AsyncTask<Void, Void, Boolean> {

        private List<String> mReferenceNumbers = new ArrayList<>();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            String id;

            try {
                // Same encoding fallback as the notes task: if encoding throws, the raw id is used
                // in the path.
                id = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
            } catch(Exception ex) {
                id = mRowStop.getString("id");
            }
            try {
                HttpRequest request = TmsHttpRequest.get(
                        getActivity().getApplicationContext(),
                        "/stops/" + id + "/referenceNumbers",
                        null);

                // An empty body is a failure, so the reference list stays without an adapter.
                if(!request.isBodyEmpty()) {
                    ReferenceNumberParser parser = new ReferenceNumberParser();
                    List<TableRow> rows = parser.parseDataSet(request.body());

                    for(TableRow row : rows) {
                        // Only rows with send_to_driver equal to "Y" are listed. A missing flag
                        // reads as "" and is skipped.
                        if(row.getString("send_to_driver", "").equals("Y")) {
                            StringBuilder builder = new StringBuilder();

                            // Each line is "description - number", followed by weight and pieces
                            // when present. For example, weight 1200.50 and pieces 3 give "<descr>
                            // - <num>, Weight = 1200.50, Pieces = 3".
                            builder.append( row.getString("__referenceQualDescr") )
                                    .append( " - " )
                                    .append(row.getString("reference_number"));

                            BigDecimal weight = row.getDecimal("weight", null);

                            if (weight != null) {
                                // toPlainString avoids exponent notation, so a weight held as 1E+3
                                // prints as 1000.
                                builder.append(", Weight = ").append(weight.toPlainString());
                            }

                            // -1 marks a missing pieces value, so such a row adds no pieces text.
                            // A stored value of -1 is left out in the same way.
                            int pieces = row.getInt("pieces", -1);
                            if (pieces != -1) {
                                builder.append(", Pieces = ").append(String.valueOf(pieces));
                            }

                            mReferenceNumbers.add(builder.toString());

                        }
                    }
                } else {
                    success = false;
                }

            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to get reference numbers", ex);
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(success) {
                // Fetched reference lines are plain strings, so they are shown through
                // StringListAdapter rather than the ItemListAdapter used when the stop already
                // holds its reference numbers.
                mReferenceNumberList.setAdapter(new StringListAdapter(mReferenceNumbers));
            }
        }
    }
}
