package com.tms.android.carrierdrivers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.tms.android.general.LmeActivity;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;

/**
 * Base activity for carrier driver (PIN) screens. Carrier drivers get no location updates of
 * their own, so the position is read on demand from the last fixes the device knows.
 */
public class LmeCarrierDriverActivity extends LmeActivity {

    /**
     * A fix more than this old no longer counts as current.
     */
    private static final long CURRENT_LOCATION_MILLIS = 5000L;

    /**
     * The best last known location: a current GPS fix, else a current network fix, else the newer
     * of the two. Null without location permission or when neither provider has a fix.
     */
    public Location getBestLocation() {
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        if (gpsLocation == null) {
            return networkLocation;
        }
        if (networkLocation == null) {
            return gpsLocation;
        }
        long old = System.currentTimeMillis() - CURRENT_LOCATION_MILLIS;
        if (gpsLocation.getTime() >= old) {
            return gpsLocation;
        }
        if (networkLocation.getTime() >= old) {
            return networkLocation;
        }
        return gpsLocation.getTime() > networkLocation.getTime() ? gpsLocation : networkLocation;
    }

    /**
     * The provider's last fix, or null when permission is missing or the provider is disabled or
     * unknown.
     */
    private Location getLocationByProvider(String provider) {
        if (!new PermissionsUtil(this).checkLocationPermissionQuietly()) {
            Log.e(Util.getTag(), "getLocationByProvider: location permission missing, no location from [" + provider + "]");
            return null;
        }
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        } catch (IllegalArgumentException e) {
            Log.d(Util.getTag(), "getLocationByProvider: cannot access provider [" + provider + "]");
        }
        return location;
    }
}
