/*
 * Stand-in for org.beyka.tiffbitmapfactory.ResolutionUnit (Android-TiffBitmapFactory), which is
 * not served. The unit the app gives TiffSaver for the x and y resolution of a page.
 */
package org.beyka.tiffbitmapfactory;

public enum ResolutionUnit {
    /** Dots per inch (TIFF ResolutionUnit 2). */
    INCH
}
