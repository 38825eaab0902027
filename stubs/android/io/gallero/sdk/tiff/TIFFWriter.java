/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.tiff.TIFFWriter (the SDK is not
 * served): writes image files as one multi-page TIFF. The SDK is never licensed, so it answers as
 * an unlicensed SDK does: nothing is written and the result is false.
 */
package io.gallero.sdk.tiff;

import android.util.Log;

import io.gallero.sdk.tiff.model.TIFFImageWriterParameters;

import java.io.File;
import java.util.List;

public class TIFFWriter {

    /**
     * Writes files, one page each, to targetFile (after its existing pages if append).
     * @return whether the file was written; false without a valid licence
     */
    public boolean writeTIFFFromFiles(List<File> files, boolean append, File targetFile, TIFFImageWriterParameters parameters) {
        Log.e("GalleroSDK", "TIFFWriter.writeTIFFFromFiles: no valid licence, " + targetFile + " not written.");
        return false;
    }
}
