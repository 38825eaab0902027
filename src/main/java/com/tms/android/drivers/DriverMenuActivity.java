/*
 * Builds the driver main menu, where each button logs an analytics event and opens a screen, and
 * decides which buttons stay visible from location permissions and server metadata. On create,
 * SetPreferencesTask reuses or downloads metadata, copies service, user and company details into
 * static ContextWrapper fields and shared preferences, fills the company adapter and then calls
 * setButtonsVisible. enforceLocationPermsToShowMenu runs on create, on restart and after
 * permission results; it hides most of the menu until foreground and background location are both
 * granted, then restarts the activity. Picking another company from the logo dialog saves it and
 * reruns the metadata, branding and current-movement tasks. onResume registers the resend
 * receivers and onPause unregisters them.
 */
package com.tms.android.drivers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tms.android.AboutUsActivity;
import com.tms.android.BrandingHelper;
import com.tms.android.LinkButtonHelper;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.NotificationUtil;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.models.MultiCurrencyPreferences;
import com.tms.android.models.RowCompany;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MetaDataParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.safety.MotorAccidentsListActivity;
import com.tms.android.services.AttemptLTLResendBroadcastReceiver;
import com.tms.android.services.AttemptResendBroadcastReceiver;
import com.tms.android.services.TrackingWarningJobService;
import com.tms.android.trailerlocate.FindTrailerNearActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class DriverMenuActivity extends LmeDriverActivity {
    /**
     * Progress dialog created by SetPreferencesTask.onPreExecute and dismissed in its
     * onPostExecute; enforceLocationPermsToShowMenu hides it so the permission explanation dialog
     * is not covered by it.
     */
    ProgressDialog pd;
    /**
     * Company list behind the change-company spinner. It starts empty, SetPreferencesTask clears
     * and refills it, and RefreshMetaDataAndBrandingTask replaces its contents, so opening the
     * dialog before either task finishes shows an empty spinner.
     */
    ArrayAdapter<TableRow> mCompanyAdapter;
    @BindView(R.id.btnAbout)
    Button btnAbout;
    @BindView(R.id.btnContactUs)
    Button btnContactUs;
    @BindView(R.id.btnCurrentMovement)
    Button btnCurrentMove;
    @BindView(R.id.btnEditProfile)
    Button btnEditProfile;
    @BindView(R.id.btnGeotab)
    Button btnGeotab;
    @BindView(R.id.btnLocationSettings)
    Button btnLocationSettings;
    @BindView(R.id.btnMobileCommunications)
    Button btnMobileComm;
    @BindView(R.id.btnMotorAccidents)
    Button btnMotorAccidents;
    @BindView(R.id.btnMyAssignments)
    Button btnMyAssignments;
    @BindView(R.id.btnOptions)
    Button btnOptions;
    @BindView(R.id.btnOSD)
    Button btnOSD;
    @BindView(com.tms.android.mcleod2015.R.id.btnPrivacyPolicy)
    Button btnPrivacyPolicy;
    @BindView(R.id.btnRequestTimeOff)
    Button btnRequestTimeOff;
    @BindView(R.id.btnMyMatchedAssignments)
    Button btnMyMatchedAssignments;
    @BindView(R.id.btnSettlementSummary)
    Button btnSettlementSummary;
    @BindView(R.id.btnTrailerLocator)
    Button btnTrailerLocator;
    /**
     * Bound to the sign-in view id but used as the logout button.
     */
    @BindView(R.id.btnSignIn)
    Button btnLogout;
    @BindView(R.id.btnUserGuide)
    Button btnUserGuide;
    /**
     * Current movement, first read from Utility in onCreate and later replaced by
     * GetCurrentMovementTask on success. It is passed to the options screen and to the first LTL
     * resend broadcast, and null makes the current-assignment button show a toast instead.
     */
    RowMovement mRowMovement;
    SharedPreferences mSettings;
    @BindView(R.id.custLogo)
    ImageView mCustLogo;
    @BindView(com.tms.android.mcleod2015.R.id.textLogo)
    TextView mTextLogo;
    /**
     * Created on the UI thread in onCreate and handed to TmsHttpRequest.getWithCaching by every
     * background task in this class.
     */
    Handler handler;
    private FirebaseUtil fireUtil;
    /**
     * Created with the activity itself, so it checks and requests permissions on behalf of this
     * screen and keeps the deny flags that decide whether the explanation dialog is shown.
     */
    private PermissionsUtil mPermissionsUtil = new PermissionsUtil(this);
    /**
     * Registered in onResume only when unsent LTL actions exist; the field is never reset to null,
     * so it may still point to a receiver from an earlier resume.
     */
    private AttemptLTLResendBroadcastReceiver mLTLResendBroadcastReceiver;
    private AttemptResendBroadcastReceiver mResendBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_menu, false);
        // Binding must come before any listener is attached below, because every button field
        // stays null until ButterKnife fills it.
        ButterKnife.bind(this);
        fireUtil = new FirebaseUtil(this);
        mToolbar.setVisibility(View.GONE);
        resetStatusBarColor();
        mRowMovement = Utility.getCurrentMovement(getApplicationContext());
        handler = new Handler();
        // Both the logo image and the logo text open the same change-company dialog.
        findViewById(R.id.custLogo).setOnClickListener(view -> changeCompany());
        findViewById(com.tms.android.mcleod2015.R.id.textLogo).setOnClickListener(view -> changeCompany());
        BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);
        // The adapter is created empty; the company rows arrive later from the metadata tasks.
        mCompanyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mCompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        btnCurrentMove.setOnClickListener(view -> {
            fireUtil.fireEvent("CurrentAssignmentMenu");
            if (mRowMovement != null) {
                Intent intent = new Intent();
                // LTL movements go to the LTL assignment screen with refreshData set to true; all
                // other movements go to the movement details screen.
                if (mRowMovement.isLTL()) {
                    intent.setClass(this, LTLAssignmentActivity.class);
                    intent.putExtra("refreshData", true);
                } else {
                    intent.setClass(this, MoveDetailsActivity.class);
                }
                startActivity(intent);
            } else {
                Toast.makeText(this, "No current movement could be found.", Toast.LENGTH_LONG)
                        .show();
            }
        });
        btnMyAssignments.setOnClickListener(view -> {
            fireUtil.fireEvent("MyLoadsMenu");
            startActivity(new Intent(this, DriverMyLoadsListActivity.class));
        });
        btnMyMatchedAssignments.setOnClickListener(view -> startActivity(new Intent(this, DriverMyMatchedAssignmentsActivity.class)));
        btnSettlementSummary.setOnClickListener(view -> {
            fireUtil.fireEvent("SettlementsMenu");
            startActivity(new Intent(getApplicationContext(), PayrollListActivity.class));
        });
        btnTrailerLocator.setOnClickListener(view -> {
            fireUtil.fireEvent("TrailerLocatorMenu");
            startActivity(new Intent(getApplicationContext(), FindTrailerNearActivity.class));
        });
        btnMobileComm.setOnClickListener(view -> {
            fireUtil.fireEvent("McMessageMenu");
            startActivity(new Intent(getApplicationContext(), DriverMessageListActivity.class));
        });
        btnMotorAccidents.setOnClickListener(view -> {
            fireUtil.fireEvent("MotorAccidentMenu");
            startActivity(new Intent(getApplicationContext(), MotorAccidentsListActivity.class));
        });
        btnOSD.setOnClickListener(view -> {
            fireUtil.fireEvent("OSDMenu");
            startActivity(new Intent(getApplicationContext(), DriverOsdListActivity.class));
        });
        btnRequestTimeOff.setOnClickListener(view -> {
            fireUtil.fireEvent("RequestTimeOffMenu");
            startActivity(new Intent(getApplicationContext(), RequestTimeOffActivity.class));
        });
        btnEditProfile.setOnClickListener(view -> {
            fireUtil.fireEvent("ProfileMenu");
            startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
        });
        btnGeotab.setOnClickListener(view -> openGeotab());
        // Logout runs first, then WaitForLogoutTask is started to follow up on it.
        btnLogout.setOnClickListener(view -> {
            fireUtil.fireEvent("LogoutMenu");
            Utility.logout(this);
            new LmeActivity.WaitForLogoutTask(this).execute();
        });
        btnContactUs.setOnClickListener(view -> {
            fireUtil.fireEvent("ContactUsMenu");
            BrandingHelper.sendContactUsEmail(this);
        });
        btnOptions.setOnClickListener(view -> {
            fireUtil.fireEvent("TechnicalSupportMenu");
            Intent intent = new Intent(getApplicationContext(), OptionsMenuActivity.class);
            // The options screen receives the movement as it is at click time, which may still be
            // null.
            intent.putExtra("move", mRowMovement);
            startActivity(intent);
        });
        btnAbout.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), AboutUsActivity.class)));
        btnPrivacyPolicy.setOnClickListener(view -> Util.viewPrivacyPolicy(this));
        btnUserGuide.setOnClickListener(view -> {
            fireUtil.fireEvent("UserGuideMenu");
            launchDriverUserGuide();
        });
        // Failure to read the device id is only logged, so the rest of onCreate still runs;
        // SetPreferencesTask sets the same key again before it loads.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("deviceId", Util.getDeviceId(getApplicationContext()));
        } catch (Exception e) {
            Log.e(Util.getTag(), e.getMessage());
        }
        // false means cached metadata is reused when present, so no request is made on a normal
        // start.
        new SetPreferencesTask(false).execute();
        // false prevents a restart here: the activity has just been created, so showing the full
        // menu needs no relaunch.
        enforceLocationPermsToShowMenu(false);
        // the location-monitoring notice, which opens this menu (TrackingWarningJobService)
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(8,
                new ComponentName(this, TrackingWarningJobService.class)).setMinimumLatency(0L).build());
        // Loads the extra link buttons after the fixed buttons have been wired.
        new LinkButtonHelper(this).loadLinkButtons();
    }

    /**
     * Hides the permission-dependent buttons and shows a button to the app settings screen while
     * location access is incomplete, asking first for foreground location and only then for
     * background location. Once both are granted it clears the deny flags and, when
     * restartActivity is true, relaunches this activity so the menu is rebuilt with its buttons.
     */
    private void enforceLocationPermsToShowMenu(boolean restartActivity) {
        // Logout, privacy policy, user guide and request-time-off are not in this list, so they
        // stay reachable while location is missing.
        Button[] menuButtons =
                new Button[]{btnAbout, btnContactUs, btnCurrentMove, btnEditProfile, btnGeotab, btnMobileComm, btnMotorAccidents, btnMyAssignments, btnOptions, btnOSD, btnSettlementSummary, btnTrailerLocator, btnMyMatchedAssignments};
        boolean locationPermissionNotGranted = !mPermissionsUtil.checkLocationPermissionQuietly();
        boolean locationBackgroundPermissionNotGranted = false;
        // On Android 10 and above background location is a separate grant. On Android 9 and below
        // it counts as missing exactly when foreground location is missing; for example API 28
        // with foreground granted sets both flags false and the menu is shown.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !mPermissionsUtil.checkLocationBackgroundPermissionQuietly()) || (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P && locationPermissionNotGranted)) {
            locationBackgroundPermissionNotGranted = true;
        }
        if (locationPermissionNotGranted || locationBackgroundPermissionNotGranted) {
            for (Button menuButton : menuButtons) {
                menuButton.setVisibility(View.GONE);
            }
            btnLocationSettings.setVisibility(View.VISIBLE);
            // The settings button opens this app's details page in system settings, where the user
            // can grant location by hand.
            btnLocationSettings.setOnClickListener(view -> {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
            // The deny flags are set by onRequestPermissionsResult after a refusal, so the
            // explanation appears only after the user has said no at least once.
            if (mPermissionsUtil.isLocationPermissionDenyFlagSet() || mPermissionsUtil.isLocationBackgroundPermissionDenyFlagSet()) {
                if (pd != null && pd.isShowing())
                    pd.hide();
                String appName = getResources().getString(R.string.app_name);
                Util.showDialogError(this, appName + " uses your location to plot your current position on maps and to sort some results listings when in use.  " + appName + " also sends automated check calls (for carrier drivers only).");
            }
            // Background access is only requested after foreground access is held, so a missing
            // foreground grant is asked for first.
            if (locationPermissionNotGranted) {
                mPermissionsUtil.requestLocationPermission();
            } else {
                mPermissionsUtil.requestLocationBackgroundPermissionApi30();
            }
        } else {
            mPermissionsUtil.clearLocationPermissionDenyFlag();
            // Both grants are present here: the stored background refusal is cleared too, and the
            // activity restarts only when the caller asked for it.
            if (mPermissionsUtil.checkLocationBackgroundPermissionQuietly()) {
                mPermissionsUtil.clearLocationBackgroundPermissionDenyFlag();
                if (restartActivity) {
                    startActivity(new Intent(this, DriverMenuActivity.class));
                    finish();
                }
            } else {
                //If normal location permissions are granted, request the next "level"
                if (mPermissionsUtil.checkLocationPermissionQuietly()) {
                    mPermissionsUtil.requestLocationBackgroundPermissionApi30();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(Util.getTag(), "DriverMenuActivity.onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + Arrays.toString(permissions) + "], grantResults = [" + Arrays.toString(grantResults) + "]");
        // An empty grantResults array means the request was cancelled: neither a grant nor a
        // refusal, so no flag changes.
        if (grantResults.length == 0) {
            return;
        }
        // allGranted is true only when every result is granted, and anyGranted when at least one
        // is; for results [granted, denied] anyGranted is true and allGranted is false.
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        boolean anyGranted = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                anyGranted = true;
                break;
            }
        }
        // location permission request
        if (requestCode == PermissionsUtil.REQUEST_LOCATION_PERMS) {
            // Any single foreground grant is enough to re-run the check with a restart; if none is
            // granted, the deny flag makes the next check show the explanation dialog.
            if (anyGranted) {
                enforceLocationPermsToShowMenu(true);
            } else {
                mPermissionsUtil.setLocationPermissionDenyFlag();
            }
        }
        // background location permission request
        if (requestCode == PermissionsUtil.REQUEST_BACKGROUND_LOCATION_PERMS) {
            // The background request needs every result granted; any refusal sets the background
            // deny flag.
            if (allGranted) {
                mPermissionsUtil.clearLocationBackgroundPermissionDenyFlag();
                if (grantResults.length > 0) {
                    enforceLocationPermsToShowMenu(true);
                }
            } else {
                mPermissionsUtil.setLocationBackgroundPermissionDenyFlag();
            }
        }
    }

    /**
     * Builds a login URI whose token is the device id and whose endpoint is the server base URL,
     * then opens it if some installed app handles that URI, otherwise shows a not-found dialog.
     */
    private void openGeotab() {
        StringBuilder uri = new StringBuilder();
        try {
            uri.append("geotabdrive://login?");
            uri.append("token=");
            uri.append(Util.getDeviceId(getApplicationContext()));
            uri.append("&");
            uri.append("endpoint=");
            uri.append(URLEncoder.encode(TmsHttpRequest.getBaseUrl(getApplicationContext()), "utf-8"));
            Log.d(Util.getTag(), "Opening Geotab Drive login URI");
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri.toString()));
            // Checking resolveActivity first turns a missing handler app into a dialog instead of
            // an ActivityNotFoundException from startActivity.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                        .setTitle("Geotab Drive Not Found")
                        .setMessage("The Geotab Drive app was not found on this device.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } catch (Exception exc) {
            // Any failure while building or opening the URI, including from the device id lookup
            // or the encoder, is shown to the user as its message.
            new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                    .setTitle("Geotab Drive Error")
                    .setMessage(exc.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        // register and start the BroadcastReceiver to retry sending LTL Assignment changes
        DBHelper dbHelper = DBHelper.getInstance(this);
        // The LTL resend receiver is only registered, and its first broadcast only sent, when the
        // local database holds unsent LTL actions.
        int unsentLTLActions = dbHelper.getLTLUnsentActionCount();
        if (unsentLTLActions > 0) {
            Log.e(Util.getTag(), "DriverMenu: Starting LTL refresh BroadcastReceiver...");
            mLTLResendBroadcastReceiver = new AttemptLTLResendBroadcastReceiver();
            IntentFilter ltlRefresh = new IntentFilter("com.tms.android.action.ltlBroadcast");
            registerReceiver(mLTLResendBroadcastReceiver, ltlRefresh);
            Intent startResendFirstTimeIntent = new Intent("com.tms.android.action.ltlBroadcast");
            // The component is set by class name, so this first broadcast is an explicit one aimed
            // at that receiver class.
            startResendFirstTimeIntent.setComponent(new ComponentName(getPackageName(), "com.tms.android.services.AttemptLTLResendBroadcastReceiver"));

            Bundle extras = new Bundle();
            extras.putBoolean("immediate", true); // indicates the first receiver call should process immediately (without delay)
            // The current movement travels with the first broadcast; it may be null if none was
            // found.
            extras.putSerializable("current_move", mRowMovement);
            startResendFirstTimeIntent.putExtras(extras);
            sendBroadcast(startResendFirstTimeIntent);
            Log.e(Util.getTag(), "LTL refresh BroadcastReceiver running.");
        }
        else {
            Log.d(Util.getTag(), "DriverMenu: nothing unsent in LTL send queue.");
        }
        Log.e(Util.getTag(), "Starting refresh BroadcastReceiver...");
        // The general resend receiver is registered on every resume, whatever the queue holds, and
        // started at once.
        mResendBroadcastReceiver = new AttemptResendBroadcastReceiver();
        IntentFilter conditionsExistToDisplay = new IntentFilter("com.tms.android.action.broadcast");
        registerReceiver(mResendBroadcastReceiver, conditionsExistToDisplay);
        // The activity is passed through a WeakReference, so the receiver does not keep the
        // activity alive by itself.
        AttemptResendBroadcastReceiver.startResendImmediately(new WeakReference<>(this));
        Log.e(Util.getTag(), "Refresh BroadcastReceiver running.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Each unregister sits in its own try so a failure on the first still lets the second run;
        // unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged here.
        try {
            if (mLTLResendBroadcastReceiver != null)
                unregisterReceiver(mLTLResendBroadcastReceiver);
        } catch (Exception exc) {
            Log.e(Util.getTag(), "Unable to unregister AttemptLTLResendBroadcastReceiver. Why?", exc);
        }

        try {
            if (mResendBroadcastReceiver != null)
                unregisterReceiver(mResendBroadcastReceiver);
        }
        catch (Exception exc) {
            Log.e(Util.getTag(), "Unable to unregister AttemptResendBroadcastReceiver. Why?", exc);
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks location when the user comes back, for example from the settings page,
        // restarting the activity if access is now complete.
        enforceLocationPermsToShowMenu(true);
    }

    /**
     * Shows a spinner of the loaded companies, preselecting the current one; on OK it saves the
     * choice to ContextWrapper.CURRENT_COMPANY and the companyId preference, then reloads
     * metadata, logo text, branding, link buttons and the current movement.
     */
    private void changeCompany() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        if (ContextWrapper.CURRENT_COMPANY != null)
            builder.setTitle("Change Company \nfrom " + ContextWrapper.CURRENT_COMPANY.getString("name"));
        else
            builder.setTitle("Change Company");
        @SuppressLint("InflateParams")
        View controlsView = getLayoutInflater().inflate(R.layout.dialog_change_company,
                findViewById(R.id.changeCompanyLayout));
        builder.setView(controlsView);
        final Spinner company = controlsView.findViewById(R.id.company);
        company.setAdapter(mCompanyAdapter);
        // getPosition returns -1 when the current company is null or not in the adapter.
        company.setSelection(mCompanyAdapter.getPosition(ContextWrapper.CURRENT_COMPANY));
        builder.setPositiveButton("OK", (dialog, which) -> {
            // update prefs
            TableRow theCompany = (TableRow) company.getSelectedItem();
            // The selection is null when the adapter holds no companies, and then nothing is
            // changed.
            if (theCompany == null) {
                return;
            }
            // The static field and the preference are set before any reload starts. The AsyncTasks
            // below use the default serial executor, so their background parts run in submission
            // order: preferences, then metadata and branding, then current movement.
            ContextWrapper.CURRENT_COMPANY = theCompany;
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("companyId", theCompany.getString("id"));
            editor.apply();

            new FirebaseUtil(DriverMenuActivity.this)
                    .fireCompanyChangeEvent(theCompany.getString("id"));
            //Reload the meta
            new SetPreferencesTask(true).execute();
            Util
                    .setLogoTextFromCompany((TextView) findViewById(com.tms.android.mcleod2015.R.id.textLogo));
            new RefreshMetaDataAndBrandingTask().execute();
            new LinkButtonHelper(this).loadLinkButtons();

            new GetCurrentMovementTask().execute();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> { /* do nothing */ });
        builder.create().show();
    }

    /**
     * Hides buttons the metadata does not permit, checking screen and action permissions, driver
     * flags and company features. It only hides, except that request-time-off and About can be
     * made visible here; with no metadata nothing changes.
     */
    private void setButtonsVisible() {
        RowMetaData meta = ContextWrapper.getMeta(this, true);

        if (meta == null)
            return;

        if (!meta.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "Action - View")) {
            btnCurrentMove.setVisibility(View.GONE);
        }
        if (!meta.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "dispatchStatusPanel:tButtonPreAssign")) {
            btnMyAssignments.setVisibility(View.GONE);
        }
        // A missing driver row hides the matched-assignments button just as a false choice flag
        // does.
        RowDriver driver = (RowDriver) meta.getChildRows().get("driver");
        if (driver != null) {
            if (!driver.getBoolean("__isDriverChoiceEnabled", false)) {
                btnMyMatchedAssignments.setVisibility(View.GONE);
            }
        } else {
            btnMyMatchedAssignments.setVisibility(View.GONE);
        }
        if (!meta.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcMessageList")) {
            btnMobileComm.setVisibility(View.GONE);
        }
        if (!meta.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist")) {
            btnSettlementSummary.setVisibility(View.GONE);
        }
        // The trailer locator needs both the company feature flag and screen permission.
        if (!meta.getBoolean("hasTrailerLocator", false) || !meta.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
            btnTrailerLocator.setVisibility(View.GONE);
        }
        if (!meta.isScreenAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident")) {
            btnMotorAccidents.setVisibility(View.GONE);
        }
        if (!meta.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOSD")) {
            btnOSD.setVisibility(View.GONE);
        }
        // Request-time-off is only ever shown here, never hidden, so it keeps its layout
        // visibility when Util says no.
        if (Util.canShowDriverRequestTimeOff(this)) {
            btnRequestTimeOff.setVisibility(View.VISIBLE);
        }
        if (!meta.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "Entire screen")) {
            btnEditProfile.setVisibility(View.GONE);
        }
        if (!meta.getBoolean("allowsGeoTab", false)) {
            btnGeotab.setVisibility(View.GONE);
        }
        // Since showAbout starts true, the AND leaves it equal to the runtime-branding result,
        // which alone decides About's visibility.
        boolean showAbout = true;
        showAbout = showAbout & BrandingHelper.currentCompanyHasRuntimeBranding(meta);
        if (showAbout) {
            btnAbout.setVisibility(View.VISIBLE);
        } else {
            btnAbout.setVisibility(View.GONE);
        }
        Log.i(Util.getTag(), "Service version: " + ContextWrapper.SERVICE_VERSION);
    }

    /**
     * Downloads the signed-in user's current movement; on success it replaces mRowMovement,
     * otherwise the old value stays and a toast is shown.
     */
    private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {
        RowMovement mMove;
        @Override
        protected void onPreExecute() {
        }

        protected Boolean doInBackground(Void... params) {
            // With no current user the request is skipped and the task reports failure.
            if (RowUsers.getCurrentUser() != null) {
                String xml = TmsHttpRequest.getWithCaching(getApplicationContext(),
                        handler, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current",
                        null);
                // A response counts as data only if it is non-empty and begins with the XML
                // prolog.
                if (!Util.isEmptyString(xml) && xml.startsWith("<?xml")) {
                    MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    List<RowMovement> moves = parser.parseDataSet(xml);
                    // Only the first parsed movement is used; an empty list counts as failure.
                    if (!moves.isEmpty()) {
                        mMove = moves.get(0);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(success) {
                mRowMovement = mMove;
            } else {
                Toast.makeText(DriverMenuActivity.this, "Could not get current movement details.",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Reloads metadata from the server, resets the current company and unread count from it, then
     * refreshes the company list and branding.
     */
    private class RefreshMetaDataAndBrandingTask extends AsyncTask<Void, Void, Boolean> {
        List<TableRow> mCompanies;

        @Override
        protected void onPreExecute() {
            // The progress bar is shown only while the activity is not finishing.
            if (!isFinishing())
                mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String xml = TmsHttpRequest.getWithCaching(getApplicationContext(),
                    handler, "/metadata", null);
            MetaDataParser parser = new MetaDataParser();
            if (xml != null && xml.startsWith("<?xml")) {
                try {
                    // META is cleared before parsing, so a parse that returns null or throws
                    // leaves it null rather than holding the earlier metadata.
                    ContextWrapper.META = null;
                    RowMetaData rowMetaData = parser.parseDataSet(xml);
                    if (rowMetaData == null) {
                        Log.e(Util.getTag(), "GetMetaDataTask: metadata null after parsing with no exception thrown");
                        return false;
                    }
                    ContextWrapper.META = rowMetaData;
                    ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(rowMetaData);
                    // The company list is kept in the task and only moved into the adapter on the
                    // UI thread in onPostExecute.
                    mCompanies = (List<TableRow>) rowMetaData.getChildRows().get("companies");
                    if (rowMetaData.getChildRows().containsKey("currentUser")) {
                        RowUsers user = (RowUsers) rowMetaData.getChildRows().get(
                                "currentUser");
                        if (user != null) {
                            // The unread count is only pushed to the notification when metadata
                            // carries it.
                            String sunreadCount =  user.get("__unreadCount");
                            if (sunreadCount != null) {
                                NotificationUtil.displayUnreadCount(getApplicationContext(),
                                        sunreadCount, user.getWebUserType());
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(), "GetMetaDataTask: Unable to parse or use metadata", ex);
                    return false;
                }
                return true;
            } else {
                Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (mProgressBar.isShown())
                mProgressBar.setVisibility(View.GONE);
            // The adapter is replaced only when the new list is non-empty; otherwise its previous
            // entries stay.
            if(mCompanies != null && mCompanies.size() > 0) {
                mCompanyAdapter.clear();
                for (TableRow company : mCompanies) {
                    mCompanyAdapter.add(company);
                }
            }
            // Branding is applied again whether or not the reload succeeded.
            BrandingHelper.performRuntimeBrandingMenu(DriverMenuActivity.this, mTextLogo, mCustLogo,
                    R.id.mainFrame);
        }

    }

    /**
     * Loads metadata if forced or not yet cached, then on the UI thread stores service, user,
     * company and default settings and updates the company list, title and button visibility.
     */
    private class SetPreferencesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * true forces a fresh download even when metadata is cached; onCreate passes false and
         * changeCompany passes true.
         */
        boolean mReloadMetadata;

        SetPreferencesTask(boolean bReloadMetadata) {
            this.mReloadMetadata = bReloadMetadata;
        }

        @Override
        protected void onPreExecute() {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("deviceId", Util.getDeviceId(getApplicationContext()));
            } catch (Exception e) {
                Log.e(Util.getTag(), e.getMessage());
            }
            // The adapter is emptied up front and only refilled in onPostExecute when loading
            // succeeds and a company list exists.
            mCompanyAdapter.clear();
            // The dialog is indeterminate and cancelable, and is only shown while the activity is
            // alive.
            if (!isDestroyed() && !isFinishing())
                pd = ProgressDialog.show(DriverMenuActivity.this, "",
                        "Loading company and user information...", true, true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                RowMetaData meta = ContextWrapper.getMeta(DriverMenuActivity.this, false);

                // With cached metadata and no forced reload nothing is fetched, and the task still
                // reports success.
                if (mReloadMetadata || meta == null) {
                    String xml = TmsHttpRequest.getWithCaching(getApplicationContext(),
                            handler, "/metadata", null);
                    if (xml == null || !xml.startsWith("<?xml")) {
                        Log.e(Util.getTag(), "SetPreferencesTask: xml [" + xml + "] is null or not XML!");
                        return false;
                    }
                    MetaDataParser parser = new MetaDataParser();
                    try {
                        // A null parse result is thrown as an exception so the inner catch logs it
                        // and returns false; META is not cleared first, so any earlier metadata
                        // stays in place.
                        RowMetaData rowMetaData = parser.parseDataSet(xml);
                        if (rowMetaData == null) {
                            throw new Exception("SetPreferencesTask: metadata is null after parsing");
                        }
                        ContextWrapper.META = rowMetaData;
                        RowUsers currUser = (RowUsers) rowMetaData.getChildRows()
                                .get("currentUser");
                        if (currUser != null) {
                            // The current user is set on the worker thread as soon as it is
                            // parsed, before onPostExecute runs.
                            RowUsers.setCurrentUser(currUser);

                            String sunreadCount =  currUser.get("__unreadCount");
                            if (sunreadCount != null) {
                                NotificationUtil.displayUnreadCount(getApplicationContext(),
                                        sunreadCount, currUser.getWebUserType());
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(Util.getTag(),
                                "SetPreferencesTask: unable to parse or use metadata", ex);
                        return false;
                    }
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(), "SetPreferencesTask: unable to get metadata", ex);
                return false;
            }
            return true;
        }

        /**
         * On failure only the title check and setButtonsVisible run.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (!isDestroyed() && !isFinishing())
                pd.dismiss();

            // Reads metadata again, which is either the newly parsed data or the cached data when
            // nothing was fetched.
            RowMetaData meta = ContextWrapper.getMeta(DriverMenuActivity.this, false);
            if (success && meta != null) {
                // These static values are also written to preferences below and later read by
                // setButtonsVisible for logging.
                ContextWrapper.SERVICE_VERSION = meta.getInt("serviceVersion");
                ContextWrapper.SERVICE_REVISION = meta.getInt("serviceRevision");
                ContextWrapper.MULTI_CURRENCY_ENABLED = meta.getBoolean("hasMulticurrency",
                        false);
                if (meta.getChildRows().containsKey("currentUser")) {
                    RowUsers currUser = (RowUsers) meta.getChildRows().get(
                            "currentUser");
                    RowUsers.setCurrentUser(currUser);
                }

                try {
                    // Company lookup and list filling share one try, so a failure here skips the
                    // adapter refill but not the preference writes.
                    ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(meta);
                    List<TableRow> companies = (List<TableRow>) meta.getChildRows().get(
                            "companies");
                    if (companies != null) {
                        for (TableRow company : companies) {
                            mCompanyAdapter.add(company);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(),
                            "SetPreferencesTask: unable to get list of companies", ex);
                }

                try {
                    // Server-derived values overwrite their preferences every time, while filter,
                    // preview, imaging choice and PDF choice get defaults only when the key is
                    // absent, so user choices survive.
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putInt("service_version", ContextWrapper.SERVICE_VERSION);
                    editor.putInt("service_revision", ContextWrapper.SERVICE_REVISION);
                    editor.putInt("lmeVersion", meta.getInt("lmeVersion"));
                    editor.putInt("lmeRevision", meta.getInt("lmeRevision"));

                    RowUsers currUser = RowUsers.getCurrentUser();
                    if (currUser != null) {
                        editor.putString("currentUser", currUser.getId());
                        editor.putString("time_format", currUser.getString("time_format"));
                        editor.putString("callListProfile", currUser.getString("call_list_profile"));
                    }
                    // The companyId from metadata overwrites any value written earlier, including
                    // the one saved by changeCompany.
                    editor.putString("companyId", meta.getString("companyId"));
                    editor.putBoolean("multiCurrencyEnabled", ContextWrapper.MULTI_CURRENCY_ENABLED);
                    if (ContextWrapper.CURRENT_COMPANY != null) {
                        editor.putString("phoneFormat",
                                ContextWrapper.CURRENT_COMPANY.getString("phoneFormat"));
                        editor.putString("__phoneFormatDescr",
                                ContextWrapper.CURRENT_COMPANY.getString("__phoneFormatDescr"));
                    }
                    if (!mSettings.contains("filter")) {
                        editor.putString("filter", "Gray");
                    }
                    if (!mSettings.contains("preview")) {
                        editor.putBoolean("preview", true);
                    }
                    if (!mSettings.contains("documentImagingTechChoice")) {
                        editor.putString("documentImagingTechChoice", "A");
                    }
                    if (!mSettings.contains("PdfChoiceKey")) {
                        editor.putString("PdfChoiceKey", "I");
                    }
                    editor.apply();
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()),
                            "Unable to set preferences. ", ex);
                }

                // The multi-currency settings object is only created when metadata enables it, and
                // a failure is logged without stopping the rest.
                if (ContextWrapper.MULTI_CURRENCY_ENABLED) {
                    try {
                        MultiCurrencyPreferences.getInstance(getApplicationContext());
                    } catch (Exception ex) {
                        Log.e(Util.getTag(getApplicationContext()),
                                "Unable to set multi-currency preferences", ex);
                    }
                }

                // LTL stop preferences default to true only when metadata has LTL and the current
                // company is an LTL company, and existing values are kept.
                RowCompany currComp = (RowCompany) ContextWrapper.CURRENT_COMPANY;
                if (meta.getBoolean("hasLTL", false) && currComp != null && currComp.isLTL()) {
                    try {
                        String clearStopsKey = getApplicationContext().getString(R.string.pref_clear_stops);
                        String groupStopsKey = getApplicationContext().getString(R.string.pref_group_stops);
                        SharedPreferences.Editor editor = mSettings.edit();
                        if (!mSettings.contains(clearStopsKey)) {
                            editor.putBoolean(clearStopsKey, true);
                        }
                        if (!mSettings.contains(groupStopsKey)) {
                            editor.putBoolean(groupStopsKey, true);
                        }
                        editor.apply();
                    } catch (Exception ex) {
                        Log.e(Util.getTag(), "Unable to set LTL preferences", ex);
                    }
                }
            }

            // The title needs the metadata, a current company and a current-user row together.
            if (meta != null && Util.getCurrentCompany(meta) != null
                    && meta.getChildRows().get(
                    "currentUser") != null) {
                setTitle(Util.getCurrentCompany(meta).getString(
                        "name"));
            }
            // Runs on every outcome, after any preference and company updates, so visibility
            // reflects the latest metadata.
            setButtonsVisible();
        }

    }
}
