package com.tms.android.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.tms.android.R;
import com.tms.android.lib.Util;

/**
 * Called when a new push token is needed. Retrieves the new token with
 * <code>InstanceID.getToken()</code> and hands it to
 * <code>GcmUtil.sendRefreshedRegIdToBackend()</code>, which stores it locally and sends it
 * to the backend so that future pushes reach the updated address.
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Any failure is only logged, and this refresh is then lost: nothing is stored locally or
        // sent to the backend.
        try {
            String senderIds = getString( R.string.GCM_SENDER );
            InstanceID instanceID = InstanceID.getInstance(this);
            // The token is requested for the sender IDs read from resources, the same value
            // GcmUtil registers with.
            String token = instanceID.getToken(senderIds, "GCM");

            // Send the newly refreshed token off to the TMS backend, so that we'll get future
            // push messages at the recently changed address.
            GcmUtil gcmUtil = new GcmUtil();
            gcmUtil.sendRefreshedRegIdToBackend(this, token);
        }
        catch(Exception e) {
            Log.e(Util.getTag(), "GcmInstanceIDListenerService.onTokenRefresh: Unable to retrieve new Push Token from InstanceID", e);
        }
    }
}
