/*
 * Image button that links itself to the CustomDateEdit placed right before it in its parent and
 * opens a dialog for that edit when clicked. When the button is attached, it asks the subclass for
 * the dialog through createDialog, records itself on the edit and copies the edit's enabled state.
 * If there is no such sibling, it hides itself.
 */
package com.tms.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton

import com.tms.android.R
import com.tms.android.general.TimeframeDialog
import com.tms.android.lib.Util

abstract class TimeframeBox(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = R.attr.imageButtonStyle
) : AppCompatImageButton(context, attributeSet, defStyleAttr) {

    /**
     * Stays null until attachment finds a CustomDateEdit, so clicks before that do nothing.
     */
    var dialog: TimeframeDialog? = null

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, R.attr.imageButtonStyle)

    init {
        if (Util.isDatePickerAllowed(context)) {
            this.visibility = View.VISIBLE
        }
        setOnClickListener { dialog?.show() }
    }

    override fun onAttachedToWindow() {
        (parent as ViewGroup).apply {
            val pos = indexOfChild(this@TimeframeBox)
            if (pos >= 0) {
                // For pos 0 this asks for index -1, which getChildAt returns as null, so a box
                // that is the first child gets hidden.
                val view = getChildAt(pos - 1)
                if (view != null) {
                    if (view is CustomDateEdit) {
                        dialog = createDialog(view)
                        view.timeframeBox = this@TimeframeBox
                        this@TimeframeBox.isEnabled = view.isEnabled
                    }
                    else this@TimeframeBox.visibility = View.GONE
                }
                else this@TimeframeBox.visibility = View.GONE
            }
        }
        super.onAttachedToWindow()
    }

    abstract fun createDialog(dateEdit: CustomDateEdit): TimeframeDialog
}
