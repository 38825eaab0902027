/*
 * Receives the app's driver-detection broadcast and opens the matching warning screen, and
 * schedules or cancels the job that rechecks speed. registerDriverWarning attaches the receiver to
 * a context. On each broadcast, onReceive picks an activity from the warning mode and the driver
 * state and starts it on the main thread. startActivityUpdates schedules DriverWarningJobService
 * for eligible users, and stopActivityUpdates cancels it by the same job id. The scheduler sits in
 * the companion, so all instances share it.
 */
package com.tms.android.lib

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.tms.android.Utility
import com.tms.android.carrierdrivers.PINUtil
import com.tms.android.general.DriverIdleActivity
import com.tms.android.general.DriverNotIdleActivity
import com.tms.android.general.DriverWarningActivity
import com.tms.android.models.RowUsers
import com.tms.android.services.DriverWarningJobService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.slf4j.LoggerFactory

class DriverWarningBroadcastReceiver(val context: Context? = null) : BroadcastReceiver() {
    /**
     * The Main dispatcher lets the launched blocks work with activities; SupervisorJob keeps one
     * failed block from cancelling the scope for later broadcasts.
     */
    private var main: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val mLog = LoggerFactory.getLogger(DriverWarningBroadcastReceiver::class.java)

    companion object {
        const val INTENT_FILTER = "com.tms.android.DRIVER_DETECTION_INTENT"
        // Every instance shares this field, so stopActivityUpdates can cancel a job that another
        // instance scheduled; it looks the service up itself while this is still null.
        @JvmField
        var mSpeedRecheckScheduler: JobScheduler? = null
        const val REFRESH_SPEED_EVERY_MILLIS: Long = 20000
        @JvmField
        var count = 0
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        mLog.info("onReceive: Driver Intent Received: Starting DriverWarningActivity")
        var driverState = DriverWarningState.MOVING //Default in case no state can be determined.
        var mode = "TEAM"
        // The real mode and state are read only when the broadcast arrives in a
        // DriverWarningJobService; any other or null context keeps TEAM and MOVING, which always
        // leads to DriverWarningActivity.
        if (context != null && context is DriverWarningJobService) {
            mode = context.dwUtils.getWarningMode()
            driverState = context.dwUtils.getDriverWarningState()
        }

        if (mode == "SINGLE") {
            // In single mode, a pending idle shows no screen at all.
            if (driverState == DriverWarningState.IDLE_PENDING) {
                return
            } else {
                // MOVING opens DriverNotIdleActivity; IDLE, the only other state that reaches
                // here, opens DriverIdleActivity.
                val intentNavigate = when (driverState) {
                    DriverWarningState.MOVING -> Intent(context, DriverNotIdleActivity::class.java)
                    else -> Intent(context, DriverIdleActivity::class.java)
                }

                main.launch {
                    val runningActivity = Utility.getRunningActivity()
                    // An open DriverNotIdleActivity is finished first, so the newly started screen
                    // takes its place instead of sitting above it.
                    if (runningActivity != null && runningActivity is DriverNotIdleActivity) {
                        runningActivity.finish()   // close the running DriverNotIdleActivity
                    }
                    // NEW_TASK is required because the context here need not be an Activity.
                    intentNavigate.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context?.startActivity(intentNavigate)
                }
                return
            }
        } else {
            main.launch {
                val intentNavigate = Intent(context, DriverWarningActivity::class.java)
                intentNavigate.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intentNavigate)
            }
        }
    }

    /**
     * The user is eligible when any PIN is stored or the current user is a driver; this check uses
     * the constructor context.
     */
    private fun isCorrectUser() : Boolean {
        if (PINUtil(context).hasAnyPINs()) return true
        if (RowUsers.getCurrentUser()?.isDriver() == true) return true
        return false
    }

    fun startActivityUpdates() {
        mLog.debug("DriverWarningBroadcastReceiver: in startActivityUpdates()")
        // An ineligible user, or a null constructor context below, schedules nothing.
        if (!isCorrectUser()) return

        context?.let {
            mSpeedRecheckScheduler = it.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val serviceName = ComponentName(it, DriverWarningJobService::class.java)
            // The job id must match the id cancelled in stopActivityUpdates; scheduling the same id
            // again replaces the pending job. Latency and deadline are both 20,000 ms, so this is
            // one run about 20 s out, not a repeating job.
            val jobInfo =
                JobInfo.Builder(JobId.DRIVER_WARNING_SPEED_RECHECK, serviceName).setPersisted(true)
                    .setMinimumLatency(REFRESH_SPEED_EVERY_MILLIS)
                    .setOverrideDeadline(REFRESH_SPEED_EVERY_MILLIS).build()

            mSpeedRecheckScheduler?.schedule(jobInfo)
            mLog.debug("startActivityUpdates: scheduled driver warning speed retest job for every [${REFRESH_SPEED_EVERY_MILLIS / 1000}] seconds.")
        }
    }

    fun stopActivityUpdates() {
        mLog.info("stopActivityUpdates(): stopping activity recognition updates")

        // When this instance has not scheduled anything, the scheduler comes from the constructor
        // context, so a persisted or elsewhere-scheduled job can still be cancelled by its id.
        if (mSpeedRecheckScheduler == null) {
            mSpeedRecheckScheduler =
                (context?.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?)
        }

        if (mSpeedRecheckScheduler != null) {
            mLog.debug("stopActivityUpdates: about to kill speed recheck job")
            mSpeedRecheckScheduler!!.cancel(JobId.DRIVER_WARNING_SPEED_RECHECK)
        } else {
            mLog.error("Unable to cancel speed recheck job: null scheduler service")
        }
    }

    fun registerDriverWarning(context : Context?) {
        try {
            mLog.info("registerDriverWarning: Registering Broadcast Intent")
            // From API 33, a runtime receiver must declare its export flag; NOT_EXPORTED keeps out
            // broadcasts from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context?.registerReceiver(
                    this,
                    IntentFilter(INTENT_FILTER),
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                context?.registerReceiver(
                    this,
                    IntentFilter(INTENT_FILTER)
                )
            }
        } catch (ex: IllegalArgumentException) {
            mLog.error("registerDriverWarning: ERROR Registering Broadcast Intent", ex)
            ex.printStackTrace()
        }
    }

    fun unregisterDriverWarning(context: Context?) {
        try {
            mLog.info("unregisterDriverWarning: Unregistering Broadcast Intent")
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered with that context, so a double unregister is logged instead of crashing.
            context?.unregisterReceiver(this)
        } catch (ex: IllegalArgumentException) {
            mLog.error("unregisterDriverWarning: ERROR Unregistering Broadcast Intent", ex)
            ex.printStackTrace()
        }
    }
}
