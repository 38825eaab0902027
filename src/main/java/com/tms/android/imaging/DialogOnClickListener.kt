/*
 * Wraps a Kotlin lambda as a dialog click listener, passing each click's dialog and button id
 * straight to it.
 */
package com.tms.android.imaging

import android.content.DialogInterface

internal class DialogOnClickListener(private val function: (DialogInterface, Int) -> Unit) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        function.invoke(dialog, id)
    }
}
