package com.tms.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.R;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;

import java.io.IOException;
import java.util.HashMap;

/**
 * Handles registering with GCM and storing the registration ID.
 */
public class GcmUtil {

	/**
	 * Global key, used when no PINs exist or none is current.
	 */
	public final static String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code for the Play Services error dialog; its result comes back to the activity's
	 * onActivityResult.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private String mRegid;

	private GoogleCloudMessaging mGoogleCloudMessaging;

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	@SuppressWarnings("WeakerAccess")
	public static boolean checkPlayServices(Activity activity) {
		// Returns false both after showing a resolution dialog and for unsupported devices.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				android.util.Log.e(Util.getTag(), "GcmUtil.checkPlayServices(): Google Play Services are not available. ResultCode = '" + new ConnectionResult(resultCode, null).toString() + "'.");
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				android.util.Log.e(Util.getTag(), "GcmUtil.checkPlayServices(): This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Writes per PIN only when PINs exist and one is current; otherwise the global keys, stamped
	 * with the current version code.
	 */
	private void storeRegistrationId(Context context, String regId) {
		SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		
		// Now check to see whether we've been migrated to a multiple PIN mode, and store the reg ID accordingly.
		PINUtil pu = new PINUtil(context);
		if (pu.hasAnyPINs()) {
			// Migrated, and there is at least one PIN.
			if (pu.getCurrentPIN().isEmpty()) {
				// There is no current PIN, so store this as a global in old (un-scoped) mode.
				android.util.Log.i(Util.getTag(), "Since there are PINs, but none is current, saving *global* GCM regId on app version " + appVersion);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PROPERTY_REG_ID, regId);
				editor.putInt(PROPERTY_APP_VERSION, appVersion);
				editor.apply();
			} else {
				// Scoped mode, there is a current PIN to which we should attach this registration ID.
				android.util.Log.d(Util.getTag(), "Saving GCM regId for current PIN [" + pu.getCurrentPIN() + "] on app version " + appVersion);
				pu.setGcmRegIDForPIN(pu.getCurrentPIN(), regId, appVersion);
			}
		} else {
			// Migration not complete, so just store in old mode.
			android.util.Log.i(Util.getTag(), "Saving GCM regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, regId);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.apply();
		}
	}

	/**
	 * Clears the stored registration.
	 * @param context The context one is asking from.
	 */
	@SuppressWarnings("WeakerAccess")
	public void clearRegistrationId(Context context) {
		// Targets the same slot as storeRegistrationId; a global clear stores "" with the current
		// version rather than removing the keys.
		PINUtil pu = new PINUtil(context);
		if (pu.hasAnyPINs()) {
			// Migrated, and there is at least one PIN.
			if (pu.getCurrentPIN().isEmpty()) {
				// There is no current PIN, so clear the global (un-scoped) registration.
				android.util.Log.d(Util.getTag(), "PINs exist, but none is current. Clearing *global* GCM registration.");
				storeRegistrationId(context, "");
			} else {
				// Scoped mode, clear the registration ID attached to the current PIN.
				android.util.Log.d(Util.getTag(), "Clearing GCM registration for current PIN [" + pu.getCurrentPIN() + "].");
				pu.clearGcmRegIDForPIN(pu.getCurrentPIN());
			}
		} else {
			android.util.Log.d(Util.getTag(), "Clearing global GCM registration.");
			storeRegistrationId(context, "");
		}
	}

	/**
	 * Returns "" when no ID is stored or the stored version differs, meaning a new registration is
	 * needed; throws if PINs exist but none is current.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String regId = "";  // NOT NULL, else we'll get null pointers.
		// Integer.MIN_VALUE marks a missing version so it compares unequal to any ordinary
		// versionCode.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

		// Depending on if we've been migrated yet, get this PIN's registration ID from the settings.
		PINUtil pu = new PINUtil(context);

		if (pu.hasAnyPINs()) {
			// Migrated and at least one PIN exists, so we must have a current PIN,
			// OR THIS IS A BUG.
			if (pu.getCurrentPIN().isEmpty())
				throw new IllegalArgumentException("Since there are PINs, cannot get RegistrationId without a current PIN.");

			// Now we know that PINs exist, so get this particular PIN's registration ID and app version!
			regId = pu.getGcmRegIDForPIN(pu.getCurrentPIN());
			if (Util.isEmptyString(regId)) {
				android.util.Log.e(Util.getTag(), "GCMUtil.getRegistrationId(): Registration not found for PIN [" + pu.getCurrentPIN() + "].");
				return "";
			}

			if (getAppVersion(context) != pu.getGcmAppVersionForPIN(pu.getCurrentPIN())) {
				android.util.Log.e(Util.getTag(), "GCMUtil.getRegistrationId(): App version changed for PIN [" + pu.getCurrentPIN() + "].");
				return "";
			}
		} else {
			// Otherwise, not migrated, and we just have to worry about our little old app.

			// Check if app was updated; if so, it must clear the registration ID since the existing
			// regID is not guaranteed to work with the new app version.
			regId = prefs.getString(PROPERTY_REG_ID, "");
			if (Util.isEmptyString(regId)) {
				android.util.Log.e(Util.getTag(), "GCMUtil.getRegistrationId(): Registration not found.");
				return "";
			}

			registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			if (registeredVersion != getAppVersion(context)) {
				android.util.Log.e(Util.getTag(), "GCMUtil.getRegistrationId(): App version changed.");
				return "";
			}

		}
		return regId;
	}

	/**
	 * Since getting the regID can take a while, call this asynchronously. It tries up to three
	 * times, then sends the regID to the backend and stores it locally.
	 * @param ctx The activity making the request.
	 */
	private void registerInBackground(final Context ctx) {
		android.util.Log.d(Util.getTag(), "GcmUtil.registerInBackground() called");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				// Only IOException is retried; any other exception propagates out of the task.
				for (int i = 0; i < 3; i++) {
					try {
						if (mGoogleCloudMessaging == null) {
							mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(ctx);
						}
						// mRegid is set before sendRegistrationIdToBackend, whose task reads the
						// field when it runs, not when it is started.
						mRegid = mGoogleCloudMessaging.register(ctx.getResources().getString(R.string.GCM_SENDER));

						msg = "Device registered, registration ID=" + mRegid;

						// We also send the registration ID to the web service so that it
						// knows who to deliver the various push notifications to.
						sendRegistrationIdToBackend(ctx);
						storeRegistrationId(ctx, mRegid);
						if (mRegid != null || !mRegid.isEmpty()) {
							break;
						}
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				android.util.Log.d(Util.getTag(), "GcmUtil.registerInBackground():" + msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Sends the registration ID to the TMS backend, trying up to three times.
	 */
	private void sendRegistrationIdToBackend(final Context context) {
		// Runs on its own AsyncTask, so callers return before the token is sent and never see the
		// outcome.
		new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				final String PATH = "/users/updatePushToken";

				for (int i = 0; i < 3; i++) {
					// Values are rebuilt each attempt, so a retry sends whatever mRegid holds at
					// that moment.
					HashMap<String, String> values = new HashMap<String, String>();
					values.put("pushToken", mRegid);

					try {
						HttpRequest req = TmsHttpRequest.post(context, PATH, values, null);
						int httpStatus = req.code();
						String responseMsg = req.message();
						String body = req.body();
						req.disconnect();
						// Any status below 400, redirects included, counts as success and ends the
						// retries.
						if (httpStatus < 400) {
							android.util.Log.d(Util.getTag(), "Successfully sent push token to application server.");
							break;
						} else {
							android.util.Log.e(Util.getTag(), "HTTP " + httpStatus + ": " + responseMsg);
							android.util.Log.e(Util.getTag(), "Body: " + body);
							android.util.Log.e(Util.getTag(), "Unable to send push token to application server.");
							req.disconnect();
						}
					} catch (HttpRequest.HttpRequestException e) {
						// Only HttpRequestException is caught and retried; after three failures
						// the token is not sent.
						android.util.Log.e(Util.getTag(), "Exception sending push token to application server.", e);
					}
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Called from GcmInstanceIDListenerService.onTokenRefresh() when a new push token was
	 * issued. Saves the new token locally and sends it to the TMS Web Service so that
	 * future push events know how to find you.
	 */
	public void sendRefreshedRegIdToBackend( Context ctx, String regid) {

		// Save the token data where it can be used locally in the  device
		mRegid = regid;

		// We also send the registration ID to the web service so that it
		// knows who to deliver the various push notifications to.
		clearRegistrationId(ctx); // Clears the previous registration
		// mRegid is set above because this send reads it; the clear before and the store after
		// both write the slot chosen from the current PIN, so regid ends up stored.
		sendRegistrationIdToBackend(ctx); // Sends the updated token to the backend
		storeRegistrationId(ctx, regid);  // Saves the token to local prefs
	}

	/**
	 * Start the registration process with GCM, unless a registration already exists.
	 */
	public void registerForGcm( Context ctx ) {
		registerForGcm(ctx, false);
	}

	/**
	 * ignoreExistingReg forces a new registration, but getRegistrationId still runs first and can
	 * throw when PINs exist without a current one.
	 */
	public void registerForGcm( Context ctx, boolean ignoreExistingReg ) {
		android.util.Log.d(Util.getTag(), "registerForGcm: Checking for previous registration...");
		if (ignoreExistingReg)
			android.util.Log.d(Util.getTag(), "registerForGcm: force-new-reg flag passed, ignoring any existing reg");

		// Variable for the registration id. 
		String regid = getRegistrationId(ctx);
		if (Util.isEmptyString(regid) || ignoreExistingReg) {
			registerInBackground(ctx);
		} else {
			android.util.Log.d(Util.getTag(), "registerForGcm: found [" + regid + "]");
		}
	}
	
}
