/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.core.contourdetector.ContourDetector
 * (the SDK is not served): finds a document's outline in a bitmap. The SDK is never licensed, so
 * detect() answers as an unlicensed SDK does: no result (null) and no polygon.
 */
package io.gallero.sdk.core.contourdetector;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class ContourDetector {
    public enum Type {
        ML_BASED
    }

    private final Type type;
    private List<PointF> polygonF;

    public ContourDetector(Type type) {
        this.type = type;
    }

    /** The result for bitmap, or null without a valid licence. Sets polygonF. */
    public DetectionResult detect(Bitmap bitmap) {
        polygonF = null;
        Log.e("GalleroSDK", "ContourDetector.detect: no valid licence, nothing detected.");
        return null;
    }

    /** The outline found by the last detect(), or null if none was found. */
    public List<PointF> getPolygonF() {
        return polygonF;
    }
}
