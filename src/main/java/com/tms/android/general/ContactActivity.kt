/*
 * Shows one contact record as a form that can be read, edited or filled in fresh, and either
 * copies it into the device address book or sends it to the server. onCreate reads the row and its
 * parent identifiers from the launching intent. It then picks a mode (0 create, 1 update, 2 read),
 * kept in the companion MODE field, and fills or unlocks the six fields to match. The options menu
 * shows edit-side or read-side actions by mode. Saving runs through getChanges, which builds one
 * XML element from the fields; sendUpdate then sends it on a background coroutine and closes the
 * screen on success.
 */
package com.tms.android.general

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProviderOperation
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.PermissionsUtil
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.lib.XmlHelper
import com.tms.android.models.TableRow
import com.tms.android.views.CustomEdit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

class ContactActivity : LmeActivity() {

  /**
   * Row handed in as the "contact" extra. It is null when the extra is missing or is not a
   * TableRow. Both the display and the change comparison read from it.
   */
  private var mContactRow: TableRow? = null
  /**
   * Defaults to "U" both here and as the fallback when the extra is absent, then is passed to
   * setContentView.
   */
  private var functionalArea: String = "U"
  /**
   * This and the ID below are only used as the parent_row_type and parent_row_id attributes of the
   * XML sent to the server.
   */
  private var mContactableType: String? = null
  private var mContactableID: String? = null
  /**
   * Lazy lookups resolve on first access, which must come after setContentView in onCreate. Each
   * view's tag holds the row column key used to read and compare that field.
   */
  private val contactName by lazy { findViewById<CustomEdit>(R.id.contactName) }
  private val contactTitle by lazy { findViewById<CustomEdit>(R.id.contactTitle) }
  private val contactPhone by lazy { findViewById<CustomEdit>(R.id.contactPhone) }
  private val contactMobile by lazy { findViewById<CustomEdit>(R.id.contactMobile) }
  private val contactFax by lazy { findViewById<CustomEdit>(R.id.contactFax) }
  private val contactEmail by lazy { findViewById<CustomEdit>(R.id.contactEmail) }

  override fun onCreate(savedInstance: Bundle?) {
    super.onCreate(savedInstance)

    val b = intent.extras
    b?.let { bundle ->
      mContactRow = bundle.getSerializable("contact").let {it as? TableRow}
      mContactableType = bundle.getSerializable("contactableRowType").let {it as? String }
      mContactableID = bundle.getSerializable("contactableRowID").let { it as? String }
      functionalArea = bundle.getString("functionalArea", "U")
    }
    setContentView(R.layout.activity_contact, false, functionalArea)

    // Saved state wins, then the intent's "mode" extra, then 2 (read). For example, a screen
    // recreated while editing restores 1 from the bundle even if the intent said 2.
    MODE = savedInstance?.getInt("mode", intent.getIntExtra("mode", 2)) ?: intent.getIntExtra("mode", 2)

    // Any other value matches no branch, leaving the fields as the layout defines them.
    when (MODE) {
      // create
      0 -> setFieldsEnabled(true)
      // update, restored after recreation
      1 -> {
        setupDisplay()
        // Must follow setupDisplay, which locks the fields as its first step.
        setFieldsEnabled(true)
      }
      // read
      2 -> setupDisplay()
    }

  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // MODE lives in the companion object, so it is written out here so that recreation can restore
    // the per-screen mode.
    outState.putInt("mode", MODE)
  }

  private fun setFieldsEnabled(isEnabled: Boolean) {
    contactName.setEnabledMode(isEnabled)
    contactTitle.setEnabledMode(isEnabled)
    contactPhone.setEnabledMode(isEnabled)
    contactMobile.setEnabledMode(isEnabled)
    contactFax.setEnabledMode(isEnabled)
    contactEmail.setEnabledMode(isEnabled)
  }

  private fun setupDisplay() {

    setFieldsEnabled(false)

    // Every field is read from the row by its view tag. The name value doubles as the screen
    // title.
    mContactRow?.let { contactRow ->
      setTitle(contactRow.getString(contactName.tag.toString()))
      contactName.setText(contactRow.getString(contactName.tag.toString()))
      contactTitle.setText(contactRow.getString(contactTitle.tag.toString()))
      contactPhone.setText(contactRow.getString(contactPhone.tag.toString()))
      contactMobile.setText(contactRow.getString(contactMobile.tag.toString()))
      contactFax.setText(contactRow.getString(contactFax.tag.toString()))
      contactEmail.setText(contactRow.getString(contactEmail.tag.toString()))
    }
  }

  /**
   * Only leaving edit mode touches MODE (back to 2). Entering relies on the caller having already
   * set MODE to 1. Invalidating the menu makes onCreateOptionsMenu re-pick the visible actions
   * from the new MODE.
   */
  private fun changeEditMode(isEdit: Boolean) {
    if(isEdit) {
      // Do nothing, mode already set
    } else {
      MODE = 2
    }
    setFieldsEnabled(isEdit)
    supportInvalidateOptionsMenu()
  }


  private fun addToDeviceContacts() {

    val permsUtil = PermissionsUtil(this)

    // Ask for the contacts permission if it is missing or the deny flag is set.
    if (!permsUtil.checkContactsPermissionQuietly() || permsUtil.isContactsPermissionDenyFlagSet()) {
      // Request permissions from the user
      ActivityCompat.requestPermissions(
        this,
        arrayOf(Manifest.permission.WRITE_CONTACTS),
        REQUEST_CONTACT_PERMS
      )
      if (!permsUtil.checkContactsPermissionQuietly() || permsUtil.isContactsPermissionDenyFlagSet()) {
        return
      }
    }

    mContactRow?.let {
      // These use fixed column names rather than the view tags, so they reflect the stored row,
      // not unsaved edits.
      val name = it.getString("name")
      val phone = it.getString("phone", it.getString("mobile_phone"))
      val email = it.getString("email")

      // Operation order matters: index 0 creates the raw contact, and every later insert uses a
      // back reference to index 0 to take that new raw contact id.
      val ops = ArrayList<ContentProviderOperation>()

      //Create a Data (insert), Raw Contact rows
      ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
        .build())

      ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,0)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
          name)
        .build())

      ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
        .build())

      ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
        .build())

      // Insert into the group with row id 1
      ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, 1)
        .build())

      Log.i(Util.getTag(this), "Creating contact: " + name)
      try {
        // The whole batch goes in one call. Any exception is reported with a toast and a log line,
        // and nothing else is retried.
        contentResolver.applyBatch(
          ContactsContract.AUTHORITY,
          ops
        )
        Toasted.showAsync(this, "Successfully created contact")
      } catch (e: Exception) {
        Toasted.showAsync(this, "Unable to create contact record.")
        Log.e(Util.getTag(this), "Exception encountered while inserting contact: $e")
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                 permissions: Array<String>,
                                 grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    var success = true
    // A single non-granted entry is enough to mark the request as failed.
    for (result in grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        success = false
      }
    }

    if (requestCode == REQUEST_CONTACT_PERMS) {
      val permsUtil = PermissionsUtil(this)

      if (success) {
        // Clearing the flag lets the permission check in addToDeviceContacts pass, so the retry
        // below proceeds to the insert.
        permsUtil.clearContactsPermissionDenyFlag()
        // Permission granted, call method to add to device contacts
        addToDeviceContacts()
      } else {
        // With the flag set, the next tap on the contact action asks for the permission again.
        permsUtil.setContactsPermissionDenyFlag()
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {

    val inflater = menuInflater
    inflater.inflate(R.menu.contact, menu)

    // create or update mode
    val showEditActions = (MODE == 0 || MODE == 1)

    val size = menu.size()
    for (i in 0 until size) {
      val item = menu.getItem(i)

      val id = item.itemId
      when (id) {
        R.id.menu_contact -> if (showEditActions) menu.getItem(i).isVisible = false
        R.id.menu_edit -> if (showEditActions) menu.getItem(i).isVisible = false
        R.id.menu_cancel -> if (!showEditActions) menu.getItem(i).isVisible = false
        R.id.menu_send -> if (!showEditActions) menu.getItem(i).isVisible = false
      }
    }
    return true
  }

  /**
   * Returns true for every item, including ids not listed here.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when(item.itemId) {
      R.id.menu_contact ->
        addToDeviceContacts()
      R.id.menu_edit ->
        {
          // Must be set before changeEditMode, which does not set MODE when entering edit, and
          // before the menu rebuild that reads it.
          MODE = 1
          changeEditMode(true)
        }
      R.id.menu_send ->
        sendUpdateRequest()
      R.id.menu_cancel ->
        cancelEdit()
    }

    return true
  }

  /**
   * Uses getChanges only for its flag. In create mode that flag is always true, so the discard
   * dialog always appears there. In read mode (2) neither branch does anything.
   */
  private fun cancelEdit() {

    val hashMap = getChanges()
    val hasChanged: Boolean? = hashMap["hasChanged"] as? Boolean?

    if (hasChanged == true) {

      val alertDialogBuilder = AlertDialog.Builder(this, R.style.McLeod_Dialogs)
        .setMessage(resources.getString(R.string.cancel_message))
        .setCancelable(true)
        .setPositiveButton(resources.getString(R.string.menu_discard))
          { _, _ ->
            when (MODE) {
              0 -> finish()
              1 -> {
                // This returns MODE to 2 and locks the fields. setupDisplay then overwrites the
                // edited text with the row's stored values.
                changeEditMode(false)
                // reset the displayed values to the original values
                setupDisplay()
              }
            }
          }.setNegativeButton(resources.getString(R.string.menu_cancel))
          { dialog, _ -> dialog.dismiss() }
      alertDialogBuilder.show()
    } else {
      when (MODE) {
        0 -> finish()
        1 -> {
          // Nothing was edited, so the fields already hold the stored values and only need
          // locking.
          changeEditMode(false)
        }
      }
    }
  }

  /**
   * Returns a map with "xml" (a single self-closing contact element) and "hasChanged". For
   * example, in update mode with only the phone edited from 555 to 556, the XML holds the parent
   * attributes, id, and whatever XmlHelper appends for contactPhone, and hasChanged is true.
   */
  private fun getChanges(): HashMap<String, Any?> {

    var hasChanged = false

    val xml = StringBuilder("<contact ")

    with(xml) {
      append("parent_row_type=\"")
      append(mContactableType)
      append("\" ")
      append("parent_row_id=\"")
      append(mContactableID)
      append("\" ")
    }

    when (MODE) {
      0 -> {
        // Create mode always includes the name and adds other fields only when non-empty. It
        // reports a change regardless of content.
        XmlHelper.getEditTextXmlForUpdate(xml, contactName)

        if(!Util.isEmptyString(contactTitle.text.toString()))
          XmlHelper.getEditTextXmlForUpdate(xml, contactTitle)
        if(!Util.isEmptyString(contactPhone.text.toString()))
          XmlHelper.getEditTextXmlForUpdate(xml, contactPhone)
        if(!Util.isEmptyString(contactMobile.text.toString()))
          XmlHelper.getEditTextXmlForUpdate(xml, contactMobile)
        if(!Util.isEmptyString(contactFax.text.toString()))
          XmlHelper.getEditTextXmlForUpdate(xml, contactFax)
        if(!Util.isEmptyString(contactEmail.text.toString()))
          XmlHelper.getEditTextXmlForUpdate(xml, contactEmail)

        hasChanged = true
      }
      1 -> {
        // In update mode with no row, no id or fields are added and hasChanged stays false.
        if (mContactRow != null) {
          with(xml) {
            append("id=\"")
            append(mContactRow!!.getString("id"))
            append("\" ")
          }

          if (Util.hasChanged(mContactRow!!.getString(contactName.tag.toString()), contactName.text.toString())) {
            hasChanged = true
            XmlHelper.getEditTextXmlForUpdate(xml, contactName)
          }
          if (Util.hasChanged(mContactRow!!.getString(contactTitle.tag.toString()), contactTitle.text.toString())) {
            hasChanged = true
            XmlHelper.getEditTextXmlForUpdate(xml, contactTitle)
          }
          if (Util.hasChanged(mContactRow!!.getString(contactPhone.tag.toString()), contactPhone.text.toString())) {
            hasChanged = true
            XmlHelper.getEditTextXmlForUpdate(xml, contactPhone)
          }
          if (Util.hasChanged(mContactRow!!.getString(contactMobile.tag.toString()), contactMobile.text.toString())) {
            hasChanged = true
            XmlHelper.getEditTextXmlForUpdate(xml, contactMobile)
          }
          if (Util.hasChanged(mContactRow!!.getString(contactFax.tag.toString()), contactFax.text.toString())) {
            hasChanged = true
            XmlHelper.getEditTextXmlForUpdate(xml, contactFax)
          }
          if (Util.hasChanged(mContactRow!!.getString(contactEmail.tag.toString()), contactEmail.text.toString())) {
            hasChanged = true
            XmlHelper.getEditTextXmlForUpdate(xml, contactEmail)
          }
        }
      }
    }

    // Closes the element opened as "<contact " above.
    xml.append("/>")

    val hashMap = HashMap<String, Any?>()
    hashMap["xml"] = xml.toString()
    hashMap["hasChanged"] = hasChanged

    return hashMap
  }

  private fun sendUpdateRequest() {

    // The name is required in both create and update.
    if(Util.isEmptyString(contactName.text.toString())) {
      Toasted.showAsync(this, "Contact name is required to create/update this record.")
      return
    }

    val hashMap = getChanges()
    // When nothing differs, no request is sent and the form drops back to read mode.
    if (hashMap["hasChanged"] != null && (hashMap["hasChanged"] as Boolean) == false) {
      Toasted.showAsync(this, "No values have changed.")
      changeEditMode(false)
      return
    }

    val xml = hashMap["xml"] as String?
    xml?.let {
      sendUpdate(it)
    }
  }

  private fun sendUpdate(xml: String?) {
    // The bar is shown here on the calling thread and hidden later on the main scope, whatever the
    // result.
    mProgressBar.visibility = View.VISIBLE

    Util_K.io.launch {
      var success = false
      // A child of the io coroutine; join waits for it, so success is final before the main-thread
      // block reads it.
      val req = launch {
        success = putContact(xml)
      }

      req.join()

      Util_K.main.launch {
        mProgressBar.visibility = View.GONE
        // On failure the screen stays in its current mode, and putContact has already shown any
        // message.
        if(success) {
          setResult(RESULT_OK)
          finish()
        }
      }
    }
  }

  /**
   * MODE picks both the endpoint and the wording, read when the coroutine runs. Only HTTP 200
   * returns true. A 401 or any other code shows a toast, and an exception is only logged; all of
   * these end at the trailing false.
   */
  private suspend fun putContact(xml: String?): Boolean {

    return withContext(Dispatchers.IO) {
      val url = if(MODE == 0) "/contacts/create" else "/contacts/update"
      val action = if(MODE == 0) "added" else "updated"

      try {
        val api = TmsHttpRequestK()
        val req = api.putAsync(applicationContext, url, null, xml)
        val res = req.await()
        res.body()
        val responseCode = res.code()

        when (responseCode) {
          HttpURLConnection.HTTP_OK -> {
            Log.d(Util.getTag(), "$action contact successfully")

            Toasted.showAsync(this@ContactActivity, "Successfully $action contact.")
            // Leaves the withContext block with true, skipping the trailing false.
            return@withContext true
          }
          HttpURLConnection.HTTP_UNAUTHORIZED -> {
            Log.d(Util.getTag(), "Failure: Contact was not $action")
            Toasted.showAsync(this@ContactActivity, "Unauthorized: Contact could not be $action.")
          }
          else -> {
            Log.d(Util.getTag(), "No contact $action. Server unavailable with response code $responseCode")
            Toasted.showAsync(this@ContactActivity, "Server unavailable: response code $responseCode")
          }
        }
      } catch (e: Exception) {
        Log.e(Util.getTag(applicationContext), "Unable to create or update contact", e)
      }
      false
    }
  }

  companion object {
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private const val REQUEST_CONTACT_PERMS = 0
    /**
     * One value shared by every ContactActivity instance: 0 create, 1 update, 2 read. onCreate
     * always overwrites it, and onSaveInstanceState keeps it across recreation.
     */
    var MODE: Int = 0
  }

}
