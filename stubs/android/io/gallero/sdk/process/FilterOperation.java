/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.process.FilterOperation (the SDK is not
 * served): apply one ImageFilterType.
 */
package io.gallero.sdk.process;

public class FilterOperation implements Operation {
    private final ImageFilterType filterType;

    public FilterOperation(ImageFilterType filterType) {
        this.filterType = filterType;
    }
}
