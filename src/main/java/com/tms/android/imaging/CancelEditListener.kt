/*
 * Dialog click listener that only dismisses the dialog, whatever button was pressed.
 */
package com.tms.android.imaging

import android.content.DialogInterface

object CancelEditListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
