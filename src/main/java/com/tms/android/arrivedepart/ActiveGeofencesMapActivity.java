/*
 * Shows the active geofence on a Google map as a dashed circle, a red marker for its stop
 * location, a green marker for the device and a details card that opens and closes when the title
 * is tapped. The metadata is read from GeofenceUtil in onCreate, again in onResume, and again on
 * each GeofenceUpdate broadcast. Nothing can be drawn until getMapAsync hands over the map, so the
 * map callback does the first draw and the receiver redraws later. Each add method removes the
 * shape it drew before, so redraws never stack, and validGeofenceMetadata decides whether the
 * geofence parts are drawn or cleared.
 */
package com.tms.android.arrivedepart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveGeofencesMapActivity extends LmeDriverActivity {
    private static Logger mLog;
    private GoogleMap mGoogleMap;
    /**
     * The circle and the two markers are the shapes this activity last drew. Each add method
     * removes the old one before it adds a new one.
     */
    private Circle mGeofenceCircle;
    private Marker mLocationMarker;
    private Marker mDeviceMarker;
    private GeofenceMetadata mGeofenceMetadata;
    /**
     * A new receiver is built in each onResume and unregistered in onPause, so those two calls
     * must stay paired.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * These view fields are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.metadataTitle) TextView mTextMetadataTitle;
    @BindView(R.id.metadataDetails) CardView mCardMetadataDetails;
    @BindView(R.id.type) TextView mTextType;
    @BindView(R.id.stop) TextView mTextStop;
    @BindView(R.id.location) TextView mTextLocation;
    @BindView(R.id.latLong) TextView mTextLatLong;
    @BindView(R.id.radius) TextView mTextRadius;

    static {
        ActiveGeofencesMapActivity.mLog = LoggerFactory.getLogger(ActiveGeofencesMapActivity.class);
    }

    public ActiveGeofencesMapActivity() {
        this.mGoogleMap = null;
        this.mGeofenceCircle = null;
        this.mLocationMarker = null;
        this.mDeviceMarker = null;
        this.mGeofenceMetadata = null;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.geofence_map);
        // Binding must follow setContentView, because the views are looked up in the layout that
        // call inflates.
        ButterKnife.bind(this);
        // The title and card stay hidden until valid metadata has been drawn.
        this.mTextMetadataTitle.setVisibility(View.GONE);
        this.mCardMetadataDetails.setVisibility(View.GONE);
        // isShown() is true only when the card and all its ancestors are visible, so each tap
        // flips the card between shown and gone.
        this.mTextMetadataTitle.setOnClickListener(v -> this.mCardMetadataDetails.setVisibility(this.mCardMetadataDetails.isShown() ? View.GONE : View.VISIBLE));
        // The metadata is read before the map is requested, so the callback can check it as soon
        // as the map arrives.
        this.mGeofenceMetadata = GeofenceUtil.getActiveGeofence(this);
        ((MapFragment)this.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
            this.mGoogleMap = googleMap;
            // When the metadata is not valid, the map stays empty and the user gets a dialog
            // instead.
            if (this.validGeofenceMetadata()) {
                this.addGeofenceCircle();
                this.addLocationMarker();
                this.addGeofenceDetails();
            }
            else {
                ActiveGeofencesMapActivity.mLog.error("ActiveGeofencesMapActivity.onCreate(): No Geofence metadata was found.");
                Util.showDialogInfo(this, "There is no active geofence to display at this time.");
            }
        });
    }

    /**
     * Every new fix redraws the device marker. The position is read back through
     * getLatitude/getLongitude, not from the Location that was passed in.
     */
    public void onLocationChanged(final Location location) {
        super.onLocationChanged(location);
        this.addDeviceMarker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only refreshes the stored metadata. Drawing is left to the map callback or the
        // receiver below.
        this.mGeofenceMetadata = GeofenceUtil.getActiveGeofence(this);
        // The action string must match the one used by whatever sends the GeofenceUpdate
        // broadcast.
        final IntentFilter intentFilter = new IntentFilter("com.tms.android.action.GeofenceUpdate");
        this.mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                ActiveGeofencesMapActivity.this.mGeofenceMetadata = GeofenceUtil.getActiveGeofence(ActiveGeofencesMapActivity.this);
                if (ActiveGeofencesMapActivity.this.mGoogleMap == null) {
                    // The map callback draws from the stored metadata once the map is ready.
                    return;
                }
                ActiveGeofencesMapActivity.this.addGeofenceCircle();
                ActiveGeofencesMapActivity.this.addLocationMarker();
                ActiveGeofencesMapActivity.this.addGeofenceDetails();
            }
        };
        this.registerReceiver(this.mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once unregistered, updates sent while the activity is paused are not received. onResume
        // reads the metadata again instead.
        this.unregisterReceiver(this.mBroadcastReceiver);
    }

    /**
     * Redraws the geofence circle from the stored metadata, or removes the last circle when the
     * metadata is no longer valid.
     */
    private void addGeofenceCircle() {
        if (this.validGeofenceMetadata()) {
            if (this.mGeofenceCircle != null) {
                this.mGeofenceCircle.remove();
            }
            final LatLng latLng = new LatLng(this.mGeofenceMetadata.getLatitude(), this.mGeofenceMetadata.getLongitude());
            // Each redraw recentres the camera on the geofence at zoom 10, which discards any pan
            // or zoom the user made.
            this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));
            // The Maps SDK measures Gap and Dash lengths in pixels, so the outline alternates 20
            // px gaps and 20 px dashes.
            final List<PatternItem> patternItems = Arrays.asList(new Gap(20.0f), new Dash(20.0f));
            // The radius is stored in miles and the circle needs meters: 0.5 mi gives 804.672 m.
            // The fill colour is an ARGB int: 0x400000FF is translucent blue.
            this.mGeofenceCircle = this.mGoogleMap.addCircle(new CircleOptions().center(latLng).radius(ArriveDepartUtil.metersFromMiles(this.mGeofenceMetadata.getRadius())).fillColor(1073742079).strokeColor(Color.BLUE).strokeWidth(10.0f).strokePattern(patternItems));
        }
        else if (this.mGeofenceCircle != null) {
            this.mGeofenceCircle.remove();
        }
    }

    /**
     * Builds the marker title from the stop type. For example, a pickup at location 12 for order
     * 345 gives "Pickup at 12 for order 345".
     */
    private void addLocationMarker() {
        if (this.validGeofenceMetadata()) {
            String title;
            // Pickup is tested before delivery. Any other type falls through to the generic "Stop
            // at" wording.
            if (this.mGeofenceMetadata.isPickup()) {
                title = "Pickup at " + this.mGeofenceMetadata.getLocationId() + " for order " + this.mGeofenceMetadata.getOrderId();
            }
            else if (this.mGeofenceMetadata.isDelivery()) {
                title = "Delivery at " + this.mGeofenceMetadata.getLocationId() + " for order " + this.mGeofenceMetadata.getOrderId();
            }
            else {
                title = "Stop at " + this.mGeofenceMetadata.getLocationId() + " for order " + this.mGeofenceMetadata.getOrderId();
            }
            if (this.mLocationMarker != null) {
                this.mLocationMarker.remove();
            }
            // A red marker sets it apart from the green device marker.
            this.mLocationMarker = this.mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(this.mGeofenceMetadata.getLatitude(), this.mGeofenceMetadata.getLongitude())).title(title).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
        else if (this.mLocationMarker != null) {
            this.mLocationMarker.remove();
        }
    }

    /**
     * Replaces the green device marker with one at the latest position known to the superclass.
     */
    private void addDeviceMarker() {
        // With no fix or no map yet, nothing changes and any existing device marker stays on the map.
        if (this.mGoogleMap == null || this.getLatitude() == null || this.getLongitude() == null) {
            return;
        }
        if (this.mDeviceMarker != null) {
            this.mDeviceMarker.remove();
        }
        // The camera follows the device only when there is no metadata object at all. Metadata
        // that is present but invalid leaves the camera where it is.
        if (this.mGeofenceMetadata == null) {
            final LatLng latLng = new LatLng(this.getLatitude(), this.getLongitude());
            this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));
        }
        this.mDeviceMarker = this.mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(this.getLatitude(), this.getLongitude())).title("Your current location").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
    }

    /**
     * Fills the details card from valid metadata, or clears and hides it, so stale text never
     * stays after the geofence ends.
     */
    private void addGeofenceDetails() {
        if (this.validGeofenceMetadata()) {
            this.mTextMetadataTitle.setVisibility(View.VISIBLE);
            // getType() must not be null here, because it is upper-cased without a check.
            this.mTextType.setText(this.mGeofenceMetadata.getType().toUpperCase());
            this.mTextStop.setText(this.mGeofenceMetadata.getStopId());
            this.mTextLocation.setText(this.mGeofenceMetadata.getLocationId());
            this.mTextLatLong.setText(String.valueOf(this.mGeofenceMetadata.getLatitude()) + " / " + String.valueOf(this.mGeofenceMetadata.getLongitude()));
            // The radius is shown in miles as stored, so 1.5 gives "1.5 mi", while the circle uses
            // the meter value.
            this.mTextRadius.setText(String.valueOf(this.mGeofenceMetadata.getRadius()) + " mi");
        }
        else {
            // The card is hidden as well as the title, so an open card cannot be left showing
            // empty fields.
            this.mTextMetadataTitle.setVisibility(View.GONE);
            this.mCardMetadataDetails.setVisibility(View.GONE);
            this.mTextType.setText("");
            this.mTextStop.setText("");
            this.mTextLocation.setText("");
            this.mTextLatLong.setText("");
            this.mTextRadius.setText("");
        }
    }

    /**
     * Valid means the metadata is non-null, both coordinates are present and the radius is
     * strictly positive. A radius of 0 counts as invalid.
     */
    private boolean validGeofenceMetadata() {
        return this.mGeofenceMetadata != null && this.mGeofenceMetadata.getLongitude() != null && this.mGeofenceMetadata.getLatitude() != null && this.mGeofenceMetadata.getRadius() > 0.0f;
    }
}
