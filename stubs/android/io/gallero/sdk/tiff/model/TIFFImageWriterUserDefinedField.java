/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.tiff.model.TIFFImageWriterUserDefinedField
 * (the SDK is not served): one TIFF tag, by name and number, with its text value.
 */
package io.gallero.sdk.tiff.model;

public class TIFFImageWriterUserDefinedField {
    private final String value;
    private final String name;
    private final int tag;

    private TIFFImageWriterUserDefinedField(String value, String name, int tag) {
        this.value = value;
        this.name = name;
        this.tag = tag;
    }

    public static TIFFImageWriterUserDefinedField fieldWithStringValue(String value, String name, int tag) {
        return new TIFFImageWriterUserDefinedField(value, name, tag);
    }
}
