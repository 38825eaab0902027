package com.tms.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.CredentialChoiceActivity;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.carriers.OfferedLoadsListActivity;
import com.tms.android.general.LocationRatingActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.JobId;
import com.tms.android.lib.NotificationUtil;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.mobilemessage.MobileMessageListActivity;
import com.tms.android.models.RowUsers;
import com.tms.android.rapidalert.RapidAlertListActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles incoming GCM push messages and acts on them according to their type,
 * usually by showing a notification in the status bar.
 */
public class GcmIntentService extends JobIntentService {

	// Push notification types.
	public final static String TYPE_ORDER_OFFER              = "carrierOffer";
	/**
	 * Each value here is compared verbatim with the push's "type" extra; renaming one stops that
	 * push from being recognised.
	 */
	public final static String TYPE_LOC_REVIEW_PROMPT        = "locationReviewPrompt";
	public final static String TYPE_NEW_LOAD_ASSIGNMENT      = "newLoadAssignment";
	public final static String TYPE_DELIVEREDMOVE            = "deliveredTrackedMove";
	public final static String TYPE_UPDATED_ASSIGNMENT       = "updatedAssignment";
	public final static String TYPE_CANCELLOAD			      = "cancelLoad";

	public final static String TYPE_MOBILEMESSAGE            = "mobileMessage";
	
	// Driver and carrier messages.
    public final static String TYPE_MC_MESSAGE				  = "mcMessage";
	/**
	 * Short form handled exactly like TYPE_MC_MESSAGE, as "R" below is for TYPE_RAPID_ALERT.
	 */
	public final static String TYPE_MC_MESSAGE_OLD			  = "M";
	public final static String TYPE_MC_OFFERED_STOP		  = "mcMessageOfferedStop";
	public final static String TYPE_MC_STOP_CHANGE			  = "mcMessageStopChange";
	public final static String TYPE_MC_DOOR_CHANGE			  = "mcMessageDoorChange";
	public final static String TYPE_RAPID_ALERT			  = "rapidAlertMsg";
	public final static String TYPE_RAPID_ALERT_OLD		  = "R";

	// Stop changes.
	public final static String TYPE_OFFERED_STOP             = "offeredStop";
	public final static String TYPE_DISPATCHED_STOP          = "dispatchedStop";
	public final static String TYPE_DOOR_CHANGE              = "doorChange";
	
	// Just a logger.
	private static Logger mLog = LoggerFactory.getLogger(GcmIntentService.class);

	/**
	 * Enqueues the received push intent for processing by this service.
	 */
	public static void enqueueWork(Context context, Intent work) {
		// The job id must stay the same for this class and must not be reused by another
		// JobIntentService in the app.
		enqueueWork(context, GcmIntentService.class, JobId.GCM_JOB_ID, work);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		
		mLog.info("onHandleIntent(): Received push notification.");

		// Get the bundle that stores the payload of our GCM data.
		Bundle extras = intent.getExtras();

		// Given an intent of a particular type, returns a string constant indicating what kind of message it is.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// isEmpty() unparcels the Bundle; pushes with no extras or no recognised message type are
		// dropped without notice.
		if (extras != null && !extras.isEmpty() && messageType != null) { // has effect of unparcelling Bundle

			switch (messageType) {
				// Send errors and server-side deletions are both shown as plain notifications with
				// the raw extras as text.
				case com.google.android.gms.gcm.GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
					handleNotification( "Send error: " + extras.toString());
					break;
				case com.google.android.gms.gcm.GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
					handleNotification( "Deleted messages on server: " + extras.toString());
					break;
				case com.google.android.gms.gcm.GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
					mLog.info("onHandleWork(): Received: " + extras.toString());
					Intent insp = new Intent();
					insp.putExtras(extras);
					Util.dumpIntent(insp);
					handleNotification(extras);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Display a notification with the given message in the status bar.
	 */
	private void handleNotification(String msg) {
		NotificationUtil.displayNotification(ContextWrapper.CONTEXT != null ? ContextWrapper.CONTEXT : getApplicationContext(),
				null, msg,
				getApplicationContext().getString(R.string.app_name) + " Notification", null, true);
	}

	/**
	 * Extract the data from our push notification payload and act upon it.
	 */
	private void handleNotification(Bundle extras) {
		
		Context ctx = ContextWrapper.CONTEXT != null ? ContextWrapper.CONTEXT : getApplicationContext();

		// Retrieve the most critical parts of the message.
		String pushType = extras.getString("type", "");
		// Missing type and payload become "", while unreadCount and parentRowId stay null and are
		// passed on as such.
		String message = extras.getString("payload", "");
		String unreadCount = extras.getString("unreadCount", null);
		String rowId = extras.getString("parentRowId", null);
		
		// Without a type, derive it from the logged-in user's web user type.
		if( pushType.isEmpty()) {
			// A typeless push needs a logged-in user; if getCurrentUser() throws, or the web user
			// type is null, nothing is shown.
			String webUserType;

			try {
				webUserType = RowUsers.getCurrentUser().getWebUserType();
			}
			catch(Exception e) {
				mLog.error("Push notification received but no logged-in user. Aborting notification.", e);
				return;
			}

			// Now fill-in the type.
			if( webUserType != null) {
				// Web user type "U" maps to rapid alerts; any other non-null type maps to mobile
				// comm messages.
				if ("U".equals(webUserType)) {
					pushType = TYPE_RAPID_ALERT;
				} else {
					pushType = TYPE_MC_MESSAGE;
				}
			} else {
				return;
			}
		}

		// NEW MOBILE MESSAGE NOTIFICATION (DRIVER)
		if (pushType.equals(TYPE_MOBILEMESSAGE)) {
			if (message.isEmpty())
				message = "(Open to see the new message)";

			Intent intent = new Intent(this, MobileMessageListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with no flags: an existing PendingIntent for an equal Intent is
			// reused as is, keeping its old extras.
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

			NotificationUtil.displayNotification(ctx, pi, message, "New Mobile Message", unreadCount, true);
		}
		else if (pushType.equals(TYPE_DELIVEREDMOVE))
		{
			StopAutoCheckCallsWithBroadcast();
		}
		else if (pushType.equals(TYPE_CANCELLOAD))
		{
			PINUtil pu = new PINUtil(this);
			if (!pu.validatePINExists(pu.getCurrentPIN())) {
				mLog.error("GcmIntentService: PUSHTYPE_CANCELLOAD received but PIN already gone; ignoring.");
				return;
			}
		
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
 
            // Read before the PIN is cleared and removed below, since both lookups go through the
            // current PIN.
            String PIN = pu.getCurrentPIN();
            // Stored per PIN under "<PIN>.cust_company_name"; the fallback text completes the
            // sentence when none is saved.
            String companyName = sp.getString(PIN + ".cust_company_name", "your brokerage company");

            String notificationMsg = "Load " + pu.getMoveForPIN(pu.getCurrentPIN()).getManifestId() + " has been canceled by your broker at " + companyName + " and has been removed from your device. "
                    + "\n\nPlease contact them if this was not expected.";

			// Stop check calls, remove the canceled load's PIN and return to the credential choice activity.
			StopAutoCheckCallsWithBroadcast();
			pu.clearCurrentPIN();
			pu.removePIN(PIN);

			NotificationUtil.displayNotification(ctx, null, notificationMsg, "Load Canceled", unreadCount, true);
            Intent intent = new Intent(this, CredentialChoiceActivity.class);
            // NEW_TASK is needed to start an activity from a service; CLEAR_TASK drops any
            // existing back stack so the user starts at credential choice.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity(intent);
        }
		// NEW MOBILE COMM MESSAGE (DRIVER)
		else if (pushType.equals(TYPE_MC_MESSAGE) || pushType.equals(TYPE_MC_MESSAGE_OLD)) {
			String msg = "";
			// Any payload containing the generic phrase is replaced by fixed text; other payloads
			// are shown verbatim.
			if (!message.contains("New mobile comm message")) {
				msg = message;
			} else {
				msg = "New mobile comm message received.";
			}
			
			Intent mcIntent = new Intent(this, DriverMessageListActivity.class);
			PendingIntent pmcIntent = PendingIntent.getActivity(this, 0, mcIntent, 0);
			
			NotificationUtil.displayNotification(ctx, pmcIntent, msg, "Mobile Comm Message", unreadCount, true);
		}
		// RAPID ALERT (CARRIER)
		else if (pushType.equals(TYPE_RAPID_ALERT) || pushType.equals(TYPE_RAPID_ALERT_OLD)) {
			// The payload is ignored; rapid alerts always show this fixed text.
			String msg = "New rapid alert notification received.";
			
			Intent raIntent = new Intent(this, RapidAlertListActivity.class);
			PendingIntent praIntent = PendingIntent.getActivity(this, 0, raIntent, 0);
			
			NotificationUtil.displayNotification(ctx, praIntent, msg, "Rapid Alert", unreadCount, true);
		}
		else if (
			pushType.equals(TYPE_OFFERED_STOP) ||
			pushType.equals(TYPE_DOOR_CHANGE) ||
			pushType.equals(TYPE_DISPATCHED_STOP) ||
			pushType.equals(TYPE_MC_OFFERED_STOP) ||
			pushType.equals(TYPE_MC_DOOR_CHANGE) ||
			pushType.equals(TYPE_MC_STOP_CHANGE)) {

			String appName = getApplicationContext().getString(R.string.app_name);

			// Build the intent that opens the assignment activity and asks it to refresh its data.
			Intent intent = new Intent(this, LTLAssignmentActivity.class);
			intent.putExtra("refreshData", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The action takes part in PendingIntent matching, while extras such as refreshData do
			// not.
			intent.setAction("actionToTriggerExtras");
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

			// If the assignment activity is running, set the refresh flag so that we'll
			// get an update the next time the assignment is refreshed.
			if (Utility.getRunningActivity() instanceof LTLAssignmentActivity) {
				// Reached only when the assignment screen is the running activity; the
				// notification below is shown either way.
				mLog.info("sendNotification(): Setting dirty flag for current movement refresh.");
				Utility.setRefreshMovement(getApplicationContext());
			}

			NotificationUtil.displayNotification(ctx, pi, message, appName, unreadCount, true);

		}
		// Received when an updated assignment is pushed to the user.
		else if (pushType.equals(TYPE_UPDATED_ASSIGNMENT)) {
			
			// Indicate that we'd like for the next movement refresh to trigger a full update.
			mLog.info("sendNotification(): Setting dirty flag for current movement refresh.");
			// No notification for this type; only the next movement refresh is affected.
			Utility.setRefreshMovement(getApplicationContext());
		}
		// An order offered to the carrier.
		else if (pushType.equals(TYPE_ORDER_OFFER)) {
			
			Intent intent = new Intent(this, OfferedLoadsListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
			// instead of keeping the old ones.
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationUtil.displayNotification(ctx, pi, message, "Order Offer", unreadCount, true);
		}
		// Prompt to review a location.
		else if (pushType.equals(TYPE_LOC_REVIEW_PROMPT)) {
			// The notification only opens the rating activity when the stop is known.
			Intent intent = new Intent(this, LocationRatingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = null;
			// Without parentRowId the notification has no tap action, as pi stays null.
			if (rowId != null) {
				intent.putExtra("stopID", rowId);
				intent.putExtra("update", false);
				pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			NotificationUtil.displayNotification(ctx, pi, message, "Location Review", unreadCount, false, true);
		}
		else if (pushType.equals(TYPE_NEW_LOAD_ASSIGNMENT)) {
			if (!Util.isEmptyString(message)) {
				// The header is stripped first so a payload that was only "New Load Assignment\n"
				// falls through to the fallback text below.
				message = message.replace("New Load Assignment\n", "");
			}

			if (Util.isEmptyString(message)) {
				message = "Click for more info.";
			}

			NotificationUtil.displayNotification(ctx, null, message, "New Load Assignment", unreadCount, true);
		}
		// Catch-all for other unhandled types.
		else {
			NotificationUtil.displayNotification(ctx, null, message, "New Message of Type [" + pushType + "]", unreadCount, true);
		}
	}
	
	/**
	 * Broadcast to the running automatic check calls that they should stop.
	 */
	private void StopAutoCheckCallsWithBroadcast() {
		Bundle bundle = new Bundle();
		// Receivers of this action see kill_because_delivered=true for both delivered and canceled
		// loads.
		bundle.putBoolean("kill_because_delivered", true );
		
        String nameIntent = "com.tms.android.action.checkCallBroadcast";
        Intent intent = new Intent(nameIntent);
        intent.putExtras(bundle);
        sendBroadcast(intent);
	}

}
