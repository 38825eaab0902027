package com.tms.android.carrierdrivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PINUtil {

	private Context mContext;
	private SharedPreferences mPrefs;
	
	/**
	 * Constructor. Takes an Android Context object used to reach the default shared preferences.
	 */
	public PINUtil(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	/**
	 * Adds an entry for the specified row in carrier driver preferences.
	 */
	public void addPIN(TableRow rowMetaData) {
		String pinToAdd = rowMetaData.getString("pin");
		// Each PIN's fields are stored under keys of the form "<pin>.<field>". removePIN and the
		// getters below depend on this layout.
		Set<String> currPINs = new HashSet<String>(mPrefs.getStringSet("carrierdriver.pins", new HashSet<String>()));
		currPINs.add(pinToAdd);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putStringSet("carrierdriver.pins", currPINs);
		prefsEditor.putString(pinToAdd + ".customer_id", rowMetaData.getString("customer_id"));
		prefsEditor.putString(pinToAdd + ".cust_company_id", rowMetaData.getString("cust_company_id"));
		prefsEditor.putString(pinToAdd + ".cust_company_name", rowMetaData.getString("cust_company_name"));
		prefsEditor.putString(pinToAdd + ".movement_id", rowMetaData.getString("movement_id"));
		prefsEditor.putString(pinToAdd + ".payee_id", rowMetaData.getString("payee_id"));
		prefsEditor.putString(pinToAdd + ".carrier_driver_id", rowMetaData.getString("carrier_driver_id"));
		prefsEditor.putString(pinToAdd + ".user_id", rowMetaData.getString("user_id"));
		prefsEditor.putString(pinToAdd + ".url", rowMetaData.getString("url"));
		prefsEditor.putString(pinToAdd + ".entered_date", rowMetaData.getString("entered_date"));
		prefsEditor.apply();
	}
	
	/**
	 * Stores the serialized metadata associated with the specified PIN in shared preferences.
	 */
	public void addMetadataForPIN(String pin, RowMetaData metaDataToStore) {
		// addPIN must have stored this PIN first, or this throws.
		if (!validatePINExists(pin))
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		try {
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			String serializedString = serializeToString(metaDataToStore);
			prefsEditor.putString(pin + ".metadata", serializedString);
			prefsEditor.apply();
		}
		catch (IOException e) {
			Log.e(Util.getTag(mContext), "Error serializing RowMetaData: ", e);
		}
	}
	
	/**
	 * Gets the stored metadata associated with the specified PIN, or <code>null</code> if none can be read.
	 */
	public RowMetaData getMetadataForPIN(String pin) {
		if (!validatePINExists(pin))
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		
		try {
			String serializedObj = mPrefs.getString(pin + ".metadata", "");
			// An empty value means nothing was stored yet. The exception thrown here is caught
			// below, so the caller gets null rather than an exception.
			if (serializedObj.isEmpty())
				throw new IllegalStateException("No RowMetaData (yet) stored for PIN [" + pin + "]!");
			return (RowMetaData) deserializeToTableRow(serializedObj);
		} catch (Exception e) {
			Log.e(Util.getTag(mContext), "Error deserializing RowMetaData: ", e);
		}
		return null;
	}
	
	/**
	 * Adds the movement data associated with the specified PIN to shared preferences.
	 */
	public void addMoveForPIN(String pin, RowMovement moveToAdd) {
		// addPIN must have stored this PIN first, or this throws.
		if (!validatePINExists(pin))
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");
		
		// Add the PIN information into the actual movement information as kind of 
		// a "self-reference".
		moveToAdd.put("__carrierdriver_pin", pin);
		
		try {
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			String serializedMove = serializeToString(moveToAdd);
			prefsEditor.putString(pin + ".move", serializedMove);
			prefsEditor.apply();
		}
		catch (IOException e) {
			Log.e(Util.getTag(mContext), "Error serializing RowMovement: ", e);
		}
	}
	
	/**
	 * An alias method for {@link PINUtil#addMoveForPIN(String, RowMovement)}.
	 */
	public void updateMoveForPIN(String pin, RowMovement moveToUpdate) {
		// This replaces any move already stored for the PIN.
		addMoveForPIN(pin, moveToUpdate);
	}
	
	/**
	 * Returns the move stored (serialized) in shared preferences for the specified PIN, or <code>null</code>
	 * if none can be read.
	 */
	public RowMovement getMoveForPIN(String pin) {
		if (!validatePINExists(pin))
			throw new IllegalStateException("PIN [" + pin + "] does not exist!");

		try {
			String serializedMove = mPrefs.getString(pin + ".move", "");
			// An empty value is caught below, like a failed read, and the method returns null.
			// Only a PIN missing from the PIN set throws to the caller.
			if (serializedMove.isEmpty())
				throw new IllegalStateException("No RowMovement stored for PIN [" + pin + "]!");
			return (RowMovement) deserializeToTableRow(serializedMove);
		} catch (Exception e) {
			Log.e(Util.getTag(mContext), "Error deserializing RowMovement: ", e);
		}
		return null;
	}
	
	public String serializeToString(TableRow serializeMe) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(serializeMe);
	    // The stream is closed before the bytes are read, so the buffered object data reaches
	    // baos.
	    oos.close();
	    // NO_WRAP keeps the value on one line. deserializeToTableRow decodes it with DEFAULT,
	    // which also accepts unwrapped input.
	    return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
	
	public TableRow deserializeToTableRow(String deserializeMe) throws IOException, ClassNotFoundException {
		byte[] serializedObject = Base64.decode(deserializeMe, Base64.DEFAULT);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(serializedObject));
		TableRow deserializedRow = (TableRow) ois.readObject();
		ois.close();
		return deserializedRow;
	}
	
	/**
	 * Confirms whether or not the specified PIN exists in saved preferences.
	 */
	public boolean validatePINExists(String checkForValidity) {
		Set<String> currPINs = mPrefs.getStringSet("carrierdriver.pins", new HashSet<String>());
		return (currPINs.contains(checkForValidity));
	}
	
	/**
	 * Removes the specified PIN and everything stored for it from this app's shared preferences, then fires
	 * the Firebase logout events.
	 */
	public void removePIN(String pinToRemove) {
		Log.d(Util.getTag(mContext), "About to remove PIN [" + pinToRemove + "]...");
		Set<String> currPINs = new HashSet<String>(mPrefs.getStringSet("carrierdriver.pins", new HashSet<String>()));
		currPINs.remove(pinToRemove);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putStringSet("carrierdriver.pins", currPINs);
		// Remove PIN metadata.
		prefsEditor.remove(pinToRemove + ".customer_id");
		prefsEditor.remove(pinToRemove + ".cust_company_id");
		prefsEditor.remove(pinToRemove + ".cust_company_name");
		prefsEditor.remove(pinToRemove + ".movement_id");
		prefsEditor.remove(pinToRemove + ".payee_id");
		prefsEditor.remove(pinToRemove + ".carrier_driver_id");
		prefsEditor.remove(pinToRemove + ".user_id");
		prefsEditor.remove(pinToRemove + ".url");
		prefsEditor.remove(pinToRemove + ".entered_date");
		prefsEditor.remove(pinToRemove + ".consumed_date");
		// Remove PIN metadata serialized object:
		prefsEditor.remove(pinToRemove + ".metadata");
		// Remove move for PIN:
		prefsEditor.remove(pinToRemove + ".move");
		prefsEditor.remove(pinToRemove + ".auth_token");
        // ...and remove this PIN's Google Cloud Messaging Registration ID:
        prefsEditor.remove(pinToRemove + ".gcm_reg_id");
        // Also remove the app version stored with it:
        prefsEditor.remove(pinToRemove + ".gcm_app_version");
		// The "audienceEventHasBeenSent" boolean needs to be reset:
		prefsEditor.putBoolean("audienceEventHasBeenSent", false);
		prefsEditor.apply();
        // Fire logout events for Firebase analytics.
		new FirebaseUtil(mContext).fireLogoutEvents();
		Log.d(Util.getTag(mContext), "PIN [" + pinToRemove + "] removed.");
	}
	
	/**
	 * Removes ALL PINs associated with this app (and any current PIN preference).
	 */
	public void removeAllPINs() {
		// The current PIN is cleared before any PIN is removed. Afterwards no removed PIN is left
		// as current.
		clearCurrentPIN();
		// The PINs are copied into an array first because removePIN rewrites the stored PIN set
		// while this loop runs.
		String[] currPINs = getPINSet().toArray(new String[0]);
		for (int i = 0; i < currPINs.length; i++)
			removePIN(currPINs[i]);
	}
	
	/**
	 * Sets the PIN in shared preferences such that future calls to {@link PINUtil#getCurrentPIN()} will
	 * return this PIN.
	 */
	public void setCurrentPIN(String pinToMakeCurrent) {
		// setCurrentPIN accepts only PINs already in the stored set.
		if (!validatePINExists(pinToMakeCurrent))
			throw new IllegalStateException("PIN [" + pinToMakeCurrent + "] does not exist!");
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString("carrierdriver.current_pin", pinToMakeCurrent);
		prefsEditor.apply();

		// If the PIN is found to have stored metadata, we can restore it here.
		RowMetaData potentialMetadata = getMetadataForPIN(pinToMakeCurrent);
		if (potentialMetadata != null) {
			Log.i(Util.getTag(), "setCurrentPIN: metadata for PIN [" + pinToMakeCurrent + "] found; making current.");
			ContextWrapper.META = potentialMetadata;
		}
		Log.d(Util.getTag(mContext), "Current PIN set to [" + pinToMakeCurrent + "].");
	}
	
	/**
	 * Returns the PIN set in shared preferences by a previous call to {@link PINUtil#setCurrentPIN(String)}.
	 * Returns an empty string if no PIN is currently stored.
	 */
	public String getCurrentPIN() {
		// An empty string means no PIN is current. clearCurrentPIN leads to this result too.
		return mPrefs.getString("carrierdriver.current_pin", "");
	}
	
	/**
	 * Removes the current PIN from shared preferences. (For instance in a logout/resume routine).
	 */
	public void clearCurrentPIN() {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.remove("carrierdriver.current_pin");
		prefsEditor.apply();
		Log.d(Util.getTag(mContext), "Current PIN **cleared**.");
	}
	
	/**
	 * CAUTION. Clears ALL PINs and config data stored in SharedPreferences!
	 */
	public void clearALLSharedPrefs() {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		// This removes every key in the default preferences, including settings that have nothing
		// to do with PINs, such as ws_url.
		prefsEditor.clear();
		prefsEditor.apply();
	}
	
	
	/**
	 * Gets the set of PINs stored in SharedPreferences.
	 */
	public Set<String> getPINSet() {
		return mPrefs.getStringSet("carrierdriver.pins", new HashSet<String>());
	}
	
	/**
	 * Returns the list of PINs on the system as a String array.
	 */
	public String[] getPINsAsArray() {
		return (getPINSet().toArray(new String[0]));
	}
	
	/**
	 * Returns the list of PINs in the system as a String array list.
	 */
	public ArrayList<String> getPINsAsArrayList() {
		ArrayList<String> pinArrayList = new ArrayList<String>();
		pinArrayList.addAll(Arrays.asList(getPINsAsArray()));
		return pinArrayList;
	}
	
	/**
	 * Returns the list of PINs in the system as a comma separated list.
	 */
	public String getPINListAsString() {
		ArrayList<String> listOfPINs = getPINsAsArrayList();
		String toReturn = "";
		for (int i = 0; i < listOfPINs.size(); i++) {
			// The separator goes only between entries, e.g. {"a","b"} gives "a, b". An empty set
			// gives "".
			if (i > 0)
				toReturn += ", ";
			toReturn += listOfPINs.get(i);
		}
		return toReturn;
	}
	
	/**
	 * Returns <code>true</code> if there are ANY PINs stored in shared preferences or <code>false</code>
	 * otherwise.
	 */
	public boolean hasAnyPINs() {
		return (getPINSet().size() > 0);
	}
	
	/**
	 * Returns the PIN URL stored in shared prefs for the specified PIN.
	 */
	public String getUrlForPIN(String pin) {
		// This returns an empty string when the PIN has no stored URL. The PIN set is not checked.
		return mPrefs.getString(pin + ".url", "");
	}
	
	public String getAuthTokenForPIN(String pin) {
		// This returns an empty string when no token is stored. It does not check that the PIN
		// exists.
		return mPrefs.getString(pin + ".auth_token", "");
	}
	
	public void setAuthTokenForPIN(String pin, String authToken) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString(pin + ".auth_token", authToken);
		prefsEditor.apply();
	}
	
	public String getGcmRegIDForPIN(String pin) {
		return mPrefs.getString(pin + ".gcm_reg_id", "");
	}
	
	public int getGcmAppVersionForPIN(String pin) {
		// This returns -1 when no app version has been stored for the PIN.
		return mPrefs.getInt(pin + ".gcm_app_version", -1);
	}
	
	public void setGcmRegIDForPIN(String pin, String regid, int appVersion) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString(pin + ".gcm_reg_id", regid);
		// The registration ID and app version are written together, and removePIN and
		// clearGcmRegIDForPIN remove both.
		prefsEditor.putInt(pin + ".gcm_app_version", appVersion);
		prefsEditor.apply();
		Log.i(Util.getTag(), "setGcmRegIDForPIN: regId saved for PIN [" + pin + "].");
	}
	
	public void clearGcmRegIDForPIN(String pin) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.remove(pin + ".gcm_reg_id");
		prefsEditor.remove(pin + ".gcm_app_version");
		prefsEditor.apply();
		Log.i(Util.getTag(), "clearGcmRegIDForPIN: registration cleared for PIN [" + pin + "].");
	}
	
	public String getMoveIDForPIN(String pin) {
		return mPrefs.getString(pin + ".movement_id", "");
	}
	
	public String getCarrierDriverIDForPIN(String pin) {
		return mPrefs.getString(pin + ".carrier_driver_id", "");
	}
	
	public String getPinWSUrl() {
		return getRouterServiceUrl();
	}


	public String getRouterServiceUrl() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
		// A stored "ws_url" preference overrides the URL from the app resources.
		return sp.getString("ws_url",mContext.getResources().getString(R.string.router_service_url));
	}
        

	/**
	 * Simple asynchronous class that checks the validity of a PIN in the background and then calls the
	 * matching action of the specified handler. An invalid PIN is removed before the handler is called.
	 */
	static class CheckPINStillValidTask extends AsyncTask<String, Void, Boolean> {
		
		private Context mContext;
		private String mCarrierDriverID;
		private String mPINToCheck;
		private int mHttpCode;
		private AfterPINValidatedHandler mPostValidateHandler;
		private boolean mErrorOccurred = false;
		private Exception mError = null;

		/**
		 * Constructor for an instance of this class.
		 */
		public CheckPINStillValidTask(Context context, String carrierDriverID, String pin, 
				AfterPINValidatedHandler callback) {
			mContext = context;
			mCarrierDriverID = carrierDriverID;
			mPINToCheck = pin;
			mPostValidateHandler = callback;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean pinIsStillActive = false;
			try {
				HttpRequest request = TmsHttpRequest.get(mContext, "/carrierDriver/" + mCarrierDriverID + "/activeMovePins", null);
				// mHttpCode stays 0 if the request throws before a status code is read.
				mHttpCode = request.code();
				String message = request.message();
				// An empty body is treated as an error, not as "not found", so the PIN is not
				// removed.
				if (request.isBodyEmpty()) {
					mErrorOccurred = true;
					mError = new Exception("HTTP " + mHttpCode + " " + message + ": no XML body returned.");
					return false;
				}
				String strResp = request.body();
				// The parser's list is cast without a check. A non-TableRow element fails inside
				// the loop and is reported as an error.
				List<TableRow> activePins = (List<TableRow>) (List) new OneRingParser().parseDataSet(strResp);
				
				// Any exception in this loop goes to the catch below and counts as an error, not
				// as a missing PIN.
				for (TableRow activePin : activePins) {
					if (activePin.getString("br_tracking_id").equals(mPINToCheck)) {
						Log.d(Util.getTag(), "CheckPINStillValidTask: PIN [" + mPINToCheck + "] found!");
						return true; 
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get active PIN list", e);
				mErrorOccurred = true;
				mError = e;
				return false;
			}
			Log.e(Util.getTag(), "CheckPINStillValidTask: PIN [" + mPINToCheck + "] not in list of valid PINs. Failing without error condition.");
			// This point is reached only when the list was read and had no match. That outcome
			// makes onPostExecute remove the PIN.
			return pinIsStillActive;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			// An invalid PIN is removed only when the check finished with no error. A network or
			// parse failure goes to ifErrorAction and keeps the PIN.
			if (result.booleanValue()) {
				mPostValidateHandler.ifValidAction();
			} else if (mErrorOccurred) {
				// This guard makes sure ifErrorAction always receives a non-null exception.
				if (mError == null)
					mError = new Exception("An error occurred but no exception was captured.");
				mPostValidateHandler.ifErrorAction(mError, mHttpCode);
			} else {
				PINUtil pu = new PINUtil(mContext);
				pu.removePIN(mPINToCheck);
				mPostValidateHandler.ifNotValidAction();
			}
		}
		
	}

	/**
	 * Callbacks run after a PIN validity check.
	 */
	interface AfterPINValidatedHandler {
		public void ifValidAction();
		public void ifNotValidAction();
		public void ifErrorAction(Exception e, int httpCode);
	}
	
}
