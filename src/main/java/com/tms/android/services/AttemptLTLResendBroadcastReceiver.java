package com.tms.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.lib.JobId;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

import java.io.IOException;
import java.util.List;

public class AttemptLTLResendBroadcastReceiver extends BroadcastReceiver {
    public static final String LTL_REFRESH_BROADCAST = "com.tms.android.action.ltlBroadcast";
    public static final String LTL_JOBSERVICE_EXTRAS_KEY = "jobServiceExtrasKey";
    private static final int MILLIS_PER_SECOND = 1000;

    // For managing AlarmManager
    private static AlarmManager sAlarmManager;
    private static PendingIntent mPendingIntent;
    /**
     * The system creates a new receiver for each broadcast, so this field is set in onReceive()
     * before either scheduling path reads it.
     */
    private RowMovement mMovement = null;

    private static JobScheduler mLTLResendScheduler;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: in onReceive().");

        if (intent.hasExtra("current_move")) {
            mMovement = (RowMovement)intent.getSerializableExtra("current_move");

            // Determine whether AttemptLTLResendService needs to take effect
            // immediately or after a delay.

            boolean immediate = intent.getBooleanExtra("immediate", false);
            // From Android N onward JobScheduler is used, and earlier versions fall back to
            // AlarmManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                initializeJobScheduler(context, immediate);
            } else {
                initializeServiceAlarmScheduling(context, immediate);
            }
        } else {
            // Without a movement, nothing is scheduled.
            Log.e(Util.getTag(), "Unable to process LTL send queue. No Movement passed.");
        }
    }

    /* ---------------------------------------------------------------------------------------------
        JobScheduler-related methods
       ---------------------------------------------------------------------------------------------
     */
    // the movement is put in shared prefs, from where the scheduled job retrieves it
    private void initializeJobScheduler(Context context,  boolean handleImmediately) {
        Log.d(Util.getTag(), "initializeJobScheduler() called with: context = [" + context + "], handleImmediately = [" + handleImmediately + "]");
        try {

            mLTLResendScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // if not setting up an immediate resend, then check to see if LTL resend is
            // already taking effect before adding a job to the queue.
            if (!handleImmediately) {
                List<JobInfo> jobs = mLTLResendScheduler.getAllPendingJobs();
                if (jobs != null) {
                    // check if LTL resend is running
                    for (JobInfo job : jobs) {
                        // Only the delayed job is checked. When it is pending, the method
                        // returns before the move is saved, so the job keeps the move stored
                        // earlier.
                        if (job.getId() == JobId.RESEND_LTL_JOB_ID) {
                            // job already active; no need to schedule again
                            Log.d(Util.getTag(), "initializeJobScheduler: LTL resend job already active for every [" + (job.getIntervalMillis() / MILLIS_PER_SECOND) +"] seconds; exiting");
                            return; // no need to continue
                        }
                    }
                }
            }

            ComponentName componentName = new ComponentName(context, AttemptLTLResendJobService.class);

            JobInfo.Builder builder;
            String log;
            // Saved before scheduling so the job finds the move when it runs. The single key holds
            // only the latest move; apply() writes asynchronously.
            saveMoveToSharedPrefs(context, mMovement);

            if (handleImmediately) {
                // Immediate resends use their own job id, so they never collide with a pending
                // delayed job. Scheduling the same id again replaces the pending job. Persisted
                // jobs survive a reboot, which requires the boot-completed permission.
                builder = new JobInfo.Builder(JobId.RESEND_LTL_JOB_ID_IMMEDIATE, componentName).setPersisted(true)
                        .setMinimumLatency(0).setOverrideDeadline(0);
                log = "initializeJobScheduler: scheduled LTL resend job to take effect immediately.";
            } else {
                // set to take effect after a 5 second delay
                builder =  new JobInfo.Builder(JobId.RESEND_LTL_JOB_ID, componentName).setPersisted(true)
                        .setMinimumLatency(5 * MILLIS_PER_SECOND)
                        .setOverrideDeadline(5 * MILLIS_PER_SECOND);
                log = "initializeJobScheduler: scheduled LTL resend job for every [" + 5 + "] seconds.";

            }
            mLTLResendScheduler.schedule(builder.build());
            Log.d(Util.getTag(), log);
        } catch (IOException e) {
            Log.e(Util.getTag(), "initializeJobScheduler: Unable to serialize movement for LTL resend", e);
        }
    }

    // put the movement in shared prefs from where the scheduled job can grab it
    private void saveMoveToSharedPrefs(Context context, RowMovement move) throws IOException {
        String serializedMove = Util.serializeToString(move);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(LTL_JOBSERVICE_EXTRAS_KEY, serializedMove);
        spe.apply();
    }

    public static void cancelJobScheduler(Context context) {
        if (mLTLResendScheduler == null) {
            mLTLResendScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }

        Log.d(Util.getTag(), "cancelJobScheduler: about to kill LTL resend job");
        // Both ids are cancelled, because either the immediate or the delayed job may be pending.
        mLTLResendScheduler.cancel(JobId.RESEND_LTL_JOB_ID_IMMEDIATE);
        mLTLResendScheduler.cancel(JobId.RESEND_LTL_JOB_ID);
    }

    /*---------------------------------------------------------------------------------------------
        Alarm-based resend methods
    ---------------------------------------------------------------------------------------------*/
    private void initializeServiceAlarmScheduling(Context context, boolean handleImmediately) {
        if (handleImmediately) {
            Log.i(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: starting AttemptLTLResendService IMMEDIATELY.");
            // start AttemptLTLResendService immediately
            Intent serviceIntent = new Intent(context, AttemptLTLResendService.class);
            Bundle extras = new Bundle();
            extras.putSerializable("current_move", mMovement);
            serviceIntent.putExtras(extras);
            context.startService(serviceIntent);
        } else {
            // schedule an alarm to deliver the intent
            scheduleAlarm(context);
        }
    }

    private void scheduleAlarm(Context context) {
        if (sAlarmManager == null) {
            // get a reference to the system AlarmManager
            sAlarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }

        Log.v(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: Setting "
                + "AttemptLTLResendService alarm for " + AttemptLTLResendService.WAIT_TIMEOUT + " ms.");

        // Intent that starts AttemptLTLResendService
        Intent serviceIntent = new Intent(context, AttemptLTLResendService.class);

        Bundle extras = new Bundle();
        extras.putSerializable("current_move", mMovement);
        serviceIntent.putExtras(extras);

        // PendingIntent that wraps serviceIntent.
        mPendingIntent = PendingIntent.getService(
                context, // application context
                0, // no request code
                serviceIntent, // intent to be delivered
                PendingIntent.FLAG_UPDATE_CURRENT);    // replace current

        // Uses the clock since boot, so wall-clock changes don't shift it. For example, 100000 ms
        // becomes a trigger at 105000.
        long firstReportAtElapsedRealtime = SystemClock.elapsedRealtime()
                + AttemptLTLResendService.WAIT_TIMEOUT;

        // ELAPSED_REALTIME does not wake the device. A sleeping device runs the resend when it
        // next wakes.
        sAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                firstReportAtElapsedRealtime, mPendingIntent);
    }

    public void cancelAlarm(Context context) {
        Log.i(Util.getTag(context), "AttemptLTLResendBroadcastReceiver: CANCELING AttemptLTLResendService alarm.");
        // mPendingIntent is static and set only by scheduleAlarm() in this process. If it is null,
        // nothing is cancelled.
        if (mPendingIntent != null) {
            if (sAlarmManager == null) {
                sAlarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
            }

            sAlarmManager.cancel(mPendingIntent);
        }
    }
}
