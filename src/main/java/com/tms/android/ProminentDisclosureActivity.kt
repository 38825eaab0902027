/*
 * Shows a location-data disclosure once, then always sends the user on to the credential choice
 * screen. onCreate colours the status bar, sets the layout and then checks the location permission
 * state. If both location permissions are granted, or either deny flag is set, it skips the
 * disclosure. Otherwise it shows a dialog that can't be cancelled, and only its red X leads
 * onward.
 */
package com.tms.android

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.tms.android.general.LmeInitialActivity
import com.tms.android.lib.PermissionsUtil
import com.tms.android.lib.Util

class ProminentDisclosureActivity : LmeInitialActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Light status bar icons and getColor(int) need API 23. They are set before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = getColor(R.color.statusBarPaleGray)
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_prominent_disclosure)
        showProminentLocationDisclosure()
    }

    private fun showProminentLocationDisclosure() {
        val permissionsUtil = PermissionsUtil(this)
        val locationPermission = permissionsUtil.checkLocationPermissionQuietly()
        val locationBackgroundPermission = permissionsUtil.checkLocationBackgroundPermissionQuietly()
        val locationPermissionDenied = permissionsUtil.isLocationPermissionDenyFlagSet
        val locationBackgroundPermissionDenied = permissionsUtil.isLocationBackgroundPermissionDenyFlagSet
        Log.e(Util.getTag(), "showProminentLocationDisclosure: locationPermission=$locationPermission, backgroundPermission=$locationBackgroundPermission, locationDenied=$locationPermissionDenied, backgroundDenied=$locationBackgroundPermissionDenied")

        // With foreground and background location both granted there is nothing to disclose, so
        // the screen moves on at once.
        if (locationBackgroundPermission && locationPermission) {
            goToCredentialChoiceScreen()
        } else if (locationPermissionDenied || locationBackgroundPermissionDenied) {
            goToCredentialChoiceScreen()
        } else {
            val appTitle = resources.getString(R.string.app_name)
            // setCancelable(false) blocks back and outside taps, so the red X is the only way to
            // dismiss the dialog.
            val dialog = AlertDialog.Builder(this, R.style.Theme_CustomDialog_Red_X)
                    .setView(R.layout.dialog_red_x)
                    .setCancelable(false)
                    .show()
            val message = appTitle + " collects location data to enable load tracking, automatic arrivals and departures and carrier updates even when the app is closed or not in use."
            dialog.findViewById<TextView?>(R.id.message)?.text = message
            dialog.findViewById<ImageView?>(R.id.red_x)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    goToCredentialChoiceScreen()
                }
            })
        }
    }

    private fun goToCredentialChoiceScreen() {
        val intent = Intent(this, CredentialChoiceActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing credential choice screen and clears
        // anything above it, and finish() takes this screen off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }
}
