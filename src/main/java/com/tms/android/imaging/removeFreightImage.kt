/*
 * Removes a freight image by passing its id and URI to removeImage.
 */
package com.tms.android.imaging

fun CreateImageActivity_NewUI.removeFreightImage(
    id: String,
    uri: String,
    metaInfo: ImageMetadata
) {
    removeImage(id, uri)
}
