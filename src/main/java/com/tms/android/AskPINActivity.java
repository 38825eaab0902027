/*
 * Gets a driver PIN from the launching intent or from a dialog, redeems it with the PIN web
 * service, logs in with it, and opens CarrierDriverWelcome. onCreate picks one of three paths: a
 * silent re-login that goes straight to LoginWithPINTask, an auto-redeem that skips to the welcome
 * screen when the PIN is already known and otherwise starts RedeemPINTask, or the askPIN prompt.
 * RedeemPINTask posts an XML request, stores the first returned move-pin row and then chains
 * LoginWithPINTask. LoginWithPINTask resets the current PIN and push registration, stores the
 * response as the auth token on success, and otherwise clears one PIN or all PINs and returns to
 * CredentialChoiceActivity. Both tasks show and hide the shared progress bar and read the intent
 * flags stored in fields by onCreate.
 */
package com.tms.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.LmeInitialActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MobileMovePinParser;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;

public class AskPINActivity extends LmeInitialActivity {

    /**
     * Null when the launching intent has no "autoRedeem" extra; onCreate checks for null and empty
     * before using it.
     */
    String mAutoRedeemPIN = "";
    /**
     * Set only in onCreate and read in LoginWithPINTask.onPostExecute, so a PIN redeemed through
     * onNewIntent uses the flag from the first launch.
     */
    boolean mRedeemSilently = false;
    boolean mReLoginSilently = false;
    SharedPreferences mPrefs;
    ProgressBar mProgressBar;
    private FirebaseUtil fireUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_pin);
        if (getActionBar() != null)
            getActionBar().hide();

        fireUtil = new FirebaseUtil(this);
        mProgressBar = (ProgressBar) findViewById(com.tms.android.mcleod2015.R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        // Stores the application context, not the activity, in a static field of ContextWrapper.
        ContextWrapper.CONTEXT = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Intent i = getIntent();
        mAutoRedeemPIN = i.getStringExtra("autoRedeem");
        mRedeemSilently = i.getBooleanExtra("redeemPinSilently", false);
        mReLoginSilently = i.getBooleanExtra("reloginSilently", false);

        Log.d(Util.getTag(), "AskPINActivity: "
                + "AUTO_REDEEM=[" + mAutoRedeemPIN + "], "
                + "REDEEM_PIN_SILENTLY=[" + mRedeemSilently + "], "
                + "RELOGIN_SILENTLY=[" + mReLoginSilently + "]");

        // A non-empty autoRedeem PIN skips the prompt: with reloginSilently it logs in directly,
        // without it the PIN is redeemed unless PINUtil already knows it.
        if (mAutoRedeemPIN != null && !mAutoRedeemPIN.isEmpty()) {
            Log.i(Util.getTag(), "AskPINActivity.onCreate: got autoRedeem value: ["+ mAutoRedeemPIN +"]");
            if (mReLoginSilently) {
                fireUtil.fireEvent("PinLink");

                Log.d(Util.getTag(), "AskPINActivity.onCreate: performing silent re-login");
                // This path neither checks whether the PIN exists nor redeems it; LoginWithPINTask
                // resets the current PIN itself before logging in.
                new LoginWithPINTask(mAutoRedeemPIN).execute();
            }
            else {
                PINUtil pu = new PINUtil(this);
                if (pu.validatePINExists(mAutoRedeemPIN)) {
                    Log.d(Util.getTag(), "AskPINActivity.onCreate: PIN already exists, jumping to CarrierDriverWelcome and refreshing move silently");
                    Intent intentWelcome = new Intent(this, CarrierDriverWelcome.class);
                    intentWelcome.putExtra("justLoggedIn", false);
                    intentWelcome.putExtra("refreshMoveSilently", true);
                    startActivity(intentWelcome);
                    // Finishing removes this activity from the back stack, so Back from the
                    // welcome screen does not land on an empty PIN screen.
                    finish();
                    return;
                }

                Log.d(Util.getTag(), "AskPINActivity.onCreate: performing autoredeem");
                new RedeemPINTask(mAutoRedeemPIN).execute();
            }
        } else {
            askPIN();
        }
    }

    /**
     * setFilters replaces the whole array, so the existing filters (for example a length limit
     * from the layout) are copied and the new one is added last. Filters run in array order, so
     * AllCaps runs before PINFilter: a typed "o" becomes "O" and then "0".
     */
    private void appendInputFilter(EditText editText, InputFilter inputFilter) {
        InputFilter[] oldFilters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = inputFilter;
        editText.setFilters(newFilters);
    }

    /**
     * Both the Cancel button and a dialog cancel (Back or a touch outside, since it is cancelable)
     * go to clearPINAndAbort with whatever text was typed, which may be empty.
     */
    public void askPIN() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_pin, null);

        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText editText = dialogView.findViewById(R.id.editPIN);
        editText.setText("");
        // Apply filters to convert to uppercase, convert O to zero, convert I to one
        appendInputFilter(editText, new InputFilter.AllCaps());
        appendInputFilter(editText, new PINFilter());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter arrives as IME_NULL with a key event for both down and up; the
            // ACTION_DOWN check submits once per press, while a soft-keyboard Done has a null
            // event.
            if (actionId == R.id.editPIN || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    handlePINSubmit(alertDialog, editText);
                // The action is consumed even on key-up, so the matching up event is not handled a
                // second time.
                return true;
            }
            return false;
        });

        Button okButton = dialogView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(v -> handlePINSubmit(alertDialog, editText));

        Button cancelButton = dialogView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(v -> clearPINAndAbort(editText.getText().toString()));
        alertDialog.setOnCancelListener(dialog -> clearPINAndAbort(editText.getText().toString()));

        // requireNonNull throws if the dialog has no window; the soft-input mode opens the
        // keyboard together with the dialog.
        Objects.requireNonNull(alertDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
        editText.requestFocus();
    }

    /**
     * Empty input leaves the dialog open, shakes it and tints the field and hint red; input of
     * spaces is not empty and is submitted as typed.
     */
    private void handlePINSubmit(AlertDialog alertDialog, EditText editText) {
        if (editText.getText().toString().isEmpty()) {
            Util.shakeDialog(alertDialog);
            editText.getBackground().setColorFilter(getResources().getColor(R.color.redHighlightColor), PorterDuff.Mode.SRC_ATOP);
            editText.setHintTextColor(getResources().getColor(R.color.redHighlightColor));
            return;
        }

        alertDialog.dismiss();
        new RedeemPINTask(editText.getText().toString()).execute();
    }

    /**
     * Handles an intent delivered to this running instance. Only the "autoRedeem" extra is read
     * here; the silent-login flags keep the values stored by onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("autoRedeem")) {
            String pin = intent.getStringExtra("autoRedeem");
            Log.i(Util.getTag(), "AskPINActivity.onNewIntent: got autoRedeem value: ["+ pin +"]");
            PINUtil pu = new PINUtil(this);
            if (pu.validatePINExists(pin)) {
                Log.d(Util.getTag(), "AskPINActivity.onNewIntent: PIN already exists, jumping to CarrierDriverWelcome and refreshing move silently");
                Intent intentWelcome = new Intent(this, CarrierDriverWelcome.class);
                intentWelcome.putExtra("justLoggedIn", false);
                intentWelcome.putExtra("refreshMoveSilently", true);
                startActivity(intentWelcome);
                finish();
                return;
            }

            new RedeemPINTask(pin).execute();
        }
    }

    /**
     * Fields are written in doInBackground and read in onPostExecute; AsyncTask publishes them to
     * the main thread between the two.
     */
    private class RedeemPINTask extends AsyncTask<Void, Void, Boolean> {
        private final String mPIN;
        private String mResponseMessage;
        private String mRouterMessage;
        private List<TableRow> movePins;
        private int mResponseCode;

        RedeemPINTask(String pin) {
            mPIN = pin;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                PINUtil pu = new PINUtil(AskPINActivity.this);
                String  pinUrl = pu.getPinWSUrl();
                // The endpoint is the PIN service base URL with "/pins/redeemPIN" appended, so a
                // base B gives B/pins/redeemPIN.
                HttpRequest permissionRequest = new HttpRequest(pinUrl+"/pins/redeemPIN", "POST");
                Log.i(Util.getTag(getApplicationContext()), permissionRequest.url().toString());

                // Set the default headers and the XML content type.
                TmsHttpRequest.setDefaultHeaders(AskPINActivity.this, permissionRequest);
                permissionRequest.contentType("application/xml");

                // body() reads the whole response, after which code() and message() return the
                // status already received.
                permissionRequest.send(redeemXML(mPIN));
                String xmlResponse = permissionRequest.body();
                mResponseCode = permissionRequest.code();
                mResponseMessage = permissionRequest.message();

                // Sanity check - make sure we actually got a response back
                if (!Util.isEmptyString(xmlResponse)) {
                    Log.i(null, xmlResponse);
                    // Only responses below 400, apart from 204, are parsed into move pins; error
                    // bodies are kept as text and shown to the user.
                    if (mResponseCode < 400 && mResponseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                        MobileMovePinParser movePinParser = new MobileMovePinParser();
                        movePins = movePinParser.parseDataSet(xmlResponse);
                    } else {
                        mRouterMessage = xmlResponse;
                    }
                } else {
                    Log.e(null, "Empty XML back from PIN server ["+pinUrl+"].");
                }
                // false to response codes of 400 or higher
                return mResponseCode < 400;
            } catch (Exception e) {
                // On any exception mResponseCode stays 0 if it was never read, so onPostExecute
                // shows the connection message unless a router message was already kept.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgressBar.setVisibility(View.GONE);

            // Error branch: 204 means the PIN is unknown; otherwise the server's error body is
            // shown, or a connection message when there is none. Both dialogs reopen the prompt.
            if (!success || movePins == null || movePins.size() <= 0) {
                fireUtil.fireEvent("PinError");
                if (mResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    Util.showDialogError(AskPINActivity.this, "PIN [" + mPIN + "] was not found. Please contact your broker.",
                            (dialog, id) -> askPIN());
                    Log.e(Util.getTag(getApplicationContext()), "PIN [" + mPIN + "] was not found: auth responseCode='" + mResponseCode + "'");
                } else {
                    if (mRouterMessage == null || mRouterMessage.isEmpty())
                        mRouterMessage = "Unable to reach endpoint service. Please make sure your phone has a connection to the Internet and try again.";

                    Util.showDialogError(AskPINActivity.this, mRouterMessage, (dialog, id) -> askPIN());
                    Log.e(Util.getTag(getApplicationContext()), "PIN-redeem issue: auth responseCode='"
                            + mResponseCode + "'; mResponseMessage='" + mResponseMessage + "'; mRouterMessage='" + mRouterMessage + "'");
                }
            } else {
                PINUtil pu = new PINUtil(AskPINActivity.this);
                // Only the first returned row is stored, even if the service returns several.
                pu.addPIN(movePins.get(0));
                // Redeeming only registers the PIN; the login task then gets the auth token for
                // it.
                new LoginWithPINTask(mPIN).execute();
            }
        }
    }

    private String redeemXML(String pin) {
        // The PIN is HTML-encoded so a quote or ampersand cannot break the attribute. For example,
        // A"B becomes A&quot;B. String.valueOf turns null into "null". The device id and push
        // token are inserted as stored, or as "MISSING" when absent.
        return "<redeem_pin_request pin=\""+TextUtils.htmlEncode(String.valueOf(pin))+"\" device_id=\""
                +mPrefs.getString("carrierdriver.appDeviceID", "MISSING")
                +"\" os_type=\"A\" push_token=\""
                +mPrefs.getString("registration_id", "MISSING")+"\" />";
    }

    /**
     * Logs in with a PIN and records the auth token on success. isBadURL tells a failure to
     * connect apart from an error status.
     */
    private class LoginWithPINTask extends AsyncTask<Void, Void, Boolean> {
        private final String mPIN;
        private String mAuthToken;
        private int mResponseCode;

        private boolean isBadURL = false;

        LoginWithPINTask(String pin) {
            mPIN = pin;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            PINUtil pu = new PINUtil(AskPINActivity.this);

            // The current PIN is cleared and then set to mPIN, with the stored push registration
            // id cleared in between. These changes stay even if the login then fails.
            pu.clearCurrentPIN();
            GcmUtil gcmUtil = new GcmUtil();
            gcmUtil.clearRegistrationId(getApplicationContext());
            pu.setCurrentPIN(mPIN);

            // Uri.encode percent-encodes the PIN in the query, so "AB 12" is sent as "AB%2012".
            HttpRequest permissionRequest = new HttpRequest(TmsHttpRequest.getBaseUrl(getApplicationContext())+"/users/loginWithPIN?pin="+Uri.encode(mPIN), "POST");
            Log.i(Util.getTag(getApplicationContext()), permissionRequest.url().toString());

            // Set the default headers.
            TmsHttpRequest.setDefaultHeaders(mPIN, getApplicationContext(), permissionRequest);
            String s;
            try {
                // body() makes the connection, so a failure to connect shows up here as
                // HttpRequestException and is reported as a bad URL.
                s = permissionRequest.body();
            } catch (HttpRequest.HttpRequestException e) {
                isBadURL = true;
                Log.e(Util.getTag(getApplicationContext()), "Unable to connect to LME customer URL ["+ TmsHttpRequest.getBaseUrl(getApplicationContext()) +"].", e);
                return false;
            }
            Log.d(Util.getTag(getApplicationContext()), "loginWithPIN response received");
            // The whole response body is taken as the auth token; onPostExecute stores it only
            // when the status is below 400.
            mAuthToken = s;
            mResponseCode = permissionRequest.code();

            // false to response codes of 400 or higher
            return mResponseCode < 400;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgressBar.setVisibility(View.GONE);

            // Checked before success, since a connection failure also returns false; this path
            // removes every stored PIN rather than only this one.
            if (isBadURL) {
                fireUtil.fireEvent("PinError");
                Log.e(Util.getTag(), "Unable to connect: url=["+ TmsHttpRequest.getBaseUrl(getApplicationContext()) +"]");
                Util.showDialogError(AskPINActivity.this, "Unable to connect to ["+ TmsHttpRequest.getBaseUrl(getApplicationContext())+"]. Please contact your broker's IT department.",
                        (dialog, id) -> clearAllCredentialsAndAbort());
                return;
            }

            if (success) {
                fireUtil.fireEvent("PinSuccess");
                PINUtil pu = new PINUtil(AskPINActivity.this);

                pu.setAuthTokenForPIN(mPIN, mAuthToken);
                Intent intentWelcome = new Intent(AskPINActivity.this, CarrierDriverWelcome.class);
                // The relogin flags are applied second and override these: with reloginSilently
                // set, justLoggedIn ends up false whatever mRedeemSilently is. With both flags
                // false, only justLoggedIn=true is sent.
                if (mRedeemSilently) {
                    intentWelcome.putExtra("justLoggedIn", false);
                    intentWelcome.putExtra("refreshMoveSilently", true);
                } else {
                    intentWelcome.putExtra("justLoggedIn", true);
                }

                if (mReLoginSilently) {
                    intentWelcome.putExtra("justLoggedIn", false);
                    intentWelcome.putExtra("refreshMoveSilently", true);
                    intentWelcome.putExtra("reloginSilently", true);
                }
                startActivity(intentWelcome);
                finish();
            } else {
                fireUtil.fireEvent("PinError");
                Log.e(Util.getTag(getApplicationContext()), "Server ["+ TmsHttpRequest.getBaseUrl(getApplicationContext())+"] error or unavailable: auth responseCode='"+mResponseCode+"'");
                // Statuses from 400 to 499 get the "unavailable" message and 500 or above get the
                // "error" message; either way this PIN is removed and the user returns to the
                // credential choice.
                if (mResponseCode < 500)
                    Util.showDialogError(AskPINActivity.this, "Server is currently unavailable. Please try again later.", (dialog, id) -> clearPINAndAbort(mPIN));
                else
                    Util.showDialogError(AskPINActivity.this, "Server experienced an error. Please try again later.", (dialog, id) -> clearPINAndAbort(mPIN));
            }
        }
    }

    private void makeToast(String s, int duration) {
        Toast.makeText(AskPINActivity.this, s, duration).show();
    }

    /**
     * Returns null to keep the input as typed when it has no "I" or "O"; otherwise it returns the
     * replaced text, so "OI5" becomes "015". Only capitals are replaced, which depends on AllCaps
     * running first.
     */
    private class PINFilter implements InputFilter
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Replace I with 1 and O with 0
            CharSequence t = source.toString().replace("I", "1").toString().replace("O", "0");

            return (source.toString().equals(t.toString())) ? null : t;
        }
    }

    /**
     * Blanks the stored "url" preference and removes only the given PIN before going back to
     * CredentialChoiceActivity.
     */
    private void clearPINAndAbort(String pin) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("url", "").apply();
        PINUtil pu = new PINUtil(this);
        pu.removePIN(pin);
        Intent intent = new Intent(this, CredentialChoiceActivity.class);
        startActivity(intent);
        finish();
    }
    private void clearAllCredentialsAndAbort() {
        clearAllCredentialsAndAbort(this);
    }

    /**
     * Static so other activities can reset too: blanks "url", removes every stored PIN and
     * replaces the given activity with CredentialChoiceActivity.
     */
    public static void clearAllCredentialsAndAbort(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("url", "").apply();
        PINUtil pu = new PINUtil(activity);
        pu.removeAllPINs();
        Intent intent = new Intent(activity, CredentialChoiceActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
