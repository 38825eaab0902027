/*
 * Shows one alert message, passed in the launching intent as "message", as a read-only form, and
 * lets the user mark it read, confirm it, or open the record it belongs to. onCreate fills the
 * form from the message row, and onCreateOptionsMenu titles the parent-record item through
 * getPayloadName. Each menu action shows the progress bar and sends a PUT to the alerts service;
 * its completion callback hops to the main thread through dispatcherIO to update toggles, show
 * toasts and hide the bar. Opening the parent first marks the alert read, then viewParentRecord
 * checks screen permission and picks an activity and path prefix, and displayParentRecord fetches,
 * parses and starts it. Every coroutine here is a child of one SupervisorJob, which onDestroy
 * cancels.
 */
package com.tms.android.rapidalert

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import butterknife.ButterKnife

import com.tms.android.R
import com.tms.android.ar.CustomerActivity
import com.tms.android.drs.CarrierActivity
import com.tms.android.dsp.MovementActivity
import com.tms.android.dsp.OrderActivity
import com.tms.android.edi.EdiOrderActivity
import com.tms.android.equip.DriverActivity
import com.tms.android.equip.TractorActivity
import com.tms.android.equip.TrailerActivity
import com.tms.android.general.UserActivity
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.LmeUserActivity
import com.tms.android.lib.Util
import com.tms.android.models.RowMetaData
import com.tms.android.models.RowUsers
import com.tms.android.models.TableRow
import com.tms.android.parsers.CustomerParser
import com.tms.android.parsers.DriverParser
import com.tms.android.parsers.EdiOrderParser
import com.tms.android.parsers.MovementParser
import com.tms.android.parsers.OrderParser
import com.tms.android.parsers.PayeeParser
import com.tms.android.parsers.TractorParser
import com.tms.android.parsers.TrailerParser
import com.tms.android.parsers.UserParser
import com.tms.android.parsers.XmlParseable
import com.tms.android.views.CustomEdit
import com.tms.android.views.YesNoToggle

import java.io.Serializable
import java.net.URLEncoder

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RapidAlertActivityK : LmeUserActivity() {

    /**
     * Message row cached by onCreate; displayParentRecord later reads its "id" from here to mark
     * the alert read in the background.
     */
    private var mMessage: TableRow? = null
    /**
     * Area code passed to setContentView together with the layout.
     */
    val functionalArea = "R"
    /**
     * Starts from the shared ContextWrapper.META and may be null; reloadMETAifNull fetches it
     * before any permission check uses it.
     */
    private var meta: RowMetaData? = ContextWrapper.META
    /**
     * Supervisor parent: a failing child does not cancel its siblings, and cancelling this one job
     * in onDestroy cancels every coroutine started through dispatcherIO.
     */
    private var job: Job = SupervisorJob()
    /**
     * Scope defaults to the IO dispatcher; callbacks call launch(Dispatchers.Main) on it to reach
     * the UI thread while staying children of job.
     */
    private var dispatcherIO = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_rapid_alert_k, false, functionalArea)
        ButterKnife.bind(this)

        // meta must be loaded before the enteredBy click permission check further down.
        reloadMETAifNull()

        // Populate data
        val extras = intent.extras
        // The whole form is driven by this serialized row; the menu handlers read the same extra
        // again instead of using mMessage.
        mMessage = extras?.getSerializable("message") as TableRow
        var users: RowUsers? = null
        if (mMessage != null) {
            // The form is filled only when the message carries an "enteredByUser" child row;
            // without it the else branch reports an error and closes the screen.
            users = mMessage!!.getChildRows()["enteredByUser"] as RowUsers?
        }

        if (users != null) {
            // Each yes toggle is registered as companion of its no toggle and vice versa, in both
            // directions, for both the read pair and the confirmed pair.
            val yesToggle = findViewById(R.id.isRead) as YesNoToggle
            yesToggle.addCompanionToggle(findViewById(R.id.isNotRead))
            val noToggle = findViewById(R.id.isNotRead) as YesNoToggle
            noToggle.addCompanionToggle(findViewById(R.id.isRead))
            val yesToggleConfirmed = findViewById(R.id.isConfirmed) as YesNoToggle
            yesToggleConfirmed.addCompanionToggle(findViewById(R.id.isNotConfirmed))
            val noToggleConfirmed = findViewById(R.id.isNotConfirmed) as YesNoToggle
            // After the pairs are linked, only the yes side of each pair is set from the row's
            // is_read and is_confirmed values.
            noToggleConfirmed.addCompanionToggle(findViewById(R.id.isConfirmed))
            (findViewById(R.id.alertDescription) as CustomEdit).setText(mMessage!!.getString("alert_id"))
            (findViewById(R.id.createdDate) as CustomEdit).setText(mMessage!!.getDateTimeAsString("created_date"))
            (findViewById(R.id.isRead) as YesNoToggle).isChecked = mMessage!!.getBoolean("is_read")
            (findViewById(R.id.isConfirmed) as YesNoToggle).isChecked = mMessage!!.getBoolean("is_confirmed")
            (findViewById(R.id.alertText) as CustomEdit).setText(if (mMessage != null) mMessage!!.getString("msg") else null)

            (findViewById(R.id.alertText) as CustomEdit).setDisplayMode()
            (findViewById(R.id.alertDescription) as CustomEdit).setDisplayMode()
            (findViewById(R.id.enteredBy) as CustomEdit).setDisplayMode()
            (findViewById(R.id.createdDate) as CustomEdit).setDisplayMode()
            (findViewById(R.id.isRead) as YesNoToggle).isEnabled = false
            (findViewById(R.id.isNotRead) as YesNoToggle).isEnabled = false
            (findViewById(R.id.isConfirmed) as YesNoToggle).isEnabled = false
            (findViewById(R.id.isNotConfirmed) as YesNoToggle).isEnabled = false

            // The entered-by name is shown only when entered_by_userid is non-empty; the name
            // comes from the child row, defaulting to "".
            if (!Util.isEmptyString(mMessage!!.getString("entered_by_userid"))) {
                (findViewById(R.id.enteredBy) as CustomEdit).setText((mMessage!!.getChildRows()["enteredByUser"] as RowUsers).getString("name", ""))
                // The name becomes a link to UserActivity only when the user screen is allowed;
                // otherwise it stays plain display text.
                if (meta != null && meta!!.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                    (findViewById(R.id.enteredBy) as CustomEdit).setOnClickListener { view ->
                        val intent = Intent()
                        intent.setClass(applicationContext, UserActivity::class.java)
                        // users is known non-null here because the enclosing branch checked it.
                        intent.putExtra("data", users as Serializable)
                        startActivity(intent)
                    }
                }
            }
        } else {
            // Reached when the row has no "enteredByUser" child: the user sees an error dialog,
            // the cause is logged, and the activity closes.
            Util.showDialogError(this, "Failed to load data, please try again.")
            Log.e(Util.getTag(), "Intent Failed to get message: [ $mMessage ] and/or RowUser")
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.rapid_alert, menu)
        val extras = intent.extras
        val message = extras?.getSerializable("message") as TableRow
        val menuSize = menu.size()
        // Walks every menu item, but only menu_parent_record is changed.
        for (i in 0 until menuSize) {
            val parentName: String = message.getString("parent_row_type")
            val parentTitle = getPayloadName(parentName)
            val item = menu.getItem(i)
            if (item.itemId == R.id.menu_parent_record) {
                if (!Util.isEmptyString(parentTitle)) {
                    // Example: parent_row_type "movement_id" gives "View Movement"; an empty or
                    // unrecognised type hides the item entirely.
                    item.title = "View $parentTitle"
                } else {
                    item.isVisible = false
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val extras = intent.extras
        val message = extras?.getSerializable("message") as TableRow
        // The alert's own id, used in the read and confirm PUT paths.
        val id: String = message.getString("id")

        when (item.itemId) {
            R.id.menu_parent_record -> {
                findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.VISIBLE
                // With viewParent true, the success callback of the read PUT calls
                // viewParentRecord, so the parent opens only after the alert is marked read.
                markAlertRead(id, message, true).start()
            }
            R.id.menu_rapid_alert_confirm -> {
                findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.VISIBLE
                // Unlike markAlertRead, this starts the request directly with no wrapping
                // coroutine.
                confirmAlert(id)
            }
            R.id.menu_rapid_alert_read -> {
                findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.VISIBLE
                // viewParent false: only the read flag and toggle are updated.
                markAlertRead(id, message, false).start()
            }
        }
        // True is returned for every item, including ids not handled above.
        return true
    }

    /**
     * Maps a case-insensitive parent_row_type to a target activity, a required screen permission
     * and a REST path prefix. When permission is missing, a toast is shown and it returns before
     * any request is sent.
     */
    fun viewParentRecord(parentRowType: String, parentRowId: String) {
        // If meta is still null after reloading, nothing is opened.
        reloadMETAifNull()
        if (meta != null) {
            var wsType: String? = null
            val intent = Intent()
            if (parentRowType.equals("order_id", ignoreCase = true)) {
                intent.setClass(applicationContext, OrderActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
                    showPermissionsNotAllowedToast("order")
                    return
                }
                wsType = ORDER
            } else if (parentRowType.equals("movement_id", ignoreCase = true)) {
                intent.setClass(applicationContext, MovementActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                    showPermissionsNotAllowedToast("movement")
                    return
                }
                wsType = MOVEMENT
            } else if (parentRowType.equals("driver_id", ignoreCase = true)) {
                intent.setClass(applicationContext, DriverActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                    showPermissionsNotAllowedToast("driver")
                    return
                }
                wsType = DRIVER
            } else if (parentRowType.equals("trailer_id", ignoreCase = true)) {
                intent.setClass(applicationContext, TrailerActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
                    showPermissionsNotAllowedToast("trailer")
                    return
                }
                wsType = TRAILER
            } else if (parentRowType.equals("tractor_id", ignoreCase = true)) {
                intent.setClass(applicationContext, TractorActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
                    showPermissionsNotAllowedToast("tractor")
                    return
                }
                wsType = TRACTOR
            } else if (parentRowType.equals("drs_payee_id", ignoreCase = true)) {
                intent.setClass(this, CarrierActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee")) {
                    showPermissionsNotAllowedToast("carrier")
                    return
                }
                wsType = CARRIER
            } else if (parentRowType.equals("customer_id", ignoreCase = true)) {
                intent.setClass(applicationContext, CustomerActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
                    showPermissionsNotAllowedToast("customer")
                    return
                }
                wsType = CUSTOMER
            } else if (parentRowType.equals("users_id", ignoreCase = true)) {
                intent.setClass(applicationContext, UserActivity::class.java)
                if (!meta!!.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                    showPermissionsNotAllowedToast("user")
                    return
                }
                wsType = USER
            } else if (parentRowType.equals("edi_order_id", ignoreCase = true)) {
                intent.setClass(applicationContext, EdiOrderActivity::class.java)
                // Tenders additionally require the hasEDI flag in meta, on top of the screen
                // permission.
                if (meta!!.getBoolean("hasEDI") == false || !meta!!.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder")) {

                    showPermissionsNotAllowedToast("load tender")
                    return
                }
                wsType = EDI
            }
            // An unrecognised type arrives here with wsType null; displayParentRecord then skips
            // parsing and starts no activity.
            displayParentRecord(parentRowId, intent, wsType)
        }
    }

    override fun onDestroy() {
        // Cancelling the SupervisorJob cancels coroutines on dispatcherIO, so their main-thread
        // view updates do not run on a destroyed activity.
        job.cancel()
        super.onDestroy()
    }

    private fun reloadMETAifNull() {
        // Fetches only while null; after that the loaded value is reused.
        if (meta == null) {
            meta = ContextWrapper.getMeta(this@RapidAlertActivityK, false)
        }
    }

    private fun showPermissionsNotAllowedToast(screenName: String) {
        // Example: screenName "carrier" gives "You do not have permissions to access the carrier
        // screen."
        Util.showToastMessage(applicationContext, "You do not have permissions to access the $screenName screen.", true)
    }

    private fun displayParentRecord(parentId: String, intent: Intent, wsType: String?) {
        // Form-encodes the id so it stays one path segment, e.g. "A B/1" becomes "A+B%2F1".
        val encodedId = URLEncoder.encode(parentId, "UTF-8")
        // Asks the service to include the record's comments and contacts in the response.
        val params = hashMapOf<String, String>("includeComments" to "true", "includeContacts" to "true")

        // Path is prefix plus id, e.g. ORDER and "123" give "/orders/123".
        val asyncResponse = TmsHttpRequestK().getBlocking(applicationContext, "$wsType$encodedId", params, null, false)
        // The handler receives the failure cause, or null on success, and runs on whichever thread
        // completes the request, which is why view changes are posted to Dispatchers.Main.
        asyncResponse.invokeOnCompletion {
            if (it != null) {
                Log.d(Util.getTag(applicationContext), "Unable to display the rapid alert's parent record.")
                Util.showDialogError(applicationContext, "Unable to display the rapid alert's parent record.")
                dispatcherIO.launch(Dispatchers.Main) {
                    findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
                }
                return@invokeOnCompletion
            }

            // getCompleted is valid here only because a null cause means normal completion.
            val asyncResult = asyncResponse.getCompleted()
            if (wsType != null) {
                val parser = getParser(wsType)
                // An empty body or a missing parser starts nothing, and only the progress bar is
                // hidden.
                if (!asyncResult.isBodyEmpty && parser != null) {
                    val parsedData = parser.parseDataSet(asyncResult.body())
                    // Only the first parsed row is handed on as the "data" extra.
                    intent.putExtra("data", parsedData[0] as Serializable)
                    // Sends a second read PUT for the cached message before starting the parent
                    // activity.
                    markAlertReadInBackground(mMessage?.getString("id") as String)
                    startActivity(intent)
                }
            }

            // Runs whether or not the parent activity was started.
            dispatcherIO.launch(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
            }
        }

    }

    //Confirm the user has taken action on the alert
    private fun confirmAlert(id: String) {
        val encodedId = URLEncoder.encode(id, "UTF-8")
        // PUT to /alerts/messages/{id}/confirm with no body.
        val response = TmsHttpRequestK().putAsync(applicationContext, "/alerts/messages/$encodedId/confirm", null, null)
        response.invokeOnCompletion {
            if (it != null) {
                Log.e(Util.getTag(), "Unable to confirm RapidAlert", it)
                Util.showDialogError(applicationContext, "Unable to confirm RapidAlert")
                dispatcherIO.launch(Dispatchers.Main) {
                    findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
                }
                return@invokeOnCompletion
            }
            dispatcherIO.launch(Dispatchers.Main) {
                (findViewById(R.id.isConfirmed) as YesNoToggle).isChecked = true
                Toast.makeText(applicationContext, "Alert Confirmed", Toast.LENGTH_LONG).show()
                findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
            }
        }
    }

    /**
     * Wraps the read PUT in async on IO with asyncExceptionHandler. The Deferred's value is the
     * handle returned by invokeOnCompletion, so its completion means the callback was registered,
     * not that the PUT finished.
     */
    private fun markAlertRead(id: String, message: TableRow, viewParent: Boolean):Deferred<DisposableHandle> {
        return dispatcherIO.async (asyncExceptionHandler) {
            val encodedId = URLEncoder.encode(id, "UTF-8")
            val response = TmsHttpRequestK().putAsync(applicationContext, "/alerts/messages/$encodedId/read", null, null)
            response.invokeOnCompletion {
                if (it != null) {
                    Log.e(Util.getTag(), "Unable to mark RapidAlert read", it)
                    Util.showDialogError(applicationContext, "Unable to mark RapidAlert read")
                    dispatcherIO.launch(Dispatchers.Main) {
                        findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
                    }
                    return@invokeOnCompletion
                }
                dispatcherIO.launch(Dispatchers.Main) {
                    // Marks the passed row read locally with "Y".
                    message.put("is_read", "Y")

                    // The nullable cast makes a missing toggle view skip the update instead of
                    // failing.
                    val isReadToggle = findViewById(R.id.isRead) as YesNoToggle?
                    isReadToggle?.isChecked = true
                    if (viewParent) {
                        val parentRowtype: String = message.getString("parent_row_type")
                        val parentId: String = message.getString("parent_row_id")
                        // Reached only on success; a failed read PUT never opens the parent.
                        viewParentRecord(parentRowtype, parentId)
                    }
                    Toast.makeText(applicationContext, "Marked Read", Toast.LENGTH_LONG).show()
                    findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Only logs the exception; installed on markAlertRead's async block.
     */
    private val asyncExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(Util.getTag(), "Uh oh, something went wrong!", exception)
        }
    }

    /**
     * Sends the same read PUT as markAlertRead, but without a coroutine and without touching the
     * read toggle; displayParentRecord calls it just before starting the parent activity.
     */
    fun markAlertReadInBackground(id: String) {
        val encodedId = URLEncoder.encode(id, "UTF-8")
        val response = TmsHttpRequestK().putAsync(applicationContext, "/alerts/messages/$encodedId/read", null, null)
        response.invokeOnCompletion {
            if (it != null) {
                Log.e(Util.getTag(applicationContext), "Unable to mark RapidAlert as read", it)
                Util.showDialogError(applicationContext, "Unable to mark RapidAlert as read")
                dispatcherIO.launch(Dispatchers.Main) {
                    findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
                }
                return@invokeOnCompletion
            }
            dispatcherIO.launch(Dispatchers.Main) {
                Toast.makeText(applicationContext, "Marked Read", Toast.LENGTH_LONG).show()
                findViewById<ProgressBar>(R.id.rapidAlertProgressBar).visibility = View.GONE
            }
        }
    }

    /**
     * Chooses a detail-mode parser by path prefix. The cases must stay in step with the wsType
     * values set in viewParentRecord and the companion constants.
     */
    fun getParser(wsType: String): XmlParseable? {
        when (wsType) {
            ORDER -> {
                return OrderParser(OrderParser.ORDER_DETAIL)
            }
            MOVEMENT -> {
                return MovementParser(MovementParser.MOVEMENT_DETAIL)
            }
            DRIVER -> {
                return DriverParser(DriverParser.DRIVER_DETAIL)
            }
            TRAILER -> {
                return TrailerParser(TrailerParser.TRAILER_DETAIL)
            }
            TRACTOR -> {
                return TractorParser(TractorParser.TRACTOR_DETAIL)
            }
            CARRIER -> {
                return PayeeParser(PayeeParser.CARRIER_DETAIL)
            }
            USER -> {
                return UserParser(UserParser.USER_DETAIL)
            }
            CUSTOMER -> {
                return CustomerParser(CustomerParser.CUSTOMER_DETAIL)
            }
            EDI -> return EdiOrderParser(EdiOrderParser.EDI_ORDER_DETAIL)
            else -> {
                // An unknown prefix returns null, and displayParentRecord then starts nothing.
                Log.e(Util.getTag(applicationContext), "Unable to determine which parser is needed.")
                return null
            }
        }
    }

    /**
     * Menu title for a parent type, e.g. "drs_payee_id" gives "Carrier" and "edi_order_id" gives
     * "Tender". Empty or unknown types give null, which hides the menu item.
     */
    private fun getPayloadName(parentRowType: String): String? {
        if (Util.isEmptyString(parentRowType)) {
            return null
        }
        var parentTitle: String? = null
        if (parentRowType.equals("order_id", ignoreCase = true)) {
            parentTitle = "Order"
        } else if (parentRowType.equals("movement_id", ignoreCase = true)) {
            parentTitle = "Movement"
        } else if (parentRowType.equals("driver_id", ignoreCase = true)) {
            parentTitle = "Driver"
        } else if (parentRowType.equals("trailer_id", ignoreCase = true)) {
            parentTitle = "Trailer"
        } else if (parentRowType.equals("tractor_id", ignoreCase = true)) {
            parentTitle = "Tractor"
        } else if (parentRowType.equals("drs_payee_id", ignoreCase = true)) {
            parentTitle = "Carrier"
        } else if (parentRowType.equals("customer_id", ignoreCase = true)) {
            parentTitle = "Customer"
        } else if (parentRowType.equals("users_id", ignoreCase = true)) {
            parentTitle = "User"
        } else if (parentRowType.equals("edi_order_id", ignoreCase = true)) {
            parentTitle = "Tender"
        }
        return parentTitle
    }

    /**
     * REST path prefixes with leading and trailing slashes, so appending an encoded id gives a
     * full path. getParser also uses them as keys.
     */
    companion object {

        const val ORDER = "/orders/"
        const val MOVEMENT = "/movements/"
        const val DRIVER = "/drivers/"
        const val TRAILER = "/trailers/"
        const val TRACTOR = "/tractors/"
        /**
         * Carrier records are fetched from the payees path.
         */
        const val CARRIER = "/payees/"
        const val USER = "/users/"
        const val CUSTOMER = "/customers/"
        const val EDI = "/edi_order/"
    }
}
