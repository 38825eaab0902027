/*
 * Holds image-capture helpers: it fetches and decrypts a license key for the imaging SDK on a
 * background coroutine, builds TIFF metadata tags, writes bitmaps to JPEG files and turns stored
 * metadata URIs back into File objects. The license path runs getGalleroLicenseKeyAsync into
 * getGalleroLicenseKey on an IO scope tied to a SupervisorJob, so one failed child does not cancel
 * other work started from the same instance. A decrypted key is kept in default shared preferences
 * under "GalleroApiKey". saveBitmapToUri wraps saveBitmapToFile, which names each file from
 * format_DAY.
 */
package com.tms.android.lib

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.R
import com.tms.android.carrierdrivers.PINUtil
import com.tms.android.general.StringEncrypter
import com.tms.android.imaging.ImageMetadata
import com.tms.android.io.TmsHttpRequest
import com.tms.android.models.RowUsers
import io.gallero.sdk.tiff.model.TIFFImageWriterUserDefinedField
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ImageUtilK {
    private var job = SupervisorJob()
    private var tmsDispatcher = CoroutineScope(Dispatchers.IO + job)
    /**
     * Gives second-level, sortable-looking file suffixes, so two images saved within the same
     * second get the same name and the later write replaces the earlier file.
     */
    private var format_DAY: DateFormat = SimpleDateFormat("MM-dd-yyyy-HH-mm-ss")

    /**
     * Callers must await the Deferred; it yields null when there is neither a user nor any PIN, or
     * when fetching or decrypting fails.
     */
    fun getGalleroLicenseKeyAsync(context: Context, isLTL: Boolean = false) : Deferred<String?> = tmsDispatcher.async(asyncExceptionHandler) {
        getGalleroLicenseKey(context, isLTL)
    }

    /**
     * Runs on the IO dispatcher under the class's job, so the network call and the preference
     * write stay off the main thread.
     */
    private suspend fun getGalleroLicenseKey(context: Context, isLTL: Boolean): String? = withContext(tmsDispatcher.coroutineContext) {
        var mDecryptedGalleroKey: String? = null
        val mUser = RowUsers.getCurrentUser()
        val routerUrl = PINUtil(context).getRouterServiceUrl()
        val currentPIN: String?
        if (!isLTL) {
            val pinUtil = PINUtil(context)
            val defaultPinExists = pinUtil.hasAnyPINs()
            currentPIN = pinUtil.getCurrentPIN()
            // Only the non-LTL path stops early; in LTL mode the request is still made even
            // without a logged-in user.
            if (mUser == null && !defaultPinExists) {
                return@withContext mDecryptedGalleroKey
            }
        } else {
            currentPIN = null
        }
        val scac = TmsHttpRequest.getBaseUrl(context)
        val companyId = Util.getCompanyId(context)
        val environment = context.resources.getString(R.string.GALLERO_LICENSE_ENVIRONMENT_KEY)
        // With no user and PIN "1234" this gives "carrierdriver-1234"; in LTL mode with no user
        // the null PIN is interpolated as the text "null".
        val userId = mUser?.id ?: "carrierdriver-$currentPIN"
        Log.d(Util.getTag(), "GetGalleroLicenseKeyTask: scac: $scac, companyId: $companyId, userId: $userId, environment: $environment")
        try {
            // Each query value is URL-encoded as UTF-8, but routerUrl is used as returned.
            val galleroLicenseKeyUrl = "$routerUrl/licensing/galleRo?scac=${URLEncoder.encode(scac, "UTF-8")}&companyId=${URLEncoder.encode(companyId, "UTF-8")}&userId=${URLEncoder.encode(userId, "UTF-8")}&environment=${URLEncoder.encode(environment, "UTF-8")}"
            val request = HttpRequest(galleroLicenseKeyUrl, HttpRequest.METHOD_GET)
            Log.i(Util.getTag(), request.url().toString())
            TmsHttpRequest.setDefaultHeaders(context, request)
            request.contentType("application/xml")
            // body() sends the request and reads the whole response as a string.
            val encryptedGalleroKey: String? = request.body()
            Log.d(Util.getTag(), "GetGalleroLicenseKeyTask: encryptedGalleroKey: $encryptedGalleroKey")
            // The decryption key is derived from the request parameters plus a fixed suffix
            val decryptionKey: String = scac + companyId + userId + "GALLERO_KEY_SALT_PLACEHOLDER"
            // The scac, companyId and userId here must be the same values sent in the URL, or
            // decryption yields nothing usable and the catch leaves the result null.
            val encrypter = StringEncrypter("DESede", decryptionKey)
            mDecryptedGalleroKey = encrypter.decrypt(encryptedGalleroKey)
        } catch (e: Exception) {
            Log.e(Util.getTag(), "Unable to retrieve Gallero license key", e)
        }
        if (mDecryptedGalleroKey != null) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putString("GalleroApiKey", mDecryptedGalleroKey)
            // commit writes synchronously, which this IO-bound coroutine can afford.
            editor.commit()
        } else {
            Log.e(Util.getTag(), "Null API key found. Unable to capture images.")
        }

        return@withContext mDecryptedGalleroKey
    }

    /**
     * Each number passed with a field is the TIFF tag ID matching the name given with it.
     */
    fun getTiffTags(currentTimeMillis: Long, appName: String, versionCode: String): List<TIFFImageWriterUserDefinedField> {
        val fields: MutableList<TIFFImageWriterUserDefinedField> = ArrayList()
        try {
            val software = "Acme $appName $versionCode"
            fields.add(TIFFImageWriterUserDefinedField.fieldWithStringValue(software, "Software", 305))
        } catch (e: Exception) {
            Log.e(Util.getTag(), "Unable to identify version of app for TIFF tags.", e)
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        // Uses a 12-hour clock with an AM/PM marker and the device's time-zone name, for example
        // "02:07PM" followed by the zone.
        val sdf = SimpleDateFormat("MM/dd/yyyy hh:mmaaa z")
        val dateTaken = sdf.format(calendar.time)
        fields.add(TIFFImageWriterUserDefinedField.fieldWithStringValue(dateTaken, "DateTime", 306))
        val user = RowUsers.getCurrentUser()
        // Images captured with no logged-in user are tagged "not-logged-in".
        val userId = user?.id ?: "not-logged-in"
        fields.add(TIFFImageWriterUserDefinedField.fieldWithStringValue(userId, "Artist", 315))
        val make = Build.BRAND
        fields.add(TIFFImageWriterUserDefinedField.fieldWithStringValue(make, "Make", 271))
        val model = Build.DEVICE + " " + Build.MODEL
        fields.add(TIFFImageWriterUserDefinedField.fieldWithStringValue(model, "Model", 272))
        return fields
    }

    fun saveBitmapToUri(context: Context, bitmap: Bitmap?, current_DAY: Date, galleRoFolder: File): Uri? {
        var pic_uri: Uri? = null
        try {
            // An IOException from the save is printed and turns into a null Uri.
            pic_uri = Uri.fromFile(saveBitmapToFile(context, bitmap, current_DAY, galleRoFolder))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return pic_uri
    }

    @Throws(IOException::class)
    fun saveBitmapToFile(context: Context, bitmap: Bitmap?, current_DAY: Date, galleRoFolder: File): File {
        val format = format_DAY.format(current_DAY)
        val tempFile: File
        // Falls back to the app's external documents folder when the target folder neither exists
        // nor can be created.
        tempFile = if (galleRoFolder.exists() || galleRoFolder.mkdirs()) {
            File(galleRoFolder, "TMS_SBIO_IMAGE_$format.jpg")
        } else {
            File(context.getExternalFilesDir(FileUtil.DIR_DOCUMENTS), "TMS_SBIO_IMAGE_$format.jpg")
        }
        val bytes = ByteArrayOutputStream()
        // A null bitmap skips compression, so an empty file is still written; quality 100 is the
        // least-lossy JPEG setting.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val byteArray = bytes.toByteArray()
        // use closes the stream even when the write throws.
        FileOutputStream(tempFile).use { fo ->
            fo.write(byteArray)
            fo.flush()
        }
        return tempFile
    }

    fun metadataToFile(imageMetadataList: List<ImageMetadata>): ArrayList<File> {
        val fileList = ArrayList<File>()
        for (metadata in imageMetadataList) {
            val uri = metadata.uri
            // Only the path part of each URI is kept, so scheme and query are dropped.
            val parsedUri = Uri.parse(uri)
            val path = parsedUri.path
            val file = File(path)
            fileList.add(file)
        }
        return fileList
    }

    /**
     * Logs any exception handed to it with the shared tag.
     */
    private val asyncExceptionHandler = object: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(Util.getTag(), "Coroutine/Async Global Exception: Unable to process ImageUtil.", exception)
        }
    }
}
