/*
 * When the job runs, it cancels the periodic auto check call job and looks up the movement for the
 * current PIN. It then starts a background POST that marks location tracking disabled for that
 * movement, and records the movement id in default shared preferences. mParams is set before the
 * task is executed, because the task's onPostExecute hands it to jobFinished to end the job.
 */
package com.tms.android.services;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.JobId;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

import java.util.HashMap;

public class CarrierDriverTaskRemovedJobService extends JobService {
    /**
     * A single field shared with the inner task, so it holds the params of the most recent start.
     */
    private JobParameters mParams;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(Util.getTag(), "CarrierDriverTaskRemovedJobService.onStartJob: Begin");

        // Cancelling first means check calls stop even if the PIN lookup or the report below
        // fails.
        stopAutoCheckCalls();

        PINUtil pinUtil = new PINUtil(this);
        RowMovement currentPIN = pinUtil.getMoveForPIN(pinUtil.getCurrentPIN());
        // The report runs on an AsyncTask, and the job runs until its onPostExecute calls
        // jobFinished.
        mParams = params;
        // The movement id is captured at construction and used only to build the request path.
        new ReportTaskRemoved(currentPIN.getId()).execute();

        // Store which movement had its auto check calls stopped by the task removal.
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefEditor.putString("taskRemovedMovement", currentPIN.getId());
        // apply makes the value visible to readers at once and writes it to disk later.
        prefEditor.apply();

        // Return true since the report is still running for this job
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false also tells the scheduler not to reschedule this job if it is stopped
        // before jobFinished.
        Log.i(Util.getTag(), "CarrierDriverTaskRemovedJobService.onStopJob: Begin");

        // Return false since we just kill the auto check calls.
        return false;
    }

    private void stopAutoCheckCalls() {
        Log.i(Util.getTag(), "CarrierDriverTaskRemovedJobService.stopAutoCheckCalls: Begin");

        JobScheduler mCheckCallScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels the check call job that CarrierDriverAutoCheckCallReceiver schedules.
        mCheckCallScheduler.cancel(JobId.AUTO_CHECK_CALL_JOB_ID);
    }

    /**
     * An inner class, so it can call jobFinished and pass the enclosing service as the request
     * context.
     */
    private class ReportTaskRemoved extends AsyncTask<Void, Void, Void> {
        private String mMovementId;
        public ReportTaskRemoved(String movementId) {
            mMovementId = movementId;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(Util.getTag(), "CarrierDriverTaskRemovedJobService.ReportTaskRemoved: Begin");

            HttpRequest httpRequest;
            try {
                HashMap<String, String> updateParams = new HashMap<>();
                updateParams.put("enabled", "false");
                // For example, movement id 123 gives /movements/123/updateLocationTrackingStatus.
                String apiPath = "/movements/" + mMovementId + "/updateLocationTrackingStatus";
                // Task Removed, update that location tracking has stopped
                httpRequest = TmsHttpRequest.post(CarrierDriverTaskRemovedJobService.this, apiPath, updateParams, null);

                // Get the current HTTP status code.
                int postStatus = httpRequest.code();
                String postMessage = httpRequest.message();

                // Any status of 300 or above counts as failure: 200 logs success, 404 logs an
                // error. The request is not retried either way.
                if (postStatus >= 300) {
                    Log.e(Util.getTag(), "CarrierDriverTaskRemovedJobService.ReportTaskRemoved: Unable to notify server that auto check calls have ended. (HTTP " + postStatus + " " + postMessage + ")");
                } else {
                    Log.i(Util.getTag(), "CarrierDriverTaskRemovedJobService.ReportTaskRemoved: Successfully notified server that auto check calls have ended.");
                }
            } catch (Exception ex) {
                // Exceptions are swallowed, so doInBackground still returns and onPostExecute
                // still finishes the job.
                Log.e(Util.getTag(), "CarrierDriverTaskRemovedJobService.ReportTaskRemoved: Unable to notify server that auto check calls have ended.", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // false means the job is not rescheduled, whether the report succeeded or not.
            jobFinished(mParams, false);
        }
    }
}
