package com.tms.android.lib

import android.content.Context
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog

import com.tms.android.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds a progressDialog - if you don't use a Message, only a spinner is shown
 * But if you DO use a Message obviously it'll display that too:-)
 */
class TmsProgressDialog(val context: Context, var message: String = "") {
    /**
     * show and dismiss are launched in this scope, which the doc comments below describe as the
     * main dispatcher.
     */
    private var tmsMainDispatcher: CoroutineScope = Util_K.main
    /**
     * The dialog is built once, here. Changing message afterwards does not change its title or
     * style.
     */
    private var progressDialog: AlertDialog? = buildProgressDialog(context)

    fun isShowing(): Boolean {
        return progressDialog?.isShowing ?: false
    }

    /**
     * Shows the dialog on the main dispatcher
     */
    fun showAsync(cancellable: Boolean = true) {
        // Showing is asynchronous, so isShowing may still return false immediately after this
        // call.
        tmsMainDispatcher.launch {
            progressDialog?.setCancelable(cancellable)
            progressDialog?.show()
        }
    }

    /**
     * Dismisses the dialog on the main dispatcher
     */
    fun dismissAsync() {
        tmsMainDispatcher.launch {
            progressDialog?.dismiss()
        }
    }

    private fun buildProgressDialog(context: Context): AlertDialog {

        // Depending on if a message was provided, we have a dialog either
        // with no message or a message (a cleaner version of the alert dialog msg)
        var dialog: AlertDialog.Builder

        // An empty message selects the Waiting style. Any message selects the Progress style.
        dialog =
            if (message.isNullOrEmpty()) {
                // there is no message so we must show the progress spinner
                AlertDialog.Builder(context, R.style.McLeod_Dialogs_Waiting)
            } else {
                // display both progress and message (clean)
                AlertDialog.Builder(context, R.style.McLeod_Dialogs_Progress)
            }

        val dialogView = LayoutInflater.from(context).inflate(R.layout.progress, null)
        dialog.setTitle(message)
        // showAsync overrides this default with its own cancellable argument.
        dialog.setCancelable(true)
        dialog.setView(dialogView)
        return dialog.create()
    }
}
