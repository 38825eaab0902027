/*
 * Base activity for driver screens that keeps a location client running while the screen is
 * visible and caches the latest fix for subclasses. onCreate builds the client and the location
 * request, and onStart connects it. Location updates then begin in onConnected, or in onResume if
 * the client is already connected. onPause and onStop remove them, and onStop also disconnects.
 * Each fix updates mLastLocation, which the latitude, longitude and accuracy getters read, and is
 * logged at most once per LOCATION_LOG_DELAY_MILLIS. A preference change and a geofence prompt can
 * queue a current-movement refresh or open the message screen.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.DriverWarningBroadcastReceiver;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.services.CurrentMovementIntentService;
import com.tms.android.mc.DriverMessageActivity;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LmeDriverActivity extends LmeActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Minimum gap between two location log lines, in milliseconds (one minute).
     */
    private static final long LOCATION_LOG_DELAY_MILLIS = 60000L;
    private static Logger mLog = LoggerFactory.getLogger(LmeDriverActivity.class);

    /**
     * Created once in onCreate, connected in onStart and disconnected in onStop, so it is non-null
     * for every lifecycle call after onCreate unless destroyApiClient nulls it.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Latest known fix, or null until the first fix or last-known lookup succeeds; read by
     * getLatitude, getLongitude and getGPSAccuracy.
     */
    private Location mLastLocation;
    private PendingIntent mActivityRecognitionPendingIntent;
    private Date mLastLocationUpdateTime;
    /**
     * Time of the last logged fix; null means nothing has been logged yet, which makes the next
     * fix log immediately.
     */
    private Date mLastLocationLogTime;
    public static final String KEY_PREF_REFRESH_MOVE = "pref_refreshCurrentMovement";
    private Snackbar mSnackBarGeofence = null;

    /**
     * Connection hint from the most recent onConnected call that passed the permission-denied
     * check.
     */
    private Bundle onConnectBundle = null;

    private final MyHandler mHandler = new MyHandler();
    private MyRunnable mRunnable = new MyRunnable(this);

    private static class MyHandler extends Handler {
    }

    /**
     * Holds the activity only weakly, so a queued run does not keep a finished activity in memory;
     * if the activity has been collected, run does nothing.
     */
    public class MyRunnable implements Runnable {
        private final WeakReference<Activity> mActivity;

        public MyRunnable(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Activity activity = mActivity.get();

            if (activity != null) {
                Intent intent = new Intent(LmeDriverActivity.this, CurrentMovementIntentService.class);
                CurrentMovementIntentService.enqueueWork(activity, intent);
            }
        }
    }

    /**
     * Registered in onStart for the current-movement service's local broadcast action and
     * unregistered in onStop, so it only receives while the activity is started.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void setContentView(int layoutResID, boolean useTabLayout, final String functionalArea) {
        // Must be set before calling super so the base class inflates the driver base layout as
        // the root around layoutResID.
        this.mRootResourceId = R.layout.activity_driver_base;
        super.setContentView(layoutResID, useTabLayout, functionalArea);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLastLocationUpdateTime = null;
        mLastLocationLogTime = null;

        // Built only once per instance; both location services and activity recognition are added,
        // with this activity receiving connect and failure callbacks.
        if(mGoogleApiClient == null) {
            mLog.debug("onCreate(): setting up GoogleApiClient");
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).addApi(ActivityRecognition.API).build();
            createLocationRequest();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLog.debug("onStart(): about to connect to GoogleApiClient");
        // Connection is asynchronous; location updates start from onConnected once it completes.
        mGoogleApiClient.connect();
        IntentFilter intentFilter = new IntentFilter("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLog.debug("onStop(): about to pause location and activity recognition updates");
        // Removing updates needs a connected client, so this is skipped when the connection never
        // completed.
        if(mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        mLog.debug("onStop(): about to disconnect from GoogleApiClient");
        mGoogleApiClient.disconnect();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLog.debug("onPause(): about to pause location and activity updates");
        if(mGoogleApiClient.isConnected()){
            stopLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLog.debug("onResume(): about to register shared preferences listener");
        // Refresh requests written to KEY_PREF_REFRESH_MOVE while the screen is in front reach
        // onSharedPreferenceChanged through this registration.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        mLog.debug("onResume(): about to resume location and activity recognition updates");
        new DriverWarningBroadcastReceiver(this).startActivityUpdates();
        // On the first resume the client is usually still connecting, so updates are left for
        // onConnected; on later resumes it is already connected and updates restart here.
        if(mGoogleApiClient.isConnected()){
            startLocationUpdates();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mLog.info("onConnected(): Connected to GoogleApiClient");

        // A set deny flag shows the explanation dialog and returns, so no last location is read
        // and no updates start.
        if (new PermissionsUtil(this).isLocationPermissionDenyFlagSet()) {
            showLocationPermsDeniedDialog();
            return;
        } else {
            onConnectBundle = connectionHint;
        }

        // The last-known fix is only seeded when no fix has arrived yet; getLastLocation can still
        // return null if the provider has none.
        if(mLastLocation == null) {
            if (!new PermissionsUtil(this).checkLocationPermissionQuietly()) {
                Log.e(Util.getTag(), "startLocationUpdates: Location permissions missing, cannot start updates!");
                return;
            }

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mLastLocationUpdateTime = new Date();
        }

        // Runs the same permission checks again before requesting updates.
        startLocationUpdates();
    }

    private void showLocationPermsDeniedDialog() {
        // Menu screens skip the dialog; on any other screen, acknowledging it finishes the
        // activity.
        if (!(this instanceof DriverMenuActivity)) {
            String appName = getResources().getString(R.string.app_name);
            Util.showDialogError(this,
                    appName + " uses your location to plot your current position on maps and to sort some results listings when in use.  "
                            + appName + " also sends automated check calls (for carrier drivers only).",
                    (dialog, which) -> LmeDriverActivity.this.finish());
        }
    }

    /**
     * Returns early when not connected; otherwise removes activity-recognition updates, drops both
     * callbacks and nulls the client, so later calls such as onStop would need a new client.
     */
    private void destroyApiClient() {
        if(!mGoogleApiClient.isConnected()) {
            return;
        }

        mLog.debug("destroyApiClient(): about to destroy API client connection");
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, mActivityRecognitionPendingIntent);
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
        mGoogleApiClient.disconnect();
        mGoogleApiClient = null;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mLog.debug("onConnectionSuspended(): Connection to Google API Services suspended.");
        // Reconnects right away; onConnected then restarts location updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        mLastLocationUpdateTime = new Date();

        // Logging is throttled: with a 60000 ms delay, a first fix at 0 s is logged, one at 30 s
        // is not, and one at 61 s is; Math.abs also lets a logging pass through if the clock moves
        // backwards.
        if(mLastLocationLogTime == null) {
            // Never been logged, log location.
            logLocation(location);

        } else if(Math.abs(mLastLocationUpdateTime.getTime() - mLastLocationLogTime.getTime())
                > LOCATION_LOG_DELAY_MILLIS) {
            // Previous log more than log delay from now.
            logLocation(location);
        }
    }

    private void logLocation(Location location) {
        mLog.info("onLocationChanged(): spd=" + location.getSpeed() + ",t=" +
                DateFormat.getTimeInstance().format(location.getTime()) +
                ",lt=" + location.getLatitude() + ",lg=" + location.getLongitude() +
                ",a=" + location.getAccuracy());
        // The log time is taken when the line is written, not from the fix's own timestamp.
        mLastLocationLogTime = new Date();
    }

    protected void createLocationRequest() {
        mLog.debug("createLocationRequest(): creating location request");
        // Asks for a fix about every 10 s at high accuracy, but accepts them as often as every 5 s
        // if other apps request faster updates.
        mLocationRequest = LocationRequest.create();
        // Set the update interval
        mLocationRequest.setInterval(10000L);
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the fastest update interval
        mLocationRequest.setFastestInterval(5000L);

    }

    protected void startLocationUpdates() {
        // The same two checks as onConnected: an explicit deny shows the dialog, while a missing
        // permission only logs an error and skips the request.
        if (new PermissionsUtil(this).isLocationPermissionDenyFlagSet()) {
            showLocationPermsDeniedDialog();
            return;
        }

        if (!new PermissionsUtil(this).checkLocationPermissionQuietly()) {
            Log.e(Util.getTag(), "startLocationUpdates: Location permissions missing, cannot start updates!");
            return;
        }

        // This activity is the listener, so fixes arrive in onLocationChanged and are removed
        // again in stopLocationUpdates by the same reference.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        mLog.info("stopLocationUpdates(): Removing location updates.");
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Boxed return so callers can tell there is no fix yet (null) from a real coordinate.
     */
    public Double getLatitude() {
        if (mLastLocation != null) {
            return mLastLocation.getLatitude();
        }
        return null;
    }

    public Double getLongitude() {
        if (mLastLocation != null) {
            return mLastLocation.getLongitude();
        }
        return null;
    }

    public Float getGPSAccuracy() {
        if (mLastLocation != null) {
            return mLastLocation.getAccuracy();
        }
        return null;
    }

    /**
     * Returns false without showing anything for an empty message; otherwise shows a one-button
     * error dialog built from the driver_report_missing_item string and returns true.
     */
    public boolean showDriverReportAlert(String message) {
        if (Util.isEmptyString(message)) {
            return false;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(LmeDriverActivity.this, R.style.McLeod_Dialogs).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(getString(R.string.driver_report_missing_item, message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do...
            }
        });
        alertDialog.show();
        return true;
    }

    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Acts only when this key changes to true; setting it to false, or changing any other key,
        // does nothing.
        if(key.equals(KEY_PREF_REFRESH_MOVE) && pref.getBoolean(KEY_PREF_REFRESH_MOVE, false)) {
            mLog.info("onSharedPreferenceChanged(): KEY_PREF_REFRESH_MOVE received. Refreshing...");

            Intent intent = new Intent(LmeDriverActivity.this, CurrentMovementIntentService.class);
            // Queues a current-movement refresh on the service's work queue instead of doing it on
            // the UI thread.
            CurrentMovementIntentService.enqueueWork(LmeDriverActivity.this, intent);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult cr) {
        // Only the error code is logged; no retry or resolution is attempted.
        mLog.error("onConnectionFailed(): ConnectionResult.getErrorCode() = " + cr.getErrorCode());
    }

    /**
     * Criteria for determining if new activity should be "checked."
     * Activity is checked when no {@code passengerDateTime} is stored or the current time is not before it.
     * @return True if should be checked, False if no.
     */
    public boolean shouldCheckActivty() {
        // The "passengerDateTime" value is compared with the current time: with a stored 10:00, a
        // call at 09:59 returns false, and calls at 10:00 or later return true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (!prefs.contains("passengerDateTime")) {
            // If we do not have an existing activity date/time for the driver, always check activity.
            return true;
        }

        Date now = new Date();
        // The now default is never used, because the contains check above already returned when
        // the key is absent.
        Long lastCheckTime = prefs.getLong("passengerDateTime", now.getTime());
        Date passengerDateTime = new Date(lastCheckTime);

        return !now.before(passengerDateTime);
    }

    /**
     * Shows an indefinite prompt offering to send the given message form.
     * @param msgBody   Body of message/notification prompt
     */
    public void showGeofenceArrivedPrompt(String msgBody, final String defaultFormId) {
        // Each call replaces the reference to the last prompt, and the snackbar stays up until
        // Send is tapped or it is dismissed some other way.
        mSnackBarGeofence = Snackbar.make(mRootView, msgBody, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = mSnackBarGeofence.getView();
        ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
        params = (FrameLayout.LayoutParams) params;
        snackbarView.setLayoutParams(params);

        TextView tv = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        // Lifts the default snackbar line limit so longer geofence messages show up to eight
        // lines.
        tv.setMaxLines(8);

        mSnackBarGeofence.setAction("Send", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LmeDriverActivity.this, DriverMessageActivity.class);
                // Opens the message screen in mode 0 with the given form preselected, then
                // dismisses the prompt so it does not stay over the new screen.
                intent.putExtra("mode", 0);
                intent.putExtra("defaultFormId", defaultFormId);
                startActivity(intent);

                mSnackBarGeofence.dismiss();
            }
        });

        mSnackBarGeofence.show();
    }

}
