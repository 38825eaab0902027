package com.tms.android.services;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowUsers;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

public class PositionTrackerService extends Service implements LocationListener {
    
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 60000;

    // Flag for GPS status
    boolean isGPSEnabled = false;
    // Flag for network status
    boolean isNetworkEnabled = false;
    //Flag for passive provider status
    boolean isPassiveEnabled = false;
    
    // Flag for whether a location can be acquired
    boolean canGetLocation = false;
     
    Location location; // Location
    double latitude; // Latitude
    double longitude; // Longitude
    double speed;  // Speed
    double bearing; //Bearing
     
    //Records the time of the last onStartCommand call
    Date lastUpdate;
    
    // Declaring a Location Manager
    protected LocationManager locationManager;
    // The broadcast the updates requested in onCreate arrive as; stopUsingGPS removes them.
    PendingIntent locationUpdateIntent;

	/**
	 * Converts metres per second to miles per hour. For example, 10 m/s becomes 22.3694 mph.
	 */
	public static double MPS2MPH = 2.23694;

    public PositionTrackerService() {}

    /**
     * With this constructor onCreate runs directly, so location setup happens even for an instance
     * the system did not start. The given context takes precedence over ContextWrapper.CONTEXT and
     * the application context.
     */
    public PositionTrackerService(Context context) {
    	mContext = context;
    	onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		if (mContext == null)
			mContext = ContextWrapper.CONTEXT;
		
		if (mContext == null)
			mContext = getApplicationContext();
		
		Log.d(Util.getTag(mContext), "In onCreate()");
		locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
		Intent intent = new Intent(LocationUpdateReceiver.ACTION_UPDATE_LOCATION);
        // Location updates arrive as the ACTION_UPDATE_LOCATION broadcast. LocationUpdateReceiver
        // then calls startService again, which reaches onStartCommand on the running instance.
        locationUpdateIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        if (!hasLocationPermissions()) {
        	Log.e(Util.getTag(), "PositionTrackerService.onCreate: Location permissions denied on device! Skipping requestLocationUpdates.");
        } else {
		    try {
				// GPS is preferred. The network provider is used only when GPS is disabled, and
				// the passive provider is never requested here.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					canGetLocation = true;
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationUpdateIntent);
					// With a null looper, requestSingleUpdate delivers on the calling thread's
					// looper. Posting to the main looper makes sure one exists.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, PositionTrackerService.this, null);
						}
					});
					Log.d(Util.getTag(mContext), "Requested location updates from GPS_PROVIDER.");
				} else {
					// GPS provider is not enabled, try the network provider
					if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						canGetLocation = true;
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationUpdateIntent);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, PositionTrackerService.this, null);
							}
						});
						Log.d(Util.getTag(mContext), "Requested location updates from NETWORK_PROVIDER.");
					} else {
						// no location providers are enabled.
						Log.d(Util.getTag(mContext), "Unable to request location updates!");
					}
				}
		    } catch (Exception ex) {
		    	Log.e(Util.getTag(mContext), "Unable to determine network status.", ex);
		    }
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(Util.getTag(mContext), "In onStartCommand()");
		Date now = new Date();
		if (lastUpdate == null) {
			lastUpdate = new Date();
		} else {
			int min = now.getMinutes();
			int lastMin = lastUpdate.getMinutes();
		}
		
		lastUpdate = now;

	    // START_STICKY asks the system to recreate the service after it is killed, and the intent
	    // is then null.
	    return START_STICKY;
	}
	
	 public Location getLocation() {

		 if (!hasLocationPermissions()) {
			 Log.e(Util.getTag(), "PositionTrackerService.getLocation: Location permissions denied on device! Returning null for location");
			 return null;
		 }

		 Location previous = location;
		 try {
			 if (locationManager == null) {
				 Log.e(Util.getTag(mContext), "LocationManager unavailable. Could not get position.");
				 return null;
			 }
			 isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			 isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			 isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
	
			 // The passive provider alone is not enough. When both GPS and network are disabled
			 // this returns null, even if passive is enabled.
			 if (!isGPSEnabled && !isNetworkEnabled) {
				 Log.d(Util.getTag(mContext), "Network and GPS unavailable. Could not get position.");
				 return null;
			 } else {
				 this.canGetLocation = true;
				 location = null;
		            // First get location from GPS Provider 
				 if (isGPSEnabled) {
					 // Providers are queried in order until one returns a fix. The previous fix
					 // is kept only when none of them does.
					 if (location == null) {
						 if (locationManager != null) {
							 location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							 if (location != null) {
								 latitude = location.getLatitude();
								 longitude = location.getLongitude();
								 speed = location.getSpeed();
								 bearing = location.getBearing();
							 }
						 }
					 }
				 }
				 // Then get location from Network Provider
				 if (isNetworkEnabled) {
					 if (location == null) {
						 if (locationManager != null) {
							 location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							 if (location != null) {
								 latitude = location.getLatitude();
								 longitude = location.getLongitude();
								 speed = location.getSpeed();
								 bearing = location.getBearing();
							 }
						 }
					 }
				 }
				 // Get location from Passive Provider
				 if (isPassiveEnabled) {
					 if (location == null) {
						 if (locationManager != null) {
							 location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
							 if (location != null) {
								 latitude = location.getLatitude();
								 longitude = location.getLongitude();
								 speed = location.getSpeed();
								 bearing = location.getBearing();
							 }
						 }
					 }
				 }
			 }
	
		} catch (Exception ex) {
			Log.e(Util.getTag(), "getLocation: Unable to acquire location", ex);
		}

		if (location == null)
			location = previous;

	    return location;
	}
	
	 
	public boolean canGetLocation() {
	    return this.canGetLocation;
	}
	
	public void showSettingsAlert() {
		
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.McLeod_Dialogs);
	    // Setting Dialog Title
	    alertDialog.setTitle("GPS is settings");
	    // Setting Dialog Message
	    alertDialog.setMessage("GPS is not enabled. Would you like to view the settings menu?");
	    // On pressing Settings button
	    alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            mContext.startActivity(intent);
	        }
	    });
	    // On pressing cancel button
	    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        dialog.cancel();
	        }
	    });
	 
	    // Showing Alert Message
	    alertDialog.show();
	}
	
	/**
	 * Function to get latitude
	 * */
	public double getLatitude(){
		if (location != null)
			latitude = location.getLatitude();
		
	    // Return latitude
		return latitude;
	}
	
	/**
	 * Function to get longitude
	 * */
	public double getLongitude(){
		if (location != null)
			longitude = location.getLongitude();
	    
	    // return longitude
	    return longitude;
	}

	/**
	 * Function to get speed
	 * */
	public double getSpeed() {
		if (location != null)
			speed = location.getSpeed();

		return speed;
	}
	
	/**
	 * Function to get bearing
	 * */
	public double getBearing() {
		if (location != null)
			bearing = location.getBearing();

		return bearing;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(Util.getTag(), "onLocationChanged: location=" + location);
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
	
	/**
	 * Stop using GPS listener
	 * Calling this function will stop using GPS in your app
	 * */
	public void stopUsingGPS(){
		if(locationManager != null){
			// Removes both the listener registration and the PendingIntent updates requested in
			// onCreate.
			locationManager.removeUpdates(PositionTrackerService.this);
			locationManager.removeUpdates(locationUpdateIntent);
		}       
	}

	@Override
	public void onDestroy() {
		stopUsingGPS();
		super.onDestroy();
	}
	
	/**
	 * Sends carrier position update to the server.
	 * If an error occurs, will automatically store the position to be re-sent when the device is online.
	 * @param xml The position update to be sent.
	 * @return an array of booleans with the following notation:
	 * index 0: successful transmission, no need to re-send; index 1: unsuccessful transmission, need to re-send later
	 */
	public Boolean[] sendCarrierPositionUpdate(String xml) {
		// Elements start as null, not false. Index 0 is true only on a 201 response, and index 1
		// is true when the message was queued for resend.
		Boolean[] resends = new Boolean[2];

		Log.d(Util.getTag(mContext), "Lat: " + latitude + " ,Long: " + longitude + " ,Speed: " + speed + " ,Bearing: " + bearing);
		Log.d(Util.getTag(mContext), xml);

		// Refresh the current location
		getLocation();

		HashMap<String, String> httpParams = new HashMap<>();
		
		httpParams.put("latitude", String.valueOf(latitude));
		// The longitude is sent negated. For example, -87.6 is sent as 87.6 and 87.6 as -87.6.
		httpParams.put("longitude", String.valueOf(longitude * -1));

		if (Util.isNetworkConnected(mContext)) {
			try {
			HttpRequest updatePositionRequest =  
					TmsHttpRequest.put(mContext, "/callins", httpParams, xml);
			// Get the current HTTP status code.
			int postStatus = updatePositionRequest.code();
			// 201 (Created) means success.
			if (postStatus == HttpURLConnection.HTTP_CREATED) {
				resends[0] = true;
				resends[1] = false;
			} else {
				resends[0] = false;
				if (ResendUtil.shouldRetryRequest(postStatus)) {
					// The queued row takes its timestamp from location.getTime() when a fix is
					// held.
					storeMessageForRetry(xml);
					resends[1] = true;
				} else {
					resends[1] = false;
				}
			}
			} catch (Exception ex) {
				Log.e(Util.getTag(), "An error occurred sending carrier position update to the server", ex);
				storeMessageForRetry(xml);
				resends[0] = false;
				resends[1] = true;
			}
		} else {
			storeMessageForRetry(xml);
			resends[0] = false;
			resends[1] = true;
		}

		return resends;
	}

	/**
	 * Sends driver position update to the server.
	 * If an error occurs, will automatically store the position to be re-sent when the device is online.
	 */
	public Boolean[] sendDriverPositionUpdate() {
		Boolean[] resends = new Boolean[2];

		String xml = generateDriverPositionUpdateXml();
		// With no location fix this returns early with both elements still null.
		if (Util.isEmptyString(xml)) {
			return resends;
		}

		Log.d(Util.getTag(mContext), "Lat: " + latitude + ", Long: " + longitude + ", Speed: " + speed + ", Bearing: " + bearing);
		Log.d(Util.getTag(mContext), xml);

		if (Util.isNetworkConnected(mContext)) {
			try {
			HttpRequest updatePositionRequest =
					TmsHttpRequest.post(mContext, "/mcmessages/inbound", null, xml);
			// Get the current HTTP status code.
			int postStatus = updatePositionRequest.code();
			// 201 (Created) means success.
			if (postStatus == HttpURLConnection.HTTP_CREATED) {
				resends[0] = true;
				resends[1] = false;
			} else {
				resends[0] = false;
				if (ResendUtil.shouldRetryRequest(postStatus)) {
					storeMessageForRetry(xml);
					resends[1] = true;
				} else {
					resends[1] = false;
				}
			}
			} catch (Exception ex) {
				Log.e(Util.getTag(), "An error occurred sending driver position update to the server", ex);
				storeMessageForRetry(xml);
				resends[0] = false;
				resends[1] = true;
			}
		} else {
			storeMessageForRetry(xml);
			resends[0] = false;
			resends[1] = true;
		}

		return resends;
	}

	private String generateDriverPositionUpdateXml() {
		if (getLocation() == null) {
			return null;
		}
		RowUsers currentUser = RowUsers.getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		String unitNumber = currentUser.getTypeMasterCode();
		// The same type master code fills both unit and address. Longitude is written with its
		// sign unchanged.
		return "<packets>" +
				"<data>" +
				"<type>position</type>" +
				"<unit>" + unitNumber + "</unit>" +
				"<address>" + unitNumber + "</address>" +
				"<latitude>" + latitude + "</latitude>" +
				"<longitude>" + longitude + "</longitude>" +
				"<positionDate>" + DataFormatter.dateMcMessageXmlConvert(new Date(location.getTime())) + "</positionDate>" +
				"</data>" +
				"</packets>";
	}

	/**
	 * Sends the driver's confirmation that they are not driving to the server.
	 */
	public Boolean[] sendDriverConfirmationOfNotDriving() {
		Boolean[] resends = new Boolean[2];

		// Without a fix both result elements stay null, and nothing is sent or queued.
		if (getLocation() == null) {
			return resends;
		}

		Log.i(Util.getTag(mContext), "Lat: " + latitude + " ,Long: " + longitude + " ,Speed: " + speed + ", Bearing: " + bearing);

		PINUtil pinUtils = new PINUtil(mContext);

		// Build API information depending on whether using PIN or online logged in.
		String carrierDriverId = null;
		String apiLocation = null;
		String movementId = null;

		// A stored PIN takes precedence over a logged-in user. Only the PIN path supplies a
		// movement id.
		if (pinUtils.hasAnyPINs()) {
			// Via PIN
			carrierDriverId = pinUtils.getCarrierDriverIDForPIN(pinUtils.getCurrentPIN());
			apiLocation = "/carrierDriver/" + carrierDriverId + "/confirmNotDriving";
			movementId = pinUtils.getMoveIDForPIN(pinUtils.getCurrentPIN());
		} else if (RowUsers.getCurrentUser() != null) {
			// Logged in
			carrierDriverId = RowUsers.getCurrentUser().getTypeMasterCode();
			apiLocation = "/drivers/" + carrierDriverId + "/confirmNotDriving";
		}

		// No sense putting if no driver id
		if (carrierDriverId == null) {
			Log.e(Util.getTag(), "Unable to send not-driving confirmation because the current driver id is unknown");
			return resends;
		}

		HashMap<String, String> params = new HashMap<>();

		params.put(
				"date",
				DataFormatter.DATETIME_FORMATTER.format(new Date()));
		params.put("latitude", String.valueOf(this.latitude));
		// The longitude is always made non-positive. For example, 87.6 and -87.6 both become
		// -87.6.
		params.put("longitude", String.valueOf(-1 * Math.abs(this.longitude)));

		// Location speed is in metres per second, and the server gets miles per hour. For example,
		// 5 m/s becomes 11.1847.
		params.put("speed", String.valueOf(this.speed * MPS2MPH));
		params.put("course", String.valueOf(this.bearing));
		if (movementId != null) {
			params.put("movementId", movementId);
		}

		// Offline, the confirmation is queued without trying the request.
		if (!Util.isNetworkConnected(mContext)) {
			storeNotDrivingMessageForRetry(apiLocation, movementId);
			resends[0] = false;
			resends[1] = true;
			return resends;
		}

		HttpRequest confirmNotDrivingRequest;
		try {
			confirmNotDrivingRequest = TmsHttpRequest.post(
					mContext, apiLocation, params, null);
			// Get the current HTTP status code.
			int postStatus = confirmNotDrivingRequest.code();
			// 201 (Created) means success.
			if (postStatus == HttpURLConnection.HTTP_CREATED) {
				resends[0] = true;
				resends[1] = false;
			} else {
				resends[0] = false;
				if (ResendUtil.shouldRetryRequest(postStatus)) {
					storeNotDrivingMessageForRetry(apiLocation, movementId);
					resends[1] = true;
				} else {
					resends[1] = false;
				}
			}
		} catch (Exception ex) {
			Log.e(Util.getTag(), "An error occurred sending not-driving confirmation to the server", ex);

			// Store to resend
			storeNotDrivingMessageForRetry(apiLocation, movementId);
			resends[0] = false;
			resends[1] = true;
		}

		return resends;
	}

	private void storeNotDrivingMessageForRetry(String path, String movementId) {
		// Store request in resend queue
		DBHelper helper = new DBHelper(mContext);
		// Rows are timestamped from the held fix, not from the current time.
		helper.addNotDriving(latitude, longitude, speed, bearing, new Date(location.getTime()), path, movementId);
	}
	
	private void storeMessageForRetry(String content) {
		// Store request in resend queue
		DBHelper helper = new DBHelper(mContext);
		helper.addPosition(latitude, longitude, speed, bearing, location != null ? new Date(location.getTime()) : new Date(), content);
	}

	private boolean hasLocationPermissions() {
		return new PermissionsUtil(mContext).checkLocationPermissionQuietly();
	}

}
