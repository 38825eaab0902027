/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.GalleroSDKInitializer; the SDK is a
 * commercial library that is not served. Its licence check stays in force: the licence server
 * refuses every key, so license() accepts none and initialize() leaves the SDK unlicensed. Every
 * SDK call then answers as an unlicensed SDK does (no camera, no detection, no processing, no
 * TIFF), which sends the app down its own licence-error paths.
 */
package io.gallero.sdk;

import android.app.Application;
import android.util.Log;

public class GalleroSDKInitializer {
    static final String TAG = "GalleroSDK";

    /** Asks the licence server about licenseKey; it refuses every key. */
    public GalleroSDKInitializer license(Application application, String licenseKey) {
        Log.e(TAG, new SdkLicenseError("The licence key was refused by the licence server.").getMessage());
        return this;
    }

    /** Sets the SDK up without a valid licence: its features stay off. */
    public void initialize(Application application) {
        Log.w(TAG, "Initialized without a valid licence; scanning features are off.");
    }
}
