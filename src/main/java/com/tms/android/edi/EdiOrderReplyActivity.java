/*
 * Lets the user reply to an EDI order by picking an action, an optional reason code and a remark,
 * then sending the reply to the server. onCreate reads the order id and the decline-reason flag
 * from the intent, fills the action spinner from a resource array and starts a background fetch
 * that fills the reason spinner. The two spinner listeners store the chosen action letter and
 * reason row in fields. sendMessage reads those fields when the send menu item is tapped, checks
 * them, and PUTs the reply on a worker thread. Worker threads hand all UI work back through the
 * static sHandler, which onCreate creates.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.EdiCodeInfoParser;
import com.tms.android.views.CustomEdit;

import java.util.List;

public class EdiOrderReplyActivity extends LmeActivity {
    /** Functional area passed along with the content view. */
    public final String functionalArea = "E";

    /** Handler used for showing the reply result. */
    private final Handler mToastHandler = new Handler();

    /**
     * Shared by every instance and created only on the first onCreate, so it posts to the looper
     * of the thread that ran onCreate. Worker threads use it to touch the adapter and dialogs.
     */
    private static Handler sHandler;

    private ArrayAdapter<TableRow> mCodeAdapter;

    /**
     * Row chosen in the reason spinner; it stays null until the spinner reports a selection.
     */
    private TableRow mReasonCode;
    /**
     * First character of the chosen action label, compared against "D" and "C" in sendMessage.
     */
    private String mActionCode;
    private String mId;

    /**
     * When true, a reply with action "D" is refused unless a reason after the blank first row is
     * selected.
     */
    private boolean mRequireDeclineReason;

    private ProgressDialog mProgressDialog;

    @BindView(R.id.toolbar) Toolbar mToolbar;

    @BindView(R.id.action) Spinner spinAction;
    @BindView(R.id.reason) Spinner spinReason;
    @BindView(R.id.remark) CustomEdit editRemark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edi_reply, false, functionalArea);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        if (sHandler == null) {
            sHandler = new Handler();
        }

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // getExtras returns null when the intent carries no extras, so this line needs the starter
        // to pass at least the "id" extra.
        mId = extras.getString("id");
        mRequireDeclineReason = intent.getBooleanExtra("requireDeclineReason", false);

        ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(this,
                R.array.edi_order_reply_action, android.R.layout.simple_spinner_item);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinAction.setAdapter(actionAdapter);
        spinAction.setOnItemSelectedListener(new ActionSelectedListener());

        mCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReason.setAdapter(mCodeAdapter);
        spinReason.setOnItemSelectedListener(new ReasonSelectedListener());

        // Does nothing for a null or empty id, which leaves the reason spinner empty.
        getReasonCodes(mId);
    }

    private void getReasonCodes(final String ediOrderId) {
        if (ediOrderId != null && !ediOrderId.equals("")) {
            // Shown before the thread starts; the finally block below posts its dismissal, so it
            // closes whether the request succeeds, returns an empty body or throws.
            mProgressDialog = ProgressDialog
                    .show(this, "", "Populating list of reason codes", true);

            // Spawn a thread for contacting the server.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        final HttpRequest response = TmsHttpRequest.get(getApplicationContext(),
                                "/ediOrder/" + ediOrderId + "/replyReasonCodes", null);
                        // An empty body leaves the adapter untouched, and only the dismissal runs.
                        if (!response.isBodyEmpty()) {
                            final EdiCodeInfoParser parser = new EdiCodeInfoParser();
                            final List<TableRow> codes = parser.parseDataSet(response.body());
                            // Adding to the adapter refreshes the spinner, so it is posted to the
                            // handler's thread rather than done on this worker thread.
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (codes != null) {
                                        // A blank row goes in at position 0 as a "no reason"
                                        // choice, which is why sendMessage treats position 0 or
                                        // below as no reason selected.
                                        mCodeAdapter.add(new TableRow());
                                        for (TableRow codeInfo : codes) {
                                            mCodeAdapter.add(codeInfo);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Any failure of the request or the parser is only logged, and the reason
                        // spinner stays empty.
                        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                    } finally {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private class ActionSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selected = parent.getSelectedItem().toString();
            // Only the first letter of the label is kept, so a label such as "Decline" yields "D".
            // The labels in the array must begin with distinct letters and cannot be empty.
            mActionCode = selected.substring(0, 1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing here.
        }
    }

    private class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The blank placeholder row is stored here as well. sendMessage then sends no reason
            // because that row's "code" is checked for emptiness.
            mReasonCode = (TableRow)parent.getSelectedItem();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Checks the reply, then builds the path below "/ediOrder/". For example, id "123", action
     * "A", reason "X1" and remark "late truck" give
     * "/ediOrder/123/reply/submit?action=A&reason=X1&remark=late%20truck". Only the remark passes
     * through Uri.encode.
     */
    private void sendMessage() {
        // Double-check that a decline reason has been selected if required.
        if (mRequireDeclineReason && mActionCode.equals("D")
                && spinReason.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "A decline reason is required to reply to this record.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Double-checked that remarks have been added if required.
        if (mActionCode.equals("C") && Util.isEmptyString(editRemark.getText().toString())) {
            Toast.makeText(this, "Remarks are required to reply to this record.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        final StringBuilder requestText = new StringBuilder(mId);
        requestText.append("/reply/submit");
        requestText.append("?action=");
        requestText.append(mActionCode);
        if (mReasonCode != null && !Util.isEmptyString(mReasonCode.getString("code"))) {
            requestText.append("&reason=");
            requestText.append(mReasonCode.getString("code"));
        }
        if (editRemark != null && !Util.isEmptyString(editRemark.getText().toString())) {
            requestText.append("&remark=");
            requestText.append(Uri.encode(editRemark.getText().toString()));
        }
        // The reference is overwritten, so the worker thread below dismisses this dialog and not
        // the one from the reason-code fetch.
        mProgressDialog = ProgressDialog.show(this, "", "Sending reply", true);

        // Spawn a thread for contacting the server.
        new Thread() {
            public void run() {
                Looper.prepare();
                // Holds an error message when the request fails, so the result dialog says so, and
                // OK still closes the screen.
                String returnMessage = "";
                try {
                    final HttpRequest response = TmsHttpRequest.put(getApplicationContext(),
                            "/ediOrder/" + requestText.toString(), null);
                    // The response body is shown word for word in the result dialog.
                    returnMessage = response.body();
                } catch (Exception ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                    returnMessage = "Unable to send the reply.";
                }
                // The dismissal is queued before the delayed dialog, so the progress dialog is
                // gone before the result appears.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });

                // Show the server's reply, then close the screen once acknowledged.
                final String finalReturnMessage = returnMessage;
                // The dialog appears about 1000 ms later on the thread of mToastHandler. Its OK
                // button finishes the activity whether the request succeeded or failed.
                mToastHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder ad = new AlertDialog.Builder(
                                EdiOrderReplyActivity.this, R.style.McLeod_Dialogs);

                        ad.setMessage(finalReturnMessage).setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        ad.show();
                    }
                }, 1000);
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    /**
     * Event Handling for Individual menu item selected. Identify single menu
     * item by its id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the send item triggers an action, but every selected item returns true and is
    	// treated as handled.
    	switch (item.getItemId())
        {
	        case R.id.menu_report_send:
	        	 sendMessage();
        }
    	
    	return true;
    }
}
