/*
 * Runs as the job scheduled by AttemptResendBroadcastReceiver and retries uploads of locally
 * stored records the server has not yet accepted. onStartJob starts four AsyncTasks, one each for
 * the position, mc_message, order_post_hist and not_driving tables. Each task walks its table's
 * unsent rows and sends each row over HTTP. It marks the row sent on 201 Created and increments
 * its retries column otherwise, then clears sent rows. Every task then sets its own finished flag
 * on the main thread and calls checkQueueAndCancelJobScheduler. The call that sees all four flags
 * set checks every table in DBHelper.sTABLENAMES, cancels both resend jobs if all are empty, and
 * ends the job.
 */
package com.tms.android.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

public class AttemptResendJobService extends JobService {

    /**
     * Each task's onPostExecute sets its own flag. The job ends only once all four are true, and
     * onStartJob resets them.
     */
    private boolean mIsProcessMcMessagesTaskFinished;
    private boolean mIsProcessPositionsTaskFinished;
    private boolean mIsProcessOrderPostHistTaskFinished;
    private boolean mIsProcessNotDrivingTaskFinished;
    /**
     * Kept so whichever task finishes last can pass it to jobFinished.
     */
    private JobParameters mParams;
    /**
     * 30000 ms. The receiver uses it as both the latency and the deadline of the delayed job, and
     * as the pre-N alarm delay.
     */
    public static final int WAIT_TIMEOUT = 30000;

    @Override
    public boolean onStartJob(JobParameters params) {
       Log.v(Util.getTag(), "\nIn AttemptResendJobService.onStartJob()");

        // Reset before any task starts, so flags left true by an earlier job on this instance
        // cannot end this run early.
        mIsProcessMcMessagesTaskFinished = false;
        mIsProcessPositionsTaskFinished = false;
        mIsProcessOrderPostHistTaskFinished = false;
        mIsProcessNotDrivingTaskFinished = false;
        mParams = params;

        (new ProcessPositionsTask()).execute();
        (new ProcessMcMessagesTask()).execute();
        (new ProcessOrderPostHistTask()).execute();
        (new ProcessNotDrivingTask()).execute();

        // true keeps the job running until the fourth task calls jobFinished.
        return true;
    }

    /**
     * This runs on the main thread from each onPostExecute, so reading the flags does not race.
     * Only the call after the fourth task finishes reaches the queue check and ends the job. If
     * any row is still unsent, both jobs stay scheduled.
     */
    void checkQueueAndCancelJobScheduler() {
        // Any call made before the last flag is set falls through and returns without doing
        // anything.
        if (mIsProcessPositionsTaskFinished && mIsProcessMcMessagesTaskFinished
                    && mIsProcessOrderPostHistTaskFinished && mIsProcessNotDrivingTaskFinished) {

            if (isQueueEmpty()) {
                // Cancellation goes through the receiver's static method, which cancels both the
                // immediate and the delayed job ids.
                AttemptResendBroadcastReceiver.cancelJobScheduler(AttemptResendJobService.this);
            }
            // false tells JobScheduler not to reschedule this run with backoff.
            jobFinished(mParams, false);
        }
    }

    /**
     * Opens its own DBHelper and checks the tables in order. It returns false at the first table
     * with an unsent row, closing that cursor first, and true only when every table returns zero
     * rows; an empty table list also yields true.
     */
    private boolean isQueueEmpty() {
        DBHelper mDBHelper = new DBHelper(getApplicationContext());
        Cursor recordsCursor;

        for (int i = 0; i < DBHelper.sTABLENAMES.length; i++) {
            recordsCursor = mDBHelper.getUnsentRecords(DBHelper.sTABLENAMES[i]);

            if (recordsCursor.getCount() > 0) {
                recordsCursor.close();
                return false;
            }
            recordsCursor.close();
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a stopped job. The tasks are not
        // cancelled here, so they keep running.
        return false;
    }

    /**
     * Sends not_driving rows as form fields to the URL stored in each row rather than a fixed
     * path.
     */
    private class ProcessNotDrivingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... ignored) {
            Log.i(Util.getTag(), "Starting ProcessNotDrivingTask.");

            DBHelper mDBHelper = new DBHelper(getApplicationContext());
            Cursor records = mDBHelper.getUnsentRecords("not_driving");
            // On an empty cursor, moveToFirst leaves the cursor past the end, so the loop body is
            // skipped.
            records.moveToFirst();
            while (!records.isAfterLast()) {
                Double latitude = records.getDouble(records.getColumnIndex("latitude"));
                Double longitude = records.getDouble(records.getColumnIndex("longitude"));
                Date date = new Date();
                // pos_date is read as epoch milliseconds, which setTime expects.
                date.setTime(records.getLong(records.getColumnIndex("pos_date")));
                Integer speed = records.getInt(records.getColumnIndex("speed"));
                Double bearing = records.getDouble(records.getColumnIndex("bearing"));
                int row_id = records.getInt(records.getColumnIndex("id"));
                int success = records.getInt(records.getColumnIndex("success"));
                String url = records.getString(records.getColumnIndex("url"));

                String movementId = records.getString(records.getColumnIndex("movement_id"));

                // Rows already marked success = 1 are skipped even if the query returns them.
                if (success != 1) {
                    Log.i(Util.getTag(), "ProcessNotDrivingTask: Attempting resend of position...");
                    int code;
                    String message;
                    String response;

                    try {
                        HashMap<String, String> formData = new HashMap<>();
                        formData.put("latitude", String.valueOf(latitude));
                        // The longitude is always sent as negative, whatever sign is stored: both
                        // 87.6 and -87.6 go out as -87.6.
                        formData.put("longitude", String.valueOf(Math.abs(longitude) * -1));
                        // speed is read with getInt, so any fraction is dropped before it is
                        // multiplied by PositionTrackerService.MPS2MPH.
                        formData.put("speed", String.valueOf(speed * PositionTrackerService.MPS2MPH));
                        formData.put("course", String.valueOf(bearing));
                        formData.put("date", DataFormatter.DATETIME_FORMATTER.format(date));
                        // movementId is sent only when the column is not null.
                        if (movementId != null) {
                            formData.put("movementId", movementId);
                        }

                        HttpRequest request = TmsHttpRequest.post(getApplicationContext(), url, formData, null);

                        code = request.code();
                        message = request.message();
                        response = request.body();

                        // Only 201 Created counts as success. Any other status, 200 included,
                        // increments retries and leaves the row for the next run.
                        if (request.code() == HttpURLConnection.HTTP_CREATED) {
                            mDBHelper.getWritableDatabase().execSQL("update not_driving" +
                                                                            " set success = 1 where id = " + row_id);
                        } else {
                            Log.d(Util.getTag(), "Resend failed. HTTP " + code + " " + message + " " + response);
                            mDBHelper.getWritableDatabase().execSQL("update not_driving" +
                                                                            " set retries = retries + 1 where id = " + row_id);
                        }
                    } catch (Exception ex) {
                        // An exception from building or sending the request counts as a failed
                        // attempt. The loop then moves on to the next row instead of stopping.
                        Log.e(Util.getTag(), "Resend failed. ", ex);
                        mDBHelper.getWritableDatabase().execSQL("update not_driving" +
                                                                        " set retries = retries + 1 where id = " + row_id);
                    }
                }
                records.moveToNext();
            }
            records.close();
            // Runs after the cursor is closed and deletes rows marked sent, including those marked
            // in this pass.
            mDBHelper.clearSentRecords("not_driving");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, like the other tasks' callbacks, so the flag
            // is visible to checkQueueAndCancelJobScheduler without locking.
            mIsProcessNotDrivingTaskFinished = true;
            checkQueueAndCancelJobScheduler();
        }
    }

    /**
     * Sends each order_post_hist row's xml column with a PUT to a fixed path; success and failure
     * are handled as in the other tasks.
     */
    class ProcessOrderPostHistTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... ignored) {
            DBHelper mDBHelper = new DBHelper(getApplicationContext());
            // The cursor is read on the background thread while the same helper writes updates for
            // each row.
            Cursor records = mDBHelper.getUnsentRecords("order_post_hist");
            records.moveToFirst();
            while (!records.isAfterLast()) {
                int success = records.getInt(records.getColumnIndex("success"));

                if (success != 1) {
                    String resp;
                    int respCode;
                    Log.d(Util.getTag(), "Attempting resend of order history record...");
                    int row_id = records.getInt(records.getColumnIndex("id"));
                    try {
                        HttpRequest request = TmsHttpRequest.put(getApplicationContext(),
                                                                 "/orders/orderPostHist/create",
                                                                 records.getString(records.getColumnIndex("xml")));
                        respCode = request.code();
                        String message = request.message();
                        resp = request.body();

                        if (respCode == HttpURLConnection.HTTP_CREATED) {
                            mDBHelper.getWritableDatabase().execSQL("update order_post_hist"
                                    + " set success = 1 where id = " + row_id);
                        } else {
                            Log.d(Util.getTag(), "Resend failed. HTTP " + respCode + " " + message + " " + resp);

                            mDBHelper.getWritableDatabase().execSQL("update order_post_hist"
                                    + " set retries = retries + 1 where id = " + row_id);
                        }
                    } catch (Exception e) {
                        Log.e(Util.getTag(), "Resend failed. ", e);
                        mDBHelper.getWritableDatabase().execSQL("update order_post_hist"
                                + " set retries = retries + 1 where id = " + row_id);
                    }
                }
                records.moveToNext();
            }
            records.close();
            // The sweep for this table runs after its own loop finishes, so the later isQueueEmpty
            // check sees only rows that still failed.
            mDBHelper.clearSentRecords("order_post_hist");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mIsProcessOrderPostHistTaskFinished = true;
            checkQueueAndCancelJobScheduler();
        }
    }

    /**
     * POSTs each mc_message row's xml column to /mcmessages/inbound. The xml goes as the third
     * argument of the three-argument post.
     */
    class ProcessMcMessagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... ignored) {
            DBHelper mDBHelper = new DBHelper(getApplicationContext());
            Cursor records = mDBHelper.getUnsentRecords("mc_message");
            records.moveToFirst();
            while (!records.isAfterLast()) {
                int success = records.getInt(records.getColumnIndex("success"));

                if (success != 1) {
                    String resp;
                    int respCode;
                    Log.d(Util.getTag(getApplicationContext()), "Attempting resend of mc message...");
                    int row_id = records.getInt(records.getColumnIndex("id"));
                    try {
                        HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", records.getString(records.getColumnIndex("xml")));
                        respCode = request.code();
                        String message = request.message();
                        resp = request.body();

                        // Only 201 Created marks the row as sent; every other outcome increments
                        // retries.
                        if (respCode == HttpURLConnection.HTTP_CREATED) {
                            mDBHelper.getWritableDatabase().execSQL("update mc_message set success = 1 where id = " + row_id);
                        } else {
                            Log.d(Util.getTag(), "Resend failed. HTTP " + respCode + " " + message + " " + resp);

                            mDBHelper.getWritableDatabase().execSQL("update mc_message" +
                                    " set retries = retries + 1 where id = " + row_id);
                        }
                    } catch (Exception e) {
                        Log.e(Util.getTag(), "Resend failed. ", e);
                        mDBHelper.getWritableDatabase().execSQL("update mc_message set retries = retries + 1 where id = " + row_id);
                    }
                }
                records.moveToNext();
            }
            records.close();
            mDBHelper.clearSentRecords("mc_message");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mIsProcessMcMessagesTaskFinished = true;
            checkQueueAndCancelJobScheduler();
        }
    }

    /**
     * Position rows are POSTed to the same /mcmessages/inbound path as mc_message rows. Here the
     * xml goes as the fourth argument of post, with null form data.
     */
    private class ProcessPositionsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            DBHelper mDBHelper = new DBHelper(getApplicationContext());
            Cursor positionCursor = mDBHelper.getUnsentRecords("position");
            positionCursor.moveToFirst();
            while (positionCursor.isAfterLast() == false) {
                String data = positionCursor.getString(positionCursor.getColumnIndex("xml"));
                String resp;
                int respCode;
                // id is read before the success check, so it is already set when a failure needs
                // to increment retries.
                int row_id = positionCursor.getInt(positionCursor.getColumnIndex("id"));
                int success = positionCursor.getInt(positionCursor.getColumnIndex("success"));

                if (success != 1) {
                    Log.d(Util.getTag(), "Attempting resend of position...");
                    try {
                        HttpRequest postReq = TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", null, data);
                        respCode = postReq.code();
                        String message = postReq.message();
                        resp = postReq.body();

                        if (respCode == HttpURLConnection.HTTP_CREATED) {
                            mDBHelper.getWritableDatabase().execSQL("update position set success = 1 where id = " + row_id);
                        } else {
                            Log.d(Util.getTag(), "Resend failed. HTTP " + respCode + " " + message + " " + resp);

                            mDBHelper.getWritableDatabase().execSQL("update position set retries = retries + 1 where id = " + row_id);
                        }
                    } catch (Exception e) {
                        Log.e(Util.getTag(), "Resend failed. ", e);
                        mDBHelper.getWritableDatabase().execSQL("update position set retries = retries + 1 where id = " + row_id);
                    }
                }
                positionCursor.moveToNext();
            }
            positionCursor.close();
            // Clears position rows marked sent, including rows marked in this pass.
            mDBHelper.clearSentRecords("position");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Whichever of the four tasks finishes last triggers the queue check; with the serial
            // executor this is normally ProcessNotDrivingTask.
            mIsProcessPositionsTaskFinished = true;
            checkQueueAndCancelJobScheduler();
        }
    }
}
