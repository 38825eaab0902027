package com.tms.android.thumb

import com.tms.android.views.CustomThumbEdit

/**
 * This really is a "before-the-fact" Listener for when a thumb is clicked.
 * Call the listener to enable/disable the display of the thumb on click.
 */
interface OnThumbClickListener {
    /**
     * Return true to let the thumb dialog open, or false to suppress it.
     */
    fun onClick(thumbField: CustomThumbEdit, thumbBox: ThumbBox): Boolean
}
