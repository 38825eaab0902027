/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), which is
 * not served. It has the members the app calls: getInstance, register, getMessageType and the
 * MESSAGE_TYPE_* constants. There is no push service behind it: register hands back the app's
 * InstanceID token (an id generated once and kept for the app's lifetime), and getMessageType
 * reads the type of a received push intent the way GCM delivers it (the "message_type" extra of a
 * com.google.android.c2dm.intent.RECEIVE intent, "gcm" for a plain message).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * @param senderIds the sender id(s) allowed to send to this app
     * @return the registration id
     */
    public String register(String... senderIds) throws IOException {
        return InstanceID.getInstance(mContext).getToken(String.join(",", senderIds), "GCM");
    }

    /**
     * @return the message type of a received push intent, or null if the intent is not one
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
