/*
 * Drains four local queues of records whose earlier send failed, under a partial wake lock so the
 * CPU stays up while the network calls run. onStartCommand takes the lock, clears the four
 * finished flags and starts one AsyncTask per table. Each task walks its table's unsent rows and
 * sends each one. On HTTP 201 it marks the row sent; on any other status or an exception it bumps
 * the row's retry count. It then hands the table to clearSentRecords. Each task's onPostExecute
 * sets its own flag and calls checkServiceAndReleaseLock, which acts only once all four flags are
 * true: it disables NetworkAvailableReceiver if no table in DBHelper.sTABLENAMES still has unsent
 * rows, then releases the lock.
 */
package com.tms.android.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

/** This service attempts to resend any unsent queued records (positions, mc messages,
 * order history records and not-driving positions). It holds a wake lock until all
 * resend tasks have finished, and disables the NetworkAvailableReceiver once the queue is empty.
 */

public class AttemptResendService extends Service {
    public final static int WAIT_TIMEOUT = 5000;
    private PowerManager.WakeLock mWakeLock;
    /**
     * One flag per resend task, and checkServiceAndReleaseLock needs all four true. They are
     * written only in onStartCommand and in the tasks' onPostExecute, which both run on the main
     * thread, so no synchronization is used.
     */
    private boolean mIsProcessMcMessagesTaskFinished, mIsProcessPositionsTaskFinished, mIsProcessOrderPostHistTaskFinished, mIsProcessNotDrivingTaskFinished;;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(Util.getTag(), " ");
        Log.d(Util.getTag(), "in AttemptResendService.onStartCommand()");
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A run already in progress keeps its lock and flags; its tasks handle the queue.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            return Service.START_STICKY;
        }
        // Acquired with no timeout, so the lock is held until checkServiceAndReleaseLock releases
        // it after the last of the four tasks has finished.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Util.getTag(getApplicationContext()));
        mWakeLock.acquire();
        // The flags must be reset before the tasks start. Otherwise values left true by the
        // previous run would let the first task to finish release the lock early.
        mIsProcessMcMessagesTaskFinished = false;
        mIsProcessPositionsTaskFinished = false;
        mIsProcessOrderPostHistTaskFinished = false;
        mIsProcessNotDrivingTaskFinished = false;
        // By default AsyncTask.execute queues tasks on one serial background thread, so these four
        // run one after another in this order, while their onPostExecute calls arrive on the main
        // thread.
        ProcessPositionsTask pptask = new ProcessPositionsTask();
        pptask.execute();
        ProcessMcMessagesTask pmtask = new ProcessMcMessagesTask();
        pmtask.execute();
        ProcessOrderPostHistTask ophtask = new ProcessOrderPostHistTask();
        ophtask.execute();
        ProcessNotDrivingTask ndtask = new ProcessNotDrivingTask();
        ndtask.execute();
        // START_STICKY asks the system to restart the service if it is killed. The intent is never
        // read, so a restart with a null intent behaves the same.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    /**
     * Called after each task finishes. The wake lock check makes it a no-op once the lock is
     * released, and the flag check makes it wait for the last task. For example, if positions, mc
     * messages and order history are done but not-driving is not, nothing happens until
     * ProcessNotDrivingTask.onPostExecute calls in.
     */
    void checkServiceAndReleaseLock() {
        if (mWakeLock != null && mWakeLock.isHeld() && mIsProcessPositionsTaskFinished &&
                mIsProcessMcMessagesTaskFinished && mIsProcessOrderPostHistTaskFinished && mIsProcessNotDrivingTaskFinished) {
            // The receiver is disabled only when every listed table is empty; otherwise its state
            // is left as it is. The lock is released in both cases.
            if (isQueueEmpty()) {
                ComponentName receiver = new ComponentName(getApplicationContext(), NetworkAvailableReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                // DONT_KILL_APP stops the package manager from killing the app process, which is
                // running this service, when the component state changes.
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
            mWakeLock.release();
        }
    }

    /**
     * Returns false at the first table in DBHelper.sTABLENAMES whose getUnsentRecords cursor has
     * any row, closing each cursor before moving on. Returns true if the array is empty or every
     * cursor is empty.
     */
    private boolean isQueueEmpty() {
        DBHelper helper = new DBHelper(getApplicationContext());
        for (int i = 0; i < DBHelper.sTABLENAMES.length; i++) {
            String tableName = DBHelper.sTABLENAMES[i];
            Cursor entries = helper.getUnsentRecords(tableName);
            if (entries.getCount() > 0) {
                entries.close();
                return false;
            }
            entries.close();
        }
        return true;
    }

    /**
     * Resends rows from the position table, using each row's stored xml as the request body.
     */
    private class ProcessPositionsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper helper = new DBHelper(getApplicationContext());
            Cursor entries = helper.getUnsentRecords("position");
            // On an empty cursor moveToFirst leaves it after the last row, so for an empty table
            // the loop body never runs.
            entries.moveToFirst();
            while (!entries.isAfterLast()) {
                String xml = entries.getString(entries.getColumnIndex("xml"));
                int id = entries.getInt(entries.getColumnIndex("id"));
                int success = entries.getInt(entries.getColumnIndex("success"));
                // Rows already marked success = 1 are skipped, so a row is not sent twice even if
                // getUnsentRecords returns it.
                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()), "Attempting resend of position...");
                    try {
                        // The query-parameter argument is null and the stored xml is the body.
                        HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", null, xml);
                        // Only 201 Created counts as delivered. Any other status, even 200, counts
                        // as a failure and increments retries.
                        if (request.code() == HttpURLConnection.HTTP_CREATED) {
                            helper.getWritableDatabase().execSQL("update position set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + request.body());
                            helper.getWritableDatabase().execSQL("update position set retries = retries + 1 where id = " + id);
                        }
                    } catch (Exception ex) {
                        // Errors are caught per row, so one failure does not stop the rest of the
                        // table. The row's retries is increased just as for a bad status.
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        helper.getWritableDatabase().execSQL("update position set retries = retries + 1 where id = " + id);
                    }
                }
                entries.moveToNext();
            }
            entries.close();
            // Called only after every row has been tried and the cursor closed.
            helper.clearSentRecords("position");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, the same thread as onStartCommand and the
            // other tasks' callbacks.
            mIsProcessPositionsTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }

    /**
     * Same send pattern as ProcessPositionsTask for mc_message rows, but it calls the post
     * overload that takes no query-parameter argument.
     */
    class ProcessMcMessagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper helper = new DBHelper(getApplicationContext());
            Cursor entries = helper.getUnsentRecords("mc_message");
            entries.moveToFirst();
            while (!entries.isAfterLast()) {
                int success = entries.getInt(entries.getColumnIndex("success"));
                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()), "Attempting resend of mc message...");
                    String xml = entries.getString(entries.getColumnIndex("xml"));
                    int id = entries.getInt(entries.getColumnIndex("id"));
                    try {
                        HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", xml);
                        if (request.code() == HttpURLConnection.HTTP_CREATED) {
                            helper.getWritableDatabase().execSQL("update mc_message set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + request.body());
                            helper.getWritableDatabase().execSQL("update mc_message set retries = retries + 1 where id = " + id);
                        }
                    } catch (Exception ex) {
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        helper.getWritableDatabase().execSQL("update mc_message set retries = retries + 1 where id = " + id);
                    }
                }
                entries.moveToNext();
            }
            entries.close();
            helper.clearSentRecords("mc_message");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mIsProcessMcMessagesTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }

    /**
     * Same pattern for order_post_hist rows, sent with PUT to the order history endpoint. Success
     * still requires 201.
     */
    class ProcessOrderPostHistTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper helper = new DBHelper(getApplicationContext());
            Cursor entries = helper.getUnsentRecords("order_post_hist");
            entries.moveToFirst();
            while (!entries.isAfterLast()) {
                int success = entries.getInt(entries.getColumnIndex("success"));
                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()), "Attempting resend of order history record...");
                    String xml = entries.getString(entries.getColumnIndex("xml"));
                    int id = entries.getInt(entries.getColumnIndex("id"));
                    try {
                        HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/orders/orderPostHist/create", xml);
                        if (request.code() == HttpURLConnection.HTTP_CREATED) {
                            helper.getWritableDatabase().execSQL("update order_post_hist set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + request.body());
                            helper.getWritableDatabase().execSQL("update order_post_hist set retries = retries + 1 where id = " + id);
                        }
                    } catch (Exception ex) {
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        helper.getWritableDatabase().execSQL("update order_post_hist set retries = retries + 1 where id = " + id);
                    }
                }
                entries.moveToNext();
            }
            entries.close();
            helper.clearSentRecords("order_post_hist");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mIsProcessOrderPostHistTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }

    /**
     * Rebuilds not-driving positions from stored columns into request parameters instead of an xml
     * body, and posts them to the url saved with each row.
     */
    private class ProcessNotDrivingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DBHelper helper = new DBHelper(getApplicationContext());
            Cursor entries = helper.getUnsentRecords("not_driving");
            entries.moveToFirst();
            while (!entries.isAfterLast()) {
                // All columns are read before the success check, even for rows that are then
                // skipped.
                Double latitude = entries.getDouble(entries.getColumnIndex("latitude"));
                Double longitude = entries.getDouble(entries.getColumnIndex("longitude"));
                Date posDate = new Date();
                // pos_date is stored as epoch milliseconds and turned back into a Date for
                // formatting.
                posDate.setTime(entries.getLong(entries.getColumnIndex("pos_date")));
                Integer speed = entries.getInt(entries.getColumnIndex("speed"));
                Double bearing = entries.getDouble(entries.getColumnIndex("bearing"));
                int id = entries.getInt(entries.getColumnIndex("id"));
                int success = entries.getInt(entries.getColumnIndex("success"));
                String url = entries.getString(entries.getColumnIndex("url"));
                String movementId = entries.getString(entries.getColumnIndex("movement_id"));

                if (success != 1) {
                    Log.d(Util.getTag(getApplicationContext()), "Attempting resend of position...");
                    HttpRequest request;
                    try {
                        HashMap<String, String> requestParams = new HashMap<>();
                        requestParams.put("latitude",String.valueOf(latitude));
                        // The longitude is sent with its sign flipped; for example a stored -97.5
                        // goes out as 97.5.
                        requestParams.put("longitude", String.valueOf(longitude * -1.0));
                        // speed is stored as an integer and multiplied by
                        // PositionTrackerService.MPS2MPH before it is sent.
                        requestParams.put("speed", String.valueOf(speed* PositionTrackerService.MPS2MPH));
                        requestParams.put("course",String.valueOf(bearing));
                        requestParams.put("date",DataFormatter.DATETIME_FORMATTER.format(posDate));
                        // movementId is sent only when the column is non-null.
                        if (movementId != null)
                            requestParams.put("movementId", movementId);
                        // The parameters carry the data and the body is null.
                        request = TmsHttpRequest.post(getApplicationContext(), url, requestParams, null);
                        if (request.code() == HttpURLConnection.HTTP_CREATED) {
                            helper.getWritableDatabase().execSQL("update not_driving set success = 1 where id = " + id);
                        } else {
                            Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + request.body());
                            helper.getWritableDatabase().execSQL("update not_driving set retries = retries + 1 where id = " + id);
                        }
                    } catch (Exception ex) {
                        Log.d(Util.getTag(getApplicationContext()), "Resend failed. " + ex.getMessage());
                        helper.getWritableDatabase().execSQL("update not_driving set retries = retries + 1 where id = " + id);
                    }
                }
                entries.moveToNext();
            }
            entries.close();
            helper.clearSentRecords("not_driving");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mIsProcessNotDrivingTaskFinished = true;
            checkServiceAndReleaseLock();
        }
    }
}
