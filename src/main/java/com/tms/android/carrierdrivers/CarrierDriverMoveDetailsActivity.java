/*
 * Shows one movement to a carrier driver in two pager tabs: a detail page for the stop to act on
 * next, and a list of all stops. onCreate takes the movement from the "data" extra, or fetches it
 * with GetMovementTask when only "moveId" is given. Both paths end in finishLoadingMoveInfo, which
 * builds the pager and sets the title, so mRowMovement must be set before it runs.
 * NextStopFragment reads the movement back through getMove, picks a stop, fills its views and
 * starts background tasks for the distance, notes and reference numbers. A successful manual
 * arrive or depart records the time on the stop and calls finishLoadingMoveInfo again, which
 * rebuilds the tabs.
 */
package com.tms.android.carrierdrivers;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.arrivedepart.ArriveDepartUtil;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.imaging.CreateImageActivity_NewUI;
import com.tms.android.imaging.ImagingPerms;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.mc.McMessageUtil;
import com.tms.android.mcleod2015.R;
import com.tms.android.mobilemessage.MobileMessageListActivity;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.ReferenceNumberParser;
import com.tms.android.parsers.StopNoteParser;
import com.tms.android.services.PositionTrackerService;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Activity showing the details of a movement for a carrier driver
 */
public class CarrierDriverMoveDetailsActivity extends LmeCarrierDriverActivity {
    /**
     * Passed to setContentView with the layout. The fragment's image-capture intent sends the same
     * literal value as functionalArea.
     */
    public final String functionalArea = "D";
    /**
     * Bound by ButterKnife.bind(this) in onCreate and null before that call.
     */
    @BindView(R.id.view_pager) ViewPager mViewPager;
    /**
     * Set either from the intent or by GetMovementTask. finishLoadingMoveInfo and the fragment
     * both dereference it without checks.
     */
    private RowMovement mRowMovement;
    /**
     * Request code the fragment passes when it launches signature capture.
     */
    static final int SIGNATURE_REQUEST = 1;


    /**
     * Read once in onCreate. The fragment unboxes it to decide whether stop actions are wired and
     * shown.
     */
    private Boolean mIsCalledFromPreassignments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tms.android.R.layout.activity_view_pager,true,functionalArea);
        // Must follow setContentView so the view_pager id exists in the content view when binding
        // runs.
        ButterKnife.bind(this);

        mIsCalledFromPreassignments = getIntent().getBooleanExtra("calledFromPreassignments", false);

        // With "data" the movement is already in the intent and the pager is built at once. With
        // only "moveId" the pager waits for the fetch. With neither extra, nothing is loaded and
        // the screen stays empty.
        if (getIntent().hasExtra("data")) {
            mRowMovement = (RowMovement)getIntent().getSerializableExtra("data");
            finishLoadingMoveInfo();
        } else if (getIntent().hasExtra("moveId")) {
            // The fetch runs off the main thread. On success, onPostExecute sets mRowMovement and
            // then calls finishLoadingMoveInfo.
            new GetMovementTask().execute(getIntent().getStringExtra("moveId"));
        }

    }

    /**
     * Called from onCreate, from GetMovementTask and after an arrive or depart succeeds. Each call
     * creates a new adapter and new fragments.
     */
    protected void finishLoadingMoveInfo() {
        setupViewPager(mViewPager);
        // Connects the inherited tab bar to the pager so each page gets a tab titled by the
        // adapter.
        mTabLayout.setupWithViewPager(mViewPager);

        // Same stop choice as the fragment: the first uncleared stop, else the destination stop.
        RowStop highlightStop = mRowMovement.getNextUnclearedStop();
        if (highlightStop == null) {
            highlightStop = mRowMovement.getDestinationStop();
        }

        // The title uses manifest_id and falls back to the chosen stop's order_id, or to an empty
        // string when there is no stop. For example, no manifest_id and an order_id of 1234 gives
        // "Load 1234".
        String heading = "Load " + mRowMovement.getString("manifest_id", highlightStop != null ? highlightStop.getString("order_id") : "");
        setTitle(heading);
    }




    /**
     * Pages are added in a fixed order: next stop at index 0 and all stops at index 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Next Stop Tab
        Fragment nextStopFrag = new NextStopFragment();
        adapter.addFragment(nextStopFrag, getString(com.tms.android.R.string.next_stop));

        // Stops List Tab
        StopsListFragment allStopsFrag = new StopsListFragment();
        String tabLabel = getString(com.tms.android.R.string.all_stops);
        // A newly constructed StopsListFragment may not have an adapter yet; then the tab label
        // has no count. With an adapter, one is subtracted from the item count, so 5 items give
        // the label followed by " (4)".
        if (allStopsFrag.getStopAdapter() != null) {
            tabLabel += " (" + (allStopsFrag.getStopAdapter().getItemCount() - 1) + ")";
        }
        adapter.addFragment(allStopsFrag, tabLabel);

        viewPager.setAdapter(adapter);
    }




    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Lets the fragment read the movement. Returns null until loading finishes.
     */
    public RowMovement getMove() {
        return mRowMovement;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass builds the menu; returning true shows it.
        super.onCreateOptionsMenu(menu);

        return true;
    }




/**
 * Opens a map app at a stop's coordinates when its address is tapped. It is a non-static inner
 * class, so the fragment creates it through an activity instance.
 */
private class AddressClickListener implements View.OnClickListener {
    private RowStop mRowStop;

    AddressClickListener(RowStop row) {
        mRowStop = row;
    }

    @Override
    public void onClick(View view) {
        try {
            // The geo URI queries the stop's coordinates with 0,0 as the anchor, for example
            // geo:0,0?q=41.5,-87.2.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + mRowStop.getString("latitude") + "," + mRowStop.getString(
                            "longitude")));
            startActivity(intent);
        } catch (Exception e) {
            Log.d(Util.getTag(getApplicationContext()), e.getMessage());
            Toast.makeText(CarrierDriverMoveDetailsActivity.this,
                    "Unable to show map position.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
    /**
     * A fragment containing current event
     */
    public static class NextStopFragment extends Fragment {

        /**
         * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
         */
        Unbinder unbinder;

        @BindView(R.id.mainLayout) LinearLayout mLinearLayout;
        @BindView(com.tms.android.R.id.tvStopName) TextView       tvStopName;
        @BindView(com.tms.android.R.id.tvStopAddress) TextView    tvStopAddress;
        @BindView(com.tms.android.R.id.tvStopCSZ) TextView        tvStopCSZ;
        @BindView(com.tms.android.R.id.tvStopStatus) TextView     tvStopStatus;
        @BindView(com.tms.android.R.id.tvStopContact) TextView    tvStopContact;
        @BindView(com.tms.android.R.id.tvStopPhone) TextView      tvStopPhone;
        @BindView(com.tms.android.R.id.tvStopSchedArrivalEarly) TextView tvStopSchedArrivalEarly;
        @BindView(com.tms.android.R.id.tvStopSchedArrivalLate) TextView tvStopSchedArrivalLate;
        @BindView(com.tms.android.R.id.tvStopActArrival) TextView       tvStopActArrival;
        @BindView(com.tms.android.R.id.tvStopActDepart) TextView        tvStopActDepart;
        @BindView(com.tms.android.R.id.tvStopDriverLoad) TextView       tvStopDriverLoad;
        @BindView(com.tms.android.R.id.tvWeight) TextView tvWeight;
        @BindView(com.tms.android.R.id.tvCasesPieces) TextView tvCasesPieces;
        @BindView(com.tms.android.R.id.tvPallets) TextView tvPallets;
        @BindView(com.tms.android.R.id.tvCommodity) TextView tvCommodity;
        @BindView(com.tms.android.R.id.tvBOL) TextView    tvBOL;
        @BindView(com.tms.android.R.id.tvConsigneeRef) TextView   tvConsigneeRef;
        @BindView(com.tms.android.R.id.tvTempRange) TextView      tvTempRange;
        @BindView(com.tms.android.R.id.tvDistanceToStop) TextView tvDistanceToStop;
        @BindView(com.tms.android.R.id.tvMoveDistance) TextView tvMoveDistance;
        @BindView(com.tms.android.R.id.loDriverContactLayout) ConstraintLayout  mDriverContactLayout;
        @BindView(com.tms.android.R.id.tvStopNotes) TextView tvStopNotes;
        @BindView(com.tms.android.R.id.tvRefNumbers) TextView tvRefNumbers;
        @BindView(com.tms.android.R.id.tvDirections) TextView tvDirections;
        @BindView(com.tms.android.R.id.tvLoadingInstructions) TextView tvLoadingInstructions;
        @BindView(com.tms.android.R.id.tvUnloadingInstructions) TextView tvUnloadingInstructions;
        @BindView(com.tms.android.R.id.btnManualArriveDepart) Button btnManualArriveDepart;
        @BindView(com.tms.android.R.id.btnAddCallin)  Button btnAddCallin;
        @BindView(com.tms.android.R.id.btnMessages) Button btnMessages;
        @BindView(com.tms.android.R.id.btnOSnD) Button btnOSnD;
        @BindView(com.tms.android.R.id.btnCaptureImage) Button btnCaptureImage;
        @BindView(com.tms.android.R.id.btnCaptureSignature) Button btnCaptureSignature;

        /**
         * Stop shown on this page. setupDisplay sets it before any listener or task that reads it
         * is created.
         */
        private RowStop mRowStop;
        /**
         * Movement taken from the activity in setupDisplay. The contact, capture and arrive/depart
         * handlers and the intents read it.
         */
        private RowMovement mRowMovement;

        /**
         * Taken from the activity's intent. It selects the metadata source and is forwarded to the
         * call-in, messages and OS&D screens.
         */
        private boolean mOneManBand_flag;
        /**
         * Form code for the next manual arrive or depart, chosen in setupDisplay. On a stop that
         * already has both times it stays null, and the button then shows an error dialog.
         */
        private String mManualArriveDepartMcForm = null;

        /**
         * The framework needs an empty public constructor to re-create the fragment.
         */
        public NextStopFragment() {
        }


        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(com.tms.android.R.layout.fragment_next_stop_carrierdriver,
                                             container, false);

            // Binding must happen before any bound field is used, and it throws if the layout
            // lacks a view.
            unbinder = ButterKnife.bind(this,rootView);

            if (getActivity() != null) {
                mOneManBand_flag = getActivity().getIntent().getBooleanExtra("oneManBand_flag", false);
            }
            // Hidden until setupDisplay finds a stop. A movement with no stop to show leaves a
            // blank page and a toast.
            mLinearLayout.setVisibility(View.GONE);

            setupDisplay();

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // unbinder is null only if onCreateView never reached bind.
            if (unbinder != null)
                unbinder.unbind();
        }


        /**
         * Fills the page for the chosen stop, wires the contact and action buttons, and starts the
         * distance, notes and reference-number tasks. Button visibility is decided at the end from
         * the same conditions that wired the actions.
         */
        public void setupDisplay() {
            // Every step below casts or reads the hosting activity, so nothing runs while the
            // fragment is detached.
            if (getActivity() == null || !isAdded()) {
                return;
            }

            mRowMovement = ((CarrierDriverMoveDetailsActivity)getActivity()).getMove();

            RowMetaData metadata;

            // With oneManBand_flag set, metadata comes from the stored context. Otherwise it comes
            // from the current PIN, or from the first listed PIN when the current one is empty;
            // that case needs at least one PIN in the list.
            if (mOneManBand_flag) {
                metadata = ContextWrapper.getMeta(getActivity(), false);
            } else {
                PINUtil pin = new PINUtil(getActivity());
                String currentPIN = pin.getCurrentPIN();
                metadata = pin.getMetadataForPIN(currentPIN.isEmpty() ? pin.getPINsAsArray()[0] : pin.getCurrentPIN());
            }

            // The movement is read again through the activity, and its next uncleared stop is
            // preferred.
            mRowStop = ((CarrierDriverMoveDetailsActivity)getActivity()).getMove().getNextUnclearedStop();

            if (mRowStop == null) {
                // move doesn't have any uncleared stops,
                mRowStop = ((CarrierDriverMoveDetailsActivity)getActivity()).getMove().getDestinationStop();
                // With neither kind of stop, the page stays hidden and no listeners or tasks are
                // started.
                if (mRowStop == null) {
                    Toast.makeText(getActivity(), "No uncleared stops information is available.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            mLinearLayout.setVisibility(View.VISIBLE);

            tvStopName.setText(mRowStop.get("location_name"));
            tvStopAddress.setText(mRowStop.getAddr1());
            tvStopCSZ.setText(mRowStop.getCityStateZip());
            tvStopContact.setText(mRowStop.getString("contact_name"));
            tvStopPhone.setText(mRowStop.getString("phone"));
            tvStopStatus.setText(mRowStop.getStatusDescription());
            tvStopSchedArrivalEarly.setText(mRowStop.getDateTimeAsString("sched_arrive_early"));
            tvStopSchedArrivalLate.setText(mRowStop.getDateTimeAsString("sched_arrive_late"));
            tvStopActArrival.setText(mRowStop.getDateTimeAsString("actual_arrival"));
            tvStopActDepart.setText(mRowStop.getDateTimeAsString("actual_departure"));
            tvStopDriverLoad.setText(mRowStop.getString("__loadUnloadDescr"));
            tvWeight.setText(mRowStop.getString("weight"));
            tvCasesPieces.setText(mRowStop.getString("cases"));
            tvPallets.setText(mRowStop.getString("pallets_picked_up"));

            // The dial handler is attached only when the row has a phone key. ACTION_DIAL opens
            // the dialer with the number and does not place the call.
            if (mRowStop.containsKey("phone")) {
                tvStopPhone.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mRowStop.getString("phone")));
                    startActivity(intent);
                });
            }

            CarrierDriverMoveDetailsActivity activity = (CarrierDriverMoveDetailsActivity) getActivity();

            // activity.new is needed because AddressClickListener is an inner class of the
            // activity. The address and city lines get separate listeners for the same stop.
            tvStopAddress.setOnClickListener(activity.new AddressClickListener(mRowStop));
            tvStopCSZ.setOnClickListener(activity.new AddressClickListener(mRowStop));

            // calculate distance
            if ("D".equals(mRowStop.getString("status"))) {
                Log.d(Util.getTag(), "setupDisplay: stop status=D, hiding distance");
                tvDistanceToStop.setVisibility(View.GONE);
            } else {
                Log.d(Util.getTag(), "setupDisplay: calculating distance");
                tvDistanceToStop.setText(getString(com.tms.android.R.string.calculating));
                new GetDistanceToStopTask().execute(mRowStop.getString("id"));
            }



            // These children are looked up inside the contact block, so the layout must place them
            // there with these ids.
            TextView contactName = (TextView) mDriverContactLayout.getViewById(R.id.contactName);
            ImageButton callBtn = (ImageButton) mDriverContactLayout.getViewById(com.tms.android.R.id.callButton);
            ImageButton textBtn = (ImageButton) mDriverContactLayout.getViewById(com.tms.android.R.id.textButton);
            ImageButton emailBtn = (ImageButton) mDriverContactLayout.getViewById(com.tms.android.R.id.emailButton);


            contactName.setText(mRowMovement.getString("override_driver_nm"));

            // The call and text buttons are made visible only for a non-empty cell number. The
            // containsKey check below guards the wiring of their listeners.
            if (!mRowMovement.isEmpty("override_drvr_cell")) {
                callBtn.setVisibility(View.VISIBLE);
                textBtn.setVisibility(View.VISIBLE);

                if (mRowMovement.containsKey("override_drvr_cell")) {
                    callBtn.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mRowMovement.getString("override_drvr_cell")));
                        startActivity(intent);
                    });

                    textBtn.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mRowMovement.getString("override_drvr_cell")));
                        startActivity(intent);
                    });

                }


            }
            // Uri.fromParts builds the mailto URI from the address, and ACTION_SENDTO addresses it
            // to that one recipient.
            if (!mRowMovement.isEmpty("override_drvr_email")) {
                emailBtn.setVisibility(View.VISIBLE);
                emailBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mRowMovement.getString("override_drvr_email"), null));
                    startActivity(intent);
                });
            }





            // total move distance
            tvMoveDistance.setText(mRowMovement.getString("move_distance"));

            tvDirections.setText(mRowStop.getString("__directions"));

            tvLoadingInstructions.setText(mRowStop.getString("__loadingInstructions"));
            tvUnloadingInstructions.setText(mRowStop.getString("__unloadingInstructions"));

            // The order drives the rest of the page. Without one, the commodity, temperature, BOL
            // and consignee fields are left as they are, no notes or reference numbers are loaded,
            // and every action stays unwired.
            RowOrders orderRow = getOrderForStop();
            if (orderRow != null) {
                tvCommodity.setText(orderRow.getString("commodity"));
                // The minimum and maximum temperatures are passed as decimals into the temp_range
                // format string.
                tvTempRange.setText(getString(com.tms.android.R.string.temp_range, orderRow.getDecimal("temperature_min"), orderRow.getDecimal("temperature_max")));
                tvBOL.setText(orderRow.getString("blnum"));
                tvConsigneeRef.setText(orderRow.getString("consignee_refno"));

                // Both tasks read mRowStop and update their views only in onPreExecute and
                // onPostExecute, which run on the main thread.
                new DispatchCommentTask().execute();
                new ReferenceNumberTask().execute();
            }

            // Don't display allow arrive/depart/add callin if called from preassignments screen
            if (!((CarrierDriverMoveDetailsActivity)getActivity()).mIsCalledFromPreassignments) {

                // Manual Arrive/Depart
                if (orderRow != null) {
                    // No arrival gives an arrive label and form. An arrival with no departure
                    // gives a depart label and form. With both times set, the label and form are
                    // left unchanged. For example, a pickup with no arrival reads "Arrive Pickup".
                    if (mRowStop.getActualArrival() == null) {
                        // Arrive
                        StringBuilder ls = new StringBuilder();
                        ls.append("Arrive ");

                        if (mRowStop.isPickup()) {
                            // PICKUP
                            ls.append("Pickup");
                        } else if (mRowStop.isDelivery()) {
                            // DELIVERY
                            ls.append("Delivery");
                        } else {
                            // OTHER
                            ls.append("Stop");
                        }

                        btnManualArriveDepart.setText(ls.toString());
                        mManualArriveDepartMcForm = ArriveDepartUtil.getManualArriveMcForm(getActivity(), mRowStop);
                    } else if (mRowStop.getActualDeparture() == null) {
                        // Depart
                        StringBuilder ls = new StringBuilder();
                        ls.append("Depart ");

                        if (mRowStop.isPickup()) {
                            // PICKUP
                            ls.append("Pickup");
                        } else if (mRowStop.isDelivery()) {
                            // DELIVERY
                            ls.append("Delivery");
                        } else {
                            ls.append("Stop");
                        }

                        btnManualArriveDepart.setText(ls.toString());
                        mManualArriveDepartMcForm = ArriveDepartUtil.getManualDepartMcForm(getActivity(), mRowStop);
                    }

                    // On tap, the handler reads one location fix, builds the form message with the
                    // movement id and the current time, and sends it in the background.
                    btnManualArriveDepart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null or empty form means no message can be built, so an error
                            // dialog is shown instead of sending.
                            if (!Util.isEmptyString(mManualArriveDepartMcForm)) {
                                PositionTrackerService gps = new PositionTrackerService(getActivity().getApplicationContext());

                                if (gps.canGetLocation()) {
                                    Location currentLocation = gps.getLocation();

                                    // Turn off GPS once the location is read.
                                    gps.stopUsingGPS();

                                    // A null fix ends the tap silently, with no message and no
                                    // dialog.
                                    if (currentLocation != null) {
                                        // The same timestamp goes into the XML and to the task,
                                        // which stores it as the stop's actual time once the send
                                        // succeeds.
                                        Date manualArrivalTime = new Date();

                                        String xmlMessage =
                                            McMessageUtil.generateMessageXml(mManualArriveDepartMcForm,
                                                                             mRowMovement.getId(),
                                                                             currentLocation,
                                                                             "",
                                                                             manualArrivalTime);
                                        new SendArriveDepartMessageTask().execute(xmlMessage, manualArrivalTime);
                                    }
                                } else {
                                    // When location cannot be read, the settings prompt is shown
                                    // instead of sending.
                                    gps.showSettingsAlert();
                                }
                            } else {
                                Log.e(Util.getTag(), "There was no MC Form specified for stop " + mRowStop.getId());

                                new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs).setTitle("Error")
                                                           .setMessage("Update failed.  No form set for this stop type.")
                                                           .setPositiveButton(android.R.string.ok, null)
                                                           .show();
                            }
                        }
                    });

                    // Call-in and messages receive the movement under "data", while OS&D below
                    // receives it under "move".
                    btnAddCallin.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                                   CarrierDriverCallinCreateActivity.class);
                        intent.putExtra("data", mRowMovement);
                        intent.putExtra("oneManBand_flag", mOneManBand_flag);
                        startActivity(intent);
                    });
                    btnMessages.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity().getApplicationContext(), MobileMessageListActivity.class);
                        intent.putExtra("data", mRowMovement);
                        intent.putExtra("oneManBand_flag", mOneManBand_flag);
                        startActivity(intent);
                    });
                    btnOSnD.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity().getApplicationContext(), CarrierDriverOsdListActivity.class);

                        intent.putExtra("move", mRowMovement);
                        intent.putExtra("oneManBand_flag", mOneManBand_flag);
                        startActivity(intent);
                    });


                    // Image capture appears only with imaging permission for orders. Otherwise the
                    // button keeps its layout visibility and has no listener.
                    if (ImagingPerms.hasPermissionFor("orders")) {
                        btnCaptureImage.setVisibility(View.VISIBLE);
                        btnCaptureImage.setOnClickListener(v -> {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    CreateImageActivity_NewUI.class);
                            intent.putExtra("type", "O");
                            // orderRow is checked non-null above and captured by the lambda, so
                            // every capture opened from this page uses this page's order.
                            intent.putExtra("order_id", orderRow.getString("id"));
                            intent.putExtra("movement_id", mRowMovement.getString("id"));
                            intent.putExtra("new_session", true);
                            intent.putExtra("functionalArea","D");
                            startActivity(intent);
                        });
                    }

                    // && binds tighter than ||, so a carrier driver always qualifies. Other users
                    // qualify only if a current user exists and its web user type is not R.
                    if (RowUsers.isCarrierDriver(getActivity()) ||
                            RowUsers.getCurrentUser() != null && !"R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                        btnCaptureSignature.setVisibility(View.VISIBLE);
                        btnCaptureSignature.setOnClickListener(v -> {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    SignatureCaptureActivity.class);
                            intent.putExtra("move", ((CarrierDriverMoveDetailsActivity)getActivity()).getMove());
                            intent.putExtra("order_id", orderRow.getString("id"));
                            // Calling startActivityForResult on the fragment sends the result back
                            // to this fragment under SIGNATURE_REQUEST.
                            startActivityForResult(intent, SIGNATURE_REQUEST);
                        });
                    }
                } else {
                    // Without an order, there is nothing to attach an image or signature to, so
                    // both capture buttons are hidden.
                    btnCaptureImage.setVisibility(View.GONE);
                    btnCaptureSignature.setVisibility(View.GONE);
                }
            } else {
                btnCaptureImage.setVisibility(View.GONE);
                btnCaptureSignature.setVisibility(View.GONE);
            }

            // Computed after the listeners, and only where they were wired. It needs
            // carrier arrive/depart enabled, a stop not yet departed, and anywhere tracking on the
            // move.
            boolean actionsWired = orderRow != null &&
                    !((CarrierDriverMoveDetailsActivity)getActivity()).mIsCalledFromPreassignments;
            // For example, with an order, not opened from preassignments, carrier arrive/depart
            // enabled, no departure yet and anywhere tracking on, the button shows. Once a
            // departure is recorded, it is hidden.
            boolean showManualArriveDepart =
                    actionsWired &&
                    ArriveDepartUtil.isCarrierArriveDepartEnabled(getActivity()) &&
                    mRowStop.getActualDeparture() == null &&
                    mRowMovement.isAnywhereTrackingEnabled();


            // Null metadata, or actions not wired, hides both call-in and OS&D.
            boolean showCallIn = actionsWired && metadata != null &&
                    metadata.canShowScreenWithItem(
                            "com.tms.client.loadmaster.brdsp.EntryCarrierCallin",
                            "toolbar:addAction");
            // OS&D needs only permission for its screen, while call-in also needs the add action
            // on its toolbar.
            boolean  showOSD = actionsWired && metadata != null &&
                    metadata.canShowScreen("com.tms.client.loadmaster.dsp.EntryOSD");
            // Visibility is applied only after all checks, so it overrides the layout defaults for
            // these four buttons.
            btnManualArriveDepart.setVisibility(showManualArriveDepart ? View.VISIBLE : View.GONE);
            btnAddCallin.setVisibility(showCallIn ? View.VISIBLE : View.GONE);
            // Messages is shown whenever its action is wired.
            btnMessages.setVisibility(actionsWired ? View.VISIBLE : View.GONE);
            btnOSnD.setVisibility(showOSD ? View.VISIBLE : View.GONE);
        }



        /**
         * Joins the comments of notes whose comment_type is DC or HC, separated by a blank line,
         * and skips every other type. A missing type reads as "" and is skipped. For example, DC
         * "A", XX "B", HC "C" gives "A\n\nC", and an empty list gives "".
         */
        private String formatNotes(List<TableRow> stopNotes) {
                String returnString = "";

                for (int i=0; i<stopNotes.size(); i++) {
                    if (stopNotes.get(i).getString("comment_type", "").equals("DC") ||
                        stopNotes.get(i).getString("comment_type", "").equals("HC")) {

                        if (!returnString.isEmpty()) {
                            returnString += "\n\n";
                        }

                        returnString += stopNotes.get(i).getString("comments", "");
                    }
                }
                return returnString;
            }

        /**
         * Formats only the rows flagged send_to_driver, separated by a blank line. Each reads
         * "description : number", followed by the weight and the pieces when present. For example,
         * PO, 77, weight 1200.50 and no pieces gives "PO : 77, Weight = 1200.50".
         */
        private String formatRefNumbers(List<TableRow> refNumbers) {
            String returnString = "";

            for (int i=0; i<refNumbers.size(); i++) {
                TableRow rowRef = refNumbers.get(i);
                if (rowRef.getBoolean("send_to_driver", false)) {
                    if (!returnString.isEmpty()) {
                        returnString += "\n\n";
                    }

                    returnString += rowRef.getString("__referenceQualDescr", "");
                    returnString += " : ";
                    returnString += rowRef.getString("reference_number", "");

                    // toPlainString keeps the weight out of exponent notation.
                    BigDecimal weight = rowRef.getDecimal("weight", null);
                    if (weight != null) {
                        returnString += ", Weight = " + weight.toPlainString();
                    }

                    // -1 marks missing pieces, so a stored value of -1 is also left out.
                    int pieces = rowRef.getInt("pieces", -1);
                    if (pieces != -1) {
                        returnString += ", Pieces = " + pieces;
                    }
                }
            }
            return returnString;
        }


        /**
         * Fills the notes view. It uses notes already attached to the stop when present, and
         * otherwise fetches them from /stops/{id}/stopNotes.
         */
        private class DispatchCommentTask extends AsyncTask<Void, Void, String> {

            /**
             * Starts empty, so a fetch that returns no body produces an empty string.
             */
            private List<TableRow> mListNotes = new ArrayList<>();
            /**
             * Cleared when onPreExecute already displayed attached notes; onPostExecute then
             * leaves the view alone.
             */
            private boolean mIsNecessaryToHitApi = true;


            @Override
            protected void onPreExecute() {
                // use the stop notes already loaded with the stop, if any
                if (mRowStop.getChildRows().containsKey("stopNotes")) {
                    // The child rows are cast without a type check and must hold TableRow items.
                    mListNotes = (ArrayList)mRowStop.getChildRows().get("stopNotes");
                    // A key mapped to null leaves the flag set. doInBackground then sees the same
                    // key and takes the null again, so the view ends up blank and nothing is
                    // fetched.
                    if (mListNotes != null) {
                        tvStopNotes.setText(formatNotes(mListNotes));

                        // Do not make the call to load them.
                        mIsNecessaryToHitApi = false;
                    }
                }

            }



            @Override
            protected String doInBackground(Void... voids) {
                String requestResult = "";

                // Work happens only when onPreExecute found no usable list.
                if (mIsNecessaryToHitApi) {
                    if (mRowStop.getChildRows().containsKey("stopNotes")) {
                        mListNotes = (ArrayList)mRowStop.getChildRows().get("stopNotes");
                    } else {
                        String stopId;
                        try {
                            // The id is URL-encoded for use in the path. If encoding throws, the
                            // raw id is used.
                            stopId = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
                        } catch (Exception e) {
                            stopId = mRowStop.getString("id");
                        }

                        try {
                            // If the activity is gone while the task runs, nothing is fetched and
                            // the result is empty.
                            if (getActivity() != null) {
                                HttpRequest eventRequest = TmsHttpRequest.get(getActivity()
                                                                                      .getApplicationContext(),
                                                                              "/stops/" + stopId + "/stopNotes", null);

                                if (!eventRequest.isBodyEmpty()) {
                                    mListNotes = new StopNoteParser().parseDataSet(eventRequest.body());
                                }
                            }
                        } catch (Exception e) {
                            Log.e(Util.getTag(), "Unable to get stop notes", e);
                        }
                    }
                }

                if (mListNotes != null) {
                    requestResult = formatNotes(mListNotes);
                }

                return requestResult;
            }

            @Override
            protected void onPostExecute(String requestResult) {
                // Skips the write when notes were already shown, or when unbind has cleared the
                // view.
                if (mIsNecessaryToHitApi && tvStopNotes != null) {
                    tvStopNotes.setText(requestResult);
                }
            }
        }

        /**
         * Sends the manual arrive or depart message. params must be the XML string followed by the
         * Date, in that order.
         */
        private class SendArriveDepartMessageTask extends AsyncTask<Object, Void, Boolean> {

            Date mMessageDate;


            protected Boolean doInBackground(Object... params) {
                String xmlMessage = (String)params[0];
                mMessageDate = (Date)params[1];
                // The Boolean returned here is unboxed in onPostExecute.
                return ArriveDepartUtil.sendMcMessage(getActivity(), xmlMessage);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    StringBuilder message = new StringBuilder();
                    message.append("Successfully ");

                    // Follows the same order as the label choice: the date fills whichever time is
                    // still empty. So one success records the arrival and the next records the
                    // departure.
                    if (mRowStop.getActualArrival() == null) {
                        mRowStop.setActualArrival(mMessageDate);

                        message.append("arrived ");
                    } else if (mRowStop.getActualDeparture() == null) {
                        mRowStop.setActualDeparture(mMessageDate);

                        message.append("departed ");
                    }

                    // The dialog names the stop's city and state, for example "Successfully
                    // arrived" followed by the city and state.
                    message.append(mRowStop.getCity()).append(", ").append(mRowStop.getState());

                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs).setTitle("Information")
                                .setMessage(message.toString())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }


                    // Rebuilds the pager so a new fragment shows the stop's updated times and
                    // button label.
                    if (getActivity() != null) {
                        ((CarrierDriverMoveDetailsActivity)getActivity()).finishLoadingMoveInfo();
                    }
                } else {
                    Log.e(Util.getTag(), "Unable to send MC Message for stop " + mRowStop.getId());

                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs).setTitle("Error")
                                .setMessage("Update failed.  Unable to connect.")
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                }
            }
        }

        /**
         * Matches the stop's order_id against each order's id on the movement and returns the
         * first match. A detached fragment, a stop with no order_id, or no match gives null.
         */
        private RowOrders getOrderForStop() {
            if (getActivity() == null) {
                return null;
            }

            if (Util.isEmptyString(mRowStop.getString("order_id"))) {
                return null;
            }

            List<RowOrders> orders = ((CarrierDriverMoveDetailsActivity)getActivity()).getMove().getOrders();

            for (RowOrders order : orders) {
                if (mRowStop.getString("order_id").equals(order.getString("id"))) {
                    return order;
                }
            }

            return null;
        }

        /**
         * Fills the reference-number view. It uses numbers already attached to the stop when
         * present, and otherwise fetches them from /stops/{id}/referenceNumbers.
         */
        private class ReferenceNumberTask extends AsyncTask<Void, Void, String> {

            private List<TableRow> mListNumbers = new ArrayList<>();
            private boolean mIsNecessaryToHitApi = true;


            @Override
            protected void onPreExecute() {
                // use the reference numbers already loaded with the stop, if any
                if (mRowStop.getChildRows().containsKey("referenceNumbers")) {
                    mListNumbers = (ArrayList)mRowStop.getChildRows().get("referenceNumbers");
                    if (mListNumbers != null) {
                        // Only rows flagged send_to_driver appear; see formatRefNumbers.
                        tvRefNumbers.setText(formatRefNumbers(mListNumbers));

                        // Do not make the call to load them.
                        mIsNecessaryToHitApi = false;
                    }
                }

            }



            @Override
            protected String doInBackground(Void... voids) {
                String requestResult = "";

                if (mIsNecessaryToHitApi) {
                    // This checks the value, not the key as the notes task does. So a key mapped
                    // to null leads to a fetch.
                    if (mRowStop.getChildRows().get("referenceNumbers") != null) {
                        mListNumbers = (ArrayList)mRowStop.getChildRows().get("referenceNumbers");
                    } else {
                        String stopId;
                        try {
                            // The id is URL-encoded for use in the path. If encoding throws, the
                            // raw id is used.
                            stopId = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
                        } catch (Exception e) {
                            stopId = mRowStop.getString("id");
                        }

                        try {
                            if (getActivity() != null) {
                                HttpRequest eventRequest = TmsHttpRequest.get(getActivity()
                                                                                      .getApplicationContext(),
                                                                              "/stops/" + stopId + "/referenceNumbers", null);

                                if (!eventRequest.isBodyEmpty()) {
                                    mListNumbers = new ReferenceNumberParser().parseDataSet(eventRequest.body());
                                }
                            }
                        } catch (Exception e) {
                            // A failed request is logged, and the result is formatted from
                            // whatever list is held.
                            Log.e(Util.getTag(), "Unable to get reference numbers", e);
                        }
                    }
                }

                if (mListNumbers != null) {
                    requestResult = formatRefNumbers(mListNumbers);
                }

                return requestResult;
            }

            @Override
            protected void onPostExecute(String requestResult) {
                // Skips the write when the numbers were already shown, or when unbind has cleared
                // the view.
                if (mIsNecessaryToHitApi && tvRefNumbers != null) {
                    tvRefNumbers.setText(requestResult);
                }
            }
        }


        /**
         * Asks the server for the distance from the current position to the stop whose id is
         * passed. It returns the response body as display text, or null.
         */
        private class GetDistanceToStopTask extends AsyncTask<String, Void, String> {
            // String param: next stopId
            protected String doInBackground(String... params) {
                if (getActivity() == null) {
                    return null;
                }

                // Any exception from location or the request is caught below, so the task ends
                // with null instead of crashing.
                try { // wrap the entire task in a try-catch
                    PositionTrackerService gps = new PositionTrackerService(getActivity());
                    Location currentLocation = gps.getLocation();
                    // The location service is stopped right after one read, since only one fix is
                    // needed.
                    gps.stopUsingGPS();

                    // A null location or a latitude of exactly 0 counts as no fix, and no request
                    // is sent.
                    if (currentLocation != null && currentLocation.getLatitude() != 0) {
                        String latitude = String.valueOf(currentLocation.getLatitude());
                        String longitude = String.valueOf(currentLocation.getLongitude());

                        HashMap<String, String> queryParams = new HashMap<>();
                        queryParams.put("latitude", latitude);
                        queryParams.put("longitude", longitude);
                        queryParams.put("stopId", params[ 0 ]);

                        HttpRequest eventRequest = TmsHttpRequest.get(
                                getActivity().getApplicationContext(),
                                "/mileage/distanceToNext", queryParams);

                        int code = eventRequest.code();
                        String msg = eventRequest.message();
                        String distance = eventRequest.body();
                        Log.d(Util.getTag(), "GetDistanceToStopTask: request body: [" + distance + "]");

                        // Only codes below 204 with a body are accepted, so 200 to 203 return the
                        // body. Anything else is logged and the task falls through to null.
                        if (!eventRequest.isBodyEmpty() && code < 204)
                            return distance;
                        else {
                            Log.e(Util.getTag(),
                                    "GetDistanceToStopTask: empty distance: HTTP " + code + " " + msg);
                        }
                    } else {
                        Log.e(Util.getTag(),
                                "GetDistanceToStopTask: No position to send to distance calculator, exiting.");
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "GetDistanceToStopTask: Could not get distance for current stop.", e);
                }

                return null;
            }

            /**
             * A null or empty result shows the unavailable string. The null check on the view
             * skips the write once the view is unbound.
             */
            protected void onPostExecute(String requestResult) {
                if (tvDistanceToStop != null) {
                    if (!Util.isEmptyString(requestResult)) {
                        tvDistanceToStop.setText(requestResult);
                    } else {
                        tvDistanceToStop.setText(getString(com.tms.android.R.string.unavailable));
                    }
                }
            }
        }
    }


    /**
     * Fetches one movement by id from /movements/{id}, parses it with the detail parser and hands
     * it back to the activity on the main thread.
     */
    private class GetMovementTask extends AsyncTask<String, Void, RowMovement> {
            @Override
            protected void onPreExecute() {
                // The progress bar is touched only while the activity is alive.
                if (!isDestroyed() && !isFinishing()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected RowMovement doInBackground(String... movementParams) {
                RowMovement responseMovement = null;
                List<RowMovement> responseList = null;

                try {
                    String movementId = movementParams[ 0 ];

                    HttpRequest eventRequest = TmsHttpRequest.get(getApplicationContext(),
                                                                 "/movements/" + movementId, null);
                    MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);

                    if (!eventRequest.isBodyEmpty()) {
                        responseList = movementParser.parseDataSet(eventRequest.body());
                    }
                } catch (Exception e) {
                    // Any failure, including parsing, is logged and treated as no data.
                    Log.e(Util.getTag(getApplicationContext()),
                          "Unable to retrieve movement details");
                    responseList = null;
                }

                // Only the first parsed movement is used. An empty or missing list gives null.
                if (responseList != null && !responseList.isEmpty()) {
                    responseMovement = responseList.get(0);
                }

                return responseMovement;
            }

            @Override
            protected void onPostExecute(RowMovement rowMovement) {
                if (!isDestroyed() && !isFinishing() && mProgressBar.isShown()) {
                    mProgressBar.setVisibility(View.GONE);
                }

                if (rowMovement != null) {
                    mRowMovement = rowMovement;
                    // The fetched movement and addStopEnabled=false are written into this
                    // activity's intent extras, where later getIntent reads see them.
                    getIntent().putExtra("data", mRowMovement);
                    getIntent().putExtra("addStopEnabled", false);

                    // mRowMovement is now set, which finishLoadingMoveInfo requires.
                    finishLoadingMoveInfo();
                } else {
                    // On failure the pager is never built, and a long toast asks the user to
                    // retry.
                    Toast.makeText(
                            CarrierDriverMoveDetailsActivity.this,
                            "Could not get movement details, please try again.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
