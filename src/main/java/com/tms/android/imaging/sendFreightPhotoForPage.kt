/*
 * Sends a freight photo from the activity by passing its image metadata and XML body to
 * sendFreightPhotoAsync.
 */
package com.tms.android.imaging

import android.graphics.pdf.PdfRenderer
import kotlin.jvm.internal.Ref

internal suspend fun CreateImageActivity_NewUI.sendFreightPhotoForPage(
    metadata: ImageMetadata,
    freightPhotoXml: String,
    @Suppress("unused") pages: List<PdfRenderer.Page>?,
    @Suppress("unused") currentPage: Ref.IntRef
) {
    sendFreightPhotoAsync(metadata, freightPhotoXml)
}
