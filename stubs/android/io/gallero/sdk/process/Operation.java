/*
 * Part of the stand-in for the document-scanning SDK (not served): one step of
 * ImageProcessor.processBitmap, a CropOperation or a FilterOperation.
 */
package io.gallero.sdk.process;

public interface Operation {
}
