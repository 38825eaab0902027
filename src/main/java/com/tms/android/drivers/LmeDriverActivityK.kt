/*
 * Base activity for driver screens that exposes the main and io coroutine scopes from Util_K,
 * cancels both when the activity is destroyed, and wraps the asynchronous Dialogs helpers so
 * callers pass only a message and an optional listener.
 */
package com.tms.android.drivers

import android.content.DialogInterface
import com.tms.android.lib.Dialogs
import com.tms.android.lib.Util_K
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

open class LmeDriverActivityK : LmeDriverActivity() {
    val main: CoroutineScope = Util_K.main
    val io: CoroutineScope = Util_K.io

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling after super.onDestroy stops coroutines launched in either scope.
        main.cancel()
        io.cancel()
    }

    // Simplified versions of the "Dialogs" methods
    fun showOKDialogAsync(
        message: String,
        listener: DialogInterface.OnClickListener? = null
    ) {
        Dialogs.showOKAsync(this, message, listener)
    }

    fun showOKCancelDialogAsync(
        message: String,
        listener: DialogInterface.OnClickListener? = null
    ) {
        Dialogs.showOKCancelAsync(this, message, listener)
    }

    fun showErrorDialogAsync(
        message: String,
        listener: DialogInterface.OnClickListener? = null
    ) {
        Dialogs.showErrorAsync(this, message, listener)
    }
}
