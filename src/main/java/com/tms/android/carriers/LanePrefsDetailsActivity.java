/*
 * Shows, creates, edits and deletes one carrier lane preference record, held as a TableRow, on a
 * single screen whose behaviour follows the static MODE read from the launching intent (0 add, 1
 * edit, 2 display). onCreate binds the views, loads the lane and the paired display and DB value
 * arrays for the origin and destination type spinners, and reads update and delete permissions. It
 * then either fills disabled fields from the lane or fetches a default record from the server.
 * Menu items move MODE between edit and display, putting back the saved exclude flags on cancel.
 * Send checks the fields and posts XML built from them through the create or update task, and
 * Delete asks for confirmation before running the delete task; those three tasks close the screen
 * with RESULT_OK on success.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.PnnLaneParser;
import com.tms.android.thumb.ThumbEnum;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.util.HashMap;

public class LanePrefsDetailsActivity extends LmeActivity {

    @BindView(R.id.originType)
    Spinner spinOriginType;
    @BindView(R.id.origin)
    CustomThumbEdit editOrigin;
    @BindView(R.id.isOriginExclude)
    YesNoToggle isOriginExclude;
    @BindView(R.id.isNotOriginExclude)
    YesNoToggle isNotOriginExclude;
    @BindView(R.id.destinationType)
    Spinner spinDestinationType;
    @BindView(R.id.destination)
    CustomThumbEdit editDestination;
    @BindView(R.id.isDestinationExclude)
    YesNoToggle isDestinationExclude;
    @BindView(R.id.isNotDestinationExclude)
    YesNoToggle isNotDestinationExclude;
    @BindView(R.id.equipmentType)
    CustomThumbEdit editEquipmentType;

    /**
     * Passed with the layout to LmeActivity.setContentView in onCreate.
     */
    public final String functionalArea = "M";

    // Mode for this page (get from intent): 0 = add, 1 = edit, 2 = display
    private static int MODE;

    // PNN Lane table row:
    private TableRow mLane;

    /**
     * Loaded from resources in onCreate and passed in pairs to Util.getDBValue and
     * Util.getDisplayValue, which translate between the code stored on the lane and the text shown
     * in a spinner; the argument order of each pair flips with the direction of the translation.
     */
    private String[] mOriginDBValues;
    private String[] mOriginDisplayValues;
    private String[] mDestinationDBValues;
    private String[] mDestinationDisplayValues;

    /**
     * Lane type codes compared with the DB value of the selected spinner item in setLaneThumbEnum;
     * a zip code or any other value falls to its last branch, which hides the thumb.
     */
    private final static String TYPE_ZONE = "Z";
    private final static String TYPE_STATE = "S";
    private final static String TYPE_MARKET_AREA = "M";
    private final static String TYPE_ZIP_CODE = "P";
    /**
     * Written as master_type into every posted lane XML.
     */
    private final static String MASTER_TYPE_CARRIER = "C";

    /**
     * Shared by all four tasks: each assigns it in onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Both start true but are reassigned in onCreate, becoming false when the metadata is null;
     * they only decide whether Edit and Delete appear in display mode.
     */
    private boolean mIsPermittedUpdate = true;
    private boolean mIsPermittedDelete = true;

    // Exclude values of mLane when Edit was chosen, put back on Cancel:
    private boolean mSavedOriginExclude;
    /**
     * The snapshot is needed because the toggle listeners write each change straight into mLane,
     * so a cancelled edit would otherwise keep the new exclude flags.
     */
    private boolean mSavedDestinationExclude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lane_prefs_details, false, functionalArea);
        // Setup butterknife:
        ButterKnife.bind(this);

        // Defaults to 2 (display) when the extra is missing; being static, the value is shared by
        // every instance of this activity.
        MODE = getIntent().getIntExtra("mode", 2);
        // Null when the intent carries no lane; setupDisplay reads mLane without a null check, so
        // display mode needs a lane, while add mode replaces it with the server default record.
        mLane = (TableRow) getIntent().getSerializableExtra("lane");

        // Get the arrays of distinct value and distinct display value:
        mOriginDBValues = getResources().getStringArray(R.array.origin_type_db_values);
        mOriginDisplayValues = getResources().getStringArray(R.array.origin_type);
        mDestinationDBValues = getResources().getStringArray(R.array.destination_type_db_values);
        mDestinationDisplayValues = getResources().getStringArray(R.array.destination_type);

        if (getSupportActionBar() != null) {
            // A lane with lane_number "12" gives the title "Lane 12 Detail"; with no lane it is
            // "Lane Detail".
            getSupportActionBar().setTitle("Lane " + (mLane != null ? (mLane.getString("lane_number") + " ") : "") + "Detail");
        }
        RowMetaData metaData = ContextWrapper.getMeta(this, false);
        // Both checks use the same screen name and differ only in the button key.
        mIsPermittedUpdate = (metaData != null && metaData.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes:buttonUpdate"));
        mIsPermittedDelete = (metaData != null && metaData.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes:buttonDelete"));

        // Toggles are paired and given listeners before setupDisplay sets their checked state from
        // mLane.
        setupThumbs();
        setupToggles();
        // A mode of 1 from the intent takes neither branch, so the fields keep their layout state
        // until setupDisplay runs.
        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 0) {
            setupAdd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_cancel_edit_delete, menu);
        // Send and Cancel show only in add or edit mode; Edit and Delete show only in display mode
        // and only when the matching permission is held. invalidateOptionsMenu after each MODE
        // change makes this run again.
        boolean isEditable = ((MODE == 0 || MODE == 1 ) ? true : false);
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_send:
                    if (!isEditable) menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_cancel:
                    if (!isEditable) menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_edit:
                    if (isEditable || !mIsPermittedUpdate) menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_delete:
                    if (isEditable || !mIsPermittedDelete) menu.getItem(i).setVisible(false);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = getIntent();
        // Read from the intent rather than mLane, so Delete offers the dialog only when the
        // activity was started with a lane.
        TableRow lane = (TableRow) intent.getSerializableExtra("lane");

        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Edit is shown only in display mode, where mLane is set; the toggles' tags serve
                // as the column names in mLane.
                MODE = 1;
                mSavedOriginExclude = mLane.getBoolean(isOriginExclude.getTag().toString());
                mSavedDestinationExclude = mLane.getBoolean(isDestinationExclude.getTag().toString());
                setupDisplay();
                invalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                // With no lane (add mode before or without a default record) Cancel closes the
                // screen; otherwise it returns to display mode, which after an add shows the
                // fetched default record.
                if (mLane == null) {
                    finish();
                    break;
                }
                // Only edit mode has a snapshot; exclude changes made in add mode stay in mLane.
                if (MODE == 1) {
                    mLane.setBoolean(isOriginExclude.getTag().toString(), mSavedOriginExclude);
                    mLane.setBoolean(isDestinationExclude.getTag().toString(), mSavedDestinationExclude);
                }
                // setupDisplay in mode 2 disables the fields and reloads them from mLane, dropping
                // any unsent text edits.
                MODE = 2;
                setupDisplay();
                invalidateOptionsMenu();
                break;
            case R.id.menu_delete:
                if (lane != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Both buttons share dialogClickListener, which acts only on the positive one.
                    builder.setMessage("Delete lane?").setPositiveButton("Yes", dialogClickListener).
                            setNegativeButton("No", dialogClickListener).show();
                }
                break;
            case R.id.menu_send:
                verifyAndPost();
                break;
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only origin and destination are checked, so equipment type may be empty; in display mode
     * nothing is posted.
     */
    private void verifyAndPost() {
        // Origin and destination are required:
        if (Util.isEmptyString(editOrigin.getText().toString()) ||
                Util.isEmptyString(editDestination.getText().toString())) {
            Toast.makeText(this, "Origin and Destination are both required to save a lane.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (MODE == 0) {
            new CreateLaneTask().execute(getPostXml());
        } else if (MODE == 1) {
            new UpdateLaneTask().execute(getPostXml());
        }
    }

    /**
     * Builds the XML sent by CreateLaneTask or UpdateLaneTask
     */
    private String getPostXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<pnn_lane ");
        // id and lane_number identify the record being updated, so they are left out when adding.
        if (MODE != 0 && mLane != null) {
            xml.append("id=\"").append(mLane.getString("id")).append("\" ");
            xml.append("lane_number=\"").append(mLane.getString("lane_number")).append("\" ");
        }
        xml.append("master_type=\"").append(MASTER_TYPE_CARRIER).append("\" ");
        // The same user code is sent as the carrierId parameter by the create and update tasks.
        xml.append("master_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");

        // Maps the spinner text back to its DB code; unlike setupThumbs this does not guard
        // against a null selection.
        String originTypeDBValue = Util.getDBValue(spinOriginType.getSelectedItem().toString(),
                mOriginDisplayValues, mOriginDBValues);
        xml.append("origin_type=\"").append(originTypeDBValue).append("\" ");
        // Each XmlHelper call appends a field to the same builder, so the tag stays open until the
        // closing "/>", giving a string shaped like <pnn_lane master_type="C" master_id="…"
        // origin_type="…" … />.
        XmlHelper.getThumbEditXmlForUpdate(xml, editOrigin);
        XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isOriginExclude);

        String destinationTypeDBValue = Util.getDBValue(spinDestinationType.getSelectedItem().toString(),
                mDestinationDisplayValues, mDestinationDBValues);
        xml.append("destination_type=\"").append(destinationTypeDBValue).append("\" ");
        XmlHelper.getThumbEditXmlForUpdate(xml, editDestination);
        XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDestinationExclude);

        XmlHelper.getThumbEditXmlForUpdate(xml, editEquipmentType);

        xml.append("/>");
        return xml.toString();
    }

    private void setupAdd() {
        // The default record arrives asynchronously; the fields stay as laid out until the task's
        // onPostExecute calls setupDisplay.
        new GetDefaultRecordTask().execute();
    }

    /**
     * Needs a non-null mLane; fills every field from it, enables fields and attaches the type
     * listeners in add or edit mode, and disables fields in display mode.
     */
    private void setupDisplay() {
        if (MODE == 2) {
            setFieldsEnabled(false);
        } else {  // Add or edit mode:
            setFieldsEnabled(true);
        }

        // For example, a stored origin_type found at index i of mOriginDBValues yields the display
        // text at index i, whose position in the spinner is then selected.
        String originTypeDisplayValue = Util.getDisplayValue(
                mLane.getString(("origin_type")), mOriginDBValues, mOriginDisplayValues);
        spinOriginType.setSelection(Util.getSpinnerPosition(spinOriginType, originTypeDisplayValue));
        editOrigin.setText(mLane.getString("origin"));
        isOriginExclude.setChecked(mLane.getBoolean(isOriginExclude.getTag().toString()));

        if (MODE == 0 || MODE == 1) {
            // Picking a new type reruns setupThumbs so the lookup matches the type, and clears the
            // value entered for the old type.
            spinOriginType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    setupThumbs();
                    editOrigin.setText(null);
                }

                public void onNothingSelected(AdapterView<?> parent) {}
            });

            spinDestinationType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    setupThumbs();
                    editDestination.setText(null);
                }

                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        String destinationTypeDisplayValue = Util.getDisplayValue(
                mLane.getString(("destination_type")), mDestinationDBValues, mDestinationDisplayValues);
        spinDestinationType.setSelection(Util.getSpinnerPosition(spinDestinationType, destinationTypeDisplayValue));
        editDestination.setText(mLane.getString("destination"));
        isDestinationExclude.setChecked(mLane.getBoolean(isDestinationExclude.getTag().toString()));

        // Run after both spinners are set so the thumbs follow the lane's stored types.
        setupThumbs();

        // Special handling for Equipment Type:
        if (MODE == 0 || MODE == 1) {
            // Edit and add modes show the raw stored code; display mode builds its text through
            // Util.getThumbDisplayString from the code and the __equipment_type_desc column.
            editEquipmentType.setText(mLane.getString("equipment_type"));
        } else {  // Display mode:
            editEquipmentType.setText(Util.getThumbDisplayString(mLane, "equipment_type", "__equipment_type_desc"));
        }
    }

    /**
     * Both toggles of each yes/no pair are switched; the thumb edits use setEnabledMode rather
     * than setEnabled.
     */
    private void setFieldsEnabled(boolean enabled) {
        spinOriginType.setEnabled(enabled);
        editOrigin.setEnabledMode(enabled);
        isOriginExclude.setEnabled(enabled);
        isNotOriginExclude.setEnabled(enabled);
        spinDestinationType.setEnabled(enabled);
        editDestination.setEnabledMode(enabled);
        isDestinationExclude.setEnabled(enabled);
        isNotDestinationExclude.setEnabled(enabled);
        editEquipmentType.setEnabledMode(enabled);
    }

    /**
     * This method will set or hide the thumb in the given edit field according to the given lane type value.
     */
    private void setLaneThumbEnum(CustomThumbEdit thumbEdit, String value) {
        // For example "S" selects the STATE lookup and shows the thumb, while null or "P" clears
        // the override and hides it.
        if (TYPE_STATE.equals(value)) {
            thumbEdit.setOverrideThumbEnum(ThumbEnum.STATE);
            thumbEdit.setThumbVisible(true);
        } else if (TYPE_ZONE.equals(value)) {
            thumbEdit.setOverrideThumbEnum(ThumbEnum.ZONE);
            thumbEdit.setThumbVisible(true);
        } else if (TYPE_MARKET_AREA.equals(value)) {
            thumbEdit.setOverrideThumbEnum(ThumbEnum.MARKET_AREA);
            thumbEdit.setThumbVisible(true);
        } else {  // Thumbs are not enabled for a Zip Code containing free-format text, or if no value is selected:
            thumbEdit.setOverrideThumbEnum(null);
            thumbEdit.setThumbVisible(false);
        }
    }

    /**
     * This method can be used to configure the origin, destination, and equipment type thumbs according to
     * the selected option in the origin type and destination type spinners.
     */
    private void setupThumbs() {

        // Origin, destination, and equipment type all support multi-select.
        editOrigin.setMultiSelect(true);

        // A null selection (such as an empty spinner) passes null on, which reaches the
        // hidden-thumb branch.
        String originTypeDBValue = (spinOriginType.getSelectedItem() != null) ?
                Util.getDBValue(spinOriginType.getSelectedItem().toString(), mOriginDisplayValues, mOriginDBValues) :
                null;
        setLaneThumbEnum(editOrigin, originTypeDBValue);

        editDestination.setMultiSelect(true);

        String destinationTypeDBValue = (spinDestinationType.getSelectedItem() != null) ?
                Util.getDBValue(spinDestinationType.getSelectedItem().toString(), mDestinationDisplayValues, mDestinationDBValues) :
                null;
        setLaneThumbEnum(editDestination, destinationTypeDBValue);

        editEquipmentType.setMultiSelect(true);
    }

    private void setupToggles() {
        // Each pair is linked both ways, and listeners on either toggle store
        // isOriginExclude.isChecked(), so mLane always holds the state of the exclude toggle
        // whichever side the user taps.
        isOriginExclude.addCompanionToggle(isNotOriginExclude);
        isOriginExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The null check covers add mode before the default record has loaded.
                if (mLane != null) {
                    mLane.setBoolean(isOriginExclude.getTag().toString(), isOriginExclude.isChecked());
                }
                isOriginExclude.setHasChanged(true);
            }
        });
        isNotOriginExclude.addCompanionToggle(isOriginExclude);
        isNotOriginExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mLane != null) {
                    mLane.setBoolean(isOriginExclude.getTag().toString(), isOriginExclude.isChecked());
                }
                isNotOriginExclude.setHasChanged(true);
            }
        });

        isDestinationExclude.addCompanionToggle(isNotDestinationExclude);
        isDestinationExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mLane != null) {
                    mLane.setBoolean(isDestinationExclude.getTag().toString(), isDestinationExclude.isChecked());
                }
                isDestinationExclude.setHasChanged(true);
            }
        });
        isNotDestinationExclude.addCompanionToggle(isDestinationExclude);
        isNotDestinationExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mLane != null) {
                    mLane.setBoolean(isDestinationExclude.getTag().toString(), isDestinationExclude.isChecked());
                }
                isNotDestinationExclude.setHasChanged(true);
            }
        });
    }

    /**
     * Fetches a blank lane from /pnnLane/new for add mode; the result is null when the body is
     * empty, the status is 400 or more, or any exception occurs.
     */
    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

        protected void onPreExecute() {
            // Show dialog message.
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Getting default information..." );
        }

        protected TableRow doInBackground(Void... voids) {
            TableRow newLane = null;
            try {
                HttpRequest  httpRequest = TmsHttpRequest.get(getApplicationContext(), "/pnnLane/new", null);
                String response = httpRequest.body();
                if ((!response.isEmpty() && (httpRequest.code() < 400))) {
                    newLane = new PnnLaneParser().parseDataSet(response);
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get PNN lane default record", e);
            }
            // Both branches return newLane's value, null included.
            if (newLane != null) {
                return newLane;
            } else {
                return null;
            }
        }

        protected void onPostExecute(TableRow newLane) {
            mProgressDialog.dismiss();
            if (newLane != null) {
                // Replaces the null lane so that setupDisplay, running in mode 0, can fill and
                // enable the fields.
                mLane = newLane;
                setupDisplay();
                setFieldsEnabled(true);
            } else {
                // On failure mLane stays null, so Cancel will simply close the screen.
                Toast.makeText(LanePrefsDetailsActivity.this, "Could not get default lane details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DeleteLaneTask extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
            // Show dialog message.
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Deleting lane..." );
        }

        /**
         * The single argument is the lane id passed by dialogClickListener.
         */
        protected Boolean doInBackground(String... id) {
            try {
                String laneID = id[0];
                HttpRequest  httpRequest = TmsHttpRequest.delete(getApplicationContext(), "/pnnLane/" + laneID, null);
                // Success means a non-null request with a status below 400; an exception is logged
                // and reported as false.
                if ((httpRequest != null) && (httpRequest.code() < 400)) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to delete PNN lane", e);
            }

            return false;
        }

        protected void onPostExecute(Boolean resultSuccess) {
            mProgressDialog.dismiss();
            if (resultSuccess) {
                // Close the activity and return a result:
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(LanePrefsDetailsActivity.this,
                        "Could not remove lane, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Built with the activity, but reads mLane only when a button is clicked.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // Yes button clicked:
                    new DeleteLaneTask().execute(mLane.getString("id"));
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // No button clicked
                    break;
            }
        }
    };

    /**
     * mMessage and mCode are written in doInBackground and read in onPostExecute; if an exception
     * occurs first they keep "" and 0, so the toast reads "Could not create lane: []." and the log
     * shows HTTP [0].
     */
    class CreateLaneTask extends AsyncTask<String, Void, Boolean> {
        private String mMessage = "";
        private int mCode = 0;

        protected void onPreExecute() {
            // Show dialog message.
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Creating lane...");
        }

        protected Boolean doInBackground(String... postXml) {
            try {
                String xml = postXml[0];
                HashMap<String, String> params = new HashMap<>();
                params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                // The XML from getPostXml is sent as the body of a PUT, with the user's code as
                // the carrierId parameter.
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/pnnLane/create", params, xml);
                mMessage = request.body();
                mCode = request.code();
                // Any status below 400 counts as success: 200 closes the screen, while 404 shows
                // the response body in the toast.
                return (request.code() < 400);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to create PNN lane", e);
            }
            return false;
        }

        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                // Return a result and close the activity:
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(LanePrefsDetailsActivity.this, "Could not create lane: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "CreateEquipPrefTask: HTTP [" + mCode + "]: [" + mMessage + "]");
            }
        }
    }

    /**
     * Works like CreateLaneTask but targets /pnnLane/update, and its XML carries id and
     * lane_number because it runs only in mode 1.
     */
    class UpdateLaneTask extends AsyncTask<String, Void, Boolean> {
        private String mMessage = "";
        private int mCode = 0;

        protected void onPreExecute() {
            // Show dialog message.
            mProgressDialog = ProgressDialog.show(LanePrefsDetailsActivity.this, "",
                    "Updating lane...");
        }

        protected Boolean doInBackground(String... postXml) {
            try {
                String xml = postXml[0];
                HashMap<String, String> params = new HashMap<>();
                params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/pnnLane/update", params, xml);
                mMessage = request.body();
                mCode = request.code();
                // The body and status are kept before the check so a failure can show the server's
                // message.
                return (request.code() < 400);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to update PNN lane", e);
            }
            return false;
        }

        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                // Return a result and close the activity:
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(LanePrefsDetailsActivity.this, "Could not update lane: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "UpdateEquipPrefTask: HTTP [" + mCode + "]: [" + mMessage + "]");
            }
        }
    }
}
