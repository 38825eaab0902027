/*
 * Shows, edits and adds one OS&D detail line that belongs to an OS&D header. The screen mode comes
 * from the launching intent's "mode" extra: 0 add, 1 edit, 2 display, defaulting to 2. Add mode
 * fetches a default record from the server before any field is filled; edit and display fill the
 * five bound fields from the detail row, using each view's tag as the column key. The options menu
 * is rebuilt through invalidateOptionsMenu on each mode switch and offers edit, cancel, delete and
 * send according to the mode and two permission flags. Send PUTs an osd_dtl XML element, delete
 * sends a DELETE after confirmation, and either success finishes with RESULT_OK.
 */
package com.tms.android.carriers;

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
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowOsdHdr;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OsdDetailParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

import java.util.HashMap;

public class CarrierOsdDtlDetailsActivity extends LmeCarrierActivity {
    @BindView(R.id.upc) CustomEdit editUpc;
    @BindView(com.tms.android.mcleod2015.R.id.description) CustomEdit editDescription;
    @BindView(R.id.cases) CustomEdit editCases;
    @BindView(com.tms.android.mcleod2015.R.id.weight) CustomEdit editWeight;
    @BindView(R.id.osdReasonCode) CustomThumbEdit editOsdReasonCode;

    public final String functionalArea = "M";

    private ProgressDialog mProgressDialog;
    /**
     * Holds the id captured when delete is chosen, so the confirmation listener, which runs later,
     * can hand it to the delete task.
     */
    private String mOsdDetailId;
    /**
     * The header row supplies osd_id for posting, and its open status gates the whole menu; the
     * detail row is the source for every field and for the id used by update and delete, and in
     * add mode it is replaced by the server default row.
     */
    private TableRow mRowOsdHdr, mRowOsdDtl;
    /**
     * mEditMode tracks whether the screen is in an editing state; both permission flags stay false
     * when no metadata is available.
     */
    private boolean mEditMode, mIsAllowedToUpdateDetails, mIsAllowedToDeleteDetails;
    // 0 = add, 1 = edit, 2 = display
    public static int MODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_osd_dtl_details, false, functionalArea);
        ButterKnife.bind(this);

        // MODE is static, so its value is shared by every instance of this activity and outlives
        // it; each onCreate overwrites it from the intent, falling back to display mode when the
        // extra is absent.
        MODE = getIntent().getIntExtra("mode", 2);
        mRowOsdHdr = (TableRow) getIntent().getSerializableExtra("osdHdr");
        mRowOsdDtl = (TableRow) getIntent().getSerializableExtra("osdDtl");

        setTitle("OS&D Details");

        RowMetaData meta = ContextWrapper.getMeta(this, false);
        // Both permissions require non-null metadata, so without metadata the menu hides edit,
        // delete and send.
        mIsAllowedToUpdateDetails = (meta != null && meta.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonUpdate"));
        mIsAllowedToDeleteDetails = (meta != null && meta.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete"));

        // Mode 1 fills the fields from the existing record and unlocks them.
        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 1) {
            setupEdit();
        } else if (MODE == 0) {
            setupAdd();
        }
    }

    private void setupAdd() {
        // The fields stay empty until the task's onPostExecute receives the default row and hands
        // it to setupEdit.
        new GetDefaultRecordTask().execute();
    }

    private void setupDisplay() {
        setFieldsEnabled(false);

        // Each view's tag holds the column name used as the key into the detail row.
        editUpc.setText(mRowOsdDtl.getString(editUpc.getTag().toString()));
        editDescription.setText(mRowOsdDtl.getString(editDescription.getTag().toString()));
        editCases.setText(mRowOsdDtl.getString(editCases.getTag().toString()));
        editWeight.setText(mRowOsdDtl.getString(editWeight.getTag().toString()));

        // In display mode the reason code is shown through Util.getThumbDisplayString with the
        // "__reason_desc" column; setupEdit later overwrites this with the bare code.
        editOsdReasonCode.setText(Util.getThumbDisplayString(mRowOsdDtl, editOsdReasonCode.getTag().toString(), "__reason_desc"));
    }

    private void setupEdit() {
        // Reuses setupDisplay to fill every field, then unlocks the fields and replaces the reason
        // text with the raw code from the row.
        setupDisplay();
        setFieldsEnabled(true);

        editOsdReasonCode.setText(mRowOsdDtl.getString(editOsdReasonCode.getTag().toString()));
    }

    private void setFieldsEnabled(boolean enabled) {
        editUpc.setEnabledMode(enabled);
        editDescription.setEnabledMode(enabled);
        editCases.setEnabledMode(enabled);
        editWeight.setEnabledMode(enabled);
        editOsdReasonCode.setEnabledMode(enabled);
    }



    private void verifyAndPost() {
        CreateOsdDtlTask task = new CreateOsdDtlTask();
        task.execute(getPostXml());
    }

    /**
     * Example: in edit mode with detail id 5 and header id 9, the element starts <osd_dtl id="5"
     * osd_id="9" , each of the five field helpers appends its part, and "/>" closes it. In add
     * mode the id attribute is left out.
     */
    private String getPostXml() {
        StringBuilder xml = new StringBuilder();

        xml.append("<osd_dtl ");
        if (MODE != 0) {
            xml.append("id=\"").append(mRowOsdDtl.getString("id")).append("\" ");
        }
        xml.append("osd_id=\"").append(mRowOsdHdr.getString("id")).append("\" ");

        XmlHelper.getEditTextXmlForUpdate(xml, editUpc);
        XmlHelper.getEditTextXmlForUpdate(xml, editDescription);
        XmlHelper.getEditTextXmlForUpdate(xml, editCases);
        XmlHelper.getEditTextXmlForUpdate(xml, editWeight);
        XmlHelper.getThumbEditXmlForUpdate(xml, editOsdReasonCode);

        xml.append("/>");

        return xml.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // A header that is not in open status gets no menu items at all, which leaves the detail
        // read-only; the cast requires the header row to be a RowOsdHdr.
        if (mRowOsdHdr != null && !((RowOsdHdr) mRowOsdHdr).isOpenStatus()) {
            return true;
        }

        inflater.inflate(R.menu.new_edit_delete, menu);

        // Recomputed from MODE on every menu rebuild, so after changeEditMode invalidates the
        // menu, the visibility follows the new mode.
        mEditMode = (MODE == 0 || MODE == 1);

        // Edit and delete appear only in display mode with the matching permission, cancel appears
        // only while editing, and send appears only while editing with update permission.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_edit:
                    if (mEditMode || !mIsAllowedToUpdateDetails) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_cancel:
                    if (!mEditMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_delete:
                    if (mEditMode || !mIsAllowedToDeleteDetails) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_send:
                    if (!mEditMode || !mIsAllowedToUpdateDetails) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // if user wants to edit the current item, set the mode to EDIT
                MODE = 1;
                // MODE is already 1 here, so changeEditMode skips its display-to-edit switch and
                // goes straight to setupEdit.
                changeEditMode(true);  // change to edit mode
                break;

            case R.id.menu_cancel:
                // if user wants to cancel out of editing, do what is necessary
                cancelEdit();
                break;

            case R.id.menu_delete:
                // Kept in a field because the dialog listener runs after this switch has returned.
                mOsdDetailId = mRowOsdDtl.getString("id");

                // Both buttons share dialogClickListener, and only the positive one starts the
                // deletion.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
                builder.setMessage("Delete current OSD Detail record?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;

            case R.id.menu_send:
                // if user wants to save the data they have entered, send it and resume state
                verifyAndPost();
                break;

            default:
                break;
        }

        // Runs for every item, including unhandled ones, and the method reports every item as
        // consumed.
        Util.hideSoftKeyboard(this);
        return true;
    }


    /**
     * Add mode has no saved record to fall back to, so cancelling closes the screen; otherwise
     * setupDisplay refills the fields from the row, dropping unsaved input.
     */
    private void cancelEdit() {
        if (MODE == 0) {
            finish();
        } else {
            changeEditMode(false);
        }
    }

    // switches between edit and display mode and refreshes the menu and fields
    private void changeEditMode(boolean editMode) {
        mEditMode = editMode;
        if (MODE == 2 && editMode) {
            // if we are finally entering edit mode, change mode from display to edit
            MODE = 1;
        } else if (MODE == 1 && !mEditMode) {
            // if we are finally leaving edit mode, change mode from edit to display
            MODE = 2;
        }

        ActivityCompat.invalidateOptionsMenu(this);

        // configure the screen (edit/display) according to mode
        if (MODE == 2) {
            setupDisplay();
        } else {
            setupEdit();
        }
    }

    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Any other button, including "No", only closes the dialog.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    DeleteOsdDtlTask deleteOsdDtl = new DeleteOsdDtlTask();
                    deleteOsdDtl.execute(mOsdDetailId);
                    break;
            }
        }
    };

    //=======================================================
    // Async Task(s) - Detail
    //=======================================================

    private class CreateOsdDtlTask extends AsyncTask<String,Void,Boolean> {
        @Override protected void onPreExecute() {
            mProgressDialog =
                    ProgressDialog.show(CarrierOsdDtlDetailsActivity.this, "", "Creating OS&D detail...");
        }

        /**
         * MODE 1 targets the update path, and add mode (0) targets create. Any status below 400
         * counts as success, while an exception or a null response leaves the result false.
         */
        @Override protected Boolean doInBackground(String... strings) {
            boolean result = false;
            String op = MODE == 1 ? "update" : "create";

            try {
                HttpRequest response =
                        TmsHttpRequest.put(
                            getApplicationContext(),
                            "/osd/detail/" + op,
                            new HashMap<String,String>(),
                            strings[0]);

                if (response != null && response.code() < 400) {
                    result = true;
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to create carrier OS&D detail", ex);
            }

            return result;
        }

        @Override protected void onPostExecute(Boolean result) {
            // The dialog field holds whichever dialog the most recent task's onPreExecute created.
            mProgressDialog.dismiss();

            if (result) {
                // RESULT_OK tells the launching activity that the record changed.
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(CarrierOsdDtlDetailsActivity.this, "Could not create OS&D detail.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the server's template for a new detail. The body is parsed into a row only when it
     * is non-empty and the status is below 400; otherwise null reaches onPostExecute.
     */
    private class GetDefaultRecordTask extends AsyncTask<Void,Void,TableRow> {
        @Override protected void onPreExecute() {
            mProgressDialog =
                    ProgressDialog.show(CarrierOsdDtlDetailsActivity.this, "", "Getting default information...");
        }

        @Override protected TableRow doInBackground(Void... voids) {
            TableRow row = null;

            try {
                HttpRequest response =
                        TmsHttpRequest.get(
                            getApplicationContext(),
                            "/osd/detail/new",
                            null);

                if (!response.isBodyEmpty() && response.code() < 400) {
                    OsdDetailParser parser = new OsdDetailParser();
                    row = parser.parseDataSet(response.body());
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to get carrier OS&D default record", ex);
            }

            return row;
        }

        @Override protected void onPostExecute(TableRow row) {
            mProgressDialog.dismiss();

            if (row != null) {
                // The default row becomes the detail row, so setupEdit fills and unlocks the
                // fields from it.
                mRowOsdDtl = row;
                setupEdit();
                setFieldsEnabled(true);
            } else {
                Toast.makeText(CarrierOsdDtlDetailsActivity.this, "Could not get default OS&D details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DeleteOsdDtlTask extends AsyncTask<String,Void,Boolean> {
        @Override protected void onPreExecute() {
            mProgressDialog =
                    ProgressDialog.show(CarrierOsdDtlDetailsActivity.this, "", "Deleting OS&D detail...");
        }

        @Override protected Boolean doInBackground(String... strings) {
            boolean result = false;

            try {
                // The detail id is appended to the path, so id 5 gives /osd/detail/5.
                HttpRequest response =
                        TmsHttpRequest.delete(
                                getApplicationContext(),
                                "/osd/detail/" + strings[0],
                                null);

                if (response != null && response.code() < 400) {
                    result = true;
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to delete carrier OS&D detail", ex);
            }

            return result;
        }

        @Override protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();

            if (result) {
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure the activity stays open with the record unchanged, so the user can
                // retry the delete.
                Toast.makeText(CarrierOsdDtlDetailsActivity.this, "Could not remove OS&D detail, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
