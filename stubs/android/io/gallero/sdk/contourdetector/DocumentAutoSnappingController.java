/*
 * Stand-in for the document-scanning SDK's
 * io.gallero.sdk.contourdetector.DocumentAutoSnappingController (the SDK is not served): takes a
 * picture by itself when the frame handler finds a good document outline, if enabled. The
 * unlicensed camera sends no frames, so it never fires.
 */
package io.gallero.sdk.contourdetector;

import io.gallero.sdk.camera.GalleroCameraView;

public class DocumentAutoSnappingController {
    private final GalleroCameraView cameraView;
    private final ContourDetectorFrameHandler frameHandler;
    private boolean enabled = true;
    private float sensitivity;

    private DocumentAutoSnappingController(GalleroCameraView cameraView, ContourDetectorFrameHandler frameHandler) {
        this.cameraView = cameraView;
        this.frameHandler = frameHandler;
    }

    public static DocumentAutoSnappingController attach(GalleroCameraView cameraView, ContourDetectorFrameHandler frameHandler) {
        return new DocumentAutoSnappingController(cameraView, frameHandler);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 0..1; higher snaps sooner. */
    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }
}
