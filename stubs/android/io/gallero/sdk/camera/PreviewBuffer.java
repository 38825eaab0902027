/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.camera.PreviewBuffer (the SDK is not
 * served): the camera preview of a GalleroCameraView, which passes its frames to the frame
 * handlers added here. The unlicensed camera never starts, so no frames come.
 */
package io.gallero.sdk.camera;

import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler;

import java.util.ArrayList;
import java.util.List;

public class PreviewBuffer {
    private final List<ContourDetectorFrameHandler> frameHandlers = new ArrayList<ContourDetectorFrameHandler>();

    public void addFrameHandler(ContourDetectorFrameHandler frameHandler) {
        frameHandlers.add(frameHandler);
    }
}
