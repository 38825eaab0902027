/*
 * Builds the options menu screen, a grid of submenu buttons that each open a screen or run an
 * action. onCreate first works out the server URL, the carrier type, the movement passed in and
 * the user's role. It uses these to hide buttons that don't apply, then gives every button the
 * same colours and an icon, then attaches click handlers. The three transaction-log buttons act on
 * the `move` field, which is read once in onCreate from the intent or the saved state. The order
 * of the hide, style and click-handler steps doesn't matter, because each step looks the buttons
 * up again by id.
 */
package com.tms.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View

import com.tms.android.arrivedepart.ActiveGeofencesMapActivity
import com.tms.android.arrivedepart.ArriveDepartUtil
import com.tms.android.carrierdrivers.PINUtil
import com.tms.android.drivers.SupportRequestActivity
import com.tms.android.general.LmeActivity
import com.tms.android.general.ReleaseNotesActivity
import com.tms.android.io.DBHelper
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.fireEvent
import com.tms.android.models.RowCompany
import com.tms.android.models.RowMovement
import com.tms.android.services.SendQueueActivity
import com.tms.android.views.SubMenuButton

class OptionsMenuActivity : LmeActivity() {

    /**
     * Movement that the transaction-log actions work on; it stays null when neither the intent nor
     * the saved state carries one under ARG_MOVEMENT.
     */
    var move: RowMovement? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_options_menu, false, "D")

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        var url = sharedPreferences.getString("url", null)

        // Fall back to the server URL stored for the PIN when no URL is configured
        if (url?.isEmpty() != false) {
            val pinUtil = PINUtil(this)
            // When no PIN is stored, url keeps its null or empty value, so the host check below
            // gives false.
            if (pinUtil.hasAnyPINs()) {
                // The current PIN wins; with none set, the first stored PIN is used, so PINs
                // ["A","B"] and no current PIN give the URL for "A".
                url = if (!pinUtil.currentPIN.isNullOrEmpty()) {
                    pinUtil.getUrlForPIN(pinUtil.currentPIN)
                } else {
                    pinUtil.getUrlForPIN(pinUtil.getPINsAsArray()[0])
                }
            }
        }

        val meta = ContextWrapper.getMeta(this, false)
        // All four conditions must hold: meta exists, its hasLTL flag is true, a current company
        // is set, and that company reports isLTL().
        val isLTLCarrier = (meta != null && meta.getBoolean("hasLTL", false) && ContextWrapper.CURRENT_COMPANY != null && (ContextWrapper.CURRENT_COMPANY as RowCompany).isLTL())
        // The match is case-insensitive because the URL is lowercased first, and a null URL counts
        // as no match.
        val isDPHE = url?.lowercase()?.contains("carrier-a.hosted.example") ?: false
        // Hides the transaction-log buttons unless at least one of the two checks above passes.
        // INVISIBLE keeps each button's space in the layout, so the grid positions don't shift.
        if (!isLTLCarrier && !isDPHE) {
            findViewById<SubMenuButton?>(R.id.btnEmailTransLog)?.visibility = View.INVISIBLE
            findViewById<SubMenuButton?>(R.id.btnClearTransLog)?.visibility = View.INVISIBLE
            findViewById<SubMenuButton?>(R.id.btnViewSendQueue)?.visibility = View.INVISIBLE
        }

        // An intent extra takes precedence, so the saved-instance bundle is read only when the
        // intent has no movement.
        if (intent.hasExtra(ARG_MOVEMENT)) {
            move = intent.getSerializableExtra(ARG_MOVEMENT) as RowMovement?
        } else if (savedInstanceState?.containsKey(ARG_MOVEMENT) == true) {
            move = savedInstanceState.getSerializable(ARG_MOVEMENT) as RowMovement?
        }

        // The log buttons also need a movement, so they show only when a movement is present and
        // either the LTL or the host check passes.
        if (move == null) {
            findViewById<SubMenuButton?>(R.id.btnEmailTransLog)?.visibility = View.INVISIBLE
            findViewById<SubMenuButton?>(R.id.btnClearTransLog)?.visibility = View.INVISIBLE
            findViewById<SubMenuButton?>(R.id.btnViewSendQueue)?.visibility = View.INVISIBLE
        }

        if (!ArriveDepartUtil.isAutoArriveDepartEnabled()) {
            findViewById<SubMenuButton?>(R.id.btnGeofences)?.visibility = View.INVISIBLE
        }

        // A null meta or a non-driver user hides the support request button.
        findViewById<SubMenuButton?>(R.id.btnSupportRequest)?.visibility = if (meta?.userRow?.isDriver() == true) View.VISIBLE else View.INVISIBLE

        // The release notes button appears only when getUserReleaseNotes returns a non-empty
        // collection.
        findViewById<SubMenuButton?>(R.id.btnReleaseNotes)?.visibility = if (ReleaseNotesActivity.getUserReleaseNotes(this).isEmpty()) View.INVISIBLE else View.VISIBLE

        // One background colour is shared by every button styled below.
        val iconColor = resources.getColor(R.color.appBarColorDispatch)

        // Styling is applied whether or not a button was hidden above, so a button looks the same
        // if its visibility changes later.
        findViewById<SubMenuButton?>(R.id.btnPreferences)?.icon = R.attr.menuIconSettings
        findViewById<SubMenuButton?>(R.id.btnPreferences)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnPreferences)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnSysInfo)?.icon = R.attr.menuIconAbout
        findViewById<SubMenuButton?>(R.id.btnSysInfo)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnSysInfo)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnEmailLog)?.icon = R.attr.menuIconEmail
        findViewById<SubMenuButton?>(R.id.btnEmailLog)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnEmailLog)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnGeofences)?.icon = R.attr.menuIconMap
        findViewById<SubMenuButton?>(R.id.btnGeofences)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnGeofences)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnEmailTransLog)?.icon = R.attr.menuIconEmail
        findViewById<SubMenuButton?>(R.id.btnEmailTransLog)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnEmailTransLog)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnClearTransLog)?.icon = R.attr.menuIconDelete
        findViewById<SubMenuButton?>(R.id.btnClearTransLog)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnClearTransLog)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnViewSendQueue)?.icon = R.attr.menuIconAbout
        findViewById<SubMenuButton?>(R.id.btnViewSendQueue)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnViewSendQueue)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnSupportRequest)?.icon = R.attr.menuIconMessage
        findViewById<SubMenuButton?>(R.id.btnSupportRequest)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnSupportRequest)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnReleaseNotes)?.icon = R.attr.menuIconAnnouncement
        findViewById<SubMenuButton?>(R.id.btnReleaseNotes)?.setBackgroundColor(iconColor)
        findViewById<SubMenuButton?>(R.id.btnReleaseNotes)?.setTextColor(Color.WHITE)

        findViewById<SubMenuButton?>(R.id.btnPreferences)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@OptionsMenuActivity, Preferences::class.java))
            }
        })

        findViewById<SubMenuButton?>(R.id.btnSysInfo)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@OptionsMenuActivity, AboutActivity::class.java))
            }
        })

        findViewById<SubMenuButton?>(R.id.btnEmailLog)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LogUtil.createAndSendLogEmail(this@OptionsMenuActivity)
            }
        })

        findViewById<SubMenuButton?>(R.id.btnGeofences)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@OptionsMenuActivity, ActiveGeofencesMapActivity::class.java))
            }
        })

        findViewById<SubMenuButton?>(R.id.btnEmailTransLog)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the log for the current `move`, with the recipient address and app name
                // taken from string resources.
                DBHelper.getInstance(applicationContext).createAndSendLTLTxLogEmail(this@OptionsMenuActivity,
                        move,
                        this@OptionsMenuActivity.getString(R.string.contact_us_email_to),
                        this@OptionsMenuActivity.getString(R.string.app_name))
            }
        })

        findViewById<SubMenuButton?>(R.id.btnSupportRequest)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Records a "SupportRequest" event before the support screen opens.
                fireEvent(this@OptionsMenuActivity, "SupportRequest")
                startActivity(Intent(this@OptionsMenuActivity, SupportRequestActivity::class.java))
            }
        })

        findViewById<SubMenuButton?>(R.id.btnClearTransLog)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The log is cleared only if the user confirms; the negative button has no
                // listener, so the dialog just closes.
                AlertDialog.Builder(this@OptionsMenuActivity, R.style.McLeod_Dialogs)
                        .setTitle("Please Confirm Log Clear")
                        .setMessage("About to clear the LTL Store & Forward Transaction Log for your assignment. \n\nThis is only for problem-solving purposes and will not affect your dispatcher's view of your activity. \n\nAre you sure you want to clear the log?")
                        .setPositiveButton("Yes, Clear", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // `move` is read when the user confirms, not when the listener was
                                // created.
                                DBHelper.getInstance(applicationContext).clearLTLLog(move)
                            }
                        })
                        .setNegativeButton("No, Cancel", null)
                        .show()
            }
        })

        findViewById<SubMenuButton?>(R.id.btnViewSendQueue)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@OptionsMenuActivity, SendQueueActivity::class.java))
            }
        })

        findViewById<SubMenuButton?>(R.id.btnReleaseNotes)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@OptionsMenuActivity, ReleaseNotesActivity::class.java))
            }
        })
    }

    companion object {
        /**
         * The same key is used for the intent extra and the saved-instance bundle entry.
         */
        const val ARG_MOVEMENT: String = "move"
    }
}
