/*
 * Shows one motor accident record in tabbed pages and lets the user create it or edit it through a
 * web API. onCreate reads the record and a mode from the intent and builds a general tab, plus a
 * comments tab unless the record is new. For a new record it also starts a background task that
 * fetches a default record and prefills the driver, tractor and trailer. The companion value MODE
 * (0 new, 1 edit, 2 view) is shared state read by the menu, change detection, cancel and the
 * upload task, so each mode switch has to set it. On send, getChanges compares each field view
 * with the stored record and builds one XML element, requiredFieldsArePopulated checks four
 * fields, and SendUpdateTask sends the XML to a create or update endpoint, keeps the server's
 * reply as the record and, for a new record, may attach an image as a comment.
 */
package com.tms.android.safety

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.R
import com.tms.android.adapters.ViewPagerAdapter
import com.tms.android.drivers.LmeDriverActivity
import com.tms.android.general.CommentListFragment
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.FirebaseUtil
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.lib.XmlHelper
import com.tms.android.models.RowMotorAccident
import com.tms.android.models.RowMovement
import com.tms.android.models.RowUsers
import com.tms.android.parsers.MotorAccidentParser
import com.tms.android.parsers.MovementParser
import com.tms.android.views.CustomCityEdit
import com.tms.android.views.CustomDateEdit
import com.tms.android.views.CustomEdit
import com.tms.android.views.CustomThumbEdit
import com.tms.android.views.GeocodedEdit
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date

/**
 * Relies on LmeDriverActivity for the three-argument setContentView, mFloatingActionButton,
 * mTabLayout and showNavigationDrawer.
 */
class MotorAccidentsDetailActivity : LmeDriverActivity() {
    /**
     * Baseline for change detection: getChanges reads old values from it using each field view's
     * tag as the key. It comes from the intent's "data" extra, from GetDefaultAccidentTask, or
     * from the server's reply after a send, and both tasks write it back into that extra.
     */
    private var mRowMotorAccident: RowMotorAccident? = null
    private var mViewPagerAdapter: ViewPagerAdapter? = null
    /**
     * The only tab with editable fields; every change check, required-field check and mode switch
     * works on its views.
     */
    private var mGeneralFragment: MotorAccidentGeneralFragment? = null
    /**
     * Stays null for new records (MODE 0), because setupViewPager only builds the comments tab in
     * the other modes.
     */
    private var mCommentListFragment: CommentListFragment? = null
    /**
     * Passed both to the base layout setup and to the comments fragment.
     */
    val functionalArea: String = "M"

    /**
     * Used only by SendUpdateTask, to fire a success or an error event after a send.
     */
    private var fireUtil: FirebaseUtil? = null

    companion object {
        /**
         * Request code that onActivityResult matches before it reloads the comment list.
         */
        const val COMMENT_REQUEST = 262155
        /**
         * This lives in the companion object, so it is one value shared by every instance of this
         * activity and by both inner tasks, not per-instance state; onCreate resets it from the
         * intent each time.
         */
        var MODE = 0    // New=0, Edit=1, View=2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager, true, functionalArea)

        fireUtil = FirebaseUtil(this)

        // For new records this extra is usually absent; GetDefaultAccidentTask then supplies the
        // record.
        if (intent.hasExtra("data")) {
            mRowMotorAccident =
                intent.getSerializableExtra("data") as RowMotorAccident
        }
        // Without a "mode" extra the screen opens in view mode (2). This must run before
        // setupViewPager, which uses MODE to decide whether the comments tab exists.
        MODE = intent.getIntExtra("mode", 2)

        // The floating button is not used here; adding a comment goes through the menu_add item
        // instead.
        mFloatingActionButton.visibility = View.GONE

        // The adapter must be attached before setupWithViewPager, so that the tabs take their
        // titles from the adapter's pages.
        setupViewPager(findViewById<ViewPager>(R.id.view_pager))
        mTabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))

        val currentUser = RowUsers.getCurrentUser()
        // The drawer is hidden only when a current user exists and its web user type equals "U";
        // with no user it stays shown.
        if ("U" == currentUser?.getWebUserType()) {
            showNavigationDrawer(false)
        }

        // If we are creating a new accident, then we'll try to precreate the accident
        // now-ish via the web API and do some defaulting in the background while the
        // activity renders.
        if (MODE == 0) {
            // Runs asynchronously; its onPostExecute fills the general tab once a default record
            // has arrived.
            GetDefaultAccidentTask().execute()
        }
    }

    /**
     * Rebuilt every time changeAllEditModes calls invalidateOptionsMenu, so visibility always
     * follows the current MODE and record status.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.new_and_edit, menu)

        // True in both new (0) and edit (1) modes. Example: MODE 1 hides edit and shows cancel and
        // send; MODE 2 with status "O" and the toolbar permission shows edit and hides cancel and
        // send.
        val isNew = (MotorAccidentsDetailActivity.MODE != 2)
        val isOpen =
            (mRowMotorAccident != null) && "O" == mRowMotorAccident?.getString("status")
        // With no meta, the else branch hides every item, menu_add included.
        val meta = ContextWrapper.getMeta(this, false)

        if (meta != null) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)

                // Items not listed here, such as menu_add, keep whatever visibility the menu
                // resource gives them.
                when (item.itemId) {
                    R.id.menu_edit -> {
                        // Edit is shown only in view mode, with the update permission, and when
                        // the record's status is "O"; a null record counts as not open.
                        if (isNew || !meta.canShowScreenWithItem(
                                "com.tms.client.loadmaster.sf.EntryMotorAccident",
                                "toolbar:updateAction"
                            ) || !isOpen
                        ) {
                            item.isVisible = false
                        }
                    }
                    R.id.menu_cancel -> {
                        if (!isNew) {
                            item.isVisible = false
                        }
                    }
                    R.id.menu_send -> {
                        if (!isNew) {
                            item.isVisible = false
                        }
                    }
                }
            }
        } else {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Jumps to page 0, the general tab, so the now-editable fields are on screen;
        // changeAllEditModes sets MODE to 1 again and refreshes the menu.
        if (id == R.id.menu_edit) {
            // Edit button pressed
            MODE = 1
            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager?.setCurrentItem(0)
            changeAllEditModes(true)
        } else if (id == R.id.menu_cancel) {
            // Cancel button pressed
            cancelEdit()
        } else if (id == R.id.menu_send) {
            // Send button pressed
            sendUpdateRequest()
        } else if (id == R.id.menu_add) {
            // Add button pressed.
            // Only comments tab allows for adding comments, so validate that we're on that tab.
            val tabPosition = mTabLayout.selectedTabPosition
            // The tab is matched by its title against the localized comments string, so the add
            // action only works while the comments page is selected.
            val tab = mTabLayout.getTabAt(tabPosition)

            if (tab?.text.toString() == getString(R.string.comments)) {
                // The page index equals the tab position because the adapter supplies both the
                // pages and the tab titles.
                val fragment = mViewPagerAdapter?.getItem(tabPosition) as CommentListFragment
                fragment.addComment()
            }
        }
        // Returns true for every item, including ones not handled above, so none is passed on to
        // the superclass.
        return true
    }

    /**
     * Page 0 is always the general tab and page 1, when present, the comments tab; menu_edit
     * depends on the general tab being at index 0.
     */
    private fun setupViewPager(viewPager: ViewPager?) {
        mViewPagerAdapter = ViewPagerAdapter(supportFragmentManager)

        mGeneralFragment = MotorAccidentGeneralFragment()
        mViewPagerAdapter?.addFragment(mGeneralFragment!!, getString(R.string.general))

        if (MODE != 0) {
            mCommentListFragment = CommentListFragment()
            mCommentListFragment?.setFunctionalArea(functionalArea)
            mCommentListFragment?.setCanAddPermission(
                "com.tms.client.loadmaster.sf.EntryMotorAccident",
                "gridComments:buttonAdd"
            )

            val currentUser = RowUsers.getCurrentUser()
            if (currentUser != null) {
                // Drivers see only their own comments, and with no current user the list is also
                // limited to the user's own comments.
                mCommentListFragment?.setShowUserCommentsOnly(currentUser.isDriver())
            } else {
                mCommentListFragment?.setShowUserCommentsOnly(true)
            }

            mViewPagerAdapter?.addFragment(mCommentListFragment!!, getString(R.string.comments))
        }

        viewPager?.adapter = mViewPagerAdapter
    }

    /**
     * Called by GetDefaultAccidentTask after a record is loaded. It does nothing unless the
     * general fragment is visible at that moment; otherwise it draws the display, switches to edit
     * and then applies the defaults, in that order.
     */
    private fun setupTabsWithDefaultData() {
        mGeneralFragment?.let {
            if (mGeneralFragment?.isVisible!!) {
                it.setupDisplay()
                it.setupEdit()
                it.setDefaults()
            }
        }
    }

    /**
     * Results other than RESULT_OK, or any result before the general fragment exists, are ignored;
     * only COMMENT_REQUEST triggers a comment reload.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(Util.getTag(applicationContext), "Activity onActivityResult()")

        // We should refresh our list of comments
        // if we're returning from a 'add comment' activity.
        if ((resultCode != Activity.RESULT_OK) || (mGeneralFragment == null)) {
            return
        }

        if (requestCode == COMMENT_REQUEST) {
            mCommentListFragment?.loadComments(true)
        }
    }

    /**
     * Returns a map with "hasChanged" (Boolean) and "xml" (String), the XML being one self-closing
     * motorAccident element. Each field's old value is read from the record under the view's tag,
     * and an XmlHelper call appends an attribute only when the value differs. If the general
     * fragment is not visible, only the id is written and hasChanged stays false. Example: in edit
     * mode with only the description changed, the result is the id, the description attribute, the
     * closing tag and hasChanged true.
     */
    private fun getChanges(): HashMap<String, Any> {
        var changed = false
        val xml = StringBuilder("<motorAccident ")

        // Add pk field
        if (!Util.isEmptyString(mRowMotorAccident?.getId())) {
            // The id is written first so the server can identify the record; it is left out when
            // getId() is empty.
            xml.append("id=\"").append(mRowMotorAccident?.getString("id")).append("\" ")
        }

        mGeneralFragment?.let {
            if (mGeneralFragment?.isVisible == true) {
                // The accident date is always sent for a new record, otherwise only when changed.
                var dateChanged = true
                if (MODE != 0) {
                    // The view's tag names the record field that holds the stored date.
                    val oldAccidentDate = mRowMotorAccident?.getDate(
                        it.requireView().findViewById<CustomDateEdit>(R.id.accidentDate)?.tag.toString()
                    )
                    val accidentDate: Date? =
                        it.requireView().findViewById<CustomDateEdit>(R.id.accidentDate)?.getDate()
                    dateChanged = Util.hasChanged(oldAccidentDate, accidentDate)
                }
                if (dateChanged) {
                    XmlHelper.getDateEditXmlForUpdate(
                        xml,
                        it.requireView().findViewById<CustomDateEdit>(R.id.accidentDate)
                    )

                    // Send the day of the week calculated from the edited accident date.
                    val newAccidentDate: Date? =
                        it.requireView().findViewById<CustomDateEdit>(R.id.accidentDate)?.getDate()
                    if (newAccidentDate != null) {
                        val cal = Calendar.getInstance()
                        cal.setTime(newAccidentDate)
                        // java.util.Calendar numbers the days from 1 (Sunday) to 7 (Saturday) in
                        // the device's default time zone; a date falling on a Wednesday sends
                        // day_of_week="4".
                        xml.append("day_of_week=\"").append(cal.get(Calendar.DAY_OF_WEEK)).append("\" ")
                    }
                    changed = true
                }

                val oldAccidentType =
                    mRowMotorAccident?.getString(
                        it.requireView().findViewById<CustomThumbEdit>(R.id.accidentType)?.tag.toString()
                    )
                if (Util.hasChanged(
                        oldAccidentType,
                        it.requireView().findViewById<CustomThumbEdit>(R.id.accidentType)?.getText()
                            .toString()
                    )
                ) {
                    XmlHelper.getThumbEditXmlForUpdate(
                        xml,
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.accidentType)
                    )
                    changed = true
                }

                val oldDescription = mRowMotorAccident?.getString(
                    it.requireView()?.findViewById<CustomEdit>(R.id.description)?.tag.toString()
                )
                if (Util.hasChanged(
                        oldDescription, it.requireView()?.findViewById<CustomEdit>(
                            R.id.description
                        )?.getText().toString()
                    )
                ) {
                    XmlHelper.getEditTextXmlForUpdate(
                        xml,
                        it.requireView()?.findViewById<CustomEdit>(R.id.description)
                    )
                    changed = true
                }

                // In new mode tractor, trailer and driver are sent unconditionally and mark the
                // request as changed, so values that match the default record still reach the
                // create call. This also means a new record always reports hasChanged true once
                // the general tab is visible.
                if (MODE != 0) {
                    val old = mRowMotorAccident?.getString(
                        it.requireView()?.findViewById<CustomEdit>(R.id.tractorId)?.tag.toString()
                    )
                    if (Util.hasChanged(
                            old,
                            it.requireView()?.findViewById<CustomEdit>(R.id.tractorId)?.getText()
                                .toString()
                        )
                    ) {
                        XmlHelper.getEditTextXmlForUpdate(
                            xml,
                            it.requireView()?.findViewById<CustomEdit>(R.id.tractorId)
                        )
                        changed = true
                    }
                } else {
                    XmlHelper.getEditTextXmlForUpdate(
                        xml,
                        it.requireView()?.findViewById<CustomEdit>(R.id.tractorId)
                    )
                    changed = true
                }

                if (MODE != 0) {
                    val old = mRowMotorAccident?.getString(
                        it.requireView()?.findViewById<CustomEdit>(R.id.trailerId)?.tag.toString()
                    )
                    if (Util.hasChanged(
                            old, it.requireView()?.findViewById<CustomEdit>(
                                R.id.trailerId
                            )?.getText().toString()
                        )
                    ) {
                        XmlHelper.getEditTextXmlForUpdate(
                            xml, it.requireView()?.findViewById<CustomEdit>(R.id.trailerId)
                        )
                        changed = true
                    }
                } else {
                    XmlHelper.getEditTextXmlForUpdate(
                        xml, it.requireView()?.findViewById<CustomEdit>(R.id.trailerId)
                    )
                    changed = true
                }

                if (MODE != 0) {
                    val old = mRowMotorAccident?.getString(
                        it.requireView()?.findViewById<CustomEdit>(R.id.driverId)?.tag.toString()
                    )
                    if (Util.hasChanged(
                            old, it.requireView()?.findViewById<CustomEdit>(
                                R.id.driverId
                            )?.getText().toString()
                        )
                    ) {
                        XmlHelper.getEditTextXmlForUpdate(
                            xml, it.requireView()?.findViewById<CustomEdit>(R.id.driverId)
                        )
                        changed = true
                    }
                } else {
                    XmlHelper.getEditTextXmlForUpdate(
                        xml, it.requireView()?.findViewById<CustomEdit>(R.id.driverId)
                    )
                    changed = true
                }

                val oldAddress =
                    mRowMotorAccident?.getString(
                        it.requireView()?.findViewById<GeocodedEdit>(R.id.address)?.tag.toString()
                    )
                if (Util.hasChanged(
                        oldAddress,
                        it.requireView()?.findViewById<GeocodedEdit>(R.id.address)?.getText()
                            .toString()
                    )
                ) {
                    XmlHelper.getEditTextXmlForUpdate(
                        xml, it.requireView()?.findViewById<GeocodedEdit>(
                            R.id.address
                        )
                    )
                    changed = true
                }

                val oldTimeOfDay = mRowMotorAccident?.getString(
                    it.requireView()?.findViewById<CustomThumbEdit>(R.id.timeOfDay)?.tag.toString()
                )
                if (Util.hasChanged(
                        oldTimeOfDay,
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.timeOfDay)?.getText()
                            .toString()
                    )
                ) {
                    XmlHelper.getThumbEditXmlForUpdate(
                        xml, it.requireView()?.findViewById<CustomThumbEdit>(
                            R.id.timeOfDay
                        )
                    )
                    changed = true
                }

                val oldVehiclesTowed = mRowMotorAccident?.getString(
                    it.requireView()?.findViewById<CustomEdit>(R.id.vehiclesTowed)?.tag.toString()
                )
                if (Util.hasChanged(
                        oldVehiclesTowed,
                        it.requireView()?.findViewById<CustomEdit>(R.id.vehiclesTowed)?.getText()
                            .toString()
                    )
                ) {
                    XmlHelper.getEditTextXmlForUpdate(
                        xml, it.requireView()?.findViewById<CustomEdit>(
                            R.id.vehiclesTowed
                        )
                    )
                    changed = true
                }

                val oldRoadCondition = mRowMotorAccident?.getString(
                    it.requireView()?.findViewById<CustomThumbEdit>(R.id.roadCondition)?.tag.toString()
                )
                if (Util.hasChanged(
                        oldRoadCondition,
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.roadCondition)?.getText()
                            .toString()
                    )
                ) {
                    XmlHelper.getThumbEditXmlForUpdate(
                        xml, it.requireView()?.findViewById<CustomThumbEdit>(
                            R.id.roadCondition
                        )
                    )
                    changed = true
                }

                val oldRoadType =
                    mRowMotorAccident?.getString(
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.roadType)?.tag.toString()
                    )
                if (Util.hasChanged(
                        oldRoadType,
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.roadType)?.getText()
                            .toString()
                    )
                ) {
                    XmlHelper.getThumbEditXmlForUpdate(
                        xml, it.requireView()?.findViewById<CustomThumbEdit>(
                            R.id.roadType
                        )
                    )
                    changed = true
                }

                val oldWeatherCondition = mRowMotorAccident?.getString(
                    it.requireView()?.findViewById<CustomThumbEdit>(R.id.weatherCondition)?.tag.toString()
                )
                if (Util.hasChanged(
                        oldWeatherCondition,
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.weatherCondition)?.getText()
                            .toString()
                    )
                ) {
                    XmlHelper.getThumbEditXmlForUpdate(
                        xml, it.requireView()?.findViewById<CustomThumbEdit>(
                            R.id.weatherCondition
                        )
                    )
                    changed = true
                }

                val oldContributingFactors = mRowMotorAccident?.getString(
                    it.requireView()?.findViewById<CustomThumbEdit>(R.id.contributingFactors)?.tag.toString()
                )
                if (Util.hasChanged(
                        oldContributingFactors,
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.contributingFactors)
                            ?.getText().toString()
                    )
                ) {
                    XmlHelper.getThumbEditXmlForUpdate(
                        xml,
                        it.requireView()?.findViewById<CustomThumbEdit>(R.id.contributingFactors)
                    )
                    changed = true
                }

                // city is the row object chosen in the city view, or null. There are three cases:
                // null with a stored city clears both fields by sending the literal NULL; null
                // with no stored city sends nothing; a selected city is compared by name with the
                // stored one.
                var city =
                    it.requireView()?.findViewById<CustomCityEdit>(R.id.cityState)?.city
                if ((city == null) && !Util.isEmptyString(
                        mRowMotorAccident?.getString(
                            "city"
                        )
                    )
                ) {
                    // If city is null, then we're removing it from the accident.
                    xml.append("city=\"").append("NULL").append("\" ")
                    xml.append("state=\"").append("NULL").append("\" ")

                    changed = true
                } else if (city != null) {
                    // If city is not null, then we may need to create/set it.
                    var selectedCity = city.getString("name")
                    var storedCity = mRowMotorAccident?.getString(
                        "city"
                    )

                    // Send the city tag if the name has changed.
                    if (Util.hasChanged(selectedCity, storedCity)) {
                        // City and state are taken from the selected row, not from the name
                        // compared above. Example: the stored city is empty and the user picks
                        // one, so the names differ and both attributes are written.
                        xml.append("city=\"").append(city.getCity()).append("\" ")
                        xml.append("state=\"").append(city.getState()).append("\" ")

                        changed = true
                    }
                }
            }
        }

        // The element is closed even when no field was added, so the XML string is always
        // complete.
        xml.append("/>")

        val map = HashMap<String, Any>()
        map["hasChanged"] = changed
        map["xml"] = xml.toString()
        return map
    }

    /**
     * With no changes, edit mode returns to view mode and new mode closes the screen, while view
     * mode does nothing. With changes, a dialog asks before discarding.
     */
    private fun cancelEdit() {
        // getChanges also only has data when the general fragment is visible; otherwise this is
        // false.
        var hasChanged = getChanges()["hasChanged"] as Boolean

        if (!hasChanged) {
            if (MODE == 1) {
                // Switch back to view mode after canceling an edit.
                changeAllEditModes(false)
                MODE = 2
            } else if (MODE == 0) {
                // Cancel back out of activity if we're adding a new record.
                finish()
            }
        } else {
            val builder = AlertDialog.Builder(this, R.style.McLeod_Dialogs)

            builder.setMessage(resources.getString(R.string.cancel_message))
                .setCancelable(true)
                .setPositiveButton(
                    resources.getString(R.string.menu_discard),
                    DialogInterface.OnClickListener { _, _ ->
                        if (MODE == 1) {
                            changeAllEditModes(false)
                            MODE = 2
                            // Redraws the general tab in display mode after the edited values have
                            // been discarded.
                            setupAllDisplays()
                        } else if (MODE == 0) {
                            // Close the activity
                            finish()
                        }
                    })
                .setNegativeButton(
                    resources.getString(R.string.menu_cancel),
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .show()
        }
    }

    /**
     * With no changes it shows a toast and switches to view mode, even for a new record. Otherwise
     * it sends the XML only when the four required fields are filled in; if they are not,
     * requiredFieldsArePopulated has already told the user why.
     */
    private fun sendUpdateRequest() {
        val map = getChanges()

        if (map != null) {
            if (!(map["hasChanged"] as Boolean)) {
                Toast.makeText(
                    this@MotorAccidentsDetailActivity, "No values have changed.",
                    Toast.LENGTH_SHORT
                ).show()
                changeAllEditModes(false)
            } else {
                if (requiredFieldsArePopulated()) {
                    val updateTask = SendUpdateTask()
                    updateTask.execute(map["xml"] as String?)
                }
            }
        } else {
            changeAllEditModes(false)
        }
    }

    /**
     * Reads the values currently in the views, not the stored record, and collects a label for
     * each missing field. Example: with the date and the driver empty, one long toast says the
     * report needs "Accident date, Driver ID." and the method returns false.
     */
    private fun requiredFieldsArePopulated(): Boolean {
        var allFieldsPopulated = true
        // Required fields:
        // Accident Date
        // Accident Type
        // Tractor
        // Driver
        var missingFields: ArrayList<String> = ArrayList()

        // General
        val accidentDate = mGeneralFragment?.requireView()
            ?.findViewById<CustomDateEdit>(R.id.accidentDate)?.getDate()
        if (accidentDate == null) {
            missingFields.add("Accident date")
            allFieldsPopulated = false
        }
        val accidentType = mGeneralFragment?.requireView()
            ?.findViewById<CustomThumbEdit>(R.id.accidentType)?.getText()
        if (Util.isEmptyString(accidentType.toString())) {
            missingFields.add("Accident type")
            allFieldsPopulated = false
        }
        val tractor = mGeneralFragment?.requireView()?.findViewById<CustomEdit>(R.id.tractorId)
            ?.getText()
        if (Util.isEmptyString(tractor.toString())) {
            missingFields.add("Tractor ID")
            allFieldsPopulated = false
        }
        val driver = mGeneralFragment?.requireView()?.findViewById<CustomEdit>(R.id.driverId)
            ?.getText()
        if (Util.isEmptyString(driver.toString())) {
            missingFields.add("Driver ID")
            allFieldsPopulated = false
        }

        if (!allFieldsPopulated) {
            val missingFieldsString = StringBuilder(
                "The following required fields must be populated to " +
                        "submit this report: "
            )
            // The flag places ", " only between labels, never before the first one.
            var isFirstField = true
            for (field in missingFields) {
                if (isFirstField) {
                    isFirstField = false
                } else {
                    missingFieldsString.append(", ")
                }
                missingFieldsString.append(field)
            }
            missingFieldsString.append(".")

            Toast.makeText(
                this, missingFieldsString.toString(),
                Toast.LENGTH_LONG
            ).show()
        }

        return allFieldsPopulated
    }

    /**
     * The fragment is switched only when it is added, but MODE is always set and the menu is
     * always rebuilt, so the menu items follow the new mode.
     */
    private fun changeAllEditModes(canEdit: Boolean) {
        if (mGeneralFragment?.isAdded == true) {
            if (canEdit) {
                mGeneralFragment?.setupEdit()
            } else {
                mGeneralFragment?.setupDisplay()
            }
        }

        // Switching to edit sets MODE=1, anything else swaps to view mode, MODE=2.
        MODE = if (canEdit) 1 else 2

        invalidateOptionsMenu()
    }

    private fun setupAllDisplays() {
        mGeneralFragment?.setupDisplay()
    }

    /**
     * Uses the key "accident", which is separate from the intent's "data" extra. MODE is not saved
     * here; on recreation onCreate reads it from the intent again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (mRowMotorAccident != null) {
            outState.putSerializable("accident", mRowMotorAccident)
        }
    }

    /**
     * Runs after onCreate, so a record already taken from the intent's "data" extra takes priority
     * over the saved copy.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        if (mRowMotorAccident == null) {
            if (savedInstanceState.containsKey("accident")) {
                mRowMotorAccident =
                    savedInstanceState.getSerializable("accident") as RowMotorAccident?
            }
        }
    }

    /**
     * params[0] is the XML built by getChanges. The background result is passed to onPostExecute
     * through the fields below, not through the return value.
     */
    private inner class SendUpdateTask() : AsyncTask<String, Void, Void?>() {
        private var mProgressDialog: TmsProgressDialog? = null
        private var mUpdateSuccess: Boolean = false
        private var mResponse: String = ""

        override fun onPreExecute() {
            mProgressDialog =
                TmsProgressDialog(this@MotorAccidentsDetailActivity, "Updating motor accident...")
            mProgressDialog?.showAsync(false)

        }

        override fun doInBackground(vararg params: String?): Void? {
            try {
                val httpResponse: HttpRequest
                // MODE is read on the background thread when the task runs, and it selects between
                // the create and update endpoints.
                if (MODE == 0) {
                    httpResponse = TmsHttpRequest.put(
                        applicationContext,
                        "/motorAccidents/create", params[0]
                    )
                } else {
                    httpResponse = TmsHttpRequest.put(
                        applicationContext,
                        "/motorAccidents/update", params[0]
                    )
                }

                // A reply counts as success only with a non-empty body and a status below 400.
                // Example: a 200 reply with a body is parsed; a 500 reply shows its body as the
                // error message.
                if (!httpResponse.isBodyEmpty && (httpResponse.code() < HttpURLConnection.HTTP_BAD_REQUEST)) {
                    val parser = MotorAccidentParser(MotorAccidentParser.ACCIDENT_DETAIL)
                    val list = parser.parseDataSet(httpResponse.body())

                    if (list.size > 0) {
                        // The server's first row becomes the new baseline and is written into the
                        // intent, so a recreated activity starts from the server's version.
                        mRowMotorAccident = list[0]
                        intent.putExtra("data", mRowMotorAccident)
                        mUpdateSuccess = true
                    } else {
                        mUpdateSuccess = false
                        mResponse = "Could not update or create the accident record. " +
                                "Please try again later."
                    }

                    // The image step only runs after success in new mode, so it never overwrites
                    // the parse-failure message; a non-null result replaces mResponse.
                    createCommentForImage()?.let { mResponse = it }
                } else {
                    mUpdateSuccess = false
                    mResponse = httpResponse.body()
                }
            } catch (ex: Exception) {
                // The exception is only logged; the failure toast then shows whatever mResponse
                // holds at that point.
                Log.e(Util.getTag(), "Unable to create or update motor accident", ex)
                mUpdateSuccess = false
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            mProgressDialog?.dismissAsync()

            // On success MODE is set to view; a toast appears only for a new record, with any
            // image-attach error from mResponse appended to it.
            if (mUpdateSuccess) {
                fireUtil?.fireEvent("MotorAccidentSuccess")

                if (MODE == 0) {
                    Toast.makeText(
                        this@MotorAccidentsDetailActivity,
                        if (Util.isEmptyString(mResponse)) "Motor Accident added successfully."
                        else "Motor Accident added successfully. " + mResponse, Toast.LENGTH_LONG
                    ).show()
                }
                // The pages are built only in onCreate, so a newly created record still shows no
                // comments tab after this switch to view mode.
                MODE = 2
                changeAllEditModes(false)
            } else {
                fireUtil?.fireEvent("MotorAccidentError")
                Toast.makeText(
                    this@MotorAccidentsDetailActivity,
                    TmsHttpRequest.cleanErrorResponse(mResponse), Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Returns an error message, or null when there is nothing to attach, when the XML is
         * empty, or when the comment request succeeds. It requires a successful send, new mode, an
         * encoded file on the general fragment and a record.
         */
        private fun createCommentForImage(): String? {
            var errorMessage: String? = null

            if ((mUpdateSuccess) && (MODE == 0)) {
                if (mGeneralFragment != null) {
                    if ((mGeneralFragment?.mEncodedFile != null) &&
                        (mRowMotorAccident != null)
                    ) {
                        try {
                            val xml = getImageCommentXml()
                            if (Util.isEmptyString(xml)) {
                                return errorMessage
                            }

                            val commentRequest =
                                TmsHttpRequest.put(applicationContext, "/comments/create", xml)

                            // Only the status code is checked; the body is used solely to build
                            // the error text.
                            if (commentRequest.code() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                                errorMessage = "Unable to attach image. " + commentRequest.body()
                            }
                        } catch (ex: Exception) {
                            Log.e(Util.getTag(), "Unable to create comment / attach image.", ex)
                            errorMessage = "Unable to attach image."
                        }
                    }
                }
            }

            return errorMessage
        }

        /**
         * Builds a comments element whose parent is the saved accident (row type "O" and the
         * record's id), with a message naming the current user and the encoded file as the
         * attachment attribute. Returns null when any precondition fails, including when there is
         * no current user.
         */
        private fun getImageCommentXml(): String? {
            var xml: String? = null

            if ((mUpdateSuccess) && (MODE == 0)) {
                if (mGeneralFragment?.mEncodedFile != null) {
                    if (mRowMotorAccident != null) {
                        if (RowUsers.getCurrentUser() != null) {
                            // The user id names the sender; "Driver" is used when that id is null.
                            val fromName = RowUsers.getCurrentUser()?.getId() ?: "Driver"
                            val comments = "Motor Accident image saved from ${fromName}"
                            val commentXml = java.lang.StringBuilder("<comments ")
                            commentXml.append("parent_row_type=\"").append(
                                "O"
                            ).append("\" ")
                            commentXml.append("parent_row_id=\"")
                                .append(mRowMotorAccident?.id).append("\" ")
                            commentXml.append("comments=\"").append(comments).append("\" ")
                            commentXml.append("attachment=\"")
                                .append(mGeneralFragment?.mEncodedFile).append("\" ")
                            commentXml.append("/>")

                            Log.d(Util.getTag(), commentXml.toString())

                            xml = commentXml.toString()
                        }
                    }
                }
            }

            return xml
        }
    }

    /**
     * Fetches a default record from the new-accident endpoint, sets the current user as the
     * driver, and then tries to copy the tractor and trailer from that driver's current movement.
     */
    private inner class GetDefaultAccidentTask() : AsyncTask<Void, Void, Void?>() {
        private var mProgressDialog: TmsProgressDialog? = null

        override fun onPreExecute() {
            mProgressDialog = TmsProgressDialog(
                this@MotorAccidentsDetailActivity,
                "Getting default accident information..."
            )
            mProgressDialog?.showAsync(false)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val httpResponse = TmsHttpRequest.get(
                    applicationContext,
                    "/motorAccidents/new", null
                )
                if (!httpResponse.isBodyEmpty && (httpResponse.code() < HttpURLConnection.HTTP_BAD_REQUEST)) {
                    val parser = MotorAccidentParser(MotorAccidentParser.ACCIDENT_DETAIL)
                    val list: List<RowMotorAccident>? = parser.parseDataSet(httpResponse.body())

                    if (list != null && list.size > 0) {
                        // Assigned on the background thread and read on the UI thread in
                        // onPostExecute, which runs after this method returns.
                        mRowMotorAccident = list[0]

                        // Get current driver and let defaults be completed by search.
                        var currentDriver = RowUsers.getCurrentUser()
                        // With no current user, null is stored as the driver.
                        mRowMotorAccident?.setString(
                            "driver_id",
                            currentDriver?.getTypeMasterCode()
                        )

                        // Let's attempt to set a Tractor and Trailer:
                        // get the current movement of current driver and
                        // default tractor/trailer to that if it exists.
                        // Failures here are only logged.
                        try {
                            var driverId = currentDriver?.getTypeMasterCode()
                            // The movement lookup is skipped when the driver code is empty,
                            // leaving the tractor and trailer as the server returned them.
                            if (!Util.isEmptyString(driverId)) {
                                val movesRequest = TmsHttpRequest.get(
                                    applicationContext,
                                    "/drivers/${driverId}/current", null
                                )
                                if (!movesRequest.isBodyEmpty && (movesRequest.code() < HttpURLConnection.HTTP_BAD_REQUEST)) {
                                    val parser = MovementParser(MovementParser.MOVEMENT_DETAIL)
                                    val moves: List<RowMovement>? =
                                        parser.parseDataSet(movesRequest.body())

                                    if (moves != null && moves.size > 0) {
                                        // Get first (only) move and stuff the move values into existing rowMA object.
                                        var move: RowMovement = moves[0]

                                        // Only the first returned movement is used; its tractor
                                        // and first trailer fields are copied into the record.
                                        mRowMotorAccident?.setString(
                                            "tractor_id", move.getString("__tractor_id")
                                        )
                                        mRowMotorAccident?.setString(
                                            "trailer_id", move.getString("__trailer1_id")
                                        )
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            // A failure here only loses the tractor and trailer defaults; the
                            // record with its driver is still stored in the intent below.
                            Log.e(
                                Util.getTag(
                                    applicationContext
                                ), "Could not get driver current move details for motor accident", ex
                            )
                        }


                        // Written back so a recreated activity receives the defaulted record
                        // through the "data" extra.
                        intent.putExtra("data", mRowMotorAccident)
                    }
                }
            } catch (ex: Exception) {
                Log.e(Util.getTag(), "Unable to get default motor accident info", ex)
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            mProgressDialog?.dismissAsync()
            // The record may still come from the intent's "data" extra even when this fetch
            // failed; the toast appears only when there is no record at all.
            if (mRowMotorAccident != null) {
                setupTabsWithDefaultData()
            } else {
                Toast.makeText(
                    this@MotorAccidentsDetailActivity,
                    "Could not get default accident record.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
