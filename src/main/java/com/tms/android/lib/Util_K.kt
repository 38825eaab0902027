/*
 * Shared helpers: a logger, factories for IO and main-thread coroutine scopes, a device position
 * lookup and one-decimal rounding. Each scope getter builds a scope with its own SupervisorJob, so
 * coroutines launched through separate accesses share no parent and are never cancelled together.
 */
package com.tms.android.lib

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.tms.android.services.PositionTrackerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.math.roundToInt

class Util_K {
    companion object {

        val mLog: Logger = LoggerFactory.getLogger(Util_K::class.java)

        // A new scope is created on each access
        val io: CoroutineScope
            get() {
                return CoroutineScope(Dispatchers.IO + SupervisorJob())
            }

        /**
         * Same pattern as io but dispatched on the main thread, which Toasted.showAsync relies on
         * for showing toasts.
         */
        val main: CoroutineScope
            get() {
                return CoroutineScope(Dispatchers.Main + SupervisorJob())
            }
    }

    fun getDeviceLatLng(context: Context) : LatLng {
        // A new PositionTrackerService is built on every call just to read its location.
        val location = PositionTrackerService(context).getLocation()
        val latitude = location.latitude
        val longitude = location.longitude
        return LatLng(latitude, longitude)
    }

    fun roundToOneDecimalPlace(floatValue: Float): Float {
        val multiplier = 10 // Multiply by 10 to move decimal point one place right
        // For 2.46f: 24.6 rounds to 25, and 25 / 10 gives 2.5.
        val roundedInt = (floatValue * multiplier).roundToInt()
        return roundedInt.toFloat() / multiplier
    }



}
