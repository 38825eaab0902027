/*
 * Base class for carrier activities that exposes the main and io coroutine scopes from Util_K and
 * wraps the Dialogs async helpers with this activity as the context. Both scopes are cancelled in
 * onDestroy, after the parent's teardown.
 */
package com.tms.android.carriers

import android.content.DialogInterface
import com.tms.android.drivers.LmeCarrierActivity
import com.tms.android.lib.Dialogs
import com.tms.android.lib.Util_K
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

open class LmeCarrierActivityK : LmeCarrierActivity() {
    val main: CoroutineScope = Util_K.main
    val io: CoroutineScope = Util_K.io

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops coroutines launched through these scopes once the activity is
        // destroyed, so they cannot touch a dead activity.
        main.cancel()
        io.cancel()
    }

    /**
     * The listener defaults to null, so the OK button can be shown without a callback.
     */
    fun showOKDialogAsync(message: String, okButtonListener: DialogInterface.OnClickListener? = null) =
        Dialogs.showOKAsync(this, message, okButtonListener)

    fun showOKCancelDialogAsync(message: String, okButtonListener: DialogInterface.OnClickListener? = null) =
        Dialogs.showOKCancelAsync(this, message, okButtonListener)

    fun showErrorDialogAsync(message: String, closeButtonListener: DialogInterface.OnClickListener? = null) =
        Dialogs.showErrorAsync(this, message, closeButtonListener)
}
