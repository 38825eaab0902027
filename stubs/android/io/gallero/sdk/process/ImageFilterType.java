/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.process.ImageFilterType (the SDK is not
 * served): the filters the app asks for.
 */
package io.gallero.sdk.process;

public enum ImageFilterType {
    /** Binarization (black and white) that copes with poorly lit pages. */
    LOW_LIGHT_BINARIZATION_2
}
