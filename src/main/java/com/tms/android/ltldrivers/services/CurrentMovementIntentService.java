/*
 * Runs as queued background work that fetches the signed-in driver's current movement from the
 * server and stores it through Utility. When it succeeds, it also replays the transaction log. It
 * reports the outcome to local listeners as a broadcast on ACTION, with a result code and, on
 * failure, a message. An unauthorized response also relaunches the app's launch activity with an
 * "unauthorized" extra. Callers start it through enqueueWork, and nothing happens when no user is
 * signed in.
 */
package com.tms.android.ltldrivers.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.Utility;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.JobId;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.OneRingParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

public class CurrentMovementIntentService extends JobIntentService {

    /**
     * Listeners filter on ACTION and read the result code and message under these extra keys.
     */
    public static final String
        ACTION = "com.tms.android.ltldrivers.services.CurrentMovementIntentService",
        ARG_RESULT = "resultCode",
        ARG_MESSAGE = "message";
    private static final String
        LOG_TAG = Util.getTag();
    /**
     * The application context, set in onCreate before any work runs; it is used for the request
     * and for storing the movement.
     */
    private Context mContext;

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService needs the same job id for every enqueue of this class, which is why it
        // comes from a shared constant.
        enqueueWork(context, CurrentMovementIntentService.class, JobId.CURRENT_MOVEMENT_JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        RowUsers user = RowUsers.getCurrentUser();
        // Without a user, the method returns and sends no broadcast at all.
        if (user != null) {
            Log.e(Util.getTag(), "Getting current movement.");
            HttpRequest request;
            try {
                // A failure to build the request is handled here, before any response exists, with
                // a canceled broadcast.
                request = TmsHttpRequest.get(mContext, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);
            } catch (Throwable ex) {
                Log.e(Util.getTag(), "Failed to connect (Throwable) while getting current movement.", ex);
                Intent localIntent = new Intent(ACTION);
                localIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
                localIntent.putExtra(ARG_MESSAGE, "Failed to refresh data. No internet connection available.");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                return;
            }
            // This call runs as soon as a request object exists, before its status is checked, so
            // error responses reach it too.
            Utility.clearRefreshMovement(this);
            try {
                if (request.code() >= 300) {
                    // response codes of 300 and above are treated as errors
                    // Wrapping the status in HttpRequestException sends it to the same handler as
                    // connection failures, which is where a 401 triggers the login relaunch.
                    throw new HttpRequest.HttpRequestException(new IOException("HTTP " + request.code() + ": " + request.message() + ": " + request.body()));
                }

                String body = request.body();
                if (body != null && !body.isEmpty()) {
                    Log.d(Util.getTag(), body);
                    OneRingParser parser = new OneRingParser();
                    // Only the first parsed row is used; an empty data set leaves the stored
                    // movement as it was but still leads to an OK broadcast.
                    List<?> dataSet = parser.parseDataSet(body, RowMovement.class);
                    if (!dataSet.isEmpty()) {
                        RowMovement movement = (RowMovement) dataSet.get(0);
                        Utility.setCurrentMovement(mContext, movement);
                        Utility.replayTransactionLog(getApplicationContext());
                    }
                } else {
                    // a blank response clears the current movement
                    Utility.setCurrentMovement(mContext, null);
                }

                // OK is broadcast after both the blank-body and parsed-body paths.
                Intent localIntent = new Intent(ACTION);
                localIntent.putExtra(ARG_RESULT, Activity.RESULT_OK);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            } catch (HttpRequest.HttpRequestException ex) {
                Log.e(LOG_TAG, "Failed to connect.", ex);
                // The generic canceled broadcast is always sent first; a timeout adds a second
                // broadcast, so listeners can get two results from one run.
                Intent localIntent = new Intent(ACTION);
                localIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
                localIntent.putExtra(ARG_MESSAGE, "Failed to refresh data. No internet connection available.");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                if (ex.getCause() instanceof SocketTimeoutException) {
                    Log.e(LOG_TAG, "Timeout while trying to communicate with server.");
                    localIntent = new Intent(ACTION);
                    localIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
                    localIntent.putExtra(ARG_MESSAGE, "The connection to your server timed out. No internet connection available.");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                } else {
                    try {
                        // For a status wrapped above, code() returns the known status; for
                        // example, a 401 is thrown above, caught here, has an IOException cause
                        // rather than a timeout, and so reaches this relaunch. Reading the code
                        // can itself throw when no response can be read, which the inner catch
                        // handles.
                        if (request.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // The app's own launch intent is reused, with an extra the launched
                            // screen can read to prompt for a new login.
                            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                            // starting an activity from a service needs a new task
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putString("unauthorized", "Unauthorized - Please login");
                            launchIntent.putExtras(bundle);
                            startActivity(launchIntent);
                        }
                    } catch (HttpRequest.HttpRequestException exc) {
                        Log.e(Util.getTag(), "Exception getting HTTP code: it's probable that server is down.", exc);
                        localIntent = new Intent(ACTION);
                        localIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
                        localIntent.putExtra(ARG_MESSAGE, "The connection to your server failed. No internet connection available.");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                    }
                }
            } catch (Throwable ex) {
                Log.e(LOG_TAG, "Throwable caught during connect.", ex);
                Intent localIntent = new Intent(ACTION);
                localIntent.putExtra(ARG_RESULT, Activity.RESULT_CANCELED);
                localIntent.putExtra(ARG_MESSAGE, "Exception while trying to refresh data. No internet connection available.");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }
        }
    }
}
