/*
 * Image button variant of TimeframeBox that pairs the CustomDateEdit placed before it with a
 * DateTimeDialog; sibling lookup and click handling come from the base class.
 */
package com.tms.android.views

import android.content.Context
import android.util.AttributeSet

import com.tms.android.R
import com.tms.android.general.DateTimeDialog
import com.tms.android.general.TimeframeDialog

class DateTimeBox(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = R.attr.imageButtonStyle
) : TimeframeBox(context, attributeSet, defStyleAttr) {

    /**
     * This is the two-argument signature that layout inflation calls.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, R.attr.imageButtonStyle)

    override fun createDialog(dateEdit: CustomDateEdit): TimeframeDialog =
            DateTimeDialog(dateEdit, context)

}
