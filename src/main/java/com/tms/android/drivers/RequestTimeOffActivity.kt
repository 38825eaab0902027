/*
 * Lets a driver request time off: when the screen opens it fetches a blank equipment-status record
 * from the server, and the request button validates the form, copies the inputs into that record
 * and sends its XML back. Network work runs in the io scope and every user-facing result is posted
 * to the main scope as a dialog, toast or finish. Both request coroutines carry a shared exception
 * handler that logs the error, dismisses the progress dialog and shows a toast. Order matters: the
 * fetch must have stored equipStatusObject before a send, because setUserInputs writes into that
 * record.
 */
package com.tms.android.drivers

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.DataFormatter
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.lib.XmlHelper
import com.tms.android.lib.fireEvent
import com.tms.android.models.RowEquipStatus
import com.tms.android.parsers.OneRingParser
import com.tms.android.thumb.ThumbBox
import com.tms.android.views.CustomCityEdit
import com.tms.android.views.CustomDateEdit
import com.tms.android.views.CustomEdit
import java.net.HttpURLConnection
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RequestTimeOffActivity : LmeDriverActivity() {
    /**
     * Assigned only when the fetch returns at least one row, and it must be set before
     * setUserInputs runs.
     */
    internal lateinit var equipStatusObject: RowEquipStatus
    internal var tmsProgressDialog: TmsProgressDialog? = null

    //============ Kotlin Coroutines ==============

    private var job: Job = SupervisorJob() // Kotlin Coroutines
    /**
     * Bound to job, so cancelling job in onDestroy stops every coroutine started here; with a
     * SupervisorJob, one failed child does not cancel the others.
     */
    internal var io = CoroutineScope(Dispatchers.IO + job)
    /**
     * Has its own SupervisorJob rather than job, so onDestroy has to cancel it separately.
     */
    internal var main = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_request_time_off, false, "M")

        tmsProgressDialog = TmsProgressDialog(this, REQUEST_MESSAGE)

        val editTextCity = findViewById<CustomCityEdit>(R.id.editCityStateThumb)
        // Direct typing into the city field is off, while the thumb box next to it stays enabled.
        editTextCity.isEnabled = false

        val city = findViewById<ThumbBox>(R.id.btnCityStateThumb)
        city.isEnabled = true

        val meta = ContextWrapper.getMeta(applicationContext, false)
        // The button is shown and wired only when metadata exists and allows this action;
        // otherwise it keeps its layout visibility and has no listener.
        if (meta != null && meta.isAllowed("com.tms.client.loadmaster.sf.EntryDriverStatus", "toolbar:searchAction")) {
            findViewById<Button>(R.id.btnUpcomingTimeOff).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnUpcomingTimeOff).setOnClickListener {
                fireEvent(this@RequestTimeOffActivity, "RequestTimeOffAllRequestsButton")
                startActivity(Intent(applicationContext, TimeOffListActivity::class.java))
            }
        }

        findViewById<Button>(R.id.btnRequestTime).setOnClickListener {
            if (fieldsAreValid())
                // Validation runs on the main thread first, and a send is launched only when every
                // check passes.
                io.launch {
                    requestTimeOffAsync()
                }
        }

        // kick off the requestNewTimeOffAsync
        io.launch {
            // Starts as soon as the screen is created, so the user can press the request button
            // before this fetch has finished.
            requestNewTimeOffAsync()
        }
    }

    override fun onDestroy() {
        // Cancels pending IO work and queued UI updates so neither touches the activity once it is
        // destroyed.
        job.cancel()
        main.cancel()
        super.onDestroy()
    }

    /**
     * Checks city, start date and end date in that order, then the date range; the first failure
     * shows an error dialog and returns false. The range check uses a strict after, so a start and
     * end on the same day passes.
     */
    internal fun fieldsAreValid(): Boolean {
        val editTextCity = findViewById<CustomCityEdit>(R.id.editCityStateThumb)
        if (editTextCity.text == null || editTextCity.text!!.isEmpty()) {
            // dialog show
            Util.showDialogError(this, resources.getString(R.string.request_fields_empty))
            return false
        }
        val editTextStartDate = findViewById<CustomDateEdit>(R.id.editStartDate)
        if (editTextStartDate.text == null || editTextStartDate.text!!.isEmpty()) {
            Util.showDialogError(this, resources.getString(R.string.request_fields_empty))
            return false
        }
        val editTextEndDate = findViewById<CustomDateEdit>(R.id.editEndDate)
        if (editTextEndDate.text == null || editTextEndDate.text!!.isEmpty()) {
            Util.showDialogError(this, resources.getString(R.string.request_fields_empty))
            return false
        }
        if (findViewById<CustomDateEdit>(R.id.editStartDate).date.after(findViewById<CustomDateEdit>(R.id.editEndDate).date)) {
            Util.showDialogError(this, resources.getString(R.string.request_dates_error))
            return false
        }
        return true
    }

    /**
     * Reads the form views and overwrites these fields on the fetched record. Only state and zip
     * pass through protectSpecialCharacters; the city id and city text are stored as read.
     */
    internal fun setUserInputs() {
        val startDate = DataFormatter.dateXmlConvert(findViewById<CustomDateEdit>(R.id.editStartDate).date)
        val endDate = DataFormatter.dateXmlConvert(findViewById<CustomDateEdit>(R.id.editEndDate).date)
        val comments = findViewById<CustomEdit>(R.id.editCommentsText).text.toString()

        equipStatusObject.setString("start_date", startDate)
        equipStatusObject.setString("end_date", endDate)
        equipStatusObject.setString("remark", comments)
        equipStatusObject.setString("city_id", findViewById<CustomCityEdit>(R.id.editCityStateThumb).city.getString("id"))
        equipStatusObject.setString("city", findViewById<CustomCityEdit>(R.id.editCityStateThumb).city.toString())
        equipStatusObject.setString("state", XmlHelper.protectSpecialCharacters(findViewById<CustomCityEdit>(R.id.editCityStateThumb).city.state))
        equipStatusObject.setString("zip_code", XmlHelper.protectSpecialCharacters(findViewById<CustomCityEdit>(R.id.editCityStateThumb).city.zip))
    }

    //==================== Kotlin Coroutine - Async Functions ======================

    // Handles any exception thrown by the async requests
    private val asyncExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Exceptions are logged here, the progress dialog is dismissed and a message is shown to
        // the user.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Runs for uncaught exceptions in the coroutines launched with this handler, which are
            // the fetch and the send.
            Log.e(
                Util.getTag(),
                "Coroutine/Async Global Exception: Unable to request time off",
                exception
            )
            // The handler may run on an IO thread, so dismissing and toasting are posted to the
            // main scope.
            main.launch {
                tmsProgressDialog?.dismissAsync()
                Toast.makeText(
                    applicationContext,
                    "Server is currently unavailable. Please try again later.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    // Fetches a new equipment status object to fill in for the request
    private fun requestNewTimeOffAsync() = io.launch(asyncExceptionHandler) {
        // Runs in the io scope under the exception handler, so a failed call or parse ends up in
        // handleException.
        tmsProgressDialog?.showAsync()
        var responseCode: Int

        val deferred =
            TmsHttpRequestK().getBlocking(applicationContext, "/equipStatus/new", null, null, false)

        val request = deferred.await()
        // The body is parsed into rows of RowEquipStatus, and only the first row is kept.
        val newEquipStat = OneRingParser().parseDataSet(request.body(), RowEquipStatus::class.java) as List<RowEquipStatus>
        responseCode = request.code()

        // An empty result is treated as a failed request
        if (newEquipStat.isNotEmpty()) {
            equipStatusObject = newEquipStat[0]
        } else {
            // An empty result replaces the real code, so an HTTP 200 with zero rows still takes
            // the failure branch below.
            responseCode = HttpURLConnection.HTTP_UNAUTHORIZED
        }
        tmsProgressDialog?.dismissAsync()

        main.launch {
            // 200 only logs. 401 shows an error dialog that closes the screen when dismissed. Any
            // other code shows a toast and closes the screen at once.
            when (responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    Log.d(Util.getTag(),
                        "Requested New Equipment Status for Time Off: Successful.")
                }
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    Log.d(
                        Util.getTag(),
                        "Requested New Equipment Status for Time Off: Failed.")
                    Util.showDialogError(this@RequestTimeOffActivity, resources.getString(R.string.request_object_failed),
                        DialogInterface.OnClickListener { dialog, which -> finish() })
                }
            else -> {
            Toast.makeText(
                applicationContext,
                "Server is currently unavailable. Please try again later.",
                Toast.LENGTH_LONG
            ).show()
            Log.d(
                Util.getTag(),
                "Server unavailable: auth responseCode='" + responseCode + " '"
            )
            finish()
        }
        }
        }
    }

    // Sends the filled-in equipment status as a time off request
    internal fun requestTimeOffAsync() = io.launch(asyncExceptionHandler){
        // Runs on an IO thread, and setUserInputs reads the views from there before the record is
        // serialized.
        tmsProgressDialog?.showAsync()

        setUserInputs()

        // Sends the record's updateXml, which already holds the values copied in by setUserInputs.
        val deferred =
            TmsHttpRequestK().putAsync(
                applicationContext, "/equipStatus/create",
                null, equipStatusObject.updateXml
            )

        val request = deferred.await()
        val responseData = request.body()
        val responseCode = request.code()

        tmsProgressDialog?.dismissAsync()
        main.launch {
            // Success is 201 Created: the response body is shown in an info dialog, and dismissing
            // it closes the screen. 401 shows the body inside an error message, and any other code
            // shows a toast. After either failure the screen stays open, so the user can try
            // again.
            when (responseCode) {
                HttpURLConnection.HTTP_CREATED -> {
                    fireEvent(this@RequestTimeOffActivity, "RequestTimeOffSuccess")

                    Util.showDialogInfo(
                        this@RequestTimeOffActivity, responseData,
                        DialogInterface.OnClickListener { dialog, which -> finish() }
                    )

                    Log.d(Util.getTag(), "Requested Time Off: Successful.")
                }
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    fireEvent(this@RequestTimeOffActivity, "RequestTimeOffError")

                    Log.d(Util.getTag(), "Requested Time Off: Failed.")

                    Util.showDialogError(
                        this@RequestTimeOffActivity,
                        resources.getString(R.string.request_unsucessful, responseData),
                        null
                    )
                }
                else -> {
                    fireEvent(this@RequestTimeOffActivity, "RequestTimeOffError")

                    Toast.makeText(
                        applicationContext,
                        "Server is currently unavailable. Please try again later.",
                        Toast.LENGTH_LONG
                    ).show()

                    Log.d(
                        Util.getTag(),
                        "Server unavailable: auth responseCode='" + responseCode + " '"
                    )
                }
            }
        }

    }

    companion object {
        /**
         * Text shown in the progress dialog during both requests.
         */
        const val REQUEST_MESSAGE = "Requesting time off..."
    }
}
