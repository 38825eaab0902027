/*
 * Keeps the driver-warning state and a passenger deadline in default SharedPreferences and answers
 * questions from them. The warning mode comes from meta screen permissions, not from storage.
 * State changes go through setDriverWarningState, which routes IDLE_PENDING through a counter that
 * becomes IDLE only after enough pending calls in a row. Any other state resets that counter. A
 * stored passenger deadline, five minutes out by default, tells callers when it has passed.
 */
package com.tms.android.lib

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.tms.android.general.DriverWarningActivity

import java.util.Date

import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class DriverWarningUtils(val context: Context) {
    /**
     * These keys name SharedPreferences entries; the state is stored as the enum constant's name.
     */
    companion object {
        const val DRIVER_WARNING_STATE = "driverWarningState"
        const val PENDING_IDLE_COUNT = "driverPendingIdleCount"
        const val DRIVER_WARNING_SPEED_LIMIT = 10.0f
        const val PASSENGER_DATE_TIME = "passengerDateTime"
        const val TEAM_MODE = "TEAM"
        const val SINGLE_MODE = "SINGLE"
        const val MINUTES_TO_PAUSE = 300000
        const val CONFIRM_IDLE_THRESHOLD = 15
        private const val FIVE_MINUTES = 5*60*1000
        private const val FIFTEEN_THRESHOLD = 15
    }

    val mLog: Logger = LoggerFactory.getLogger(DriverWarningUtils::class.java)

    fun getWarningMode(): String {
        val meta = ContextWrapper.getMeta(context, false)
        return when  {
            meta?.canShowScreenWithItem("Action", "Anywhere.Disable Team Driver Mode") != false -> TEAM_MODE  // no meta, or item can be shown: team mode
            else -> SINGLE_MODE  // item can't be shown: single mode
        }
    }

    fun isSingleDriverMode() = getWarningMode() == SINGLE_MODE

    fun isTeamDriverMode() = getWarningMode() == TEAM_MODE

    fun isInMovingState(): Boolean {
        return getDriverWarningState() == DriverWarningState.MOVING
    }

    fun isInIdleState(): Boolean {
        return getDriverWarningState() == DriverWarningState.IDLE
    }

    fun isInPendingIdleState(): Boolean {
        return getDriverWarningState() == DriverWarningState.IDLE_PENDING
    }

    /**
     * A missing entry, or a stored name that matches no constant (valueOf throws, and the
     * exception is caught below), yields IDLE; the receiver's own fallback is MOVING instead.
     */
    fun getDriverWarningState(): DriverWarningState {
        var driverWarningState: DriverWarningState? = null
        Util_K.mLog.info("Opening and Getting SharedPreferences")
        val preferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        preferences?.getString(DRIVER_WARNING_STATE, null)?.let {
            try {
                driverWarningState = DriverWarningState.valueOf(it)
            } catch (e: Exception) {
                mLog.error(e.message, e)
            }
        }

        return driverWarningState ?: run {
            mLog.info("getDriverWarningState(): State could not be determined. Defaulting to IDLE")
            DriverWarningState.IDLE
        }
    }

    fun setDriverWarningState(state: DriverWarningState) {
        mLog.info("setDriverWarningState(): driverWarningState set to: ${state.name}")
        when (state) {
            DriverWarningState.IDLE_PENDING -> handleDriverPendingIdle()
            else -> {
                Util_K.mLog.info("Opening and Editing SharedPreferences")
                val preferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
                // Any non-pending state also zeroes the pending counter, so a later run of
                // IDLE_PENDING calls counts from zero again.
                preferences?.edit()?.apply {
                    putString(DRIVER_WARNING_STATE, state.name)
                    putInt(PENDING_IDLE_COUNT, 0)
                    apply()
                }
            }
        }
    }

    /**
     * Each call adds one to the stored count. Reaching FIFTEEN_THRESHOLD (15) stores IDLE and
     * resets the count to 0; otherwise IDLE_PENDING and the new count are stored. Example: a
     * stored 14 becomes 15, so IDLE with count 0 is saved and returned. A stored 3 becomes 4, and
     * IDLE_PENDING is returned.
     */
    fun handleDriverPendingIdle(): DriverWarningState {
        var driverState = DriverWarningState.IDLE_PENDING
        Util_K.mLog.info("Opening and Getting SharedPreferences")
        val preferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        // When preferences are null, this gives 0 and the write below is skipped.
        var idleCount = preferences?.getInt(PENDING_IDLE_COUNT, 0)?.plus(1) ?: 0
        idleCount.let {
            when {
                it >= FIFTEEN_THRESHOLD -> {
                    driverState = DriverWarningState.IDLE
                    idleCount = 0
                    mLog.info("setDriverPendingIdle(): Driver has met idle requirement threshold. driverWarningState set to: ${driverState.name}")
                }
            }
        }

        Util_K.mLog.info("Opening and Editing SharedPreferences")
        val editPreferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        editPreferences?.edit()?.apply {
            putString(DRIVER_WARNING_STATE, driverState.name)
            putInt(PENDING_IDLE_COUNT, idleCount)
            apply()
        }
        return driverState
    }

    fun isDriverWarningShowing(): Boolean {
        Util_K.mLog.info("Opening and Getting SharedPreferences")
        val preferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        // The result is true only when the stored name is MOVING; a missing entry reads as the
        // empty string and gives false.
        val showing = preferences?.getString(DRIVER_WARNING_STATE, "")?.let { it == DriverWarningState.MOVING.name }
            ?: run { false }
        mLog.info("isDriverWarningShowing(): $showing")
        return showing
    }

    /**
     * A deadline that was never set reads as 0, so this returns true until setPassengerDateTime
     * stores a future time.
     */
    fun passengerTimeHasExpired(): Boolean {
        val currentTimeMillis = Date().time
        val passengerNotDrivingMillis: Long = getPassengerDateTime()

        DriverWarningActivity.mLog.debug("passengerTimeHasExpired(): Current time: $currentTimeMillis (${Date(currentTimeMillis)}), passengerNotDrivingMillis: $passengerNotDrivingMillis (${Date(passengerNotDrivingMillis)})")

        return currentTimeMillis >= passengerNotDrivingMillis
    }

    fun setPassengerDateTime(dateTime: Long? = null) {
        mLog.info("setPassengerDateTime(): SETTING $FIVE_MINUTES until next activity update.")
        Util_K.mLog.info("Opening and Editing SharedPreferences")
        val preferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        preferences?.edit()?.apply {
            // A null argument stores now plus 300,000 ms; for example, at 1,000,000 ms the
            // deadline becomes 1,300,000.
            putLong(PASSENGER_DATE_TIME, dateTime ?: (Date().time + FIVE_MINUTES))
            apply()
        }
    }

    fun getPassengerDateTime(): Long {
        mLog.info("getPassengerDateTime(): GETTING passengerDateTime.")
        Util_K.mLog.info("Opening and Getting SharedPreferences")
        val preferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
        // The result is 0 when no deadline is stored or preferences are unavailable.
        return preferences?.getLong(PASSENGER_DATE_TIME, 0) ?: 0
    }
}
