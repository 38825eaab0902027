/*
 * Shows the carrier, purpose and must-respond-by date for an outbound load tender and, from the
 * send menu item, posts the tender to the server. onCreate fills the fields from a RowMovement
 * under move and an EdiLogisticsTenderInfo under info, and both extras are required. sendTender
 * checks the date on the UI thread, then builds the request and calls the server on a new thread.
 * The reply text is handed back to the UI thread through the static handler. The result dialog's
 * OK button finishes the screen with RESULT_OK.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.net.URLEncoder;
import java.util.Date;

public class OutboundLoadTenderActivity extends LmeActivity {

    private ProgressDialog mProgressDialog;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.carrierId) CustomEdit editCarrier;
    @BindView(R.id.purpose) CustomEdit editPurpose;
    @BindView(R.id.mustRespondByDate) CustomDateEdit editMustRespondBy;
    @BindView(R.id.additionalContacts) CustomEdit editAdditionalContacts;
    private RowMovement mRowMovement;
    /**
     * Static and created once on the first onCreate, on the main thread, so the background work in
     * sendTender can post UI updates through it.
     */
    private static Handler sUiHandler;

    public final String functionalArea = "E";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbound_tender_info, false, functionalArea);

        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        if (sUiHandler == null) {
            sUiHandler = new Handler();
        }

        Intent intent = getIntent();
        mRowMovement = (RowMovement) intent.getSerializableExtra("move");

        EdiLogisticsTenderInfo tenderInfo = (EdiLogisticsTenderInfo) intent.getSerializableExtra("info");
        // The carrier shown is the movement's override_payee_id in display mode. Only the purpose,
        // date and additional contacts are read back when sending.
        editCarrier.setText(mRowMovement.getString("override_payee_id"));
        editCarrier.setDisplayMode();

        editPurpose.setText(tenderInfo.getPurposeDescr());
        editPurpose.setDisplayMode();

        editMustRespondBy.setDate(tenderInfo.getMustRespondByDate());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.menu_report_send) {
            sendTender();
        }

        return true;
    }

    private void sendTender() {

        // compareTo returns zero or a negative number when the chosen date is now or earlier, so
        // only a date strictly after the current moment gets past this check.
        if (editMustRespondBy.getDate().compareTo(new Date()) < 1) {
            Toast.makeText(getApplicationContext(), "Please enter a must respond by date that is in the future.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A fresh EdiLogisticsTenderInfo carries only the entered date, and the query
                    // string is built from it, the movement and the purpose text.
                    EdiLogisticsTenderInfo info = new EdiLogisticsTenderInfo();
                    info.setMustRespondByDate(editMustRespondBy.getDate());
                    String args = info.getAutoSendQueryString(mRowMovement, editPurpose.getText().toString(), false);
                    if (!Util.isEmptyString(editAdditionalContacts.getText().toString())) {
                        // Contacts are URL-encoded as UTF-8 before being appended, so spaces or
                        // ampersands in them cannot break the query string.
                        args += "&addlContacts=" + URLEncoder.encode(editAdditionalContacts.getText().toString(), "UTF-8");
                    }

                    HttpRequest request;
                    // The endpoint is chosen by comparing the purpose text with PURPOSE_CANCEL;
                    // any other purpose goes to the non-cancel endpoint, with the query string
                    // appended to the path.
                    if (EdiLogisticsTenderInfo.PURPOSE_CANCEL.equals(editPurpose.getText().toString())) {
                        request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendCancelTender/" + args, null);
                    } else {
                        request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" + args, null);
                    }

                    final String message;
                    // Any non-empty response body is shown as it is, and an empty body falls back
                    // to the retry message.
                    if (!request.isBodyEmpty()) {
                        message = request.body();
                    } else {
                        message = "Could not send EDI notification. Please retry manually from the movement screen.";
                    }

                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showResultsDialog(message);
                        }
                    });
                } catch (Exception sve) {
                    // On an exception a log line is written and the fallback message is shown. The
                    // progress dialog is still dismissed in finally.
                    Log.e(Util.getTag(getApplicationContext()), String.valueOf(sve.getMessage()));
                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showResultsDialog("Could not send EDI notification. Please retry manually from the movement screen.");
                        }
                    });
                } finally {
                    // The dismissal is posted after the result runnable, so the handler's queue
                    // runs it once the result dialog has been shown, on success or failure alike.
                    sUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Both success and failure messages end here. OK returns RESULT_OK whichever message was shown
     * and then closes the screen.
     */
    private void showResultsDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
