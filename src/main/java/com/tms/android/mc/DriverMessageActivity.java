/*
 * Composes or displays a single mobile communication message built from a form fetched from the
 * server. With intent extra mode 0 it loads the form list into a spinner, builds input views for
 * the chosen form and reads one location fix. On send it turns the form's text fields into XML
 * that SendMessageTask posts to /mcmessages/inbound. Any other mode shows the message from the
 * intent as read-only views and may post a status acknowledgement through SendAckTask. The tasks
 * share mXml, mFormTableRow and mProgressDialog with the UI thread, and failed posts that
 * ResendUtil deems retryable are stored for a later resend.
 */
package com.tms.android.mc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMcMessage;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.McFormParser;
import com.tms.android.parsers.McFormTranslationManager;
import com.tms.android.services.AttemptResendBroadcastReceiver;
import com.tms.android.services.PositionTrackerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DriverMessageActivity extends LmeDriverActivity {

    private Handler mUiHandler;
    private ProgressDialog mProgressDialog;

    private ArrayAdapter<TableRow> mFormAdapter;
    /**
     * Form chosen in the spinner; null until a real form is picked, which the send item checks.
     */
    private TableRow mFormTableRow;
    /**
     * Views of the form on screen, in order; getMessageText reads the EditText entries from this
     * list.
     */
    private List<View> mFormViews = new ArrayList<>();

    private String mUnitId;
    private Location mLocation;

    /**
     * Written by sendMessage and by SendAckTask and cleared on each form selection; onPostExecute
     * stores it for retry when a post fails in a retryable way.
     */
    private String mXml;
    private String mDefaultFormId;
    private boolean mIsReply;
    private RowMcMessage mRowMcMessage;
    /**
     * Static, so one value is shared by every instance; onCreate and onCreateOptionsMenu both
     * reload it from the intent extra "mode", defaulting to 2.
     */
    static int MODE;

    private FirebaseUtil fireUtil;

    @BindView(R.id.mcFormsLabel)
    TextView tvFormsLabel;

    @BindView(R.id.mcForms)
    Spinner spinForms;

    @BindView(R.id.dynamicFormLayout)
    LinearLayout dynamicFormLayout;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reply_send, menu);
        Intent intent = getIntent();
        String msgType = "";
        if (intent.hasExtra("message")) {
            RowMcMessage r = (RowMcMessage) intent.getSerializableExtra("message");
            msgType = r.getString("message_type");
        }
        MODE = intent.getIntExtra("mode", 2);
        // in view mode hide send and only allow reply for outgoing messages.
        // In create mode, allow send, but not reply
        for (int x = 0; x < menu.size(); x++) {
            switch (menu.getItem(x).getItemId()) {
                case R.id.menu_reply:
                    // Reply shows only in mode 2 for a message whose message_type equals
                    // MC_MESSAGE_OUTGOING; without a "message" extra msgType stays empty and reply
                    // is hidden. Send is hidden only in mode 2, so other view modes still show it.
                    if (MODE != 2 || !msgType.equals(McMessageUtil.MC_MESSAGE_OUTGOING))
                        menu.getItem(x).setVisible(false);
                    break;
                case R.id.menu_send:
                    if (MODE == 2)
                        menu.getItem(x).setVisible(false);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_reply:
                replyToMessage();
                return true;
            case R.id.menu_send:
                // Send needs a selected form; the prompt row at position 0 never sets
                // mFormTableRow.
                if (isFormTableRowNull()) {
                    Util.showDialogError(this, "Please pick a form and retry.");
                } else {
                    sendMessage();
                }
                return true;
            // Every other item is reported as handled without reaching the superclass.
            default:
                return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_send_message, Boolean.FALSE, functionalArea);
        ButterKnife.bind(this);

        fireUtil = new FirebaseUtil(this);

        mIsReply = getIntent().getBooleanExtra("isReply", false);
        mDefaultFormId = getIntent().getStringExtra("defaultFormId");

        mUiHandler = new Handler();

        mFormAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mFormAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinForms.setAdapter(mFormAdapter);
        spinForms.setOnItemSelectedListener(new FormSelectedListener());

        // The unit id for outgoing XML comes from the current user, recovered from cached metadata
        // when the static holder is empty; with neither, the app logs out and this screen closes
        // once the error dialog is dismissed.
        RowUsers currentUser = RowUsers.getCurrentUser();
        if (currentUser == null) {
            RowMetaData meta = ContextWrapper.getMeta(this, false);
            if ((meta != null) && (meta.getChildRows().containsKey("currentUser"))) {
                currentUser = (RowUsers)meta.getChildRows().get("currentUser");
                RowUsers.setCurrentUser(currentUser);
            } else {
                Utility.logout(this);
                new LmeActivity.WaitForLogoutTask(this).execute();
                Util.showDialogError(this,
                        "Unable to determine current user. Has your session expired? Try logging in again.\n\nAborting.",
                        (dialog, which) -> {
                            finish();
                        });
                // Returning here leaves mUnitId unset and builds no form; the dialog callback
                // finishes the activity.
                return;
            }
        }
        mUnitId = currentUser.getTypeMasterCode();

        MODE = getIntent().getIntExtra("mode", 2);
        // if in create mode use the populate task
        if (MODE == 0) {
            // go get the forms
            new PopulateFormSpinnerTask().execute();
            // get the last location as part of this process...
            PositionTrackerService locationService = new PositionTrackerService(this);
            // A single fix is read and GPS released straight away; a null location is only logged
            // and is still passed to generateMessageXml on send.
            if (locationService.canGetLocation()) {
                mLocation = locationService.getLocation();
                locationService.stopUsingGPS();
                if (mLocation == null)
                    Log.i(Util.getTag(getApplicationContext()), "MobileComm: location was NULL from position tracker when creating message.");
            } else {
                Log.e(Util.getTag(getApplicationContext()), "MobileComm: no permissions to get location!");
                // Without location access the settings alert is shown and mLocation stays null.
                locationService.showSettingsAlert();
            }
        } else {
            spinForms.setVisibility(View.GONE);
            tvFormsLabel.setVisibility(View.GONE);
            // if in view mode, just display the form no interaction
            mRowMcMessage = (RowMcMessage) getIntent().getSerializableExtra("message");
            createDisplayForm();
            // The acknowledgement code is 100, or 200 when isLME1710orLater holds; an outgoing
            // message is acknowledged while its msg_sending_status is below it, so status 100
            // against code 200 is acknowledged again and status 200 is not. View mode needs a
            // "message" extra because this check reads it directly.
            int ackCode = 100;
            if (McMessageUtil.isLME1710orLater(new WeakReference<>(this)))
                ackCode = 200;
            if (McMessageUtil.MC_MESSAGE_OUTGOING.equalsIgnoreCase(mRowMcMessage.getString("message_type", null))
                    && (mRowMcMessage.getInt("msg_sending_status") < ackCode)) {
                // Send automatic ACK for outbound messages when opening them
                new SendAckTask(String.valueOf(ackCode)).execute();
            }
        }
    }

    /**
     * Replaces the input area with views built from the row's form_definition and its __fieldData
     * prefill; the row is stored first, so it stays selected for sending even if building the
     * views throws and only the error dialog appears.
     */
    private void createForm(TableRow formTableRow) {
        mFormTableRow = formTableRow;
        dynamicFormLayout.removeAllViews();
        try {
            McFormTranslationManager formMgr = new McFormTranslationManager();
            mFormViews = formMgr.getDynamicViews(formTableRow.getString("form_definition"), formTableRow.getString("__fieldData"), formTableRow.getString("id"), this);
            for (View view : mFormViews) {
                dynamicFormLayout.addView(view);
            }
        } catch (Exception ex) {
            Util.showDialogError(this, "Unable to display Mobile Communication form " + formTableRow.getString("id"));
        }
    }

    /**
     * Builds the same kind of views from the message's own form definition, with message_text as
     * the field data, and makes each one non-clickable and unfocusable by touch so the message is
     * display only.
     */
    private void createDisplayForm() {
        // Without a message extra the layout stays empty.
        if (mRowMcMessage == null) return;

        try {
            McFormTranslationManager formMgr = new McFormTranslationManager();
            mFormViews = formMgr.getDynamicViews(mRowMcMessage.getString("mc_form_definition"), mRowMcMessage.getString("message_text"), mRowMcMessage.getString("mc_form_number"), this);
            for (View view : mFormViews) {
                view.setClickable(Boolean.FALSE);
                view.setFocusableInTouchMode(Boolean.FALSE);
                dynamicFormLayout.addView(view);
            }
        }
        catch (Exception ex)
        {
            Util.showDialogError(this, "Unable to display Mobile Communication form " + mRowMcMessage.getString("mc_form_number"));
        }
    }

    private class FormSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Any earlier XML no longer matches the form on screen.
            mXml = null;
            // Position 0 is the prompt row added by PopulateFormSpinnerTask, so it only clears the
            // form area; mFormTableRow keeps whatever value it had.
            if (position == 0) {
                dynamicFormLayout.removeAllViews();
            } else {
                mFormTableRow = (TableRow) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("McForm", mFormTableRow.toString());
                // Reports the chosen form through fireUtil as McMessageSelectForm, carrying the
                // row's string form.
                fireUtil.fireEvent("McMessageSelectForm", bundle);
                createForm(mFormTableRow);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Opens a fresh instance in create mode flagged as a reply, with no default form; this screen
     * is not finished and stays beneath it.
     */
    private void replyToMessage() {
        Intent intent = new Intent();
        intent.putExtra("mode", 0);
        intent.putExtra("isReply", true);
        intent.setClass(getApplicationContext(), DriverMessageActivity.class);
        startActivity(intent);
    }

    private Boolean isFormTableRowNull() {
        return mFormTableRow == null;
    }

    /**
     * The text must be collected before the XML is built; mXml stays in the field so a failed post
     * can be stored for retry.
     */
    private void sendMessage() {
        String text = getMessageText();
        mXml = McMessageUtil.generateMessageXml(mFormTableRow.getString("id", null),
                mUnitId, mLocation, text);
        new SendMessageTask().execute();
    }

    private class SendMessageTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverMessageActivity.this, "", "Sending message...", true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Log.d(Util.getTag(getApplicationContext()), mXml);
                // Returns the HTTP status code; a transport failure becomes 503 so it goes through
                // the same retry decision as a server error.
                return TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", mXml).code();
            }
            catch (HttpRequest.HttpRequestException ex) {
                Log.e(Util.getTag(), "Unable to send Mobile Comm message", ex);
                return 503;
            }
        }

        @Override protected void onPostExecute(Integer code) {
            // The dialog is dismissed only while the activity is alive, since the post can finish
            // after the user leaves.
            if (!DriverMessageActivity.this.isDestroyed() && !DriverMessageActivity.this.isFinishing() && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // Any code under 400 counts as sent: it starts the resend receiver at once, sets
            // RESULT_OK and closes the screen.
            if (code < 400) {
                if (mFormTableRow != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("McForm", mFormTableRow.toString());
                    fireUtil.fireEvent("McMessageSuccess", bundle);
                }
                Toast.makeText(DriverMessageActivity.this, "Message sent successfully.", Toast.LENGTH_SHORT).show();
                AttemptResendBroadcastReceiver.startResendImmediately(new WeakReference<>(DriverMessageActivity.this));
                setResult(Activity.RESULT_OK);
                Util.hideSoftKeyboard(DriverMessageActivity.this);
                finish();
            } else {
                if (mFormTableRow != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("McForm", mFormTableRow.toString());
                    fireUtil.fireEvent("McMessageError", bundle);
                }
                // Codes ResendUtil marks as retryable are queued through storeMessageForRetry and
                // the user is told a resend will follow; other codes are reported as final.
                if (ResendUtil.shouldRetryRequest(code)) {
                    McMessageUtil.storeMessageForRetry(mXml);
                    Util.showDialogInfo(
                            DriverMessageActivity.this,
                            "Unable to send message. The system will automatically attempt to resend at a later time."
                    );
                } else {
                    Util.showDialogError(
                            DriverMessageActivity.this,
                            "Unable to send message due to fatal error. Automatic resend will not be attempted. Please try again later."
                    );
                }
            }
        }
    }

    private class SendAckTask extends AsyncTask<Void, Void, Integer> {
        String mStatusCode;

        SendAckTask(String statusCode) {
            // An empty code would produce a status packet with no value, so it is rejected at
            // construction.
            if (statusCode == null || statusCode.isEmpty())
                throw new IllegalArgumentException("Cannot have a null or empty status code for MC messages");
            mStatusCode = statusCode;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The status XML is built on the background thread and kept in the shared mXml so
                // onPostExecute can queue the same text.
                mXml = generateStatusXml(mStatusCode);
                return TmsHttpRequest.post(getApplicationContext(), "/mcmessages/inbound", mXml).code();
            } catch (HttpRequest.HttpRequestException ex) {
                Log.e(Util.getTag(), "Unable to send Mobile Comm Ack", ex);
                // A transport failure yields 400 here, not the 503 used when sending, so whether
                // it is retried depends on how ResendUtil treats 400.
                return 400;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // The acknowledgement shows nothing to the user; only a retryable failure has an
            // effect.
            if (ResendUtil.shouldRetryRequest(code)) {
                McMessageUtil.storeMessageForRetry(mXml);
            }
        }
    }

    /**
     * Builds the message body from the top-level EditText views only, in order; a non-freeform
     * form gets an extra leading "~" and each field adds "~", its trimmed text and two spaces.
     * Example: fields "A " and "B" give "~~A  ~B  " for a normal form and "~A  ~B  " for
     * MC_FORM_FREEFORM.
     */
    private String getMessageText() {
        // No selected form gives an empty body.
        if (mFormTableRow == null)
            return "";
        StringBuilder sb;
        // start with a sentinel char unless freeform
        if (mFormTableRow.getString("id").equals(McMessageUtil.MC_FORM_FREEFORM))
            sb = new StringBuilder();
        else
            sb = new StringBuilder("~");
        // append the trimmed text of every edit field,
        // each preceded by a sentinel char
        for (View view : mFormViews) {
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                String text = et.getText().toString().trim();
                sb.append("~").append(text).append("  ");
            }
        }
        return sb.toString();
    }

    /**
     * Builds one status packet naming the viewed message by its id, with the code as value and the
     * current time formatted by DataFormatter; it reads mRowMcMessage, so only view mode can use
     * it.
     */
    private String generateStatusXml(String statusCode) {
        if (statusCode == null || statusCode.isEmpty())
            throw new IllegalArgumentException("Status code cannot be missing for MC message");

        return "<packets><data>" +
                "<type>status</type>" +
                "<messageNo>" + mRowMcMessage.getString("id") + "</messageNo>" +
                "<value>" + statusCode + "</value>" +
                "<date>" + DataFormatter.dateMcMessageXmlConvert(new Date()) + "</date>" +
                "</data></packets>";
    }

    private class PopulateFormSpinnerTask extends AsyncTask<Void, Void, List<TableRow>> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverMessageActivity.this, "", "Getting list of available forms...", true);
        }

        @Override
        protected List<TableRow> doInBackground(Void... params) {
            try {
                // Requests this vendor's forms of type MC_MESSAGE_INCOMING; getWithCaching
                // receives mUiHandler, and a null response is treated as no cached data.
                HashMap<String, String> extraParams = new HashMap<>();
                extraParams.put("vendorId", McMessageUtil.MC_VENDOR);
                extraParams.put("formType", McMessageUtil.MC_MESSAGE_INCOMING);

                String response = TmsHttpRequest.getWithCaching(DriverMessageActivity.this, mUiHandler, "/mcmessages/forms", extraParams);
                // Only a body starting with "<?xml" is parsed; anything else is thrown, logged and
                // turned into a null result, which leaves the spinner empty.
                if (response != null && response.startsWith("<?xml")) {
                    List<TableRow> forms = new McFormParser().parseDataSet(response);
                    // The prompt row goes in at index 0, which is why the listener treats position
                    // 0 as no form.
                    TableRow spinnerPrompt = new TableRow();
                    spinnerPrompt.setString("id", "Please select a form...");
                    forms.add(0, spinnerPrompt);
                    return forms;
                } else
                    throw new Exception((response == null) ? "(no cached information)" : response);
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to get form list for combo", ex);
                return null;
            }
        }

        @Override protected void onPostExecute(List<TableRow> rows) {
            if (!DriverMessageActivity.this.isDestroyed() && !DriverMessageActivity.this.isFinishing() && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (rows != null) {
                // ArrayAdapter displays each row through its toString in the spinner.
                mFormAdapter.addAll(rows);
                mFormAdapter.notifyDataSetChanged();

                // With a default form id, the first row whose id matches is selected; otherwise a
                // reply selects position 1, the first real form, provided the list holds more than
                // the prompt.
                if (MODE == 0 && !Util.isEmptyString(mDefaultFormId)) {
                    for (int x = 0; x < mFormAdapter.getCount(); x++) {
                        TableRow row = mFormAdapter.getItem(x);
                        if (row != null && row.getString("id").equals(mDefaultFormId)) {
                            spinForms.setSelection(mFormAdapter.getPosition(row));
                            break;
                        }
                    }
                } else if (mIsReply && (rows.size() > 1)) {
                    spinForms.setSelection(1);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Passed to setContentView in onCreate; as an instance field it is set before onCreate runs.
     */
    private final String functionalArea = "O";

}
