/*
 * Looks up a company's server address for a SCAC code and, when asked, installs it and pulls
 * metadata. execute() can first wipe PIN, cache and company state, then blocks while
 * getCustomerURLForSCAC queries the router service's customerDevices endpoint and stores the
 * trimmed address in mUrl and the HTTP status in mResponseCode. In quiet mode a returned address
 * is saved with the SCAC to default shared preferences and PullMetadataAction runs. Otherwise the
 * caller invokes the public setAppDataAndGetMeta() later, which throws a message chosen from
 * mResponseCode when either value is missing. So the lookup must run before setAppDataAndGetMeta.
 */
package com.tms.android.general

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.preference.PreferenceManager

import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.carrierdrivers.PINUtil
import com.tms.android.gcm.GcmUtil
import com.tms.android.io.Cache
import com.tms.android.io.DiskBasedCache
import com.tms.android.io.TmsHttpRequest
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.NotificationUtil
import com.tms.android.lib.Util

import java.net.HttpURLConnection
import java.net.URLEncoder

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * mScac may be null or empty. loginQuietly turns on both the wipe before the lookup and the
 * automatic save after it.
 */
class SCACLoginAction @JvmOverloads constructor(var mContext: Context, private var mScac: String? = null, private var loginQuietly: Boolean = false) {

    var mUrl: String? = null
    private val mLog: Logger = LoggerFactory.getLogger(SCACLoginAction::class.java)
    /**
     * Stays -1 until a lookup returns or fails. It then holds the server's status, or 503 after
     * any exception. setAppDataAndGetMeta compares it with 204 to choose its error text.
     */
    var mResponseCode = -1

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    private val job: CompletableJob = SupervisorJob()
    private val tmsIODispatcher = CoroutineScope(Dispatchers.IO + job)

    fun execute(): SCACLoginAction {

        // The wipe comes before the lookup, so the old PIN, cached metadata and company data are
        // gone even if the lookup fails.
        if (loginQuietly) {
            performFullPINAndLoginWipe()
        }

        // Blocks the calling thread until the lookup ends, because mUrl and mResponseCode are read
        // right after.
        runBlocking {
            getCustomerURLForSCAC()
        }

        if (loginQuietly) {
            // If the lookup gave no address, quiet mode saves nothing and throws nothing here.
            if (mUrl != null) {
                setAppDataAndGetMeta(mUrl!!, mScac)
            }
        }

        return this
    }

    internal suspend fun getCustomerURLForSCAC(): Unit = withContext(tmsIODispatcher.coroutineContext + TmsHttpRequestK.tmsAsyncExceptionHandler) {
        // An empty SCAC becomes null, and the method returns with no request and mResponseCode
        // unchanged.
        if (Util.isEmptyString(mScac)) {
            mScac = null
        }
        if (mScac == null) {
            mLog.info("No scac provided.")
            return@withContext
        }

        try {
            // The stored "url" is removed before the request, so a failed lookup leaves no old
            // address behind.
            clearServerUrl()
            val pinUtil = PINUtil(mContext)
            val url = pinUtil.getRouterServiceUrl()
            // The SCAC is encoded so it can't add parameters to the query.
            val deferredUrl = TmsHttpRequestK().getBlocking(mContext, "$url/customerDevices?scac=" + URLEncoder.encode(mScac, "UTF-8"), null, null, false)
            val httpReq: HttpRequest = deferredUrl.await()

            mLog.info("URL=${httpReq.url().toString()}")
            // An empty body leaves mUrl unset. A 204 reply therefore later yields the "not found"
            // message.
            val respStr: String? = if (!httpReq.isBodyEmpty) httpReq.body() else null
            if (respStr != null) {
                mUrl = formatURL(respStr)

            } else {
                mLog.error("Empty URL back from server!")
            }
            // The status is kept whether or not a body came back.
            mResponseCode = httpReq.code()
        } catch (ex: Exception) {
            Log.e(Util.getTag(), "Unable to get URL for SCAC [$mScac]", ex)
            // Any failure counts as 503, which selects the "unavailable" message.
            mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE
        }
    }

    /**
     * Removes a trailing forward slash from the passed in URL.
     */
    private fun formatURL(serverURL: String): String {
        mLog.info("URL=$serverURL")
        var formattedURL: String = serverURL

        if (formattedURL.endsWith("/")) {
            mLog.debug("Server URL ends with '/'...truncating the forward slash")
            formattedURL = formattedURL.substring(0, formattedURL.length - 1)
        }

        return formattedURL
    }

    /**
     * Uses the fields left by an earlier execute(), for callers not in quiet mode.
     */
    fun setAppDataAndGetMeta() {
        setAppDataAndGetMeta(mUrl, mScac)
    }

    private fun setAppDataAndGetMeta(theUrl: String?, scacStr: String?) {
        // Both values must be non-empty. The inner null checks only satisfy Kotlin's nullability.
        if (!Util.isEmptyString(scacStr) && !Util.isEmptyString(theUrl)) {
            if (theUrl != null) {
                setServerUrl(theUrl)
            }
            if (scacStr != null) {
                setEnteredScac(scacStr)
            }
            // Runs only after the address and SCAC preferences have been committed.
            PullMetadataAction().execute(mContext)
        } else {
            var errorMessage: String
            // A non-empty SCAC with 204 gives "not found". A non-empty SCAC with any other code,
            // such as 503 or a 200 with an empty body, gives "unavailable". An empty SCAC gives
            // "no SCAC".
            errorMessage = if (!Util.isEmptyString(scacStr)) {
                if (mResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    "SCAC [$scacStr] was not found. Please contact your LoadMaster or PowerBroker administrator."
                } else {
                    "SCAC Server is currently unavailable. Please try again later."
                }
            } else {
                "No SCAC was provided for determining customer endpoint."
            }

            mLog.error(errorMessage)
            throw Exception(errorMessage)
        }
    }

    /**
     * Saves the company's server endpoint URL in shared preferences if it starts with
     * http:// or https://.
     */
    private fun setServerUrl(theURL: String) {
        Log.i(Util.getTag(), "Setting server URL")
        // An address without an http or https scheme is not stored, but the metadata pull still
        // runs.
        if (theURL.startsWith("https://") || theURL.startsWith("http://")) {
            val prefEdits = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
            prefEdits.putString("url", theURL)
            // commit() writes synchronously, so the value is saved before this method returns.
            prefEdits.commit()
        }
    }

    private fun clearServerUrl() {
        Log.i(Util.getTag(), "Clearing server URL")
        val prefEdits = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
        prefEdits.remove("url")
        prefEdits.commit()
    }

    /**
     * Saves the user-entered SCAC in shared preferences.
     */
    private fun setEnteredScac(scac: String) {
        Log.i(Util.getTag(), "Setting user-entered SCAC")
        val prefEdits = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
        prefEdits.putString("userEnteredSCAC", scac)
        prefEdits.commit()
    }

    /**
     * Removes any PIN information from shared preferences and removes the cached metadata.
     */
    fun performFullPINAndLoginWipe() {
        val pinUtil = PINUtil(mContext)
        // Clear the GCM registration id.
        val gcmUtil = GcmUtil()
        gcmUtil.clearRegistrationId(mContext)

        // Remove the current PIN.
        val currentPIN = pinUtil.getCurrentPIN()
        // The auto check calls are stopped only when a PIN was stored.
        if (currentPIN.isNotEmpty()) {
            killCarrierDriverAutoCheckCalls()
            pinUtil.removePIN(pinUtil.getCurrentPIN())
            pinUtil.clearCurrentPIN()
        }
        NotificationUtil.clearUnreadCount(mContext)

        val cacheUtil: Cache = DiskBasedCache.getInstance(mContext)
        // The cache entry is keyed by the current base URL plus "/metadata".
        cacheUtil.remove(TmsHttpRequest.getBaseUrl(mContext) + "/metadata")

        // Clears the static in-memory metadata and company so neither outlives the wipe.
        ContextWrapper.META = null
        ContextWrapper.CURRENT_COMPANY = null
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("companyId").commit()
    }

    private fun killCarrierDriverAutoCheckCalls() {
        Log.d(Util.getTag(), "killCarrierDriverAutoCheckCalls: About to send kill message to job scheduler b-receiver.")
        //we trigger CarrierDriverAutoCheckCall's BroadcastReceiver so it can kill the scheduled jobs
        val killBroadcastIntent = Intent("com.tms.android.action.checkCallBroadcast")
        val extras = Bundle()
        // The receiver gets this flag set to true as an extra.
        extras.putBoolean("kill_because_task_removed", true)
        killBroadcastIntent.putExtras(extras)
        mContext.sendBroadcast(killBroadcastIntent)
        Log.d(Util.getTag(), "killCarrierDriverAutoCheckCalls: Killing check calls because URL cleared.")
    }
}
