/*
 * Handles a dialog click by fetching the Gallero license key in the activity's io scope, then
 * finishing initialization with it on the main scope, or logging and showing an error dialog if
 * the key is null.
 */
package com.tms.android.imaging

import android.content.DialogInterface
import android.util.Log

import com.tms.android.lib.ImageUtilK
import com.tms.android.lib.Util

import kotlinx.coroutines.launch

class GalleroKeyDialogListener internal constructor(private val activity: CreateImageActivity_NewUI) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        activity.io.launch {
            val apiKey = ImageUtilK().getGalleroLicenseKeyAsync(activity).await()
            (apiKey?.let {
                // Launched, not awaited, so the io coroutine ends right after scheduling it.
                activity.main.launch {
                    activity.finishInitWithGalleroKey(it)
                }
            } ?: run {
                Log.e(Util.getTag(), "Null API key returned from Async Task")
                Util.showDialogError(
                    activity,
                    "Null API key found. Unable to capture images. Please contact your support representative."
                )
            })
        }
    }
}
