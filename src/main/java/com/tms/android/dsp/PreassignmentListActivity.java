/*
 * Shows the preassignments of one tractor, driver or trailer in a list, and opens the movement
 * behind a tapped row. onCreate sets up the recycler view and starts GetPreassignmentsTask. That
 * task reads a sort code and a vehicle id from the "params" string array extra, fetches and parses
 * the list in the background, and builds an adapter whose rows start GetMovementTask when clicked.
 * The same sort code also decides, inside the adapter, which two of the tractor, trailer and
 * driver ids each row shows. Both tasks show the progress bar while they run and hand their
 * results to the UI thread in onPostExecute.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.Preassignment;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.PreassignmentParser;
import com.tms.android.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PreassignmentListActivity extends LmeUserActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewPreassignments;

    private List<Preassignment> mPreassignments;
    private PreassignmentAdapter mPreassignmentAdapter;
    private EmptyListHandler mEmptyListHandler;
    /**
     * Functional area code passed to setContentView together with the layout.
     */
    public final String functionalArea = "D";

    public PreassignmentListActivity() {
        // Starting with an empty list lets onPostExecute call size() even when the server returns
        // no body and the list is never replaced.
        mPreassignments = new ArrayList<Preassignment>();
        mEmptyListHandler = new EmptyListHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before ButterKnife.bind, because binding looks up the
        // recycler view in the window.
        setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        // Rows are laid out vertically with a divider between them. Fixed size tells RecyclerView
        // that changes to the adapter's content do not alter the list's own size.
        mRecyclerViewPreassignments.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewPreassignments.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewPreassignments.addItemDecoration(itemDecoration);

        // The fetch starts last, so the recycler view is fully configured before onPostExecute
        // sets the adapter.
        new GetPreassignmentsTask().execute();
    }

    /**
     * Adapter over the list it is given. It keeps that list by reference, so the click handler
     * added in GetPreassignmentsTask reads the same list.
     */
    class PreassignmentAdapter extends RecyclerView.Adapter<PreassignmentAdapter.ViewHolder>
    {
        protected List<Preassignment> mPreassignmentList;
        private Context mContext;

        public PreassignmentAdapter(Context context, List<Preassignment> preassignmentList)
        {
            mContext = context;
            mPreassignmentList = preassignmentList;
        }

        @Override
        public int getItemCount() {
            return mPreassignmentList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.tms.android.R.layout.preassignment_listrow, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The context must be this activity, because the sort code is read from its launching
            // intent on every bind.
            Intent intent = ((PreassignmentListActivity)mContext).getIntent();
            String sortBy = "";
            String[] params = intent.getExtras().getStringArray("params");
            if (params != null) {
                // The first element of params is the sort code. Without params, the empty string
                // falls through to the default case below.
                sortBy = params[0];
            }
            Preassignment preassignment = mPreassignmentList.get(position);

            holder.tvOrderId.setText(preassignment.getOrderId());
            holder.tvSchedArrival.setText(preassignment.getScheduledArrival());
            // Distances go through setDecimalData, so a value of -1 shows the error text and whole
            // numbers gain ".0".
            setDecimalData(holder.tvLoadedDistance, preassignment.getLoadedDistance());
            setDecimalData(holder.tvEmptyDistance, preassignment.getEmptyDistance());
            holder.tvAccepted.setText(preassignment.getIsAcceptedAsString());
            holder.tvZmitted.setText(preassignment.getIsZmittedAsString());
            holder.tvOrigin.setText(preassignment.getOriginCityStateZip());
            holder.tvDestination.setText(preassignment.getDestCityStateZip());

            // The sort code picks the two ids shown. "T" shows trailer and driver, "D" shows
            // tractor and trailer, and anything else shows tractor and driver. In each case these
            // are the two kinds other than the one GetPreassignmentsTask requests for that code.
            switch (sortBy) {
                case "T":
                    holder.tvTractorTrailerLabel.setText(mContext.getString(com.tms.android.R.string.trailer_label));
                    holder.tvEquipId1.setText(preassignment.getTrailerId());
                    holder.tvDriverTrailerLabel.setText(mContext.getString(com.tms.android.R.string.driver_label));
                    holder.tvEquipId2.setText(preassignment.getDriverId());
                    break;
                case "D":
                    holder.tvTractorTrailerLabel.setText(mContext.getString(com.tms.android.R.string.tractor_label));
                    holder.tvEquipId1.setText(preassignment.getTractorId());
                    holder.tvDriverTrailerLabel.setText(mContext.getString(com.tms.android.R.string.trailer_label));
                    holder.tvEquipId2.setText(preassignment.getTrailerId());
                    break;
                default:
                    holder.tvTractorTrailerLabel.setText(mContext.getString(com.tms.android.R.string.tractor_label));
                    holder.tvEquipId1.setText(preassignment.getTractorId());
                    holder.tvDriverTrailerLabel.setText(mContext.getString(com.tms.android.R.string.driver_label));
                    holder.tvEquipId2.setText(preassignment.getDriverId());
                    break;
            }
        }

        /**
         * A null value leaves the view's text unchanged. compareTo ignores scale, so -1, -1.0 and
         * -1.00 all show the error string. Otherwise, a value with positive scale is printed as is
         * (12.50 stays "12.50"). A value with zero or negative scale gets ".0" appended, so 12
         * becomes "12.0" and 1E+2 becomes "100.0".
         */
        private void setDecimalData(TextView view, BigDecimal value) {
            if (value == null) {
                return;
            }

            try {
                if ( value.compareTo(new BigDecimal(-1.0)) == 0 ) {
                    view.setText(com.tms.android.R.string.error);
                }
                else {
                    if (value.scale() > 0) {
                        view.setText(value.toPlainString());
                    } else {
                        view.setText(value.toPlainString().concat(".0"));
                    }
                }
            } catch (Exception e) {
                // Any failure while formatting is only logged at info level with the exception
                // message, and the rest of the row still binds.
                Log.i(Util.getTag(mContext), e.getMessage());
            }
        }

        /**
         * Holds the twelve text views of one preassignment_listrow row; ButterKnife fills them in
         * the constructor.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.orderId)
            TextView tvOrderId;

            @BindView(com.tms.android.R.id.scheduledArrival)
            TextView tvSchedArrival;

            @BindView(com.tms.android.R.id.tractorTrailerLabel)
            TextView tvTractorTrailerLabel;

            @BindView(com.tms.android.R.id.equipId1)
            TextView tvEquipId1;

            @BindView(com.tms.android.R.id.driverTrailerLabel)
            TextView tvDriverTrailerLabel;

            @BindView(com.tms.android.R.id.equipId2)
            TextView tvEquipId2;

            @BindView(com.tms.android.R.id.loadedDistance)
            TextView tvLoadedDistance;

            @BindView(com.tms.android.R.id.emptyDistance)
            TextView tvEmptyDistance;

            @BindView(com.tms.android.R.id.isAccepted)
            TextView tvAccepted;

            @BindView(com.tms.android.R.id.isZmitted)
            TextView tvZmitted;

            @BindView(com.tms.android.R.id.origin)
            TextView tvOrigin;

            @BindView(com.tms.android.R.id.destination)
            TextView tvDestination;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Fetches the preassignments for the vehicle named in the intent and installs the adapter once
     * the fetch is done.
     */
    private class GetPreassignmentsTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The sort code and vehicle id come from "params". For example, {"T", "123"} builds
            // "/tractors/123/preassignments", while no params at all gives
            // "/trailers//preassignments".
            Intent intent = getIntent();
            String sortBy = "";
            String[] callParams = intent.getExtras().getStringArray("params");
            if (callParams != null) {
                sortBy = callParams[0];
            }
            StringBuilder requestStr = new StringBuilder();
            switch (sortBy) {
                case "T":
                    requestStr.append("/tractors");
                    break;
                case "D":
                    requestStr.append("/drivers");
                    break;
                default:
                    requestStr.append("/trailers");
                    break;
            }
            String vehicleId = "";
            if (callParams != null && callParams.length > 1) {
                vehicleId = callParams[1];
            }
            requestStr.append("/").append(vehicleId).append("/preassignments");
            HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), requestStr.toString(), null);

            // If the body is empty, both fields keep their earlier values. On a first run, that
            // means the empty list and a null adapter reach onPostExecute.
            if ( !httpRequest.isBodyEmpty() ) {
                PreassignmentParser parser = new PreassignmentParser();
                // These fields are written on the worker thread and read in onPostExecute, which
                // AsyncTask runs on the UI thread after doInBackground returns.
                mPreassignments = parser.parseDataSet(httpRequest.body());
                // Anonymous subclass that adds row clicks on top of the shared binding.
                mPreassignmentAdapter = new PreassignmentAdapter(PreassignmentListActivity.this, mPreassignments) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                        // The base binding fills the text first. A new listener is then set on
                        // every bind, replacing the one left from the row's previous position.
                        super.onBindViewHolder(viewHolder, position);
                        final View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  open the movement details only if the user may view that screen
                                if ( ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement") ) {
                                    // The position is read when the row is clicked, not captured
                                    // at bind time, so the tapped row's current item is sent even
                                    // if the list has shifted.
                                    new GetMovementTask().execute(mPreassignmentList.get(viewHolder.getAdapterPosition()));
                                }
                            }
                        };
                        viewHolder.itemView.setOnClickListener(onClickListener);

                    }
                };
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Setting a null adapter leaves the list blank. The empty-list handler is signalled
            // whenever no preassignments are held.
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewPreassignments.setAdapter(mPreassignmentAdapter);
            if (mPreassignments.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Loads the movement behind one preassignment and opens MovementActivity with it.
     */
    private class GetMovementTask extends AsyncTask<Preassignment, Void, List<RowMovement>> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowMovement> doInBackground(Preassignment... preassignments) {
            List<RowMovement> movements = null;
            try {
                // Only the first preassignment passed in is used.
                Preassignment curPreassignment = preassignments[0];
                StringBuilder requestStr = new StringBuilder();
                // For example, a move id of 42 requests "/movements/42".
                requestStr.append("/movements/").append(curPreassignment.getMoveId());
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), requestStr.toString(), null);
                MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);

                if (!httpRequest.isBodyEmpty()) {
                    movements = parser.parseDataSet(httpRequest.body());
                }
            }
            catch (Exception e) {
                // Any exception, whether from the request or from parsing, leaves movements null.
                // onPostExecute treats null the same as an empty result.
                Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve movement details");
            }
            return movements;
        }

        @Override
        protected void onPostExecute(List<RowMovement> rowMovements) {
            mProgressBar.setVisibility(View.GONE);
            // A null or empty result shows a short toast instead of opening the movement screen.
            if ( rowMovements != null && rowMovements.size() > 0 ) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MovementActivity.class);
                intent.putExtra("data", rowMovements.get(0));  //  pass the first movement in the list
                startActivity(intent);
            } else {
                Toast.makeText(PreassignmentListActivity.this, "Could not get movement details, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
