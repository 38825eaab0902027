/*
 * Renders each RowEquipStatus as a timeoff_listrow row with a status icon, an event description,
 * the time-off date range and the request date. The adapter keeps the caller's list by reference,
 * so its item count follows rows added to that list later. ViewHolder.fillViewHolder first stores
 * the row in equipRow. Each private getter then reads that field and returns "-" if it is null.
 */
package com.tms.android.drivers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tms.android.R
import com.tms.android.lib.DataFormatter
import com.tms.android.models.RowEquipStatus

class TimeOffListAdapter(private val events: List<RowEquipStatus>) : RecyclerView.Adapter<TimeOffListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.timeoff_listrow, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (events.isNullOrEmpty()) {
            return
        }

        holder.fillViewHolder(events[position])
    }

    override fun getItemCount(): Int {
        return events.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var equipRow: RowEquipStatus? = null

        fun fillViewHolder(row: RowEquipStatus) {
            equipRow = row
            itemView.findViewById<ImageView>(R.id.statusIndicator).setImageResource(getStatusIndicator())
            itemView.findViewById<TextView>(R.id.eventDescr).text = getEventDescription()
            itemView.findViewById<TextView>(R.id.timeOffDateRange).text = getTimeOffDateRange()
            itemView.findViewById<TextView>(R.id.dateRequested).text = getRequestedDate()
        }

        /**
         * A missing event_status is read as "C". "A" shows the green check and "U" the yellow
         * waiting icon; every other value, including "C" or an empty string, keeps the gray lock.
         */
        private fun getStatusIndicator(): Int {
            var indicator = R.drawable.lock_in_gray
            val status = equipRow?.getString("event_status", "C")

            if (!status.isNullOrEmpty()) {
                when (status) {
                    "A" -> indicator = R.drawable.check_in_green
                    "U" -> indicator = R.drawable.waiting_in_yellow
                }
            }

            return indicator
        }

        private fun getEventDescription() : String {
            val row = equipRow ?: return "-"
            // Uses __eventCodeDescr when present, falls back to the raw event_code, and uses "-"
            // only when both are absent.
            return row.getString("__eventCodeDescr", row.getString("event_code", "-"))
        }

        private fun getRequestedDate() : String {
            return if (equipRow != null) {
                val dateRequested = equipRow!!.getDate("request_date")
                // The "-" fallback applies only when the formatter returns null.
                DataFormatter.DATE_OUT_FORMATTER.format(dateRequested) ?: "-"
            } else {
                "-"
            }
        }

        /**
         * Picks one of three formats. Equal start and end instants give just the date. Start and
         * end on the same calendar day give the start date-time and the end time, so 08:00 to
         * 17:00 on one day becomes the start date-time, " - ", then 17:00. Different days give
         * "start to end", where an end point at exactly 00:00 is shown as a date only.
         */
        private fun getTimeOffDateRange() : String {
            if (equipRow == null) {
                return "-"
            }

            val startDate = equipRow!!.getDate("start_date")
            val endDate = equipRow!!.getDate("end_date")
            val strBuilder = StringBuilder()

            if (startDate == endDate) {
                strBuilder.append(DataFormatter.DATE_OUT_FORMATTER.format(startDate))
            } else if (startDate.date == endDate.date && startDate.month == endDate.month && startDate.year == endDate.year) {
                strBuilder.append(DataFormatter.DATETIME_OUT_FORMATTER.format(startDate))
                strBuilder.append(" - ")
                strBuilder.append(DataFormatter.TIME_BRIEF_OUT_FORMATTER.format(endDate))
            } else {
                // The line break after " to " is dropped only when both ends fall exactly at
                // 00:00, so a range of whole days stays on one line. A range from 00:00 to 12:30
                // on a later day wraps.
                val lineBreak = if ((startDate.hours == 0 && endDate.hours == 0) && (startDate.minutes == 0 && endDate.minutes == 0)) "" else "\n"

                if (startDate.hours == 0 && startDate.minutes == 0) {
                    strBuilder.append(DataFormatter.DATE_OUT_FORMATTER.format(startDate))
                } else {
                    strBuilder.append(DataFormatter.DATETIME_OUT_FORMATTER.format(startDate))
                }

                strBuilder.append(" to ").append(lineBreak)

                if (endDate.hours == 0 && endDate.minutes == 0) {
                    strBuilder.append(DataFormatter.DATE_OUT_FORMATTER.format(endDate))
                } else {
                    strBuilder.append(DataFormatter.DATETIME_OUT_FORMATTER.format(endDate))
                }
            }

            return strBuilder.toString()
        }
    }
}
