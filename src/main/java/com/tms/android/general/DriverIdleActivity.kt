/*
 * Shows an idle-confirmation screen that the Back button cannot close. Tapping the button logs an
 * event, sets the warning state to IDLE and, if location is available, starts
 * sendDriverPositionAsync on the IO scope before finishing the activity. sendDriverPositionAsync
 * shows a progress dialog, asks the tracker to send a not-driving confirmation, and dismisses the
 * dialog. It then posts the result to the main scope, which stops GPS and shows a toast for the
 * outcome. onDestroy also sets IDLE, so the state is IDLE however the screen closes.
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
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DriverIdleActivity : Activity() {

    companion object {
        val mLog: Logger = LoggerFactory.getLogger(DriverIdleActivity::class.java)
        const val CONFIRMING = "Confirming"
    }

    lateinit var dwUtils: DriverWarningUtils
    private var tmsProgressDialog: TmsProgressDialog? = null

    /**
     * Each scope uses a SupervisorJob, so a failing child coroutine does not cancel its siblings
     * in the same scope.
     */
    private var main = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var io = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_idle)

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
        mLog.info("onCreate(): Single Driver Mode Idle Message Is Showing.")

        // The dialog is only created here; sendDriverPositionAsync shows and dismisses it.
        tmsProgressDialog = TmsProgressDialog(this, "Confirming...")

        // Set onclick functionality for btnImThePassenger
        val imThePassenger = findViewById<View>(R.id.btnImThePassenger) as Button
        imThePassenger.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                fireEvent(this@DriverIdleActivity, "ConfirmedIdleButton")
                mLog.info("User confirmed they are Idle. Driver Idle Message removed.")
                dwUtils.setDriverWarningState(DriverWarningState.IDLE)

                val service = PositionTrackerService(this@DriverIdleActivity)
                if(service.canGetLocation()) {
                    // The service is passed as the first vararg element, which
                    // sendDriverPositionAsync casts back to PositionTrackerService.
                    io.launch { sendDriverPositionAsync(service) }
                } else {
                    // Without location, no confirmation is sent and the settings alert is shown
                    // instead.
                    service.showSettingsAlert()
                }
                // finish() runs straight after the launch, so the coroutine may still run while
                // the activity is finishing. The isFinishing and isDestroyed checks guard the
                // dialog for this reason.
                finish()
            }
        })
    }

    override fun onDestroy() {
        // The dialog is dismissed only if it is showing.
        if (tmsProgressDialog != null && tmsProgressDialog!!.isShowing()) {
            tmsProgressDialog?.dismissAsync()
        }
        super.onDestroy()
        mLog.info("onDestroy(): Setting Driver Warning State to IDLE.")
        // The state is set to IDLE after super.onDestroy, even if the button was never tapped.
        dwUtils.setDriverWarningState(DriverWarningState.IDLE)
    }

    override fun onBackPressed() {
        mLog.info("onBackPressed(): Denying driver ability to back out of DriverWarningMessage.")
        // don't allow driver to back out of dialog!
    }

    var tracker: PositionTrackerService? = null

    /**
     * params[0] must be a PositionTrackerService; any other type throws ClassCastException at the
     * cast.
     */
    suspend fun sendDriverPositionAsync(vararg params: Any) {
        withContext(io.coroutineContext) {
            if (!isFinishing && !isDestroyed && tmsProgressDialog != null) {
                tmsProgressDialog!!.showAsync()
            }

            tracker = params[0] as PositionTrackerService
            // From the toasts below, bs[0] reads as whether the send succeeded and bs[1] as
            // whether a later resend is possible. bs is null only when tracker is null.
            val bs = tracker?.sendDriverConfirmationOfNotDriving()
            if (!isFinishing && !isDestroyed && tmsProgressDialog != null && tmsProgressDialog!!.isShowing()) {
                tmsProgressDialog?.dismissAsync()
            }

            // Toasts need the main thread, so the result handling is posted to the main scope; the
            // IO block does not wait for it.
            main.launch {
                if (bs != null) {
                    // If bs is null, nothing is logged or shown, and GPS is not stopped.
                    mLog.info("Results: [0]= " + bs[0] + ", [1]= " + bs[1])
                    tracker?.stopUsingGPS()

                    // bs[0] true gives a success toast and an immediate resend; false with bs[1]
                    // true says a resend will follow. False with bs[1] false, or a null bs[0],
                    // reports a fatal error.
                    if (bs[0] != null) {
                        if (bs[0]!!) {
                            mLog.info("sendDriverPositionAsync(): Idle confirmation update sent.")
                            Toast.makeText(
                                this@DriverIdleActivity,
                                "Idle confirmation update sent successfully.",
                                Toast.LENGTH_LONG
                            ).show()

                            AttemptResendBroadcastReceiver.startResendImmediately(WeakReference(this@DriverIdleActivity))
                        } else {
                            // bs[1] is force-unwrapped, so it must be non-null whenever bs[0] is
                            // false.
                            if (bs[1]!!) {
                                mLog.info("sendDriverPositionAsync(): Could not send idle confirmation.")
                                Toast.makeText(
                                    this@DriverIdleActivity,
                                    "Could not send idle confirmation update. The system will attempt to resend later.",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                mLog.info("sendDriverPositionAsync(): Could not send idle confirmation.")
                                Toast.makeText(
                                    this@DriverIdleActivity,
                                    "Could not send idle confirmation update due to fatal error. Automatic resend will not be attempted.",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else {
                        mLog.info("sendDriverPositionAsync(): Could not send idle confirmation update.")
                        Toast.makeText(
                            this@DriverIdleActivity,
                            "Could not send idle confirmation update due to fatal error. Automatic resend will not be attempted.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            // Regardless of success or not, dismiss the activity.
            finish()
        }

    }
}
