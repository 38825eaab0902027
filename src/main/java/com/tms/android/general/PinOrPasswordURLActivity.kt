/*
 * Receives incoming link intents and routes them by host, either to PIN redemption or to password
 * reset, and sends anything else to the credential choice screen. Every path starts exactly one
 * activity and then finishes this one, so it never stays in the back stack.
 */
package com.tms.android.general

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.tms.android.AskPINActivity
import com.tms.android.CredentialChoiceActivity
import com.tms.android.SignInActivity
import com.tms.android.lib.Util

class PinOrPasswordURLActivity : LmeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isValidIntent) {
            navigateIntent()
        } else {
            runCredentialChoiceActivity()
        }
    }

    /**
     * A link without a query string is treated as invalid and goes straight to credential choice.
     */
    private val isValidIntent: Boolean
        get() = (intent.data != null) && !intent.data?.query.isNullOrEmpty()

    private fun navigateIntent() {
        val data = intent.data
        if (data != null) {
            val host = data.host

            // Hosts are matched exactly; a link whose host matches neither name falls through to
            // credential choice.
            when (host) {
                "m.tmsapp.example" -> handleUrlPinRedeemIntent()
                "resetpassword.tmsapp.example" -> handlePasswordResetIntent(data)
                else -> runCredentialChoiceActivity()
            }
        }
    }

    /**
     * Each query parameter missing from the link is passed as a null extra; the host is included
     * so SignInActivity receives the address the link came from.
     */
    private fun handlePasswordResetIntent(data: Uri) {
        val intent = Intent(this, SignInActivity::class.java)
        intent.putExtra("token", data.getQueryParameter("token"))
        intent.putExtra("scac", data.getQueryParameter("scac"))
        intent.putExtra("host", data.host)
        startActivity(intent)
        finish()
    }

    private fun handleUrlPinRedeemIntent() {
        val action = intent.action
        val fullPin = intent.data?.query
        // The query is split on every "=", so "pin=1234&x=y" yields ["pin", "1234&x", "y"].
        val pinSplit = fullPin?.split("=")?.toTypedArray()

        if (pinSplit.isNullOrEmpty() || fullPin.isNullOrEmpty()) {
            Log.e(Util.getTag(), "pinSplit[ $pinSplit ] or fullPin[ $fullPin ] is null.")
            Util.showDialogError(this, "Error Redeeming Pin. Please try again.") { _, _ -> runCredentialChoiceActivity() }
        } else {
            // From the example above, element 1 cut at "&" gives "1234"; a query with no "=" has
            // no element 1 and yields a null pin.
            val pin = pinSplit.getOrNull(1)?.substringBefore("&")

            Log.d(Util.getTag(applicationContext), "Action: $action")
            // Redemption requires a VIEW action and a query that begins with "pin="; any other
            // action or parameter name goes to credential choice.
            if (action == Intent.ACTION_VIEW && fullPin.startsWith("pin=")) {
                Log.i(javaClass.simpleName, "PIN from URL received")
                Log.i(javaClass.simpleName, "Redeeming PIN...")

                val afterAuthIntent = Intent(this, AskPINActivity::class.java)
                afterAuthIntent.putExtra("autoRedeem", pin)
                // CLEAR_TOP with SINGLE_TOP reuses an AskPINActivity already in the task and drops
                // the activities above it, rather than stacking a new copy.
                afterAuthIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(afterAuthIntent)
                finish()
            } else {
                runCredentialChoiceActivity()
            }
        }
    }

    private fun runCredentialChoiceActivity() {
        startActivity(Intent(this, CredentialChoiceActivity::class.java))
        finish()
    }
}
