/*
 * A TimeframeBox whose dialog is a DateDialog tied to the given date edit, so users pick a single
 * date.
 */
package com.tms.android.views

import android.content.Context
import android.util.AttributeSet
import com.tms.android.R
import com.tms.android.general.DateDialog
import com.tms.android.general.TimeframeDialog

class DateBox(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = R.attr.imageButtonStyle
) : TimeframeBox(context, attributeSet, defStyleAttr) {

    /**
     * Lets XML inflation pass two arguments while keeping imageButtonStyle as the style.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, R.attr.imageButtonStyle)

    override fun createDialog(dateEdit: CustomDateEdit): TimeframeDialog {
        return DateDialog(dateEdit, context)
    }

}
