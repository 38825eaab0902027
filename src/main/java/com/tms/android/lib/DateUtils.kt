/*
 * Formats the time a given number of days before now for sending.
 */
package com.tms.android.lib

import java.util.Calendar

open class DateUtils {
    companion object {
        fun getFilterLoadsDateByDaysBack(daysBack: Int): String {
            val now: Calendar = Calendar.getInstance()
            // The negated count moves back in time, so a negative count moves forward.
            now.add(Calendar.DATE, -daysBack)
            return DataFormatter.DATETIME_SEND_FORMATTER.format(now.time)
        }
    }
}
