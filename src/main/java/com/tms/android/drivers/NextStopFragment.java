package com.tms.android.drivers;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;
import com.tms.android.R;
import com.tms.android.adapters.ItemListAdapter;
import com.tms.android.adapters.StringListAdapter;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.imaging.BolStatusPanelUtilK;
import com.tms.android.imaging.CreateImageActivity_NewUI;
import com.tms.android.imaging.ImagingPerms;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.LocationRatingsSetup;
import com.tms.android.lib.Util;
import com.tms.android.mc.RouteListActivity;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.services.AttemptResendBroadcastReceiver;
import com.tms.android.services.PositionTrackerService;
import com.tms.android.trailerlocate.TrailerLocateActivity;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A next stop fragment, which shows stop information and can perform actions
 * contextual to the stop
 */
public class NextStopFragment extends Fragment {
    public static final String ARG_MOVEMENT = "movement";
    public static final String ARG_IS_CURRENT = "is_current";
    public static final String ARG_IS_CARRIER = "is_carrier";
    private DataFormatter mDataFormatter = new DataFormatter();
    private RowStop mRowStop;
    RowMovement mRowMovement = null;
    public static final int SIGNATURE_REQUEST = 1;
    public static final int REQUEST_LOCATION_REVIEW = 3;
    Unbinder unbinder;
    private FirebaseUtil fireUtil;
    LocationRatingsSetup locationRatingsSetup;

    @BindView(com.tms.android.mcleod2015.R.id.bolStatusLayout)
    RelativeLayout mBolStatusLayout;

    @BindView(R.id.imgBOLStatus)
    ImageView mImgBolStatus;

    @BindView(R.id.txtBOLStatusDescr)
    TextView mBolStatusDescr;

    @BindView(com.tms.android.mcleod2015.R.id.referenceNumbersList)
    RecyclerView mReferenceNumbersList;

    @BindView(com.tms.android.mcleod2015.R.id.stopNotesList)
    RecyclerView mStopNotesList;

    @BindView(R.id.driverContactSection)
    LinearLayout mDriverContactSection;

    @BindView(R.id.loDriverContactLayout)
    ConstraintLayout mDriverContactLayout;

    // Carrier buttons
    @BindView(R.id.btnPositionUpdate)
    Button mPositionUpdate;

    @BindView(R.id.btnRequestRoute)
    Button mRequestRoute;

    @BindView(R.id.btnTrlNearStop)
    Button mTrailerLocator;

    // Stop info
    @BindView(R.id.tvLocationName)
    TextView mLocationName;

    @BindView(R.id.tvLocationAddress)
    TextView mLocationAddress;

    @BindView(R.id.tvLocationAddress2)
    TextView mLocationAddress2;

    @BindView(R.id.tvLocationCSZ)
    TextView mLocationCSZ;

    @BindView(R.id.tvOrderId)
    TextView mOrderId;

    @BindView(R.id.tvDistanceToStop)
    TextView mDistanceToStop;

    @BindView(R.id.tvMoveDistance)
    TextView mMoveDistance;

    @BindView(R.id.tvContactName)
    TextView mContactName;

    @BindView(R.id.tvContactPhone)
    TextView mContactPhone;

    @BindView(R.id.tvArrival)
    TextView mArrival;

    @BindView(R.id.tvDeparture)
    TextView mDeparture;

    @BindView(R.id.tvStopStatus)
    TextView mStopStatus;

    @BindView(R.id.tvScheduled)
    TextView mScheduled;

    @BindView(R.id.tvWeight)
    TextView mWeight;

    @BindView(R.id.tvPallets)
    TextView mPallets;

    @BindView(R.id.tvCasesPieces)
    TextView mCasesPieces;

    @BindView(R.id.tvStopDriverLoad)
    TextView mStopDriverLoad;

    @BindView(R.id.tvDirections)
    TextView mDirections;

    @BindView(R.id.tvLoadingInstructions)
    TextView mLoadingInstructions;

    @BindView(R.id.tvUnloadingInstructions)
    TextView mUnloadingInstructions;

    @BindView(R.id.commodityTrainingLayout)
    ConstraintLayout mCommodityTrainingLayout;

    @BindView(R.id.tvCommodity)
    TextView mCommodity;

    @BindView(R.id.tvTempRange)
    TextView mTempRange;

    @BindView(R.id.tvBOL)
    TextView mBOL;

    @BindView(R.id.tvConsigneeRef)
    TextView mConsigneeRef;

    @BindView(R.id.btnRateReview)
    Button mBtnRateReview;

    @BindView(R.id.btnUpdateYourReview)
    Button mBtnUpdateRateReview;

    @BindView(R.id.layoutRatingHeader)
    LinearLayout mLayoutRatingHeader;

    @BindView(R.id.lblReviewHeader)
    TextView mOverallReviewHeader;

    @BindView(R.id.txtRatingHeader)
    TextView mTxtRatingSubtext;

    @BindView(R.id.linearLayoutOverallRatings)
    LinearLayout mLayoutOverallRatings;

    @BindView(R.id.overallRatingBar)
    RatingBar mOverallRatingBar;

    @BindView(R.id.txtOverallRating)
    TextView mTxtOverallRating;

    @BindView(R.id.txtTotalReviews)
    TextView mTxtTotalReviews;

    // Other buttons
    @BindView(R.id.btnCaptureImage)
    Button mCaptureImage;

    @BindView(R.id.btnCaptureSignature)
    Button mCaptureSignature;

    @BindView(R.id.btnToBOLImage)
    ImageView mBtnToBol;

    /**
     * Creates a {@link NextStopFragment} for the specified movement, not run by a carrier
     *
     * @param movement    the {@link RowMovement} to display the stops for
     * @param isCurrent is this row movement a current row movement
     * @return the fragment
     */
    public static NextStopFragment newInstance(RowMovement movement, boolean isCurrent) {
        return newInstance(movement, isCurrent, false);
    }

    /**
     * Creates a {@link NextStopFragment} for the specified movement, with whether
     * the screen is being run by a carrier
     *
     * @param movement    the {@link RowMovement} to display the stops for
     * @param isCurrent is this row movement a current row movement
     * @param isCarrier whether the screen is for a carrier
     * @return the fragment
     */
    public static NextStopFragment newInstance(RowMovement movement, boolean isCurrent, boolean isCarrier){
        NextStopFragment fragment = new NextStopFragment();
        // The values go in the arguments Bundle rather than in fields. The framework keeps
        // arguments when it recreates the fragment, so they survive recreation.
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_IS_CURRENT, isCurrent);
        arguments.putSerializable(ARG_MOVEMENT, movement);
        // isCarrier is autoboxed and stored as a Serializable Boolean. setupDisplay reads it back
        // with getBoolean.
        arguments.putSerializable(ARG_IS_CARRIER, isCarrier);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_next_stop, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views. Until then, every
        // @BindView field is valid.
        unbinder = ButterKnife.bind(this, v);

        fireUtil = new FirebaseUtil(requireContext());

        mStopNotesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mStopNotesList.addItemDecoration(divider);

        mReferenceNumbersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mReferenceNumbersList.addItemDecoration(divider);

        canCaptureImage();
        // Must run after bind and after the list layout managers are set. setupDisplay fills those
        // views and sets the list adapters.
        setupDisplay();
        
        return v;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Set up the various views and widgets in the fragment to display the contained row
     */
    public void setupDisplay(){
        // setupDisplay is public and uses getActivity, getString and the bound views. It does
        // nothing unless the fragment is attached.
        if(!isAdded()){
            return;
        }
        RowMetaData meta = ContextWrapper.getMeta(getActivity(), true);

        // If the current user is null and is in metadata, then they already logged in, but wherever they came
        // from wasn't able to correctly set the current user. In that case, take the user from the metadata
        if(RowUsers.getCurrentUser() == null) {
            // The user from metadata is installed globally, so the user-type checks further down
            // work for the rest of the app too.
            if(meta != null && meta.getChildRows() != null && meta.getChildRows().containsKey("currentUser")){
                Log.d(Util.getTag(), "NextStopFragment.setupDisplay: Current user is null, but was found in metadata. Setting current user to continue.");
                RowUsers.setCurrentUser((RowUsers) meta.getChildRows().get("currentUser"));
            }
            else{
                // Must not have a current user and one wasn't found. do not proceed
                return;
            }
        }

        boolean isCurrent = false;
        boolean isCarrier = false;
        if(getArguments() != null){
            isCurrent = getArguments().getBoolean(ARG_IS_CURRENT, false);
            isCarrier = getArguments().getBoolean(ARG_IS_CARRIER, false);
            mRowMovement = (RowMovement) getArguments().getSerializable(ARG_MOVEMENT);
        }

        // If the fragment is for carrier or is current, then get the next uncleared stop
        // Otherwise, default to the destination stop (last stop)
        if(isCurrent || isCarrier){
            mRowStop = mRowMovement.getNextUnclearedStop();
        }
        // This covers a non-current, non-carrier screen, or a movement whose stops are all
        // cleared. Both fall back to the destination stop. With neither stop available, the toast
        // is shown and the rest of the screen is left unfilled.
        if(mRowStop == null){
            mRowStop = mRowMovement.getDestinationStop();
            if (mRowStop == null){
                Toast.makeText(getActivity(), "No uncleared stops information is available.", Toast.LENGTH_LONG).show();
                return;
            }
        }


        if (getActivity() != null && getContext() != null) {

            locationRatingsSetup = new LocationRatingsSetup(getActivity(), getContext(), mRowStop, mLayoutRatingHeader,
                    mBtnRateReview, mBtnUpdateRateReview, mTxtRatingSubtext, mLayoutOverallRatings,
                    mOverallRatingBar, mTxtOverallRating, mTxtTotalReviews,
                    mOverallReviewHeader);

            locationRatingsSetup.setupLocationReviewLayouts();
        }

        // The order id line is hidden when the manifest-or-order id is the first order id, because
        // it would repeat what is already known. Otherwise the stop's own order id is shown.
        if (mRowMovement.getManifestOrOrderId().equalsIgnoreCase(mRowMovement.getFirstOrderId())) {
            mOrderId.setVisibility(View.GONE);
        } else {
            mOrderId.setText("Order ID: " + mRowStop.getOrderId());
        }

        // Get the stop notes and reference numbers for the current stop
        List<String> stopNotes = mRowStop.getDriverStopNoteComments();
        // A placeholder row is always added, so the list is never empty. The same applies to the
        // reference numbers below.
        if (stopNotes == null || stopNotes.size() == 0) {
            stopNotes = new ArrayList<>();
            stopNotes.add("No dispatch comments");
        }
        mStopNotesList.setAdapter(new StringListAdapter(stopNotes));

        List<ItemListAdapter.Item> references = mRowStop.getReferenceNumbers();
        if (references == null || references.size() == 0) {
            references = new ArrayList<>();
            references.add(new ItemListAdapter.Item("No reference numbers sent to driver", ""));
        }
        mReferenceNumbersList.setAdapter(new ItemListAdapter(references));

        // Display stop information
        mLocationName.setText(mRowStop.getLocationName());
        mLocationAddress.setText(mRowStop.getAddr1());
        mLocationAddress2.setText(mRowStop.getAddr2());
        // The second address line is hidden when it is empty, so it leaves no blank gap.
        if (Util.isEmptyString(mRowStop.getAddr2()))
            mLocationAddress2.setVisibility(View.GONE);
        mLocationCSZ.setText(mRowStop.getCityStateZip());

        // Add the click listener for the address
        mLocationAddress.setOnClickListener(new AddressClickListener(mRowStop));
        mLocationAddress2.setOnClickListener(new AddressClickListener(mRowStop));
        mLocationCSZ.setOnClickListener(new AddressClickListener(mRowStop));

        mStopStatus.setText(mRowStop.getStatusDescription());
        mContactName.setText(mRowStop.getContactName());
        mContactPhone.setText(mRowStop.getContactPhone());

        //Set the contact phone to open the dialer when pressed.
        if (!mContactPhone.getText().toString().isEmpty()) {
            mContactPhone.setOnClickListener(v -> getActivity().startActivity(
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContactPhone.getText().toString()))));
        }

        // Set the scheduled arrival time as a range, if available
        if (mRowStop.getSchedArriveLate() != null)
            mScheduled.setText(getString(R.string.dash_seperator, mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true),
                    mDataFormatter.dateOutConvert(mRowStop.getSchedArriveLate(), false, true)));
        else
            mScheduled.setText(mDataFormatter.dateOutConvert(mRowStop.getSchedArriveEarly(), false, true));
        mArrival.setText(mDataFormatter.dateOutConvert(mRowStop.getActualArrival(), false, true));
        mDeparture.setText(mDataFormatter.dateOutConvert(mRowStop.getActualDeparture(), false, true));

        // Set the driver load as a - delimited code - description available
        if (!Util.isEmptyString(mRowStop.getDriverUnload()))
            mStopDriverLoad.setText(getString(R.string.dash_seperator, mRowStop.getDriverUnload(), mRowStop.getDriverUnloadDescription()));

        mWeight.setText(String.valueOf(mRowStop.getWeight()));
        mCasesPieces.setText(String.valueOf(mRowStop.getCases()));
        mPallets.setText(String.valueOf(mRowStop.getPallets()));
        if (mRowStop.isCleared()){
            // A cleared stop needs no distance, so no background request is started for it.
            mDistanceToStop.setVisibility(View.GONE);
        }
        else {
            // Calculate the distance to the next stop.
            // Since calculating the respective position may take some time, display that we're calculating it
            // until the results are available
            mDistanceToStop.setText(getString(R.string.calculating));
            // The stop id becomes params[0] in doInBackground. It is sent to the server as stopId.
            new GetDistanceToStopTask().execute(mRowStop.getString("id"));
        }
        mMoveDistance.setText(mRowMovement.getMoveDistance());

        // If it is a carrier movement, then handle the contact information section
        if(isCarrier){
            mDriverContactSection.setVisibility(View.VISIBLE);
            TextView contactName = (TextView) mDriverContactLayout.getViewById(com.tms.android.mcleod2015.R.id.contactName);
            ImageButton callButton = (ImageButton) mDriverContactLayout.getViewById(R.id.callButton);
            ImageButton textButton = (ImageButton) mDriverContactLayout.getViewById(R.id.textButton);
            ImageButton emailButton = (ImageButton) mDriverContactLayout.getViewById(R.id.emailButton);

            // Populate the contact name field with the override driver name
            contactName.setVisibility(View.VISIBLE);
            contactName.setText(mRowMovement.getString("override_driver_nm"));

            // If tele number is not empty, add a button for both calling and text messages
            // If the tele is empty, then just leave the buttons hidden
            if (!mRowMovement.isEmpty("override_drvr_cell")) {
                callButton.setVisibility(View.VISIBLE);
                textButton.setVisibility(View.VISIBLE);
                if (mRowMovement.containsKey("override_drvr_cell")) {
                    callButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + mRowMovement.getString("override_drvr_cell")))));
                    textButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + mRowMovement.getString("override_drvr_cell")))));
                }
            }
            // If email is not empty, add a button so the user can send an email
            // If empty, leave it hidden
            // The email button lets the user choose from the installed email apps
            if (!mRowMovement.isEmpty("override_drvr_email")) {
                emailButton.setVisibility(View.VISIBLE);
                emailButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", mRowMovement.getString("override_drvr_email"), null))));
            }
        }

        // Show the directions as well
        mDirections.setText(mRowStop.getDirections());

        // Show the loading / unloading instructions if available
        mLoadingInstructions.setText(mRowStop.getLoadingInstructions());
        mUnloadingInstructions.setText(mRowStop.getUnloadingInstructions());

        // Get the orders for the stop and display the relevant commodity, etc. information
        final RowOrders order;
        // For a movement that is not current, the first order of the movement is shown. For the
        // current movement, the order is looked up from the stop itself.
        if(!isCurrent && mRowMovement.getOrders() != null && !mRowMovement.getOrders().isEmpty()){
            order = mRowMovement.getOrders().get(0);
        }
        else{
            order = mRowStop.getStopOrder(mRowMovement);
        }
        if (order != null) {
            mCommodity.setText(order.getCommodityDescription());
            mTempRange.setText(order.getCombinedTemp());
            mBOL.setText(order.getBOL());
            mConsigneeRef.setText(order.getConsigneeRef());

            // Commodity training links
            // If it doesn't have the commodity training URL, then leave it hidden
            if (!Util.isEmptyString(order.getCommodityTrainingUrl())) {
                mCommodityTrainingLayout.setVisibility(View.VISIBLE);

                // Open the commodity training URL in a viewer app
                // If that fails, then log it at error level and show a standard error dialog
                mCommodityTrainingLayout.setOnClickListener(v -> {
                    try {
                        String training = order.getCommodityTrainingUrl();
                        if (!training.startsWith("https://") && !training.startsWith("http://")) {
                            training = "http://" + training;
                        }
                        Uri webLink = Uri.parse(training);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webLink);
                        Log.i(Util.getTag(), "setupDisplay: opening commodity training at " + webLink.toString());
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(Util.getTag(), "setupDisplay: Unable to display commodity training", e);
                        Util.showDialogError(getActivity(), "Unable to display commodity training.\n\nError: "
                                + (e.getMessage() != null ? e.getMessage() : e.toString()));
                    }
                });
            }
        }

        // The position update and route buttons only need to be set up if it is the current stop
        if(isCurrent){
            // Only display the button for position update if the Mobile PositionListGrid is allowed
            // to be shown
            if ((ContextWrapper.META != null) && (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid"))) {
                mPositionUpdate.setVisibility(View.GONE);
            } else {
                mPositionUpdate.setOnClickListener( v -> {
                    fireUtil.fireEvent("PositionUpdateMenu");
                    // A custom edit view for entering the carrier's remarks
                    final CustomEdit edit = new CustomEdit(getActivity());

                    // If it's a driver, send the position update right away
                    // Otherwise, get remarks from the user to add into the call-in
                    if ("D".equals(RowUsers.getCurrentUser().getWebUserType())) {
                        PositionTrackerService tracker = null;
                        tracker = new PositionTrackerService(getActivity());
                        if (tracker.canGetLocation()) {
                            new SendDriverPositionTask().execute(tracker);
                        } else {
                            // If no location is available, the user is sent to the settings prompt
                            // instead, and no update is queued.
                            tracker.showSettingsAlert();
                        }
                    }

                    // To handle entering remarks, use a dialog builder.
                    // On click create a carrier position update given that
                    // the information is filled out properly
                    else if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                        new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs)
                                .setTitle("Update Position")
                                .setMessage("Remarks:")
                                .setView(edit)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Editable input = edit.getText();
                                        PositionTrackerService tracker = new PositionTrackerService(getActivity());

                                        // Check if GPS is still on when it's time to perform the call in
                                        // If it's still on, then create the XML and try to send it
                                        if (tracker.canGetLocation()) {

                                            // Create the XML to send, if the user is a carrier
                                            if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                                                StringBuilder xml = new StringBuilder();
                                                xml.append("<callin ")
                                                        .append("movement_id=\"")
                                                        .append(mRowMovement.getId())
                                                        .append("\" ")
                                                        .append("order_id=\"")
                                                        .append(mRowMovement.getFirstOrderId())
                                                        .append("\" ")
                                                        .append("call_date_time=\"")
                                                        .append(DataFormatter.dateXmlConvert(new Date()))
                                                        .append("\" ")
                                                        .append("remark=\"")
                                                        .append(TextUtils.htmlEncode(String.valueOf(input)))
                                                        .append("\" ")
                                                        .append("/>");
                                                new SendCarrierPositionTask().execute(tracker, xml.toString());
                                            }

                                            tracker.stopUsingGPS();
                                        } else {
                                            tracker.showSettingsAlert();
                                        }

                                    }
                                }).setNegativeButton("Cancel", null).show();
                    }
                });
            }

            // Set the request route button to open the route list
            mRequestRoute.setOnClickListener(v -> {
                fireUtil.fireEvent("RouteDetailsMenu");
                Intent intent = new Intent(getActivity(), RouteListActivity.class);
                intent.putExtra("move_id", mRowMovement.getId());
                startActivity(intent);
            });
        }
        else{
            mPositionUpdate.setVisibility(View.GONE);
            mRequestRoute.setVisibility(View.GONE);
        }


        // If it's a driver and the meta data indicates the user has an asset and that trailer locator
        // is a valid menu option, then add the button for creating a Trailer Locate
        if (meta != null && !isCarrier) {
            //if the meta data indicates an asset and trailer locator than layout is visible, otherwise
            //it is by default gone
            if(meta.getBoolean("hasAsset", false) && meta.getBoolean("hasTrailerLocator", false)) {
                mTrailerLocator.setVisibility(View.VISIBLE);
                mTrailerLocator.setOnClickListener(v -> {
                    fireUtil.fireEvent("FindTrailerNearStopMenu");
                    // Both coordinates are checked first. The 0.0f defaults in getFloat are
                    // therefore never used to search for trailers.
                    if (!mRowStop.isEmpty("latitude") && !mRowStop.isEmpty("longitude")) {
                        Intent intent = new Intent(getActivity(), TrailerLocateActivity.class);
                        intent.putExtra("point", new LatLng(mRowStop.getFloat("latitude", 0.0f), mRowStop.getFloat("longitude", 0.0f)));
                        intent.putExtra("functionalArea", "D");
                        startActivity(intent);
                    } else {
                        Util.showDialogError(getActivity(), "Cannot find nearby trailers. Latitude/Longitude was not provided in the stop information.");
                    }
                });
            }
        }

        // If there is an order and the movement is loaded, then image capture depends on the
        // imaging permissions and signature capture is available to non-carriers
        if (order != null && mRowMovement.isLoaded()) {
            if (ImagingPerms.hasPermissionFor("orders")) {
                //Optimizing Image Capture to show/hide this button.
                setImageCaptureBtn(order);
            } else {
                // Otherwise keep the button hidden
                mCaptureImage.setVisibility(View.GONE);
            }

            // Set up the button for signature capture
            if(RowUsers.getCurrentUser() != null &&
                    !"R".equals(RowUsers.getCurrentUser().getWebUserType())) {
                mCaptureSignature.setVisibility(View.VISIBLE);
                mCaptureSignature.setOnClickListener(v -> {
                    fireUtil.fireEvent("CaptureSignatureMenu");
                    Intent intent = new Intent(getActivity(), SignatureCaptureActivity.class);
                    intent.putExtra("move", mRowMovement);
                    intent.putExtra("order_id", order.getString("id"));
                    startActivityForResult(intent, SIGNATURE_REQUEST);
                });
            }
        } else if(canCaptureImage()) {
            // Optimizing Image Capture to show/hide this button.
            setImageCaptureBtn(order);

        }else{
            mCaptureImage.setVisibility(View.GONE);
        }

        // Show the BOL status panel for loaded, non-manifested "SO" stops when not run by a carrier
        if (order != null && !mRowMovement.isManifestedMove()
                && mRowMovement.isLoaded() && !isCarrier
                && "SO".equals(mRowStop.getStopType())) {
            new BolStatusPanelUtilK().showBolStatusPanel(this,null,mBolStatusLayout, mRowMovement, mRowStop, order);
        }
    }

    /**
     * Returns true only when every check below passes. Any missing stop, permission, metadata,
     * version, setting or trailer gives false. It returns a boxed Boolean, but it never returns
     * null.
     */
    private Boolean canCaptureImage() {
        Boolean canCapture = false;
        if(mRowStop == null)
            return canCapture;

        //User should have image cap permissions
        if(!ImagingPerms.hasPermissionFor("orders"))
            return canCapture;

        RowMetaData meta = ContextWrapper.getMeta(requireContext(), false);
        if (meta == null) {
            return canCapture;
        }

        Integer minLmeVersion = 21;
        Integer minLmeRevision = 1;
        Integer lmeVersion = meta.getInt("lmeVersion");
        Integer lmeRevision = meta.getInt("lmeRevision");
        // The installed version must be at least 21 revision 1. Versions are compared first, and
        // revisions only when the versions are equal. For example, 21/0 gives 0 then -1 and is
        // rejected, 22/0 gives 1 and is accepted, and 20 with any revision gives -1 and is
        // rejected.
        Integer lmeVRevDelta = lmeVersion - minLmeVersion;
        if (lmeVRevDelta == 0)
            lmeVRevDelta = lmeRevision - minLmeRevision;

        //LME Rev/Version >= minLME version
        if (lmeVRevDelta < 0)
            return canCapture;

        //Empty load documents must be enabled
        if(!meta.getBoolean("hasEmptyLoadDocuments", false))
            return canCapture;

        //User must be a driver
        if ((RowUsers.getCurrentUser() != null) && RowUsers.getCurrentUser().isDriver()) {

            //Trailer is loaded
            if(mRowMovement.isLoaded())
                return canCapture;

            //If there is no trailer
            if(mRowMovement.getTrailer1() == null)
                return canCapture;

            //If the trailer has no id
            if(mRowMovement.getTrailer1().getId().isEmpty())
                return canCapture;


            // Reached only for a driver on a movement that is not loaded and has a first trailer
            // with a non-empty id. These are the empty-load cases, where no order is needed.
            canCapture = true;
        }

        return canCapture;
    }

    /**
     * order may be null here when the button comes from the empty-load path. In that case only the
     * movement and stop identify the images.
     */
    private void setImageCaptureBtn(RowOrders order) {
        mCaptureImage.setVisibility(View.VISIBLE);
        mCaptureImage.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CreateImageActivity_NewUI.class);
            intent.putExtra("type", "O");
            //OrderID remains null for an EmptyLoad Order.
            if (order != null)
                intent.putExtra("order_id", order.getId());

            intent.putExtra("movement_id", mRowMovement.getId());
            intent.putExtra("rowStop", mRowStop);
            intent.putExtra("rowMovement", mRowMovement);
            intent.putExtra("location_name", mRowStop.getString("location_name"));
            // Each press starts a new imaging session in the driver functional area.
            intent.putExtra("new_session",true);
            intent.putExtra("functionalArea", "D");
            startActivity(intent);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUEST_LOCATION_REVIEW && data != null) {
            //Hide Rate review button and Display Update your rating button
            locationRatingsSetup.toggleReviewButtons(true);

            //Edit the review subtext with Review date from location review data
            mTxtRatingSubtext.setText("You reviewed this location on " + data.getExtras().getString("reviewDate"));
        }
    }

    /**
     * Task for getting the distance to the current stop in the background.
     */
    private class GetDistanceToStopTask extends AsyncTask<String, Void, String>{

        private PositionTrackerService mTrackerService;
        private String mLatitude;
        private String mLongitude;

        @Override
        protected void onPreExecute (){
            // Runs on the main thread before the background work starts, so the tracker is built
            // with the activity while the fragment is still attached.
            mTrackerService = new PositionTrackerService(getActivity());
        }

        @Override
        protected String doInBackground (String... params){
            // Any exception ends up as a null result and the "unavailable" text. This includes
            // getActivity() returning null once the fragment is detached.
            try {
                // Get the user's current location and if it's valid, then
                // send it to the server for checking and calculating
                Location location = mTrackerService.getLocation();
                // A latitude of exactly 0 is treated as "no fix", so no request is sent and the
                // result is null.
                if (location != null && location.getLatitude() != 0){
                    mLatitude = String.valueOf(location.getLatitude());
                    mLongitude = String.valueOf(location.getLongitude());
                    HashMap<String, String> queryParams = new HashMap<>();
                    queryParams.put("latitude", mLatitude);
                    queryParams.put("longitude", mLongitude);
                    queryParams.put("stopId", params[0]);
                    HttpRequest resp = TmsHttpRequest.get(getActivity().getApplicationContext(), "/mileage/distanceToNext", queryParams);
                    // Only codes below 204 with a non-empty body count as a distance, so 200 to
                    // 203 pass. Anything else returns null, and the screen then shows
                    // "unavailable".
                    if(!resp.isBodyEmpty() && resp.code() < HttpURLConnection.HTTP_NO_CONTENT)
                        return resp.body();
                }
            }
            catch (Exception e){
                Log.d(Util.getTag(), "Could not get distance for current stop.");
            }

            return null;
        }

        @Override
        protected void onPostExecute (String result){

            // If the fragment is still being displayed and not destroyed, then show the result
            // Otherwise just do nothing
            if (mDistanceToStop != null) {
                if (!Util.isEmptyString(result)) {
                    mDistanceToStop.setText(result);
                } else {
                    mDistanceToStop.setText(getString(R.string.unavailable));
                }
            }
        }
    }

    /**
     * Task for sending a carrier position update in the background.
     */
    class SendCarrierPositionTask extends AsyncTask<Object, Void, Boolean[]>{
        @Override
        protected Boolean[] doInBackground (Object... params){
            // The order of params must match the execute call. Index 0 is the
            // PositionTrackerService and index 1 is the call-in XML string.
            return ((PositionTrackerService)params[0]).sendCarrierPositionUpdate((String)params[1]);
        }

        @Override
        protected void onPostExecute (Boolean[] result){
            // In the returned array, index 0 is whether the update was sent. Index 1 is whether a
            // resend will be tried later. A null array is reported as a fatal failure.
            if (result != null) {
                if (!result[0]) {

                    // if a send is attempted later, then let the user know
                    // otherwise, then they will have to try again themselves
                    if (result[1]) {
                        Toast.makeText(getActivity(), "Could not send position update. The system will attempt to resend later.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted..", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Position update sent successfully.", Toast.LENGTH_LONG).show();

                    // Now, if an attempt to send was performed and successful, then there may be remaining
                    // data in the carrier position log to send. Do it
                    if (getActivity() != null) {
                        // A successful send triggers the queued resends right away. The activity
                        // is passed through a WeakReference, so the receiver does not keep it
                        // alive.
                        AttemptResendBroadcastReceiver.startResendImmediately(new WeakReference<>(getActivity()));
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted..", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Task used to perform the driver position update call in the background.
     */
    private class SendDriverPositionTask extends AsyncTask<Object, Void, Boolean[]>{

        private PositionTrackerService mPositionTrackerService;

        @Override
        protected Boolean[] doInBackground (Object... args){
            // Kept in a field so onPostExecute can turn GPS off once the send has finished,
            // whatever the outcome.
            mPositionTrackerService = (PositionTrackerService) args[0];
            return mPositionTrackerService.sendDriverPositionUpdate();
        }

        @Override
        protected void onPostExecute (Boolean[] result){
            // GPS is stopped before any result is shown. This holds on both success and failure.
            if (mPositionTrackerService != null) {
                mPositionTrackerService.stopUsingGPS();
            }
            // Same array layout as the carrier task: index 0 is sent and index 1 is retry-later. A
            // null first element is reported as a fatal failure.
            if (result[0] != null) {
                if (!result[0]) {
                    if (result[1]) {
                        Toast.makeText(getActivity(), "Could not send position update. The system will attempt to resend later.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();
                    }

                }
                else{
                    Toast.makeText(getActivity(), "Position update sent successfully.", Toast.LENGTH_LONG).show();

                    // Now, if an attempt to send was performed and successful, then there may be remaining
                    // data in the driver current loc queue to send. Do it
                    if (getActivity() != null) {
                        AttemptResendBroadcastReceiver.startResendImmediately(new WeakReference<>(getActivity()));
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Could not send position update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * ClickListener to show the location of the address on the map
     */
    private class AddressClickListener implements View.OnClickListener {
        private RowStop mRowStop;

        AddressClickListener(RowStop row) {
            mRowStop = row;
        }

        @Override
        public void onClick(View v) {
            try {
                // Show the location of the stop on the map
                Intent geoIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + mRowStop.getLatitude() + ","
                                + mRowStop.getLongitude()));
                startActivity(geoIntent);
            } catch (Exception e) {
                Log.d(Util.getTag(getActivity()), e.getMessage());
                Toast.makeText(getActivity(), "Unable to show map position.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
