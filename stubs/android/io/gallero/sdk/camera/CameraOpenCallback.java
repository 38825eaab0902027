/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.camera.CameraOpenCallback (the SDK is
 * not served): told when GalleroCameraView has opened the camera.
 */
package io.gallero.sdk.camera;

public interface CameraOpenCallback {
    void onCameraOpened();
}
