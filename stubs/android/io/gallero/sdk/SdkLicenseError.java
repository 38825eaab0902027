/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.SdkLicenseError (the SDK is not
 * served): the error an unlicensed SDK reports instead of a result.
 */
package io.gallero.sdk;

public class SdkLicenseError {
    private final String message;

    public SdkLicenseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
