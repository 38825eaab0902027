/*
 * Manages one OS&D header record in a fragment that can create, edit, display or delete it, and
 * can attach an initial image when a new record is saved. The constructor's mode value controls
 * everything: which fields are enabled, how the order spinner is filled, which menu actions
 * appear, and whether saving calls the create or the update endpoint. Saving builds an osd_hdr XML
 * element from the form and PUTs it. For a new record with an image, the header row is parsed from
 * the response and a comment carrying the encoded image is then PUT against it. Each network call
 * runs on Dispatchers.IO while a progress dialog shows, and success finishes the parent activity.
 */
package com.tms.android.general

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso
import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.Dialogs
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.lib.XmlHelper
import com.tms.android.lib.ImageUtil
import com.tms.android.lib.fireEvent
import com.tms.android.models.RowMovement
import com.tms.android.models.RowOrders
import com.tms.android.models.RowOsdHdr
import com.tms.android.models.RowUsers
import com.tms.android.models.TableRow
import com.tms.android.parsers.OneRingParser
import com.tms.android.views.CustomEdit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// mode: 0 = new, 1 = edit, 2 = display
class OsdHeaderFragment(private val parentActivity : LmeActivity, var mode : Int, private val osdUser : OsdUser, var rowOsdHeader : RowOsdHdr?, var movementList : ArrayList<RowMovement>) : Fragment() {
    /**
     * Reused by every background operation; each one replaces this reference with a new dialog
     * before showing it, and dismisses it only if the fragment is still added.
     */
    internal var mProgressDialog : TmsProgressDialog? = null
    val uiHandler = Handler()
    /**
     * Holds the attachment chooser so onActivityResult can dismiss it once an image has been taken
     * or picked.
     */
    private var mDialog : Dialog? = null
    private var mImageUri : Uri? = null
    /**
     * Encoded form of the chosen initial image. When it is non-null after a new record is created,
     * the header row is kept from the response and a comment with this attachment is posted.
     */
    internal var mEncodedFile : String? = null
    /**
     * Filled by setOrderIDSpinnerSelection with TableRow entries whose "id" string is the order ID
     * that getPostXml sends.
     */
    var orderIdAdapter : ArrayAdapter<TableRow>? = null
    /**
     * True in new and edit modes; it decides which menu items are hidden.
     */
    var editMode = false

    /**
     * Returns the form layout; all fields are looked up from it later through requireView().
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_driver_osd_hdr_details, container, false)
    }

    /**
     * The adapter must be attached before any setup runs, because setupDisplay and setupEdit fill
     * it. Mode 1 runs neither setup at creation; it reaches setupEdit only through changeEditMode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        orderIdAdapter = ArrayAdapter(parentActivity, android.R.layout.simple_spinner_item)
        orderIdAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.orderId).run {
            adapter = orderIdAdapter
        }

        when (mode) {
            2 -> setupDisplay()
            0 -> setupEdit()
        }
    }

    override fun onResume() {
        super.onResume()

        // The spinner's tag names the header field that holds the order ID, so the existing
        // record's value is looked up by that name and shown as a spinner row.
        rowOsdHeader?.run {
            val s = getString(requireView().findViewById<Spinner>(R.id.orderId).tag.toString())
            setOrderIDSpinnerSelection(s)
        }

        // The order can only be picked for a new record with more than one movement; with one
        // movement the single row is already the answer.
        requireView().findViewById<Spinner>(R.id.orderId).run {
            isEnabled = mode == 0 && movementList.size > 1
        }
    }

    /**
     * Runs again each time invalidateOptionsMenu is called, so visibility always follows the
     * current mode. A header that is not in open status gets no menu, so it cannot be edited,
     * deleted or sent.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        if (rowOsdHeader != null) {
            if (!rowOsdHeader!!.isOpenStatus) return
        }

        inflater.inflate(R.menu.new_edit_delete, menu)

        editMode = mode == 0 || mode == 1

        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)

            when (menuItem.itemId) {
                R.id.menu_cancel -> {
                    if (!editMode) {
                        menuItem.isVisible = false
                    }
                }
                R.id.menu_edit -> {
                    // Edit and delete are offered only while displaying, and only if the user type
                    // allows that action.
                    if (editMode || !osdUser.canUpdateOsdHeader(parentActivity)) {
                        menuItem.isVisible = false
                    }
                }
                R.id.menu_delete -> {
                    if (editMode || !osdUser.canDeleteOsdHeader(parentActivity)) {
                        menuItem.isVisible = false
                    }
                }
                R.id.menu_send -> {
                    // Send requires an editing mode plus either update or add permission for this
                    // user type.
                    if (!editMode || (!osdUser.canUpdateOsdHeader(parentActivity) && !osdUser.canAddOsdHeader(parentActivity))) {
                        menuItem.isVisible = false
                    }
                }
            }
        }
    }

    /**
     * Every choice hides the keyboard first, so the dialogs and the view switch are not covered by
     * it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!isAdded) return false

        Util.hideSoftKeyboard(parentActivity)

        when (item.itemId) {
            R.id.menu_send -> verifyAndPost()
            R.id.menu_cancel -> cancelEdit()
            R.id.menu_edit -> {
                mode = 1
                changeEditMode(true)
            }
            R.id.menu_delete -> {
                // Stored in a field because the shared dialogClickListener reads it only after the
                // user answers the dialog.
                osdHeaderId = rowOsdHeader?.getString("id") ?: ""

                val builder = AlertDialog.Builder(parentActivity,
                        R.style.McLeod_Dialogs)

                builder.setMessage("Delete OSD $osdHeaderId?")
                        .setPositiveButton("Yes",
                                dialogClickListener).setNegativeButton("No", dialogClickListener)
                        .show()
            }
        }
        return true
    }

    /**
     * Only the positive button triggers the delete; the negative button just lets the dialog
     * close.
     */
    val dialogClickListener = DialogInterface.OnClickListener { _, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                deleteOsdHdr(osdHeaderId)
            }
        }
    }

    var osdHeaderId : String? = null

    /**
     * Moves between edit (1) and display (2) only; a new record (0) keeps its mode. Example: mode
     * 2 with newMode true becomes mode 1, the menu is rebuilt, and setupEdit runs.
     */
    fun changeEditMode(newMode : Boolean) {
        if (!isAdded) return
        editMode = newMode
        if (mode == 2 && editMode) {
            mode = 1
        } else if (mode == 1 && !editMode) {
            mode = 2
        }

        parentActivity.invalidateOptionsMenu()
        if (mode == 2) {
            setupDisplay()
        } else {
            setupEdit()
        }
    }

    /**
     * Cancelling a new record cannot fall back to a display view, so the user must confirm
     * discarding it and the activity closes. An existing record simply returns to display mode.
     */
    fun cancelEdit() {
        if (!isAdded) return
        if (mode == 0) {
            showCancelYesNoDialog()
        } else {
            changeEditMode(false)
        }
    }

    private fun showCancelYesNoDialog() {
        Util.hideSoftKeyboard(parentActivity)
        AlertDialog.Builder(parentActivity, R.style.McLeod_Dialogs)
                .setMessage("Are you sure you want to discard changes made to this record?")
                .setCancelable(true)
                .setPositiveButton("Discard") { _, _ -> parentActivity.finish() }
                .setNegativeButton("Cancel") { di, _ -> di.dismiss() }
                .show()
    }

    /**
     * Rebuilds the menu whenever visibility to the user changes, so the action bar matches the
     * page that is showing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        parentActivity.invalidateOptionsMenu()
    }

    /**
     * Hides the image picker and locks the fields. Each CustomEdit's tag names the header field it
     * shows, so a field is filled by reading the row with that tag. Nothing is filled when there
     * is no header row.
     */
    fun setupDisplay() {
        if (!isAdded) return

        displayInitialImageSection(false)

        rowOsdHeader?.run {
            setFieldsEnabled(false)

            var s = getString(requireView().findViewById<Spinner>(R.id.orderId).tag.toString())
            setOrderIDSpinnerSelection(s)

            val sealNumber = requireView().findViewById<CustomEdit>(R.id.sealNumber)
            sealNumber.setText(getString(sealNumber.tag.toString()))

            val casesShipped = requireView().findViewById<CustomEdit>(R.id.casesShipped)
            casesShipped.setText(getString(casesShipped.tag.toString()))

            val casesReceived = requireView().findViewById<CustomEdit>(R.id.casesReceived)
            casesReceived.setText(getString(casesReceived.tag.toString()))

            val bol = requireView().findViewById<CustomEdit>(R.id.bol)
            bol.setText(getString(bol.tag.toString()))

            val problem = requireView().findViewById<CustomEdit>(R.id.problem)
            problem.setText(getString(problem.tag.toString()))
        }
    }

    /**
     * The orderID argument is used only in edit and display modes. In new mode the rows come from
     * movementList. With more than one movement, a blank first row is added, so spinner position p
     * matches movementList[p - 1]. Example: three movements give [blank, m0, m1, m2], and position
     * 2 maps to movementList[1].
     */
    private fun setOrderIDSpinnerSelection(orderID: String) {
        if(!isAdded) return

        orderIdAdapter?.run {
            // A new record with no movements still gets one blank row, so the spinner has a
            // selection and verifyAndPost can reject it as empty.
            if (mode == 0 && movementList.isEmpty()) {
                add(getDummyRow(""))
                requireView().findViewById<Spinner>(R.id.orderId).run {
                    setSelection(0)
                }
                return
            }
            if (mode == 1 || mode == 2) {
                add(getDummyRow(orderID))
            } else {
                if (movementList.size > 1) {
                    add(getDummyRow(""))
                }
                for (movement in movementList) {
                    // Each row carries its own movement's first order. Driver users see "Current
                    // Load" as the label. Other users see the movement's origin location name.
                    add(getDummyRow(movement.firstOrderId, if (osdUser === OsdUser.DRIVER || osdUser === OsdUser.CARRIER_DRIVER) "Current Load" else movement.originStop.locationName))
                }
            }
        }
        requireView().findViewById<Spinner>(R.id.orderId).run { setSelection(0) }
    }

    /**
     * Builds a spinner entry holding only an "id", plus a "descr" description field when a
     * non-empty description is given.
     */
    private fun getDummyRow(s: String, description: String? = null): TableRow {
        val row = TableRow()
        row.setString("id", s)
        if (!description.isNullOrEmpty()) {
            row.setDescriptionField("descr")
            row.setString("descr", description)
        }
        return row
    }

    /**
     * Enabling the fields also recomputes the spinner state, so the mode-specific rules below must
     * run after setFieldsEnabled and override it.
     */
    fun setupEdit() {
        if (!isAdded) return
        setFieldsEnabled(true)

        // An existing header keeps its order; only the other fields are editable.
        if(mode == 1) {
            requireView().findViewById<Spinner>(R.id.orderId).run {
                isEnabled = false
            }
        } else if(mode == 0) {
            displayInitialImageSection(true)
            var movement : RowMovement? = null
            if (movementList.isNotEmpty()) {
                movement = movementList[0]
            }
            movement?.run {
                // Only a new record with at least one movement whose orders list is non-empty
                // fills the spinner here. Otherwise the spinner gets no rows from this path. Only
                // the CARRIER user type may change the chosen order.
                val orderRows : List<RowOrders>? = childRows["orders"] as List<RowOrders>?
                if (orderRows != null && orderRows.isNotEmpty()) {
                    val s = orderRows[0].getString("id")
                    setOrderIDSpinnerSelection(s)
                    requireView().findViewById<Spinner>(R.id.orderId).run {
                        isEnabled = osdUser === OsdUser.CARRIER
                    }
                }
            }
        }
    }

    /**
     * The spinner is enabled only for a new record with nothing selected yet. The five text fields
     * follow the enabled argument.
     */
    private fun setFieldsEnabled(enabled: Boolean) {
        if(!isAdded) return

        requireView().findViewById<Spinner>(R.id.orderId).run {
           isEnabled = mode == 0 && selectedItem == null
        }

        requireView().findViewById<CustomEdit>(R.id.sealNumber).run {
            setEnabledMode(enabled)
        }

        requireView().findViewById<CustomEdit>(R.id.casesShipped).run {
            setEnabledMode(enabled)
        }

        requireView().findViewById<CustomEdit>(R.id.casesReceived).run {
            setEnabledMode(enabled)
        }

        requireView().findViewById<CustomEdit>(R.id.bol).run {
            setEnabledMode(enabled)
        }

        requireView().findViewById<CustomEdit>(R.id.problem).run {
            setEnabledMode(enabled)
        }
    }

    /**
     * Returns null when the fragment is detached, when the user type yields no XML for the chosen
     * movement, or in edit mode with no header row.
     */
    internal fun getPostXml() : String? {
        if(!isAdded) return null

        // With several movements, the spinner position is offset by the blank first row added in
        // setOrderIDSpinnerSelection.
        var movement : RowMovement? = null
        if (movementList.isEmpty()) {
            movement = null
        } else if (movementList.size == 1) {
            movement = movementList[0]
        } else {
            // There are multiples, get the movement from the order_id Spinner.
            movement = movementList[requireView().findViewById<Spinner>(R.id.orderId).selectedItemPosition - 1]
        }
        val osdXml = osdUser.getOsdPostUserXml(parentActivity, movement)
        if (osdXml != null) {
            val xml = StringBuilder("<osd_hdr ")

            // Only an update carries the existing header's id attribute; a create lets the server
            // assign it.
            if (mode == 1) {
                rowOsdHeader?.let {
                    xml.append("id=\"").append(it.getString("id")).append("\" ")
                } ?: return null
            }

            // The result has the form <osd_hdr id="…" user attributes order_id="…" field
            // attributes/>. Each form field is added by XmlHelper from its CustomEdit.
            xml.append(osdXml)
            xml.append("order_id=\"").append((requireView().findViewById<Spinner>(R.id.orderId).selectedItem as TableRow).getString("id")).append("\" ")
            XmlHelper.getEditTextXmlForUpdate(xml, requireView().findViewById<CustomEdit>(R.id.sealNumber))
            XmlHelper.getEditTextXmlForUpdate(xml, requireView().findViewById<CustomEdit>(R.id.casesShipped))
            XmlHelper.getEditTextXmlForUpdate(xml, requireView().findViewById<CustomEdit>(R.id.casesReceived))
            XmlHelper.getEditTextXmlForUpdate(xml, requireView().findViewById<CustomEdit>(R.id.bol))
            XmlHelper.getEditTextXmlForUpdate(xml, requireView().findViewById<CustomEdit>(R.id.problem))
            xml.append("/>")
            Log.d(Util.getTag(), xml.toString())
            return xml.toString()
        }

        return null
    }

    /**
     * Builds the comments element that attaches the encoded image to a header row. Returns null
     * after showing an error, which then finishes the activity, when a DRIVER or CARRIER user has
     * no current user id.
     */
    private fun commentXml(parentOsdHdrRowID: String): String? {
        if(!isAdded) return null

        var who: String? = null
        if (osdUser === OsdUser.DRIVER || osdUser === OsdUser.CARRIER) {
            val user = RowUsers.getCurrentUser()
            who = user?.id
            if (who == null || who.isEmpty()) {
                Dialogs.showErrorAsync(requireContext(), "Current user was not found. Unable to continue, aborting.", DialogInterface.OnClickListener { _, _ ->
                    parentActivity.finish()
                } )
                return null
            }
        } else {
            // Other user types sign the comment with their description instead of a user id.
            who = osdUser.description
        }
        // The sender text goes into an XML attribute, so its special characters are escaped first.
        val comment = XmlHelper.protectSpecialCharacters("OS&D image saved from " + who + ".")
        val xml = StringBuilder("<comments ")
        xml.append("parent_row_type=\"").append("B").append("\" ")
        xml.append("parent_row_id=\"").append(parentOsdHdrRowID).append("\" ")
        xml.append("comments=\"").append(comment).append("\" ")
        // The attachment attribute is present only when an image was chosen.
        if (mEncodedFile != null) {
            xml.append("attachment=\"").append(mEncodedFile).append("\" ")
        }
        xml.append("/>")
        Log.d(Util.getTag(), xml.toString())

        return xml.toString()
    }

    /**
     * The save request runs in a child coroutine while the progress dialog shows. join() waits for
     * the result before any UI follows. The isAdded check skips UI work if the fragment was
     * detached meanwhile.
     */
    private fun verifyAndPost() {
        if (!isAdded) return

        // Rejects a save whose selected spinner row has empty text, such as the blank leading row.
        if (Util.isEmptyString( requireView().findViewById<Spinner>(R.id.orderId).selectedItem.toString() )) {
            Toasted.showAsync(parentActivity, "You must specify an order ID to save a new OS&D header record.")
            return
        }

        Util_K.main.launch {
            var success = false
            val backgroundJob = launch {
                success = createOsdHeaderAsync(getPostXml())
            }

            mProgressDialog = TmsProgressDialog(parentActivity, "Creating OS&D...")
            mProgressDialog?.showAsync()
            backgroundJob.join()

            if( isAdded ) {
                mProgressDialog?.dismissAsync()
                if (success) {
                    // Edits, and new records without an image, are done after the header save. A
                    // new record with an image goes on to post the comment, which needs the row
                    // that createOsdHeaderAsync parsed. If that row was not parsed, nothing more
                    // happens.
                    if (mode == 1 || (mode == 0 && mEncodedFile == null)) {
                        parentActivity.finish()
                    } else {
                        rowOsdHeader?.let { createComment(it) }
                    }
                } else {
                    Toasted.showAsync(parentActivity, "Could not create OS&D.")
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.IO. Any status below 400 counts as success. Exceptions are logged, fire
     * the "OSDError" event and return false, so the caller shows its failure toast.
     */
    private suspend fun createOsdHeaderAsync(xml: String?): Boolean = withContext(Dispatchers.IO) {
        if( !isAdded ) return@withContext false

        // The same XML goes to "/osd/header/update" in edit mode and to "/osd/header/create"
        // otherwise.
        var url = "/osd/header/"
        url += if (mode == 1) "update" else "create"

        try {
            val http = TmsHttpRequestK()
            val params = HashMap<String, String>()
            val response = http.putAsync(parentActivity, url, params, xml).await()
            val success = response.code() < 400

            if (!success) {
                fireEvent(requireContext(), "OSDError")
                Log.e(Util.getTag(), "Unable to " + (if (mode == 1) "update" else "create") + " OS&D: " + response.code() + " " + response.message())
            } else {
                fireEvent(requireContext(), "OSDSuccess")
                // Only a new record with an image needs the created row back. The first parsed
                // RowOsdHdr becomes rowOsdHeader, whose id is the comment's parent_row_id.
                if (mode == 0 && mEncodedFile != null) {
                    val osdXml = response.body()
                    if (osdXml.isNotEmpty()) {
                        rowOsdHeader = (OneRingParser().parseDataSet(osdXml, RowOsdHdr::class.java) as List<RowOsdHdr>)[0]
                    }
                }
            }
            success
        } catch (e: Exception) {
            fireEvent(requireContext(), "OSDError")
            Log.e(Util.getTag(), "Unable to " + (if (mode == 1) "update" else "create") + " OS&D.", e)
            false
        }
    }

    /**
     * Follows the same show-progress, join, then check-isAdded sequence as verifyAndPost. The
     * activity finishes only after the comment succeeds.
     */
    internal fun createComment(osdHdrRow : RowOsdHdr) {
        Util_K.main.launch {
            var success = false
            val backgroundJob = launch {
                success = createCommentAsync(osdHdrRow)
            }

            mProgressDialog = TmsProgressDialog(parentActivity, "Creating Comment...")
            mProgressDialog?.showAsync()
            backgroundJob.join()

            if( isAdded ) {
                mProgressDialog?.dismissAsync()
                if (success) {
                    parentActivity.finish()
                } else {
                    Toasted.showAsync(parentActivity, "Could not create comment.")
                }
            }
        }
    }

    /**
     * A null or empty comment XML counts as success, so the caller finishes the activity rather
     * than showing a toast. A null comes from the missing-user case in commentXml, which shows its
     * own error.
     */
    private suspend fun createCommentAsync(rowOsdHdr: RowOsdHdr): Boolean = withContext(Dispatchers.IO) {
        if( !isAdded ) return@withContext false

        try {
            val xml: String = commentXml(rowOsdHdr.id) ?: return@withContext true

            if (xml.isEmpty()) {
                return@withContext true
            }

            val http = TmsHttpRequestK()
            val response = http.putAsync(parentActivity, "/comments/create", null, xml).await()
            val success = response.code() < 400

            if (!success) {
                Log.e(Util.getTag(), "Unable to create comment: " + response.code() + " " + response.message())
            }
            success
        } catch (e: Exception) {
            Log.e(Util.getTag(), "Unable to create comment.", e)
            false
        }
    }

    /**
     * A null or empty message from deleteOsdHeaderAsync means the delete worked and the activity
     * closes. Any other text is shown to the user as the error.
     */
    private fun deleteOsdHdr(osdHdrId: String?) {
        Util_K.main.launch {
            var errorMsg : String? = null
            val backgroundJob = launch {
                errorMsg = deleteOsdHeaderAsync(osdHdrId)
            }
            mProgressDialog = TmsProgressDialog(parentActivity, "Deleting OS&D...")
            mProgressDialog?.showAsync()
            backgroundJob.join()

            if( isAdded ) {
                mProgressDialog?.dismissAsync()
                if (errorMsg == null || errorMsg!!.isEmpty()) {
                    parentActivity.finish()
                } else {
                    Toasted.showAsync(parentActivity, errorMsg!!)
                }
            }
        }
    }

    /**
     * Returns null on success, the response body as the error text for status 400 or higher, and a
     * built message when an exception is thrown. Returning null when detached is harmless, because
     * the caller also checks isAdded before touching the UI.
     */
    private suspend fun deleteOsdHeaderAsync(osdHdrId: String?): String? = withContext(Dispatchers.IO) {
        if( !isAdded ) return@withContext null

        try {
            val http = TmsHttpRequestK()
            val response = http.deleteAsync(parentActivity, ("/osd/header/$osdHdrId"), null).await()
            if( response.code() >= 400 ) response.body() else null
        } catch (e: Exception) {
            Log.e(Util.getTag(), "Unable to delete OS&D.", e)
            e.message?.let {  "Unable to delete OS&D. $it" } ?: "Unable to delete OS&D."
        }
    }

    /**
     * Shows or hides the four image-picker views together. The click handler is attached only when
     * they become visible, which only setupEdit does for a new record.
     */
    private fun displayInitialImageSection(isVisible : Boolean) {
        val setting = if(isVisible) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.initialImageHeader).run {
            visibility = setting
        }

        requireView().findViewById<TextView>(R.id.initialImageLabel).run {
            visibility = setting
        }

        requireView().findViewById<ImageView>(R.id.initialImageThumbnail).run {
            visibility = setting
        }

        requireView().findViewById<ImageView>(R.id.initialImageCaret).run {
            visibility = setting
        }

        if(isVisible) {
            requireView().findViewById<LinearLayout>(R.id.initialImageSection).run {
                setOnClickListener { selectAttachment() }
            }
        }
    }

    /**
     * A new dialog is built on each tap and kept in mDialog, so the result handler can close it.
     * The file-attach button is always hidden, so only images can be chosen.
     */
    private fun selectAttachment() {
        if (!isAdded) return

        mDialog = Dialog(requireContext())

        mDialog?.run {
            // set the custom dialog components - text, image and button
            setContentView(R.layout.attachment_dialog)
            setTitle("Select an Attachment")

            setCancelable(true)

            val btnCamera = findViewById<Button>(R.id.btnCaptureImage)
            val btnFile = findViewById<Button>(R.id.btnSelectImage)
            val btnAttachFile = findViewById<Button>(R.id.btnSelectFile)
            btnCamera.text = "Take Photo"
            btnFile.text = "Choose Existing"

            btnAttachFile.visibility = View.GONE

            val pm = parentActivity.getPackageManager()
            // Without a camera feature, the photo button is hidden. With one, a capture starts
            // only if some activity can handle ACTION_IMAGE_CAPTURE.
            val hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)

            if (!hasCamera) {
                btnCamera.visibility = View.GONE
            } else {
                btnCamera.setOnClickListener {
                    if (Util.isIntentAvailable(requireContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                        // The output URI is kept in a field because onActivityResult reads it for
                        // CAPTURE_IMAGE. The capture result intent may not carry the URI when
                        // EXTRA_OUTPUT is used.
                        mImageUri = getOutputMediaFileUri(CommentActivity.MEDIA_TYPE_IMAGE)
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(cameraIntent, CommentActivity.CAPTURE_IMAGE)
                    }
                }
            }

            // Any image type can be picked through a chooser. Its content URI comes back in the
            // result intent's data.
            btnFile.setOnClickListener {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), CommentActivity.SELECT_IMAGE)
            }
            mDialog?.show()
        }
    }

    /**
     * Returns null when the fragment is detached; otherwise it turns the media file for this type
     * into a URI the camera app can write to.
     */
    private fun getOutputMediaFileUri(mediaType: Int) : Uri? {
        return if(!isAdded) null else Util.UriFromFile(requireContext(), CommentActivity.getOutputMediaFile(requireContext(), mediaType))
    }

    // shows the chosen initial image in the thumbnail view
    private fun setInitialThumbnail(uri : Uri) {
        if( !isAdded ) return

        // Applies the rotation ImageUtil reports for the image so the thumbnail shows upright.
        Picasso.get()
                .load(uri)
                .rotate(ImageUtil.getNeededRotation(requireContext(), uri).toFloat())
                .into(requireView().findViewById<ImageView>(R.id.initialImageThumbnail))
    }

    /**
     * Cancelled or failed results leave any earlier image and mEncodedFile unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if( !isAdded ) return

        // Input validation
        if (resultCode != Activity.RESULT_OK)
            return

        if (requestCode == CommentActivity.CAPTURE_IMAGE) {
            // A capture is read from the stored mImageUri; without it, the result is ignored.
            val imageUri = mImageUri ?: return

            // Encoding the image here is what later makes a successful create go on to post the
            // comment.
            mEncodedFile = ImageUtil.encodeImage(imageUri.toString(), requireContext())

            setInitialThumbnail(imageUri)
            mDialog?.dismiss()
            return
        }

        // A picked image arrives as the result intent's data and is encoded and shown the same way
        // as a captured one.
        if (requestCode == CommentActivity.SELECT_IMAGE && intent != null && intent.data != null) {
            mEncodedFile = ImageUtil.encodeImage(intent.data!!.toString(), requireContext())

            setInitialThumbnail(intent.data!!)
            mDialog?.dismiss()
        }
    }
}
