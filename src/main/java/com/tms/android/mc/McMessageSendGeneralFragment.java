/*
 * Lets the user pick a unit and a form, then sends a typed outgoing message for that pair to the
 * server. The unit list comes either from an intent extra or from a background fetch. Choosing a
 * unit starts a fetch of that unit's forms, and choosing a form reports it to the host activity
 * and enables sending. The host calls sendMessage with the text, which is wrapped in one XML
 * element and sent by PUT on a background task; success closes the activity. The mOkToSend flag
 * and the two selected-row fields tie these steps together, and each task shows the shared
 * progress bar while it runs.
 */
package com.tms.android.mc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.McFormParser;
import com.tms.android.parsers.McUnitParser;
import com.tms.android.views.CustomEdit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class McMessageSendGeneralFragment extends Fragment {

    @BindView(R.id.unitNumber)
    Spinner spinUnitNumber;
    @BindView(R.id.formNumber)
    Spinner spinFormNumber;
    @BindView(R.id.userId)
    CustomEdit editUserId;
    @BindView(R.id.sendingStatus)
    CustomEdit editSendingStatus;
    @BindView(R.id.deliveryPriority)
    CustomEdit editDeliveryPriority;

    /**
     * Same progress bar object that the host activity exposes statically. It is copied in
     * onCreateView, so every task here assumes the view has already been created.
     */
    private static ProgressBar sProgressBar;
    private DataFormatter mDataFormatter;
    private ArrayAdapter<TableRow> mFormAdapter;
    private TableRow mFormTableRow;
    /**
     * Gate checked by sendMessage. It is cleared when a unit is chosen or when its form list comes
     * back empty. It is set when a form is chosen, or when forms arrive while a form row is still
     * held.
     */
    private boolean mOkToSend;
    /**
     * Host activity, cast in onAttach; it is told of every form selection.
     */
    private OnFormSelectedListener mOnFormSelectedListener;
    private ArrayAdapter<TableRow> mUnitAdapter;
    private TableRow mUnitTableRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mc_message_send_general, container, false);
        // Binding must happen before the spinners and edit fields below are touched, since until
        // then they are null.
        ButterKnife.bind(this, view);

        sProgressBar = McMessageSendActivity.sProgressBar;
        Activity activity = getActivity();
        Intent intent = activity.getIntent();

        mDataFormatter = new DataFormatter();

        // A unit handed in by the caller fixes the unit list to that single row and skips the
        // network fetch below.
        if(intent.hasExtra("unit")) {
            Bundle b = intent.getExtras();
            mUnitTableRow = (TableRow)b.getSerializable("unit");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        mUnitAdapter = new ArrayAdapter<TableRow>(activity, android.R.layout.simple_spinner_item);
        mUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUnitNumber.setAdapter(mUnitAdapter);
        // The second argument turns off the selection animation.
        spinUnitNumber.setSelection(0, false);
        spinUnitNumber.setOnItemSelectedListener(new UnitSelectedListener());

        mFormAdapter = new ArrayAdapter<TableRow>(activity, android.R.layout.simple_spinner_item);
        mFormAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFormNumber.setAdapter(mFormAdapter);
        spinFormNumber.setSelection(0, false);
        spinFormNumber.setOnItemSelectedListener(new FormSelectedListener());

        editUserId.setDisplayMode();
        editSendingStatus.setDisplayMode();

        // The user id is the stored current user, or blank when none is stored. Sending status and
        // priority start at 0, and a chosen form with its own priority replaces the 0.
        editUserId.setText(prefs.getString("currentUser",""));
        editSendingStatus.setText("0");
        editDeliveryPriority.setText("0");

        // Without a passed-in unit the list loads asynchronously, and the spinner stays empty
        // until the task completes.
        if(mUnitTableRow == null) {
            new GetAvailableTractorsTask().execute();
        } else {
            mUnitAdapter.clear();
            mUnitAdapter.add(mUnitTableRow);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a clear message if the host does not implement the callback,
        // because FormSelectedListener calls it without a check.
        try {
            mOnFormSelectedListener = (OnFormSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFormSelectedListener");
        }
    }

    /**
     * Entry point for the host. It shows a toast until a unit and a form are chosen, then builds
     * the XML and starts the upload. A null or empty value still builds the XML, but starts no
     * task and shows nothing.
     */
    protected void sendMessage(String value) {
        if(!mOkToSend) {
            Toast.makeText(getActivity(), "You must select a unit and form to send.",
                    Toast.LENGTH_SHORT).show();
        } else {
            String message = dataToXml(value);

            if(value != null && !value.equals("")) {
                new SendMessageTask().execute(message);
            }
        }
    }

    /**
     * Builds one self-closing mc_message element from the selected form row, the selected unit row
     * and the edit fields. Each value is escaped so that quotes or angle brackets cannot break the
     * attribute syntax. Both selected rows are dereferenced here, and sendMessage relies on
     * mOkToSend to reach this only after selections.
     */
    private String dataToXml(String value) {
        StringBuilder output = new StringBuilder();

        output.append("<mc_message ");
        output.append("mc_control_id=\""); output.append(escapeXml(mFormTableRow.getString("mc_control_id")));
        output.append("\" ");
        output.append("mc_unit_no=\""); output.append(escapeXml(mUnitTableRow.getString("id")));
        output.append("\" ");
        output.append("mc_user_id=\""); output.append(escapeXml(editUserId.getText()));
        output.append("\" ");
        output.append("mc_form_number=\""); output.append(escapeXml(mFormTableRow.getString("id")));
        output.append("\" ");
        output.append("mc_form_version_no=\"");output.append(escapeXml(mFormTableRow.getString("version_number")));
        output.append("\" ");
        output.append("delivery_priority=\"");output.append(escapeXml(editDeliveryPriority.getText()));
        output.append("\" ");
        // Direction is fixed to outgoing, and the sending status is always written as 0, whatever
        // the on-screen sending status field holds.
        output.append("message_type=\"O\" ");
        output.append("message_send_date=\""); output.append(mDataFormatter.dateOutConvert(new Date(),false));
        output.append("\" ");
        output.append("msg_sending_status=\"0\" ");
        output.append("message_text=\"");
        output.append(XmlHelper.protectSpecialCharacters(value));
        output.append("\" ");
        output.append("/>");

        return output.toString();
    }

    /**
     * Takes any object so that CustomEdit text and row values share one path; null passes through
     * as null.
     */
    private static String escapeXml(Object text) {
        return text == null ? null : XmlHelper.protectSpecialCharacters(String.valueOf(text));
    }

    /**
     * Uploads a built message. onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            sProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

                try {
                    String message = params[0];
                    HttpRequest request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/mcmessages", message);
                    // Any status below 400 counts as success. An exception from the request is
                    // logged and leaves the result false.
                    if (request.code() < 400) {
                        result = true;
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to send MC message", e);
                }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sProgressBar.setVisibility(View.GONE);
            // On success the whole activity closes; on failure the user stays on the form and can
            // send again.
            if(result) {
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "Unable to send message.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the unit list when none was passed in.
     */
    private class GetAvailableTractorsTask extends AsyncTask<Void, Void, List<TableRow>> {

        @Override
        protected void onPreExecute() {
            sProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<TableRow> doInBackground(Void... params) {
            try {
                HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/mcmessages/units", null);

                // An empty body or a thrown exception yields null, which leaves the spinner
                // contents untouched.
                if (!request.isBodyEmpty()) {
                    McUnitParser parser = new McUnitParser(McUnitParser.MCUNIT_LIST);
                    return parser.parseDataSet(request.body());
                }

            } catch (Exception e) {
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get tractors for MC message", e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(List<TableRow> results) {
            sProgressBar.setVisibility(View.GONE);

            if(results != null) {
                mUnitAdapter.clear();
                // A blank row is placed first so that no real unit is preselected. Selecting it
                // looks up forms with that row's control id.
                mUnitAdapter.add(new TableRow());

                for (TableRow row : results) {
                    mUnitAdapter.add(row);
                }
            }
        }
    }


    /**
     * Loads the outgoing forms for the unit whose control id is passed as the only parameter.
     */
    private class GetAvailableFormsTask extends AsyncTask<String, Void, List<TableRow>> {
        @Override
        protected void onPreExecute() {
            sProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<TableRow> doInBackground(String... params) {
            try {
                String vendorId = params[0];
                HashMap<String,String> data = new HashMap<String, String>();

                // When Util.isEmptyString accepts the id, this returns null without a request.
                // onPostExecute then clears and disables the form list.
                if(Util.isEmptyString(vendorId)) {
                    return null;
                }

                data.put("vendorId", vendorId);
                // Only forms of the outgoing type are requested, matching the message_type O that
                // dataToXml writes.
                data.put("formType", McMessageUtil.MC_MESSAGE_OUTGOING);

                HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/mcmessages/forms", data);

                if (!request.isBodyEmpty()) {
                    McFormParser parser = new McFormParser();
                    return parser.parseDataSet(request.body());
                }

            } catch (Exception e) {
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get MC form list", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<TableRow> results) {
            sProgressBar.setVisibility(View.GONE);

            if(results != null && !results.isEmpty()) {
                spinFormNumber.setEnabled(true);
                // Sending is re-enabled only if a form row from an earlier selection is still
                // held; the new list then replaces the old entries.
                mOkToSend = mFormTableRow != null;

                // Replace the forms of any previously selected unit
                mFormAdapter.clear();
                for (TableRow row : results) {
                    mFormAdapter.add(row);
                }
            } else {
                // No forms, or a failed fetch: the spinner is emptied and disabled, and sending is
                // blocked.
                mFormAdapter.clear();
                spinFormNumber.setEnabled(false);
                mOkToSend = false;
            }
        }
    }


    /**
     * Each unit choice resets the gate and refetches forms. The form spinner keeps its old entries
     * until that fetch returns.
     */
    private class UnitSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {

            mUnitTableRow = (TableRow)parent.getItemAtPosition(position);
            mOkToSend = false;
            new GetAvailableFormsTask().execute((mUnitTableRow.getString("mc_control_id")));
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    public interface OnFormSelectedListener {
        public void onFormSelected(TableRow formRow);
    }


    /**
     * Records the chosen form, passes it to the host and enables sending.
     */
    private class FormSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {

            mFormTableRow = (TableRow)parent.getItemAtPosition(position);
            mOnFormSelectedListener.onFormSelected(mFormTableRow);

            // A form's own delivery priority replaces the field only when present; otherwise the
            // previous value, initially 0, stays.
            if(!Util.isEmptyString(mFormTableRow.getString("delivery_priority"))) {
                editDeliveryPriority.setText(mFormTableRow.getString("delivery_priority"));
            }

            mOkToSend = true;
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
