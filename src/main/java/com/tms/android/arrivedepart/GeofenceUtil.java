/*
 * Keeps a single active geofence for the driver's current stop and runs the arriving, arrived and
 * departed stages around it. Adding a fence asks Location Services to remove the previous one,
 * registers the new fence with a pending intent to GeofenceTransitionsIntentService, and on
 * success stores the serialized GeofenceMetadata under one shared-preferences key and broadcasts
 * an update. removeActiveGeofence, getActiveGeofence and the transition service all read that key,
 * so it is the shared state linking the steps. synchronizeGeofences chooses which stop should hold
 * the fence for a movement. The three handlers pick a form name from the zone options by stop
 * kind, send it or prompt for it, and write actual arrival or departure times back to the current
 * movement.
 */
package com.tms.android.arrivedepart;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.mc.McMessageUtil;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceUtil {

    private static Logger mLog = LoggerFactory.getLogger(GeofenceUtil.class);

    /**
     * 20,000 ms, which lets the system deliver transition alerts up to 20 seconds late.
     */
    public static final int GEOFENCE_NOTIFICATION_RESPONSIVENESS = 20000;
    /**
     * 60,000 ms, passed to the builder as the loitering delay that the Location API applies to
     * dwell transitions.
     */
    public static final int GEOFENCE_LOITERING_DELAY = 60000;
    /**
     * The three stage names are stored in the metadata type, used as the geofence id prefix and
     * compared with equals when choosing handlers and transition types.
     */
    public static final String GEOFENCE_TYPE_ARRIVING = "arriving";
    public static final String GEOFENCE_TYPE_ARRIVED = "arrived";
    public static final String GEOFENCE_TYPE_DEPARTED = "departed";
    public static final long GEOFENCE_EXPIRATION_GRACE_MILLISECONDS = 259200000L;    // Three days
    /**
     * This key holds at most one serialized GeofenceMetadata at a time, and each successful add
     * overwrites it.
     */
    public static final String PREF_ACTIVE_GEOFENCE_METADATA = "activeGeofenceMetadata";
    /**
     * This action is broadcast after a geofence is successfully added or removed, so receivers can
     * refresh their view of the active fence.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.tms.android.action.GeofenceUpdate";

    /**
     * Removes the registered geofence whose id is stored in preferences. The removal is
     * asynchronous, so the stored metadata and the broadcast are only updated in the success
     * callback. A missing or undeserializable entry only produces a log entry.
     */
    public static void removeActiveGeofence(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String metadataSerial = preferences.getString(PREF_ACTIVE_GEOFENCE_METADATA, null);
        if (metadataSerial != null) {
            final GeofenceMetadata metadata = (GeofenceMetadata) Utility.stringToObject(metadataSerial);
            if (metadata != null) {
                mLog.info("removeActiveGeofence(): Attempting to remove the following Geofence: \n" + metadata.toString());
                ArrayList<String> requestIds = new ArrayList<>();
                requestIds.add(metadata.getId());
                GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
                // The removal uses the stored metadata id as the request id, so only the fence
                // that was registered under that id is targeted.
                geofencingClient.removeGeofences(requestIds)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Metadata is cleared only if preferences still hold the exact
                                // string that was read before removal. If an add has stored newer
                                // metadata in the meantime, that newer entry survives.
                                if (metadataSerial.equals(preferences.getString(PREF_ACTIVE_GEOFENCE_METADATA, null))) {
                                    removeActiveGeofenceMetadata(context);
                                }
                                Intent broadcast = new Intent();
                                broadcast.setAction(GEOFENCE_BROADCAST_ACTION);
                                context.sendBroadcast(broadcast);
                                mLog.info("removeActiveGeofence(): Removed Geofence " + metadata.getId());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                mLog.error("removeActiveGeofence(): Failed to remove Geofence " + metadata.getId(), e);
                            }
                        });
            } else {
                mLog.error("removeActiveGeofence(): Unable to deserialize the active Geofence.");
            }
        } else {
            mLog.error("removeActiveGeofence(): There is no currently active Geofence.");
        }
    }

    /**
     * Removes only the preference entry and does not unregister anything with Location Services.
     * It is used on its own when the system has already dropped the geofences.
     */
    public static void removeActiveGeofenceMetadata(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREF_ACTIVE_GEOFENCE_METADATA);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
        mLog.info("removeActiveGeofenceMetadata(): Removed active Geofence from shared preferences.");
    }

    /**
     * Returns null when nothing is stored. Otherwise it returns whatever Utility.stringToObject
     * produces from the stored string, cast to GeofenceMetadata.
     */
    public static GeofenceMetadata getActiveGeofence(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String metadataSerial = preferences.getString(PREF_ACTIVE_GEOFENCE_METADATA, null);
        if (metadataSerial != null) {
            return (GeofenceMetadata) Utility.stringToObject(metadataSerial);
        } else {
            return null;
        }
    }

    /**
     * Picks the starting stage from the stop's actual dates. With no arrival and no departure, an
     * arriving fence is added. With an arrival but no departure, the arrived stage is skipped and
     * a departed fence is added.
     */
    public static void addGeofenceByStopDates(Context context, RowStop stop) {
        if (stop != null) {
            if (stop.getActualArrival() == null && stop.getActualDeparture() == null) {
                mLog.info("addGeofenceByStopDates(): Stop dates indicate an arriving Geofence should be added.");
                addGeofenceByStop(context, stop, GEOFENCE_TYPE_ARRIVING);
            } else if (stop.getActualArrival() != null && stop.getActualDeparture() == null) {
                mLog.info("addGeofenceByStopDates(): Stop dates indicate a departed Geofence should be added.");
                addGeofenceByStop(context, stop, GEOFENCE_TYPE_DEPARTED);
            } else {
                mLog.error("addGeofenceByStopDates(): Attempted to add Geofence for cleared stop.");
            }
        } else {
            mLog.error("addGeofenceByStopDates(): Attempted to add geofence when there was no stop.");
        }
    }

    /**
     * Builds metadata for the given stop and stage only when zone options exist for the stop's
     * location. Otherwise the driver is shown a dialog and a free-form message reports the missing
     * options.
     */
    public static void addGeofenceByStop(Context context, RowStop stop, String geofenceType) {
        if (stop != null) {
            TableRow mcOptions = ArriveDepartUtil.getMcZmitOptionsByLocation(context, stop.getLocationId());
            if (mcOptions != null) {
                GeofenceMetadata metadata = new GeofenceMetadata(geofenceType, stop, mcOptions);
                mLog.info("addGeofenceByStop(): Attempting to add the following Geofence: \n" + metadata.toString());
                // Arriving and arrived fences watch for enter and departed fences watch for exit.
                // Any other type string is logged but never registered.
                if (GEOFENCE_TYPE_ARRIVED.equals(geofenceType) || GEOFENCE_TYPE_ARRIVING.equals(geofenceType)) {
                    // Expiry is measured from the stop's "sched_arrive_early" date for every
                    // stage, plus the grace period in getExpirationMilliseconds.
                    addGeofence(context, metadata, Geofence.GEOFENCE_TRANSITION_ENTER, stop.getDate("sched_arrive_early"));
                } else if (GEOFENCE_TYPE_DEPARTED.equals(geofenceType)){
                    addGeofence(context, metadata, Geofence.GEOFENCE_TRANSITION_EXIT, stop.getDate("sched_arrive_early"));
                }
            } else {
                mLog.error("addGeofenceByStop(): No MC Zmit Options available for location " + stop.getLocationId());
                Util.showDialogError(context, "The " + geofenceType +
                        " geofence for location " + stop.getLocationId() + " could not be created.  Please manually send the appropriate" +
                        " Mobile Communication messages.");
                ArriveDepartUtil.sendFreeFormMcMessage(context,
                        "Mobile Communication Zmit Options for vendor VENDORMOBL are invalid.  Unable to create " +
                                "geofences for location " + stop.getLocationId());
            }
        } else {
            mLog.error("addGeofenceByStop(): Attempted to add geofence when there was no stop.");
        }
    }

    /**
     * Used by the transition service to advance to the next stage. It copies the existing metadata
     * under a new type and reloads zone options for the same location, so options that vanish
     * between stages stop the chain with a dialog and a message.
     */
    public static void addGeofenceByMetadata(Context context, GeofenceMetadata existingMetadata, String geofenceType) {
        if (existingMetadata != null) {
            TableRow mcOptions = ArriveDepartUtil.getMcZmitOptionsByLocation(context, existingMetadata.getLocationId());
            if (mcOptions != null) {
                GeofenceMetadata metadata = new GeofenceMetadata(geofenceType, existingMetadata, mcOptions);
                mLog.info("addGeofenceByMetadata(): Attempting to add the following Geofence: \n" + metadata.toString());
                if (GEOFENCE_TYPE_ARRIVED.equals(geofenceType) || GEOFENCE_TYPE_ARRIVING.equals(geofenceType)) {
                    // The original schedArriveEarly date is carried forward, so later stages share
                    // the first stage's expiry basis rather than restarting the clock.
                    addGeofence(context, metadata, Geofence.GEOFENCE_TRANSITION_ENTER, existingMetadata.getSchedArriveEarly());
                } else if (GEOFENCE_TYPE_DEPARTED.equals(geofenceType)){
                    addGeofence(context, metadata, Geofence.GEOFENCE_TRANSITION_EXIT, existingMetadata.getSchedArriveEarly());
                }
            } else {
                mLog.error("addGeofenceByMetadata(): No MC Zmit Options available for location ");
                Util.showDialogError(context, "The " + geofenceType +
                        " geofence for location " + existingMetadata.getLocationId() + " could not be created.  Please manually send the appropriate" +
                        " Mobile Communication messages.");
                ArriveDepartUtil.sendFreeFormMcMessage(context,
                        "Mobile Communication Zmit Options for vendor VENDORMOBL are invalid.  Unable to create " +
                                "geofences for location " + existingMetadata.getLocationId());
            }
        } else {
            mLog.error("addGeofenceByMetadata(): Attempted to add geofence when there was no metadata.");
        }
    }

    /**
     * Registers one geofence for the metadata. Nothing is sent when the metadata, location id,
     * latitude or longitude is null. The SecurityException declared here is the one addGeofences
     * raises when location permission is not held.
     */
    private static void addGeofence(final Context context, final GeofenceMetadata geofenceMetadata, int transitionType, Date schedArriveEarlyDate) throws SecurityException {
        // Verify that the data is valid
        if (geofenceMetadata != null) {
            if (geofenceMetadata.getLocationId() != null) {
                if (geofenceMetadata.getLatitude() != null && geofenceMetadata.getLongitude() != null) {
                    // Get the geofencing client.
                    GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

                    // Remove the existing Geofence and the corresponding metadata.
                    mLog.info("addGeofence(): Removing existing Geofence");
                    // Removal of the previous fence is only requested here and finishes
                    // asynchronously. The stored metadata is overwritten by this add's success
                    // callback, and the guard in removeActiveGeofence keeps that removal from
                    // erasing it.
                    removeActiveGeofence(context);

                    // Build the Geofence object.
                    mLog.info("addGeofence(): Creating Geofence object");
                    // The metadata id is the request id, and the radius is held in miles and
                    // converted to meters for the circular region.
                    Geofence geofence = new Geofence.Builder()
                            .setRequestId(geofenceMetadata.getId())
                            .setCircularRegion(geofenceMetadata.getLatitude(), geofenceMetadata.getLongitude(), ArriveDepartUtil.metersFromMiles(geofenceMetadata.getRadius()))
                            .setExpirationDuration(getExpirationMilliseconds(schedArriveEarlyDate))
                            .setTransitionTypes(transitionType)
                            .setNotificationResponsiveness(GEOFENCE_NOTIFICATION_RESPONSIVENESS)
                            .setLoiteringDelay(GEOFENCE_LOITERING_DELAY)
                            .build();
                    List<Geofence> geofences = new ArrayList<Geofence>();
                    geofences.add(geofence);

                    // Build the Geofencing request.
                    mLog.info("addGeofence(): Creating Geofence request");
                    // Initial triggers make the service fire as soon as the fence is added if the
                    // device is already inside (enter) or already outside (exit).
                    GeofencingRequest geofenceRequest = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT).addGeofences(geofences).build();

                    // Build the Geofence intent.
                    mLog.info("addGeofence(): Creating Geofence intent");
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent to the
                    // transition service for every geofence this class adds.
                    PendingIntent geofenceIntent = PendingIntent.getService(context, 0, new Intent(context, GeofenceTransitionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);

                    // Add the geofence to the geofencing client.
                    mLog.info("addGeofence(): Sending Geofence to Geofencing Client");
                    geofencingClient.addGeofences(geofenceRequest, geofenceIntent)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // The metadata is persisted as the active geofence only after
                                    // Location Services confirms the add, so a failed add leaves
                                    // preferences without this entry.
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                                    String metadataSerial = Utility.objectToString(geofenceMetadata);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString(PREF_ACTIVE_GEOFENCE_METADATA, metadataSerial);
                                    editor.apply();

                                    Intent broadcast = new Intent();
                                    broadcast.setAction(GEOFENCE_BROADCAST_ACTION);
                                    context.sendBroadcast(broadcast);
                                    mLog.info("addGeofence(): Added Geofence " + geofenceMetadata.getId());
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    mLog.error("addGeofence(): Failed to add Geofence " + geofenceMetadata.getId(), e);
                                    // The failure dialog is shown only while LmeDriverActivity is
                                    // the running activity. Otherwise the failure is only logged.
                                    if (Utility.getRunningActivity() instanceof LmeDriverActivity) {
                                        Util.showDialogError(context, "The " + geofenceMetadata.getType() +
                                                " geofence for location " + geofenceMetadata.getLocationId() + " could not be created.  Please manually send the appropriate" +
                                                " Mobile Communication messages.");
                                    }
                                }
                            });
                } else {
                    mLog.error("addGeofence(): Attempted to add geofence " + geofenceMetadata.getId() + " without latitude and longitude.");
                }
            } else {
                mLog.error("addGeofence(): Attempted to add geofence " + geofenceMetadata.getId() + " without location.");
            }
        } else {
            mLog.error("addGeofence(): Attempted to add geofence when there was no metadata.");
        }
    }

    /**
     * Chooses whether the next uncleared stop of the movement should replace the active fence. A
     * null movement keeps the current fence, and a movement with no uncleared stops removes it.
     */
    public static void synchronizeGeofences(Context context, RowMovement currentMovement) {
        mLog.info("synchronizeGeofences(): Begin");
        if (currentMovement != null) {
            // Delete the geofence for the uncleared stop if there are no uncleared stops on the movement.  Otherwise decide
            // which stop has the geofence.
            RowStop firstUncleared = currentMovement.getNextUnclearedStop();
            GeofenceMetadata active = GeofenceUtil.getActiveGeofence(context);
            if (active != null) {
                mLog.info("synchronizeGeofences(): Found active geofence: " + active.toString());
            }
            if (firstUncleared != null) {
                if (active == null) {
                    mLog.info("synchronizeGeofences(): No active geofence exists.  Adding new geofence.");
                    addGeofenceByStopDates(context, firstUncleared);
                } else if (!currentMovement.getId().equals(active.getMovementId())) {
                    mLog.info("synchronizeGeofences(): The active geofence is for a different movement.  Adding new geofence.");
                    addGeofenceByStopDates(context, firstUncleared);
                } else if (!firstUncleared.getId().equals(active.getStopId())) {
                    mLog.info("synchronizeGeofences(): The active geofence is for the same movement but a different stop.  Comparing movement sequences.");
                    if (active.getMovementSequence() != null) {
                        // For example, an active sequence of 2 and a next uncleared stop at 3 adds
                        // a new fence. If the next uncleared stop is at 2 or lower, the active
                        // fence is kept.
                        if (firstUncleared.getInt("movement_sequence") > active.getMovementSequence()) {
                            mLog.info("synchronizeGeofences(): The active geofence is for a stop with a lower movement sequence.  Adding new geofence.");
                            addGeofenceByStopDates(context, firstUncleared);
                        }
                    } else {
                        mLog.error("synchronizeGeofences(): The active geofence has no movement sequence to perform comparison.");
                    }
                } else {
                    // Same movement and same stop, so the fence and its current stage are left
                    // alone.
                    mLog.info("synchronizeGeofences(): The active geofence will be retained.");
                }
            } else {
                mLog.info("synchronizeGeofences(): The current movement has no uncleared stops.  Removing active geofence.");
                GeofenceUtil.removeActiveGeofence(context);
            }
        } else {
            mLog.info("synchronizeGeofences(): Called with empty current movement.  The active geofence will be retained.");
        }
    }

    /**
     * Chooses the pickup, delivery or general arriving form from the zone options and sends it
     * with the device's current location. This stage does not change the stop's dates. The zone
     * options argument must be non-null, because it is read without a check.
     */
    public static void handleArrivingTransition(Context context, GeofenceMetadata metadata, TableRow activeMcOptions, String pageDriverId) {
        if (metadata != null) {
            // Get the correct setting for the current stop type.
            String formName;
            // Boolean.TRUE.equals treats a null flag as false, so a stop with neither flag set
            // uses the general "stop_" setting.
            if (Boolean.TRUE.equals(metadata.isPickup())) {
                formName = activeMcOptions.getString("pckp_auto_arriving_form");
            } else if (Boolean.TRUE.equals(metadata.isDelivery())) {
                formName = activeMcOptions.getString("dlvr_auto_arriving_form");
            } else {
                formName = activeMcOptions.getString("stop_auto_arriving_form");
            }

            if (!Util.isEmptyString(formName)) {
                // With no location available nothing is sent. The caller still registers the
                // arrived fence afterwards.
                Location deviceLocation = ArriveDepartUtil.getLocationSilently(context);
                if (deviceLocation != null) {
                    mLog.info("handleArrivingTransition(): Sending form " + formName);
                    ArriveDepartUtil.sendMcMessage(context, McMessageUtil.generateMessageXml(formName, pageDriverId, deviceLocation, ""));
                } else {
                    mLog.error("handleArrivingTransition(): Unable to send arriving MC Message for " + metadata.getId() + " due to failure to retrieve location from device.");
                }
            } else {
                mLog.error("handleArrivingTransition(): There was no MC Form specified for " + metadata.getId());
            }
        } else {
            mLog.error("handleArrivingTransition(): Attempted to handle arriving geofence when there was no metadata.");
        }
    }

    /**
     * Unlike the other two stages, this one prompts the driver to send the form instead of sending
     * it. It then records the actual arrival as the current time.
     */
    public static void handleArrivedTransition(Context context, GeofenceMetadata metadata, TableRow activeMcOptions) {
        if (metadata != null) {
            String formName;
            if (Boolean.TRUE.equals(metadata.isPickup())) {
                formName = activeMcOptions.getString("pckp_auto_arrived_form");
            } else if (Boolean.TRUE.equals(metadata.isDelivery())) {
                formName = activeMcOptions.getString("dlvr_auto_arrived_form");
            } else {
                formName = activeMcOptions.getString("stop_auto_arrived_form");
            }
            if (!Util.isEmptyString(formName)) {
                String companyName;
                RowUsers currentUser = RowUsers.getCurrentUser();
                // The fallback is "the company" both when there is no current user and when the
                // stored company name is empty.
                if (currentUser != null) {
                    companyName = currentUser.getString("company_name");
                } else {
                    companyName = "the company";
                }
                String notificationMessage = "You have arrived at " + metadata.getLocationId() + ". Send " +
                        (Util.isEmptyString(companyName) ? "the company" : companyName) + " a message to confirm.";
                mLog.info("handleArrivedTransition(): Prompting driver to send form " + formName);
                ArriveDepartUtil.sendArrivedNotification(context, notificationMessage, formName);
                mLog.info("handleArrivedTransition(): Updating actual arrival on stop " + metadata.getStopId());
                // The arrival time is recorded only when a form name is configured. With an empty
                // form setting the stop is left unchanged.
                updateActualArrival(context, metadata.getStopId(), new Date());
            } else {
                mLog.error("handleArrivedTransition(): There was no MC Form specified for " + metadata.getId());
            }
        } else {
            mLog.error("handleArrivedTransition(): Attempted to handle arrived geofence when there was no metadata.");
        }
    }

    /**
     * Sends the departing form with the device's location and then records the departure time.
     * Both steps depend on a configured form name and an available location.
     */
    public static void handleDepartedTransition(Context context, GeofenceMetadata metadata, TableRow activeMcOptions, String pageDriverId) {
        if (metadata != null) {
            String formName;
            if (Boolean.TRUE.equals(metadata.isPickup())) {
                formName = activeMcOptions.getString("pckp_auto_departing_form");
            } else if (Boolean.TRUE.equals(metadata.isDelivery())) {
                formName = activeMcOptions.getString("dlvr_auto_departing_form");
            } else {
                formName = activeMcOptions.getString("stop_auto_departing_form");
            }
            if (!Util.isEmptyString(formName)) {
                Location deviceLocation = ArriveDepartUtil.getLocationSilently(context);
                if (deviceLocation != null) {
                    mLog.info("handleDepartedTransition(): Sending form " + formName);
                    ArriveDepartUtil.sendMcMessage(context, McMessageUtil.generateMessageXml(formName, pageDriverId, deviceLocation, ""));
                    mLog.info("handleDepartedTransition(): Updating actual departure on stop " + metadata.getStopId());
                    // The departure is written only after the message is sent, so a missing
                    // location leaves the stop uncleared.
                    updateActualDeparture(context, metadata.getStopId(), new Date());
                } else {
                    mLog.error("handleDepartedTransition(): Unable to send departed MC Message for " + metadata.getId() + " due to failure to retrieve location from device.");
                }
            } else {
                mLog.error("handleDepartedTransition(): There was no MC Form specified for " + metadata.getId());
            }
        } else {
            mLog.error("handleDepartedTransition(): Attempted to handle departed geofence when there was no metadata.");
        }
    }

    /**
     * Prefixes the identifier with its stage. For example, ("departed", "123") gives
     * "departed.123", while an unknown or null type such as ("foo", "123") falls back to
     * "arriving.123".
     */
    public static String createGeofenceId(String geofenceType, String identifier) {
        String leadingIdentifier = "";
        if (GeofenceUtil.GEOFENCE_TYPE_ARRIVING.equals(geofenceType) ||
                GeofenceUtil.GEOFENCE_TYPE_ARRIVED.equals(geofenceType) ||
                GeofenceUtil.GEOFENCE_TYPE_DEPARTED.equals(geofenceType)) {
            leadingIdentifier = geofenceType + ".";
        } else {
            leadingIdentifier = "arriving.";
        }
        return leadingIdentifier + identifier;
    }

    /**
     * Returns the time left until the given date plus three days of grace. For example, a date 2
     * hours ahead gives 74 hours (266,400,000 ms), a date 1 day past gives 2 days, and a null date
     * gives exactly 3 days.
     */
    private static Long getExpirationMilliseconds(Date exactExpiry) {
        Long currentTime = new Date().getTime();
        if (exactExpiry != null) {
            return exactExpiry.getTime() - currentTime + GEOFENCE_EXPIRATION_GRACE_MILLISECONDS;
        } else {
            return GEOFENCE_EXPIRATION_GRACE_MILLISECONDS;
        }
    }

    /**
     * Joins the stop kind and stage into a setting name. For example, a pickup in the arrived
     * stage gives "pckp_arrived_forms", and a delivery in the arriving stage gives
     * "dlvr_avail_forms".
     */
    public static String getMcFormSettingName(GeofenceMetadata metadata) {
        String stopType = null;
        String formEvent = null;
        if (Boolean.TRUE.equals(metadata.isPickup())) {
            stopType = "pckp";
        } else if (Boolean.TRUE.equals(metadata.isDelivery())) {
            stopType = "dlvr";
        } else {
            stopType = "stop";
        }

        if (GEOFENCE_TYPE_ARRIVING.equals(metadata.getType())) {
            // The arriving stage maps to the "avail" event name, not "arriving".
            formEvent = "avail";
        } else if (GEOFENCE_TYPE_ARRIVED.equals(metadata.getType())) {
            formEvent = "arrived";
        } else if (GEOFENCE_TYPE_DEPARTED.equals(metadata.getType())) {
            formEvent = "departed";
        }

        return  stopType + "_" + formEvent + "_forms";
    }

    /**
     * Reloads the current movement, sets the stop's actual arrival and saves the movement back.
     * The stop must exist in the current movement, because it is used without a null check.
     */
    private static void updateActualArrival(Context context, String stopId, Date arrivalDate) {
        RowMovement updatedMovement = Utility.getCurrentMovement(context);
        if (arrivalDate != null) {
            RowStop stop = updatedMovement.getStopById(stopId);
            stop.setActualArrival(arrivalDate);
            Utility.setCurrentMovement(context, updatedMovement, false);
        }
    }

    /**
     * Works like updateActualArrival but sets the actual departure, and passes true rather than
     * false as the last argument to setCurrentMovement.
     */
    private static void updateActualDeparture(Context context, String stopId, Date departureDate) {
        RowMovement updatedMovement = Utility.getCurrentMovement(context);
        if (departureDate != null) {
            RowStop stop = updatedMovement.getStopById(stopId);
            stop.setActualDeparture(departureDate);
            Utility.setCurrentMovement(context, updatedMovement, true);
        }
    }

}
