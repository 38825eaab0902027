@file:JvmName("TmsHttpRequestK")

package com.tms.android.io

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun displayCacheWarning(context: Context, message: String) {
    // The toast is posted to Main, so callers may invoke this from background threads.
    Util_K.main.launch {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

fun displayHttpFailureDialog(weakContext: WeakReference<Context>, message: String) {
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
suspend fun getContentUriForFile(
    file: File?,
    context: Context
): Uri? = withContext(Dispatchers.IO) {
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
    uri
}

/**
 * Posts a new image.
 *
 * @param data image data to send; it is sent only if not empty
 */
suspend fun postNewImage(
    url: String,
    context: Context,
    data: ByteArray
): HttpRequest = withContext(Dispatchers.IO) {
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
