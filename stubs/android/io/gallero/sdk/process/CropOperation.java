/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.process.CropOperation (the SDK is not
 * served): crop to a document outline.
 */
package io.gallero.sdk.process;

import android.graphics.PointF;

import java.util.List;

public class CropOperation implements Operation {
    private final List<PointF> polygon;

    public CropOperation(List<PointF> polygon) {
        this.polygon = polygon;
    }
}
