/*
 * Holds a Calendar that subclass pickers edit, and copies it into the CustomDateEdit when the
 * dialog is dismissed. cancelled controls that copy: show() clears it, while the back key or a
 * touch that cancels the dialog sets it. The subclass must call super.onCreate so the dismiss
 * listener gets registered.
 */
package com.tms.android.general

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView

import com.tms.android.lib.Util
import com.tms.android.views.CustomDateEdit

import java.util.Calendar
import java.util.Date

/**
 * The dialog is cancelable and has no cancel listener.
 */
abstract class TimeframeDialog(val dateEdit: CustomDateEdit, context: Context) : Dialog(context, true, null as DialogInterface.OnCancelListener?) {
    var cal: Calendar = Calendar.getInstance()
    var cancelled: Boolean = false

    /**
     * The getter returns a new Date built from cal each time, and the setter moves cal to the
     * given time.
     */
    var date: Date
        get() = Date(cal.getTimeInMillis())
        set(value) = cal.setTime(value)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setOnDismissListener(
                object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        // A dismissal after back or after a cancelling touch leaves the field
                        // untouched.
                        if (!cancelled) {
                            dateEdit.setEnteredByMethod("DATE_PICKER_USED")
                            dateEdit.setDate(date)
                        }
                    }
                })
    }

    override fun show() {
        cancelled = false
        super.show()
    }

    override fun onBackPressed() {
        cancelled = true
        super.onBackPressed()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch that cancels the dialog marks it cancelled, and it stays cancelled
        // until the next show().
        cancelled = true
        val handled = super.onTouchEvent(event)
        // Dialog.onTouchEvent returns true only when the touch cancelled the dialog. Any other
        // touch clears the flag again.
        if (!handled) cancelled = false
        return handled

    }

    fun getFieldName(): String? {
        try {
            // A parent that is not a ViewGroup throws here. The catch then logs it and returns
            // null.
            val parent = dateEdit.getParent() as ViewGroup
            val idx_parent = parent.indexOfChild(dateEdit)
            // The label is taken as the sibling just before the field. If the field is the first
            // child, index -1 yields null.
            val name_view = parent.getChildAt(idx_parent - 1)
            if (name_view == null) return null
            if (name_view is TextView) {
                return name_view.text.toString()
            }
            return null
        } catch (e: Exception) {
            Log.e(Util.getTag(), "Failed to get prior view for calendar title", e)
        }

        return null
    }
}
