/*
 * Runs a job that, when the current user needs location monitoring, promotes the service to the
 * foreground with a notification whose text and tap target depend on the kind of user. The same
 * three-way split drives both the activity and the message choice: carrier driver first, then a
 * driver user, then everyone else. This keeps the text and target in step. When the app's task is
 * removed, a carrier driver also gets a cleanup job queued, and the service leaves the foreground
 * and stops itself.
 */
package com.tms.android.services

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.tms.android.WelcomeScreenActivity
import com.tms.android.carrierdrivers.CarrierDriverWelcome
import com.tms.android.drivers.DriverMenuActivity
import com.tms.android.general.LmeActivity
import com.tms.android.lib.JobId
import com.tms.android.lib.NotificationUtil
import com.tms.android.models.RowMcControl
import com.tms.android.models.RowUsers

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TrackingWarningJobService : JobService() {

    private val mLog: Logger = LoggerFactory.getLogger(TrackingWarningJobService::class.java)


    /**
     * getStartBackgroundIntentClass returns a class in every branch, so once monitoring is
     * required the block below runs. The job then returns true, telling the scheduler that work
     * continues.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        mLog.info("TrackingWarningJobService.onStartJob: Begin")
        if(!shouldMonitorLocation()){
            return false
        }

        var started = false
        getStartBackgroundIntentClass()?.let{ startBackgroundIntentClass ->
            val intentAddTrackerActivity = PendingIntent
                .getActivity(this,
                    0,
                    Intent(this, startBackgroundIntentClass),
                    0
                )

            val trackingMessageData = getTrackingMessageData()
            mLog.info("onStartJob: about to create notification '${trackingMessageData.msg}'")
            // The notification is passed to startForeground with the fixed id 1; tapping it opens
            // the activity chosen for the current user type.
            val notification = NotificationUtil.createNotification(
                applicationContext,
                intentAddTrackerActivity,
                trackingMessageData.msg,
                trackingMessageData.title,
                null,
                true
            )

            // Start a foreground service
            startForeground(1, notification)
            started = true
        }

        return started
    }

    /**
     * If monitoring is not required, this returns at once and neither leaves the foreground nor
     * stops the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        mLog.info("TrackingWarningJobService.onTaskRemoved: Begin")
        if(!shouldMonitorLocation()){
            return
        }

        // Queue job to clean up foreground data.
        if(RowUsers.isCarrierDriver(this)){
            // Zero latency queues the cleanup as soon as the scheduler allows.
            // Scheduling the same id again replaces a pending job.
            val builder = JobInfo.Builder(
                JobId.CARRIER_DRIVER_TASK_REMOVED_JOB_ID,
                ComponentName(this, CarrierDriverTaskRemovedJobService::class.java)
            )
                .setMinimumLatency(0L)

            val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(builder.build())
            mLog.debug("TrackingWarningJobIntentService.onTaskRemoved: Scheduled job to cleanup foreground data.")
        }

        mLog.debug("TrackingWarningJobService.onTaskRemoved: Scheduled job to cleanup foreground data.")
        // true also removes the ongoing notification posted in onStartJob.
        stopForeground(true)
        stopSelf()
    }


    /**
     * Carrier drivers are always monitored. Other users need all four conditions to hold; for
     * example, a driver user whose control record is inactive gets false.
     */
    private fun shouldMonitorLocation(): Boolean{
        if (RowUsers.isCarrierDriver(this)) {
            return true
        }

        val currentUser = RowUsers.getCurrentUser()
        val currentMcControl = RowMcControl.instance
        return when {
            currentUser == null ->
                return false
            !currentUser.isDriver ->
                return false
            !currentMcControl.isActive ->
                return false
            !currentMcControl.isAutomaticArrivalEnabled() ->
                return false
            else ->
                return true
        }
    }

    /**
     * The carrier-driver check comes first, so a carrier driver gets CarrierDriverWelcome even if
     * the user record also marks a driver.
     */
    private fun getStartBackgroundIntentClass():Class<out LmeActivity>?{
        val currentUser = RowUsers.getCurrentUser()
        return when {
            RowUsers.isCarrierDriver(this) ->
                CarrierDriverWelcome::class.java
            currentUser != null && currentUser.isDriver ->
                DriverMenuActivity::class.java
            else ->
                WelcomeScreenActivity::class.java
        }
    }


    private fun getTrackingMessageData(): TrackingMessages {
        val currentUser = RowUsers.getCurrentUser()
        return when {
            RowUsers.isCarrierDriver(this) ->
                TrackingMessages.CARRIER_CALLIN
            currentUser != null && currentUser.isDriver ->
                TrackingMessages.AAD_GEOFENCING
            else ->
                TrackingMessages.GENERIC_TRACKING
        }
    }

    /**
     * Returning false asks the scheduler not to reschedule the job when it is stopped.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    /**
     * All three entries share one title, and only the message differs.
     */
    private enum class TrackingMessages(val title:String, val msg:String){
        CARRIER_CALLIN("McLeod Anywhere", "Monitoring location for automated call-ins."),
        AAD_GEOFENCING("McLeod Anywhere", "Monitoring location for automated arrivals and departures."),
        GENERIC_TRACKING("McLeod Anywhere", "The app is monitoring your location. Tap to open.")
    }

    companion object {
        const val PREF_TASK_REMOVED_MOVEMENT = "taskRemovedMovement"
    }

}
