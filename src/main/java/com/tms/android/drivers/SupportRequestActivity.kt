/*
 * Collects a contact email and comments from the driver, validates them, and posts a support
 * request as one XML document to the router service. onStart loads metadata, fills in the email
 * from the current user or the driver record, and offers to open app settings when storage
 * permission is missing. The send menu item validates the form, shows the progress bar and
 * launches sendSupportRequestToRouter in io. That method builds the body with buildXML, posts it,
 * and switches to main to hide the progress bar and show a dialog. mMetadata, mCurrentUser and
 * mDriver are set in onStart and read later by buildXML, so onStart must run before a send.
 */
package com.tms.android.drivers

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.preference.PreferenceManager
import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.R
import com.tms.android.carrierdrivers.PINUtil
import com.tms.android.general.LmeActivityK
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.PermissionsUtil
import com.tms.android.lib.Util
import com.tms.android.lib.fireEvent
import com.tms.android.models.RowDriver
import com.tms.android.models.RowMetaData
import com.tms.android.models.RowUsers
import com.tms.android.views.CustomEdit
import com.tms.android.views.EmailEdit
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SupportRequestActivity : LmeActivityK() {

    val log: Logger = LoggerFactory.getLogger(SupportRequestActivity::class.java)

    /**
     * Stays null when getMeta returns null; buildXML then falls back to empty SCAC and company
     * values through null-safe calls.
     */
    private var mMetadata: RowMetaData? = null
    private var mCurrentUser: RowUsers? = null
    private var mDriver: RowDriver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_request, false, "U")
    }

    override fun onStart() {
        title = "Request Support"
        val context = this

        // Load app metadata
        mMetadata = ContextWrapper.getMeta(context, false)
        // The dialog finishes the activity only after it is dismissed, so onStart keeps running
        // with mMetadata null, which leaves mDriver null as well.
        if (mMetadata == null) {
            Util.showDialogError(context, "Unable to get application metadata! Aborting.", {
                dialog, which -> finish()
            })
        }

        mCurrentUser = RowUsers.getCurrentUser()
        mDriver = mMetadata?.driver

        // Email precedence: the user's email_address, else the driver's email, else blank. For
        // example, with no current user and a driver email on file, the driver's address is filled
        // in.
        var email: String? = mCurrentUser?.getString("email_address", null)
        if (mCurrentUser == null || email == null) {
            email = mDriver?.getString("email", null)
        }
        (findViewById<EmailEdit>(R.id.emailAddress)).setText(email ?: "")

        // Missing storage permission does not block sending: the Yes choice opens settings, and
        // the No choice only shows an info dialog.
        if (!PermissionsUtil(this).checkStoragePermissionQuietly()) {
            // We don't have the Storage permissions, so we can't write a log file.
            // Prompt to grant them. We can still send a support request, but without a log file.
            Util.showDialogYesNo(context,
                "RoadApp has currently been denied Storage permissions. If you wish to send an app log with your support request, RoadApp will need Storage permissions to write a temporary file while gathering the log data.\n\nGrant storage permissions?",
                { dialog, which ->
                    // Yes button - launch the settings app so they can grant the Storage permission to the app.
                    var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                    // NEW_TASK starts the settings screen as a separate task, so the user can
                    // return here after changing the permission.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(intent)
                    }
                    catch (ex: Exception) {
                        log.error("Unable to launch Settings app for Storage perms", ex)
                        // When settings cannot be opened, dismissing this error closes the
                        // activity instead of leaving the request screen open.
                        Util.showDialogError(this, "Unable to launch Settings app to allow you to change Storage permissions. Please change the permission in Settings and then return to RoadApp to send your support request.", {
                            dialog, which -> finish()
                        })
                    }
                },
                { dialog, which ->
                    // No button - send the support request without log file details.
                    Util.showDialogInfo(this, "Your support request will be sent without log info.")
                }
            )
        }
        // super.onStart runs last, after the dialogs above have been shown.
        super.onStart()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The cancel event fires after the base class has handled the back press.
        fireEvent(this, "SupportRequestCancel")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.send, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every path returns the base class result, including the path that has already launched a
     * send.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Item can only be action to send support request.
        if (item == null || R.id.menuSend != item.itemId)
            return super.onOptionsItemSelected(item)

        Util.hideSoftKeyboard(this)

        // isValidRequest shows its own error dialog, so an invalid form returns here before the
        // progress bar is shown.
        if (!isValidRequest())
            return super.onOptionsItemSelected(item)

        // Send support request to the router service.
        mProgressBar.visibility = View.VISIBLE
        // The HTTP call blocks until the response arrives, so it runs in io. Every UI change it
        // makes is posted back through main.
        io.launch {
            sendSupportRequestToRouter()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns nothing: success or failure is reported through fired events, log entries and a
     * dialog on main. Exceptions from buildXML, including a missing email, end in the catch block
     * below.
     */
    private fun sendSupportRequestToRouter() {
        val routerServiceUrl = PINUtil(this).getRouterServiceUrl()
        try {
            val requestBody = buildXML()

            // Send request to cloud.
            val request = HttpRequest(routerServiceUrl + "/trouble/supportRequest", "POST")
            TmsHttpRequest.setDefaultHeaders(this, request)
            request.contentType("application/xml")
            // send writes the XML body; the code(), message() and body() calls below read the
            // server's reply.
            request.send(requestBody)

            // Parse response.
            val code = request.code()
            val message = request.message()
            val response = request.body()
            log.debug("sendSupportRequestToRouter(): HTTP ${code} ${message}")

            // Any status below 300 counts as success, e.g. 200 or 204; 3xx, 4xx and 5xx take the
            // error branch.
            if (code < 300) {
                // Support request was sent successfully.
                fireEvent(this, "SupportRequestSuccess")
                main.launch {
                    // The progress bar is only touched while the activity is alive, but the dialog
                    // is shown either way.
                    if (!isDestroyed && !isFinishing)
                        mProgressBar.visibility = View.GONE
                    Util.showDialogInfo(this@SupportRequestActivity, "Support request sent successfully.", {
                        dialog, which -> finish()
                    })
                }
            }
            else {
                // Support request failed.
                fireEvent(this, "SupportRequestError")
                // The full message includes the response body and goes only to the log; the user
                // sees the shorter form without the body.
                val errorMsg = "HTTP ${code} ${message} (${response}) while sending support request"
                val shortErrorMsg = "HTTP ${code} ${message} while sending support request"

                log.error(errorMsg)
                main.launch {
                    if (!isDestroyed && !isFinishing)
                        mProgressBar.visibility = View.GONE
                    Util.showDialogError(this@SupportRequestActivity, "Error: ${shortErrorMsg}")
                }
            }
        }
        catch (ex: Exception) {
            // Support request failed.
            fireEvent(this, "SupportRequestError")
            log.error("Unable to send support request to server", ex)

            main.launch {
                // Falls back to the exception object when it has no message. Exceptions rethrown
                // by buildXML wrap their cause, so their message is the cause's toString, e.g.
                // "java.lang.Exception: An email address is required…".
                val msg = ex.message ?: ex
                if (!isDestroyed && !isFinishing)
                    mProgressBar.visibility = View.GONE
                Util.showDialogError(this@SupportRequestActivity, "Error sending support request: ${msg}")
            }
        }
    }

    /**
     * Gathers the form, account, device, permission and log details, and serializes them as
     * attributes of one supportRequest root element. Any failure is logged and rethrown wrapped in
     * a new Exception.
     */
    @Throws(Exception::class)
    fun buildXML(): String {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val context = this.applicationContext
            context.let {
                val pm = it.packageManager
                val info = pm.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)

                val company = Util.getCurrentCompany(mMetadata)
                val serviceRow = mMetadata?.serviceRow

                // Prefer the user-entered SCAC, then the mobile service's, then the company's.
                var scac: String = prefs.getString("userEnteredSCAC", null) ?: ""
                // SCAC precedence: a non-empty userEnteredSCAC preference, then the service row's
                // scac, then the company's. For example, an empty preference with a service row
                // holding a SCAC uses the service row's value.
                if (scac.isNullOrEmpty() && serviceRow != null)
                    scac = serviceRow.getString("scac")
                if (scac.isNullOrEmpty() && company != null)
                    scac = company.scac
                val companyName = company?.name ?: ""
                // Driver name and ID come from the driver record first, then the current user,
                // else an empty string.
                val driverName = mDriver?.fullName ?: mCurrentUser?.getString("name", null) ?: ""
                val driverId = mDriver?.id ?: (mCurrentUser?.id ?: "")

                val edt_email = findViewById<EmailEdit>(R.id.emailAddress)
                val email = if (edt_email.text != null) edt_email.text.toString() else throw Exception("An email address is required to send a support request")
                // A blank email is treated like a missing one, and both abort the build with the
                // same message.
                if (email.isEmpty()) throw Exception("An email address is required to send a support request")

                val deviceModel = "${Build.BRAND} ${Build.MODEL} (${Build.PRODUCT})"
                val operatingSystem = "${Build.VERSION.RELEASE} (${Build.VERSION.CODENAME}), SDK ${Build.VERSION.SDK_INT}"
                // The version string combines versionName and versionCode, e.g. "3.2, build 120".
                val appVersion = "${info.versionName}, build ${info.versionCode}"
                val permsReport = getPermissionsReport()

                val edt_comments = findViewById<CustomEdit>(R.id.supportComment)
                val comments = if (edt_comments.text != null) edt_comments.text.toString() else ""

                // Load log file.
                val logfile = com.tms.android.LogUtil.getLogAsString(this)

                // Build XML doc with request details.
                val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()

                // Every field is an attribute of the single root element, and the document has no
                // child elements. Quotes, ampersands and angle brackets in comments or the log are
                // escaped when the document is serialized.
                val elemRoot = doc.createElement("supportRequest")
                elemRoot.setAttribute("scac", scac)
                elemRoot.setAttribute("companyName", companyName)
                elemRoot.setAttribute("driverName", driverName)
                elemRoot.setAttribute("driverID", driverId)
                elemRoot.setAttribute("driverEmailAddress", email)
                elemRoot.setAttribute("deviceModelDescr", deviceModel)
                elemRoot.setAttribute("operatingSystemDescr", operatingSystem)
                elemRoot.setAttribute("anywhereVersion", appVersion)
                elemRoot.setAttribute("permissionsReport", permsReport)
                elemRoot.setAttribute("driverFreeformComments", comments)
                elemRoot.setAttribute("appLog", logfile)
                doc.appendChild(elemRoot)

                val tf = TransformerFactory.newInstance()
                val transformer = tf.newTransformer()
                // Indentation only changes layout; the output is still one root element and its
                // attributes.
                transformer.setOutputProperty(OutputKeys.INDENT, "yes")
                val writer = StringWriter()
                transformer.transform(DOMSource(doc), StreamResult(writer))
                return writer.buffer.toString()
            }
        }
        catch (ex: Exception) {
            log.error("Unable to gather or create XML for support request", ex)
            // The cause is kept inside the new exception, so the stack trace logged above matches
            // what the caller receives.
            throw Exception(ex)
        }
    }

    /**
     * Checks five permissions without prompting and reports whether location services are on. The
     * result is embedded in the XML as permissionsReport.
     */
    private fun getPermissionsReport(): String {
        // Enumerate Android permissions status, and notate whether location services are enabled.
        val permsUtil = PermissionsUtil(this)
        val hasCameraPerm = permsUtil.checkCameraPermissionQuietly()
        val hasContactsPerm = permsUtil.checkContactsPermissionQuietly()
        val hasLocationPerm = permsUtil.checkLocationPermissionQuietly()
        val hasPhonePerm = permsUtil.checkPhonePermissionQuietly()
        val hasStoragePerm = permsUtil.checkStoragePermissionQuietly()
        val hasLocationService = permsUtil.isLocationServiceEnabled()

        // Example result: "Permissions: \nCamera=GRANTED, Contacts=DENIED, Location=GRANTED,
        // Phone=DENIED, Storage=GRANTED\n\nLocation services: ENABLED".
        var report = "Permissions: \n"
        report += "Camera=${isGranted(hasCameraPerm)}, "
        report += "Contacts=${isGranted(hasContactsPerm)}, "
        report += "Location=${isGranted(hasLocationPerm)}, "
        report += "Phone=${isGranted(hasPhonePerm)}, "
        report += "Storage=${isGranted(hasStoragePerm)}"
        report += "\n\n"
        report += "Location services: ${if (hasLocationService) "ENABLED" else "DISABLED"}"
        return report
    }

    private fun isGranted(permission: Boolean): String {
        return if (permission) "GRANTED" else "DENIED"
    }

    private fun isValidRequest(): Boolean {
        val edt_email = findViewById<EmailEdit>(R.id.emailAddress)
        val email = if (edt_email.text != null) edt_email.text.toString() else null
        val edt_comments = findViewById<CustomEdit>(R.id.supportComment)
        val comments = if (edt_comments.text != null) edt_comments.text.toString() else null

        // The first failing check sets the message: missing email, invalid email, missing
        // comments, then comments shorter than 50 characters. For example, a valid email with a
        // 30-character comment gets the 50 character minimum message.
        var errorMsg = if (email.isNullOrEmpty()) "Please provide an email address." else
            (if (!Util.isEmailValid(email!!)) "$email is not a valid email address." else
                (if (comments.isNullOrEmpty()) "Please enter comments." else
                    (if (comments!!.length < 50) "Please provide additional comments. (50 character minimum)" else null)))
        if (!errorMsg.isNullOrEmpty()) {
            // Only one error is shown per attempt; the caller stops the send when this returns
            // false.
            showOKDialogAsync(errorMsg!!)
            return false
        }
        return true
    }
}
