/*
 * Stand-in for Google's com.google.android.gms.iid.InstanceIDListenerService, which is not served.
 * The app's subclass overrides onTokenRefresh(); here the service calls it on a worker thread each
 * time it is started, then stops itself. Nothing outside the app starts it.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the push token must be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onTokenRefresh();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
