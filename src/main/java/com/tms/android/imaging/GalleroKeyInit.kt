/*
 * Waits for the Gallero license key, then launches finishInitWithGalleroKey with it on the
 * activity's main scope; a null key is logged and reported in an error dialog instead.
 */
package com.tms.android.imaging

import android.util.Log

import com.tms.android.lib.ImageUtilK
import com.tms.android.lib.Util

import kotlinx.coroutines.launch

suspend fun CreateImageActivity_NewUI.initGalleroKeyAsync() {
    ImageUtilK().getGalleroLicenseKeyAsync(this@initGalleroKeyAsync).await()?.let { itApiKey ->
        main.launch {
            finishInitWithGalleroKey(itApiKey)
        }
    } ?: run {
        Log.e(Util.getTag(), "Null API key returned from Async Task")
        Util.showDialogError(
            this@initGalleroKeyAsync,
            "Unable to retrieve necessary API key for image capture. Please contact your support representative."
        )
    }
}
