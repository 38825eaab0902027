/*
 * Shows the full details of a single stop, passed in through the launching Intent as a serialized
 * "stop" and an optional "stoppable". onCreate binds the layout's views, sets up the two lists
 * and, when a stop is present, calls setupDisplay. setupDisplay fills the text fields and lists,
 * shows the trailer-locator and image-capture actions only under role, metadata and stop-state
 * conditions, builds the location rating panel, and for a movement may show a BOL status panel.
 * Taps on the address open a map, and a tap on the contact opens the dialer. onActivityResult
 * updates the rating panel after a location review.
 */
package com.tms.android.drivers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.tms.android.R;
import com.tms.android.adapters.ItemListAdapter;
import com.tms.android.adapters.StringListAdapter;
import com.tms.android.arrivedepart.GeofenceUtil;
import com.tms.android.imaging.BolStatusPanelUtilK;
import com.tms.android.imaging.CreateImageActivity_NewUI;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LocationRatingsSetup;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.Stoppable;
import com.tms.android.trailerlocate.TrailerLocateActivity;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StopDetailsActivity extends LmeDriverActivity {

    /**
     * These fields are filled by ButterKnife.bind(this) in onCreate, which requires setContentView
     * to have run first. Most ids come from com.tms.android.R, and the two list ids come from the
     * mcleod2015 R class.
     */
    @BindView(R.id.tvDirections)
    TextView tvDirections;
    @BindView(R.id.tvUnloadingInstructions)
    TextView tvUnloadingInstructions;
    @BindView(R.id.tvLoadingInstructions)
    TextView tvLoadingInstructions;
    @BindView(R.id.tvVolume)
    TextView tvVolume;
    @BindView(R.id.tvHub)
    TextView tvHub;
    @BindView(com.tms.android.mcleod2015.R.id.referenceNumbersList)
    RecyclerView mReferenceNumbersList;
    @BindView(R.id.tvPalletsOut)
    TextView tvPalletsOut;
    @BindView(R.id.tvPalletsIn)
    TextView tvPalletsIn;
    @BindView(R.id.tvCasesPieces)
    TextView tvCasesPieces;
    @BindView(R.id.tvWeight)
    TextView tvWeight;
    @BindView(R.id.tvStopActDepart)
    TextView tvActDeparture;
    @BindView(R.id.tvStopActArrival)
    TextView tvActArrival;
    @BindView(R.id.tvStopSchedArrivalLate)
    TextView tvSchedArriveLate;
    @BindView(R.id.tvStopSchedArrivalEarly)
    TextView tvSchedArriveEarly;
    @BindView(R.id.tvStopType)
    TextView tvType;
    @BindView(R.id.tvStopStatus)
    TextView tvStatus;
    @BindView(R.id.tvContactPhone)
    TextView tvContactPhone;
    @BindView(R.id.tvStopContact)
    TextView tvContact;
    @BindView(R.id.tvStopCSZ)
    TextView tvCSZ;
    @BindView(R.id.tvStopAddress2)
    TextView tvAddress2;
    @BindView(R.id.tvStopAddress1)
    TextView tvAddress1;
    @BindView(R.id.tvStopName)
    TextView tvName;
    @BindView(R.id.tvManifestOrderNumber)
    TextView tvManifestOrderNumber;
    @BindView(R.id.overallRatingBarDetails)
    RatingBar mOverallRatingBar;
    @BindView(R.id.lblReview)
    TextView mOverallReviewHeader;
    @BindView(R.id.linearLayoutOverallReviewsDetails)
    LinearLayout mLayoutOverallRatings;
    @BindView(R.id.btnUpdateYourReviewDetails)
    Button mBtnUpdateRateReview;
    @BindView(R.id.btnRateReviewDetails)
    Button mBtnRateReview;
    @BindView(R.id.txtRatingHeaderDetails)
    TextView mTxtRatingSubtext;
    @BindView(R.id.layoutRatingHeaderDetails)
    LinearLayout mLayoutRatingHeader;
    @BindView(R.id.txtOverallRatingDetails)
    TextView mTxtOverallRating;
    @BindView(R.id.txtTotalReviewsDetails)
    TextView mTxtTotalReviews;
    @BindView(R.id.btnAddGeofences)
    Button mAddGeofences;
    @BindView(R.id.btnRemoveGeofences)
    Button mRemoveGeofences;
    @BindView(com.tms.android.mcleod2015.R.id.stopNotesList)
    RecyclerView mStopNotesList;

    /**
     * onActivityResult compares the returned result code, not the request code, against this value
     * of 3.
     */
    public static final int REQUEST_LOCATION_REVIEW = 3;

    /**
     * Passed to the image-capture screen as its "functionalArea" extra. The trailer-locator intent
     * and setContentView use the same "D" as a literal.
     */
    private final String functionalArea = "D";

    /**
     * Read from the Intent extras in onCreate. When it is null, setupDisplay is skipped and every
     * view keeps its layout defaults.
     */
    private RowStop mRowStop;
    private Stoppable mStoppable;

    /**
     * True for carrier users. It hides the navigation drawer and keeps the trailer-locator button
     * from being set up.
     */
    private boolean mIsCarrier;

    /**
     * Created only inside setupDisplay, and later used by onActivityResult to switch the review
     * buttons.
     */
    LocationRatingsSetup locationRatingsSetup;
    @BindView(R.id.btnTrlNearStop)
    Button mTrailerLocator;
    @BindView(R.id.btnCaptureImage)
    Button mCaptureImage;

    private static final int REQUEST_PHONE_PERMS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_stop_details, false, "D");
        ButterKnife.bind(this);
        // Because && binds tighter than ||, this is true when the user is a carrier driver, or
        // when a current user exists and is a carrier.
        mIsCarrier = RowUsers.isCarrierDriver(this) || RowUsers.getCurrentUser() != null && RowUsers.getCurrentUser().isCarrier();
        if (mIsCarrier) {
            showNavigationDrawer(false);
        }
        mRowStop = (RowStop) getIntent().getExtras().getSerializable("stop");
        // Missing extras come back as null. A missing "stoppable" is tolerated by the instanceof
        // check in setupDisplay.
        mStoppable = (Stoppable) getIntent().getExtras().getSerializable("stoppable");
        // A RecyclerView shows no rows without a layout manager. Each list gets its own vertical
        // LinearLayoutManager and its own divider decoration.
        mStopNotesList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mStopNotesList.addItemDecoration(itemDecoration);
        mReferenceNumbersList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mReferenceNumbersList.addItemDecoration(itemDecorator);
        if (mRowStop != null) {
            setupDisplay();
        }
    }

    private void setupDisplay() {
        // A null order id becomes an empty string, so the formatted "order_stop_id" resource
        // always gets an argument.
        tvManifestOrderNumber.setText(getString(R.string.order_stop_id, mRowStop.getOrderId() != null ? mRowStop.getOrderId() : ""));
        tvName.setText(mRowStop.getString("location_name"));
        tvAddress1.setText(mRowStop.getString("address"));
        tvAddress2.setText(mRowStop.getString("address2"));
        tvCSZ.setText(mRowStop.getCityStateZip());
        tvContact.setText(mRowStop.getString("contact_name"));
        tvContactPhone.setText(mRowStop.getString("phone"));
        tvStatus.setText(mRowStop.getStatusDescription());
        tvType.setText(mRowStop.getString("__typeDescr"));
        tvSchedArriveEarly.setText(mRowStop.getDateTimeAsString("sched_arrive_early"));
        tvSchedArriveLate.setText(mRowStop.getDateTimeAsString("sched_arrive_late"));
        tvActArrival.setText(mRowStop.getDateTimeAsString("actual_arrival"));
        tvActDeparture.setText(mRowStop.getDateTimeAsString("actual_departure"));
        tvWeight.setText(mRowStop.getString("weight"));
        tvCasesPieces.setText(mRowStop.getString("cases"));
        tvPalletsIn.setText(mRowStop.getString("pallets_picked_up"));
        tvPalletsOut.setText(mRowStop.getString("pallets_dropped"));
        tvVolume.setText(mRowStop.getString("volume"));
        tvHub.setText(mRowStop.getString("hub"));
        tvDirections.setText(mRowStop.getString("__directions"));
        tvLoadingInstructions.setText(mRowStop.getString("__loadingInstructions"));
        tvUnloadingInstructions.setText(mRowStop.getString("__unloadingInstructions"));
        List<String> comments = mRowStop.getDriverStopNoteComments();
        // A null or empty note list is replaced by a one-item list holding a placeholder message,
        // so the list always shows at least one row.
        if (comments == null || comments.size() == 0) {
            comments = new ArrayList<>();
            comments.add("No dispatch comments");
        }
        mStopNotesList.setAdapter(new StringListAdapter(comments));
        List<ItemListAdapter.Item> referenceNumbers = mRowStop.getReferenceNumbers();
        // Works the same way as the notes. The placeholder item carries the message as its first
        // value and an empty second value.
        if (referenceNumbers == null || referenceNumbers.size() == 0) {
            referenceNumbers = new ArrayList<>();
            referenceNumbers.add(new ItemListAdapter.Item("No reference numbers sent to driver", ""));
        }
        mReferenceNumbersList.setAdapter(new ItemListAdapter(referenceNumbers));

        // The trailer locator is wired only for non-carrier users whose metadata has both hasAsset
        // and hasTrailerLocator set to true. Otherwise the button keeps the visibility set in the
        // layout.
        if (!mIsCarrier) {
            RowMetaData meta = ContextWrapper.getMeta(this, false);
            if (meta != null && meta.getBoolean("hasAsset", false) && meta.getBoolean("hasTrailerLocator", false)) {
                mTrailerLocator.setVisibility(View.VISIBLE);
                mTrailerLocator.setOnClickListener(v -> {
                    // Coordinates are checked when the button is clicked, not when it is set up.
                    // Both must be non-empty, and otherwise an error dialog is shown instead of
                    // opening the locator. The 0f defaults apply only if getFloat cannot read a
                    // value.
                    if (!mRowStop.isEmpty("latitude") && !mRowStop.isEmpty("longitude")) {
                        Intent intent = new Intent(StopDetailsActivity.this, TrailerLocateActivity.class);
                        intent.putExtra("point", new LatLng(
                                mRowStop.getFloat("latitude", 0f),
                                mRowStop.getFloat("longitude", 0f)
                        ));
                        intent.putExtra("functionalArea", "D");
                        startActivity(intent);
                    } else {
                        Util.showDialogError(StopDetailsActivity.this, "Cannot find nearby trailers. Latitude/Longitude was not provided in the stop information.");
                    }
                });
            }
        }
        // Capture Image
        if (!Util.isEmptyString(mRowStop.getOrderId()) && mRowStop.isCleared()) {
            if (ContextWrapper.META == null || ContextWrapper.META.hasImagingPerms("orders")) {
                mCaptureImage.setOnClickListener(v -> {
                    Intent intent = new Intent(StopDetailsActivity.this, CreateImageActivity_NewUI.class);
                    intent.putExtra("type", "O");
                    intent.putExtra("order_id", mRowStop.getOrderId());
                    intent.putExtra("movement_id", mRowStop.getString("movement_id"));
                    intent.putExtra("functionalArea", functionalArea);
                    startActivity(intent);
                });
            } else {
                mCaptureImage.setVisibility(View.GONE);
            }

        } else {
            mCaptureImage.setVisibility(View.GONE);
        }
        // Add / Remove Geofences
        mAddGeofences.setVisibility(View.GONE);
        mRemoveGeofences.setVisibility(View.GONE);

        // Rating Layout
        locationRatingsSetup = new LocationRatingsSetup(this, this, mRowStop, mLayoutRatingHeader, mBtnRateReview, mBtnUpdateRateReview, mTxtRatingSubtext, mLayoutOverallRatings, mOverallRatingBar, mTxtOverallRating, mTxtTotalReviews, mOverallReviewHeader);
        locationRatingsSetup.setupLocationReviewLayouts();

        if (mStoppable != null && mStoppable instanceof RowMovement) {
            RowMovement rowMovement = (RowMovement) mStoppable;
            // For a non-LTL move with an order list that has at least one entry, the first order
            // is used. Otherwise the stop's own order for this movement is used.
            RowOrders rowOrder = !rowMovement.isCurrentNonLTL() && rowMovement.getOrders() != null && !rowMovement.getOrders().isEmpty() ? rowMovement.getOrders().get(0) : mRowStop.getStopOrder(rowMovement);
            View bolStatusLayout = findViewById(com.tms.android.mcleod2015.R.id.bolStatusLayout);
            // The BOL panel is shown only when an order was found, the move is not manifested, the
            // move is loaded and the stop type is "SO". Otherwise bolStatusLayout keeps its layout
            // state.
            if (rowOrder != null && !rowMovement.isManifestedMove()) {
                if (rowMovement.isLoaded() && "SO".equals(mRowStop.getStopType())) {
                    BolStatusPanelUtilK bolStatusPanelUtil = new BolStatusPanelUtilK();
                    bolStatusPanelUtil.showBolStatusPanel(null, this, bolStatusLayout, rowMovement, mRowStop, rowOrder);
                }
            }
        }
    }


    private void addGeofences(View v) {
        // Registers a geofence for this stop under the "arriving" label. It needs mRowStop to be
        // set.
        GeofenceUtil.addGeofenceByStop(this, mRowStop, "arriving");
    }

    private void removeGeofences(View v) {
        GeofenceUtil.removeActiveGeofence(this);
    }

    /**
     * Builds a geo query from the stop's latitude and longitude strings. For example, "41.5" and
     * "-87.6" give "geo:0,0?q=41.5,-87.6". Any exception, such as having no app that can handle
     * the intent, is logged and reported with a short toast.
     */
    @OnClick({R.id.tvStopAddress1, R.id.tvStopAddress2, R.id.tvStopCSZ})
    public void launchAddress() {
        try {
            Intent intentForMap = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + mRowStop.getString("latitude") + "," + mRowStop.getString("longitude")));
            startActivity(intentForMap);
        } catch (Exception e) {
            Log.d(Util.getTag(getApplicationContext()), e.getMessage());
            Toast.makeText(this, "Unable to show map position.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dials whatever text setupDisplay put in the phone field, so an empty field does nothing.
     * ACTION_DIAL only opens the dialer with the number filled in and places no call.
     */
    @OnClick(R.id.tvStopContact)
    public void launchPhone() {
        if (!Util.isEmptyString(tvContactPhone.getText().toString())) {
            Intent intentForPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvContactPhone.getText().toString()));
            startActivity(intentForPhone);
        }
    }

    /**
     * Only a result code of 3 that comes with data updates the panel. It switches the review
     * buttons and shows the "reviewDate" extra from the returned Intent in the subtitle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUEST_LOCATION_REVIEW && data != null) {
            locationRatingsSetup.toggleReviewButtons(true);
            mTxtRatingSubtext.setText("You reviewed this location on " + data.getExtras().getString("reviewDate"));
        }
    }
}
