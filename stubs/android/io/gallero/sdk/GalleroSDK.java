/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.GalleroSDK (the SDK is not served): the
 * entry point that hands out the contour detector, the image processor and the TIFF writer. The
 * SDK is never licensed (see GalleroSDKInitializer), so each of them answers as unlicensed.
 */
package io.gallero.sdk;

import android.content.Context;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.tiff.TIFFWriter;

public class GalleroSDK {
    public GalleroSDK(Context context) {
    }

    public ContourDetector contourDetector() {
        return new ContourDetector(ContourDetector.Type.ML_BASED);
    }

    public ImageProcessor imageProcessor() {
        return new ImageProcessor();
    }

    public TIFFWriter tiffWriter() {
        return new TIFFWriter();
    }
}
