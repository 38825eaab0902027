/*
 * Part of the stand-in for the document-scanning SDK (not served): the image processor that
 * GalleroSDK.imageProcessor() hands out. The SDK is never licensed, so processBitmap answers as an
 * unlicensed SDK does: no output (null).
 */
package io.gallero.sdk.process;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

public class ImageProcessor {

    /** bitmap after the operations, in order, or null without a valid licence. */
    public Bitmap processBitmap(Bitmap bitmap, List<? extends Operation> operations) {
        Log.e("GalleroSDK", "ImageProcessor.processBitmap: no valid licence, nothing processed.");
        return null;
    }
}
