/*
 * Lets the user send a rate confirmation for one movement. onCreate reads the movement id from the
 * intent, links four yes/no toggle pairs and shows the eRate controls only when the metadata
 * allows them. It then starts PopulateDefaultsTask, which fetches the server defaults and fills
 * the contact fields and the template. The send menu item starts SendReportTask, which checks the
 * input and builds XML with dataToXml. It then either PUTs that XML and shows the server's reply,
 * or, when the display toggle is on, fetches a PDF and opens it. mMoveId and mContactId are shared
 * by both tasks.
 */
package com.tms.android.dsp.report

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.legacy.widget.Space

import com.tms.android.R
import com.tms.android.general.LmeActivity
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.Util
import com.tms.android.lib.XmlHelper
import com.tms.android.parsers.RateConfirmationParser
import com.tms.android.report.PdfUtil
import com.tms.android.thumb.OnThumbValueSelectionListener
import com.tms.android.thumb.ThumbBox
import com.tms.android.views.CustomEdit
import com.tms.android.views.CustomThumbEdit
import com.tms.android.views.EmailEdit
import com.tms.android.views.YesNoToggle

import java.net.URLEncoder

/**
 * Holds the movement and contact ids that the two inner tasks read when they build URLs and XML.
 */
class RateConfirmationSendActivity : LmeActivity() {
    /**
     * Set once in onCreate from the "movementId" extra. If the extra is missing it stays null, and
     * an error dialog is shown whose handler finishes the activity.
     */
    private var mMoveId:String? = null
    /**
     * Assigned only by PopulateDefaultsTask, and only when it also fills the contact fields. While
     * null, dataToXml leaves out the contactId attribute.
     */
    private var mContactId: String? = null

    /**
     * Passed with the layout to LmeActivity's three-argument setContentView.
     */
    val functionalArea: String = "D"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rate_confirmation, false, functionalArea)

        val intent = this.intent
        if (intent.getStringExtra("movementId") != null) {
            this.mMoveId = intent.getStringExtra("movementId")
        } else {
            Log.e(Util.getTag(), "getIntent: movementId = null, showing error message.")
            Util.showDialogError(this, "Error getting Movement.", { _, _ -> finish() })
        }

        setupToggles()

        handleVisibility()

        // Keeps the soft keyboard from opening when the template field takes focus.
        findViewById<CustomThumbEdit>(R.id.rateTemplateNumber).showSoftInputOnFocus = false

        // Reapplies the template mode after each thumb selection.
        findViewById<CustomThumbEdit>(R.id.rateTemplateNumber).thumbValueSelectionListener = object: OnThumbValueSelectionListener {
            override fun onSelection(thumbField: CustomThumbEdit, dbValue: String) {
                setTemplateSelectionMode()
            }
        }
        // Sets the initial mode before any defaults arrive. PopulateDefaultsTask calls it again
        // once the template is filled.
        setTemplateSelectionMode()

        // Started last because its onPostExecute writes into the views wired above.
        PopulateDefaultsTask().execute()
    }

    /**
     * Both buttons of each pair mark the positive toggle as changed, so the change flag sits on
     * isDisplay, isEmail, isFax or isErate whichever side is tapped. Only the display pair passes
     * true to linkToggles.
     */
    private fun setupToggles() {
        // Link isDisplay/isNotDisplay toggle
        YesNoToggle.linkToggles(findViewById(R.id.isDisplay), findViewById(R.id.isNotDisplay), true)
        findViewById<YesNoToggle>(R.id.isDisplay).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isDisplay).setHasChanged(true)
        })
        findViewById<YesNoToggle>(R.id.isNotDisplay).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isDisplay).setHasChanged(true)
        })

        YesNoToggle.linkToggles(findViewById(R.id.isEmail), findViewById(R.id.isNotEmail), false)
        findViewById<YesNoToggle>(R.id.isEmail).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isEmail).setHasChanged(true)
        })
        findViewById<YesNoToggle>(R.id.isNotEmail).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isEmail).setHasChanged(true)
        })

        YesNoToggle.linkToggles(findViewById(R.id.isFax), findViewById(R.id.isNotFax), false)
        findViewById<YesNoToggle>(R.id.isFax).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isFax).setHasChanged(true)
        })
        findViewById<YesNoToggle>(R.id.isNotFax).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isFax).setHasChanged(true)
        })

        YesNoToggle.linkToggles(findViewById(R.id.isErate), findViewById(R.id.isNotErate), false)
        findViewById<YesNoToggle>(R.id.isErate).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isErate).setHasChanged(true)
        })
        findViewById<YesNoToggle>(R.id.isNotErate).setOnCheckedChangeListener({ buttonView, _ ->
            findViewById<YesNoToggle>(R.id.isErate).setHasChanged(true)
        })
    }

    /**
     * Only reveals the eRate views. Without the requirements it returns early and leaves them as
     * the layout declares them.
     */
    private fun handleVisibility() {
        if (!hasErateRequirements()) {
            return
        }

        findViewById<Space>(R.id.sErate).visibility = View.VISIBLE
        findViewById<YesNoToggle>(R.id.isErate).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textErate).visibility = View.VISIBLE
        findViewById<YesNoToggle>(R.id.isNotErate).visibility = View.VISIBLE
        findViewById<TextView>(R.id.templateText).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.eRateLLContainer).visibility = View.VISIBLE
        findViewById<CustomThumbEdit>(R.id.rateTemplateNumber).visibility = View.VISIBLE
    }

    /**
     * Returns true if eRate confirmation is enabled in the metadata and the
     * imaging permissions include orders.
     *
     * @return Flag showing whether the user can send eRate.
     */
    private fun hasErateRequirements(): Boolean {
        // A null meta makes the whole check false.
        val meta = ContextWrapper.getMeta(this, false)

        // All three conditions must hold. Short-circuiting keeps a null meta from being
        // dereferenced.
        return meta != null && meta.getBoolean("hasERateConfirmation", false) && meta.hasImagingPerms("orders")
    }

    /**
     * Generates XML that is sent to TMS to create the rate report.
     * @return String XML.
     */
    private fun dataToXml(): String {
        // Builds one self-closing element, and each attribute ends with a space. For example, with
        // movement 42, name "Ann" and only email on, it gives <rateConfirmation movementId="42"
        // contactName="Ann" sendFax="false" sendErate="false" print="false" sendEmail="true" />.
        val data = StringBuilder("<rateConfirmation ")

        // Extra attributes
        data.append("movementId=\"").append(this.mMoveId).append("\" ")
        // Present only after the defaults have supplied a contact.
        if (mContactId != null) {
            data.append("contactId=\"").append(mContactId).append("\" ")
        }

        // Attributes from user
        var view: View? = findViewById(R.id.rateContactName)
        // Each view must have the cast type. A failed cast throws, and because this runs inside
        // SendReportTask.doInBackground, that catch handles it. Empty text leaves the attribute
        // out.
        var txt = (view as CustomEdit).getText()
        if (txt != null && txt.toString().length > 0) {
            data.append("contactName=\"").append(XmlHelper.protectSpecialCharacters(txt.toString())).append("\" ")
        }

        view = findViewById(R.id.rateContactEmail)
        txt = (view as EmailEdit).getText()
        if (txt != null && txt.toString().length > 0) {
            data.append("contactEmail=\"").append(XmlHelper.protectSpecialCharacters(txt.toString())).append("\" ")
        }

        view = findViewById(R.id.rateContactFax)
        txt = (view as CustomEdit).getText()
        if (txt != null && txt.toString().length > 0) {
            data.append("contactFax=\"").append(XmlHelper.protectSpecialCharacters(txt.toString())).append("\" ")
        }

        view = findViewById(R.id.rateComment)
        txt = (view as CustomEdit).getText()
        if (txt != null && txt.toString().length > 0) {
            // Double quotes are stripped before escaping, so the memo say "hi" is sent as say hi.
            var comment = XmlHelper.protectSpecialCharacters(txt.toString().replace("\"", ""))
            data.append("memo=\"").append(comment).append("\" ")
            Log.i(Util.getTag(applicationContext), comment)
        }

        view = findViewById(R.id.rateTemplateNumber)
        txt = (view as CustomThumbEdit).getText()
        // The visible text only decides whether the attribute appears. Its value is the field's
        // dBValue, not the text.
        if (txt != null && txt.toString().length > 0) {
            data.append("templateNumber=\"").append(findViewById<CustomThumbEdit>(R.id.rateTemplateNumber).dBValue).append("\" ")
        }

        // Toggle values
        data.append("sendFax=\"").append(findViewById<YesNoToggle>(R.id.isFax).isChecked).append("\" ")
        // The toggles are written as "true" or "false". All four are always present, even when the
        // eRate controls are hidden.
        data.append("sendErate=\"").append(findViewById<YesNoToggle>(R.id.isErate).isChecked).append("\" ")
        data.append("print=\"").append(findViewById<YesNoToggle>(R.id.isDisplay).isChecked).append("\" ")
        data.append("sendEmail=\"").append(findViewById<YesNoToggle>(R.id.isEmail).isChecked).append("\" ")
        data.append("/>")
        Log.d("LoadMaster", data.toString())

        return data.toString()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.report_send, menu)
        // Returning true shows the inflated send menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Each tap creates a new task, since an AsyncTask instance can be executed only once.
            R.id.menu_report_send -> {
                SendReportTask().execute()
            }
        }
        // Every item is reported as handled.
        return true
    }

    /**
     * With the eRate requirements met, the field is put in display mode and its thumb is shown and
     * enabled. Otherwise the thumb becomes INVISIBLE, which keeps its layout space, unlike GONE.
     */
    private fun setTemplateSelectionMode() {
        if (hasErateRequirements()) {
            findViewById<CustomThumbEdit>(R.id.rateTemplateNumber).setDisplayMode()
            findViewById<ThumbBox>(R.id.templateThumb).setVisibility(View.VISIBLE)
            findViewById<ThumbBox>(R.id.templateThumb).setEnabled(true)
        } else {
            findViewById<ThumbBox>(R.id.templateThumb).setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Open or close progress spinner.
     *
     * @param enabled Flag to show/hide progress spinner.
     */
    private fun showProgress(enabled: Boolean) {
        // The safe call skips the change if the layout has no progressBar.
        if (enabled) {
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar?.visibility = View.VISIBLE
        } else {
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Async task that populates the view with the default rate confirmation values from the server.
     */
    inner class PopulateDefaultsTask : AsyncTask<Void, Void, Boolean>() {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the UI thread. Only the first element is used.
         */
        private var defaults: List<RateConfirmation>? = null

        override fun onPreExecute() {
            super.onPreExecute()
            showProgress(true)
        }

        override fun doInBackground(vararg args: Void): Boolean {
            try {
                // The id is URL-encoded. A null id throws here and ends in the catch below with
                // false.
                val url = "/movements/" + URLEncoder.encode(mMoveId, "UTF-8") + "/confirmationDefaults"
                val request = TmsHttpRequest.get(applicationContext, url, null)

                // An empty body is treated as failure without parsing.
                if (!request.isBodyEmpty) {
                    val response = request.body()
                    val parser = RateConfirmationParser()
                    defaults = parser.parseDataSet(response)
                } else {
                    return false
                }
            } catch (e: Exception) {
                // Any error, parsing included, gives false.
                Log.e(Util.getTag(applicationContext), "Unable to get list of available templates.", e)

                return false
            }

            return true
        }

        override fun onPostExecute(success: Boolean) {
            showProgress(false)

            // On failure the fields keep whatever the user already typed.
            if (!success) {
                Log.e(Util.getTag(applicationContext), "Server unavailable, failed to populate defaults.")
                return
            }

            if (defaults != null) {
                val def = defaults!!.firstOrNull()
                if (def != null) {
                    var text = findViewById<CustomEdit>(R.id.rateContactName).getText()
                    // Contact fields and mContactId are overwritten only while the name field is
                    // empty, so a name typed before the reply arrives keeps all the user's contact
                    // entries. A null text also skips this block.
                    if (text != null && text.length == 0) {

                        findViewById<CustomEdit>(R.id.rateContactName).setText(def.contactName)
                        findViewById<EmailEdit>(R.id.rateContactEmail).setText(def.contactEmail)
                        findViewById<CustomEdit>(R.id.rateContactFax).setText(def.contactFax)
                        findViewById<CustomEdit>(R.id.rateComment).setText(def.memo)

                        mContactId = def.contactId
                    }
                    // The template is applied whenever a default exists, whether or not the
                    // contact block ran.
                    findViewById<CustomThumbEdit>(R.id.rateTemplateNumber).setFormattedText(def.templateNumber.toString(), def.templateDescription)
                    setTemplateSelectionMode()
                } else {
                    Log.e(Util.getTag(applicationContext), "Defaults are null.")
                }
            } else {
                Log.e(Util.getTag(applicationContext), "Defaults are null.")
            }

            Log.d(Util.getTag(applicationContext), "Defaults Populated Successfully.")
        }

        /**
         * Hides the spinner when the task is cancelled.
         */
        override fun onCancelled() {
            showProgress(false)
        }
    }

    /**
     * Async task to submit the report to the server.
     */
    inner class SendReportTask : AsyncTask<Void, Void, Boolean>() {
        /**
         * Stays 0 until a request sets it. 998 is assigned only on the display path, and
         * onPostExecute uses it to choose between opening the PDF and showing the server message.
         */
        private var mResponseCode: Int = 0
        /**
         * Holds the server body or the exception message, which onPostExecute shows in a dialog.
         */
        private var mServerMessage: String? = null
        private var imageUrl:String? = null
        private var pdfPath:Uri? = null

        /**
         * Checks the input before anything is sent. cancel(true) here keeps doInBackground from
         * running, so onCancelled is called instead of onPostExecute.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            if (findViewById<EmailEdit>(R.id.rateContactEmail).hasFocus()) {
                findViewById<EmailEdit>(R.id.rateContactEmail).clearFocus()
            }

            // An email address is required only when the email toggle is on. Emptiness is checked
            // before validity.
            if (findViewById<YesNoToggle>(R.id.isEmail).isChecked) {
                var email = findViewById<EmailEdit>(R.id.rateContactEmail)?.text?.toString()
                if (Util.isEmptyString(email)) {
                    Util.showDismissSnackBar(findViewById(R.id.mainRateConfirmationView),
                            "An email address is required if choosing to email the rate confirmation.")

                    this.cancel(true)
                    return
                } else if (!findViewById<EmailEdit>(R.id.rateContactEmail).isEmailValid) {
                    Util.showDismissSnackBar(findViewById(R.id.mainRateConfirmationView),
                            "Invalid email address.")

                    this.cancel(true)
                    return
                }
            }

            // Used only by the PDF request in doInBackground.
            this.imageUrl = "/movements/" + mMoveId + "/sendConfirmation"

            val contactNameEdit = findViewById<CustomEdit>(R.id.rateContactName)
            var name = contactNameEdit?.text?.toString()
            // A contact name is required for every send, whatever the toggles.
            if (Util.isEmptyString(name)) {
                Util.showDismissSnackBar(findViewById(R.id.mainRateConfirmationView),
                        "You must supply a contact name to send a confirmation.")

                this.cancel(true)
                return
            }

            // The spinner appears only after every check passes.
            showProgress(true)
        }

        override fun doInBackground(vararg args: Void): Boolean {
            try {
                // The XML is built here, on the background thread, so errors inside dataToXml
                // reach the catch below.
                val data = dataToXml()

                Log.d(Util.getTag(), data)

                // With display on, the same XML is sent to imageUrl through getFileToUri with
                // "PUT" and "pdf", and the returned Uri is kept. The response code is not read on
                // this path.
                if (findViewById<YesNoToggle>(R.id.isDisplay).isChecked) {
                    pdfPath = TmsHttpRequest.getFileToUri(applicationContext, imageUrl, null, null, "pdf", data, "PUT", true)
                    this.mResponseCode = 998
                } else {
                    // Any code of 400 or more is a failure, and the dialog then shows the body.
                    // For example, a 404 returns false with its body as the message.
                    val request = TmsHttpRequest.put(applicationContext, "/movements/" + URLEncoder.encode(mMoveId, "UTF-8") + "/sendConfirmation", data)
                    this.mResponseCode = request.code()
                    this.mServerMessage = request.body()

                    if (this.mResponseCode >= 400) {
                        return false
                    }
                }
            } catch (e: Exception) {
                Log.e(Util.getTag(applicationContext), "Unable to get rate confirmation", e)

                // Exceptions reach the user through this message.
                mServerMessage = e.message
                return false
            }

            return true
        }

        override fun onPostExecute(success: Boolean) {
            showProgress(false)

            // On the PDF path, failure can come only from an exception.
            if (!success) {
                Util.showDialogError(this@RateConfirmationSendActivity, this.mServerMessage)
                Log.e(Util.getTag(applicationContext), "Server unavailable: auth responseCode='" + this.mResponseCode + "'")
                return
            }

            // The PDF opens only when a Uri came back. A null Uri shows nothing.
            if (this.mResponseCode == 998) {
                val pdfPath = this.pdfPath
                if (pdfPath != null) {
                    PdfUtil(this@RateConfirmationSendActivity).displayPDF(pdfPath)
                }
            } else {
                Log.d(Util.getTag(applicationContext), "Successfully sent rate confirmation")

                // On success the server's reply body is shown as information.
                Util.showDialogInfo(this@RateConfirmationSendActivity, this.mServerMessage)
            }
        }

        /**
         * Also runs after the validation cancels in onPreExecute, where the spinner was never
         * shown.
         */
        override fun onCancelled() {
            showProgress(false)
        }
    }
}
