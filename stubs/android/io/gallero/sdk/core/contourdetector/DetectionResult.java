/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.core.contourdetector.DetectionResult
 * (the SDK is not served): how a document was found in an image.
 */
package io.gallero.sdk.core.contourdetector;

public enum DetectionResult {
    OK,
    OK_BUT_TOO_SMALL,
    OK_BUT_BAD_ASPECT_RATIO,
    OK_BUT_BAD_ANGLES,
    OK_OFF_CENTER,
    ERROR_TOO_NOISY,
    ERROR_TOO_DARK,
    ERROR_NOTHING_DETECTED
}
