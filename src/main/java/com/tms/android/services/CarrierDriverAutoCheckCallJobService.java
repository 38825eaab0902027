/*
 * Runs as a scheduled job that records an automated check call and then resends queued check
 * calls. onStartJob deserializes the movement from the job's current_move extra and queues a
 * callin row with the best last-known location and an xml body built from the movement. It then
 * starts ProcessCallinsTask, which tries every unsent callin row with a PUT, marks 201 responses
 * sent and counts retries otherwise. Its onPostExecute broadcasts the movement on the
 * checkCallBroadcast action and calls jobFinished. mMovement and mParams are set in onStartJob and
 * read later, and locationFound is set by getLatestBestLocation just before
 * addCheckCallForHereAndNow reads it.
 */
package com.tms.android.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Job that queues an automated check call for the current location,
 * resends any unsent check calls and then broadcasts the current
 * movement back to CarrierDriverAutoCheckCallReceiver.
 */
public class CarrierDriverAutoCheckCallJobService
        extends JobService {
    /**
     * Set from the job extras in onStartJob. getXmlData, addCheckCallForHereAndNow and the
     * broadcast all read it, so they must run after deserialization succeeds.
     */
    private RowMovement mMovement = null;
    /**
     * Written by getLatestBestLocation and read right after in addCheckCallForHereAndNow to decide
     * whether the location fields are filled.
     */
    private boolean locationFound;
    /**
     * Kept so ProcessCallinsTask.onPostExecute can pass it to jobFinished.
     */
    private JobParameters mParams;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(Util.getTag(), " ");
        Log.d(Util.getTag(),"in CarrierDriverAutoCheckCallJobService.onStartJob()");

        // Gets data from the job parameters
        PersistableBundle incomingExtras = params.getExtras();
        // A missing extra, or any failure to read or cast the movement, ends the job at once.
        // Returning false tells the scheduler no work is still running.
        try {
            if (incomingExtras != null
                    && incomingExtras.containsKey("current_move"))
                mMovement = (RowMovement) Util.deserializeToTableRow(incomingExtras.getString("current_move"));
            else {
                String msg = "Unable to process check call queue. No Movement passed.";
                Log.e(Util.getTag(),msg);
                return false;
            }
        } catch (Exception ex) {
            String msg = "Unable to get movement for check call, aborting";
            Log.e(Util.getTag(), msg, ex);
            return false;
        }
        //Does permission checks before grabbing the location.
        addCheckCallForHereAndNow();
        // mParams must be set before the task starts because onPostExecute uses it. The new callin
        // row is written before the task runs, so this same pass also tries to send it.
        mParams = params;
        ProcessCallinsTask pctask = new ProcessCallinsTask();
        pctask.execute();
        // Returning true keeps the job running until the AsyncTask's onPostExecute calls
        // jobFinished.
        return true;
    }

    /**
     * Returning false means a job stopped by the system is not rescheduled. The running AsyncTask
     * is not cancelled here.
     */
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Resends every unsent callin row. Rows without a location go out with only the xml body, and
     * rows with one also get geo query parameters.
     */
    private class ProcessCallinsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(Util.getTag(), "In ProcessCallinsTask.doInBackground()");
            DBHelper helper = new DBHelper(getApplicationContext());
            Cursor entries = helper.getUnsentRecords("callin");
            entries.moveToFirst();
            String xml = "";
            int id, success;
            while (!entries.isAfterLast()) {
                xml = entries.getString(entries.getColumnIndex("xml"));
                id = entries.getInt(entries.getColumnIndex("id"));
                success = entries.getInt(entries.getColumnIndex("success"));
                // getDouble reads a NULL column as 0.0, so a row queued without a location keeps null.
                Double latitude = entries.isNull(entries.getColumnIndex("latitude")) ? null : entries.getDouble(entries.getColumnIndex("latitude"));
                Double longitude = entries.isNull(entries.getColumnIndex("longitude")) ? null : entries.getDouble(entries.getColumnIndex("longitude"));
                // getFloat and getDouble return 0 for NULL columns, so these are never null. They
                // are used only when latitude and longitude are present.
                Float accuracy = entries.getFloat(entries.getColumnIndex("accuracy"));
                Float bearing = entries.getFloat(entries.getColumnIndex("bearing"));
                Double speed = entries.getDouble(entries.getColumnIndex("speed"));

                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()), "Attempting resend of callin...");
                    try {
                        HashMap<String,String> requestParams = null;
                        //Add the geo-location parameter if location was found
                        if (latitude != null && longitude != null) {
                            // Locale.US symbols keep '.' as the decimal separator on any device
                            // locale. With these patterns 41.8781136 gives 41.8781136, and 0.5
                            // gives .5000000 since the integer digits are optional. An accuracy of
                            // 12.3 gives 12.30.
                            DecimalFormat ddF = new DecimalFormat("##.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                            DecimalFormat mF = new DecimalFormat("######.00", DecimalFormatSymbols.getInstance(Locale.US));
                            requestParams = new HashMap<String,String>();
                            requestParams.put("latitude",ddF.format(latitude));
                            requestParams.put("longitude",ddF.format(longitude));
                            requestParams.put("accuracy",mF.format(accuracy));
                            requestParams.put("velocity",String.valueOf(speed));
                            requestParams.put("course",String.valueOf(bearing));
                            // Only requests that carry a location are flagged as automated.
                            requestParams.put("automated", "true");
                        }
                        // requestParams stays null when no location was stored, and the xml body
                        // is sent either way. Only 201 Created marks the row sent.
                        HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/callins", requestParams, xml);
                        if (request.code() == HttpURLConnection.HTTP_CREATED) {
                            helper.getWritableDatabase().execSQL("update callin set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + request.body());
                            helper.getWritableDatabase().execSQL("update callin set retries = retries + 1 where id = " + id);
                        }
                    } catch (Exception ex) {
                        // Errors are caught per row so the loop goes on, and the row's retries
                        // count increases.
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        helper.getWritableDatabase().execSQL("update callin set retries = retries + 1 where id = " + id);
                    }
                }
                entries.moveToNext();
            }
            entries.close();
            // Called only after every row has been tried and the cursor closed.
            helper.clearSentRecords("callin");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.v(Util.getTag(), "CarrierDriverAutoCheckCallJobService.ProcessCallinsTask.onPostExecute(): pinging CarrierDriverAutoCheckCallReceiver");
            // The movement is sent back under the same current_move key that onStartJob read. Here
            // it is a Serializable in a Bundle, not the serialized string used in the job extras.
            Intent intent = new Intent("com.tms.android.action.checkCallBroadcast");
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("current_move", mMovement);
            intent.putExtras(mBundle);
            sendBroadcast(intent);
            Log.d(Util.getTag(),"ProcessCallinsTask: Processed callins at "+new Date().toString());
            // Passing false means the work is done and the job is not rescheduled. Until this call
            // the job stays active because onStartJob returned true.
            jobFinished(mParams, false);
        }
    }

    /**
     * Creates a check call for the best available location and queues it in the database,
     * together with the movement's tracking interval. Location fields are null if no
     * location could be determined.
     */
    private void addCheckCallForHereAndNow() {
        // The same Date goes into the xml call_date_time and into the queued row, so both record
        // one moment.
        Date checkCallDate = new Date();
        String xml = getXmlData(checkCallDate);

        // This call sets locationFound, which the branch below reads, so it must come first.
        Location tmpLocation = getLatestBestLocation();
        Double lat, lng, speed;
        Float accuracy, bearing;

        if (locationFound) {
            lat = tmpLocation.getLatitude();
            lng = tmpLocation.getLongitude();
            accuracy = tmpLocation.getAccuracy();
            bearing = tmpLocation.getBearing();
            // Location reports speed in metres per second, and it is multiplied by 2.2369 here;
            // for example 10 m/s becomes 22.369.
            speed = tmpLocation.getSpeed() * 2.2369;
        } else {
            String msg =
                "addCheckCallForHereAndNow: Unable to get location, so lat and long will be null.";
            Log.e(Util.getTag(), msg);
            lat = null;
            lng = null;
            accuracy = null;
            bearing = null;
            speed = null;
        }

        // Tracking interval from the movement, with 30 passed as the fallback value.
        int interval = mMovement.getInt("br_track_interval", 30);
        DBHelper helper = new DBHelper(getApplicationContext());
        // Null location values are stored as they are. ProcessCallinsTask later checks latitude
        // and longitude for NULL to decide whether to send geo parameters.
        helper.addCallin(lat, lng,  accuracy, bearing, speed, interval, checkCallDate, xml);
    }

    /**
     * Builds a self-closing callin element holding the movement id, the first order id, the
     * formatted call date and a remark describing the device. Attribute values are appended as
     * they are.
     */
    private String getXmlData(Date date) {
        StringBuilder xmlString = new StringBuilder();
        xmlString.append("<callin ");
        xmlString.append("movement_id=\"");
        xmlString.append(mMovement.getString("id"));
        xmlString.append("\" ");
        xmlString.append("order_id=\"");
        xmlString.append(mMovement.getFirstOrderId());
        xmlString.append("\" ");
        xmlString.append("call_date_time=\"");
        xmlString.append(DataFormatter.dateXmlConvert(date));
        xmlString.append("\" ");
        try {
            // versionCode comes from this app's own package info. If the package cannot be found,
            // the catch branch builds the same remark with "Build null".
            String deviceInfo = "Build " + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
                PackageManager.GET_META_DATA).versionCode + ", " + Build.DEVICE + " " + Build.MODEL + " " + Build.MANUFACTURER + " " + Build.HARDWARE;
            String remark = "Automated check call for Anywhere Tracking.  Device: " + deviceInfo;
            xmlString.append("remark=\"");
            xmlString.append(remark);
            xmlString.append("\" ");
            xmlString.append("/>");
            Log.d(Util.getTag(), xmlString.toString());
            return xmlString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // build number unavailable, send the rest of the device info anyway
            e.printStackTrace();
            String deviceInfo = "Build null, " + Build.DEVICE + " " + Build.MODEL + " " + Build.MANUFACTURER + " " + Build.HARDWARE;
            String remark = "Automated check call for Anywhere Tracking.  Device: " + deviceInfo;
            return xmlString.append("remark=\"").append(remark).append("\" ").append("/>").toString();
        }
    }

    /**
     * Grabs last location from the specified provider
     * @param provider "gps" or "network"
     * @return the location from the provider
     */
    private Location getLocationByProvider(String provider) {
        // Without permission this returns null before touching LocationManager, so getBestLocation
        // falls back to the other provider's result, which may also be null.
        if (hasLocationPermissions() != true) {
            String msg =
                "CarrierDriverAutoCheckCallJobService.getLocationByProvider: " +
                "Location permissions denied on device! Returning null for location";
            Log.e(Util.getTag(), msg);
            return null;
        }
        Location location = null;
        LocationManager locationManager =
            (LocationManager)getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are queried. getLastKnownLocation returns a cached fix,
            // possibly old or null, and does not request a new one.
            if (locationManager.isProviderEnabled(provider))
                location = locationManager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            Log.d(Util.getTag(), "Cannot access Provider " + provider);
        }
        return location;
    }

    /**
     * Checks for location permissions
     * @return true if location permissions are granted
     */
    private boolean hasLocationPermissions() {
        PermissionsUtil locationPermissionsUtil =
            new PermissionsUtil(getApplicationContext());
        return (locationPermissionsUtil.checkLocationPermissionQuietly());
    }

    /**
     * Gets current location from gps and network and returns the best one
     * @return The best Location
     */
    private Location getBestLocation() {
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        // If GPS is null the network result is returned even when it is also null, which gives
        // null overall.
        if (gpsLocation == null) {
            Log.d(Util.getTag(), "getBestLocation: No GPS Location available.");
            return networkLocation;
        }
        if (networkLocation == null) {
            Log.d(Util.getTag(), "getBestLocation: No Network Location available");
            return gpsLocation;
        }
        // A fix counts as old when it is more than 5000 ms before now. With now at 100000 and GPS
        // at 96000, GPS is not old (96000 is not below 95000) and wins. With GPS at 94000 and
        // network at 97000, network wins. With GPS at 90000 and network at 80000, both are old and
        // the newer GPS fix wins.
        long old = System.currentTimeMillis() - 5000;
        boolean gpsIsOld = gpsLocation.getTime() < old;
        boolean networkIsOld = networkLocation.getTime() < old;
        // GPS is current
        if (gpsIsOld == false) {
            Log.d(Util.getTag(), "getBestLocation: Returning current GPS Location");
            return gpsLocation;
        }
        // GPS is old, network is current, return network
        if (networkIsOld == false) {
            String msg =
                "getBestLocation: GPS is old, Network is current, returning network";
            Log.d(Util.getTag(), msg);
            return networkLocation;
        }
        // Both are old return the newer of those two
        if (gpsLocation.getTime() > networkLocation.getTime()) {
            String msg =
                "getBestLocation: Both are old, returning gps(newer)";
            Log.d(Util.getTag(), msg);
            return gpsLocation;
        } else {
            String msg =
                "getBestLocation: Both are old, returning network(newer)";
            Log.d(Util.getTag(), msg);
            return networkLocation;
        }
    }

    /**
     * Grabs the most recent location coordinates
     * @return the best available location, or null if no location could be determined.
     */
    private Location getLatestBestLocation() {
        // Reset first so a failed lookup never keeps the true from a previous call.
        locationFound = false;
            Location location = getBestLocation();
            if (location == null) {
                String errorString = "getLatestBestLocation: Location could not be determined. Make sure Location is enabled on the device and try again.";
                Log.e(Util.getTag(), errorString);
                return null;
            }
        locationFound = true;
        return location;
    }
}
