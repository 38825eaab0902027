package com.tms.android.report

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import com.tms.android.lib.Util

class PdfUtil(var mContext: Context) {
    private fun getPdfDisplayPreference(): String {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        // An unset preference falls back to the built-in viewer.
        return sharedPrefs.getString(PDF_CHOICE_KEY, null) ?: PDF_USE_INTERNAL
    }

    @JvmOverloads
    fun displayPDF(pdfUri: Uri, isFragment: Boolean = false) {
        displayPDF(pdfUri, getPdfDisplayPreference(), isFragment)
    }

    /**
     * Displays the pdf either with the built-in viewer or with an external app.
     * @param pdfUri Uri of the Pdf
     * @param displayChoice User preference of app to view
     * @param isFragment Whether the call comes from a fragment
     */
    private fun displayPDF(pdfUri: Uri, displayChoice: String, isFragment: Boolean = false) {
        // Any other stored value matches neither branch, so nothing is shown.
        when (displayChoice) {
            PDF_USE_INTERNAL -> {
                val vwIntent = Intent(mContext, ReportPDFActivity::class.java)

                // Pass the uri to the viewer activity
                vwIntent.putExtra(ReportPDFActivity.PARAM_PDF_URI, pdfUri.toString())
                vwIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if(isFragment){
                    // setFlags replaces the whole flag set, so with isFragment only
                    // FLAG_ACTIVITY_NEW_TASK is sent and CLEAR_TOP is not.
                    vwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                mContext.startActivity(vwIntent)
            }

            PDF_USE_CHOOSER -> {
                // Launch an external pdf viewer
                val vwIntent = Intent(Intent.ACTION_VIEW)
                vwIntent.setDataAndType(pdfUri, "application/pdf")
                vwIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if(isFragment){
                    vwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // This throws when no installed app handles application/pdf; an error dialog is
                // shown instead.
                try {
                    mContext.startActivity(vwIntent)
                } catch (anfe: ActivityNotFoundException) {
                    Util.showDialogError(mContext, "Unable to find pdf reader. Please install one from the marketplace.")
                    Log.e(Util.getTag(), "Cannot find activity to read pdf [$pdfUri]!")
                }
            }
        }
    }

    companion object {
        const val PDF_USE_INTERNAL = "I"

        const val PDF_USE_CHOOSER = "C"

        /**
         * Preferences key.
         */
        const val PDF_CHOICE_KEY = "PdfChoiceKey"

    }
}
