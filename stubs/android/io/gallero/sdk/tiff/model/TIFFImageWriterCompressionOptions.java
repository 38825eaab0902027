/*
 * Stand-in for the document-scanning SDK's
 * io.gallero.sdk.tiff.model.TIFFImageWriterCompressionOptions (the SDK is not served).
 */
package io.gallero.sdk.tiff.model;

public enum TIFFImageWriterCompressionOptions {
    /** CCITT T.6 (fax group 4), for bilevel pages. */
    COMPRESSION_CCITTFAX4
}
