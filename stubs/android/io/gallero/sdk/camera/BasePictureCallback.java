/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.camera.BasePictureCallback (the SDK is
 * not served): receives a picture taken by GalleroCameraView as JPEG bytes, with its rotation in
 * degrees and the finder rectangle's corners.
 */
package io.gallero.sdk.camera;

import android.graphics.PointF;

import java.util.List;

public abstract class BasePictureCallback {
    public abstract void onPictureTakenInternal(byte[] image, int imageOrientation, List<PointF> finderRect);
}
