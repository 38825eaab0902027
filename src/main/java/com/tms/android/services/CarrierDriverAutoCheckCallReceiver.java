package com.tms.android.services;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import com.tms.android.lib.JobId;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

import java.io.IOException;
import java.util.List;

// Receives a broadcast to schedule or cancel the periodic check call job.
public class CarrierDriverAutoCheckCallReceiver extends BroadcastReceiver {

	/**
	 * Senders must use this exact action string for the broadcast to reach this receiver.
	 */
	public static final String CHECKCALL_REFRESH_BROADCAST = "com.tms.android.action.checkCallBroadcast";
	private static final int MILLIS_PER_MINUTE = 60000;

	/**
	 * These are static, so they are shared by every instance of this receiver.
	 * initializeJobScheduler reads the movement and interval that onReceive stored just before it.
	 */
	private static int mIntervalMinutes;
	private static RowMovement mMovement;

	@SuppressLint("NewApi")
    private static JobScheduler mCheckCallScheduler;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(Util.getTag(context), "CarrierDriverAutoCheckCallReceiver: in onReceive().");

		// Either kill flag cancels the job, and a missing flag counts as false. So an intent with
		// neither flag and no movement only logs an error.
		if (!intent.getBooleanExtra("kill_because_delivered", false) && !intent.getBooleanExtra("kill_because_task_removed", false)) {
			if (intent.hasExtra("current_move")) {
				mMovement = (RowMovement) intent.getSerializableExtra("current_move");
				mIntervalMinutes = mMovement.getInt("br_track_interval", 30); // In minutes. Default interval is 30 if not set.
                initializeJobScheduler(context);
			} else {
				Log.e(Util.getTag(), "Unable to process check call queue. No Movement passed.");
			}
		} else {
			// Delivered or task removed (kill because)
			cancelJobScheduler(context);
		}
	}

    private void initializeJobScheduler(Context context) {
        try {
            mCheckCallScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Check if the job scheduler is running already first. Immediate return if it is.
            List<JobInfo> jobList = mCheckCallScheduler.getAllPendingJobs();
            // CarrierDriverTaskRemovedJobService cancels this check call job by the same id.
            for (JobInfo jobInfo : jobList) {
                if (jobInfo.getId() == JobId.AUTO_CHECK_CALL_JOB_ID) {
                    // Only a pending periodic check call job stops rescheduling. While it exists, a
                    // newer movement or interval is ignored until the job is cancelled.
                    if (jobInfo.isPeriodic()) {
                        Log.d(Util.getTag(), "initializeJobScheduler: check call job already active for every [" + jobInfo.getIntervalMillis()/MILLIS_PER_MINUTE + "] minutes; exiting");
                        return;
                    }
                }
            }

            // Set up the ComponentName for the JobService
            ComponentName serviceComponent = new ComponentName(context, CarrierDriverAutoCheckCallJobService.class);

            // For example, 30 minutes gives 1,800,000 ms. This is int arithmetic, so intervals
            // above 35,791 minutes overflow.
            int checkCallIntervalMilliseconds = mIntervalMinutes*MILLIS_PER_MINUTE;

            // The movement has to be passed to the job as a string
            String serializedMovement = Util.serializeToString(mMovement);
            // Set it inside of a bundle to pass on to the job
            PersistableBundle bundle = new PersistableBundle();
            // A PersistableBundle holds only simple types, so the movement travels as a string. If
            // serialization throws an IOException, no job is scheduled.
            bundle.putString("current_move", serializedMovement);

            // JobInfo builder creates the JobInfo object
            JobInfo.Builder builder = new JobInfo.Builder(JobId.AUTO_CHECK_CALL_JOB_ID, serviceComponent)
                    .setExtras(bundle)
                    .setPeriodic(checkCallIntervalMilliseconds)
                    .setBackoffCriteria(30*1000, JobInfo.BACKOFF_POLICY_LINEAR);

            // Start the scheduler for the movement
            mCheckCallScheduler.schedule(builder.build());

            int intervalMinutes = checkCallIntervalMilliseconds/MILLIS_PER_MINUTE;
            Log.d(Util.getTag(), "initializeJobScheduler: scheduled check call job for every [" + intervalMinutes + "] minutes.");
        } catch (IOException ex) {
            Log.e(Util.getTag(), "initializeJobScheduler: Unable to serialize movement for check call", ex);
        }
    }

    private void cancelJobScheduler(Context context) {
        // The scheduler is static and is set only when a job is scheduled. A cancel that arrives
        // first has to fetch it here.
        if (mCheckCallScheduler == null) {
            mCheckCallScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }

        Log.d(Util.getTag(), "cancelJobScheduler: about to kill check call job");
        // Cancel by the check call job ID
        mCheckCallScheduler.cancel(JobId.AUTO_CHECK_CALL_JOB_ID);

        // unregisterReceiver throws when this receiver was never registered dynamically, so any
        // failure is logged and ignored.
        try {
            // Unregister to prevent crash or any resulting issues
            context.unregisterReceiver(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to deregister Check Call b-receiver. May just be null handling, but please investigate.", ex);
        }
    }
}
