/*
 * Stand-in for org.beyka.tiffbitmapfactory.CompressionScheme (Android-TiffBitmapFactory), which is
 * not served. The compressions the app asks TiffSaver for: CCITT group 4 (bilevel pages) and LZW.
 */
package org.beyka.tiffbitmapfactory;

public enum CompressionScheme {
    /** CCITT T.6 (fax group 4); the page is written as a bilevel image. */
    CCITTFAX4,
    /** Lempel-Ziv-Welch; the page is written as 8-bit RGB. */
    LZW
}
