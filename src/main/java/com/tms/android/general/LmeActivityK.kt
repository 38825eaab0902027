/*
 * An activity base class that takes the main and IO coroutine scopes from Util_K and cancels both
 * when it is destroyed. It also offers one-line helpers that pass this activity to the async OK,
 * OK/Cancel and error dialogs in Dialogs.
 */
package com.tms.android.general

import android.content.DialogInterface
import com.tms.android.lib.Dialogs
import com.tms.android.lib.Util_K
import kotlinx.coroutines.cancel

/** Kotlin versions of utility functions; coroutine-based */
open class LmeActivityK: LmeActivity() {
    val main = Util_K.main
    val io = Util_K.io

    open override fun onDestroy() {
        super.onDestroy()

        // Cancelling the scopes also cancels every coroutine still running in them.
        this.main.cancel()
        this.io.cancel()
    }

    /**
     * Helper method for [Dialogs.showOKAsync]
     */
    fun showOKDialogAsync(message: String, listener: DialogInterface.OnClickListener? = null) {
        // The listener defaults to null, so callers can leave it out.
        Dialogs.showOKAsync(this, message, listener)
    }

    /**
     * Helper method for [Dialogs.showOKCancelAsync]
     */
    fun showOKCancelDialogAsync(message: String, listener: DialogInterface.OnClickListener? = null) {
        Dialogs.showOKCancelAsync(this, message, listener)
    }

    /**
     * Helper method for [Dialogs.showErrorAsync]
     */
    fun showErrorDialogAsync(message: String, listener: DialogInterface.OnClickListener? = null) {
        Dialogs.showErrorAsync(this, message, listener)
    }
}
