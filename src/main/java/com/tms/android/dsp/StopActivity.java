/*
 * Shows one stop record from the launching intent's "stop" extra and lets the user view, add or
 * edit it, with the mode taken from the "mode" extra into the static MODE (0 add, 1 edit, 2 view).
 * onCreate binds the views. onPostCreate fills them from the row through setupDisplay, and in add
 * or edit mode unlocks them through setupAddUpdate. Each widget's tag names the row column it
 * shows; getChanges copies edited values back into mRowStop, which returnChanges hands to the
 * caller. Two AsyncTasks fetch "/locations/{id}" and share mProgressDialog: one fills the location
 * fields, the other opens LocationActivity.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowLocation;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.LocationParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StopActivity extends LmeUserActivity {

    /**
     * Its tag is the row column holding the location id. In add or edit mode, picking a thumb
     * value or leaving the field starts a location lookup; in view mode a tap can open the
     * location screen.
     */
    @BindView(R.id.locationId)
    protected CustomThumbEdit editLocationId;

    @BindView(R.id.locationName)
    CustomEdit editLocationName;

    @BindView(R.id.locationZone)
    CustomEdit editLocationZone;

    @BindView(R.id.locationAddress)
    GeocodedEdit editLocationAddress;

    @BindView(R.id.locationCsz)
    CustomCityEdit editLocationCsz;

    @BindView(com.tms.android.mcleod2015.R.id.contactName)
    CustomEdit editContactName;

    @BindView(com.tms.android.mcleod2015.R.id.contactPhone)
    PhoneNumberEdit editContactPhone;

    @BindView(R.id.type)
    Spinner spinType;

    @BindView(R.id.status)
    Spinner spinStatus;

    @BindView(R.id.scheduledArrivalEarly)
    CustomDateEdit editScheduledArrivalEarly;

    @BindView(R.id.scheduledArrivalLate)
    CustomDateEdit editScheduledArriveLate;

    /**
     * The appointment flags are shown as two pairs of companion toggles. Only the tags of
     * isApptRequired and isApptConfirmed are read from and written to the row; the "Not" toggle of
     * each pair is only ever set to the inverse.
     */
    @BindView(R.id.isApptRequired)
    YesNoToggle isApptRequired;

    @BindView(R.id.isNotApptRequired)
    YesNoToggle isNotApptRequired;

    @BindView(R.id.isApptConfirmed)
    YesNoToggle isApptConfirmed;

    @BindView(R.id.isNotApptConfirmed)
    YesNoToggle isNotApptConfirmed;

    @BindView(R.id.actualArrival)
    CustomDateEdit editActualArrival;

    @BindView(R.id.actualDeparture)
    CustomDateEdit editActualDeparture;

    @BindView(R.id.stopVolume)
    CustomEdit editVolume;

    @BindView(R.id.stopWeight)
    CustomEdit editWeight;

    @BindView(R.id.stopCases)
    CustomEdit editCases;

    @BindView(R.id.ediLoc)
    CustomEdit editEdiLoc;

    @BindView(R.id.stopHub)
    CustomEdit editHub;

    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;

    /**
     * Shared by both AsyncTasks. Each onPreExecute replaces it, so onPostExecute dismisses
     * whichever dialog was shown last.
     */
    private ProgressDialog mProgressDialog;

    private Intent mIntent;
    private Resources mResources;

    /**
     * The request codes tell onActivityResult which child list came back, so it can store the
     * result under the matching child-row key.
     */
    static final int REFNO_REQUEST = 2;
    static final int STOPNOTE_REQUEST = 3;

    /**
     * The row on screen. setupDisplay and setupAddUpdate reload it from the intent, and getChanges
     * writes edits into it in place.
     */
    protected RowStop mRowStop;

    // 0 = add, 1 = edit, 2 = view
    protected static int MODE;

    /**
     * The last location id the lookup logic saw. The focus listener compares against it to decide
     * whether to fetch, clear or do nothing; it stays null while no id has been seen.
     */
    private String mOldLocationId;
    /**
     * Read from the "isEdiStop" extra. It recolours the app bar and is passed on to the note and
     * reference-number screens.
     */
    protected boolean mIsEdiStop;

    /**
     * Passed to setContentView as the screen's functional area; setupDisplay switches the app bar
     * to "E" for EDI stops.
     */
    public final String functionalArea = "D";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stop, Boolean.FALSE, functionalArea);

        // Binding must follow setContentView so the @BindView fields resolve against the inflated
        // layout; every later method assumes they are non-null.
        ButterKnife.bind(this);

        mIntent = getIntent();
        mResources = getResources();
        // A missing "mode" extra falls back to 2, view mode. MODE is static, so every instance of
        // this activity sees the last value written here or by changeEditMode.
        MODE = mIntent.getIntExtra("mode", 2);

        LmeUtil.setRowHidden(mViewGroup, "stop");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The order matters. setupDisplay loads the row, fills every field and disables them.
        // setupAddUpdate then re-enables a subset and reads the location id text that setupDisplay
        // filled in.
        setupToggles();
        setupDisplay();

        if (MODE == 0 || MODE == 1) {
            setupAddUpdate();
        }
    }

    /**
     * Turns every editable widget on or off in one call. Custom edits use setEnabledMode, while
     * spinners and toggles use plain setEnabled. Called with false from setupDisplay, with true
     * from setupAddUpdate, and through changeEditMode.
     */
    protected void setFieldsEnabled(boolean enabled) {
        editLocationId.setEnabledMode(enabled);
        editLocationName.setEnabledMode(enabled);
        editLocationAddress.setEnabledMode(enabled);
        editLocationCsz.setEnabledMode(enabled);
        editLocationZone.setEnabledMode(enabled);
        editContactName.setEnabledMode(enabled);
        editContactPhone.setEnabledMode(enabled);
        spinStatus.setEnabled(enabled);
        spinType.setEnabled(enabled);
        editEdiLoc.setEnabledMode(enabled);

        editScheduledArrivalEarly.setEnabledMode(enabled);
        editScheduledArriveLate.setEnabledMode(enabled);

        editActualArrival.setEnabledMode(enabled);
        editActualDeparture.setEnabledMode(enabled);

        isApptRequired.setEnabled(enabled);
        isNotApptRequired.setEnabled(enabled);
        isApptConfirmed.setEnabled(enabled);
        isNotApptConfirmed.setEnabled(enabled);

        editVolume.setEnabledMode(enabled);
        editWeight.setEnabledMode(enabled);
        editCases.setEnabledMode(enabled);
        editHub.setEnabledMode(enabled);
    }

    /**
     * The stop is re-read from the intent on each call. A discard in cancelEdit can therefore call
     * this again to put back the values the screen was opened with, dropping whatever was typed
     * into the fields.
     */
    private void setupDisplay() {
        mRowStop = (RowStop) mIntent.getExtras().getSerializable("stop");

        setFieldsEnabled(false);

        // The title joins the type description and location name. For example, a __typeDescr of X
        // and a location_name of Y give the title "X at Y".
        setTitle(mRowStop.getString("__typeDescr") + " at " + mRowStop.getString("location_name"));

        // Kept only when the row has a location id, so the focus listener has a baseline to
        // compare a retyped id against.
        if (!Util.isEmptyString(mRowStop.getString("location_id"))) {
            mOldLocationId = mRowStop.getString("location_id");
        }

        if (mIntent.hasExtra("isEdiStop")) {
            mIsEdiStop = mIntent.getExtras().getBoolean("isEdiStop");

            if (mIsEdiStop) {
                setAppBarColorForFunctionalArea("E");
            }
        }

        editLocationId.setText(mRowStop.getString(editLocationId.getTag().toString()));
        editLocationName.setText(mRowStop.getString(editLocationName.getTag().toString()));

        // The id and name fields become tappable only in view mode, only when the row has a
        // location id, and only when the location entry screen is allowed. A tap fetches that
        // location and opens it through LaunchLocationTask.
        if (!Util.isEmptyString(mRowStop.getString("location_id"))
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                && MODE == 2) {
            editLocationId.setOnClickListener(view -> new LaunchLocationTask().execute(new String[]{mRowStop.getString("location_id")}));
        }

        if (!Util.isEmptyString(mRowStop.getString("location_id"))
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                && MODE == 2) {
            editLocationName.setOnClickListener(view -> new LaunchLocationTask().execute(new String[]{mRowStop.getString("location_id")}));
        }

        editLocationAddress.setText(mRowStop.getAddr1());
        editLocationAddress.setGeocodable(mRowStop);

        editLocationCsz.setText(mRowStop.getCityStateZip());
        editLocationCsz.setGeocodable(mRowStop);

        // The description is looked up in the stop_status array, so the spinner's entries must
        // follow that array's order. List.indexOf returns -1 when the description is missing, and
        // that value goes straight to setSelection.
        int position = Arrays.asList(mResources.getStringArray(R.array.stop_status)).indexOf(mRowStop.getString("__statusDescr"));
        spinStatus.setSelection(position);

        position = Arrays.asList(mResources.getStringArray(R.array.stop_type)).indexOf(mRowStop.getString("__typeDescr"));
        spinType.setSelection(position);

        editContactName.setText(mRowStop.getString(editContactName.getTag().toString()));

        editScheduledArrivalEarly.setDate(mRowStop.getDate(editScheduledArrivalEarly.getTag().toString()));
        editActualArrival.setText(mRowStop.getDateTimeAsString(editActualArrival.getTag().toString()));
        editActualDeparture.setText(mRowStop.getDateTimeAsString(editActualDeparture.getTag().toString()));

        editScheduledArriveLate.setDate(mRowStop.getDate(editScheduledArriveLate.getTag().toString()));
        editLocationZone.setText(mRowStop.getString(editLocationZone.getTag().toString()));

        // Both toggles of a pair are set from the same column, one to its value and one to its
        // inverse, so each pair starts with exactly one of its two toggles checked.
        isApptRequired.setChecked(mRowStop.getBoolean(isApptRequired.getTag().toString()));
        isNotApptRequired.setChecked(!mRowStop.getBoolean(isApptRequired.getTag().toString()));

        isApptConfirmed.setChecked(mRowStop.getBoolean(isApptConfirmed.getTag().toString()));
        isNotApptConfirmed.setChecked(!mRowStop.getBoolean(isApptConfirmed.getTag().toString()));

        editVolume.setText(mRowStop.getString(editVolume.getTag().toString()));
        editWeight.setText(mRowStop.getString(editWeight.getTag().toString()));
        editCases.setText(mRowStop.getString(editCases.getTag().toString()));

        editEdiLoc.setText(mRowStop.getString(editEdiLoc.getTag().toString()));
        editContactPhone.setText(mRowStop.getString(editContactPhone.getTag().toString()));
        editHub.setText(mRowStop.getString(editHub.getTag().toString()));

        // The dates are locked only after their values are set; setupAddUpdate may later switch
        // them to search mode.
        editScheduledArrivalEarly.setDisplayMode();
        editScheduledArriveLate.setDisplayMode();

        // A city object is attached only when the row names a city, which leaves the city field
        // without a selected city for rows that have none.
        if (!Util.isEmptyString(mRowStop.getCity())) {
            editLocationCsz.setCity(mRowStop.getRowCity());
        }
    }

    /**
     * onCreateOptionsMenu runs again whenever changeEditMode invalidates the menu, so item
     * visibility follows MODE as it changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int mode;

        getMenuInflater().inflate(R.menu.stop, menu);

        // 1 while adding or editing, 0 while viewing
        if (MODE != 2) {
            mode = 1;
        } else {
            mode = 0;
        }

        // Item visibility is decided from MODE. Cancel and send
        // show only while adding or editing. The service incident item shows only while viewing,
        // and only when that screen is allowed.
        for (int i=0; i<menu.size(); i++) {

            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_cancel:
                    if (mode == 0) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_send:
                    if (mode == 0) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_service_incident:
                    if (mode != 0 || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryServiceFail")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * The stop is read from the intent extras rather than from mRowStop, so child screens receive
     * the row as it was passed in, without unsaved field edits. Notes and reference numbers open
     * for a result, which onActivityResult stores; service incidents open without one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        RowStop stop = (RowStop) getIntent().getExtras().getSerializable("stop");
        Intent intent;

        switch (item.getItemId()) {
            case R.id.menu_note:
                intent = new Intent();
                intent.setClass(getApplicationContext(), StopNoteListActivity.class);
                intent.putExtra("stop", stop);

                if (mIsEdiStop) {
                    intent.putExtra("isEdiStop", true);
                }

                intent.putExtra("mode", MODE);

                startActivityForResult(intent, STOPNOTE_REQUEST);
                break;
            case R.id.menu_refno:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ReferenceNumberListActivity.class);
                intent.putExtra("stop", stop);

                if (mIsEdiStop) {
                    intent.putExtra("isEdiStop", true);
                }

                intent.putExtra("mode", MODE);

                startActivityForResult(intent, REFNO_REQUEST);
                break;
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_send:
                returnChanges();
                break;
            case R.id.menu_service_incident:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ServiceIncidentListActivity.class);
                intent.putExtra("mode", MODE);
                intent.putExtra("stop", stop);

                startActivity(intent);
                break;
        }

        return true;
    }


    /**
     * Compares each widget with its row column through Util.hasChanged. Where they differ, it
     * writes the widget's value into mRowStop and marks a change. It returns whether anything
     * differed, and because it mutates mRowStop, cancelEdit runs it on a copy.
     */
    private boolean getChanges() {
        boolean hasChanges = false;

        if (Util.hasChanged(mRowStop.getString(editLocationId.getTag().toString()), editLocationId.getText().toString())) {
            mRowStop.put(editLocationId.getTag().toString(), editLocationId.getText().toString());
            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editLocationName.getTag().toString()), editLocationName.getText().toString())) {
            mRowStop.put(editLocationName.getTag().toString(), editLocationName.getText().toString());
            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editLocationAddress.getTag().toString()), editLocationAddress.getText().toString())) {
            mRowStop.put(editLocationAddress.getTag().toString(), editLocationAddress.getText().toString());
            hasChanges = true;
        }

        // City, state and zip are compared as one combined string. On any difference all four city
        // columns are rewritten, either from the chosen city or as empty strings when none is set.
        if (Util.hasChanged(mRowStop.getCityStateZip(), editLocationCsz.getText().toString())) {

            if (editLocationCsz.getCity() != null) {
                mRowStop.put("city_id", editLocationCsz.getCity().get("id"));
                mRowStop.put("city_name", editLocationCsz.getCity().getCity());
                mRowStop.put("zip_code", editLocationCsz.getCity().getZip());
                mRowStop.put("state", editLocationCsz.getCity().getState());
            } else {
                mRowStop.put("city_id", "");
                mRowStop.put("city_name", "");
                mRowStop.put("zip_code", "");
                mRowStop.put("state", "");
            }

            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editContactName.getTag().toString()), editContactName.getText().toString())) {
            mRowStop.put(editContactName.getTag().toString(), editContactName.getText().toString());
            hasChanges = true;
        }

        // Dates are stored as DataFormatter.dateXmlConvert strings, and as an empty string when
        // the field has been cleared.
        if (Util.hasChanged(mRowStop.getDate(editScheduledArrivalEarly.getTag().toString()), editScheduledArrivalEarly.getDate())) {

            if (editScheduledArrivalEarly.getDate() != null) {
                mRowStop.put(editScheduledArrivalEarly.getTag().toString(), DataFormatter.dateXmlConvert(editScheduledArrivalEarly.getDate()));
            } else {
                mRowStop.put(editScheduledArrivalEarly.getTag().toString(), "");
            }

            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getDate(editScheduledArriveLate.getTag().toString()), editScheduledArriveLate.getDate())) {

            if (editScheduledArriveLate.getDate() != null) {
                mRowStop.put(editScheduledArriveLate.getTag().toString(), DataFormatter.dateXmlConvert(editScheduledArriveLate.getDate()));
            } else {
                mRowStop.put(editScheduledArriveLate.getTag().toString(), "");
            }

            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editVolume.getTag().toString()), editVolume.getText().toString())) {
            mRowStop.put(editVolume.getTag().toString(), editVolume.getText().toString());
            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editWeight.getTag().toString()), editWeight.getText().toString())) {
            mRowStop.put(editWeight.getTag().toString(), editWeight.getText().toString());
            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editCases.getTag().toString()), editCases.getText().toString())) {
            mRowStop.put(editCases.getTag().toString(), editCases.getText().toString());
            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editContactPhone.getTag().toString()), editContactPhone.getText().toString())) {
            mRowStop.put(editContactPhone.getTag().toString(), editContactPhone.getText().toString());
            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getString(editHub.getTag().toString()), editHub.getText().toString())) {
            mRowStop.put(editHub.getTag().toString(), editHub.getText().toString());
            hasChanges = true;
        }

        // The flags are stored as "Y" or "N", and only the "is" toggle of each pair is consulted.
        if (Util.hasChanged(mRowStop.getBoolean(isApptRequired.getTag().toString()).booleanValue(), isApptRequired.isChecked())) {
            mRowStop.put(isApptRequired.getTag().toString(), (isApptRequired.isChecked()? "Y":"N"));
            hasChanges = true;
        }

        if (Util.hasChanged(mRowStop.getBoolean(isApptConfirmed.getTag().toString()).booleanValue(), isApptConfirmed.isChecked())) {
            mRowStop.put(isApptConfirmed.getTag().toString(), (!isApptConfirmed.isChecked()? "N" : "Y"));
            hasChanges = true;
        }

        // The type is written only while the row has no type description yet; otherwise
        // setupAddUpdate has already locked the spinner. The spinner position indexes the parallel
        // stop_type_db_values array, so both arrays need the same order and length. This step does
        // not count as a change.
        if (Util.isEmptyString(mRowStop.getString("__typeDescr"))) {
            List<String> dbValues = Arrays.asList(mResources.getStringArray(R.array.stop_type_db_values));

            mRowStop.put(spinType.getTag().toString(), dbValues.get(spinType.getSelectedItemPosition()));
            mRowStop.put("__typeDescr", spinType.getSelectedItem().toString());
        }

        return hasChanges;
    }

    /**
     * Checks for edits against a serialized copy and then puts the original back, so merely asking
     * does not alter mRowStop. With no edits the screen closes. Otherwise a dialog offers Discard,
     * which returns edit mode to view mode with the fields reloaded, or closes add mode; Cancel
     * keeps the user on the screen.
     */
    private void cancelEdit() {
        RowStop original = mRowStop;
        mRowStop = copyRow(original);
        boolean hasChanges = getChanges();
        mRowStop = original;

        if (!hasChanges) {
            finish();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
            dialog.setMessage(getResources().getString(R.string.cancel_message));
            dialog.setCancelable(true)
                  .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() { // Discard
                      public void onClick(DialogInterface dialog, int id) {

                          if (MODE == 1) {
                              changeEditMode(false);
                              setupDisplay();
                          } else if (MODE == 0) {
                              finish();
                          }
                      }
                  })
                  .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {     // Cancel
                      public void onClick(DialogInterface dialog, int id) {
                          dialog.dismiss();
                      }
                  }).show();
        }
    }

    /**
     * Sets MODE to 2 or 1 to match the enabled state, then invalidates the menu so
     * onCreateOptionsMenu reapplies item visibility.
     */
    private void changeEditMode(boolean editMode) {
        setFieldsEnabled(editMode);

        if (!editMode) {
            MODE = 2;
        } else {
            MODE = 1;
        }

        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Each deny row for the "stop" table is matched against the widget tags, and the first widget
     * whose tag equals the row's item is locked. Items that match no tag are ignored. This runs
     * last in setupAddUpdate, so these locks win over the enabling done earlier.
     */
    private void setEditPermissions() {
        for (TableRow row : ContextWrapper.META.getTableEditDenies("stop")) {
            if (row.getString("item").equals(editLocationId.getTag().toString())) {
                editLocationId.setDisplayMode();
            } else if (row.getString("item").equals(editLocationName.getTag().toString())) {
                editLocationName.setDisplayMode();
            } else if (row.getString("item").equals(editLocationAddress.getTag().toString())) {
                editLocationAddress.setDisplayMode();
            } else if (row.getString("item").equals(editLocationCsz.getTag().toString())) {
                editLocationCsz.setDisplayMode();
            } else if (row.getString("item").equals(editLocationZone.getTag().toString())) {
                editLocationZone.setDisplayMode();
            } else if (row.getString("item").equals(editContactName.getTag().toString())) {
                editContactName.setDisplayMode();
            } else if (row.getString("item").equals(editContactPhone.getTag().toString())) {
                editContactPhone.setDisplayMode();
            } else if (row.getString("item").equals(editEdiLoc.getTag().toString())) {
                editEdiLoc.setDisplayMode();
            } else if (row.getString("item").equals(editScheduledArrivalEarly.getTag().toString())) {
                editScheduledArrivalEarly.setDisplayMode();
            } else if (row.getString("item").equals(editScheduledArriveLate.getTag().toString())) {
                editScheduledArriveLate.setDisplayMode();
            } else if (row.getString("item").equals(isApptRequired.getTag().toString())) {
                isApptRequired.setEnabled(false);
            } else if (row.getString("item").equals(isNotApptRequired.getTag().toString())) {
                isNotApptRequired.setEnabled(false);
            } else if (row.getString("item").equals(isApptConfirmed.getTag().toString())) {
                isApptConfirmed.setEnabled(false);
            } else if (row.getString("item").equals(isNotApptConfirmed.getTag().toString())) {
                isNotApptConfirmed.setEnabled(false);
            } else if (row.getString("item").equals(editCases.getTag().toString())) {
                editCases.setDisplayMode();
            } else if (row.getString("item").equals(editWeight.getTag().toString())) {
                editWeight.setDisplayMode();
            } else if (row.getString("item").equals(editVolume.getTag().toString())) {
                editVolume.setDisplayMode();
            } else if (row.getString("item").equals(editHub.getTag().toString())) {
                editHub.setDisplayMode();
            }
        }
    }

    /**
     * Validation runs first; on failure a toast shows and the screen stays open. Otherwise the
     * edits are merged into mRowStop and returned with the caller's "position" extra, which
     * defaults to 0. The row is returned even when getChanges finds nothing new.
     */
    private void returnChanges() {

        if (!verifyRequiredData()) {
            return;
        }

        getChanges();

        Intent data = new Intent();
        data.putExtra("position", getIntent().getIntExtra("position", 0));
        data.putExtra("result", mRowStop);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only add mode goes through the discard check. Edit and view modes leave directly, without
     * setting a result.
     */
    @Override
    public void onBackPressed() {
        if (MODE == 0) {
            cancelEdit();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Each pair is linked as companions in both directions. A change on either toggle of a pair
     * flags the "is" toggle, because that toggle's tag is the one saved.
     */
    private void setupToggles() {
        isApptRequired.addCompanionToggle(isNotApptRequired);
        isApptRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isApptRequired.setHasChanged(true);
            }
        });

        isNotApptRequired.addCompanionToggle(isApptRequired);
        isNotApptRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isApptRequired.setHasChanged(true);
            }
        });

        isApptConfirmed.addCompanionToggle(isNotApptConfirmed);
        isApptConfirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isApptConfirmed.setHasChanged(true);
            }
        });

        isNotApptConfirmed.addCompanionToggle(isApptConfirmed);
        isNotApptConfirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isApptConfirmed.setHasChanged(true);
            }
        });
    }

    /**
     * Reloads the row and enables every field. It then locks status, zone, actual times and EDI
     * location again, since add and edit never change those here.
     */
    protected void setupAddUpdate() {
        mRowStop = (RowStop) mIntent.getExtras().getSerializable("stop");
        setFieldsEnabled(Boolean.TRUE);

        spinStatus.setEnabled(false);
        editLocationZone.setDisplayMode();
        editActualArrival.setDisplayMode();
        editActualDeparture.setDisplayMode();
        editEdiLoc.setDisplayMode();

        // The location id is editable only when the "orderStatus" extra is "A". In that case the
        // other location fields open only while the id is empty, because a filled id supplies them
        // through the lookup.
        if (getIntent().hasExtra("orderStatus") && "A".equals(getIntent().getStringExtra("orderStatus"))) {
            editLocationId.setEnabled(true);
            setLocationFieldsEnabled(Util.isEmptyString(editLocationId.getText().toString()));
        } else {
            editLocationId.setEnabled(false);
            setLocationFieldsEnabled(false);
        }

        // Scheduled dates are editable in search mode when there is no row or the stop's status is
        // "A"; otherwise they stay locked.
        if (mRowStop == null || "A".equals(mRowStop.getString("status"))) {
            editScheduledArrivalEarly.setSearchMode();
            editScheduledArriveLate.setSearchMode();
        } else {
            editScheduledArrivalEarly.setDisplayMode();
            editScheduledArriveLate.setDisplayMode();
        }

        // The current text is remembered before the fetch, and the task overwrites mOldLocationId
        // with the fetched id once it succeeds.
        editLocationId.setThumbValueSelectionListener((edit, value) -> {
            mOldLocationId = editLocationId.getText().toString();
            new UpdateLocationFieldsTask().execute(new String[]{value});
        });

        // On leaving the id field there are three cases. If the id was cleared after having a
        // value, the location fields are blanked and unlocked. If the id is new, it is fetched;
        // the comparison ignores case, so an old "ab1" and a typed "AB1" trigger no fetch. If the
        // id is unchanged, nothing happens. In every case the typed id becomes the new baseline.
        editLocationId.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String locationId = ((CustomThumbEdit) view).getText().toString();

                if (Util.isEmptyString(locationId) && !Util.isEmptyString(mOldLocationId)) {
                    clearLocationFields();
                    view.setEnabled(true);
                    setLocationFieldsEnabled(true);
                } else if (!Util.isEmptyString(locationId)) {
                    if (mOldLocationId == null || !mOldLocationId.equalsIgnoreCase(locationId)) {
                        new UpdateLocationFieldsTask().execute(new String[]{locationId});
                    }
                }

                mOldLocationId = locationId;

                if (Util.isEmptyString(locationId)) {
                    setLocationFieldsEnabled(true);
                }
            }
        });

        // A stop that already has a type keeps it, so getChanges never overwrites the type of an
        // existing stop.
        if (mRowStop != null && !Util.isEmptyString(mRowStop.getString("__typeDescr"))) {
            spinType.setEnabled(false);
        }

        setEditPermissions();
    }

    /**
     * Stores the edited child lists in mRowStop so that returnChanges sends them back with the
     * stop. Cancelled results and unknown request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case STOPNOTE_REQUEST:
                    mRowStop.getChildRows().put("stopNotes", data.getSerializableExtra("result"));
                    break;
                case REFNO_REQUEST:
                    mRowStop.getChildRows().put("referenceNumbers", data.getSerializableExtra("result"));
                    break;
            }
        }
    }

    /**
     * Fetches a location by id and copies its details into the location fields. The fields are
     * cleared before the request, so a failed lookup leaves them blank for manual entry.
     */
    private class UpdateLocationFieldsTask extends AsyncTask<String, Void, RowLocation> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = ProgressDialog.show(StopActivity.this, "", "Getting location details...");
            clearLocationFields();
        }

        @Override
        protected RowLocation doInBackground(String... locationId) {
            RowLocation location = null;
            HttpRequest request;

            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("includeContacts", "true");

            // Uri.encode also percent-encodes "/", so an id containing a slash stays one path
            // segment.
            request = TmsHttpRequest.get(getApplicationContext(), "/locations/" + Uri.encode(locationId[0]), queryParams);

            // A result is used only when the body is non-empty and the status is 200, and only the
            // first parsed location is taken.
            if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
                LocationParser locationParser = new LocationParser(LocationParser.LOCATION_DETAILS);
                List<RowLocation> tempList = locationParser.parseDataSet(request.body());

                if (tempList.size() > 0) {
                    location = tempList.get(0);
                }
            }

            return location;
        }

        @Override
        protected void onPostExecute(RowLocation location) {
            super.onPostExecute(location);

            if (location != null) {
                editLocationId.setText(location.getId());
                editLocationName.setText(location.getString("name"));
                editLocationAddress.setText(location.getAddr1());
                editLocationZone.setText(location.getString("__dispatchZone"));

                // Builds a city from the location's columns so the city field holds a real
                // selection; getChanges later reads id, city, zip and state from that selection.
                RowCity city = new RowCity();
                city.put("id", location.getString("city_id"));
                city.put("name", location.getCity());
                city.put("state_id", location.getState());
                city.put("zip_code", location.getZip());
                editLocationCsz.setCity(city);

                // Only the first contact fills the contact fields; when a location has no
                // contacts, those fields stay cleared.
                if (location.getContacts() != null && location.getContacts().size() > 0) {
                    editContactName.setText(location.getContacts().get(0).getString("name"));
                    editContactPhone.setText(location.getContacts().get(0).getString("phone"));
                }

                // Recording the fetched id stops the focus listener from fetching the same
                // location again, and the location fields lock because the location now supplies
                // them.
                mOldLocationId = location.getId();
                setLocationFieldsEnabled(false);
            } else {
                Log.e(Util.getTag(getApplicationContext()), "Could not get location details. ");
                Toast.makeText(StopActivity.this, "Unable to get location details. Please enter location details manually.", Toast.LENGTH_SHORT).show();
            }

            mProgressDialog.dismiss();
        }
    }

    /**
     * Makes a deep copy by writing the row into a Parcel as a Serializable and reading it back.
     * The parcel is recycled in finally even if serialization throws. Everything the row holds has
     * to be serializable.
     */
    private static RowStop copyRow(RowStop row) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeSerializable(row);
            parcel.setDataPosition(0);
            return (RowStop) parcel.readSerializable();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The location id and the locking state are left untouched; callers set those themselves.
     */
    private void clearLocationFields() {
        editLocationName.setText("");
        editLocationAddress.setText("");
        editLocationCsz.setText("");
        editContactName.setText("");
        editContactPhone.setText("");
        editLocationZone.setText("");
    }

    /**
     * The id and zone fields are not covered here; the id has its own handling and the zone is
     * always locked in setupAddUpdate.
     */
    private void setLocationFieldsEnabled(boolean enabled) {
        editLocationName.setEnabledMode(enabled);
        editLocationAddress.setEnabledMode(enabled);
        editLocationCsz.setEnabledMode(enabled);
        editContactName.setEnabledMode(enabled);
        editContactPhone.setEnabledMode(enabled);
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported by toast. Spinner
     * position 0 counts as no stop type chosen.
     */
    protected boolean verifyRequiredData() {

        if (Util.isEmptyString(editLocationCsz.getText().toString())) {
            Toast.makeText(getApplicationContext(), "City/State/Zip is required to update this stop.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (editScheduledArrivalEarly.getDate() == null) {
            Toast.makeText(getApplicationContext(), "Scheduled arrival time is required to update this stop.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (spinType.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), "Stop type is required to update this stop.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only once a row has been loaded, so onRestoreInstanceState has to check the key
        // before reading it.
        if (mRowStop != null) {
            outState.putSerializable("stop", mRowStop);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A row already loaded is never replaced by the saved copy.
        if (mRowStop == null && savedInstanceState.containsKey("stop")) {
            mRowStop = (RowStop) savedInstanceState.getSerializable("stop");
        }
    }

    /**
     * Fetches a location with its contacts and comments, then opens LocationActivity with it in
     * the "data" extra.
     */
    private class LaunchLocationTask extends AsyncTask<String, Void, Void> {

        private Intent mLocationIntent;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(StopActivity.this, "", "Searching...", true);
        }

        @Override
        protected Void doInBackground(String... locId) {
            HttpRequest request;
            String locationId;

            // URLEncoder uses form encoding, so a space becomes "+". If the encoding call throws,
            // the raw id is used instead.
            try {
                locationId = URLEncoder.encode(locId[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                locationId = locId[0];
            }

            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("includeContacts", "true");
            queryParams.put("includeComments", "true");

            request = TmsHttpRequest.get(getApplicationContext(), "/locations/" + locationId, queryParams);

            // Any non-empty body is parsed, and only the first location is kept. With no result no
            // intent is built, so onPostExecute only dismisses the dialog.
            if (!request.isBodyEmpty()) {
                LocationParser locationParser = new LocationParser(LocationParser.LOCATION_DETAILS);
                List<RowLocation> results = locationParser.parseDataSet(request.body());

                if (results.size() > 0) {
                    mLocationIntent = new Intent(getApplicationContext(), LocationActivity.class);
                    mLocationIntent.putExtra("data", results.get(0));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();

            if (mLocationIntent != null) {
                startActivity(mLocationIntent);
            }
        }
    }
}
