/*
 * Part of the host stand-in: the phone's Google Play services location, which Robolectric has not.
 * The geofencing client it hands out accepts and remembers the app's geofences (as Play services
 * does when the phone has location on) instead of failing with "API not available".
 */
package stubs.host;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    /** The geofences the app has registered, by request id. */
    public static final Map<String, Geofence> GEOFENCES = new LinkedHashMap<>();

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient() {
            @Override
            public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
                for (Geofence geofence : request.getGeofences()) {
                    GEOFENCES.put(geofence.getRequestId(), geofence);
                }
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeGeofences(PendingIntent intent) {
                GEOFENCES.clear();
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeGeofences(List<String> requestIds) {
                GEOFENCES.keySet().removeAll(requestIds);
                return Tasks.forResult(null);
            }

            @Override
            public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
                return null;
            }
        };
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(android.app.Activity activity) {
        return getGeofencingClient((Context) activity);
    }
}
