/*
 * Lets the user pick a calendar day for a CustomDateEdit and stores it in the inherited cal with
 * hour and minute set to zero. show() loads cal into the CalendarView and fills the header. Each
 * day tap updates cal and the header, and the set button closes the dialog.
 */
package com.tms.android.general

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.TextView
import com.tms.android.R
import com.tms.android.lib.DataFormatter
import com.tms.android.views.CustomDateEdit
import java.util.Calendar

class DateDialog(dateEdit: CustomDateEdit, context: Context) : TimeframeDialog(dateEdit, context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.date_picker)
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.date_time_set).setOnClickListener {
            dismiss()
        }

        // The listener's month is zero-based like Calendar's, so picking the 5th stores 00:00 on
        // the 5th.
        findViewById<CalendarView>(R.id.calendar_picker).setOnDateChangeListener { _, year, month, dayOfMonth ->
            cal.set(year, month, dayOfMonth, 0, 0)
            setDateHeaderText()
        }
    }

    override fun show() {
        super.show()
        setCalendarDate()
        setDateHeaderText()
    }

    private fun setCalendarDate() {
        // If the edit holds no date, the picker opens on today.
        if (dateEdit.date == null)
            cal = Calendar.getInstance()

        findViewById<CalendarView>(R.id.calendar_picker).date = cal.timeInMillis
        // The time is cleared after the view is positioned, so an existing value with a time opens
        // as midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
    }

    private fun setDateHeaderText() {
        findViewById<TextView>(R.id.date_text).text = DataFormatter.SIMPLE_DATE_VIEW.format(date)

        val fieldName = getFieldName()
        // The field-name label is hidden when there is no name.
        if (fieldName != null) {
            findViewById<TextView>(R.id.field_name_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.field_name_text).text = fieldName

        } else
            findViewById<TextView>(R.id.field_name_text).visibility = View.GONE
    }
}
