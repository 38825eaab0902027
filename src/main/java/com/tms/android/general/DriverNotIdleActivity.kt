/*
 * Shows a warning layout that the driver cannot dismiss with Back. onCreate sets a light status
 * bar from API 23 and a black navigation bar from API 21, matching the idle screen, and then
 * creates a DriverWarningUtils for this activity.
 */
package com.tms.android.general

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.tms.android.R
import com.tms.android.lib.DriverWarningUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DriverNotIdleActivity : Activity() {

    companion object {
        val mLog: Logger = LoggerFactory.getLogger(DriverNotIdleActivity::class.java)
    }

    private lateinit var dwUtils: DriverWarningUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_warning_no_dismiss)

        // handle light status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // handle black navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = resources.getColor(R.color.black)
        }

        dwUtils = DriverWarningUtils(this)
        mLog.info("onCreate(): Undismissable Driver Warning Message Is Showing.")
    }

    /**
     * Back is swallowed, so this screen closes only through finish() or the system.
     */
    override fun onBackPressed() {
        mLog.info("onBackPressed(): Denying driver ability to back out of DriverNotIdleActivity.")
        // don't allow driver to back out of dialog!
    }
}
