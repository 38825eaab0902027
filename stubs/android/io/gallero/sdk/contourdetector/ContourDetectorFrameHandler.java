/*
 * Stand-in for the document-scanning SDK's
 * io.gallero.sdk.contourdetector.ContourDetectorFrameHandler (the SDK is not served): runs the
 * contour detector on the camera's preview frames and hands each DetectedFrame to its result
 * handlers. The unlicensed camera sends no frames, so no results are handed on.
 */
package io.gallero.sdk.contourdetector;

import android.graphics.PointF;

import io.gallero.sdk.SdkLicenseError;
import io.gallero.sdk.camera.FrameHandlerResult;
import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.core.contourdetector.DetectionResult;

import java.util.ArrayList;
import java.util.List;

public class ContourDetectorFrameHandler {

    /** Receives the handler's result for each frame; returns whether it used it. */
    public interface ResultHandler {
        boolean handle(FrameHandlerResult<DetectedFrame, SdkLicenseError> result);
    }

    /** A preview frame's detection: the outline found and how it was found. */
    public static class DetectedFrame {
        private final List<PointF> polygon;
        private final DetectionResult detectionResult;

        public DetectedFrame(List<PointF> polygon, DetectionResult detectionResult) {
            this.polygon = polygon;
            this.detectionResult = detectionResult;
        }

        public List<PointF> getPolygon() {
            return polygon;
        }

        public DetectionResult getDetectionResult() {
            return detectionResult;
        }
    }

    private final ContourDetector detector;
    private final List<ResultHandler> resultHandlers = new ArrayList<ResultHandler>();
    private boolean enabled = true;
    private double acceptedAngleScore;
    private double acceptedSizeScore;

    private ContourDetectorFrameHandler(ContourDetector detector) {
        this.detector = detector;
    }

    /** A frame handler for cameraView's preview frames, detecting with detector. */
    public static ContourDetectorFrameHandler attach(GalleroCameraView cameraView, ContourDetector detector) {
        return new ContourDetectorFrameHandler(detector);
    }

    public void addResultHandler(ResultHandler resultHandler) {
        resultHandlers.add(resultHandler);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getAcceptedAngleScore() {
        return acceptedAngleScore;
    }

    public void setAcceptedAngleScore(double acceptedAngleScore) {
        this.acceptedAngleScore = acceptedAngleScore;
    }

    public double getAcceptedSizeScore() {
        return acceptedSizeScore;
    }

    public void setAcceptedSizeScore(double acceptedSizeScore) {
        this.acceptedSizeScore = acceptedSizeScore;
    }
}
