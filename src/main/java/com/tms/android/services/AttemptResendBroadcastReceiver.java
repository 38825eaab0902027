/*
 * Receives a refresh broadcast or boot completion and arranges for queued resend work to run,
 * either at once or after AttemptResendJobService.WAIT_TIMEOUT milliseconds. On Android 7.0 (N)
 * and newer it schedules AttemptResendJobService through JobScheduler, using one job id for
 * immediate runs and another for delayed ones. On older versions it starts AttemptResendService
 * directly or sets an exact elapsed-realtime alarm for it. Other code asks for an immediate run
 * through startResendImmediately, which sends an explicit broadcast back to this receiver with the
 * "immediate" extra set. The job service calls cancelJobScheduler once nothing is left to send.
 * The scheduler and alarm manager live in static fields shared by every receiver instance.
 */
package com.tms.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.tms.android.lib.JobId;
import com.tms.android.lib.Util;

import java.lang.ref.WeakReference;

public class AttemptResendBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fetched lazily on first use and shared across receiver instances because it is static.
     */
    private static AlarmManager sAlarmManager;
    /**
     * Holds the PendingIntent from this instance's last scheduleAlarm call; cancelAlarm does
     * nothing while it is still null.
     */
    private PendingIntent mPendingIntent = null;
    private static final int MILLIS_PER_SECOND = 1000;
    public static final String REFRESH_BROADCAST = "com.tms.android.action.broadcast";

    /**
     * Static so the static cancelJobScheduler can reuse it; that method fetches the service itself
     * when this is still null.
     */
    private static JobScheduler mResendScheduler;

    @Override
    public void onReceive(Context context, Intent intent) {
        String LOG_PREFIX = Util.getTag(context);

        Log.v(LOG_PREFIX, "AttemptResendBroadcastReceiver: in onReceive().");

        // Intents without an action are ignored, so equals is never called on null.
        if (intent.getAction() != null) {
            // Any other action is ignored. Boot completion needs handling on the alarm path
            // because AlarmManager alarms are cleared on reboot.
            if (intent.getAction().equals(REFRESH_BROADCAST) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Defaults to false, so a plain refresh broadcast or a boot takes the delayed
                // path.
                boolean handleImmediate = intent.getBooleanExtra("immediate", false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    initializeJobScheduler(context, handleImmediate);
                } else {
                    initializeServiceAlarmScheduling(context, handleImmediate);
                }
            }
        }
    }

    /**
     * Precondition: the referenced Context must still be reachable, since get() is dereferenced
     * without a check. The intent names this receiver's class in the caller's package, so it is
     * delivered explicitly.
     */
    public static void startResendImmediately(WeakReference<Context> context) {
        Intent broadcastIntent = new Intent(REFRESH_BROADCAST);
        broadcastIntent.setComponent(new ComponentName(context.get().getPackageName(),
                                                           "com.tms.android.services.AttemptResendBroadcastReceiver"));
        Bundle b = new Bundle();
        // Read back in onReceive through getBooleanExtra("immediate", false).
        b.putBoolean("immediate", true);
        broadcastIntent.putExtras(b);
        context.get().sendBroadcast(broadcastIntent);
    }

    private void initializeJobScheduler(Context context, boolean handleImmediately) {
        Log.d(Util.getTag(), "initializeJobScheduler() called with: context = [" + context + "], handleImmediately = [" + handleImmediately + "]");
        // The static field is refreshed on every call, and cancelJobScheduler later reuses it.
        mResendScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder jobInfoBuilder = null;
        String successMsg;
        int jobId;

        // if immediate switch not set, check for active job already. if one exists, don't schedule another.
        if (!handleImmediately) {
            // Only the delayed job blocks a new one. A pending immediate job does not.
            for (JobInfo info : mResendScheduler.getAllPendingJobs()) {
                if (info.getId() == JobId.RESEND_JOB_ID) {
                    Log.d(Util.getTag(), "initializeJobScheduler: resend job already active for every [" + info.getIntervalMillis() / MILLIS_PER_SECOND + "] seconds; exiting");
                    return;
                }
            }
        }

        // Both job variants run the same AttemptResendJobService.
        ComponentName serviceComponent = new ComponentName(context, AttemptResendJobService.class);

        // create job using specifications for this device.
        if (handleImmediately) {
            // This id differs from the delayed job's id because scheduling with an existing id
            // replaces that job. A separate id lets an immediate run leave the pending interval
            // job in place.
            jobId = JobId.RESEND_JOB_ID_IMMEDIATE;
            // A latency and deadline of 0 ask the system to run the job as soon as possible.
            // setPersisted keeps the job across reboots.
            jobInfoBuilder = new JobInfo.Builder(jobId, serviceComponent)
                                     .setPersisted(true)
                                     .setMinimumLatency(0)
                                     .setOverrideDeadline(0);
            successMsg = "initializeJobScheduler: scheduled resend job to take effect immediately.";
        } else {
            jobId = JobId.RESEND_JOB_ID;
            // The job is one-shot, not periodic. With WAIT_TIMEOUT = 30000 it runs about 30 s
            // after scheduling, and the log shows 30000/1000 = 30 seconds.
            jobInfoBuilder = new JobInfo.Builder(jobId, serviceComponent)
                                     .setPersisted(true)
                                     .setMinimumLatency(AttemptResendJobService.WAIT_TIMEOUT)
                                     .setOverrideDeadline(AttemptResendJobService.WAIT_TIMEOUT);
            successMsg = "initializeJobScheduler: scheduled resend job for every [" + AttemptResendJobService.WAIT_TIMEOUT/MILLIS_PER_SECOND + "] seconds.";
        }
        // Scheduling an id that is already pending replaces that job, so repeated immediate
        // requests collapse into one pending job.
        mResendScheduler.schedule(jobInfoBuilder.build());
        Log.d(Util.getTag(), successMsg);
    }

    /**
     * Cancels both job ids; cancelling an id with no pending job has no effect.
     * AttemptResendJobService calls this when every table is empty.
     */
    public static void cancelJobScheduler(Context context) {
        if (mResendScheduler == null) {
            mResendScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        Log.d(Util.getTag(), "cancelJobScheduler: about to kill resend job");
        mResendScheduler.cancel(JobId.RESEND_JOB_ID_IMMEDIATE); // Immediate job
        mResendScheduler.cancel(JobId.RESEND_JOB_ID); // Interval job
    }

    /**
     * Pre-N path: an immediate request starts the service now, and anything else arms a one-shot
     * alarm.
     */
    private void initializeServiceAlarmScheduling(Context context, boolean handleImmediately) {
        if (handleImmediately) {
            Log.i(com.tms.android.lib.Util.getTag(context), "AttemptResendBroadcastReceiver: starting AttemptResendService IMMEDIATELY.");
            Intent attemptResend = new Intent(context, AttemptResendService.class);
            context.startService(attemptResend);
        } else {
            scheduleAlarm(context);
        }
    }

    /**
     * Uses the same delay as the JobScheduler path, so both paths retry at the same pace.
     */
    private void scheduleAlarm(Context context) {
        Log.e(Util.getTag(context), "AttemptResendBroadcastReceiver: Setting alarm for " + AttemptResendJobService.WAIT_TIMEOUT + " ms.");
        if (sAlarmManager == null) {
            sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        Intent outgoingIntent = new Intent(context, AttemptResendService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call. A
        // new setExact therefore replaces the previous alarm rather than adding a second one.
        mPendingIntent = PendingIntent.getService(context, 0, outgoingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed realtime counts from boot and ignores wall-clock changes. For example, at 100000
        // ms since boot the alarm is due at 130000.
        long triggerAt = SystemClock.elapsedRealtime() + AttemptResendJobService.WAIT_TIMEOUT;

        // ELAPSED_REALTIME does not wake the device; an alarm that comes due while the device
        // sleeps is delivered when it next wakes.
        sAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME, triggerAt, mPendingIntent);

    }

    /**
     * Only cancels an alarm set through this same instance, because it relies on mPendingIntent.
     */
    private void cancelAlarm(Context context) {
        Log.i(Util.getTag(context), "AttemptResendBroadcastReceiver: CANCELING AttemptResendService alarm.");
        if (mPendingIntent != null) {
            if (sAlarmManager == null) {
                sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            sAlarmManager.cancel(mPendingIntent);
        }
    }
}
