/*
 * Builds a stop report with a freight photo attached, posts it to the dispatch server and shows
 * the result in a dialog; it also creates temporary JPEG files in the activity's pictures
 * directory. sendImageAsync runs on a scope using the IO dispatcher and a SupervisorJob. It checks
 * the driver and the bitmap before it compresses anything or touches the network. Each path that
 * returns hands back a job launched on the Main dispatcher, which shows the dialog, so the
 * Deferred yields that UI job.
 */
package com.tms.android.ltldrivers

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.util.Log

import com.tms.android.LmeApplication
import com.tms.android.drivers.LmeDriverActivity
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.Util
import com.tms.android.lib.toByteArray
import com.tms.android.models.RowDriver
import com.tms.android.models.RowDriverStopReport

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FreightPhotoUtilK {
    private var lmeActivity: LmeDriverActivity
    private var mContext: Context
    /**
     * With a SupervisorJob, a child coroutine that fails does not cancel the scope or the other
     * uploads started on it.
     */
    private val job = SupervisorJob()
    private var tmsIODispatcher: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * @param activity activity used for dialogs, location and photo storage
     */
    constructor(activity: LmeDriverActivity) {
        this.lmeActivity = activity
        // This base context is the one passed to the HTTP request.
        this.mContext = activity.baseContext
    }

    private val asyncExceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.e(Util.getTag(), "Coroutine/Async Global Exception: Unable to send freight photo", exception)
    }


    /**
     * Send DriverStopReport via HTTP POST, with FreightPhoto attached
     * @param driverRow driver sending the report; if null nothing is sent
     * @param stopId stop the report belongs to
     * @param freightPhotoBitmap photo to attach
     * @param quality compression quality of the attached photo
     * @return job showing the result dialog on the main thread
     */
    fun sendImageAsync(driverRow: RowDriver?, stopId: String?, freightPhotoBitmap: Bitmap?, quality: Int = 50): Deferred<Job> {
        // The caller awaits the Deferred to get the dialog job, which it can then join or cancel.
        return tmsIODispatcher.async(asyncExceptionHandler) {
            if (driverRow == null) {
                // Dialogs touch the UI, so they are launched on the Main dispatcher rather than
                // shown from the IO coroutine.
                val invokedJobToCancel = tmsIODispatcher.launch(Dispatchers.Main) {
                    Log.e(Util.getTag(), "Driver ID is null, aborting POST to send DriverStopReport Freight Photo")
                    Util.showDialogError(lmeActivity, "Unable to upload Freight Photo at this time.")
                }

                return@async invokedJobToCancel
            }

            val request = TmsHttpRequestK()
            // Time and GPS position are read from the activity when the report is built, not when
            // the photo was taken.
            val report = RowDriverStopReport(driverRow.id, stopId, Date(), lmeActivity.latitude, lmeActivity.longitude, lmeActivity.gpsAccuracy)

            var imageBytes: ByteArray? = null
            if (freightPhotoBitmap != null) {
                // Compression uses the given quality, 50 by default, and this is the only path
                // that continues to the upload.
                imageBytes = freightPhotoBitmap.toByteArray(quality = quality)
            } else {
                return@async tmsIODispatcher.launch(Dispatchers.Main) {
                    Log.e(Util.getTag(), "Freight Photo bitmap is null, aborting POST to send DriverStopReport Freight Photo")
                    Util.showDialogError(lmeActivity, "Unable to upload Freight Photo at this time.")
                }
            }

            // Encode Freight Photo as a Base64 String
            report.addFreightPhoto("image/jpeg", Base64.encodeToString(imageBytes, Base64.NO_WRAP))

            // Firebase analytics, logging basic image info
            if (LmeApplication.mFirebaseAnalytics != null) {
                val imageInfo = Bundle()
                // For example, quality 50 is logged as "50%".
                imageInfo.putString("IMAGE_COMPRESS", "$quality%")
                imageInfo.putString("IMAGE_SIZE", imageBytes?.size.toString())
                imageInfo.putString("IMAGE_TYPE", "image/jpeg")

                LmeApplication.mFirebaseAnalytics!!.logEvent("IMAGES_INFO", imageInfo)
            }

            val hRequest = request.postAsync(mContext, "/dispatch/$stopId/freightPhoto", report.updateXml)
            // The IO coroutine suspends here until the POST finishes, then reads only the status
            // code.
            val httpResponseCode = hRequest.await().code()
            return@async tmsIODispatcher.launch(Dispatchers.Main) {
                // Every code up to 204 counts as success: 200 and 201 show the info dialog, while
                // a code such as 404 or 500 shows the error dialog.
                if (httpResponseCode <= HttpURLConnection.HTTP_NO_CONTENT) {
                    // Upload Freight Photo successful
                    Log.d(Util.getTag(), "DriverStopReport Freight Photo uploaded successfully")
                    Util.showDialogInfo(lmeActivity, "Freight Photo uploaded successfully.")
                } else {
                    // Upload Freight Photo failed
                    Log.e(Util.getTag(), "Failed to upload DriverStopReport with Freight Photo")
                    Util.showDialogError(lmeActivity, "Freight Photo failed to upload.")
                }
            }

        }
    }

    /**
     * An IOException from createTempFile reaches the caller.
     */
    @Throws(IOException::class)
    fun createFreightPhotoFile(): File? {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // createTempFile adds its own unique characters after this prefix, so two files made in
        // the same second still get different names.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // This can be null, for example when shared storage is unavailable, and then no file is
        // created.
        val storageDir: File? = lmeActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (storageDir != null) {
            return File.createTempFile(
                    imageFileName, ".jpg", storageDir
            )
        }
        return null
    }
}
