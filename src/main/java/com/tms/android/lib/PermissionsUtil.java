package com.tms.android.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.models.RowMovement;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks runtime permissions, shows one-time request dialogs and keeps per-permission flags in the
 * default SharedPreferences so a refused prompt isn't shown again. Built from an Activity it can
 * prompt; built from a plain Context it can only check and update flags, and the request methods
 * throw.
 */
public class PermissionsUtil {

    /**
     * Keys in the default SharedPreferences; renaming one makes flags already stored unreadable.
     */
    public static final String LOCATION_PERMS_DENIED = "locationPermsDenied";
    public static final String LOCATION_BACKGROUND_PERMS_DENIED = "locationBackgroundPermsDenied";
    public static final String LOCATION_PERMS_REENABLED = "locationPermsReenabled";
    public static final String LOCATION_SERVICE_DISABLED = "locationServiceDisabled";
    public static final String LOCATION_SERVICE_REENABLED = "locationServiceReenabled";
    public static final String CAMERA_PERMS_DENIED = "cameraPermsDenied";
    public static final String CONTACTS_PERMS_DENIED = "contactsPermsDenied";
    public static final String STORAGE_PERMS_DENIED = "storagePermsDenied";
    public static final String PHONE_PERMS_DENIED = "phonePermsDenied";
    public static final String ACTIVITY_RECOGNITION_PERMS_DENIED = "activityRecDenied";

    /**
     * Request codes passed to requestPermissions and handed back in the Activity's result
     * callback; each must stay distinct so results can be told apart.
     */
    public static final int REQUEST_LOCATION_PERMS = 3;

    public static final int REQUEST_CAMERA_PERMS = 1;
    public static final int REQUEST_EXTERNAL_STORAGE_PERMS = 0;
    public static final int REQUEST_CONTACT_PERMS = 2;
    public static final int REQUEST_PHONE_PERMS = 4;
    public static final int REQUEST_ACTIVITY_RECOGNITION = 5;
    public static final int REQUEST_BACKGROUND_LOCATION_PERMS = 6;

    private Activity mActivity = null;
    private Context mContext = null;


    /**
     * The Activity doubles as the Context for permission checks and preferences.
     */
    public PermissionsUtil(Activity activity) {
        mActivity = activity;
        mContext = mActivity;
    }
    public PermissionsUtil(Context context) {
        mContext = context;
        mActivity = null;
    }

    private String getAppName() {
        return mContext.getResources().getString(R.string.app_name);
    }

    /**
     * Asynchronously updates the local location flags and reports to the server whether location
     * tracking is enabled or disabled for the given movement.
     */
    public void reportDriverLocationEnabledStateChange(RowMovement rowMovement, boolean enabled) {
        // execute() must be called on the main thread; onPreExecute runs there before it returns,
        // so the preference flags are already updated when this method returns. The POST runs
        // later on a background thread.
        new ReportDriverLocationEnabledStateChange(mContext, rowMovement, enabled).execute();
    }
    /**
     * Being an inner class, it calls the outer instance's flag methods, which read preferences
     * through the outer mContext, not through this WeakReference.
     */
    private class ReportDriverLocationEnabledStateChange extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> mContext;
        private RowMovement mRowMovement;
        private boolean mEnabled;

        public ReportDriverLocationEnabledStateChange(Context context, RowMovement rowMovement, boolean enabled) {
            mContext = new WeakReference<>(context);
            mRowMovement = rowMovement;
            mEnabled = enabled;
        }

        @Override
        protected void onPreExecute() {
            // Decides which of four flags to update. The disabled branch tells a revoked app
            // permission from a switched-off location service by reading the live service state.
            // The enabled branch relies on the stored service-disabled flag instead. Each branch
            // clears the opposite flag of its pair, so denied/re-enabled and
            // service-disabled/service-re-enabled are never both set.
            if (mEnabled) {
                // The user has re-enabled the permissions and it triggered our broadcast
                if (isLocationServiceDisabledFlagSet()) {
                    // The user disabled the location service in the notification panel and is now re-enabling it
                    clearLocationServiceDisabledFlag();
                    // Clearing before setting keeps the two service flags mutually exclusive.
                    setLocationServiceReenabledFlag();
                } else {
                    // The user is re-enabling the application's permissions in Android
                    if (isLocationPermissionDenyFlagSet()) {
                        // If this was already denied when it was opened, then they re-enabled it
                        setLocationPermissionReenabledFlag();
                    }
                    // Must stay after the deny-flag check above; clearing first would mean the
                    // re-enabled flag is never set.
                    clearLocationPermissionDenyFlag();
                }
            } else {
                // The user has disabled the permission
                if (isLocationServiceEnabled()) {
                    // Location service is still ON so the user must be disabling this application's permission
                    clearLocationPermissionReenabledFlag(); // If this was flagged as re-enabled then we'll forget that they did
                    // Forgetting a prior re-enable keeps the denied and re-enabled flags from both
                    // being set.
                    setLocationPermissionDenyFlag();
                } else {
                    // The user must be disabling the location service in the notification panel
                    clearLocationServiceReenabledFlag();
                    setLocationServiceDisabledFlag();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Every failure is only logged; the local flags have already changed, whatever the
            // server outcome.
            try {

                // spec: /movements/:id/updateLocationTrackingStatus
                // method: POST
                // arg: enabled: "true" or "false"

                // Post the location tracking status...
                String movementId = mRowMovement.getId();
                Map<String, String> pathParams = new HashMap<>();
                // The state is sent as the string "true" or "false".
                pathParams.put("enabled", mEnabled ? "true" : "false");
                // The Context is weakly held, so get() may return null if it was collected before
                // this runs; the catch below logs whatever the call throws.
                HttpRequest request = TmsHttpRequest.post(mContext.get(),
                        "/movements/" + movementId + "/updateLocationTrackingStatus", pathParams, null);
                Log.d(Util.getTag(), "ReportDriverLocationEnabledStateChange: location [" + getEnabledDisabledString(mEnabled) + "] signal sending.");

                // With this HttpRequest library, code() is what actually sends the request and
                // waits for the response, so the "sending" log above is written before anything
                // goes out. I/O failures surface as exceptions, caught below.
                int code = request.code();
                String message = request.message();

                // Redirects count as failures too: a 302 is logged as an error, while a 204 counts
                // as success. No retry is made either way, and the flags set in onPreExecute stay
                // as they are.
                if (code >= 300) {
                    Log.e(Util.getTag(), "ReportDriverLocationEnabledStateChange: Unable to send location [" +
                            getEnabledDisabledString(mEnabled) + "] message (HTTP " + code + " " + message + ")");
                } else {
                    Log.d(Util.getTag(), "ReportDriverLocationEnabledStateChange: sent successfully.");
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "ReportDriverLocationEnabledStateChange: exception reporting location [" + getEnabledDisabledString(mEnabled) + "]", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Releases the Context reference once the report has finished.
            mContext = null;
        }

        private String getEnabledDisabledString(boolean enabled) {
            return enabled ? "enabled" : "disabled";
        }
    }


    /*
        Usage:

        boolean shouldRun = permissionsUtil.checkLocationPermissionQuietly();
        if (shouldRun) {
            <start location service>
        } else {
            Don't do anything until the user granted the perms when you tried to request them
        }
     */
    public boolean checkLocationPermissionQuietly() {
        boolean denyLocPermsFine = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean denyLocPermsCoarse = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // Either permission is enough: a user who granted only coarse location still gets true.
        return !denyLocPermsFine || !denyLocPermsCoarse;
    }

    /*
    Usage:

    boolean shouldRun = permissionsUtil.checkLocationBackgroundPermissionQuietly();
    if (shouldRun) {
        <start location service in background>
    } else {
        Don't do anything in background until the user granted the perms when you tried to request them
    }
 */
    public boolean checkLocationBackgroundPermissionQuietly() {
        // ACCESS_BACKGROUND_LOCATION exists only from API 29; below that, foreground location also
        // covers background use.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // It was implicitly granted with foreground permissions
            return true;
        }
        boolean denyLocPermsBackground = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED;
        return !denyLocPermsBackground;
    }

    /*
        Something that needs location needs to first call this method to request the permissions.
        Will only show the request if it hasn't been denied and it doesn't have the permissions.

        Here's how a call can look if it doesn't suppress errors:

            PermissionsUtil mPermissionsUtil = new PermissionsUtil(<some instance of Activity>);
            mPermissionsUtil.requestLocationPermission();

        Then to suppress errors, use this annotation on the method performing location operations:

            @SuppressWarnings({"MissingPermission"})
     */
    public void requestLocationPermission() {
        // API 29 and newer take the separate foreground path; background access is then asked for
        // through requestLocationBackgroundPermissionApi30.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Android 10 and newer request foreground location separately
            requestLocationForegroundPermissionApi30();
            return;
        }
        getAppName();

        // Prompts need an Activity; an instance built from a plain Context throws here before any
        // dialog is shown.
        if (mActivity == null) {
            throw new IllegalArgumentException("");
        }

        // OnClickListener for the positive button
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            // The system prompt starts only on "Turn on"; its result reaches the Activity's
            // permission callback with REQUEST_LOCATION_PERMS.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    REQUEST_LOCATION_PERMS);
        };

        // OnClickListener for the negative button
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
            // The user will only ever be asked ONCE.
            setLocationPermissionDenyFlag();
        };
        // Check again; it could have changed
        if (!checkLocationPermissionQuietly()) {
            // Make sure it hasn't been denied
            if (!isLocationPermissionDenyFlagSet()) {
                // Not cancelable, so the user must pick a button: either the system prompt starts
                // or the deny flag is set. Once set, this dialog is skipped on later calls until
                // the flag is cleared.
                new AlertDialog.Builder(mActivity, R.style.McLeod_Dialogs)
                    .setView(R.layout.dialog_location_permission)
                    .setPositiveButton("Turn on", positiveListener)
                    .setNegativeButton("No thanks", negativeListener)
                    .setCancelable(false)
                    .show();
            }
        } else {
            // Clearing the flag when access is already granted means a later revocation will
            // prompt again.
            clearLocationPermissionDenyFlag();
        }
    }

    private void requestLocationForegroundPermissionApi30() {
        getAppName();

        if (mActivity == null) {
            throw new IllegalArgumentException("");
        }

        // OnClickListener for the positive button
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            // Only foreground permissions here; background location is requested separately under
            // its own request code.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMS);
        };

        // OnClickListener for the negative button
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
            // The user will only ever be asked ONCE.
            setLocationPermissionDenyFlag();
            // Restart the activity without animation
            final Intent intent = mActivity.getIntent();
            // setFlags replaces any flags the launching intent had with NO_ANIMATION alone.
            // Finishing and then starting the same intent reopens this screen with its original
            // extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mActivity.finish();
            mActivity.startActivity(intent);

        };
        // Check again; it could have changed
        if (!checkLocationPermissionQuietly()) {
            // Make sure it hasn't been denied
            if (!isLocationPermissionDenyFlagSet()) {
                new AlertDialog.Builder(mActivity, R.style.McLeod_Dialogs)
                        .setView(R.layout.dialog_location_permission)
                        .setPositiveButton("Turn on", positiveListener)
                        .setNegativeButton("No thanks", negativeListener)
                        .setCancelable(false)
                        .show();
            }
        } else {
            clearLocationPermissionDenyFlag();
        }
    }

    /*
        Something that needs location in the background (Android 10 or higher) needs to first call this method to request the permissions.
        Will only show the request if it hasn't been denied and it doesn't have the permissions.

        Here's how a call can look if it doesn't suppress errors:

            PermissionsUtil mPermissionsUtil = new PermissionsUtil(<some instance of Activity>);
            mPermissionsUtil.requestLocationBackgroundPermissionApi30();

        Then to suppress errors, use this annotation on the method performing location operations:

            @SuppressWarnings({"MissingPermission"})
     */
    public void requestLocationBackgroundPermissionApi30() {
        // These two early returns come before the Activity check, so a Context-only instance is
        // fine when nothing needs asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Running an older Android - no need for these prompts
            return;
        }
        if (checkLocationBackgroundPermissionQuietly()) {
            return;
        }
        getAppName();

        if (mActivity == null) {
            throw new IllegalArgumentException("");
        }

        // OnClickListener for the positive button
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION_PERMS);
        };

        // OnClickListener for the negative button
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
            // The user will only ever be asked ONCE.
            setLocationBackgroundPermissionDenyFlag();
            // Restart the activity without animation
            final Intent intent = mActivity.getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mActivity.finish();
            mActivity.startActivity(intent);

        };
        // Check again; it could have changed
        if (!checkLocationBackgroundPermissionQuietly()) {
            // Make sure it hasn't been denied
            if (!isLocationBackgroundPermissionDenyFlagSet()) {
                // Same one-time pattern as the foreground dialog, but tracked by the separate
                // background deny flag, so refusing one prompt doesn't suppress the other.
                new AlertDialog.Builder(mActivity, R.style.McLeod_Dialogs)
                        .setView(R.layout.dialog_location_background_permission)
                        .setPositiveButton("Update settings", positiveListener)
                        .setNegativeButton("No thanks", negativeListener)
                        .setCancelable(false)
                        .show();
            }
        } else {
            clearLocationBackgroundPermissionDenyFlag();
        }
    }

    /**
     * Checks to see if the permission to access the user's camera is granted
     *
     * @return true if permission granted, false otherwise
     */
    public boolean checkCameraPermissionQuietly() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permission to access the user's camera
     * Will only ask for permission if the user hasn't denied it
     */
    public void requestCameraPermission() {
        String message = getAppName() + " uses your camera when you choose to upload a new photo to your server.\n\nPlease enable Camera permissions.";

        if (mActivity == null) {
            throw new IllegalArgumentException("");
        }

        if (!checkCameraPermissionQuietly()) {
            // The explanation dialog appears whenever the permission is missing. The deny flag
            // only decides, when the positive button is tapped, whether the system prompt follows.
            OnClickListener positiveListener = (dialog, which) -> {
                // No need to finish()
                if (!isCameraPermissionDenyFlagSet()) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMS);
                }

            };
            Util.showDialogInfo(mActivity, message, positiveListener);
        } else {
            clearCameraPermissionDenyFlag();
        }
    }

    /**
     * Checks to see if the permission to access the phone's storage is granted
     *
     * @return true if permission granted, false otherwise
     */
    public boolean checkStoragePermissionQuietly() {
        // Either storage permission counts as granted, though both are requested together.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permission to access the phone's storage
     * Will only ask for permission if the user hasn't denied it
     */
    public void requestStoragePermission() {
        String message = getAppName() + " temporarily uses your phone's storage when we process photos from your camera.\n\nPlease enable Storage permissions.";

        if (mActivity == null) {
            throw new IllegalArgumentException("");
        }

        if (!checkStoragePermissionQuietly()) {
            OnClickListener positiveListener = (dialog, which) -> {
                // No need to finish()
                if (!isStoragePermissionDenyFlagSet()) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE_PERMS);
                }
            };
            Util.showDialogInfo(mActivity, message, positiveListener);
        } else {
            clearStoragePermissionDenyFlag();
        }
    }

    /**
     * Checks to see if the permission to edit the user's contacts is granted
     *
     * @return true if permission granted, false otherwise
     */
    public boolean checkContactsPermissionQuietly() {
        // Only WRITE_CONTACTS is checked; a grant of READ_CONTACTS alone returns false.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks to see if the permission to make phone calls is granted
     *
     * @return true if permission granted, false otherwise
     */
    public boolean checkPhonePermissionQuietly() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permission to make phone calls
     * Will only ask for permission if the user hasn't denied it
     */
    public void requestPhonePermission() {
        String message = getAppName() + " uses your phone to make calls when you tap phone numbers.\n\nPlease enable Phone permissions.";

        if (mActivity == null) {
            throw new IllegalArgumentException("");
        }

        if (!checkPhonePermissionQuietly()) {
            OnClickListener positiveListener = (dialog, which) -> {
                // No need to finish()
                if (!isPhonePermissionDenyFlagSet()) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_PERMS);
                }
            };
            Util.showDialogInfo(mActivity, message, positiveListener);
        } else {
            clearPhonePermissionDenyFlag();
        }
    }

    /**
     * Checks to see if the permission to track the activity of the user is granted
     *
     * @return true if permission granted, false otherwise
     */
    public boolean checkActivityRecognitionPermissionQuietly() {
        // ACTIVITY_RECOGNITION is a runtime permission only from API 29; older versions report it
        // as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Not a permission on this older Android API
            return true;
        }
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permission to track the activity of the user (the hardware and accelerometer activity)
     * Will only ask for permission if the user hasn't denied it
     */
    public void requestActivityRecognitionPermission() {
        // Returns before the Activity check, so a Context-only instance is fine on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Not a permission on this older Android API
            return;
        }
        String message = getAppName() + " uses your phone's physical activity hardware to detect movement when driving.\n\nPlease enable Activity Recognition permissions.";

        if (mActivity == null) {
            throw new IllegalArgumentException("");
        }

        if (!checkActivityRecognitionPermissionQuietly()) {
            OnClickListener positiveListener = (dialog, which) -> {
                // No need to finish()
                if (!isActivityRecognitionPermissionDenyFlagSet()) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, REQUEST_ACTIVITY_RECOGNITION);
                }
            };
            Util.showDialogInfo(mActivity, message, positiveListener);
        } else {
            clearActivityRecognitionPermissionDenyFlag();
        }
    }



    /**
     * Determines whether or not the user denied access to their location
     * This should be checked before a request for permission is issued to maintain a maximum of one request
     *
     * @return true if the user has denied access to their location, otherwise false
     */
    public boolean isLocationPermissionDenyFlagSet() {
        // A missing key reads as false. The clear methods remove the key, so a cleared flag and
        // one never set behave alike.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(LOCATION_PERMS_DENIED, false);
    }

    /**
     * Sets the app's preference to denied location permissions
     * This should be called if a permission request was denied
     */
    public void setLocationPermissionDenyFlag() {
        // apply() writes to disk asynchronously, but later reads through
        // getDefaultSharedPreferences see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(LOCATION_PERMS_DENIED, true).apply();
    }

    /**
     * Clears the app's preference to denied location permissions
     * This should be called if all permissions are granted
     */
    public void clearLocationPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LOCATION_PERMS_DENIED).apply();
    }

    /**
     * Determines whether or not the user denied access to their location in the background
     * This should be checked before a request for permission is issued to maintain a maximum of one request
     *
     * @return true if the user has denied access to their location, otherwise false
     */
    public boolean isLocationBackgroundPermissionDenyFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(LOCATION_BACKGROUND_PERMS_DENIED, false);
    }

    /**
     * Sets the app's preference to denied background location permissions
     * This should be called if a permission request was denied
     */
    public void setLocationBackgroundPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(LOCATION_BACKGROUND_PERMS_DENIED, true).apply();
    }

    /**
     * Clears the app's preference to denied background location permissions
     * This should be called if all permissions are granted
     */
    public void clearLocationBackgroundPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LOCATION_BACKGROUND_PERMS_DENIED).apply();
    }

    /**
     * Determines whether or not the user re-enabled access to their location
     *
     * @return true if the user has re-enabled access to their location, otherwise false
     */
    public boolean isLocationPermissionReenabledFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(LOCATION_PERMS_REENABLED, false);
    }

    /**
     * Sets the app's preference to re-enabled location permissions
     * This should be called if a permission request was re-enabled
     */
    public void setLocationPermissionReenabledFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(LOCATION_PERMS_REENABLED, true).apply();
    }

    /**
     * Clears the app's preference to re-enabled location permissions
     * This should be called if location permissions are denied again
     */
    public void clearLocationPermissionReenabledFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LOCATION_PERMS_REENABLED).apply();
    }

    /**
     * Determines whether or not the user disabled the location service
     *
     * @return true if the user has disabled the location service, otherwise false
     */
    public boolean isLocationServiceDisabledFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(LOCATION_SERVICE_DISABLED, false);
    }

    /**
     * Sets the app's preference to indicate disabled location service
     * This should be called if a location service was disabled
     */
    public void setLocationServiceDisabledFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(LOCATION_SERVICE_DISABLED, true).apply();
    }

    /**
     * Clears the app's preference to indicate disabled location service
     * This should be called if location service is enabled
     */
    public void clearLocationServiceDisabledFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LOCATION_SERVICE_DISABLED).apply();
    }

    /**
     * Determines whether or not the user re-enabled the location service
     *
     * @return true if the user has re-enabled the location service, otherwise false
     */
    public boolean isLocationServiceReenabledFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(LOCATION_SERVICE_REENABLED, false);
    }

    /**
     * Sets the app's preference to indicate re-enabled location service
     * This should be called if a location service was re-enabled
     */
    public void setLocationServiceReenabledFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(LOCATION_SERVICE_REENABLED, true).apply();
    }

    /**
     * Clears the app's preference to indicate re-enabled location service
     * This should be called if location service is disabled
     */
    public void clearLocationServiceReenabledFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LOCATION_SERVICE_REENABLED).apply();
    }

    /**
     * Determines whether or not the user denied app access to their contacts list
     *
     * @return true if access denied, otherwise false
     */
    public boolean isContactsPermissionDenyFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(CONTACTS_PERMS_DENIED, false);
    }

    /**
     * Sets the app's preference to indicate contacts perms are denied
     * This should be called if a contacts permission request was denied
     */
    public void setContactsPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(CONTACTS_PERMS_DENIED, true).apply();
    }

    /**
     * Clears the app's preference to indicate contacts perms are denied
     * This should be called if contacts permissions are granted
     */
    public void clearContactsPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(CONTACTS_PERMS_DENIED).apply();
    }

    /**
     * Determines whether or not the user denied app access to making phone calls
     *
     * @return true if access denied, otherwise false
     */
    public boolean isPhonePermissionDenyFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PHONE_PERMS_DENIED, false);
    }

    /**
     * Sets the app's preference to indicate phone permissions are denied
     * This should be called if a phone permission request was denied
     */
    public void setPhonePermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PHONE_PERMS_DENIED, true).apply();
    }

    /**
     * Clears the app's preference to indicate phone perms are denied
     * This should be called if phone permissions are granted
     */
    public void clearPhonePermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(PHONE_PERMS_DENIED).apply();
    }

    /**
     * Determines whether or not the user denied app access to the camera
     *
     * @return true if access denied, otherwise false
     */
    public boolean isCameraPermissionDenyFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(CAMERA_PERMS_DENIED, false);
    }

    /**
     * Sets the app's preference to indicate camera perms are denied
     * This should be called if a camera permission request was denied
     */
    public void setCameraPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(CAMERA_PERMS_DENIED, true).apply();
    }

    /**
     * Clears the app's preference to indicate camera perms are denied
     * This should be called if camera permissions are granted
     */
    public void clearCameraPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(CAMERA_PERMS_DENIED).apply();
    }

    /**
     * Determines whether or not the user denied app access to the phone's external storage
     *
     * @return true if access denied, otherwise false
     */
    public boolean isStoragePermissionDenyFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(STORAGE_PERMS_DENIED, false);
    }

    /**
     * Sets the app's preference to indicate storage perms are denied
     * This should be called if a storage permission request was denied
     */
    public void setStoragePermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(STORAGE_PERMS_DENIED, true).apply();
    }

    /**
     * Clears the app's preference to indicate storage perms are denied
     * This should be called if storage permissions are granted
     */
    public void clearStoragePermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(STORAGE_PERMS_DENIED).apply();
    }

    /**
     * Determines whether or not the user denied app access to the phone's activity
     *
     * @return true if access denied, otherwise false
     */
    public boolean isActivityRecognitionPermissionDenyFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(ACTIVITY_RECOGNITION_PERMS_DENIED, false);
    }

    /**
     * Sets the app's preference to indicate hardware activity perms are denied
     * This should be called if an activity recognition permission request was denied
     */
    public void setActivityRecognitionPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(ACTIVITY_RECOGNITION_PERMS_DENIED, true).apply();
    }

    /**
     * Clears the app's preference to indicate hardware activity perms are denied
     * This should be called if activity recognition permissions are granted
     */
    public void clearActivityRecognitionPermissionDenyFlag() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(ACTIVITY_RECOGNITION_PERMS_DENIED).apply();
    }


    /*
        Checks to see if the location service is enabled on the device
        If it's enabled, they may have either granted or denied the application permission.
     */
    public boolean isLocationServiceEnabled() {
        // Settings.Secure.LOCATION_MODE exists from API 19; older devices fall back to the
        // provider list below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starts at 0, which equals LOCATION_MODE_OFF, so if the setting is missing (caught
            // below) location is reported as disabled.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                Log.d(Util.getTag(), "isLocationServiceEnabled: Location is enabled");
            } else {
                Log.e(Util.getTag(), "isLocationServiceEnabled: Location is disabled!");
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before API 19 this is a comma-separated list of enabled providers; null or empty
            // means location is off.
            String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

}
