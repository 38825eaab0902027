/*
 * Stand-in for Google's Instance ID (com.google.android.gms.iid.InstanceID), which is not served.
 * It has the members the app calls: getInstance and getToken. There is no push service behind it:
 * the token is an id generated on first use and kept for the app's lifetime, the same for every
 * sender and scope. GoogleCloudMessaging.register hands back the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID sInstance;
    private String mToken;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    /**
     * @param authorizedEntity the sender id(s) the token is for
     * @param scope e.g. "GCM"
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
