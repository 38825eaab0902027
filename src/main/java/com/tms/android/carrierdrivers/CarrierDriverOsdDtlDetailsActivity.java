/*
 * Shows one OS&D detail record that belongs to an OS&D header, and lets the user add, edit or
 * delete it. The intent's extras pick the starting mode and supply the header and detail rows; in
 * add mode a default record is fetched from the server before any field is filled. Menu actions
 * switch between display and edit through changeEditMode, which rewrites MODE, rebuilds the menu
 * and refills the fields. Saving turns the fields into one XML element and PUTs it to a create or
 * update path, while deleting asks for confirmation and then sends an HTTP DELETE; both close the
 * screen with RESULT_OK on success. MODE is static, so every instance shares it and it keeps its
 * value until the next onCreate sets it again.
 */
package com.tms.android.carrierdrivers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowOsdHdr;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OsdDetailParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

import java.util.HashMap;
import java.util.Map;

public class CarrierDriverOsdDtlDetailsActivity extends LmeCarrierDriverActivity {
    /**
     * Set from MODE when the menu is built and by changeEditMode; true shows send and cancel,
     * false shows edit and delete.
     */
    private boolean mEditMode;
    /**
     * Holds the record id between choosing delete and confirming it, because the dialog listener
     * runs later and reads it here.
     */
    private String mOsdDetailId;
    /**
     * Passed in by the intent; its id is sent as osd_id, and it is cast to RowOsdHdr to check
     * whether the header is still open.
     */
    private TableRow mRowOsdHdr;
    /**
     * Passed in by the intent, or replaced by the server's default row in add mode; every setup
     * method reads the field values from it, so it must be non-null before they run.
     */
    private TableRow mRowOsdDtl;

    @BindView(R.id.upc)
    CustomEdit editUpc;
    @BindView(com.tms.android.mcleod2015.R.id.description)
    CustomEdit editDescription;
    @BindView(R.id.cases)
    CustomEdit editCases;
    @BindView(com.tms.android.mcleod2015.R.id.weight)
    CustomEdit editWeight;
    @BindView(R.id.osdReasonCode)
    CustomThumbEdit editOsdReasonCode;

    /**
     * Shared by all three tasks: each task's onPreExecute replaces it and its onPostExecute
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Passed to the three-argument setContentView overload.
     */
    public final String functionalArea = "M";
    // 0 = new, 1 = edit, 2 = display
    public static int MODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_osd_dtl_details, false, functionalArea);
        ButterKnife.bind(this);

        // With no "mode" extra the screen opens read-only (2). Mode 1 fills the fields from the
        // existing record and unlocks them.
        MODE = getIntent().getIntExtra("mode", 2);
        mRowOsdHdr = (TableRow) getIntent().getSerializableExtra("osdHdr");
        mRowOsdDtl = (TableRow) getIntent().getSerializableExtra("osdDtl");
        this.setTitle("OS&D Details");

        // A mode other than 0, 1 or 2 runs no setup, and the fields stay empty.
        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 1) {
            setupEdit();
        } else if (MODE == 0) {
            setupAdd();
        }
    }

    /**
     * The fields are filled only when GetDefaultRecordTask delivers a row, not here.
     */
    private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    /**
     * Each view's tag holds the column name to read from mRowOsdDtl. The reason code is shown
     * through Util.getThumbDisplayString together with the "__reason_desc" column.
     */
    private void setupDisplay() {
        setFieldsEnabled(false);
        editUpc.setText(mRowOsdDtl.getString(editUpc.getTag().toString()));
        editDescription.setText(mRowOsdDtl.getString(editDescription.getTag().toString()));
        editCases.setText(mRowOsdDtl.getString(editCases.getTag().toString()));
        editWeight.setText(mRowOsdDtl.getString(editWeight.getTag().toString()));
        editOsdReasonCode.setText(Util.getThumbDisplayString(mRowOsdDtl, editOsdReasonCode.getTag().toString(), "__reason_desc"));
    }

    /**
     * Reuses setupDisplay to fill the fields, then unlocks them and replaces the reason text with
     * the stored code column so that it can be edited.
     */
    private void setupEdit() {
        setupDisplay();
        setFieldsEnabled(true);
        editOsdReasonCode.setText(mRowOsdDtl.getString(editOsdReasonCode.getTag().toString()));
    }

    private void setFieldsEnabled(boolean enable) {
        editUpc.setEnabledMode(enable); editDescription.setEnabledMode(enable);
        editCases.setEnabledMode(enable); editWeight.setEnabledMode(enable);
        editOsdReasonCode.setEnabledMode(enable);
    }

    private void verifyAndPost() {
        String xml = getPostXml();
        new CreateOsdDtlTask().execute(xml);
    }

    /**
     * For example, in edit mode with detail id 7 and header id 3 this begins with <osd_dtl id="7"
     * osd_id="3" , adds whatever XmlHelper writes for each of the five fields, and ends with />.
     * Mode 0 has no detail id to send.
     */
    private String getPostXml() {
        StringBuilder xmlData = new StringBuilder();
        xmlData.append("<osd_dtl ");
        if (MODE != 0) {
            xmlData.append("id=\"").append(mRowOsdDtl.getString("id")).append("\" ");
        }
        xmlData.append("osd_id=\"").append(mRowOsdHdr.getString("id")).append("\" ");
        XmlHelper.getEditTextXmlForUpdate(xmlData, editUpc);
        XmlHelper.getEditTextXmlForUpdate(xmlData, editDescription);
        XmlHelper.getEditTextXmlForUpdate(xmlData, editCases);
        XmlHelper.getEditTextXmlForUpdate(xmlData, editWeight);
        XmlHelper.getThumbEditXmlForUpdate(xmlData, editOsdReasonCode);
        xmlData.append("/>");

        return xmlData.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // When the header is not open, no menu is inflated, so the record cannot be edited or
        // deleted.
        if (mRowOsdHdr != null && !((RowOsdHdr)mRowOsdHdr).isOpenStatus()) {
            // Don't show menu
        } else {
            inflater.inflate(R.menu.new_edit_delete, menu);

            mEditMode = MODE == 0 || MODE == 1;

            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {
                    case R.id.menu_edit:
                        if (mEditMode) menu.getItem(i).setVisible(false);
                        break;
                    case R.id.menu_send:
                        if (!mEditMode) menu.getItem(i).setVisible(false);
                        break;
                    case R.id.menu_delete:
                        if (mEditMode) menu.getItem(i).setVisible(false);
                        break;
                    case R.id.menu_cancel:
                        if (!mEditMode) menu.getItem(i).setVisible(false);
                        break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_delete:
                // Read now because the confirmation dialog below works asynchronously.
                mOsdDetailId = mRowOsdDtl.getString("id");
                new AlertDialog.Builder(this, R.style.McLeod_Dialogs).setMessage("Delete current OSD Detail record?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();
                break;
            case R.id.menu_edit:
                MODE = 1;
                changeEditMode(true);
                break;
            case R.id.menu_send:
                verifyAndPost();
                break;
        }
        // Runs after every selection, including ones that no case handles.
        Util.hideSoftKeyboard(this);

        return true;
    }

    /**
     * A new record has nothing to go back to, so the screen closes; otherwise the fields are
     * refilled from mRowOsdDtl, which drops any unsaved edits.
     */
    private void cancelEdit() {
        if (MODE == 0) {
            finish();
        } else {
            changeEditMode(false);
        }
    }

    /**
     * Only 2 becomes 1 and 1 becomes 2; any other MODE is left as it is. invalidateOptionsMenu
     * makes onCreateOptionsMenu run again so that the menu items match the new state.
     */
    private void changeEditMode(boolean enable) {
        mEditMode = enable;
        if (MODE == 2 && mEditMode) {
            MODE = 1;
        } else if (MODE == 1 && !mEditMode) {
            MODE = 2;
        }
        ActivityCompat.invalidateOptionsMenu(this);
        if (MODE == 2) {
            setupDisplay();
        } else {
            setupEdit();
        }
    }

    private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverOsdDtlDetailsActivity.this, "", "Deleting OS&D detail...");
        }

        protected Boolean doInBackground(String... params) {
            String url = "/osd/detail/" + params[0];
            HttpRequest response;
            boolean saveSuccessful = false;

            try {
                response = TmsHttpRequest.delete(getApplicationContext(), url, null);
                // A null response, a status of 400 or higher, or an HttpRequestException counts as
                // failure.
                if (response != null && response.code() < 400) {
                    saveSuccessful = true;
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "DeleteOsdDtlTask: unable to delete", e);
            }

            return saveSuccessful;
        }

        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            // The caller receives RESULT_OK only after the server accepted the delete.
            if (result)  {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierDriverOsdDtlDetailsActivity.this, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Yes starts the delete with the id stored when the menu item was chosen; No only closes the
     * dialog.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    new DeleteOsdDtlTask().execute(mOsdDetailId);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    private class CreateOsdDtlTask extends AsyncTask<String, Void, Boolean> {
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverOsdDtlDetailsActivity.this, "", "Creating OS&D detail...");
        }

        protected Boolean doInBackground(String... params) {
            // MODE is read on the background thread: 1 puts to /osd/detail/update, and any other
            // value, such as 0 for a new record, puts to /osd/detail/create. The parameter map is
            // empty and the XML from getPostXml is the body.
            String operation = MODE == 1 ? "update" : "create";
            HttpRequest response;
            // Starts as true and is set to false on a null response, on a status of 400 or higher,
            // or on any exception.
            boolean saveSuccessful = true;

            try {
                Map<String, String> paramMap = new HashMap<>();
                response = TmsHttpRequest.put(getApplicationContext(), "/osd/detail/" + operation, paramMap, params[0]);
                if (response == null || response.code() >= 400) {
                    saveSuccessful = false;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "CreateOsdDtlTask: Unable to create", e);
                saveSuccessful = false;
            }

            return saveSuccessful;
        }

        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            if (result)  {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierDriverOsdDtlDetailsActivity.this, "Could not create OS&D detail.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverOsdDtlDetailsActivity.this, "", "Getting default information...");
        }

        protected TableRow doInBackground(Void... params) {
            String url = "/osd/detail/new";
            HttpRequest response;
            TableRow row = null;

            try {
                response = TmsHttpRequest.get(getApplicationContext(), url, null);
                // Only a non-empty body with a status below 400 is parsed; every other case
                // returns null, which onPostExecute reports with a toast.
                if (!response.isBodyEmpty() && response.code() < 400) {
                    row = new OsdDetailParser().parseDataSet(response.body());
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "GetDefaultRecordTask: Unable to get record.", e);
            }

            return row;
        }

        protected void onPostExecute(TableRow result) {
            mProgressDialog.dismiss();
            if (result != null)  {
                // The default row becomes the record being edited; setupDisplay locks the fields
                // while filling them, so they are unlocked again afterwards.
                mRowOsdDtl = result;
                setupDisplay();
                setFieldsEnabled(true);
            } else {
                Toast.makeText(CarrierDriverOsdDtlDetailsActivity.this, "Could not get default OS&D details.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
