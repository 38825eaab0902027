/*
 * Reads a PDF URI string from the launching intent and hosts a PdfRendererFragment to show it. On
 * each start the URI is parsed; if it is missing, an error dialog finishes the activity and no
 * fragment is added. Otherwise a new fragment replaces whatever is in fragmentView, and that
 * fragment reads the same intent extra itself. The options menu offers a share intent for the URI
 * only after it has been parsed.
 */
package com.tms.android.report

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.tms.android.R
import com.tms.android.general.LmeActivity
import com.tms.android.lib.Util

/**
* Activity to host a fragment with fragment based PDF code.
*/
class ReportPDFActivity : LmeActivity() {
    /**
     * Set in onStart. Null when the extra is absent, and onCreateOptionsMenu checks it before
     * building the share intent.
     */
    private var mPdfUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_pdf, false, "D")
        title = "Anywhere PDF Reader"
    }

    override fun onStart() {
        super.onStart()

        // Process details from calling intent
        val uriString = intent?.getStringExtra(PARAM_PDF_URI)
        try {
            mPdfUri = if (uriString != null) {
                Uri.parse(uriString)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(Util.getTag(), "ReportPDFActivity: Unable to parse URI string [$uriString].", e)
        }

        // Bail out if no temp uri
        if (null == mPdfUri) {
            Log.e(Util.getTag(), "ReportPDFActivity: No PDF URI path passed for report.")
            val message = "No PDF URI path passed for report. Aborting."
            Util.showDialogError(this@ReportPDFActivity, message, DialogInterface.OnClickListener { di, i -> finish() })
            return
        }
        // This runs on every onStart, so coming back to the activity commits another replace and
        // swaps in a fresh PdfRendererFragment.
        val fm : FragmentManager = supportFragmentManager
        val ft : FragmentTransaction = fm.beginTransaction()
        ft.replace(R.id.fragmentView,PdfRendererFragment())
        ft.commit()
    }
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Add menu items.
        menuInflater.inflate(R.menu.share_only, menu)
        // Locate MenuItem with ShareActionProvider.
        val item : MenuItem? = menu?.findItem(R.id.menu_share)
        // Fetch and store ShareActionProvider.
        val shareActionProvider : ShareActionProvider = MenuItemCompat.getActionProvider(item) as ShareActionProvider
        // With no URI, the share provider is left without an intent.
        if (null != mPdfUri) {
            shareActionProvider.setShareIntent(getDefaultIntent())
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun getDefaultIntent(): Intent {
        // Reset the VM policy to its defaults before sharing the uri
        val builder = StrictMode.VmPolicy.Builder()
        // A builder with no detections enabled installs a process-wide VM policy that checks
        // nothing.
        StrictMode.setVmPolicy(builder.build())
        val promptActionIntent = Intent(Intent.ACTION_SEND)
        promptActionIntent.setType("application/pdf")
        promptActionIntent.putExtra(Intent.EXTRA_STREAM, mPdfUri)
        // These flags let the receiving app read and write the shared content URI.
        promptActionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        promptActionIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return promptActionIntent
    }
    companion object {
        /**
         * Extra key used by PdfUtil to send the URI string, and by this activity and
         * PdfRendererFragment to read it.
         */
        const val PARAM_PDF_URI = "paramPdfUri"
    }
}
