/*
 * Shows a page from the intent's "url" extra in a WebView. The "functionalArea" extra defaults to
 * "U" and is passed to the layout setup, and JavaScript runs only when "enableJavascript" is true.
 * Links open inside the same view, and the back key steps back through its history before leaving
 * the activity.
 */
package com.tms.android.general

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.tms.android.R
import com.tms.android.lib.Util

@Suppress("DEPRECATION")
class WebViewerActivity : LmeActivity() {
    private var mUrl: String? = null
    private var mFunctionalArea: String = "U"
    private var mEnableJavascript: Boolean = false

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        val args = getIntent().getExtras()
        if (args != null) {
            mUrl = args.getString("url")
            val s: String? = args.getString("functionalArea")
            if (s != null) mFunctionalArea = s
            // getBoolean returns false when the extra is absent, so JavaScript is off by default.
            mEnableJavascript = args.getBoolean("enableJavascript")
        }
        // Without a URL the layout is never set. An error dialog is shown, and its button finishes
        // the activity.
        if (mUrl == null) {
            Log.e(Util.getTag(), "WebViewerActivity: No URL passed for viewing.")
            Util.showDialogError(this, "No URL passed for viewing. Aborting.",
                    DialogInterface.OnClickListener { dialog, which -> finish() });
            return
        }
        setContentView(R.layout.activity_web_viewer,false,mFunctionalArea)
        // If the layout has no webViewer view, the method returns without loading anything.
        val viewer: WebView = findViewById(R.id.webViewer) as WebView? ?: return
        val settings: WebSettings = viewer.getSettings()
        settings.setJavaScriptEnabled(mEnableJavascript)
        viewer.setWebViewClient(WebViewerClient())
        viewer.loadUrl(mUrl!!)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Without the view, back falls through to the default handling.
        val viewer: WebView = findViewById(R.id.webViewer) as WebView? ?: return super.onKeyDown(keyCode, event)
        if (keyCode == KeyEvent.KEYCODE_BACK && viewer.canGoBack()) {
            viewer.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private class WebViewerClient : WebViewClient() {
        /**
         * Returning false lets the WebView load every link itself rather than passing it to
         * another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return false
        }

    }
}
