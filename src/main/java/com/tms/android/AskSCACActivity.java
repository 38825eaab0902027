/*
 * Gets a SCAC either from a vendor-login intent or from a dialog, resolves it to a server through
 * SCACLoginAction in a background task, and on success applies the app data and opens
 * WelcomeScreenActivity. onCreate skips the dialog only when a vendor login supplies a non-empty
 * SCAC. Vendor details read from the intent are kept in fields and forwarded by handleVendorLogin.
 * Failures fire an analytics event and show an error dialog, which reopens the prompt except for
 * vendor logins; cancelling the prompt returns to CredentialChoiceActivity.
 */
package com.tms.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.tms.android.general.LmeInitialActivity;
import com.tms.android.general.SCACLoginAction;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;

import java.net.HttpURLConnection;
import java.util.Objects;

public class AskSCACActivity extends LmeInitialActivity {

    public static final String USER_ENTERED_SCAC = "userEnteredSCAC";

    ProgressBar pb;
    SharedPreferences settings;

    /**
     * The vendor fields below are read from the intent only when vendorLogin is true and otherwise
     * stay null.
     */
    boolean vendorLogin = false;
    String vendor = null;
    String database = null;
    String sessionId = null;
    String userName = null;
    String scac = null;
    private FirebaseUtil fireUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_scac);
        fireUtil = new FirebaseUtil(this);

        Intent intent = getIntent();
        vendorLogin = intent.getBooleanExtra("vendorLogin", false);
        if (vendorLogin) {
            vendor = intent.getStringExtra("vendor");
            database = intent.getStringExtra("database");
            sessionId = intent.getStringExtra("sessionId");
            userName = intent.getStringExtra("userName");
            scac = intent.getStringExtra("scac");
        }
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        pb = (ProgressBar) findViewById(com.tms.android.mcleod2015.R.id.progressBar);
        pb.setVisibility(View.GONE);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // A vendor login without a SCAC still falls through to the prompt.
        if (vendorLogin && scac != null && !scac.isEmpty()) {
            new GetURLForSCACTask(scac).execute();
        }
        else {
            askSCAC();
        }
    }

    private void askSCAC() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_scac, null);

        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText editText = dialogView.findViewById(R.id.editSCAC);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the field's own id, IME_NULL from a hardware Enter, or the Done action as a
            // submit.
            if (actionId == R.id.editSCAC || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                handleScacSubmit(alertDialog, editText);
                return true;
            }
            return false;
        });

        Button okButton = dialogView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(v -> handleScacSubmit(alertDialog, editText));

        Button cancelButton = dialogView.findViewById(R.id.btnCancel);
        // Both cancel routes go to CredentialChoiceActivity without changing any stored settings.
        cancelButton.setOnClickListener(v -> {
            startActivity(new Intent(AskSCACActivity.this, CredentialChoiceActivity.class));
            finish();
        });
        alertDialog.setOnCancelListener(dialog -> {
            startActivity(new Intent(AskSCACActivity.this, CredentialChoiceActivity.class));
            finish();
        });

        Objects.requireNonNull(alertDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
        editText.requestFocus();
    }

    /**
     * Empty input leaves the dialog open, shakes it and tints the field red; any other text is
     * looked up as typed.
     */
    private void handleScacSubmit(AlertDialog alertDialog, EditText editText) {
        if (editText.getText().toString().isEmpty()) {
            Util.shakeDialog(alertDialog);
            editText.getBackground().setColorFilter(getResources().getColor(R.color.redHighlightColor), PorterDuff.Mode.SRC_ATOP);
            editText.setHintTextColor(getResources().getColor(R.color.redHighlightColor));
            return;
        }

        alertDialog.dismiss();
        new GetURLForSCACTask(editText.getText().toString()).execute();
    }

    /**
     * Looks up the server URL for a SCAC in the background.
     */
    private class GetURLForSCACTask extends AsyncTask<Void, Void, Boolean> {

        private final String mSCAC;
        /**
         * Stays null if creating or running the action throws; onPostExecute checks for null
         * before reading its response code.
         */
        private SCACLoginAction scacHandler;

        GetURLForSCACTask(String scac) {
            mSCAC = scac;
        }

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // execute() returns the action object, whose response code and URL are read after
                // the call.
                scacHandler = new SCACLoginAction(getApplicationContext(), mSCAC).execute();
                // A 204 response passes this check; onPostExecute also needs a non-empty URL, and
                // its failure branch reports 204 as "not found".
                return scacHandler.getMResponseCode() < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Error communicating with router service", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            pb.setVisibility(View.GONE);

            // Success needs both a status below 400 and a non-empty URL; setAppDataAndGetMeta runs
            // on the main thread before the welcome screen starts.
            if (success && !Util.isEmptyString(scacHandler.getMUrl())) {
                scacHandler.setAppDataAndGetMeta();
                fireUtil.fireScacEvent(mSCAC);
                fireUtil.fireEvent("SCACSuccess");

                Intent intent = new Intent(AskSCACActivity.this, WelcomeScreenActivity.class);
                handleVendorLogin(intent);
                startActivity(intent);
                finish();
            } else {
                fireUtil.fireEvent("SCACError");
                // A vendor failure shows its dialog with no callback, so the prompt is not
                // reopened; the other two failures reopen askSCAC.
                if (vendorLogin) {
                    Util.showDialogError(AskSCACActivity.this, "Attempt to authenticate from " + vendor + " failed due to invalid SCAC [" + mSCAC + "]");
                    Log.d(Util.getTag(getApplicationContext()), "Attempt to login from " + vendor + " failed due to invalid SCAC [" + mSCAC + "]");
                } else if (scacHandler != null && scacHandler.getMResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    Util.showDialogError(AskSCACActivity.this, "SCAC [" + mSCAC + "] was not found. Please contact your LoadMaster or PowerBroker administrator.", (dialog, id) -> askSCAC());
                    Log.d(Util.getTag(getApplicationContext()), "SCAC [" + mSCAC + "] was not found: auth responseCode='" + scacHandler.getMResponseCode() + "'");
                } else {
                    Util.showDialogError(AskSCACActivity.this, "SCAC Server is currently unavailable. Please try again later.", (dialog, id) -> askSCAC());
                    // When the lookup threw, scacHandler is null and the log shows the code as
                    // "null".
                    Log.d(Util.getTag(getApplicationContext()), "SCAC Server unavailable: auth responseCode='" + (scacHandler == null ? null : scacHandler.getMResponseCode()) + "'");
                }
            }
        }
    }

    /**
     * The vendorLogin flag is always forwarded, and the vendor details only when it is true; the
     * SCAC itself is not put on the intent.
     */
    private void handleVendorLogin(Intent intent) {
        intent.putExtra("vendorLogin", vendorLogin);
        if (vendorLogin) {
            intent.putExtra("vendor", vendor);
            intent.putExtra("database", database);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("userName", userName);
        }
    }
}
