/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.tiff.model.TIFFImageWriterParameters
 * (the SDK is not served): filter, resolution (dpi), compression and extra tags of a TIFF.
 */
package io.gallero.sdk.tiff.model;

import io.gallero.sdk.process.ImageFilterType;

import java.util.List;

public class TIFFImageWriterParameters {
    private final ImageFilterType filter;
    private final int dpi;
    private final TIFFImageWriterCompressionOptions compression;
    private final List<TIFFImageWriterUserDefinedField> userDefinedFields;

    public TIFFImageWriterParameters(ImageFilterType filter, int dpi, TIFFImageWriterCompressionOptions compression,
            List<TIFFImageWriterUserDefinedField> userDefinedFields) {
        this.filter = filter;
        this.dpi = dpi;
        this.compression = compression;
        this.userDefinedFields = userDefinedFields;
    }
}
