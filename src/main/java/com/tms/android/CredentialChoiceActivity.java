/*
 * Decides where the app starts. First a background check against the router service's /mobileApp
 * endpoint may block the app behind an upgrade dialog. Only when no upgrade is required does
 * finishScreenSetup route the user, reading a login deep link, the base URL and the stored PINs.
 * It then either forwards at once to a welcome, PIN-based or SCAC screen, or leaves this screen up
 * with two buttons for choosing a credential type. Deep-link values are held in fields and copied
 * into outgoing intents by handleVendorLogin.
 */
package com.tms.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.general.LmeInitialActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;

import java.util.List;

public class CredentialChoiceActivity extends LmeInitialActivity {

	private FirebaseUtil fireUtil;

	SharedPreferences settings;
	/**
	 * Sentinel meaning no PIN; it is also the default when the current-PIN preference is absent.
	 */
	public static final String NONE = "NONE";
	/**
	 * Deep-link login values, left null unless finishScreenSetup finds a login link; a link
	 * missing a query parameter leaves that field null.
	 */
	String vendor = null;
	String database = null;
	String sessionId = null;
	String userName = null;
	String scac = null;
	/**
	 * Set only by a login deep link; decides whether handleVendorLogin forwards the five values
	 * above.
	 */
	boolean vendorLogin = false;

	@BindView(R.id.buttonUserNamePassword) Button buttonUserNamePassword;
	@BindView(R.id.buttonPin) Button buttonPin;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
	    fireUtil = new FirebaseUtil(this);

        Window window = getWindow();

        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            // light status bar (dark icons) on a pale gray background
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
            window.setStatusBarColor( getColor(R.color.statusBarPaleGray) );
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credential_choice);

        ButterKnife.bind(this);
        // LinkButtonHelper reads ContextWrapper.CONTEXT when it is constructed, so this must be
        // set before one is built.
        ContextWrapper.CONTEXT = this.getApplicationContext();

        // Screen routing waits for this task: its onPostExecute calls finishScreenSetup only when
        // no upgrade is required, so a forced upgrade leaves the user on this screen.
        new CheckForcedUpgradeVersionTask().execute();
    }

    // PINs are credentials, only their presence is logged
    private static String maskPin(String pin) {
        // Null and NONE pass through so logs still show whether a PIN exists; e.g. a PIN list of
        // "NONE" logs as NONE, and any real value logs as four asterisks.
        if (pin == null || NONE.equals(pin)) {
            return pin;
        }
        return "****";
    }

    private void finishScreenSetup() {

        // A login deep link is recognized only by this scheme together with host "login"; its
        // query parameters are then copied into the fields.
        if("mcleod2018".equals(getIntent().getScheme())) {
            Uri intentData = getIntent().getData();
            if(intentData != null && "login".equals(intentData.getHost())) {
                vendorLogin = true;
                vendor = intentData.getQueryParameter("vendor");
                database = intentData.getQueryParameter("database");
                sessionId = intentData.getQueryParameter("sessionId");
                userName = intentData.getQueryParameter("userName");
                scac = intentData.getQueryParameter("scac");
            }
        }

        String url = TmsHttpRequest.getBaseUrl(this);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Both this and the values below fall back to NONE, so the routing checks can compare
        // strings directly; the first saved PIN counts even when no current PIN is set.
        String currentPin = settings.getString("carrierdriver.current_pin", NONE);
        String pinList = "NONE";
        String firstPin = "NONE";
        PINUtil pinUtil = new PINUtil(this);

        if (pinUtil.getPINSet().size() > 0) {
            firstPin = pinUtil.getPINsAsArray()[0];
            pinList = pinUtil.getPINListAsString();
        }

        Log.d(Util.getTag(), "CredentialChoiceActivity: url found: [" + url + "]");
        Log.d(Util.getTag(), "CredentialChoiceActivity: current PIN found: [" + maskPin(currentPin) + "]");
        Log.d(Util.getTag(), "CredentialChoiceActivity: PIN set found: [" + maskPin(pinList) + "]");
        Log.d(Util.getTag(), "CredentialChoiceActivity: first PIN in set: [" + maskPin(firstPin) + "]");

        // the current PIN is not among the saved PINs, clear it
        if (!pinUtil.validatePINExists(currentPin)) {
            Log.e(Util.getTag(), "setCurrentPIN: PIN [" + maskPin(currentPin) + "] does not exist (possibly left over from an unsuccessful login), clearing!");
            // Clearing both the stored value and the local copy makes routing treat the user as
            // having no current PIN, though a saved first PIN can still lead to
            // CarrierDriverWelcome.
            pinUtil.clearCurrentPIN();
            currentPin = NONE;
        }

        if ( currentPin != null ) {

            // with a URL or a PIN, skip the choice screen: PIN users go to CarrierDriverWelcome, others to WelcomeScreenActivity
            if( (url != null && !url.isEmpty()) || !currentPin.equals(NONE) || !firstPin.equals(NONE)) {

                Intent i = null;

                // Reached with a URL but no PIN at all; only this path and the SCAC paths receive
                // the deep-link extras, the PIN path does not.
                if (currentPin.equals(NONE) && firstPin.equals(NONE)) {
                    i = new Intent(CredentialChoiceActivity.this, WelcomeScreenActivity.class);
                    handleVendorLogin(i);
                } else {
                    i = new Intent( CredentialChoiceActivity.this, CarrierDriverWelcome.class );
                }

                startActivity(i);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();

            } else if( (url == null || url.isEmpty()) && vendorLogin ) {
                Intent i = new Intent(CredentialChoiceActivity.this, AskSCACActivity.class);
                handleVendorLogin(i);

                startActivity(i);
                finish();
            }
        }

        // Listeners are attached even when the activity has just been finished by a redirect
        // above.
        this.buttonUserNamePassword.setOnClickListener(view -> {

            fireUtil.fireEvent("SCACButton");
            Intent i = new Intent( CredentialChoiceActivity.this, AskSCACActivity.class );
            handleVendorLogin(i);

            startActivity(i);
            finish();
        });

        this.buttonPin.setOnClickListener(view -> {

            fireUtil.fireEvent("PinButton");
            startActivity( new Intent( CredentialChoiceActivity.this, AskPINActivity.class ) );
            finish();
        });

    }

    private class CheckForcedUpgradeVersionTask extends AsyncTask<Void, Void, Boolean> {

        private String mPlayStoreUrl = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                Activity activity = CredentialChoiceActivity.this;

                // The version check is built from the router service URL, not the base URL used
                // for routing.
                String url = new PINUtil(activity).getRouterServiceUrl() + "/mobileApp";
                HttpRequest request = new HttpRequest(url, "GET");
                TmsHttpRequest.setDefaultHeaders(activity, request);

                Log.d(Util.getTag(), "CheckForcedUpgradeVersionTask: URL: " + request.url().toString());

                String rsp = "";
                int statusCode;
                String statusMsg;
                boolean mustUpgrade = false;

                rsp = request.body();
                statusCode = request.code();
                statusMsg = request.message();

                Log.d(Util.getTag(), "CheckForcedUpgradeVersionTask: HTTP " + statusCode + " " + statusMsg);

                // Any redirect or error status skips the check and returns false, so the app runs
                // rather than blocking on a server problem.
                if(statusCode >= 300) {
                    Log.e(Util.getTag(), "CheckForcedUpgradeVersionTask: unable to check minimum version, allowing to run");
                    return false;
                }

                int currentVersion = -1;
                float minVersion = -1;

                try {
                    // Example: versionCode 41 against a minVersion of 42.0 gives 41 < 42.0 and
                    // forces the upgrade; a row without minVersion yields -1, which no version is
                    // below.
                    currentVersion = Integer.parseInt(String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionCode));

                    // Only the first row of the parsed data set is consulted; an empty list throws
                    // into the catch below and the app runs normally.
                    List<TableRow> list = (List<TableRow>) new OneRingParser().parseDataSet(rsp);
                    TableRow row = list.get(0);
                    minVersion = row.getFloat("minVersion", -1);

                    if(currentVersion < minVersion) {
                        Log.e(Util.getTag(), "CheckForcedUpgradeVersionTask: current version [" + currentVersion + "] is less than minimum version [" + minVersion + "] from server, mandating upgrade.");
                        mustUpgrade = true;
                        mPlayStoreUrl = row.getString("url");
                    } else {
                        Log.d(Util.getTag(), "CheckForcedUpgradeVersionTask: current version [" + currentVersion + "] greater than or equal to than minimum version [" + minVersion + "] from server, allowing to run as normal.");
                    }

                } catch( Exception ex ) {
                    Log.e(Util.getTag(), "CheckForcedUpgradeVersionTask: unable to parse XML, allowing to run", ex);
                }

                return mustUpgrade;
            }
            catch( HttpRequest.HttpRequestException hre ) {
                Log.e(Util.getTag(), "CheckForcedUpgradeVersionTask: HTTP exception while checking minimum app version, allowing to run", hre);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isUpgradeRequired) {
            if(isUpgradeRequired) {
                String appName = CredentialChoiceActivity.this.getResources().getString(R.string.app_name);

                // The dialog is non-cancelable and its positive button starts with a null
                // listener; the real handler is attached after show().
                AlertDialog ad = new AlertDialog.Builder(CredentialChoiceActivity.this, R.style.McLeod_Dialogs)
                    .setTitle("Upgrade Required")
                    .setMessage("The version of " + appName + " you are running is out of date and must be upgraded.")
                    .setOnDismissListener(null)
                    .setPositiveButton("Update Now", null)
                    .setCancelable(false)
                    .create();

                ad.show();
                // Attaching the listener directly to the button replaces AlertDialog's
                // auto-dismiss, so the dialog stays up after the store page is opened and the user
                // cannot continue.
                ad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> launchPlayStore(mPlayStoreUrl));
            } else {
                finishScreenSetup();
            }
        }

        private void launchPlayStore(String url) {

            try {
                // Opened by whatever app handles ACTION_VIEW for this URI; the url comes from the
                // server row read in doInBackground.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                CredentialChoiceActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(Util.getTag(), "launchPlayStore: Unable to use url [" + url + "], exiting with message.", e);
                // When nothing can open the URL, the error dialog's button ends the process with
                // System.exit(0).
                Util.showDialogError(CredentialChoiceActivity.this, "Unable to launch the Play Store for upgrade. Please launch the Play Store app manually and search for 'Example Fleet App' to upgrade.\n\n(" + e.getMessage() + ")", (dialog, which) -> System.exit(0));
            }
        }
    }

    private void handleVendorLogin(Intent passedIntent){
        // The vendorLogin flag is always sent so receivers can tell a normal start from a
        // deep-link login; the other extras accompany it only when it is true.
        passedIntent.putExtra("vendorLogin", vendorLogin);
        if(vendorLogin) {
            passedIntent.putExtra("vendor", vendor);
            passedIntent.putExtra("database", database);
            passedIntent.putExtra("sessionId", sessionId);
            passedIntent.putExtra("userName", userName);
            passedIntent.putExtra("scac", scac);
        }
    }
}
