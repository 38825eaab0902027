/*
 * Part of the host stand-in: the phone Robolectric stands for has Google Play services installed.
 * Robolectric's package manager has no signed Play services package, so the availability check
 * that the app's screens make answers that it is there and current, and its modules (maps) are
 * found through getRemoteContext.
 */
package stubs.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Play services' own package, whose class loader holds its modules. Here the maps module is the
     * host's stand-in (com.google.android.gms.maps.internal.CreatorImpl) on the app's class path.
     */
    @Implementation
    protected static Context getRemoteContext(Context context) {
        return context.getApplicationContext();
    }
}
