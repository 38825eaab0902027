/*
 * Builds one multi-page TIFF from the captured page images and hands it to the activity for
 * upload. run() turns the page metadata into files and writes them with the Gallero TIFF writer.
 * The writer uses binarization, CCITT Group 4 compression, the activity's DPI, and tags built from
 * the start time, the app name and the version code. A writer failure or any exception leaves the
 * success flag false, so an error dialog is shown on the main scope and the task stops. On success
 * the activity's image total is raised and sendImageTask is called.
 */
package com.tms.android.imaging

import android.util.Log
import com.tms.android.R
import com.tms.android.lib.FileUtil
import com.tms.android.lib.ImageUtilK
import com.tms.android.lib.Util
import com.tms.android.models.DocumentType
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.tiff.TIFFWriter
import io.gallero.sdk.tiff.model.TIFFImageWriterCompressionOptions
import io.gallero.sdk.tiff.model.TIFFImageWriterParameters
import kotlinx.coroutines.launch
import java.io.File

internal class CompileAndSendTiffTask(
    private val activity: CreateImageActivity_NewUI,
    private val pageMetadataList: ArrayList<ImageMetadata>,
    private val doctype: DocumentType,
    private val doctypeSectionUUID: String?
) {
    suspend fun run() {
        // Null when the activity has no galleroSDK; fileSuccess then stays false and the error
        // path runs.
        val tiffWriter: TIFFWriter? = activity.galleroSDK?.tiffWriter()
        // Write the Intermediate TIFF File //
        var fileSuccess = false
        var tiffFile: File? = null
        try {
            val startTime = System.currentTimeMillis()
            val tiffDir = File(
                activity.getExternalFilesDir(FileUtil.DIR_DOCUMENTS),
                FileUtil.DIR_GALLERO
            )
            //Create the filename
            tiffFile = File(tiffDir, "TMS_MULTI_PAGE_tiff_$startTime.tiff")
            val tiffParams = TIFFImageWriterParameters(
                ImageFilterType.LOW_LIGHT_BINARIZATION_2,
                activity.mTiffDPI,
                TIFFImageWriterCompressionOptions.COMPRESSION_CCITTFAX4,
                ImageUtilK().getTiffTags(
                    startTime,
                    activity.resources.getString(R.string.app_name),
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode.toString()
                )
            )
            if (tiffWriter != null) {
                fileSuccess = tiffWriter.writeTIFFFromFiles(ImageUtilK().metadataToFile(pageMetadataList), false, tiffFile, tiffParams)
            }
            if (fileSuccess) Log.i(Util.tag, "MINI TIFF!! Task Success") else Log.i(Util.tag, "MINI TIFF!! Task Failed")
        } catch(e: java.lang.Exception) {
            Log.e(Util.tag, "MINI TIFF!! UH OH, SOMETHING WENT WRONG", e)
        }
        // A failure at any step above leaves fileSuccess false, so this branch runs; the null
        // check on tiffFile also lets the file be passed on below as non-null.
        if (!fileSuccess || tiffFile == null) {
            activity.main.launch {
                Util.showDialogError(activity, "No Tiff file written, cannot continue.")
            }
            return
        }
        Log.i(Util.tag, "Mini Tiff Finished")
        // The total is raised only on the success path, just before the send call.
        activity.numImagesTotal += 1
        activity.sendImageTask(tiffFile, doctype, doctypeSectionUUID)
    }
}
