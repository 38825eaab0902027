/*
 * Shows a load's shipper and consignee on a Google Map, with a route drawn between them. onCreate
 * loads the layout and the two marker icons, then requests the map asynchronously from the
 * MapFragment. In the callback the camera is centred at zoom 3, the four coordinates are read from
 * the intent with defaults, DrawRouteTask is started and the markers are added. mGoogleMap is set
 * only inside that callback, and both addMarkers and the route listener use it afterwards.
 * DrawRouteTask starts MapHelper's GetGoogleMapsDirectionsTask, whose listener either renders the
 * route in magenta or logs the failure.
 */
package com.tms.android.carriers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.lib.Util;

import java.util.ArrayList;

public class AvailableLoadsDetailMapActivity extends Activity {

    /**
     * Created on the first onCreate and shared by later instances through the static field.
     */
    private static Handler sUiHandler;
    /**
     * Stays null until onMapReady runs, so nothing may draw on the map before then.
     */
    private GoogleMap mGoogleMap=null;
    private BitmapDescriptor mGreenMarker, mRedMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        if (sUiHandler==null) {
            sUiHandler=new Handler();
        }

        //custom marker icons
        mGreenMarker = BitmapDescriptorFactory.fromResource(R.drawable.green_marker);
        mRedMarker = BitmapDescriptorFactory.fromResource(R.drawable.red_marker);

        //center on middle of USA
        final LatLng centerUSA = new LatLng(40.85, -96.75);

        // The cast assumes R.layout.map declares a MapFragment with the ID map.
        MapFragment map = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerUSA, 3));

                // Get location data from intent that is sent from the map menu in Load Detail Activity
                Intent i = getIntent();
                // Each default applies only when its extra is absent from the intent.
                double shipperLat = i.getDoubleExtra("shipperLat", 40.85);
                double shipperLong = i.getDoubleExtra("shipperLong", -96.75);
                double consigneeLat = i.getDoubleExtra("consigneeLat", 41.85);
                double consigneeLong = i.getDoubleExtra("consigneeLong", -97.75);

                //directions are fetched off the main thread
                new DrawRouteTask().execute(new Double[] { shipperLat, shipperLong, consigneeLat, consigneeLong });
                addMarkers(shipperLat, shipperLong, consigneeLat, consigneeLong);
            }
        });
    }

    /**
     * Adds a marker at the shipper and consignee geographic location. Positive longitudes
     * are negated so the markers are placed in the western hemisphere.
     */
    private void addMarkers(double shipperLat, double shipperLong, double consigneeLat, double consigneeLong) {
        // A positive longitude is negated, so 96.75 becomes -96.75, while -96.75 stays as it is.
        if (shipperLong > 0.0d) shipperLong = shipperLong * -1.0d;
        if (consigneeLong > 0.0d) consigneeLong = consigneeLong * -1.0d;

        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(shipperLat, shipperLong)).icon(mGreenMarker).title("Shipper"));
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(consigneeLat, consigneeLong)).icon(mRedMarker).title("Consignee"));
    }

    class DrawRouteTask extends AsyncTask<Double, Void, Void> {

        /**
         * Called with the route points and a null exception on success, or with an exception on
         * failure.
         */
        MapHelper.DirectionsResultListener mListener = new MapHelper.DirectionsResultListener() {
            @Override
            public void onDirectionsResult(ArrayList<LatLng> result, Exception e) {
                if (e==null) {
                    // Passes the returned points to MapHelper.renderRoute for mGoogleMap, with
                    // magenta as the colour.
                    MapHelper.renderRoute(getApplicationContext(), result, mGoogleMap, Color.MAGENTA, 10, 20, true);
                } else {
                    Log.e(Util.getTag(), "AvailableLoadsDetailMapActivity.DrawRouteTask: Unable to get directions from Google", e);
                }
            }
        };

        @Override
        protected Void doInBackground(Double... params) {
            // The order of the values must match the array built in onMapReady: shipper latitude,
            // shipper longitude, consignee latitude, consignee longitude.
            double shipperLat = params[0];
            double shipperLong = params[1];
            double consigneeLat = params[2];
            double consigneeLong = params[3];
            // The directions task takes this activity and mListener, so its results come back
            // through onDirectionsResult.
            new MapHelper().new GetGoogleMapsDirectionsTask(AvailableLoadsDetailMapActivity.this, mListener).execute(shipperLat, shipperLong, consigneeLat, consigneeLong);
            return null;
        }
    }
}
