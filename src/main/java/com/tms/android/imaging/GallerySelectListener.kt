/*
 * Dialog click listener that holds a chosen bitmap and its optional URI and, on any button, passes
 * both with the activity to addImageUsingGallerySelect.
 */
package com.tms.android.imaging

import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri

class GallerySelectListener internal constructor(
    private val selectedBitmap: Bitmap,
    private val imageUri: Uri?,
    private val activity: CreateImageActivity_NewUI,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        activity.addImageUsingGallerySelect(
            activity,
            selectedBitmap,
            imageUri
        )
    }
}
