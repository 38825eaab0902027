/*
 * Lets the user pick a date and then a time for a CustomDateEdit, and writes each change into the
 * inherited cal. One layout has two stages. The CalendarView shows first; tapping a day swaps it
 * for the TimePicker and its done row. Tapping the header goes back to the calendar from the time
 * stage. dismiss always returns the layout to the calendar stage. show() loads cal into both
 * pickers and refreshes the header.
 */
package com.tms.android.general

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import com.tms.android.R
import com.tms.android.lib.DataFormatter
import com.tms.android.views.CustomDateEdit
import java.util.Calendar

class DateTimeDialog(dateEdit: CustomDateEdit, context: Context) : TimeframeDialog(dateEdit, context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.date_time_picker)
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.date_time_set).setOnClickListener {
            dismiss()
        }

        // Only year, month and day change here, so the hour and minute already in cal carry over
        // to the newly chosen day.
        findViewById<CalendarView>(R.id.calendar_picker).setOnDateChangeListener { _, year, month, dayOfMonth ->
            cal.set(year, month, dayOfMonth)
            setDateHeaderText()
            showTimePicker()
        }

        // Each change of the time wheels is written to cal at once, and the set button only closes
        // the dialog.
        findViewById<TimePicker>(R.id.time_picker).setOnTimeChangedListener { _, hourOfDay, minute ->
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
            cal.set(Calendar.MINUTE, minute)
        }

        findViewById<RelativeLayout>(R.id.date_text_header).setOnClickListener {
            // This only acts in the time stage; in the date stage the tap does nothing.
            if (findViewById<CalendarView>(R.id.calendar_picker).visibility == View.GONE)
                showDatePicker()
        }
    }

    override fun show() {
        super.show()
        setCalendarDate()
        setDateHeaderText()
    }

    override fun dismiss() {
        super.dismiss()
        // Resetting here means a reopened dialog starts on the calendar, not on the time picker
        // left from the last use.
        showDatePicker()
    }

    private fun showTimePicker() {
        findViewById<CalendarView>(R.id.calendar_picker).visibility = View.GONE
        findViewById<LinearLayout>(R.id.done_layout).visibility = View.VISIBLE
        findViewById<TimePicker>(R.id.time_picker).visibility = View.VISIBLE
    }

    private fun showDatePicker() {
        findViewById<CalendarView>(R.id.calendar_picker).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.done_layout).visibility = View.GONE
        findViewById<TimePicker>(R.id.time_picker).visibility = View.GONE
    }

    private fun setCalendarDate() {
        // Without a stored date, both pickers start at the current date and time.
        if (dateEdit.date == null)
            cal = Calendar.getInstance()

        findViewById<CalendarView>(R.id.calendar_picker).date = cal.timeInMillis
        findViewById<TimePicker>(R.id.time_picker).currentHour = cal.get(Calendar.HOUR_OF_DAY)
        findViewById<TimePicker>(R.id.time_picker).currentMinute = cal.get(Calendar.MINUTE)
    }

    private fun setDateHeaderText() {
        findViewById<TextView>(R.id.date_text).text = DataFormatter.SIMPLE_DATE_VIEW.format(date)

        val fieldName = getFieldName()
        if (fieldName != null) {
            findViewById<TextView>(R.id.field_name_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.field_name_text).text = fieldName

        } else
            findViewById<TextView>(R.id.field_name_text).visibility = View.GONE
    }
}
