/*
 * Lets a driver set the My Loads filter: how many days back to look and whether to show only
 * loaded loads. At start, saved preferences are read and shown as the days-back hint and the
 * switch state. The send menu item reads the typed value, falling back to the hint, and parses it.
 * Then returnParameters saves both settings, returns them to the caller as a map with RESULT_OK,
 * and closes the screen. Analytics events are fired when the screen opens and when the filter is
 * saved.
 */
package com.tms.android.drivers

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Switch
import com.tms.android.R
import com.tms.android.lib.DateUtils
import com.tms.android.lib.FirebaseUtil
import com.tms.android.lib.Util
import com.tms.android.views.CustomEdit

class DriverMyLoadsListFilterActivity : LmeDriverActivity() {

    private val functionalArea = "D"

    private lateinit var fireUtil:FirebaseUtil

    /**
     * The 10 here matches the fallback used when no value has been saved yet.
     */
    private var mDaysBack: Int = 10
    private var mLoadedOnly: Boolean = false
    private var mPrefs:SharedPreferences? = null

    /**
     * Standard Android onCreate event for creating the Activity screen
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_my_loads_list_filter, java.lang.Boolean.FALSE, functionalArea)

        fireUtil = FirebaseUtil(this)
        fireUtil.fireEvent("MyLoadsFilter")

        mPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Preferences are loaded before the views are set, so the hint and switch show the saved
        // values.
        loadSavedFilterPreferences()

        val editDaysBack = findViewById<CustomEdit>(R.id.editDaysBack)
        // The saved value is shown as a hint and not as text. A field left empty therefore keeps
        // it, because the send handler falls back to the hint.
        editDaysBack.setHint(mDaysBack.toString())

        val isLoadedOnly = findViewById<Switch>(R.id.isLoadedOnly)
        isLoadedOnly.isChecked = mLoadedOnly
    }

    /**
     * Standard Android onCreateOptionsMenu event for creating a Menu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.report_send, menu)
        return true
    }

    /**
     * Standard Android onOptionsItemSelected event
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_report_send) {
            // Pull the current edit text value, unless it's empty or not a number
            val editDaysBack = findViewById<CustomEdit>(R.id.editDaysBack)
            var daysBackParm = editDaysBack.text.toString()
            // For example, an empty field with hint "10" gives daysBackParm "10" and so mDaysBack
            // 10. Text that Util.isNaN rejects also falls back to the hint.
            if (daysBackParm.isEmpty() || Util.isNaN(daysBackParm))
                daysBackParm = editDaysBack.hint.toString()
            // If toInt still throws, the error is logged and a dialog is shown. The screen stays
            // open and the call falls through to super.
            try {
                mDaysBack = daysBackParm.toInt()
                val isLoadedOnly = findViewById<Switch>(R.id.isLoadedOnly)
                isLoadedOnly.clearFocus()
                returnParameters()
                return true
            } catch (e: Exception) {
                Log.e(Util.getTag(), "Unable to parse [$daysBackParm] as Int", e)
                Util.showDialogError(this, "The value [$daysBackParm] cannot be used for Days Back.")
            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Saves the filter settings and returns them to the calling activity
     */
    private fun returnParameters() {
        val prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        // The "daysBack" entry holds what DateUtils computes from the count, while the preferences
        // keep the raw count.
        val resultMap = HashMap<String, Any>()

        // Each setting has its own try, so a failure on one still saves and returns the other.
        try {
            prefsEditor.putInt("MyLoads.daysBack", mDaysBack)
            resultMap["daysBack"] = DateUtils.getFilterLoadsDateByDaysBack(mDaysBack)
            Log.i(Util.getTag(), "returnParameters: set daysBack to $mDaysBack")
        } catch (e: Exception) {
            Log.e(Util.getTag(applicationContext), "Unable to set daysBack parameter")
        }

        try {
            val isLoadedOnly = findViewById<Switch>(R.id.isLoadedOnly)
            // The flag is stored as "Y" or "N", the same form that loadSavedFilterPreferences
            // reads back.
            prefsEditor.putString("MyLoads.loadedOnly", if (isLoadedOnly.isChecked) "Y" else "N")
            resultMap["loadedOnly"] = if (isLoadedOnly.isChecked) "Y" else "N"
            Log.i(Util.getTag(), "returnParameters: set loadedOnly to " + isLoadedOnly.isChecked)
        } catch (e: Exception) {
            Log.e(Util.getTag(applicationContext), "Unable to set loadedOnly parameter")
        }

        // Both keys are written in a single apply, which saves asynchronously.
        prefsEditor.apply()
        Util.hideSoftKeyboard(this)
        val returnIntent = Intent()
        returnIntent.putExtra("result", resultMap)
        // The result is set before finish() so the calling activity receives it.
        setResult(Activity.RESULT_OK, returnIntent)
        fireUtil.fireEvent("MyLoadsFilterSave")
        finish()
    }

    /**
     * Load saved filter parameters into the activity properties, if they exist
     */
    private fun loadSavedFilterPreferences() {
        // A null mPrefs keeps the current fields. A missing key gives 10 and "N", and any stored
        // value other than "Y" turns loaded-only off.
        mDaysBack = if (mPrefs != null) mPrefs!!.getInt("MyLoads.daysBack", 10) else mDaysBack
        val flagLoadedOnly = if (mPrefs != null) mPrefs!!.getString("MyLoads.loadedOnly", "N") else null
        mLoadedOnly = "Y" == flagLoadedOnly
    }
}
