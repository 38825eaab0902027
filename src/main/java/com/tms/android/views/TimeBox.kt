/*
 * Variant of TimeframeBox that pairs the CustomDateEdit placed before it with a TimeDialog;
 * attachment and click handling are inherited from the base class.
 */
package com.tms.android.views

import android.content.Context
import android.util.AttributeSet

import com.tms.android.R
import com.tms.android.general.TimeDialog
import com.tms.android.general.TimeframeDialog

class TimeBox(context: Context,
              attributeSet: AttributeSet? = null,
              defStyleAttr: Int = R.attr.imageButtonStyle)
    : TimeframeBox(context, attributeSet, defStyleAttr) {

    /**
     * Gives inflation the (Context, AttributeSet) constructor, using the default button style.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, R.attr.imageButtonStyle)

    override fun createDialog(dateEdit: CustomDateEdit): TimeframeDialog =
            TimeDialog(dateEdit, context)
}
