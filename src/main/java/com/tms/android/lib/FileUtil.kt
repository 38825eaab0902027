/*
 * Builds paths under the app's external documents directory and writes byte arrays into
 * timestamped output files there. The constructor fixes the base path and a timestamp once, so
 * every file an instance creates shares that timestamp. The expected order is to check or create
 * the directory, open a stream with createFileOutputStream, then hand it to
 * writeToFileOutputStream, which closes it. The companion object holds directory and file name
 * constants and maps file names to extensions and extensions to MIME types.
 */
package com.tms.android.lib

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

class FileUtil(val context: Context) {

    val FILEPATH: String
    val datetimeString: String

    init {
        FILEPATH = context.getExternalFilesDir(DIR_DOCUMENTS).toString() + DIR_FILES
        // Captured once, so two createFileOutputStream calls with the same extension open the same
        // file, and the second truncates it.
        datetimeString = DataFormatter.DATETIME_FORMATTER.format(Date())
        Log.i(Util.getTag(context), "FileUtil Initiated.")
    }

    @JvmOverloads fun verifyFileDirectoryExists(path : String = FILEPATH) : Boolean {
        val file = File(path)
        var status = true

        if (!file.exists()) {
            // mkdirs also creates missing parent directories; only its failure makes the method
            // return false.
            if (file.mkdirs()) {
                Log.i(Util.getTag(context), "Created output directory!")
            } else {
                Log.i(Util.getTag(context), "Unable to create directory!!!: $FILEPATH")
                status = false
            }
        }

        return status
    }

    @Throws(FileNotFoundException::class)
    @JvmOverloads fun createFileOutputStream(filepath : String = FILEPATH, ext: String) : FileOutputStream {
        // For ext "pdf" the name is "tmp" + datetimeString + ".pdf"; the directory must already
        // exist or the constructor throws FileNotFoundException.
        val fileOut = FileOutputStream(File(filepath, "tmp" + datetimeString + "." + ext))
        Log.i(Util.getTag(context), "Created output file!")
        return fileOut
    }

    @Throws(IOException::class)
    @JvmOverloads fun writeToFileOutputStream(data: ByteArray, f: FileOutputStream, off: Int = 0) {
        Log.i(Util.getTag(context), "Writing file.")
        // Writes the bytes from the offset to the end of the array
        try {
            // Writes data.size - off bytes, so off 0 writes the whole array; an off larger than
            // the array gives a negative length, which write rejects.
            f.write(data, off, data.size - off)

            f.flush()
        } finally {
            // Closing happens even when the write fails, so the stream can't be reused after this
            // call.
            f.close()
        }
        Log.i(Util.getTag(context),"File closed.")
    }

    @JvmOverloads fun createFileFromFilePath(filepath : String = FILEPATH, child: String) : File {
        Log.i(Util.getTag(context), "Returning output file!")
        // Only builds the path object; nothing is created on disk.
        return File(filepath, child)
    }

    companion object {
        val DIR_DOCUMENTS = Environment.DIRECTORY_DOCUMENTS
        val DIR_IMAGES = Environment.DIRECTORY_PICTURES
        val DIR_ROOT = "/Android/data/com.tms.android"
        val DIR_FILES = DIR_ROOT + "/files"
        val DIR_TMP = "/tmp"
        val DIR_TMP_SEND = DIR_TMP + "/send"
        val DIR_GALLERO = "GalleRoImages"
        val DIR_BLUR_CHECK = "/Pictures/LoadMaster/BlurCheck"
        val DIR_GET_SIGNATURE = "/GetSignature/"

        val FILE_CITY_SQLITE = DIR_FILES + "/city.sqlite"
        val FILE_LME_TMP_LOG = "LoadMaster.tmp.log"
        val FILE_TEMP_TIFF = "/tmp.tiff"
        val FILE_OUTFINAL_TIFF = "/outFinal.tiff"

        @JvmStatic fun getExtension(fileName: String): String {
            var ext = "txt"
            val mask = "."
            if (fileName.contains(mask))
                // "a.b.pdf" gives "pdf", "report" falls back to "txt", and "name." gives an empty
                // string.
                ext = fileName.substring(fileName.lastIndexOf(mask) + 1)
            return ext
        }

        @JvmStatic fun getIntentType(ext: String): String {
            // Other extensions fall back to "image/<ext>", so "png" gives "image/png"; matching is
            // exact and case-sensitive.
            var mimeType = "image/$ext"

            when {
                ext == "doc" -> mimeType = "application/msword"
                ext == "docx" -> mimeType = "application/msword"
                ext == "pdf" -> mimeType = "application/$ext"
                ext == "xls" -> mimeType = "application/vnd.ms-excel"
                ext == "xlsx" -> mimeType = "application/vnd.ms-excel"
                ext == "mp4" -> mimeType = "video/" + ext
                ext == "h264" -> mimeType = "video/" + ext
                ext == "mid" -> mimeType = "audio/" + ext
                ext == "mp3" -> mimeType = "audio/" + ext
                ext == "wav" -> mimeType = "audio/" + ext
                ext == "txt" -> mimeType = "text/plain"
                ext == "jpg" -> mimeType = "image/jpeg"
            }

            return mimeType
        }
    }
}
