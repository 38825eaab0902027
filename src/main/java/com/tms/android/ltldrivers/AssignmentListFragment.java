/*
 * Shows the stops of one movement in two RecyclerView lists, regular stops and offered stops, and
 * lets the driver open a stop or confirm a begin-trip or end-trip action. onCreateView picks the
 * movement from the arguments or from Utility's current movement. It then registers the LTL resend
 * receiver and broadcasts to it once, and wires click handlers into both adapters. For the current
 * movement it replays the transaction log before showing the list. Pull-to-refresh replays the log
 * when offline, downloads a non-current movement with GetMovementByID, or calls
 * Utility.setRefreshMovement otherwise, and refreshAdapter swaps the movement into both adapters.
 * onDestroyView stops the resend service, cancels its job and alarm, and unregisters the receiver.
 */
package com.tms.android.ltldrivers;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.snackbar.Snackbar;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.adapters.AssignmentAdapter;
import com.tms.android.ltldrivers.adapters.AssignmentAdapter_Offered;
import com.tms.android.models.RowDriverStopReport;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.services.AttemptLTLResendBroadcastReceiver;
import com.tms.android.services.AttemptLTLResendJobService;
import com.tms.android.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * The host must implement CallActivity, because the stop click handlers cast to it. The trip
 * dialogs cast the host to LmeDriverActivity and onRefresh casts it to LmeActivity, so another
 * host fails with a ClassCastException.
 */
public class AssignmentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LTLDispatchServices.ResultListener {
    /**
     * Argument key for a serialized RowMovement. When it is absent, onCreateView falls back to
     * Utility.getCurrentMovement.
     */
    public static final String ARG_MOVEMENT = "movement";

    @BindView(R.id.offersListHeader) TextView mOffersHeader;
    @BindView(R.id.offersList) RecyclerView mOffersRecyclerView;
    @BindView(R.id.offersListFooter) TextView mOffersFooter;

    @BindView(com.tms.android.mcleod2015.R.id.recyclerView) RecyclerView mRecyclerView;
    /**
     * Both stop handlers call CallActivity.onStopSelected in the same way. This one passes isOffer
     * false and mClickHandler_offers passes true.
     */
    private AssignmentAdapter.AssignmentAdapterOnClickHandler mClickHandler;
    private AssignmentAdapter.AssignmentAdapterOnClickHandler mClickHandler_offers;
    private AssignmentAdapter assignmentAdapter;
    private AssignmentAdapter_Offered assignmentAdapter_offered;
    @BindView(com.tms.android.mcleod2015.R.id.swipeLayout) SwipeRefreshLayout mSwipeLayout;
    private AttemptLTLResendBroadcastReceiver mLTLResendBroadcastReceiver;
    private RowMovement mRowMovement;
    private AssignmentAdapter.AssignmentAdapterOnClickBeginTripHandler mBeginTripClickHandler;
    /**
     * Set by the begin-trip click handler just before its confirmation dialog opens, and read by
     * beginTripDialogClickListener when Yes is pressed, so it holds the stop that was tapped last.
     */
    private RowStop mBeginTrip;
    private AssignmentAdapter.AssignmentAdapterOnClickEndTripHandler mEndTripClickHandler;

    /** True if this Fragment was called via the My Loads selection page */
    private boolean wasCalledFromMyLoads;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public AssignmentListFragment() {
    }

    /**
     * On Yes, builds a stop report from the stop id and the host's latitude, longitude and GPS
     * accuracy, then sends it through LTLDispatchServices. This fragment is the listener, so the
     * outcome arrives in onDispatchServiceResult. Without a network it shows an error and
     * refreshes the offline indicator instead, and No does nothing.
     */
    private final DialogInterface.OnClickListener beginTripDialogClickListener = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface di, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    RowDriverStopReport report = new RowDriverStopReport(mBeginTrip.getId(), ((LmeDriverActivity) getActivity()).getLatitude(), ((LmeDriverActivity) getActivity()).getLongitude(), ((LmeDriverActivity) getActivity()).getGPSAccuracy());
                    report.update(mBeginTrip.getId(), ((LmeDriverActivity) getActivity()).getLatitude(), ((LmeDriverActivity) getActivity()).getLongitude(), ((LmeDriverActivity) getActivity()).getGPSAccuracy());
                    if (Util.isNetworkConnected(getActivity()))
                        LTLDispatchServices.beginTrip(getActivity(), report, AssignmentListFragment.this);
                    else {
                        Util.showDialogError(getActivity(), "Cannot begin trip unless connected to a network. \n\nPlease check your phone's wireless signal.");
                        ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Works like beginTripDialogClickListener, but reads mEndTrip and calls
     * LTLDispatchServices.endTrip.
     */
    private final DialogInterface.OnClickListener endTripDialogClickListener = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface di, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    RowDriverStopReport report = new RowDriverStopReport(mEndTrip.getId(), ((LmeDriverActivity) getActivity()).getLatitude(), ((LmeDriverActivity) getActivity()).getLongitude(), ((LmeDriverActivity) getActivity()).getGPSAccuracy());
                    report.update(mEndTrip.getId(), ((LmeDriverActivity) getActivity()).getLatitude(), ((LmeDriverActivity) getActivity()).getLongitude(), ((LmeDriverActivity) getActivity()).getGPSAccuracy());
                    if (Util.isNetworkConnected(getActivity()))
                        LTLDispatchServices.endTrip(getActivity(), report, AssignmentListFragment.this);
                    else {
                        Util.showDialogError(getActivity(), "Cannot end trip unless connected to a network. \n\nPlease check your phone's wireless signal.");
                        ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Set by the end-trip click handler before its dialog opens; endTripDialogClickListener reads
     * it on Yes.
     */
    private RowStop mEndTrip;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assignment_list, container, false);
        ButterKnife.bind(this, rootView);
        if (getArguments() != null) Util.dumpIntent(new Intent().putExtras(getArguments()));
        // An explicit movement in the arguments wins; otherwise the current movement is used. The
        // movement's isCurrent flag later decides the refresh path and what onStopSelected
        // receives.
        if (getArguments() != null && getArguments().containsKey(ARG_MOVEMENT)) mRowMovement = (RowMovement) getArguments().getSerializable(ARG_MOVEMENT);
        else mRowMovement = Utility.getCurrentMovement(getActivity());
        Log.d(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement=[" + mRowMovement + "]");
        // With no movement the bound view is returned without adapters, listeners or the resend
        // receiver.
        if (mRowMovement == null) {
            Log.e(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement is null, exiting.");
            return rootView;
        }
        // The flag only reaches AssignmentAdapter and defaults to false when the argument is
        // missing.
        if (getArguments() != null && getArguments().containsKey("calledFromMyLoads")) wasCalledFromMyLoads = getArguments().getBoolean("calledFromMyLoads", false);
        else wasCalledFromMyLoads = false;
        // Paired with Utility.setRefreshMovement, which onRefresh calls for an online current
        // movement.
        Utility.clearRefreshMovement(getActivity());

        // hide the search results bar; this Fragment doesn't need it
        View searchViewResultsBar = rootView.findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
        if (searchViewResultsBar != null) searchViewResultsBar.setVisibility(View.GONE);

        mSwipeLayout.setOnRefreshListener(this);
        // The various colours denote progress.
        mSwipeLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);

        // register the receiver that re-sends LTL transactions
        Log.e(Util.getTag(), "Starting LTL refresh BroadcastReceiver...");
        // Registered against the host activity; onDestroyView unregisters it and cancels its alarm
        // and job.
        mLTLResendBroadcastReceiver = new AttemptLTLResendBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.tms.android.action.ltlBroadcast");
        getActivity().registerReceiver(mLTLResendBroadcastReceiver, filter);
        // fire off the broadcast right away so a resend is attempted immediately
        Intent intent = new Intent("com.tms.android.action.ltlBroadcast");
        // The intent names the receiver class explicitly and carries immediate=true plus the
        // movement, so a resend is attempted now instead of waiting for a later trigger.
        intent.setComponent(new ComponentName(getActivity().getPackageName(), "com.tms.android.services.AttemptLTLResendBroadcastReceiver"));
        Bundle b = new Bundle();
        b.putBoolean("immediate", true);
        b.putSerializable("current_move", mRowMovement);
        intent.putExtras(b);
        getActivity().sendBroadcast(intent);
        Log.e(Util.getTag(), "LTL refresh BroadcastReceiver running.");

        // set layout for RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setup dividers in RecyclerView
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        // set layout for offers RecyclerView
        mOffersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The same divider decoration instance is added to both lists.
        mOffersRecyclerView.addItemDecoration(itemDecoration);

        // use ContextWrapper's CONTEXT for objects that need a context upon any screen rotation
        if (ContextWrapper.CONTEXT == null) ContextWrapper.CONTEXT = getActivity().getApplicationContext();

        // create the BeginTrip click handler and its OnClick action
        mBeginTripClickHandler = new AssignmentAdapter.AssignmentAdapterOnClickBeginTripHandler(){
            @Override public void onClick(RowStop stop) {
                // Stored before the dialog is shown, because the dialog listener reads mBeginTrip
                // rather than receiving the stop.
                mBeginTrip = stop;
                // set up a dialog box to confirm the pressed begin trip button, then continue depending on the resulting choice
                new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs).setMessage("Do you want to depart the begin trip?").setPositiveButton("Yes", beginTripDialogClickListener).setNegativeButton("No", beginTripDialogClickListener).show();
            }
        };
        // create the EndTrip click handler and its OnClick action
        mEndTripClickHandler = new AssignmentAdapter.AssignmentAdapterOnClickEndTripHandler() {
            @Override public void onClick(RowStop stop) {
                mEndTrip = stop;
                // set up a dialog box to confirm the pressed end trip button, then continue depending on the resulting choice
                new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs).setMessage("Do you want to arrive the end trip?").setPositiveButton("Yes", endTripDialogClickListener).setNegativeButton("No", endTripDialogClickListener).show();
            }
        };

        // pass the selected stop on to the hosting Activity
        mClickHandler = new AssignmentAdapter.AssignmentAdapterOnClickHandler() {
            @Override public void onClick(int position) {
                Log.d(Util.getTag(), "onClick: non-offers clicked.");
                ((CallActivity) getActivity()).onStopSelected(mRowMovement !=null && !mRowMovement.isCurrent() ? mRowMovement : null, position, false);
            }
        };
        // The adapters start with the movement chosen above; refreshAdapter later swaps in a new
        // one.
        assignmentAdapter = new AssignmentAdapter(getActivity(), mRowMovement, mClickHandler, mBeginTripClickHandler, mEndTripClickHandler, wasCalledFromMyLoads);

        //same deal for the offers list; handle the click to that particular stop
        mClickHandler_offers = new AssignmentAdapter.AssignmentAdapterOnClickHandler() {
            @Override public void onClick(int position) {
                Log.d(Util.getTag(), "onClick: OFFER clicked");
                ((CallActivity) getActivity()).onStopSelected(mRowMovement !=null && !mRowMovement.isCurrent() ? mRowMovement : null, position, true);
            }
        };
        assignmentAdapter_offered = new AssignmentAdapter_Offered(getActivity(), mRowMovement, mClickHandler_offers);

        mRecyclerView.setAdapter(assignmentAdapter);
        mOffersRecyclerView.setAdapter(assignmentAdapter_offered);
        // mRowMovement is known to be non-null here because of the early return above.
        showOffersViews();

        // For the current movement, the spinner is shown and the transaction log is replayed so
        // local changes apply. The movement is then re-read, because the replay can change it, and
        // refreshAdapter redraws the lists and hides the spinner.
        if (mRowMovement.isCurrent()) {
            mSwipeLayout.setRefreshing(true);
            Log.i(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement is current, replaying transaction log...");
            Utility.replayTransactionLog(getActivity());
            mRowMovement = Utility.getCurrentMovement(getActivity());
            Log.d(Util.getTag(), "AssignmentListFragment.onCreateView: mRowMovement set to [" + mRowMovement + "]");
            refreshAdapter();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the service has its own try, so a failure there still lets the job, the alarm
        // and the receiver be cleaned up below.
        try {
            getActivity().stopService(new Intent(getActivity(), AttemptLTLResendJobService.class));
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to stop AttemptLTLResendJobService. Please investigate.", e);
        }
        try {
            // cancel the Job and repeating alarm that attempt a resend
            AttemptLTLResendBroadcastReceiver.cancelJobScheduler(getActivity().getApplicationContext());
            // If any call in this block throws, the remaining ones are skipped and only the
            // exception is logged.
            mLTLResendBroadcastReceiver.cancelAlarm(getActivity().getApplicationContext());
            getActivity().unregisterReceiver(mLTLResendBroadcastReceiver);
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to deregister LTL Resend b-receiver. May just be null handling, but please investigate.", e);
        }
    }

    /**
     * Implemented by the host. isOffer tells whether the position came from the offered-stops list
     * or the regular list.
     */
    public interface CallActivity {
        void onStopSelected(RowMovement rowMovement, int position, boolean isOffer);
    }

    @Override
    public void onRefresh() {
        Log.i(Util.getTag(), "AssignmentListFragment: in onRefresh()");
        ((LmeActivity) getActivity()).updateOfflineIndicator();

        if (!((LmeActivity) getActivity()).mIsConnected) {
            Log.i(Util.getTag(), "AssignmentListFragment: offline, cannot refresh data");
            Utility.replayTransactionLog(getActivity());
            // Offline, a non-current movement is kept as it is; only a missing or current one is
            // reloaded from Utility.
            if (mRowMovement == null || mRowMovement.isCurrent()) mRowMovement = Utility.getCurrentMovement(getActivity());
            refreshAdapter();
            mSwipeLayout.setRefreshing(false);
        }
        else if (mRowMovement != null && !mRowMovement.isCurrent()) {
            Log.i(Util.getTag(), "AssignmentListFragment.onRefresh: Calling GetMovementByID().execute(id)");
            // download the movement with this mRowMovement.Id here
            new GetMovementByID().execute(mRowMovement.getId());
        } else {
            Log.i(Util.getTag(), "AssignmentListFragment.onRefresh: Calling Utility.setRefreshMovement()");
            Utility.setRefreshMovement(getActivity());
        }
    }


    /**
     * Only stores the movement; refreshAdapter must be called to show it.
     */
    public void setRowMovement(RowMovement rowMovement) {
        Log.d(Util.getTag(), "setRowMovement() called with: rowMovement = [" + rowMovement + "]");
        mRowMovement = rowMovement;
    }

    /**
     * A null movement leaves both adapters and the offers views untouched, but the spinner is
     * still stopped.
     */
    public void refreshAdapter() {
        Log.i(Util.getTag(), "AssignmentListFragment: in refreshAdapter()");
        if (mRowMovement != null) {
            assignmentAdapter.swap(mRowMovement);
            assignmentAdapter_offered.swap(mRowMovement);
            showOffersViews();
        }

        if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(Boolean.FALSE);
    }

    private void showOffersViews() {
        // For example, a movement with 2 offered stops shows the offers header, list and footer,
        // and one with 0 offered stops hides all three with GONE, so they take no space.
        int visibility = (mRowMovement.getOfferedStops().size() > 0 ? View.VISIBLE : View.GONE);
        // make offered views visible if movement contains offered stops
        mOffersHeader.setVisibility(visibility);
        mOffersRecyclerView.setVisibility(visibility);
        mOffersFooter.setVisibility(visibility);
    }

    @Override
    public void onDispatchServiceResult(boolean result, String message) {
        Log.d(Util.getTag(), "onDispatchServiceResult() called with: result = [" + result + "], message = [" + message + "]");
        if (result) Snackbar.make(mSwipeLayout, message, Snackbar.LENGTH_SHORT).show();
        else if (getActivity() != null) new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs).setTitle("Error").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface di, int which) { }
        }).create().show();
        else Log.e(Util.getTag(), "AssignmentListFragment: onDispatchServiceResult: " + message);
    }

    /**
     * params[0] is the movement id. On success the background thread replaces mRowMovement with
     * the downloaded row, and onPostExecute redraws the lists.
     */
    class GetMovementByID extends AsyncTask<String, Void, Boolean> {

        private String mToastMessage = "";
        private boolean logout;

        @Override
        protected void onPreExecute() {
            mSwipeLayout.setRefreshing(Boolean.TRUE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A detached fragment has no context for the request, so the task returns false and
            // onPostExecute only stops the spinner.
            if (getActivity() == null) return Boolean.FALSE;
            try {
                HttpRequest request = TmsHttpRequest.get(getActivity(), "/movements/" + params[0], null);
                if (!request.isBodyEmpty()) {
                    // Only the first parsed row is used. An empty result set falls through to
                    // false with no message.
                    List<?> rows = new OneRingParser().parseDataSet(request.body(), RowMovement.class);
                    if (!rows.isEmpty()) {
                        mRowMovement = (RowMovement) rows.get(0);
                        return Boolean.TRUE;
                    }
                }
                else if (request.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    mToastMessage = "Network error. Logging out.";
                    Utility.logout(getActivity());
                    logout = Boolean.TRUE;
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Exception getting movement details for ID [" + params[0] + "]", e);
                // The toast text is kept for onPostExecute, because a Toast can only be shown from
                // the UI thread.
                mToastMessage = "Network error: [" + e.getMessage() + "]. Please retry.";
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground. It stops the spinner, redraws on
            // success, shows any pending message, and then starts the logout wait task if
            // doInBackground logged out.
            mSwipeLayout.setRefreshing(Boolean.FALSE);
            if (result && getActivity() != null) refreshAdapter();
            if (!mToastMessage.isEmpty() && getActivity() != null) {
                Toast.makeText(getActivity(), mToastMessage, Toast.LENGTH_LONG).show();
                mToastMessage = "";
            }
            // Utility.logout already ran in the background; WaitForLogoutTask is started only
            // while the fragment is still attached.
            if (getActivity() != null && logout) new LmeActivity.WaitForLogoutTask(getActivity()).execute();
        }
    }
}
