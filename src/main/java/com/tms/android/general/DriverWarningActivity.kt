/*
 * Shows a warning screen that the passenger button dismisses. Tapping it snoozes warnings for five
 * minutes and sets the warning state to IDLE. If a location can be read, it sends a not-driving
 * confirmation on the IO scope, reports the result in a toast on the main scope, and finishes. If
 * no location can be read, it shows the settings alert and the screen stays open. Back presses are
 * ignored, and onDestroy sets the state to IDLE again, so it is reset whenever the screen is
 * destroyed.
 */
package com.tms.android.general

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import com.tms.android.R
import com.tms.android.lib.DriverWarningState
import com.tms.android.lib.DriverWarningUtils
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.fireEvent
import com.tms.android.services.AttemptResendBroadcastReceiver
import com.tms.android.services.PositionTrackerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.lang.ref.WeakReference
import java.util.Date

class DriverWarningActivity : Activity() {
    /**
     * Set inside sendDriverPositionAsync from the passed service and read later on the main scope
     * to stop GPS.
     */
    var tracker: PositionTrackerService? = null

    lateinit var dwUtils: DriverWarningUtils
    private var tmsProgressDialog: TmsProgressDialog? = null

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling this scope or its other
     * children.
     */
    private var main = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var io = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val log: Logger = LoggerFactory.getLogger(DriverWarningActivity::class.java)

    companion object {
        val mLog: Logger = LoggerFactory.getLogger(DriverWarningActivity::class.java)

        const val CONFIRMING = "Confirming..."
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_driver_warning)

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, where it switches the status
        // bar icons to a dark style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = uiOptions
        }
        // navigationBarColor needs API 21, and it only takes effect while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = resources.getColor(R.color.black)
        }

        dwUtils = DriverWarningUtils(this)

        log.info("onCreate(): Driver Warning Message Is Showing.")

        // Created once here and reused; the IO coroutine shows and hides it through its async
        // methods.
        tmsProgressDialog = TmsProgressDialog(this, CONFIRMING)

        findViewById<Button>(R.id.btnImThePassenger).setOnClickListener {
            fireEvent(this, "ConfirmedNotDrivingButton")

            log.info("User confirmed they are not driving. Driver Warning Message removed.")

            // user has indicated they are not driving, so set
            // the warning snooze time to 5 minutes from now
            dwUtils.setPassengerDateTime(Date().time + (1000 * 60 * 5))

            // set the state to IDLE
            dwUtils.setDriverWarningState(DriverWarningState.IDLE)

            // A fresh service is built on each tap, and it is used both for the location check and
            // for the send.
            val pts = PositionTrackerService(this)

            // send GPS coordinates to driver if we can determine current location
            if (pts.canGetLocation()) {
                io.launch {
                    // The service is wrapped in an Array<Any?>, and sendDriverPositionAsync casts
                    // element 0 back to PositionTrackerService.
                    sendDriverPositionAsync(arrayOf<Any?>(pts))
                }
            } else {
                // GPS not currently enabled; let user know we can't access their current location
                pts.showSettingsAlert()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * This runs for every way the screen can close, so the state is reset even when the button was
     * never pressed.
     */
    override fun onDestroy() {
        super.onDestroy()

        log.info("onDestroy(): Setting Driver Warning State to IDLE.")

        // set the state to IDLE
        dwUtils.setDriverWarningState(DriverWarningState.IDLE)
    }

    /**
     * No super call is made, so the back press is swallowed.
     */
    override fun onBackPressed() {
        log.info("onBackPressed(): Denying driver ability to back out of DriverWarningMessage.")
        // we don't allow user to close this dialog by pressing the BACK button
    }

    /**
     * Precondition: params[0] must be a PositionTrackerService, or the cast throws. The result
     * array is read as [0] = success and [1] = whether a later resend is possible, which is how
     * the toasts below interpret it.
     */
    private suspend fun sendDriverPositionAsync(params: Array<Any?>) {
        withContext(io.coroutineContext) {
            // show the progress dialog indicator
            tmsProgressDialog?.showAsync()

            // get the position tracker service
            tracker = params[0] as PositionTrackerService

            // send position to driver
            val bs = tracker?.sendDriverConfirmationOfNotDriving()

            //hide the progress dialog indicator
            tmsProgressDialog?.dismissAsync()

            // switch context to main
            main.launch {
                // A null result shows no toast and leaves GPS running.
                if (bs != null) {
                    log.info("Results: [0]= ${bs[0]}, [1]= ${bs[1]}")
                    tracker?.stopUsingGPS()

                    // Outcomes: [0] true shows success; [0] false with [1] true shows that a
                    // resend will follow; [0] false with [1] false, or [0] null, shows the fatal
                    // message.
                    if(bs[0] != null) {
                        // if success occurred
                        if (!(bs[0]!!)) {
                            // position was not successfully sent
                            if(bs[1]!!) {
                                log.info("sendDriverPositionAsync(): Could not send confirmation.")
                                Toast.makeText(this@DriverWarningActivity, "Could not send confirmation update. The system will attempt to resend later.", Toast.LENGTH_LONG).show()
                            } else {
                                log.info("sendDriverPositionAsync(): Could not send confirmation.")
                                Toast.makeText(this@DriverWarningActivity, "Could not send confirmation update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            log.info("sendDriverPositionAsync(): Confirmation update sent.")
                            Toast.makeText(this@DriverWarningActivity, "Confirmation update sent successfully.", Toast.LENGTH_LONG).show()

                            // On success, any pending resends are started at once. The activity is
                            // passed through a WeakReference so the receiver does not keep it from
                            // being collected.
                            AttemptResendBroadcastReceiver.startResendImmediately(WeakReference(this@DriverWarningActivity))
                        }
                    } else {
                        log.info("sendDriverPositionAsync(): Could not send confirmation update.")
                        Toast.makeText(this@DriverWarningActivity, "Could not send confirmation update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show()
                    }
                }
            }

            // This runs right after the main block is queued, not after it finishes, so it does
            // not wait for the toast.
            this@DriverWarningActivity.finish()
        }
    }
}
