/*
 * Shows one carrier equipment preference (a trailer type, a count and a default-trailer flag) and
 * lets the user add, edit or delete it through the /equipmentPreferences endpoints. onCreate reads
 * the mode and row from the intent, checks permissions and either fills the fields or fetches a
 * blank record. The options menu drives changes: Edit and Cancel flip MODE and redraw, Send builds
 * an XML element from the fields and posts it, and Delete asks first. Each background task shows
 * the shared progress dialog, and on success sets RESULT_OK and finishes.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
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
import com.tms.android.parsers.EquipPrefParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.util.HashMap;

public class EquipmentPrefsDetailsActivity extends LmeActivity {
    @BindView(R.id.equipType)
    CustomThumbEdit equipmentType;
    @BindView(R.id.equipmentCount)
    CustomEdit equipmentCount;
    @BindView(R.id.isDefaultTrailer)
    YesNoToggle isDefaultTrailer;
    @BindView(R.id.isNotDefaultTrailer)
    YesNoToggle isNotDefaultTrailer;

    // 0 = add, 1 = edit, 2 = view
    private static int MODE;
    /**
     * Row being shown or edited; the toggle listeners write into it, and add mode replaces it with
     * the record fetched from the server.
     */
    private TableRow mEquipPref;
    /**
     * Shared by every task: each onPreExecute overwrites it and the matching onPostExecute
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;
    public final String functionalArea = "M";
    /**
     * Overwritten in onCreate from metadata; they only hide the Edit and Delete menu items.
     */
    private boolean mIsPermittedUpdate = true, mIsPermittedDelete = true;
    // Default trailer value of mEquipPref when Edit was chosen, put back on Cancel:
    private boolean mSavedDefaultTrailer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_equipment_prefs_details, false, functionalArea);
        ButterKnife.bind(this);

        // With no "mode" extra the screen opens read-only.
        MODE = getIntent().getIntExtra("mode", 2);
        mEquipPref = (TableRow) getIntent().getSerializableExtra("equipPref");

        if (getSupportActionBar() != null) {
            // Title shows the type description, or just "Trailer Type " when no row was passed.
            getSupportActionBar().setTitle("Trailer Type " + (mEquipPref != null ? mEquipPref.getString("__equipment_type_desc") : ""));
        }

        // Without metadata both permissions end up false, so Edit and Delete stay hidden.
        RowMetaData md = ContextWrapper.getMeta(this, false);
        mIsPermittedUpdate = (md != null && md.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid:buttonUpdate"));
        mIsPermittedDelete = (md != null && md.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid:buttonDelete"));

        // Listeners are attached before any field is filled, so setupDisplay's setChecked goes
        // through them.
        setupToggles();

        // Add mode waits for GetDefaultRecordTask to fill the fields; view mode fills them at once
        // from the passed row.
        switch (MODE) {
            case 2:
                setupDisplay();
                break;
            case 0:
                setupAdd();
                break;
        }
    }

    /**
     * Links the two toggles as companions and gives each a listener that marks it changed.
     */
    private void setupToggles() {
        isDefaultTrailer.addCompanionToggle(isNotDefaultTrailer);
        isDefaultTrailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both listeners store isDefaultTrailer's checked state under its tag, so the row
                // holds one boolean whichever toggle is tapped.
                if (mEquipPref != null) {
                    mEquipPref.setBoolean(isDefaultTrailer.getTag().toString(), isDefaultTrailer.isChecked());
                }
                isDefaultTrailer.setHasChanged(true);
            }
        });
        isNotDefaultTrailer.addCompanionToggle(isDefaultTrailer);
        isNotDefaultTrailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mEquipPref != null) {
                    mEquipPref.setBoolean(isDefaultTrailer.getTag().toString(), isDefaultTrailer.isChecked());
                }
                isNotDefaultTrailer.setHasChanged(true);
            }
        });
    }

    /**
     * While mEquipPref is null, only the enabled state is set. View mode shows the type
     * description, while add and edit show the type id.
     */
    private void setupDisplay() {
        if (mEquipPref == null) {
            setFieldsEnabled(MODE != 2);
            return;
        }
        if (MODE == 2) {
            setFieldsEnabled(false);
            equipmentType.setText(mEquipPref.getString("__equipment_type_desc"));
        } else {
            setFieldsEnabled(true);
            equipmentType.setText(mEquipPref.getString("equipment_type_id"));
        }
        // Count and default flag are loaded the same way in every mode; only isDefaultTrailer is
        // set from the row.
        equipmentCount.setText(mEquipPref.getString("equipment_count"));
        isDefaultTrailer.setChecked(mEquipPref.getBoolean(isDefaultTrailer.getTag().toString()));
    }

    private void setFieldsEnabled(boolean enabled) {
        equipmentType.setEnabledMode(enabled);
        equipmentCount.setEnabledMode(enabled);
        isDefaultTrailer.setEnabled(enabled);
        isNotDefaultTrailer.setEnabled(enabled);
    }

    private void setupAdd() {
        new GetDefaultRecordTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.send_cancel_edit_delete, menu);

        // Add and edit both count as editing, so they share one set of menu items.
        final boolean isEditing = (MODE == 1 || MODE == 0);

        // Example: in view mode with delete allowed but update not, Send, Cancel and Edit are
        // hidden and only Delete shows.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            switch (menuItem.getItemId()) {
                case R.id.menu_send:
                    if (!isEditing) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_delete:
                    if (isEditing || !mIsPermittedDelete) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_edit:
                    if (isEditing || !mIsPermittedUpdate) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_cancel:
                    if (!isEditing) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Re-read from the intent, so Delete is offered only for a row passed in, not for a record
        // fetched in add mode.
        TableRow intentEquipPref = (TableRow) getIntent().getSerializableExtra("equipPref");

        switch (item.getItemId()) {
            case R.id.menu_send:
                verifyAndPost();
                break;
            case R.id.menu_delete:
                if (intentEquipPref != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Delete equipment preference?")
                            .setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                }
                break;
            case R.id.menu_edit:
                // Remembers the stored default flag before editing starts, so Cancel can restore
                // it after the listeners have changed it.
                MODE = 1;
                if (mEquipPref != null) {
                    mSavedDefaultTrailer = mEquipPref.getBoolean(isDefaultTrailer.getTag().toString());
                }
                setupDisplay();
                invalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                // Fields reload from mEquipPref. Toggle changes were already written into it by
                // the listeners, so an edit's are undone first.
                if (MODE == 1 && mEquipPref != null) {
                    mEquipPref.setBoolean(isDefaultTrailer.getTag().toString(), mSavedDefaultTrailer);
                }
                // Cancel always ends in view mode, even from add mode, where the fields then show
                // the fetched default record.
                MODE = 2;
                setupDisplay();
                invalidateOptionsMenu();
                break;
        }

        // Every handled item still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void verifyAndPost() {
        // Only the type is required; an empty count is sent as whatever XmlHelper writes for it.
        if (Util.isEmptyString(equipmentType.getText().toString())) {
            Toast.makeText(this, "Equipment type is required to save an equipment preference.", Toast.LENGTH_LONG).show();
        } else {
            // Only add and edit post; Send is hidden in view mode, so other modes do nothing here.
            switch (MODE) {
                case 0:
                    new CreateEquipPrefTask().execute(getPostXml());
                    break;
                case 1:
                    new UpdateEquipPrefTask().execute(getPostXml());
                    break;
            }
        }
    }

    private String getPostXml() {

        // Builds one self-closing element, e.g. <drs_payee_equip id="…" payee_id="…" …/>, with the
        // field attributes appended by XmlHelper.
        StringBuilder sb = new StringBuilder("<drs_payee_equip ");

        // The id is left out when adding, so the create request carries no id.
        if (MODE != 0 && mEquipPref != null) {
            sb.append("id=\"").append(mEquipPref.getString("id")).append("\" ");
        }

        // The same current-user code goes out as the carrierId parameter in both the create and
        // update requests.
        sb.append("payee_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");

        XmlHelper.getThumbEditXmlForUpdate(sb, equipmentType);
        XmlHelper.getBooleanYesNoToggleXmlForUpdate(sb, isDefaultTrailer);
        XmlHelper.getEditTextXmlForUpdate(sb, equipmentCount);
        sb.append("/>");

        return sb.toString();
    }

    /**
     * Sends the edited record as an HTTP PUT and closes the screen on success.
     */
    class UpdateEquipPrefTask extends AsyncTask<String, Void, Boolean> {
        private String mMessage = "";
        private int mCode = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this, "", "Updating equipment preference...");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                String data = args[0];
                HashMap<String, String> params = new HashMap<>();
                params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                // The XML from getPostXml is the request body and carrierId goes as a parameter.
                HttpRequest httpRequest = TmsHttpRequest.put(getApplicationContext(), "/equipmentPreferences/update", params, data);
                mMessage = httpRequest.body();
                mCode = httpRequest.code();
                // Any code below 400 counts as success: 200 passes, 404 or 500 fails.
                return (httpRequest.code() < 400);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to update equipment preference", e);
            }
            // On an exception mMessage and mCode keep what was set before it, "" and 0 if the
            // request never returned.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean wasUpdated) {
            mProgressDialog.dismiss();
            if (wasUpdated) {
                // Tells the launching activity the record changed before closing.
                setResult(RESULT_OK);
                EquipmentPrefsDetailsActivity.this.finish();
            } else {
                // Shows the server's body in the toast and logs it with the status code.
                Toast.makeText(EquipmentPrefsDetailsActivity.this, "Could not update equipment preference: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "UpdateEquipPrefTask: HTTP [" + mCode + "]: [" + mMessage + "]");
            }
        }
    }

    /**
     * Same flow as UpdateEquipPrefTask, but PUTs to the create endpoint.
     */
    class CreateEquipPrefTask extends AsyncTask<String, Void, Boolean> {
        private String mMessage = "";
        private int mCode = 0;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this, "", "Creating equipment preference...");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                String data = args[0];
                HashMap<String, String> params = new HashMap<>();
                params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                HttpRequest httpRequest = TmsHttpRequest.put(getApplicationContext(), "/equipmentPreferences/create", params, data);
                mMessage = httpRequest.body();
                mCode = httpRequest.code();
                return (httpRequest.code() < 400);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to create equipment preference", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean wasCreated) {
            mProgressDialog.dismiss();
            if (wasCreated) {
                setResult(RESULT_OK);
                EquipmentPrefsDetailsActivity.this.finish();
            } else {
                Toast.makeText(EquipmentPrefsDetailsActivity.this, "Could not create equipment preference: [" + mMessage + "].", Toast.LENGTH_LONG).show();
                Log.e(Util.getTag(getApplicationContext()), "CreateEquipPrefTask: HTTP [" + mCode + "]: [" + mMessage + "]");
            }
        }
    }

    /**
     * Yes starts the delete for the current row's id; No just closes the dialog.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                new DeleteEquipPrefTask().execute(mEquipPref.getString("id"));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
        }
    };

    /**
     * Deletes by id and closes the screen on success.
     */
    private class DeleteEquipPrefTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this, "", "Deleting equipment preference...");
        }

        @Override
        protected Boolean doInBackground(String... equipPrefId) {
            try {
                String id = equipPrefId[0];
                // The id is appended to the path, e.g. id 42 gives "/equipmentPreferences/42".
                HttpRequest httpRequest = TmsHttpRequest.delete(getApplicationContext(), "/equipmentPreferences/" + id, null);
                // A null request is treated as a failed delete.
                return (httpRequest != null && httpRequest.code() < 400);
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to delete equipment preference", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean wasDeleted) {
            mProgressDialog.dismiss();
            if (wasDeleted) {
                setResult(RESULT_OK);
                EquipmentPrefsDetailsActivity.this.finish();
            } else {
                // Unlike update and create, no server message is shown or logged.
                Toast.makeText(EquipmentPrefsDetailsActivity.this, "Could not delete equipment preference, please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * <p>Fetches the default (empty) equipment preference record from the
     * /equipmentPreferences/new endpoint.</p>
     */
    private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(EquipmentPrefsDetailsActivity.this, "", "Getting default information...");
        }

        @Override
        protected TableRow doInBackground(Void... voids) {
            try {
                // A blank record from the server supplies the starting values for add mode.
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/equipmentPreferences/new", null);
                String data = httpRequest.body();

                // An empty body, a status of 400 or more, or a null parse result all end in null.
                if (!data.isEmpty() && httpRequest.code() < 400) {
                    EquipPrefParser ep = new EquipPrefParser();
                    TableRow payeeTrailer = ep.parseDataSet(data);
                    if (payeeTrailer != null) {
                        return payeeTrailer;
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get default equipment preference record", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(TableRow payeeTrailer) {
            mProgressDialog.dismiss();

            if (payeeTrailer != null) {
                // The fetched record becomes the working row, so the toggle listeners write into
                // it from now on.
                mEquipPref = payeeTrailer;
                setupDisplay();
                // setupDisplay already enables the fields in add mode; this enables them again.
                setFieldsEnabled(true);
            } else {
                // On failure the fields stay as they are, with no record behind them.
                Toast.makeText(EquipmentPrefsDetailsActivity.this, "Could not get default equipment preference details.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
