/*
 * Gives carrier-driver screens coroutine scopes taken from Util_K and helpers that show dialogs
 * through Dialogs.
 */
package com.tms.android.carrierdrivers

import android.content.DialogInterface

import com.tms.android.lib.Dialogs
import com.tms.android.lib.Util_K

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Base class with coroutine support
 */
open class LmeCarrierDriverActivityK : LmeCarrierDriverActivity() {

    // Cancelled in onDestroy to stop running coroutines
    val main: CoroutineScope = Util_K.main
    val io: CoroutineScope = Util_K.io

    override fun onDestroy() {
        super.onDestroy()
        // Both scopes are cancelled after super.onDestroy has run, and a cancelled scope starts no
        // new coroutines.
        main.cancel()
        io.cancel()
    }

    /**
     * Each dialog helper passes this activity and the listener, which defaults to null, to the
     * matching Dialogs call.
     */
    fun showOKDialogAsync(message: String, listener: (DialogInterface.OnClickListener)? = null) {
        Dialogs.showOKAsync(this, message, listener)
    }

    fun showOKCancelDialogAsync(message: String, listener: (DialogInterface.OnClickListener)? = null) {
        Dialogs.showOKCancelAsync(this, message, listener)
    }

    fun showErrorDialogAsync(message: String, listener: (DialogInterface.OnClickListener)? = null) {
        Dialogs.showErrorAsync(this, message, listener)
    }
}
