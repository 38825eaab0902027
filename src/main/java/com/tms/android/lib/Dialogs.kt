package com.tms.android.lib

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import com.tms.android.R

import kotlinx.coroutines.launch

class Dialogs {

    companion object {
        /**
         * Show an OK-style dialog on Main.
         */
        fun showOKAsync(context: Context, message: String, listener: DialogInterface.OnClickListener? = null) {
            // Don't try to display dialog if there's nowhere to display it.
            if (!validateContext(context, message)) {
                // False also covers an Application context, where the message was already shown as
                // a toast.
                return
            }

            // Not cancelable, so the user must click a button to dismiss it.
            Util_K.main.launch {
                // The activity check runs before this coroutine starts, so the activity can still
                // finish before the dialog is shown.
                AlertDialog.Builder(context, R.style.McLeod_Dialogs)
                    .setMessage(message)
                    .setPositiveButton("OK", listener)
                    .setCancelable(false)
                    .show()
            }
        }

        /**
         * Show an OK/cancel-style dialog on Main.
         */
        fun showOKCancelAsync(context: Context, message: String, listener: DialogInterface.OnClickListener? = null) {
            // Don't try to display dialog if there's nowhere to display it.
            if (!validateContext(context, message)) {
                return
            }

            // One listener serves both buttons, so it must check which button was passed.
            // Dismissing with back calls neither button.
            Util_K.main.launch {
                AlertDialog.Builder(context, R.style.McLeod_Dialogs)
                    .setMessage(message)
                    .setPositiveButton("OK", listener)
                    .setNegativeButton("Cancel", listener)
                    .show()
            }
        }

        /**
         * Show an error-style dialog on Main.
         */
        fun showErrorAsync(context: Context, message: String, listener: DialogInterface.OnClickListener? = null) {
            // Don't try to display dialog if there's nowhere to display it.
            if (!validateContext(context, message)) {
                return
            }

            // Not cancelable, so the user must click a button to dismiss it.
            Util_K.main.launch {
                AlertDialog.Builder(context, R.style.McLeod_Dialogs)
                    .setTitle("Error")
                    .setMessage(message)
                    .setPositiveButton("OK", listener)
                    .setCancelable(false)
                    .show()
            }
        }

        /**
         * Validate the context is still active (not destroyed).
         */
        private fun validateContext(context: Context?, message: String): Boolean {
            if (context == null) {
                return false
            }

            // If activity, check if still valid to display dialog.
            if (context is Activity) {
                // A finishing or destroyed activity can no longer host a new dialog window.
                if (context.isDestroyed || context.isFinishing) {
                    return false
                }
            }

            // If application passed, divert to Toast since can't display dialog.
            if (context is Application) {
                // Returning false after the toast keeps callers from building a dialog while the
                // message still reaches the user.
                Toasted.showAsync(context, message, Toast.LENGTH_LONG)
                return false
            }

            // Any other context, such as a service, passes and gets a dialog attempt.
            return true
        }
    }
}
