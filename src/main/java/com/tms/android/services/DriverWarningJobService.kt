/*
 * Runs as a scheduled job that reads the last passive location fix, turns it into a driver warning
 * state and, when that state changes in the right way, broadcasts the driver detection intent.
 * onStartJob reads the warning mode from DriverWarningUtils and picks the single or team path. The
 * team path first needs no warning to be showing and passenger time to have expired. Both paths
 * need location permission and an enabled location service. Speed in mph goes to handleSpeedTest,
 * which sets the state and sends the broadcast, and activity updates are then restarted through
 * DriverWarningBroadcastReceiver.
 */
package com.tms.android.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager

import com.tms.android.lib.DriverWarningBroadcastReceiver
import com.tms.android.lib.DriverWarningState
import com.tms.android.lib.DriverWarningUtils
import com.tms.android.lib.PermissionsUtil
import com.tms.android.lib.Util

import java.util.Date

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DriverWarningJobService : JobService() {

    private val mLog: Logger = LoggerFactory.getLogger(DriverWarningJobService::class.java)
    /**
     * Assigned at the start of onStartJob; every helper below reads it, so none of them may run
     * before that assignment.
     */
    lateinit var dwUtils: DriverWarningUtils
    /**
     * The broadcast Intent. It is reused on every run, and its singleDriverMode extra is rewritten
     * on each start.
     */
    private val driverDetectionIntent = Intent("com.tms.android.DRIVER_DETECTION_INTENT")

    /**
     * Both handlers return false, so the job reports its work finished as soon as this returns and
     * never calls jobFinished.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        mLog.info("onHandleIntent(): called on ActivityRecognitionService")
        dwUtils = DriverWarningUtils(this)
        val warningMode = dwUtils.getWarningMode()

        mLog.info("DriverWarningJobService - Driver Warning in $warningMode mode.")
        // Set before dispatch so any broadcast sent later in this run carries the mode read here;
        // any mode other than SINGLE takes the team path.
        driverDetectionIntent.putExtra("singleDriverMode", warningMode == "SINGLE")
        return when (warningMode){
            "SINGLE" ->
                handleSingleDriverWarningMode()
            else ->
                handleTeamDriverWarningMode()
        }
    }

    /**
     * A showing warning ends the run without restarting updates, because
     * restartActivityUpdates(false) skips while a warning shows. Unexpired passenger time or
     * missing permission ends the run after restarting them. The final restart passes false, so it
     * is skipped if the speed test left a warning showing.
     */
    private fun handleTeamDriverWarningMode(): Boolean {
        if(isDriverWarningShowing()) return false

        if(!isPassengerTimeExpired()) return false

        if(!hasLocationPermissions()) return false

        val location = getLastKnownLocation()
        // A null fix leaves this at 0, which handleSpeedTest treats as stationary.
        var mph: Float = 0.0f
        location?.let {
            mph = Util.convertMetersPerSecToMph(it.speed)
            mLog.info("handleTeamDriverWarningMode(): Last measured speed in MPH: [$mph] as of [${Date(it.time)}]")
        } ?: mLog.info("handleTeamDriverWarningMode(): Unable to get location (=null). Speed set to 0.")

        handleSpeedTest(mph)
        restartActivityUpdates(false)

        return false
    }

    /**
     * Single mode skips the warning-showing and passenger-time checks, and its final restart
     * ignores whether a warning is showing.
     */
    private fun handleSingleDriverWarningMode(): Boolean {

        if(!hasLocationPermissions()) return false

        val location = getLastKnownLocation()
        var mph: Float = 0.0f
        location?.let {
            mph = Util.convertMetersPerSecToMph(it.speed)
            mLog.info("handleSingleDriverWarningMode(): Last measured speed in MPH: [$mph] as of [${Date(it.time)}]")
        } ?: mLog.info("handleSingleDriverWarningMode(): Unable to get location (=null). Speed set to 0.")

        handleSpeedTest(mph)
        restartActivityUpdates(true)
        return false
    }

    private fun isDriverWarningShowing(): Boolean{
        if (dwUtils.isDriverWarningShowing()) {
            mLog.info("onHandleIntent(): DENIED - Driver Warning Message is already showing.")
            // The warning is showing at this point, so this call does not restart updates.
            restartActivityUpdates(false)
            return true
        }
        return false
    }

    private fun isPassengerTimeExpired(): Boolean{
        if (dwUtils.passengerTimeHasExpired()) {
            mLog.debug("onHandleIntent(): APPROVED - Passenger time has expired. Prompt Driver Warning.")
        } else {
            mLog.info("onHandleIntent(): DENIED - Passenger time has not expired yet.")
            restartActivityUpdates(true)
            return false
        }
        return true
    }

    /**
     * Fails when either the permission check or the location-service check fails, although the log
     * mentions only revoked permissions.
     */
    private fun hasLocationPermissions(): Boolean{
        val permissionsUtil = PermissionsUtil(this)
        if (!permissionsUtil.checkLocationPermissionQuietly() || !permissionsUtil.isLocationServiceEnabled()) {
            mLog.info("onHandleIntent(): DENIED - User has revoked Location Permissions")
            restartActivityUpdates(true)
            return false
        }
        return true
    }

    private fun getLastKnownLocation(): Location? {
        val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The passive provider returns a cached fix from other providers without requesting a new
        // one, so the result may be null or old; callers log its time for that reason.
        return locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
    }

    /**
     * 9.9 mph counts as stationary and 10.0 as moving. When stationary, TEAM mode only sets IDLE
     * and sends no broadcast. Otherwise, if the driver is already idle, nothing happens; if not,
     * handleDriverPendingIdle runs and a broadcast goes out only if that moves the state into
     * idle. When moving, single mode does not rebroadcast if already MOVING; team mode sets MOVING
     * and broadcasts on every moving run.
     */
    private fun handleSpeedTest(mph: Float){
        if (mph < 10.0f) { // Stationary
            if(dwUtils.getWarningMode() == "TEAM"){
                mLog.info("handleSpeedTest(): Team Driver Detected as IDLE.")
                dwUtils.setDriverWarningState(DriverWarningState.IDLE)
            } else if (dwUtils.isInIdleState()) {
                mLog.info("handleSpeedTest(): Single Driver is still as IDLE.")
                return
            } else {
                mLog.info("handleSpeedTest(): Driver Detected as IDLE_PENDING.")
                dwUtils.handleDriverPendingIdle()
                if(dwUtils.isInIdleState())
                    sendDriverWarningBroadcast()
            }
        } else { // Moving
            mLog.info("handleSpeedTest(): Driver Detected in Vehicle greater than 10.0 MPH. Broadcasting Intent.")
            if(dwUtils.isSingleDriverMode() && dwUtils.isInMovingState()) return
            dwUtils.setDriverWarningState(DriverWarningState.MOVING)
            sendDriverWarningBroadcast()
        }
    }

    /**
     * true restarts updates unconditionally; false restarts them only while no warning is showing.
     */
    private fun restartActivityUpdates(ignoreWarningShowing: Boolean) {
        if(ignoreWarningShowing || !dwUtils.isDriverWarningShowing()){
            DriverWarningBroadcastReceiver(baseContext).startActivityUpdates()
        }
    }

    /**
     * Returning false asks the scheduler not to reschedule the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    /**
     * The intent is sent while a receiver is registered on this context, and that receiver is
     * unregistered right after; each call here builds a new receiver instance.
     */
    private fun sendDriverWarningBroadcast(){
        DriverWarningBroadcastReceiver().registerDriverWarning(this)
        sendBroadcast(driverDetectionIntent)
        DriverWarningBroadcastReceiver().unregisterDriverWarning(this)
    }


}
