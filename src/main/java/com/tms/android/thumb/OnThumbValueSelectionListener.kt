/*
 * Callback handing over a thumb field and its selected result string.
 */
package com.tms.android.thumb

import com.tms.android.views.CustomThumbEdit

interface OnThumbValueSelectionListener {
    fun onSelection(thumbField: CustomThumbEdit, result: String)
}
