/*
 * Drains a local queue of pending LTL actions, each a row in the ltl_action table that holds a URL
 * and the path of an XML file on disk, by POSTing the rows in order on a backoff retry schedule. A
 * job start reads a serialized movement from the default shared preferences, removing it as it
 * reads, and runs ProcessLTLActionsTask with that movement. While the device is offline, the task
 * records a pause time and location in shared preferences. On the next connected run it first
 * posts a heartbeat through CheckHeartbeat, which on success clears those entries and starts a
 * fresh ProcessLTLActionsTask. When a task finishes, it either cancels the repeating schedule
 * through AttemptLTLResendBroadcastReceiver if the queue is empty, or broadcasts to that receiver
 * with the movement.
 */
package com.tms.android.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * JobService entry point that hands all work to an AsyncTask and returns false from onStartJob, so
 * the system treats the job as done at once and does not wait for a jobFinished call.
 */
public class AttemptLTLResendJobService extends JobService {
    public static final int WAIT_TIMEOUT = 5000; // 5 seconds

    // following are used to calculate retry intervals
    public static final String MISSING = "MISSING"; // used when SharedPref's extras entry is missing (should never happen). :)
    /**
     * Backoff by retry count: retries 1, 2 and 3 wait 5, 25 and 125 seconds after the last failed
     * attempt, and every later retry waits 300 seconds; see getRetryWaitSecs.
     */
    public static final int RETRY_1ST_SECONDS = 5;
    public static final int RETRY_2ND_SECONDS = 25;
    public static final int RETRY_3RD_SECONDS = 125;
    public static final int RETRY_4TH_AND_LATER_SECONDS = 300;
    /**
     * When a failed attempt raises a row's retry count above this, the row's XML file is deleted;
     * the row itself is not removed by that step.
     */
    public static final int MAX_TOTAL_RETRIES = 27;
    public static final int NUM_RETRIES_AFTER_THREE = 24;
    /**
     * Static, so one flag is shared by every task instance, including tasks started from
     * AttemptLTLResendService; it is set false before a task starts and true in onPostExecute,
     * where queueClearSoJobStopped reads it.
     */
    private static boolean mIsProcessLTLActionsTaskFinished;

    /**
     * Movement restored for this job; the task only checks it for null and forwards it in its
     * broadcast and in any follow-up task.
     */
    private RowMovement mMovement = null;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.v(Util.getTag(), "\nIn AttemptLTLResendJobService.onStartJob()");

        // Initialize the Movement object from the shared preference
        try {
            // The entry is removed as it is read, so a second job start without a new entry sees
            // MISSING and exits.
            String movementString = getMoveFromSharedPrefs();
            if(MISSING.equals(movementString)) {
                Log.e(Util.getTag(),"Unable to process LTL send queue. No Movement passed.");
                return false;
            } else {
                // A deserialization failure or a row of another type throws a ClassCastException,
                // lands in the catch below and ends the job without starting the task.
                mMovement = (RowMovement) Util.deserializeToTableRow(movementString);
            }
        } catch (Exception e) {
            Log.e(Util.getTag(),"Unable to process LTL send queue due to exception", e);
            return false;
        }
        // Reset before the task runs; the task sets it back to true in onPostExecute.
        mIsProcessLTLActionsTaskFinished = false;
        new ProcessLTLActionsTask(getApplicationContext(), mMovement).execute();

        // False even though the task is still running on its own thread; the job is reported as
        // finished immediately.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Returns the serialized movement stored in the default shared preferences,
     * or MISSING if there is none.
     *
     * Once the movement is retrieved the stored shared preference is discarded.
     */
    private String getMoveFromSharedPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String result = prefs.getString("jobServiceExtrasKey", MISSING);
        // apply writes the removal asynchronously; the value has already been read into result.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("jobServiceExtrasKey").apply();

        return result;
    }

    /**
     * Adds waitSecs to a millisecond timestamp through a calendar. Example: lastRetryDate
     * 1,000,000 ms and waitSecs 125 give a Date at 1,125,000 ms.
     */
    public static Date getNextRetryDate(long lastRetryDate, int waitSecs) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(lastRetryDate);

        cal.add(Calendar.SECOND, waitSecs); // leapseconds will be ignored!
        return cal.getTime();
    }

    /**
     * Maps a row's retries count to the seconds it must wait: 0 means no wait for a first attempt,
     * 1 to 3 use the three fixed values, and any other value, negative ones included, falls to the
     * 300-second default.
     */
    public static int getRetryWaitSecs(int retries) {
        switch (retries) {
            case 0:
                return 0;
            case 1:
                return RETRY_1ST_SECONDS;
            case 2:
                return RETRY_2ND_SECONDS;
            case 3:
                return RETRY_3RD_SECONDS;
            default:
                return RETRY_4TH_AND_LATER_SECONDS;
        }
    }

    /**
     * Background task that sends the queued rows; it is static so AttemptLTLResendService can
     * start it too. The fields from mConnectionPrefs onward are filled during doInBackground and
     * read by the inner CheckHeartbeat, which shares this instance's state.
     */
    public static class ProcessLTLActionsTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private RowMovement mMovement;

        // For CheckHeartbeat
        SharedPreferences mConnectionPrefs;
        /**
         * Cleared when the cursor has no rows; it then suppresses pause recording, the heartbeat,
         * the send loop and the immediate flag in onPostExecute.
         */
        private boolean mIsCurrentWork = true;
        /**
         * Pause time and coordinates read back from shared preferences just before a heartbeat and
         * sent as its paused fields.
         */
        String mPausedTime;
        String mPausedLat;
        String mPausedLng;
        LocationManager mLocationManager;
        /**
         * Set when the send loop stops at a row whose retry time has not come; it keeps
         * onPostExecute from asking for an immediate resend.
         */
        private boolean mIsInRetryInterval = false;
        boolean mGps_enabled = false;
        boolean mNetwork_enabled = false;
        /**
         * Written by CheckHeartbeat on its background thread and read in its onPostExecute on the
         * main thread.
         */
        boolean mHeartBeatSuccess = false;
        private String mDriverId;
        /**
         * Filled by getLastKnownLocation; the GPS and network fields are not reset between calls,
         * so a fix from an earlier call stays in the field when that provider is later disabled.
         */
        Location mNetworkLocation = null;
        Location mGpsLocation = null;
        Location mBestLocation = null;

        ProcessLTLActionsTask(Context context, RowMovement movement) {
            mMovement = movement;
            mContext = context;
        }

        /**
         * Loads the unsent rows, then takes one of three paths. Offline, it records when and where
         * the connection was lost and stops. Online with a recorded pause, it hands off to
         * CheckHeartbeat and stops. Otherwise it logs every row and sends rows in cursor order
         * until one is not yet due or fails, so later rows never go out ahead of a held row.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Log.v(Util.getTag(mContext), "ProcessLTLActionsTask: beginning.");

            // With no movement nothing is read or sent; onPostExecute still runs, and isQueueEmpty
            // then reports empty, which cancels the schedule.
            if(mMovement == null) {
                Log.e(Util.getTag(), "mMovement not set. Cannot continue.");
                return null;
            }
            mDriverId = ContextWrapper.getDriverId(mContext);
            DBHelper dbh = DBHelper.getInstance(mContext);

            Cursor ltlUnsentActions;
            try {
                ltlUnsentActions = dbh.getLTLUnsentActions();
            } catch (Exception e) {
                Log.e(Util.getTag(mContext), "Unable to access ltl_action table", e);
                return null;
            }

            // On an empty cursor this leaves it after the last row, which the emptiness check
            // below relies on.
            ltlUnsentActions.moveToFirst();

            // Do not continue if getGetLTLUnsentActions is uninitialized or we will get invalid column names when
            // loop through column names.
            if(ltlUnsentActions.getColumnCount() == 0) {
                Log.d(Util.getTag(), "No-column (uninitialized) cursor. Exiting as we are probably already in an error condition.");
                return null;
            }

            // Return if we have no LTL actions to take.
            // Skip connection failure tracking and heartbeat messaging when we don't have items
            if (ltlUnsentActions.isAfterLast() || ltlUnsentActions.getCount() == 0) {
                Log.v(Util.getTag(),"No records in ltl_action. Nothing to do!");
                // An empty queue still goes through the connection checks below, but no pause is
                // recorded, no heartbeat is sent and the send loop does not run.
                mIsCurrentWork = false;
            }

            mConnectionPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Offline: the first run with work stores the moment and the last known location once,
            // because pausedTime is written only while absent; later offline runs keep the
            // original pause.
            if(!Util.isNetworkConnected(mContext)){
                // Track connection failure details
                mBestLocation = getLastKnownLocation();
                if(mBestLocation != null) {
                    // Capture current time
                    if (!mConnectionPrefs.contains("pausedTime") && mIsCurrentWork){
                        Date currentTime = Calendar.getInstance().getTime();
                        // The formatted current time, using the app's millisecond datetime
                        // formatter, is stored as the pause time.
                        String resumeTime = DataFormatter.DATETIME_MIL_OUT_FORMATTER.format(currentTime);
                        SharedPreferences.Editor heartbeatEditor = mConnectionPrefs.edit();
                        heartbeatEditor.putString("pausedTime", resumeTime);
                        heartbeatEditor.putString("pausedLat",String.valueOf(mBestLocation.getLatitude()));
                        heartbeatEditor.putString("pausedLng",String.valueOf(mBestLocation.getLongitude()));
                        heartbeatEditor.apply();
                        Log.i(Util.getTag(),"WO1124685, AttemptLTLResendJobService.No Connection, pauseTime.currentTime: [ "+currentTime+" ] pauseTime.resumeTime: [ " +resumeTime+ " ] Driver id: [ "+mDriverId+" ]");
                    }
                    Log.e(Util.getTag(), "Not connected to cellular or wifi. Exiting.");
                } else {
                    // Without a location nothing is recorded, so a pause is tracked only once a
                    // fix is available; the toast is posted to the main looper because this code
                    // runs on a background thread.
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Please make sure you have location permissions turned on.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Each early return closes the cursor first.
                ltlUnsentActions.close();
                return null;
            } else if (mConnectionPrefs.contains("pausedTime") && mIsCurrentWork) { // Do heartbeat
                // Back online after a recorded pause; a missing entry would fall back to its own
                // key name as its value.
                mPausedTime = mConnectionPrefs.getString("pausedTime","pausedTime");
                mPausedLat = mConnectionPrefs.getString("pausedLat","pausedLat");
                mPausedLng = mConnectionPrefs.getString("pausedLng","pausedLng");
                Log.i(Util.getTag(),"WO1124685, AttemptLTLResendJobService.Successful Connection, mPausedTime: [ " +mPausedTime+ " ] Driver id: [ "+mDriverId+" ]");

                // CheckHeartbeat is an AsyncTask, so it is started on the main looper; its
                // onPostExecute starts a new ProcessLTLActionsTask after a successful heartbeat,
                // and the pause keys are removed only then, so a failed heartbeat is sent again on
                // the next run.
                Handler handler = new Handler(mContext.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new CheckHeartbeat().execute();
                    }
                });
                // The queue is resent from CheckHeartbeat.onPostExecute
                ltlUnsentActions.close();
                return null;
            } else if (mIsCurrentWork){
                // Online with no pending pause: every row is logged column by column, then the
                // cursor is rewound for the send loop.
                while (!ltlUnsentActions.isAfterLast()) {
                    Log.v(Util.getTag(), "Dumping LTL actions...");
                    Log.v(Util.getTag(), "ltl_action: " + ltlUnsentActions.toString());

                    String[] colNames = ltlUnsentActions.getColumnNames();
                    for (int i = 0; i < colNames.length; i++) {
                        Log.v(Util.getTag(), "  " + colNames[i] + ":" + ltlUnsentActions.getString(ltlUnsentActions.getColumnIndex(colNames[i])));
                    }

                    ltlUnsentActions.moveToNext();
                }

                ltlUnsentActions.moveToFirst();
            }
            while (mIsCurrentWork && !ltlUnsentActions.isAfterLast()) {
                int success = ltlUnsentActions.getInt(ltlUnsentActions.getColumnIndex("success"));
                int retries = ltlUnsentActions.getInt(ltlUnsentActions.getColumnIndex("retries"));
                long lastRetryDate = ltlUnsentActions.getLong(ltlUnsentActions.getColumnIndex("last_retry_date"));
                String url = ltlUnsentActions.getString(ltlUnsentActions.getColumnIndex("url"));
                String xmlFileName = ltlUnsentActions.getString(ltlUnsentActions.getColumnIndex("xml_path"));
                // A file that cannot be read gives an empty string, and that string is still
                // posted.
                String xmlFileContents = readFile(new File(xmlFileName));

                // Example: a row with retries 2 and last_retry_date T waits 25 seconds, so it is
                // due only after T plus 25,000 ms; a row with retries 0 is never held back by the
                // check below.
                int retryWaitSecs = getRetryWaitSecs(retries);
                Date nextRetryDate = getNextRetryDate(lastRetryDate, retryWaitSecs);
                Log.d(Util.getTag(mContext), "retryWaitSecs = [" + retryWaitSecs + "], or [" + retryWaitSecs/60 + "] minutes, or [" + retryWaitSecs/(3600 )+ "] hours.");
                Log.d(Util.getTag(mContext), "nextRetryDate for retry [" + retries + "]: " + nextRetryDate.toString());
                Date now = new Date();
                Log.i(Util.getTag(),"WO1124685, AttemptLTLResendJobService.Sending Now, new Date().now: [ " + now +" ] Driver id: [ "+mDriverId+" ]");

                Log.i(Util.getTag(mContext), "ProcessLTLActionsTask: url=[" + url + "]");

                // Only rows tried before can be held. With retries above 0, a row already marked
                // successful or not yet past nextRetryDate stops the whole loop. Example: retries
                // 3 with the last attempt 100 seconds ago needs 125 seconds, so the loop breaks
                // with mIsInRetryInterval true.
                if (retries != 0 && (success == 1 || !now.after(nextRetryDate))) {
                    // We already tried it, successfully
                    // Or retry time is not reached yet
                    // Abort processing
                    Log.e(Util.getTag(mContext), "Retry [" + retries + "] for url [" + url + "] not due until after [" + nextRetryDate.toString() + "]...\nAborting queue.");
                    mIsInRetryInterval = true;
                    break;
                }
                Log.d(Util.getTag(mContext), "Attempting retry [" + retries + "] of LTL action...");
                    mIsInRetryInterval = false;
                // The id is concatenated into the UPDATE statements below.
                int id = ltlUnsentActions.getInt(ltlUnsentActions.getColumnIndex("id"));
                try {
                    // Checked again for each row because the connection can drop between sends;
                    // the throw takes the failure path, which counts a retry.
                    if (!Util.isNetworkConnected(mContext)) {
                        throw new Exception("No network connection, so unable to process.");
                    }

                    // Any status of 300 or more counts as a failure; the message and body go into
                    // the exception text.
                    HttpRequest request = TmsHttpRequest.post(mContext, url, null, xmlFileContents);
                    if (request.code() >= 300) {
                        throw new Exception("HTTP " + request.code() + ": " + request.message() + "\n  " + request.body());
                    } else {
                        Log.i(Util.getTag(mContext), "ProcessLTLActionsTask: success.");
                        SQLiteDatabase db = dbh.getWritableDatabase();
                        // Rows marked here are purged by clearSentLTLRecords after the loop, while
                        // the XML file is deleted at once.
                        db.execSQL("update ltl_action set success = 1 where id = " + id);
                        deleteXmlMessageFile(xmlFileName);
                    }
                } catch (Throwable th) {
                    // Any Throwable increments retries and stamps last_retry_date with now, which
                    // starts this row's next backoff interval, then the loop stops.
                    Log.e(Util.getTag(mContext), "Resend failed: " + th.getMessage(), th);
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    db.execSQL("update ltl_action set retries = retries + 1 where id = " + id);
                    db.execSQL("update ltl_action set last_retry_date = " + now.getTime() + " where id = " + id);

                    // Failed MAX_RETRIES: Delete message file from disk
                    if (retries + 1 > MAX_TOTAL_RETRIES) {
                        // Example: a row that fails with retries 27 goes to 28, which exceeds
                        // MAX_TOTAL_RETRIES, so its file is deleted.
                        deleteXmlMessageFile(xmlFileName);
                    }

                    Log.e(Util.getTag(), "Aborting queue due to " + th.getMessage());
                    break;
                }

                ltlUnsentActions.moveToNext();
            }

            // Reached by the send path and by an empty queue; the offline and heartbeat paths
            // return earlier, so they purge nothing.
            ltlUnsentActions.close();

            // Delete successfully sent requests
            dbh.clearSentLTLRecords();
            Log.v(Util.getTag(mContext), "ProcessLTLActionsTask: finished LTL action queue.");

            return null;
        }

        /**
         * Runs on the main thread after every exit from doInBackground. If the queue is empty it
         * cancels the repeating schedule and returns; otherwise it broadcasts the movement, and
         * possibly an immediate flag, to AttemptLTLResendBroadcastReceiver.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Set before the check because queueClearSoJobStopped requires it.
            mIsProcessLTLActionsTaskFinished = true;
            if(queueClearSoJobStopped()){
                return;
            }
            Log.v(Util.getTag(),"AttemptLTLResendJobService.ProcessLTLActionsTask.onPostExecute(): pinging AttemptLTLResendBroadcastReceiver");
            // The explicit component limits delivery to that receiver in this package.
            Intent intent = new Intent("com.tms.android.action.ltlBroadcast");
            intent.setComponent(new ComponentName(mContext.getPackageName(),
                    "com.tms.android.services.AttemptLTLResendBroadcastReceiver"));

            Bundle extras = new Bundle();
            // Data is sent over immediately when there is a connection and there are ltl_actions to process
            if (!mIsInRetryInterval && mIsCurrentWork && Util.isNetworkConnected(mContext)) {
                // Immediate only when no backoff interval held the loop, there was work, and the
                // device is still online; a run that broke on a row due in 125 seconds leaves it
                // unset.
                extras.putBoolean("immediate", true);
            }
            // Stored under current_move, the key that AttemptLTLResendService reads its movement
            // from.
            extras.putSerializable("current_move", mMovement);
            intent.putExtras(extras);

            mContext.sendBroadcast(intent);
        }

        /**
         * Wraps PermissionsUtil's quiet check; CheckHeartbeat calls it before asking for a
         * location.
         */
        private boolean hasLocationPermission(){
            PermissionsUtil permissionsUtil = new PermissionsUtil(mContext);
            if(!permissionsUtil.checkLocationPermissionQuietly()){
                return false;
            }
            return true;
        }

        /**
         * Picks the more accurate of the last GPS and network fixes, a smaller getAccuracy radius
         * being better, with GPS winning ties. Returns null without permission or when neither
         * field holds a fix. Example: GPS at 20 m and network at 50 m give the GPS fix.
         */
        private Location getLastKnownLocation(){
            mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

            mGps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            mNetwork_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Retrieve Best Accuracy from multiple providers to get the best last known location
            PermissionsUtil permissionsUtil = new PermissionsUtil(mContext);
            // The permission check comes before any getLastKnownLocation call, which requires
            // location permission.
            if(!permissionsUtil.checkLocationPermissionQuietly()){
                return null;
            }
            if(mGps_enabled){
                mGpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if(mNetwork_enabled){
                mNetworkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            Location bestLocation = null;
            if (mGpsLocation!=null && mNetworkLocation!=null) {
                if (mGpsLocation.getAccuracy() > mNetworkLocation.getAccuracy()) {
                    bestLocation = mNetworkLocation;
                } else {
                    bestLocation = mGpsLocation;
                }
            } else if(mGpsLocation==null){
                bestLocation = (mNetworkLocation!=null) ? mNetworkLocation: null;
            } else {
                bestLocation = mGpsLocation;
            }
            Log.i(Util.getTag(), "getLastKnownLocation() [ "+bestLocation+" ]");
            return bestLocation;
        }

        /**
         * onPostExecute sets the finished flag just before calling this, so the result there rests
         * on isQueueEmpty; cancellation goes through
         * AttemptLTLResendBroadcastReceiver.cancelJobScheduler.
         */
        private boolean queueClearSoJobStopped(){
            if(mIsProcessLTLActionsTaskFinished && isQueueEmpty()){
                Log.e(Util.getTag(), "queueClearSoJobStopped: LTL send queue is empty, stopping 5-sec loop");
                AttemptLTLResendBroadcastReceiver.cancelJobScheduler(mContext);
                return true;
            }
            return false;
        }

        /**
         * Gives the heartbeat's queueDepth; returns 0 with no movement or on a database error.
         */
        private int numberOfRequestsInQueue(){
            int numberOfRequestsInQueue = 0;
            Cursor ltlUnsentActions;
            if (mMovement != null) {
                DBHelper dbh = DBHelper.getInstance(mContext);
                try {
                    ltlUnsentActions = dbh.getLTLUnsentActions();
                    // TODO: getCount may not be able to get a count if there's pending unwritten content of a write transaction
                    if (ltlUnsentActions.getCount() > 0){
                        numberOfRequestsInQueue = ltlUnsentActions.getCount();
                    }
                    ltlUnsentActions.close();
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to check requests in queue, database likely closed.", e);
                }
            }

            return numberOfRequestsInQueue;
        }

        // Delete message file from disk
        private void deleteXmlMessageFile(String fileName) {
            // A file that is already gone is skipped silently; the error log covers only a failed
            // delete of an existing file.
            File ltlMovementXmlMessageFile = new File(fileName);
            if (ltlMovementXmlMessageFile.exists()) {
                if (ltlMovementXmlMessageFile.delete()){
                    Log.i(Util.getTag(),"ProcessLTLActionsTask: deleted XML message file [" + ltlMovementXmlMessageFile.getAbsolutePath() + "].");
                }else{
                    Log.e(Util.getTag(),"ProcessLTLActionsTask: file [" + ltlMovementXmlMessageFile.getAbsolutePath() + "] does not exist to delete!");
                }
            }
        }

        /**
         * A null movement and a database error both count as empty, so either case cancels the
         * schedule in onPostExecute.
         */
        private boolean isQueueEmpty(){
            Cursor ltlUnsentActions;
            if (mMovement != null) {
                DBHelper dbh = DBHelper.getInstance(mContext);
                try {
                    ltlUnsentActions = dbh.getLTLUnsentActions();
                    // TODO: getCount may not be able to get a count if there's pending unwritten content of a write transaction
                    if (ltlUnsentActions.getCount() > 0){
                        ltlUnsentActions.close();
                        return false;
                    }
                    ltlUnsentActions.close();
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to check queue, database likely closed.", e);
                    return true;
                }
            }
            Log.i(Util.getTag(),"isQueueEmpty: true");
            return true;
        }

        /**
         * Joins the lines, each followed by a carriage return and line feed, so lines a and b give
         * a, CRLF, b, CRLF. content is set only after a full read, so any exception, even midway,
         * yields an empty string.
         */
        private static String readFile(File file) {
            String content = "";
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                String tempLine = bufferedReader.readLine() ;
                 // want to store data into content variable
                while( tempLine != null)
                 {
                    sb.append(tempLine);
                    sb.append("\r\n");
                    tempLine = bufferedReader.readLine() ;
                 }
                bufferedReader.close() ;
                if(sb.length() > 0) {
                    content = sb.toString();
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), e.getMessage(), e);
            }
            return content;
        }

        /**
         * Inner, non-static task that reads and writes the enclosing task's fields: the paused
         * values, mConnectionPrefs, mMovement and mHeartBeatSuccess. It reports the outage to
         * /metadata/heartbeat and, on success, restarts sending.
         */
        class CheckHeartbeat extends AsyncTask<Void, Void, Void> {

            public CheckHeartbeat() {
            }

            @Override
            protected Void doInBackground(Void... voids) {
                Log.i(Util.getTag(), "Executing CheckHeartbeat()");

                DBHelper dbh = DBHelper.getInstance(mContext);
                Cursor ltlUnsentActions;
                try {
                    ltlUnsentActions = dbh.getLTLUnsentActions();
                } catch (Exception e) {
                    Log.e(Util.getTag(mContext), "Unable to access ltl_action table", e);
                    return null;
                }
                ltlUnsentActions.moveToFirst();
                while (!ltlUnsentActions.isAfterLast()) {
                    Log.v(Util.getTag(), "Dumping LTL actions...");
                    Log.v(Util.getTag(), "ltl_action: " + ltlUnsentActions.toString());

                    String[] colNames = ltlUnsentActions.getColumnNames();
                    for (int i = 0; i < colNames.length; i++) {
                        Log.v(Util.getTag(), "  " + colNames[i] + ":" + ltlUnsentActions.getString(ltlUnsentActions.getColumnIndex(colNames[i])));
                    }

                    ltlUnsentActions.moveToNext();
                }
                ltlUnsentActions.moveToFirst();

                // 0.0 is sent when permission or a fix is missing.
                double resumeLat = 0.00;
                double resumeLon = 0.00;
                if(hasLocationPermission()){
                    Location location = getLastKnownLocation();
                    if (location != null) {
                        resumeLat = location.getLatitude();
                        resumeLon = location.getLongitude();
                    }
                }
                String pauseTime = mPausedTime;

                // Fallbacks for an empty cursor or a database error; on an empty cursor getInt
                // throws and the catch restores them.
                int firstItemAttemptCount = 0;
                long lastRetryDate = 0;
                String firstItemOriginalSendDate = "";
                int queueCount = 0;

                try{
                    firstItemAttemptCount = ltlUnsentActions.getInt(ltlUnsentActions.getColumnIndex("retries"));
                    lastRetryDate = ltlUnsentActions.getLong(ltlUnsentActions.getColumnIndex("last_retry_date"));
                    // The first row's last_retry_date is what gets reported as
                    // firstItemOriginalSendDate.
                    firstItemOriginalSendDate = DataFormatter.DATETIME_MIL_OUT_FORMATTER.format(lastRetryDate);
                    queueCount = numberOfRequestsInQueue();
                }catch (Exception e){
                    Log.e(Util.getTag(),"Database failure grabbing movement info: ", e);
                    firstItemOriginalSendDate = "";
                    firstItemAttemptCount = 0;
                    queueCount = 0;
                }
                ltlUnsentActions.close();

                Date currentTime = Calendar.getInstance().getTime();
                String resumeTime = DataFormatter.DATETIME_MIL_OUT_FORMATTER.format(currentTime);
                Log.i(Util.getTag(),"WO1124685, CheckHeartbeat().currentTime: [ "+currentTime+" ]currentTime formatted[ " +resumeTime+ " ] Driver id: [ "+mDriverId+" ]");

                String pausedSince;
                String resumedAt;
                String originalSendDate;
                try{
                    // Only the times and date are URL-encoded here; the paused coordinates go into
                    // params as stored.
                    pausedSince = URLEncoder.encode(pauseTime, "UTF-8");
                    resumedAt = URLEncoder.encode(resumeTime,"UTF-8");
                    originalSendDate = URLEncoder.encode(firstItemOriginalSendDate,"UTF-8");
                    Log.i(Util.getTag(),"WO1124685, CheckHeartbeat().pauseTime: [ "+pausedSince+" ] resumeTime: [ " +resumedAt+ " ] Driver id: [ "+mDriverId+" ]");
                } catch (UnsupportedEncodingException e) {
                    Log.e(Util.getTag(), "CheckHeartbeat: Encoding error: UTF-8 is unknown", e);
                    mHeartBeatSuccess = false;
                    return null;
                }

                // Sends pause time and place, resume time and place, queue depth, and the first
                // row's attempt count and date.
                HashMap<String, String> params = new HashMap<>();
                params.put("pausedSince",pausedSince);
                params.put("pausedLat",mPausedLat);
                params.put("pausedLon",mPausedLng);
                params.put("resumedAt",resumedAt);
                params.put("resumedLat",String.valueOf(resumeLat));
                params.put("resumedLon", String.valueOf(resumeLon));
                params.put("queueDepth",String.valueOf(queueCount));
                params.put("firstItemAttemptCount",String.valueOf(firstItemAttemptCount));
                params.put("firstItemOriginalSendDate",originalSendDate);

                try {
                    // Only a 2xx status counts as success; an exception leaves mHeartBeatSuccess
                    // at false.
                    HttpRequest request = TmsHttpRequest.post(mContext, "/metadata/heartbeat", params, "UTF-8");
                    if (request.code() >= 200 && request.code() < 300) {
                        Log.i(Util.getTag(), "Successful Heartbeat");
                        mHeartBeatSuccess = true;
                    } else {
                        Log.e(Util.getTag(), "Failed response from the server: " + request.message());
                        mHeartBeatSuccess = false;
                    }
                }catch(Exception e) {
                    Log.e(Util.getTag(mContext), "Unable to confirm heartbeat. ", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result){
                // On failure nothing changes, so the pause keys stay and the next run sends the
                // heartbeat again.
                if (mHeartBeatSuccess) { // clear pause heartbeat and resend ltl_actions
                    new ProcessLTLActionsTask(mContext, mMovement).execute();
                    SharedPreferences.Editor heartbeatEditor = mConnectionPrefs.edit();
                    heartbeatEditor.remove("pausedTime");
                    heartbeatEditor.remove("pausedLat");
                    heartbeatEditor.remove("pausedLng");
                    heartbeatEditor.apply();
                }
            }
        }
    }
}
