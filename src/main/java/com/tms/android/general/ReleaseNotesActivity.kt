/*
 * Shows release notes for the current user type from a bundled JSON resource and records the build
 * the user has seen. shouldShowReleaseNotes compares the stored viewed build with the "appVersion"
 * preference, and dismissing the screen copies the current build into that stored value, so the
 * notes return only when "appVersion" changes and matching notes exist.
 */
package com.tms.android.general

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.tms.android.R
import com.tms.android.models.RowUsers

class ReleaseNotesActivity : LmeActivity() {

    companion object {
        const val PREVIOUSLY_VIEWED_APP_VERSION = "previouslyViewedAppVersion";

        @JvmStatic
        fun shouldShowReleaseNotes(context: Context): Boolean {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            val previouslyViewedAppVersion = sharedPrefs.getInt(PREVIOUSLY_VIEWED_APP_VERSION, -1);
            val appVersion = sharedPrefs.getInt("appVersion", 0);

            return previouslyViewedAppVersion != appVersion && getUserReleaseNotes(context).isNotEmpty();
        }

        @JvmStatic
        fun getUserReleaseNotes(context: Context): ArrayList<ReleaseNoteData> {
            val inputStream = context.resources.openRawResource(R.raw.release_notes)
            val fileContents = inputStream.bufferedReader().use { it.readText() }
            val releaseNotes = GsonBuilder().create().fromJson(fileContents, Array<ReleaseNoteData>::class.java)

            val result = ArrayList<ReleaseNoteData>();
            val userType = getUserType(context)

            for (i in releaseNotes.indices) {
                val types = releaseNotes[i].showToUserTypes;
                if (types != null && types.contains(userType)) {
                    result.add(releaseNotes[i]);
                }
            }

            return result;
        }

        @JvmStatic
        private fun getUserType(context: Context): String? {
            val user = RowUsers.getCurrentUser();
            // Carrier drivers without a web user type are treated as type "B"
            return if (user?.webUserType == null && RowUsers.isCarrierDriver(context)) "B" else user?.webUserType;
        }
    }

    /**
     * Filled by Gson, which matches JSON keys to these field names; any key absent from the JSON
     * leaves its field null. This screen renders only noteHeader and releaseNotes.
     */
    class ReleaseNoteData {
        var showToUserTypes: Array<String>? = null;

        var noteHeader: String? = null;
        var releaseNotes: String? = null;

        var androidHelpLink: String? = null;
        var helpLinkText: String? = null;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_notes, false, "U");

        val context = this;
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        val appVersionTV = findViewById<TextView>(R.id.appVersion);
        // Shows 0 when no "appVersion" has been stored.
        appVersionTV.text = "Build number " + sharedPrefs.getInt("appVersion", 0).toString()

        val releaseNotes = getUserReleaseNotes(context);

        if (releaseNotes != null) {

            // Each note adds a bold 20sp header with an 8-pixel bottom margin, then a body with a
            // 24-pixel margin (setMargins takes pixels); whichever part is null is skipped.
            releaseNotes.forEach { noteObj ->

                if (noteObj.noteHeader != null) {
                    val tvHeader = TextView(context);
                    val tvHeaderParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvHeaderParams.setMargins(0, 0, 0, 8);
                    tvHeader.layoutParams = tvHeaderParams;
                    tvHeader.setTextColor(Color.WHITE);
                    tvHeader.setTypeface(null, Typeface.BOLD);
                    tvHeader.textSize = 20f;
                    tvHeader.text = noteObj.noteHeader;

                    findViewById<LinearLayout>(R.id.releaseNotesContainer).addView(tvHeader);
                }

                if (noteObj.releaseNotes != null) {
                    val tvNote = TextView(context);
                    val tvNoteParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvNoteParams.setMargins(0, 0, 0, 24);
                    tvNote.layoutParams = tvNoteParams;
                    tvNote.setTextColor(Color.WHITE);
                    tvNote.text = noteObj.releaseNotes;

                    findViewById<LinearLayout>(R.id.releaseNotesContainer).addView(tvNote);
                }
            }
        }

        // In this class, only this button records the viewed build; the activity then returns
        // RESULT_OK to its caller.
        findViewById<Button>(R.id.btnDismissNotes).setOnClickListener {
            setPreviouslyViewedAppVersion();
            setResult(RESULT_OK);
            finish();
        }
    }

    private fun setPreviouslyViewedAppVersion() {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        val prefsEditor = sharedPrefs.edit();

        // Storing the current "appVersion" makes shouldShowReleaseNotes return false until that
        // preference holds a different value.
        prefsEditor.putInt(PREVIOUSLY_VIEWED_APP_VERSION, sharedPrefs.getInt("appVersion", 0));

        prefsEditor.apply();
    }
}
