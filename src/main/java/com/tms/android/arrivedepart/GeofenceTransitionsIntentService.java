/*
 * Receives geofence transition intents from Location Services and moves the stored active geofence
 * through its arriving, arrived and departed stages. Each intent becomes a GeofencingEvent. An
 * error event is logged, and only a lost-service error clears the stored metadata. Otherwise each
 * triggering geofence is matched against the single active metadata kept by GeofenceUtil, and the
 * zone options for that location are loaded. The transition is then passed to the GeofenceUtil
 * handler for that stage, and an enter event registers the geofence for the next stage.
 */
package com.tms.android.arrivedepart;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As an IntentService it handles delivered intents one at a time on a background worker thread, so
 * the GeofenceUtil handlers called here run off the main thread.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    private static Logger mLog = LoggerFactory.getLogger(GeofenceTransitionsIntentService.class);

    public GeofenceTransitionsIntentService() {
        // The string passed to the superclass is used as the name of the worker thread.
        super("GeofenceTransitionsIntentService");
    }

    /**
     * Handles incoming intents.
     * @param intent The Intent sent by Location Services. This Intent is provided
     * to Location Services, which delivers it to this IntentService.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        mLog.info("onHandleIntent(): Begin");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Error events carry no usable transition, so every error path ends at the return below
        // without touching any handler.
        if (geofencingEvent.hasError()) {
            if (geofencingEvent.getErrorCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                // GEOFENCE_NOT_AVAILABLE means the system has dropped the registered geofences, so
                // the stored active metadata is cleared to match and the user is told. Other error
                // codes are only logged and keep the stored metadata.
                GeofenceUtil.removeActiveGeofenceMetadata(getApplicationContext());
                Util.showDialogError(getApplicationContext(), "Loss of network services has caused all Geofences to be removed.");
            }

            String errorMessage = getErrorString(this, geofencingEvent.getErrorCode());
            mLog.error(errorMessage);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // The active metadata is read from preferences for each triggering geofence rather than
        // looked up by request id. The request id is used only in the log message when nothing is
        // stored.
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        for (Geofence geofence : triggeringGeofences) {
            mLog.info("onHandleIntent(): Retrieving metadata for the transitioned Geofence");
            GeofenceMetadata metadata = GeofenceUtil.getActiveGeofence(getApplicationContext());
            if (metadata != null) {
                mLog.info("onHandleIntent(): Device has " + getTransitionString(geofenceTransition) + " Geofence " + metadata.getId());
                // Zone options are looked up by the location id stored in the metadata, not by
                // anything in the event.
                TableRow mcOptions = ArriveDepartUtil.getMcZmitOptionsByLocation(getApplicationContext(), metadata.getLocationId());

                String pageDriverId = null;
                // A transition is only acted on when a current user exists, because the driver
                // code is needed for outgoing messages. Without one, `continue` skips to the next
                // triggering geofence.
                if (RowUsers.getCurrentUser() != null) {
                    pageDriverId = RowUsers.getCurrentUser().getTypeMasterCode();
                } else {
                    mLog.error("onHandleIntent(): Unable to determine the current user.  Ignoring geofence transition.");
                    continue;
                }

                if (mcOptions != null) {
                    // Send the transition to the appropriate handler based on the current type and transition.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        // On enter, the stored type picks the stage. An arriving fence sends the
                        // arriving form and then registers the arrived fence for the same stop. An
                        // enter on a departed fence falls through and does nothing.
                        if (GeofenceUtil.GEOFENCE_TYPE_ARRIVING.equals(metadata.getType())) {
                            GeofenceUtil.handleArrivingTransition(getApplicationContext(), metadata, mcOptions, pageDriverId);
                            GeofenceUtil.addGeofenceByMetadata(getApplicationContext(), metadata, GeofenceUtil.GEOFENCE_TYPE_ARRIVED);
                        } else if (GeofenceUtil.GEOFENCE_TYPE_ARRIVED.equals(metadata.getType())){
                            GeofenceUtil.handleArrivedTransition(getApplicationContext(), metadata, mcOptions);
                            // The arrived stage hands off to a departed fence, which watches for
                            // exit instead of enter.
                            GeofenceUtil.addGeofenceByMetadata(getApplicationContext(), metadata, GeofenceUtil.GEOFENCE_TYPE_DEPARTED);
                        }
                    } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        // Exit is acted on only for departed fences, and this last stage registers
                        // no follow-up geofence. Exits on arriving or arrived fences are ignored.
                        if (GeofenceUtil.GEOFENCE_TYPE_DEPARTED.equals(metadata.getType())) {
                            GeofenceUtil.handleDepartedTransition(getApplicationContext(), metadata, mcOptions, pageDriverId);
                        }
                    } else {
                        // Reached for dwell and any other transition code, which is logged through
                        // a formatted string resource.
                        mLog.error(getString(R.string.geofence_transition_invalid_type, geofenceTransition));
                    }
                } else {
                    mLog.error("onHandleIntent(): No MC Zmit Options available for location " + metadata.getLocationId());
                    // When zone options are missing, no handler runs and a free-form message
                    // naming the driver code and location is sent instead.
                    ArriveDepartUtil.sendFreeFormMcMessage(getApplicationContext(), "Mobile Communication Zmit Options for vendor VENDORMOBL are invalid.  Unable to create " +
                            "geofences for driver " + pageDriverId + " at location " + metadata.getLocationId());
                }
            } else {
                mLog.error("onHandleIntent(): No metadata available for Geofence " + geofence.getRequestId());
            }
        }
    }

    /**
     * Gets a human-readable error message corresponding to the error code returned
     * from Location Services.
     * @param context Application context.
     * @param errorCode The type of GeofenceStatusCodes error.
     * @return The String that corresponds to the error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        // Maps the three known GeofenceStatusCodes values to string resources, and every other
        // code to the generic unknown-error string.
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.geofence_unknown_error);
        }
    }

    /**
     * Posts a toast message on the UI thread.
     * @param message The message to display.
     * @param duration 0 for a short toast; 1 for a long toast.
     */
    private void showToast(final String message, final int duration) {
        // A Handler on the main looper lets a toast be shown from the worker thread, because the
        // Runnable runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, duration).show();
            }
        });
    }

    /*****
     * Returns a human readable string corresponding to a transition integer.
     * @param transition A transition value, such as Geofence.GEOFENCE_TRANSITION_ENTER.
     * @return A String indicating the type of transition.
     *****/
    public static String getTransitionString(int transition) {
        // Used only to build log text. For example, GEOFENCE_TRANSITION_EXIT gives "exited", and
        // an unrecognised code gives "transitioned".
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "entered";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "dwelled in";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "exited";
            default:
                return "transitioned";
        }
    }
}
