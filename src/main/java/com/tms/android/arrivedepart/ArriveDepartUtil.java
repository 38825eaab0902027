/*
 * Static helpers for arrive/depart handling. It posts MC message XML to the server, queuing it for
 * retry when the failure is retryable, and reads a one-off device location for free-form messages.
 * It also shows an arrival notification and prompt, and picks the MC Zmit options row for a
 * location from the cached metadata. The manual arrive and depart form lookups use that row and
 * choose a key by stop type. Other helpers convert miles to meters and check, from the current
 * user and RowMcControl, whether automatic or carrier arrive/depart is on.
 */
package com.tms.android.arrivedepart;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.NotificationUtil;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.mc.DriverMessageActivity;
import com.tms.android.mc.McMessageUtil;
import com.tms.android.models.RowMcControl;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.services.AttemptResendBroadcastReceiver;
import com.tms.android.services.PositionTrackerService;

import java.lang.ref.WeakReference;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArriveDepartUtil {
    private static Logger mLog;
    /**
     * Multiplying miles by this factor gives meters.
     */
    public static final Float METER_CONVERSION = 1609.344f;

    static {
        ArriveDepartUtil.mLog = LoggerFactory.getLogger(ArriveDepartUtil.class);
    }

    /**
     * Returns true when the message was sent or stored for a later retry. It returns false only
     * for empty XML or for an error response that should not be retried.
     */
    public static boolean sendMcMessage(final Context context, final String deviceXml) {
        if (!Util.isEmptyString(deviceXml)) {
            try {
                ArriveDepartUtil.mLog.info("sendMcMessage(): Attempting to send MC Message: " + deviceXml);
                final HttpRequest request = TmsHttpRequest.post(context, "/mcmessages/inbound", deviceXml);
                final int responseCode = request.code();
                // Any status below 400, including redirects, counts as success.
                if (responseCode < 400) {
                    ArriveDepartUtil.mLog.info("sendMcMessage(): MC Message sent successfully.");
                    // A successful send also starts the resend receiver right away, so messages
                    // stored earlier can go out while the connection works.
                    AttemptResendBroadcastReceiver.startResendImmediately(new WeakReference<Context>(context));
                    return true;
                }
                // ResendUtil decides which error codes get a retry. A retried message is stored
                // and reported as handled.
                if (ResendUtil.shouldRetryRequest(responseCode)) {
                    ArriveDepartUtil.mLog.error("sendMcMessage(): Unable to send MC Message but will retry later");
                    McMessageUtil.storeMessageForRetry(deviceXml);
                    return true;
                }
                ArriveDepartUtil.mLog.error("sendMcMessage(): Unable to send MC Message and no retry will be attempted");
                return false;
            }
            catch (HttpRequest.HttpRequestException exception) {
                // A transport failure, where no response code was received, is always stored for
                // retry.
                ArriveDepartUtil.mLog.error("sendMcMessage(): Unable to send MC Message but will retry later", exception);
                McMessageUtil.storeMessageForRetry(deviceXml);
                return true;
            }
        }
        ArriveDepartUtil.mLog.error("sendMcMessage(): Attempted to send MC Message without XML.");
        return false;
    }

    /**
     * Sends nothing unless there is both a current user and a device location. The result of
     * sendMcMessage is not checked.
     */
    public static void sendFreeFormMcMessage(final Context context, final String message) {
        ArriveDepartUtil.mLog.info("sendFreeFormMcMessage(): Attempting to send freeform MC Message: " + message);
        if (RowUsers.getCurrentUser() != null) {
            final String login = RowUsers.getCurrentUser().getTypeMasterCode();
            final Location location = getLocationSilently(context);
            if (location != null) {
                final String mcMessage = McMessageUtil.generateMessageXml(null, login, location, message);
                sendMcMessage(context, mcMessage);
            }
            else {
                ArriveDepartUtil.mLog.error("sendFreeFormMcMessage(): Unable to send freeform MC Message due to failure to retrieve location from device.");
            }
        }
        else {
            ArriveDepartUtil.mLog.error("sendFreeFormMcMessage(): Unable to send freeform MC Message due to empty current user.");
        }
    }

    /**
     * Creates a fresh PositionTrackerService for a single reading. It returns null when location
     * permission is missing or no fix is available.
     */
    public static Location getLocationSilently(final Context context) {
        Location location = null;
        final PositionTrackerService positionTracker = new PositionTrackerService(context);
        if (positionTracker.canGetLocation()) {
            location = positionTracker.getLocation();
            // GPS is stopped right after one reading, so this helper does not keep location
            // updates running.
            positionTracker.stopUsingGPS();
            if (location == null) {
                ArriveDepartUtil.mLog.info("getLocationSilently(): Position tracker returned empty location.");
            }
        }
        else {
            ArriveDepartUtil.mLog.error("getLocationSilently(): No permissions to get location.");
        }
        return location;
    }

    /**
     * Does nothing when the form code is empty. Otherwise it shows a notification whose tap opens
     * DriverMessageActivity in mode 0 with that form preselected.
     */
    public static void sendArrivedNotification(final Context context, final String title, final String defaultFormCode) {
        if (!Util.isEmptyString(defaultFormCode)) {
            final Intent startDriverMessage = new Intent(context, DriverMessageActivity.class);
            startDriverMessage.putExtra("mode", 0);
            startDriverMessage.putExtra("defaultFormId", defaultFormCode);
            // With request code 0 and FLAG_UPDATE_CURRENT, every arrival notification reuses one
            // PendingIntent and replaces its extras.
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, startDriverMessage, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtil.displayNotification(context, resultPendingIntent, title, "Arrived at Location", null, false);
            // The in-app prompt appears only over a driver activity, and never over signature
            // capture.
            if (Utility.getRunningActivity() instanceof LmeDriverActivity && !(Utility.getRunningActivity() instanceof SignatureCaptureActivity)) {
                ((LmeDriverActivity)Utility.getRunningActivity()).showGeofenceArrivedPrompt(title, defaultFormCode);
            }
        }
    }

    /**
     * Returns the options row whose location_id matches, else the default row with no location_id,
     * else null. Rows come from the cached metadata, read without a refresh.
     */
    public static TableRow getMcZmitOptionsByLocation(final Context context, final String locationId) {
        final RowMetaData metadata = ContextWrapper.getMeta(context, false);
        if (metadata == null) {
            return null;
        }
        final List<TableRow> options = metadata.getMcZmitOptions();
        if (options == null || options.size() <= 0) {
            ArriveDepartUtil.mLog.error("getMcZmitOptionsByLocation(): No MC Zmit options were returned from the server.");
            return null;
        }
        // The first row with a null location_id is the default. Any later such rows are ignored.
        TableRow defaultOptions = null;
        for (final TableRow option : options) {
            if (option.getString("location_id", null) == null) {
                defaultOptions = option;
                break;
            }
        }
        if (defaultOptions == null) {
            ArriveDepartUtil.mLog.info("getMcZmitOptionsByLocation(): No default MC Zmit option exists.");
        }
        TableRow chosenOptions;
        if (locationId != null) {
            // Falls back to the default option when no location-specific one exists
            chosenOptions = defaultOptions;
            for (final TableRow option : options) {
                // The first row whose location_id equals the requested one wins, so duplicate rows
                // for one location are never used.
                if (option.getString("location_id", null) != null && locationId.equals(option.getString("location_id", null))) {
                    chosenOptions = option;
                    break;
                }
            }
            // This is reached only when there is neither a matching row nor a default.
            if (chosenOptions == null) {
                ArriveDepartUtil.mLog.info("getMcZmitOptionsByLocation(): No MC Zmit option for location " + locationId + " was found.");
            }
        }
        else {
            chosenOptions = defaultOptions;
        }
        return chosenOptions;
    }

    public static Float metersFromMiles(final Float miles) {
        // A null input gives 0. For example, 2 mi gives 2 × 1609.344 = 3218.688 m.
        return (miles == null) ? 0.0f : (miles * ArriveDepartUtil.METER_CONVERSION);
    }

    /**
     * Requires a current user who is a driver, and both the MC active flag and the
     * automatic-arrival flag to be set.
     */
    public static Boolean isAutoArriveDepartEnabled() {
        if (RowUsers.getCurrentUser() != null && RowUsers.getCurrentUser().isDriver()) {
            final RowMcControl mcControl = RowMcControl.getInstance();
            final boolean isActive = mcControl.isActive();
            final boolean isAutomaticArrivalEnabled = mcControl.isAutomaticArrivalEnabled();
            // The non-short-circuit & calls both getters before combining their results.
            return isActive & isAutomaticArrivalEnabled;
        }
        return false;
    }

    /**
     * Applies to carrier drivers or carrier users, and requires MC to be active with brokerage
     * tracking enabled.
     */
    public static Boolean isCarrierArriveDepartEnabled(final Context context) {
        if (RowUsers.isCarrierDriver(context) || (RowUsers.getCurrentUser() != null && RowUsers.getCurrentUser().isCarrier())) {
            final RowMcControl mcControl = RowMcControl.getInstance();
            return mcControl.isActive() && mcControl.isBrokerageTrackingEnabled();
        }
        return false;
    }

    /**
     * Returns the arrival form code for the stop's options row, or null when there is no stop or
     * no row. Pickup is checked before delivery, and any other stop uses the stop_ key.
     */
    public static String getManualArriveMcForm(final Context context, final RowStop stop) {
        if (stop != null) {
            final TableRow zmitOptions = getMcZmitOptionsByLocation(context, stop.getLocationId());
            if (zmitOptions != null) {
                if (stop.isPickup()) {
                    return zmitOptions.getString("pckp_auto_arrived_form");
                }
                if (stop.isDelivery()) {
                    return zmitOptions.getString("dlvr_auto_arrived_form");
                }
                return zmitOptions.getString("stop_auto_arrived_form");
            }
            else {
                ArriveDepartUtil.mLog.error("getManualArriveMcForm(): No MC Zmit Options available for " + ((stop.getLocationId() != null) ? ("location " + stop.getLocationId()) : ("stop " + stop.getId())));
            }
        }
        else {
            ArriveDepartUtil.mLog.error("getManualArriveMcForm(): Attempted to retrieve MC Form settings when there was no stop.");
        }
        return null;
    }

    /**
     * Same lookup as getManualArriveMcForm, but it reads the departing-form keys.
     */
    public static String getManualDepartMcForm(final Context context, final RowStop stop) {
        if (stop != null) {
            final TableRow zmitOptions = getMcZmitOptionsByLocation(context, stop.getLocationId());
            if (zmitOptions != null) {
                if (stop.isPickup()) {
                    return zmitOptions.getString("pckp_auto_departing_form");
                }
                if (stop.isDelivery()) {
                    return zmitOptions.getString("dlvr_auto_departing_form");
                }
                return zmitOptions.getString("stop_auto_departing_form");
            }
            else {
                ArriveDepartUtil.mLog.error("getManualDepartMcForm(): No MC Zmit Options available for " + ((stop.getLocationId() != null) ? ("location " + stop.getLocationId()) : ("stop " + stop.getId())));
            }
        }
        else {
            ArriveDepartUtil.mLog.error("getManualDepartMcForm(): Attempted to retrieve MC Form settings when there was no stop.");
        }
        return null;
    }
}
