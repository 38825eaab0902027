package com.tms.android.io

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager.getDefaultSharedPreferences
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat

import com.github.kevinsawicki.http.HttpRequest
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException
import com.tms.android.R
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.DataFormatter
import com.tms.android.lib.FileUtil
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

fun displayCacheWarningBlock(context: Context, message: String): () -> Unit = {
    // The toast is posted to Main, so callers may invoke this from background threads.
    Util_K.main.launch {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

fun displayHttpFailureDialogBlock(weakContext: WeakReference<Context>, message: String): () -> Unit = {
    // The weak reference is read only when this runs on Main, so the context may already be gone
    // by then.
    Util_K.main.launch {
        Util.showDialogError(
            weakContext.get(),
            "$message Will now attempt to use cached data."
        )
    }
}

/**
 * Gets the media store content URI of a file.
 *
 * Looks up the file's existing media store entry by its path; if there is
 * none, inserts the path and returns the URI of the new entry.
 *
 * @param file file of which to get the content URI
 * @param context app context to use
 * @return the corresponding media store content URI, or `null` if none
 */
fun contentUriForFileBlock(
    file: File?,
    context: Context
): suspend CoroutineScope.() -> Uri? = withContext@{
    Log.v(Util.getTag(), "getContentUriForFile: $file")
    var uri: Uri? = null
    if (file == null) {
        return@withContext null
    }
    val filePath = file.absolutePath
    val cursor = context.contentResolver.query(
        MediaStore.Files.getContentUri("external"),
        arrayOf(MediaStore.Files.FileColumns._ID),
        MediaStore.Files.FileColumns.DATA + "=? ",
        arrayOf(filePath),
        null
    )
    // A null or empty cursor means no media store row has this exact path, so a new entry is
    // inserted instead.
    if (cursor != null && cursor.moveToFirst()) {
        val id = cursor.getInt(
            cursor
                .getColumnIndex(
                    MediaStore.MediaColumns._ID
                )
        )
        uri = Uri
            .withAppendedPath(
                MediaStore.Files.getContentUri("external"), id.toString()
            )
    } else {
        // An empty path is never inserted, and the result then stays null.
        if (filePath.isNotEmpty()) {
            val values = ContentValues()
            values.put(MediaStore.Files.FileColumns.DATA, filePath)
            // If the insert fails and returns null, the function returns null.
            uri = context.contentResolver.insert(
                MediaStore.Files.getContentUri("external"),
                values
            )
        }
    }
    cursor?.close()
    uri
}

/**
 * Posts a new image.
 *
 * @param data image data to send; it is sent only if not empty
 */
fun postNewImageBlock(
    url: String,
    context: Context?,
    data: ByteArray
): suspend CoroutineScope.() -> HttpRequest = {
    val fullPath: String =
        HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + url)
    Log.d(Util.getTag(context), "URL: $fullPath")
    val request = HttpRequest(fullPath, "POST")
    TmsHttpRequest.setDefaultHeaders(context, request)
    // An empty array still sends the POST, but with no body and no content type.
    if (data.isNotEmpty()) {
        request.contentType("image/tiff")
        request.send(data)
    }
    // code() blocks until the response arrives. The request is returned whatever the status, so
    // callers must check it themselves.
    val requestCode = request.code()
    // Only codes above 300 are logged as errors; 300 itself is logged at debug level.
    if (requestCode > 300) {
        Log.e(
            Util.getTag(),
            "postNewImage: HTTP $requestCode: ${request.message()}"
        )
    } else {
        Log.d(
            Util.getTag(),
            "postNewImage: HTTP $requestCode: ${request.message()}"
        )
    }
    request
}

@Suppress("unused", "MemberVisibilityCanBePrivate")
class TmsHttpRequestK {
    /**
     * Any of these characters in the configured agent name makes getUserAgent fall back to
     * "stopgap", keeping the product token a single word before the "/".
     */
    private val asBadChars = arrayOf(",", ".", " ", ":", "-", "'", "\"", ";", "!", "/")

    /**
     * All io work shares this SupervisorJob, so one failed request does not cancel the others.
     * Cancelling job would stop every pending request.
     */
    private var job: Job = SupervisorJob()

    /**
     * Io Context Used for asynchronous http activity. This call doesn't block the calling thread.
     */
    private var io: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * UI work runs in its own scope with a separate SupervisorJob, so it is unaffected by job.
     */
    private var main: CoroutineScope = CoroutineScope (Dispatchers.Main + SupervisorJob())

    /**
     * The handler only sees uncaught exceptions from launch-style coroutines. Failures in async
     * blocks are rethrown by await(), and runBlocking rethrows to its caller.
     */
    companion object {
        /**
         * Used to prevent crashes around and relating to coroutines.
         */
        val tmsAsyncExceptionHandler = CoroutineExceptionHandler { _, exception ->
            Log.e(Util.getTag(), "Exception during http request to server.", exception)
        }

        // The pin decides which base url is used. With no pin stored the lookup key becomes
        // "MISSING.url". If the pin's url is empty, the general "url" preference is used instead,
        // which may be null. Because also is inline, the return inside it returns from getBaseUrl
        // itself.
        fun getBaseUrl(context: Context): String? {
            val prefs = getDefaultSharedPreferences(context)
            val pin = prefs.getString("carrierdriver.current_pin", "MISSING")
            return prefs.getString("$pin.url", "").also {
                if (it != null && it.isEmpty()) {
                    // no pin specific url stored, fall back to the general url preference
                    return getDefaultSharedPreferences(context).getString("url", null)
                }
            }
        }
    }

    /**
     * Gets a request object synchronously, should only be used on non-UI threads.
     * @param context
     * @param url Full url address with out query params
     * @param params Any query params needed
     */
    fun getBlocking(context: Context, url: String, params: Map<String, String>?) =
            getBlocking(context, url, params, null)

    /**
     * Gets a request object synchronously, should only be used on non-UI threads.
     * @param context
     * @param url Full url address with out query params
     * @param params Any query params needed
     * @param xml Nullable xml to send with the get request
     */
    fun getBlocking(context: Context, url: String, params: Map<String, String>?, xml: String? = null) =
            runBlocking(tmsAsyncExceptionHandler) {
                getHttp(context, url, params, xml, false)
            }

    /**
     * Despite the name, this overload does not block: it returns a Deferred started in io, and the
     * result and any failure are obtained through await().
     */
    fun getBlocking(context: Context, url: String, params: Map<String, String>?, xml: String? = null,
                    addReadTimeout: Boolean = false) =
            io.async(tmsAsyncExceptionHandler) {
                getHttp(context, url, params, xml, addReadTimeout)
            }

    /**
     * Executes a blocking http GET. Must be called from within a coroutine or a call to runBlocking at the top of the
     * stack.
     *
     * @param context
     * @param url Full url address with out query params
     * @param params Any query params needed
     * @param xml Nullable xml to send with the get request
     * @param addReadTimeout Optionally add a read timeout
     */
    private suspend fun getHttp(context: Context, url: String, params: Map<String, String>?, xml: String? = null,
                                addReadTimeout: Boolean = false): HttpRequest {

        // io's context carries job, so the block runs on Dispatchers.IO as a child of job rather
        // than of the calling coroutine.
        return  withContext(io.coroutineContext) {
            var httprequest: HttpRequest
            // A missing base url becomes an empty prefix, so url is then used as given.
            val fullURL = (getBaseUrl(context) ?: "") + url

            val urlWithParams = if (params == null)
                HttpRequest.append(fullURL)
            else
                HttpRequest.append(fullURL, params)
            Log.d(Util.getTag(context), "URL: $urlWithParams")
            httprequest = HttpRequest(urlWithParams, HttpRequest.METHOD_GET)
            // Headers must be set before send or code(), because once the body is written or the
            // response is read, the connection no longer accepts request properties.
            httprequest = setDefaultHeaders(context, httprequest, addReadTimeout)

            // Since GET can't take a request body, POST some XML data that way.
            if (!Util.isEmptyString(xml)) {
                Log.d(Util.getTag(context), xml)
                // The body is written only when xml is non-empty, so a plain GET opens no output
                // stream.
                httprequest.contentType("application/xml").send(xml)
            }

            // Reading the code sends the request and waits for the response. Codes above 300 are
            // logged as errors, and 300 and below at debug level.
            val statusCode = httprequest.code()
            if (statusCode > 300)
                Log.e(Util.getTag(), "get: HTTP " + statusCode + ": " + httprequest.message())
            else
                Log.d(Util.getTag(), "get: HTTP " + statusCode + ": " + httprequest.message())
            // Returning the HttpRequest object from inside the async block, so the caller can get a response
            // code as well as the response body and any headers - but the caller is responsible for throwing
            // the appropriate exceptions.
            httprequest
        }
    }

    /**
     * Executes a blocking http PUT. Must be called from within a coroutine or a call to runBlocking at the top of the
     * stack.
     *
     * @param context
     * @param url
     * @param params
     */
    fun putBlocking(context: Context, url: String, params: HashMap<String, String>?) =
            putBlocking(context, url, params, null)

    /**
     * Executes a blocking http PUT. Must be called from within a coroutine or a call to runBlocking at the top of the
     * stack.
     *
     * @param context
     * @param url
     * @param params
     * @param xml
     */
    fun putBlocking(context: Context, url: String, params: HashMap<String, String>?, xml: String? = null) =
            runBlocking(tmsAsyncExceptionHandler) {
                put(context, url, params, xml)
            }


    /**
     * Executes a NON blocking http PUT.
     *
     * @param context
     * @param url
     * @param params
     * @param xml
     */
    fun putAsync(context: Context, url: String, params: HashMap<String, String>?, xml: String? = null) =
            io.async(tmsAsyncExceptionHandler) {
                put(context, url, params, xml)
            }

    private suspend fun put(context: Context, url: String, params: HashMap<String, String>?, xml: String? = null): HttpRequest {
        return withContext(io.coroutineContext) {
            var httpRequest: HttpRequest
            val fullURL = HttpRequest.append(getBaseUrl(context) + url, params)
            Log.d(Util.getTag(context), "URL: $fullURL")
            httpRequest = HttpRequest(fullURL, HttpRequest.METHOD_PUT)
            httpRequest = setDefaultHeaders(context, httpRequest)
            if (!xml.isNullOrEmpty()) {
                httpRequest.contentType("application/xml").send(xml)
            }
            val statusCode = httpRequest.code()
            if (statusCode > 300)
                Log.e(Util.getTag(), "put: HTTP $statusCode: ${httpRequest.message()}")
            else 
                Log.d(Util.getTag(), "put: HTTP $statusCode: ${httpRequest.message()}")
            httpRequest
        }
    }

    /**
     * Executes a NON blocking http DELETE.
     *
     * @param context
     * @param url
     * @param params
     */
    fun deleteAsync(context: Context, url: String, params: HashMap<String, String>?) =
            io.async(tmsAsyncExceptionHandler) {
                delete(context, url, params)
            }

    private suspend fun delete(context: Context, url: String, params: HashMap<String, String>?): HttpRequest {
        return withContext(io.coroutineContext) {
            var httpRequest: HttpRequest
            val fullURL = HttpRequest.append(getBaseUrl(context) + url, params)
            Log.d(Util.getTag(context), "URL: $fullURL")
            httpRequest = HttpRequest(fullURL, HttpRequest.METHOD_DELETE)
            httpRequest = setDefaultHeaders(context, httpRequest)
            val statusCode = httpRequest.code()
            if (statusCode > 300)
                Log.e(Util.getTag(), "delete: HTTP $statusCode: ${httpRequest.message()}")
            else
                Log.d(Util.getTag(), "delete: HTTP $statusCode: ${httpRequest.message()}")
            // Returning the HttpRequest object from inside the async block, so the caller can get a response
            // code as well as the response body and any headers - but the caller is responsible for throwing
            // the appropriate exceptions.
            httpRequest
        }
    }

    /**
     * Executes a NON blocking POST without query params.
     *
     * @param context Requires Context
     * @param url e.g. /api/foo, relative to the base url
     * @param xml A String containing the XML that will be posted.
     */
    fun postAsync(context: Context, url: String, xml: String? = null) =
            io.async(tmsAsyncExceptionHandler) {
                post(context, url, null, xml)
            }

    fun postBlocking(context: Context, url: String, xml: String) =
        runBlocking(tmsAsyncExceptionHandler) {
            post(context, url, null, xml)
        }


    /**
     * Base post functionality, for internal use only.
     *
     * @param context Requires Context
     * @param url e.g. /api/foo, relative to the base url
     * @param params The request params in a hash map. This is an optional argument.
     * @param xml The request xml payload.
     *
     */
    private suspend fun post(context: Context, url: String, params: HashMap<String, String>?, xml: String?): HttpRequest {
        return withContext(io.coroutineContext) {
            // Null and empty params both give the bare url with no query string.
            val fullURL = if (params.isNullOrEmpty())
                HttpRequest.append(getBaseUrl(context) + url)
            else
                HttpRequest.append(getBaseUrl(context) + url, params)
            Log.d(Util.getTag(context), "URL: $fullURL")
            // No status is read here, so the connection is made when the caller first reads the
            // code or body.
            HttpRequest(fullURL, HttpRequest.METHOD_POST).run {
                setDefaultHeaders(context, this)
            }.also {
                if (!Util.isEmptyString(xml)) it.contentType("application/xml").send(xml)
            }
        }
    }

    fun loginAsync(context: Context, userName: String, password: String) =
            io.async(tmsAsyncExceptionHandler) {
                login(context, userName, password)
            }
    
    private suspend fun login(context: Context, userName: String, password: String) =
        withContext(io.coroutineContext){
            HttpRequest(getBaseUrl(context) + "/users/login", HttpRequest.METHOD_POST).run {
                // basic() replaces any Authorization header set by setDefaultHeaders, so login
                // always uses the supplied credentials.
                setDefaultHeaders(context, this).basic(userName, password)
            }.apply {
                val statusCode = this.code()
                if (statusCode > 300)
                Log.e(Util.getTag(), "login: HTTP $statusCode: ${this.message()}")
                else
                Log.d(Util.getTag(), "login: HTTP $statusCode: ${this.message()}")

            }
        }
    /**
     *
     * @param context
     * @param url
     * @param params
     * @param ext
     */
    fun getFileToUriAsync(context: Context, url: String, params: Map<String, String>, ext: String) =
            io.async(tmsAsyncExceptionHandler) {
                getFileToUri(context, url, params, null, ext, null, HttpRequest.METHOD_GET)
            }

    private suspend fun getFileToUri(context: Context, url: String, params: Map<String, String>?,
                                     fileName: String?, ext: String?, xml: String?, requestMethod: String,
                                     throwOnDownloadFailure: Boolean = false) : Uri? {

        return withContext(io.coroutineContext) {
            try {
                val file = getFile(context, url, params, fileName, ext, xml, requestMethod, throwOnDownloadFailure)
                getContentUriForFile(context, file)
            }catch (e: HttpRequestException) {
                // HttpRequestException is unchecked; it is wrapped in a plain Exception so callers
                // of the Deferred see a generic Exception.
                Log.e(Util.getTag(), "Caught HttpRequest.HttpRequestException, rethrowing", e)
                throw Exception(e)
            }
        }

    }

    /**
     * Executes a blocking getFile
     *
     * @param context
     * @param url
     * @param params
     * @param fileName
     * @param ext One of "bmp", "gif", "jpg", "pdf", "png", "tiff" used as the extension of the file
     *            we make.
     * @param xml
     * @param requestMethod
     * @return
     * @throws Exception Covers network errors
     */
    @Suppress("SameParameterValue")
    private suspend fun getFile(context: Context, url: String, params: Map<String, String>?, fileName: String?,
                                ext: String?, xml: String?, requestMethod: String, throwOnDownloadFailure: Boolean = false): File? {

        return withContext(io.coroutineContext) {
            try {
                val httpRequest = getFileWithExt(context, url, params, ext, xml, requestMethod)
                val statusCode = httpRequest.code()
                if (statusCode > 300)
                    Log.e(Util.getTag(), "getFile: HTTP $statusCode: ${httpRequest.message()}")
                else
                    Log.d(Util.getTag(), "getFile: HTTP $statusCode: ${httpRequest.message()}")
                // Only 400 and above count as a download failure. A 3xx body is still written to
                // the file.
                if (statusCode >= 400) {
                    Log.d(Util.getTag(context), "Unable to download file.")
                    if (throwOnDownloadFailure) {
                        val errorResponse = httpRequest.body()
                        throw FileDownloadException(errorResponse)
                    } else
                        return@withContext null
                }
                val fileUtil = FileUtil(context)
                if (!fileUtil.verifyFileDirectoryExists()) {
                    throw IOException("Unable to create directory for: " + fileUtil.FILEPATH)
                }
                var imageFileExtension = ext
                // With no ext given, the extension comes from the response Content-Type: "svg" if
                // it mentions svg, otherwise "png".
                if (imageFileExtension.isNullOrEmpty()) {
                    val contentType = httpRequest.contentType()
                    imageFileExtension = if (contentType.contains("svg"))
                        "svg"
                    else
                        "png"
                }
                val outputStream = fileUtil.createFileOutputStream(ext = imageFileExtension)
                val bytes = httpRequest.bytes()
                fileUtil.writeToFileOutputStream(bytes, outputStream)
                Log.i(Util.getTag(context), "File closed")
                // A supplied fileName gets the extension appended with no separator, so it must
                // end with its own dot, e.g. "report." + "pdf" gives "report.pdf". Without a name,
                // "tmp" + datetime + "." + ext is used.
                fileUtil.createFileFromFilePath(child = (if (Util.isEmptyString(fileName)) "tmp" + fileUtil.datetimeString + "." else fileName) + imageFileExtension)
            } catch (ex: IOException) {
                Log.i(Util.getTag(context), "Unable to download file")
                Log.i(Util.getTag(context), ex.message ?: "ex.getMessage() is null")
                null
            }
        }
    }

    /**
     * Executes a non-blocking http request returning a file of any image type i.e. pdf, tiff, etc.
     *
     * @param context Context
     * @param url URL of the image
     * @param params query parameters
     * @param ext Valid options are bmp, gif, jpg, pdf, png, tiff. Or leave null for auto detection.
     * @param xml An xml document to send as part of the post data
     */
    private suspend fun getFileWithExt(context: Context, url: String, params: Map<String, String>?,
                                       ext: String?, xml: String?, requestMethod: String): HttpRequest {
        return withContext(io.coroutineContext) {
            val fullURL = if (params == null)
                HttpRequest.append(getBaseUrl(context) + url)
            else
                HttpRequest.append(getBaseUrl(context) + url, params)
            Log.d(Util.getTag(context), "URL: $fullURL")
            HttpRequest(fullURL, requestMethod).run {
                val httpRequest = setDefaultHeaders(context, this)
                // Only the six listed extensions set an Accept header. Null or any other value
                // leaves Accept unset.
                when (ext) {
                    "bmp" -> httpRequest.header(HttpRequest.HEADER_ACCEPT, "image/bmp")
                    "gif" -> httpRequest.header(HttpRequest.HEADER_ACCEPT, "image/gif")
                    "jpg" -> httpRequest.header(HttpRequest.HEADER_ACCEPT, "image/jpeg")
                    "pdf" -> httpRequest.header(HttpRequest.HEADER_ACCEPT, "application/pdf")
                    "png" -> httpRequest.header(HttpRequest.HEADER_ACCEPT, "image/png")
                    "tiff" -> httpRequest.header(HttpRequest.HEADER_ACCEPT, "image/tiff")
                }
                httpRequest
            }.apply {
                if (!Util.isEmptyString(xml)) {
                    Log.d(Util.getTag(context), xml)
                    contentType("application/xml").send(xml)
                }
                val statusCode = code()
                if (statusCode > 300)
                    Log.e(Util.getTag(), "getFileWithExt: HTTP $statusCode: ${message()}")
                else
                    Log.d(Util.getTag(), "getFileWithExt: HTTP $statusCode: ${message()}")
            }
        }
    }

    private suspend fun getContentUriForFile(context: Context, file: File?) : Uri? {
        // The block is built first and then run on io.
        return withContext(io.coroutineContext, contentUriForFileBlock(file, context))
    }

    /**
     * Executes a NON blocking HTTP GET with cached storage of the results.
     *
     * @param context The caller context.
     * @param url The URL to request against.
     */
    fun getWithCachingAsync(context: Context?, url: String, params: Map<String, String>? = null) =
            io.async(tmsAsyncExceptionHandler) {
                getWithCaching(context, url, params, null, null)
            }

    /**
     * Executes a blocking HTTP GET with cached storage of the results.
     *
     * @param context
     * @param url
     * @param params
     * @param millisBeforeRetry How long to cache results.
     * @return
     */
    private suspend fun getWithCaching(context: Context?, url: String, params: Map<String, String>?,
                                       xml: String? = null, millisBeforeRetry: Int? = null)
    : String? {
        // Online calls inside the refresh window and all offline calls skip the network and read
        // the disk cache. With millisBeforeRetry 60000, calls in the minute after a fetch are
        // served from cache. When it is null no window is stored, so every online call goes to the
        // network.
        return withContext(io.coroutineContext) {
            var result: String?
            if (context == null)
                return@withContext null
            val prefs = getDefaultSharedPreferences(context)
            val dc = DiskBasedCache.getInstance(context)
            var foundCached = false
            if (!Util.isNetworkConnected(context))
                foundCached = true
            else {
                // The preference holds the end of the refresh window in epoch millis. Zero means
                // no window is set. Once the window has passed, the key is removed and a fresh
                // fetch follows.
                val refreshDateTime = prefs.getLong("CacheRefreshDateTime.$url", 0)
                if (refreshDateTime != 0L) {
                    val calRefreshTime = GregorianCalendar()
                    calRefreshTime.timeInMillis = refreshDateTime
                    if (Date().before(calRefreshTime.time)) {
                        foundCached = true
                    } else {
                        prefs.edit().remove("CacheRefreshDateTime.$url").apply()
                        foundCached = false
                    }
                }
            }
            if (!foundCached) {
                try {
                    // The window is stored before the request is made, so a failed request still
                    // suppresses retries until the window ends.
                    if (millisBeforeRetry != null) {
                        val calRefreshTime = GregorianCalendar()
                        calRefreshTime.add(Calendar.MILLISECOND, millisBeforeRetry)
                        prefs.edit().putLong("CacheRefreshDateTime.$url", calRefreshTime.time.time)
                                .apply()
                    }
                    // With four arguments this resolves to the runBlocking overload, so the
                    // current IO thread waits here for the response.
                    val httpRequest = getBlocking(context, url, params, xml)
                    val status = httpRequest.code()
                    val statusMessage = httpRequest.message()
                    val body = httpRequest.body()
                    // Only a non-empty body with a status below 400 is cached. Entries are keyed
                    // by url alone, so calls that differ only in params share one entry.
                    if (!httpRequest.isBodyEmpty() && status < 400) {
                        val cacheEntry = DiskBasedCache.createCacheEntry(body)
                        dc.put(url, cacheEntry)
                        return@withContext body
                    } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        dc.clear()
                        return@withContext null
                    } else {
                        result = buildHttpCodeMessage(null, status, statusMessage, body)
                        Log.e(Util.getTag(), result)
                        // The context is passed weakly so the pending dialog coroutine does not
                        // hold it.
                        displayHttpFailureDialog(WeakReference<Context>(context), result)
                        // Falls through to the cached entry below.
                    }
                } catch (he: HttpRequestException) {
                    Log.e(Util.getTag(context), "Unable to get data. Attempting to use cache. ", he)
                }
            }
            val entry = dc[url]
            if (entry != null) {
                try {
                    Log.d(Util.getTag(), "getWithCaching(): Network or server unavailable, using cached data")
                    result = String(entry.data, StandardCharsets.UTF_8)
                } catch (e: UnsupportedEncodingException) {
                    result = "Unable to decode cached data."
                    Log.e(Util.getTag(), result, e)
                    displayCacheWarning(context, result)
                }
            } else {
                // This message is returned as the result, in the same String slot as a response
                // body.
                result = "Unable to get data and cached data unavailable."
                displayCacheWarning(context, result)
            }
            result
        }
    }

    /**
     * non-blocking dialog to display http failure
     *
     * @param weakContext
     * @param message
     */
    private fun displayHttpFailureDialog(weakContext: WeakReference<Context>, message: String) {
        // Dialogs run in the main scope so they are shown on the main thread. The caller does not
        // wait for them.
        main.launch{
            displayHttpFailureDialogBlock(weakContext, message)()
        }
    }

    /**
     * non-blocking display of a cache warning
     *
     * @param context
     * @param message
     */
    private fun displayCacheWarning(context: Context, message: String) {
        main.launch{
            displayCacheWarningBlock(context, message)()
        }
    }

    /**
     * The timeout is kept as a string preference in milliseconds, defaulting to 30000, i.e. 30 s.
     * A non-numeric value makes parseInt throw NumberFormatException.
     */
    private fun getTimeout(context: Context): Int {
        val timeout = getDefaultSharedPreferences(context)
            .getString("timeout", "30000")
        return Integer.parseInt(timeout ?: "30000")
    }

    /**
     * Adds the default headers to the request. When a current pin is set, the pin specific
     * headers are added instead, i.e. its auth token to the Authorization header.
     *
     * @param context
     * @param request
     * @return returns the request object with the added headers
     */
    private fun setDefaultHeaders(context: Context, request: HttpRequest, addReadTimeout: Boolean = false): HttpRequest {
        // Compression and timeouts are applied before the pin check, so the read timeout holds on
        // both paths, and the pin overload repeats the compression and connect timeout.
        val headerMap = HashMap<String, String>()

        // Setting compression header
        request.acceptGzipEncoding().uncompress(true)

        request.connectTimeout(getTimeout(context))

        if(addReadTimeout) request.readTimeout(getTimeout(context))

        val prefs = getDefaultSharedPreferences(context)
        val pin = prefs.getString("carrierdriver.current_pin", "")

        // With a pin set, the token and company id come from the "$pin." preferences. Without a
        // pin, they come from "deviceId" and Util.getCompanyId.
        if (pin != null && pin.isNotEmpty()) return setDefaultHeaders(pin, context, request)
        val authToken = prefs.getString("deviceId", "")
        // An empty token sends no Authorization header at all.
        if (!Util.isEmptyString(authToken)) {
            request.authorization("Token $authToken")
        }
        Log.d(Util.getTag(), "setDefaultHeaders: user-agent:[" + getUserAgent(context) + "], company:[" + Util.getCompanyId(context) + "]")
        headerMap["User-Agent"] = getUserAgent(context)
        headerMap["X-com.mcleodsoftware.CompanyID"] = Util.getCompanyId(context)
        request.headers(headerMap)
        return request
    }

    private fun setDefaultHeaders(pin: String, context: Context, request: HttpRequest): HttpRequest {
        val headerMap = HashMap<String, String>()

        // Setting compression header
        request.acceptGzipEncoding().uncompress(true)

        request.connectTimeout(getTimeout(context))

        val prefs = getDefaultSharedPreferences(context)
        val authToken = prefs.getString("$pin.auth_token", "")
        if (!Util.isEmptyString(authToken)) {
            request.authorization("Token $authToken")
        }
        Log.d(Util.getTag(), "setDefaultHeaders: user-agent:[" + getUserAgent(context) + "], company:[" + prefs.getString("$pin.cust_company_id", "") + "]")
        headerMap["User-Agent"] = getUserAgent(context)
        val company = prefs.getString("$pin.cust_company_id", "")
        if (company != null)
            headerMap["X-com.mcleodsoftware.CompanyID"] = company
        else {
            Log.e(Util.getTag(), "Unable to retrieve pin: [$pin], for Default Header")
        }
        request.headers(headerMap)
        return request
    }

    /**
     * The result looks like "Name/1.2.34 (device; model; Android 30;)" for versionName "1.2" and
     * version code 34. If the package lookup fails, the version part becomes ".0".
     */
    private fun getUserAgent(context: Context): String {
        var packageVersionName = ""
        var packageInfo: PackageInfo
        var packageVersionCode = 0
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            // The long version code is narrowed to Int, so only its low 32 bits are kept.
            packageVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
            packageVersionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        var baseUA = context.resources.getString(R.string.user_agent_name)

        // Once replaced by "stopgap", which holds none of these characters, no later iteration
        // changes it again.
        for ( badchar in asBadChars) {
            if (baseUA.contains(badchar)) {
                Log.e(Util.getTag(context), "The string [${baseUA}] cannot be used as a user agent. Defaulting to 'stopgap'.")
                baseUA = "stopgap"
            }
        }

        return (baseUA
                + "/"
                + packageVersionName
                + "."
                + packageVersionCode
                + " ("
                + Build.DEVICE
                + "; "
                + Build.MODEL
                + "; "
                + "Android "
                + Build.VERSION.SDK_INT
                + ";"
                + ")")
    }

    /**
     * Executes a NON blocking getFile
     *
     * @param context
     * @param url The full url to the file.
     * @param params Allow GET params
     * @param ext One of "bmp", "gif", "jpg", "pdf", "png", "tiff" used as the extension of the file
     *            we make.
     * @returns a file alias
     */
    @Deprecated("Experimental & Untested")
    private fun getFile(context: Context, url: String, params: Map<String, String>?, ext: String) = getFile(context, url, params, null, ext, null)

    /**
     * Executes a NON blocking getFile
     *
     * @param context
     * @param url
     * @param params
     * @param fileName
     * @param ext " One of "bmp", "gif", "jpg", "pdf", "png", "tiff"
     * @param xml NullAble xml to send in post request.
     */
    @Deprecated("Experimental & Untested")
    private fun getFile(context: Context, url: String, params: Map<String, String>?, fileName: String?,
                ext: String?, xml: String?) =
            io.async(tmsAsyncExceptionHandler) {
                getFile(context, url, params, fileName, ext, xml, HttpRequest.METHOD_GET)
            }

    /**
     * Blocking operation to get a Report from the REST endpoint.
     *
     * @param context
     * @param path
     * @param params
     * @return
     */
    @Deprecated("Experimental & Untested")
    private suspend fun getReport(context: Context, path: String, params: Map<String, Any?>?) : Uri? {
        val url = buildUrl(context, path, params)
        Log.d(Util.getTag(context), "url=$url")
        var httpRequest = HttpRequest(url, HttpRequest.METHOD_GET)
        httpRequest = setDefaultHeaders(context, httpRequest)

        httpRequest.header("Accept", "application/pdf")

        val statusCode = httpRequest.code()
        // Any status of 300 or more throws with the response body as the message.
        if (statusCode >= 300) {
            val errorResponse = httpRequest.body(StandardCharsets.UTF_8.toString())
            throw Exception(errorResponse)
        } else {
            val fileUtil = FileUtil(context)
            if (!fileUtil.verifyFileDirectoryExists()) {
                throw IOException("Unable to create directory for: " + fileUtil.FILEPATH)
            }
            val file = File(fileUtil.FILEPATH, "report.pdf")
            val outputStream = fileUtil.createFileOutputStream(ext = "pdf")
            val bytes = httpRequest.bytes()
            fileUtil.writeToFileOutputStream(bytes, outputStream)
            return getContentUriForFile(context, file)
        }
    }

    /**
     * Builds a url for HTTP GET calls.
     *
     * @param context
     * @param path
     * @param params
     */
    @Deprecated("Experimental & Untested")
    private fun buildUrl(context: Context, path: String, params: Map<String, Any?>?): String {
        val sb = StringBuilder()
        sb.append(getBaseUrl(context))
        sb.append(path)

        // Null values are skipped entirely. Dates go through DataFormatter.dateXmlConvert, and
        // Booleans become "Y" or "N". For {a=true, b=null, c="x y"} the query is "?a=Y&c=x+y".
        if (params != null && !params.isEmpty()) {
            var firstParam = true

            for ((key, rawValue) in params) {
                if (rawValue != null) {
                    val value = if (rawValue is Date)
                        DataFormatter.dateXmlConvert(rawValue)
                    else if (rawValue is Boolean)
                        if (rawValue) "Y" else "N"
                    else
                        rawValue.toString()
                    // "?" goes before the first appended pair only, so skipped nulls do not
                    // consume it.
                    sb.append(if (firstParam) "?" else "&")
                    sb.append(urlEncode(key))
                    sb.append("=")
                    sb.append(urlEncode(value))
                    firstParam = false
                }
            }
        }

        return sb.toString()
    }

    /**
     * Encoder.
     *
     * @param param
     * @return
     */
    @Deprecated("Experimental & Untested")
    private fun urlEncode(param: String): String {
        // Form encoding turns a space into "+" and escapes reserved characters such as "&" and
        // "=".
        return URLEncoder.encode(param, StandardCharsets.UTF_8.toString())
    }

    @Deprecated("Experimental & Untested")
    private fun put(context: Context, url: String, xml: String): HttpRequest {
        var httpRequest: HttpRequest
        val fullURL = HttpRequest.append(getBaseUrl(context) + url)
        Log.d(Util.getTag(context), "URL: $fullURL")
        httpRequest = HttpRequest(fullURL, HttpRequest.METHOD_PUT)

        httpRequest = setDefaultHeaders(context, httpRequest)

        if (!xml.isNullOrEmpty()) {
            httpRequest.contentType("application/xml").send(xml)
        }
        val statusCode = httpRequest.code()
        if (statusCode > 300)
            Log.e(Util.getTag(), "put: HTTP $statusCode: ${httpRequest.message()}")
        else
            Log.d(Util.getTag(), "put: HTTP $statusCode: ${httpRequest.message()}")
        return httpRequest
    }

    @Deprecated("Experimental & Untested")
    private fun deleteOld(context: Context, url: String, params: HashMap<String, String>?): HttpRequest {
        val httpRequest: HttpRequest
        val fullURL = if (params == null)
            HttpRequest.append(getBaseUrl(context) + url)
        else
            HttpRequest.append(getBaseUrl(context) + url, params)

        Log.d(Util.getTag(context), "URL: $fullURL")
        httpRequest = HttpRequest(fullURL, HttpRequest.METHOD_DELETE)
        setDefaultHeaders(context, httpRequest)
        val statusCode = httpRequest.code()
        if (statusCode > 300)
            Log.e(Util.getTag(), "delete: HTTP $statusCode: ${httpRequest.message()}")
        else
            Log.d(Util.getTag(), "delete: HTTP $statusCode: ${httpRequest.message()}")
        return httpRequest
    }

    /**
     * Takes a mess of html and extracts the root cause field.
     *
     * @param html
     * @return
     */
    @Deprecated("Experimental & Untested")
    private fun cleanErrorResponse(html: String): String {
        Log.d(Util.getTag(ContextWrapper.CONTEXT), html)
        var errorResponseClean: String = html
        // The text from after the marker up to the next newline is returned. Without the marker,
        // the input is returned unchanged.
        if (html.contains("<b>root cause</b> <pre>")) {
            val start = html.indexOf("<b>root cause</b> <pre>") + "<b>root cause</b> <pre>".length
            val end = html.indexOf("\n", start)
            errorResponseClean = html.substring(start, end)
        }
        return errorResponseClean
    }

    /**
     * The upload runs in io and is returned as a Deferred.
     */
    fun postNewImageAsync(context: Context?, url: String, data: ByteArray) =
        io.async(tmsAsyncExceptionHandler){
            postNewImage(context, url, data)
        }

    suspend fun postNewImage(context: Context?, url: String, data: ByteArray) =
        withContext(io.coroutineContext, postNewImageBlock(url, context, data))
}
