/*
 * Shows one group of stops from a movement as a detail card with location, contact, appointment,
 * dates, freight totals and the group's bills of lading, plus menu actions to arrive, depart,
 * report a failure, add a BOL, or accept or decline offered stops. onCreate settles the movement,
 * the group index and the offer mode from the saved state, the arguments or shared preferences.
 * When the movement is current, onResume runs refreshAdapter, which reloads the group through
 * getStopList, fills the card in setupCard, swaps the list adapter and rebuilds the menu.
 * onPrepareOptionsMenu reloads the group again and shows each action only when every stop in it
 * allows that action. Chosen actions go to LTLDispatchServices or a confirmation screen, and
 * results come back through onDispatchServiceResult, which can finish the host activity.
 */
package com.tms.android.ltldrivers;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.adapters.AssignmentAdapter;
import com.tms.android.ltldrivers.adapters.GroupedStopsAdapter;
import com.tms.android.models.RowDriverStopReport;
import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Hosted only by an LmeDriverActivity, since onCreateView casts the activity to it; it passes
 * itself as the result listener for each dispatch request it sends.
 */
public class GroupedStopsDetailFragment extends Fragment implements LTLDispatchServices.ResultListener {
    /**
     * Bundle key for the serialized movement; read in onCreate and written in onSaveInstanceState.
     */
    public static final String ARG_MOVEMENT = "movement";
    private RowMovement mRowMovement;
    /**
     * Bundle key whose presence in onCreate marks the position as an index into offered groups
     * instead of assigned ones.
     */
    public static final String POSITION_OFFERS = "position_offers";
    /**
     * Used both as a bundle key and as the shared-preference key that getStopList writes and
     * onCreate falls back to.
     */
    public static final String POSITION = "position";
    /**
     * Bundle and shared-preference key for the offer mode; when present in the bundle it overrides
     * the mode inferred from the position key.
     */
    public static final String IS_OFFER = "is_offers";
    /**
     * Index of the shown group in the list returned by AssignmentAdapter.createSortedStopGroups.
     */
    private int mPosition;
    private boolean mIsOffer = false;
    private GroupedStopsAdapter mGroupedStopsAdapter;
    private GroupedStopsAdapter.GroupedStopsAdapterOnClickHandler mOnClickHandler;
    @BindView(R.id.cardBack)
    CardView mBackground;
    private LmeDriverActivity mActivity;
    @BindView(R.id.tvLocationName)
    TextView mTvLocationName;
    @BindView(R.id.tvLocationAddress)
    TextView mTvLocationAddress;
    @BindView(R.id.tvAppt)
    TextView mTvAppt;
    @BindView(R.id.tvStopType)
    TextView mTvStopType;
    @BindView(R.id.tvDates)
    TextView mTvDates;
    @BindView(R.id.tvContactName)
    TextView mTvContactName;
    @BindView(R.id.tvContactPhone)
    TextView mTvContactPhone;
    @BindView(R.id.stopList)
    RecyclerView mRecyclerViewStops;
    @BindView(R.id.tvPieces)
    TextView mTvPieces;
    @BindView(R.id.tvWeight)
    TextView mTvWeight;
    @BindView(R.id.tvSpots)
    TextView mTvSpots;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout mLayout;
    @BindView(R.id.btnAddBOLAction)
    ImageButton mAddBOLButton;
    @BindView(R.id.tvBolHeader)
    TextView mTvBOLHeader;
    /**
     * Stops of the shown group, reloaded by getStopList; element 0 supplies the card's location,
     * contact and the report's stop id.
     */
    private List<RowStop> mStopList;
    /**
     * Set when the depart request is sent, so a successful result finishes the activity.
     */
    private boolean mDeparted;
    /**
     * Set once an accept or decline request is sent; while either is true, getStopList and
     * refreshAdapter return early, and a failed result clears both.
     */
    private boolean mAccepting;
    private boolean mDeclining;
    /**
     * Once true, refreshAdapter returns at once; nothing in this class sets it back to false.
     */
    private boolean mAbortRefreshing = false;
    /**
     * Built in setupCard from the first stop and updated at the start of onOptionsItemSelected, so
     * setupCard must have run before an action is chosen.
     */
    private RowDriverStopReport mStopReport;
    /**
     * True from the moment the failure confirmation screen is opened until this fragment resumes.
     */
    private boolean mIsServiceFailure;

    /**
     * Extra key carrying the stop picked by getNewBOLPreviousStop to the confirmation screen.
     */
    public static final String NEW_BOL_PREVIOUS_STOP = "prevStop";
    /**
     * Passed on to createSortedStopGroups together with the offer mode.
     */
    private boolean wasCalledFromMyLoads;
    /**
     * Public no-argument constructor, required for the framework to recreate the fragment; state
     * arrives through the arguments or saved bundle instead.
     */
    public GroupedStopsDetailFragment(){}
    /**
     * Request code for the confirmation screen started from the add-BOL button.
     */
    public static final int ADD_BOL = 100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Util.getTag(), "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);




        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);

        // On first creation there is no saved state, so the arguments bundle is read with the same
        // keys; on recreation the values written by onSaveInstanceState win.
        if (null == savedInstanceState) {
            savedInstanceState = getArguments();
        }

        // Dump the savedInstanceState bundle for debugging.
        Log.d(Util.getTag(), "onCreate: received bundle:");
        if (null != savedInstanceState) {
            Util.dumpIntent(new Intent().putExtras(savedInstanceState));
        }

        // Without a movement key, the current movement from Utility is shown.
        if ((null != savedInstanceState) && savedInstanceState.containsKey(ARG_MOVEMENT)) {
            mRowMovement = (RowMovement) savedInstanceState.getSerializable(ARG_MOVEMENT);
        } else {
            mRowMovement = Utility.getCurrentMovement(getActivity());
        }

        // POSITION is checked before POSITION_OFFERS. For example, arguments holding only
        // POSITION_OFFERS=2 give mPosition 2 in offer mode; with neither key, the position last
        // saved to preferences is used, defaulting to 0.
        if ((null != savedInstanceState) && savedInstanceState.containsKey(POSITION)) {
            mPosition = savedInstanceState.getInt(POSITION);
            mIsOffer = false;
        }else if ((null != savedInstanceState) && savedInstanceState.containsKey(POSITION_OFFERS)) {
            mPosition = savedInstanceState.getInt(POSITION_OFFERS);
            mIsOffer = true;
        } else {
            mPosition = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(POSITION, 0);
            mIsOffer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(IS_OFFER, false);
        }
        // An explicit IS_OFFER entry overrides the mode chosen above, so a bundle with POSITION=1
        // and IS_OFFER=true yields group 1 in offer mode.
        if ((null != savedInstanceState) && savedInstanceState.containsKey(IS_OFFER)){
            mIsOffer = savedInstanceState.getBoolean(IS_OFFER);
        }
        // calledFromMyLoads is read only from the bundle. onSaveInstanceState writes it, so it
        // survives recreation.
        if ((null != savedInstanceState) && savedInstanceState.containsKey("calledFromMyLoads")) {
            wasCalledFromMyLoads = savedInstanceState.getBoolean("calledFromMyLoads", false);
        } else {
            wasCalledFromMyLoads=false;
        }
    }

    /**
     * Reloads the shown group from the movement and decides whether the add-BOL button may appear;
     * refreshAdapter and onPrepareOptionsMenu both call it, so it runs on every refresh and every
     * menu preparation.
     */
    void getStopList() {
        Log.d(Util.getTag(), "getStopList() called");

        // Without an activity there is no context for preferences or grouping, and the abort flag
        // makes later refreshAdapter calls return as well.
        if (null == getActivity()) {
            Log.d(Util.getTag(), "getStopList: aborting because parent activity is null");
            mAbortRefreshing = true;
            return;
        }

        // Keeps the current group while an accept or decline is pending; the abort flag also makes
        // every later refreshAdapter call return.
        if (mAccepting || mDeclining) {
            Log.d(Util.getTag(), "getStopList: aborting because in the middle of accepting or declining");
            mAbortRefreshing = true;
            return;
        }

        try {
            // Stores the position so onCreate can fall back to it when no bundle carries one.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt(POSITION, mPosition);
            editor.apply();
            final List<? extends List<RowStop>> sortedInformation = AssignmentAdapter.createSortedStopGroups(mRowMovement, getActivity(), mIsOffer,wasCalledFromMyLoads);
            // mPosition must fall within the returned list; an out-of-range index throws and is
            // handled by the catch below.
            mStopList = sortedInformation.get(mPosition);
            // Hidden first, then shown only if the first stop is a pickup and at least one stop is
            // both available and arrived; setupCard hides it again when the movement is not
            // current.
            mAddBOLButton.setVisibility(View.GONE);
            if (mStopList.get(0).isPickup()) {
                //only allow access to edit/add BOL to pickup stops

                //can only add bol information under certain circumstances
                for (RowStop stop : mStopList) {
                    if (stop.isAvailable() && stop.hasArrived()) {
                        mAddBOLButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Throwable x) {
            Log.e(Util.getTag(), "Unable to get stop list. Jumping back to assignment list...", x);
            if (getActivity() != null) {
                mAbortRefreshing = true;
                Utility.returnToAssignmentListWithRefresh(getActivity());
            }
        }
    }


    /**
     * Only replaces the movement; the card and list change on the next refreshAdapter.
     */
    public void setRowMovement(RowMovement rowMovement) {
        Log.d(Util.getTag(), "setRowMovement() called with: rowMovement = [" + rowMovement + "]");
        mRowMovement = rowMovement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(Util.getTag(), "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");

        View rootView = inflater.inflate(R.layout.fragment_grouped_stops_detail, container, false);
        // Must come before any use of the bound fields below.
        ButterKnife.bind(this, rootView);
        // Throws ClassCastException if the host is any other activity type.
        mActivity = (LmeDriverActivity) getActivity();
        mRecyclerViewStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewStops.addItemDecoration(dividerItemDecoration);

        // Tapping a stop opens its bill of lading with the stop, the movement and the stop's order
        // within that movement.
        mOnClickHandler = new GroupedStopsAdapter.GroupedStopsAdapterOnClickHandler() {
            @Override
            public void onClick(RowStop rowStop) {

                Intent stopIntent = new Intent(getActivity(), BillOfLadingActivity.class);
                stopIntent.putExtra("stop", rowStop);
                stopIntent.putExtra("movement", mRowMovement);
                stopIntent.putExtra("order", rowStop.getStopOrder(mRowMovement));

                startActivity(stopIntent);
            }


        };
        mGroupedStopsAdapter = new GroupedStopsAdapter(getActivity(), mBackground, mStopList, mOnClickHandler);
        mRecyclerViewStops.setAdapter(mGroupedStopsAdapter);
        return rootView;
    }

    /**
     * Fills the card from the first stop, totals the freight of every stop in the group, and
     * builds mStopReport, which the menu actions rely on.
     */
    private void setupCard() {
        Log.d(Util.getTag(), "setupCard() called");

        // Nothing to show yet, so mStopReport keeps its previous value.
        if (null == mStopList) {
            Log.i(Util.getTag(), "GroupedStopsDetailFragment.setupCard: aborting with empty stop list.");
            return;
        }

        if (null == RowUsers.getCurrentUser()) {
            Log.i(Util.getTag(), "GroupedStopsDetailFragment.setupCard: aborting with no logged-in user.");
            return;
        }

        BigDecimal totalWeight = BigDecimal.ZERO;
        int totalPieces = 0;
        int totalSpots = 0;
        final RowStop rowStop = mStopList.get(0);
        if (rowStop != null) {
            // The report takes the first stop's id and the activity's current latitude, longitude
            // and accuracy.
            mStopReport = new RowDriverStopReport(rowStop.getId(), mActivity.getLatitude(),
                    mActivity.getLongitude(), mActivity.getGPSAccuracy());

            mTvLocationName.setText(rowStop.getLocationName());
            mTvStopType.setText(rowStop.getStopTypeDescription());
            mTvLocationAddress.setText(getString(R.string.newline_seperator,
                    rowStop.getAddr1(), rowStop.getCityStateZip()));
            // Coloured as a link because tapping it opens the map for this stop.
            mTvLocationAddress.setTextColor(getActivity().getResources().getColor(R.color.link_blue));
            mTvLocationAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.launchMap(getActivity(), rowStop);
                }
            });
            mTvDates.setText(AssignmentAdapter.getDates(getActivity(), mStopList));

            if (rowStop.isApptRequired()) {
                mTvAppt.setVisibility(View.VISIBLE);
            } else {
                mTvAppt.setVisibility(View.GONE);
            }

            // An empty name or phone hides its view instead of leaving a blank line.
            if (!Util.isEmptyString(rowStop.getContactName())) {
                mTvContactName.setText(rowStop.getContactName());
            } else {
                mTvContactName.setVisibility(View.GONE);
            }
            if (!Util.isEmptyString(rowStop.getContactPhone())) {
                mTvContactPhone.setText(rowStop.getContactPhone());
                mTvContactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the dialer with the number filled in; ACTION_DIAL needs no call
                        // permission.
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rowStop.getContactPhone()));
                        getActivity().startActivity(phoneIntent);
                    }
                });
            } else {
                mTvContactPhone.setVisibility(View.GONE);
            }
            // This runs after getStopList, so a non-current movement hides the button whatever
            // getStopList decided.
            if (mRowMovement == null || !mRowMovement.isCurrent()) {
                mAddBOLButton.setVisibility(View.GONE);
            }
            mAddBOLButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pickup stop that is neither completed nor failed blocks adding another
                    // BOL; delivery stops are not checked.
                    boolean stopIsMissingInformation = false;
                    for (int i = 0; i < mStopList.size(); i++) {
                        RowStop stop = mStopList.get(i);
                        if (stop.isPickup() && !stop.getBoolean("__hasCompleted", false) && !stop.getBoolean("__hasFailed", false)) {
                            stopIsMissingInformation = true;
                            break;
                        }
                    }
                    if (stopIsMissingInformation) {//warn if incomplete bols
                        Util.showDialogError(getActivity(), "You must complete all orders at this location before adding a new one.");
                    } else {
                        // The confirmation screen gets the first stop's order and the stop from
                        // getNewBOLPreviousStop, and it reports back under ADD_BOL.
                        Intent confirmIntent = new Intent(getActivity(), ConfirmationActivity.class);
                        confirmIntent.putExtra("confirm_type", ConfirmationFragment.COMPLETE_PICKUP);
                        confirmIntent.putExtra("order", rowStop.getStopOrder(mRowMovement));
                        confirmIntent.putExtra(NEW_BOL_PREVIOUS_STOP, getNewBOLPreviousStop());

                        startActivityForResult(confirmIntent, ADD_BOL);
                    }
                }
            });
        }
        // Stops without a freight group are skipped. For example, groups of 3 pieces, 1 spot, 120
        // weight and 2 pieces, 1 spot, 80.5 weight give 5 pieces, 2 spots and 200.5.
        for (RowStop stop : mStopList) {
            final RowFreightGroup rowFreightGroup = stop.getFreightGroup(mRowMovement);
            if (null != rowFreightGroup) {
                totalPieces += rowFreightGroup.getPieces();
                totalSpots += rowFreightGroup.getSpots();
                totalWeight = totalWeight.add(rowFreightGroup.getWeight());
            }

        }
        mTvPieces.setText(getResources().getQuantityString(R.plurals.total_pieces_plurals, totalPieces, totalPieces));
        // The weight plural is picked by value: compareTo ignores scale, so 1.00 counts as one and
        // takes the singular form, while 0 or 2.5 pass quantity 2.
        mTvWeight.setText(getResources().getQuantityString(R.plurals.total_weight_plurals,
                (totalWeight.compareTo(BigDecimal.ONE) == 0) ? 1 : 2, totalWeight));
        mTvSpots.setText(getResources().getQuantityString(R.plurals.total_spots_plurals, totalSpots, totalSpots));

    }

    /**
     * Returns the stop in the group the driver reached last, or null when none has an actual
     * arrival. Stops without an arrival are skipped; a stop replaces the current pick if it
     * arrived later, or arrived at the same time and departed later when both departures are set.
     */
    private RowStop getNewBOLPreviousStop() {
        Log.d(Util.getTag(), "getNewBOLPreviousStop() called");
        RowStop previousStop = null;
        if (mStopList.isEmpty()) {
            return previousStop;
        }
        for (int i = 0; i < mStopList.size(); i++) {
            boolean updateStop = false;
            boolean hasLaterArrivalTime = false;
            boolean hasSameArrivalTime = false;
            boolean hasLaterDepartureTime = false;
            RowStop currentStop = mStopList.get(i);
            Date currentStopArrivalTime = currentStop.getActualArrival();
            Date currentStopDepartureTime = currentStop.getActualDeparture();
            if (currentStopArrivalTime != null) {//if current stop has had arrival time set
                if (previousStop == null) {
                    updateStop = true;
                } else {//if previous stop is being compared
                    // previousStop only ever holds a stop with an arrival, so its arrival is not
                    // null here. Example: A arrives 10:00 and departs 10:30, B arrives 10:00 and
                    // departs 10:45, so B wins; if B had no departure, A would stay, because ties
                    // keep the earlier stop.
                    hasLaterArrivalTime = currentStopArrivalTime.after(previousStop.getActualArrival());
                    hasSameArrivalTime = currentStopArrivalTime.equals(previousStop.getActualArrival());
                    hasLaterDepartureTime = ((currentStopDepartureTime != null && previousStop.getActualDeparture() != null) && currentStopDepartureTime.after(previousStop.getActualDeparture()));
                    if (hasLaterArrivalTime || (hasSameArrivalTime && hasLaterDepartureTime)) {
                        updateStop = true;
                    }
                }
                if (updateStop) {
                    previousStop = currentStop;
                }
            }
        }
        return previousStop;
    }

    @Override
    public void onResume() {
        Log.d(Util.getTag(), "onResume() called");
        super.onResume();
        // The confirmation screen sends any service failure itself, so the flag is cleared on
        // return.
        mIsServiceFailure = false;
        if (mRowMovement != null && mRowMovement.isCurrent()) {
            // Fetches the current movement again instead of reusing the held one, then redraws
            // from it.
            setRowMovement(Utility.getCurrentMovement(getActivity()));
            refreshAdapter();
        }
    }

    /**
     * The order matters: getStopList sets mStopList, setupCard and swap read it, setBOLHeader
     * counts the adapter after the swap, and invalidating the menu makes onPrepareOptionsMenu
     * reconsider the actions.
     */
    void refreshAdapter() {
        Log.d(Util.getTag(), "refreshAdapter() called");

        if (mAbortRefreshing) {
            Log.e(Util.getTag(), "GroupedStopsDetailFragment.refreshAdapter(): mAbortRefreshing set! Exiting.");
            return;
        }

        if (null == getActivity()) {
            Log.e(Util.getTag(), "GroupedStopsDetailFragment.refreshAdapter(): Called with no activity! Exiting.");
            return;
        }

        if (mAccepting || mDeclining) {
            Log.e(Util.getTag(), "GroupedStopsDetailFragment.refreshAdapter(): Called while accepting or declining! Exiting.");
            return;
        }

        getStopList();
        setupCard();
        mGroupedStopsAdapter.swap(mRowMovement, mStopList);
        setBOLHeader();

        getActivity().invalidateOptionsMenu();
    }

    private void setBOLHeader() {
        Log.d(Util.getTag(), "setBOLHeader() called");
        // Counts adapter rows, not stops, so the header matches whatever swap produced.
        int numBols = mGroupedStopsAdapter.getItemCount();
        mTvBOLHeader.setText(getResources().getQuantityString(R.plurals.total_bols_plurals, numBols, numBols));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(Util.getTag(), "onCreateOptionsMenu() called with: menu = [" + menu + "], inflater = [" + inflater + "]");
        if (null == mRowMovement) {
            Log.d(Util.getTag(), "onCreateOptionsMenu: mRowMovement is null, aborting.");
            return;
        }


        // Only fill the menu when the movement is current.
        Log.d(Util.getTag(), "onCreateOptionsMenu: mRowMovement.isCurrent() is " + mRowMovement.isCurrent() + ", " + (mRowMovement.isCurrent() ? "returning " : "aborting ") + " menu.");
        if (mRowMovement.isCurrent()) {
            // Move is current, so show the menu.
            inflater.inflate(R.menu.menu_grouped_stops_detail, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(Util.getTag(), "onPrepareOptionsMenu() called with: menu = [" + menu + "]");
        super.onPrepareOptionsMenu(menu);

        // Hide the menu items, depending on the status of the movement and the stop group.
        getStopList(); // To refresh the local stop group list.

        // The movement status must equal "P" for any action to be offered.
        if (null == mStopList || !"P".equals(mRowMovement.getStatus())) {
            // No group, or movement not in progress, so hide all options.
            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: Null mStopList OR mRowMovement not in progress, hiding all options.");
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(Boolean.FALSE);
            }
        } else {
            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: checking flags.");
            // This loop only logs each stop's flags; visibility is decided in the loop below.
            for (int stopIndex = 0; stopIndex < mStopList.size(); stopIndex++) {
                RowStop rowStop = mStopList.get(stopIndex);
                String stopDebugInfo = ":  mRowStop: [" + rowStop + "]; ";
                if (null != rowStop) {
                    stopDebugInfo += "\n    canFail: [" + rowStop.canFail() + "], canArrive: [" + rowStop.canArrive() + "]; canDepart: [" + rowStop.canDepart() + "].";
                }
                Log.d(Util.getTag(), stopDebugInfo);
            }
            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: done checking.");

            Log.d(Util.getTag(), "GroupedStopsDetailFragment.onPrepareOptionsMenu: menu size=[" + menu.size() + "].");
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(true);
                Log.d(Util.getTag(), "Showed menu [" + menu.getItem(i) + "].");
                switch (menu.getItem(i).getItemId()) {
                    case R.id.action_accept_offer:
                    case R.id.action_decline_offer:
                        // Single accept and decline show only for a group of exactly one offered
                        // stop; a group of two hides them.
                        if ((mStopList.size() > 1) || ((mStopList.size() == 1) && !mStopList.get(0).isOffered())) {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                            Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                        }
                        break;
                    case R.id.action_accept_offer_all:
                    case R.id.action_decline_offer_all:
                        // The all versions need more than one stop with every stop offered; one
                        // unoffered stop among three hides the item.
                        if ((mStopList.size() > 1)) {
                            for (RowStop stop : mStopList) {
                                if (!stop.isOffered()) {
                                    menu.getItem(i).setVisible(Boolean.FALSE);
                                    Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                                }
                            }
                        } else {
                            menu.getItem(i).setVisible(Boolean.FALSE);
                            Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                        }
                        break;
                    case R.id.action_mark_arrived:
                        // Arrive, failure and depart each show only if every stop in the group
                        // allows them; one stop that cannot arrive hides arrive for the whole
                        // group.
                        for (RowStop stop : mStopList) {
                            if (!stop.canArrive()) {
                                menu.getItem(i).setVisible(Boolean.FALSE);
                                Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                            }
                        }
                        break;
                    case R.id.action_report_service_failure:
                        for (RowStop stop : mStopList) {
                            if (!stop.canFail()) {
                                menu.getItem(i).setVisible(Boolean.FALSE);
                                Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                            }
                        }
                        break;
                    case R.id.action_mark_departed:
                        for (RowStop stop : mStopList) {
                            if (!stop.canDepart()) {
                                menu.getItem(i).setVisible(Boolean.FALSE);
                                Log.d(Util.getTag(), "Hid menu [" + menu.getItem(i) + "].");
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(Util.getTag(), "onOptionsItemSelected() called with: item = [" + item + "]");

        boolean isGrouping = mStopList.size() > 1;
        Log.d(Util.getTag(), "onOptionsItemSelected: isGrouping=" + isGrouping);

        // Refreshes the report with current GPS data so the request carries the position at the
        // time of the tap.
        mStopReport.update(mStopList.get(0).getId(), mActivity.getLatitude(), mActivity.getLongitude(), mActivity.getGPSAccuracy());
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_mark_arrived:
                // The request is sent only when showDriverReportAlert returns false for the
                // report's validity result.
                if (!mActivity.showDriverReportAlert(mStopReport.isValid(getActivity()))) LTLDispatchServices.arrive(getActivity(), mStopReport, this, isGrouping);
                return true;
            case R.id.action_mark_departed:
                // mDeparted is set only when the depart request is sent.
                if (!mActivity.showDriverReportAlert(mStopReport.isValid(getActivity()))) {
                    mDeparted = Boolean.TRUE;
                    LTLDispatchServices.depart(getActivity(), mStopReport, this, isGrouping);
                }
                return true;
            case R.id.action_report_service_failure:
                // The flag is set before the confirmation screen opens and cleared when this
                // screen resumes. This fragment never launches the failure request itself.
                mIsServiceFailure = Boolean.TRUE;
                Intent serviceFailIntent = new Intent(getActivity(), ConfirmationActivity.class);
                serviceFailIntent.putExtra("confirm_type", ConfirmationFragment.SERVICE_FAILURE);
                serviceFailIntent.putExtra("is_grouped", isGrouping);
                serviceFailIntent.putExtra("stop", mStopList.get(0));
                startActivity(serviceFailIntent);
                return true;
            case R.id.action_accept_offer:
                // Accept and decline require a network connection; the boolean argument picks the
                // single stop or the whole group, and the flag set after sending holds off
                // refreshes until the result arrives.
                if (Util.isNetworkConnected(getActivity())) {
                    LTLDispatchServices.acceptOffer(getActivity(), mStopReport, this, false);
                    mAccepting = true;
                } else {
                    // Offline: show an error, update the offline indicator and report the item as
                    // not handled.
                    Util.showDialogError(getActivity(), "Cannot accept offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                    ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
                    return false;
                }
                return true;
            case R.id.action_accept_offer_all:
                if (Util.isNetworkConnected(getActivity())) {
                    LTLDispatchServices.acceptOffer(getActivity(), mStopReport, this, true);
                    mAccepting = true;
                } else {
                    Util.showDialogError(getActivity(), "Cannot accept offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                    ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
                    return false;
                }
                return true;
            case R.id.action_decline_offer:
                if (Util.isNetworkConnected(getActivity())) {
                    LTLDispatchServices.declineOffer(getActivity(), mStopReport, this, false);
                    mDeclining = true;
                } else {
                    Util.showDialogError(getActivity(), "Cannot decline offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                    ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
                    return false;
                }
                return true;
            case R.id.action_decline_offer_all:
                if (Util.isNetworkConnected(getActivity())) {
                    LTLDispatchServices.declineOffer(getActivity(), mStopReport, this, true);
                    mDeclining = true;
                } else {
                    Util.showDialogError(getActivity(), "Cannot decline offered stops unless connected to a network. \n\nPlease check your phone's wireless signal.");
                    ((LmeDriverActivity) getActivity()).updateOfflineIndicator();
                    return false;
                }
                return true;
            default:
                // Any other item goes to the framework's default handling.
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onDispatchServiceResult(boolean result, String message) {
        Log.d(Util.getTag(), "onDispatchServiceResult() called with: result = [" + result + "], message = [" + message + "]");

        if (result) {
            //Post the message as a snack bar
            Snackbar.make(mLayout, message, Snackbar.LENGTH_SHORT).show();

            if (mDeparted || mAccepting || mDeclining || mIsServiceFailure) {
                if (null != getActivity()) {
                    // If we're done processing a departure, accept, decline or service failure, we close this activity.
                    getActivity().finish();
                }
            }
        } else {
            // Clearing these lets refreshes run again; the dialog's OK button only dismisses it.
            mAccepting = false;
            mDeclining = false;
            if (null != getActivity()) {
                AlertDialog finishedCall = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs)
                        .setTitle("Error")
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                finishedCall.show();
            } else {
                // With no activity to host a dialog, the error is only logged.
                Log.e(Util.getTag(), "GroupedStopsDetailFragment: onDispatchServiceResult: " + message);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(Util.getTag(), "onSaveInstanceState() called with: outState = [" + outState + "]");

        super.onSaveInstanceState(outState);

        // Dump the outState bundle for debugging.
        Log.d(Util.getTag(), "onSaveInstanceState: outState bundle:");
        // Dumped before the keys below are added, so only what the superclass wrote is logged.
        Util.dumpIntent(new Intent().putExtras(outState));

        // Exactly one position key is written, and onCreate infers the offer mode from it.
        // IS_OFFER is written as well and takes precedence. The movement and calledFromMyLoads
        // are saved too.
        if(mIsOffer){
            outState.putInt(POSITION_OFFERS, mPosition);
        }else{
            outState.putInt(POSITION, mPosition);
        }
        outState.putBoolean(IS_OFFER, mIsOffer);
        // A null movement is left out, so onCreate falls back to the current movement.
        if (mRowMovement != null) {
            outState.putSerializable(ARG_MOVEMENT, mRowMovement);
        }
        outState.putBoolean("calledFromMyLoads", wasCalledFromMyLoads);
    }
}
