/*
 * Shows a time-only picker for a CustomDateEdit on top of TimeframeDialog, which writes the chosen
 * date back to the field when the dialog is dismissed without cancelling. The header shows the
 * field's label when one sits just before it.
 */
package com.tms.android.general

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.tms.android.R
import com.tms.android.views.CustomDateEdit

class TimeDialog(dateEdit: CustomDateEdit, context: Context) : TimeframeDialog(dateEdit, context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.time_picker)
        super.onCreate(savedInstanceState)

        val set_btn = findViewById(R.id.date_time_set) as Button
        // The Set button only dismisses the dialog. Since cancelled is false then, the base class
        // dismiss listener writes the date to the field.
        set_btn.setOnClickListener { dismiss() }
    }

    override fun show() {
        super.show()
        // Runs after super.show() on every show, so the label reflects the field's current
        // neighbour.
        setHeaderText()
    }

    private fun setHeaderText() {
        val field_name: String? = getFieldName()
        // With no label found, the header view is hidden and takes no space.
        if (field_name != null) {
            val name_view: TextView = findViewById(R.id.field_name_text) as TextView
            name_view.visibility = View.VISIBLE
            name_view.text = field_name
        } else {
            val name_view: TextView = findViewById(R.id.field_name_text) as TextView
            name_view.visibility = View.GONE
        }
    }
}
