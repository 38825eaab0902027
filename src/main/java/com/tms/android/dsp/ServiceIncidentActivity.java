/*
 * Shows one service incident for a stop and lets the user create, edit, delete or approve it
 * through REST calls that exchange XML. onCreate reads the mode, the incident row and the stop
 * from the launching intent, pairs the yes/no toggles, then fetches the stop's movement, because
 * the caused-by choices depend on it. When the movement arrives, view mode fills the read-only
 * form, edit mode fills it and unlocks it, and new mode first fetches server defaults. Menu
 * actions route to edit, cancel, save, delete or approve. Save validates, builds an XML element
 * from getChanges and PUTs it; on success the activity returns the entered values and finishes.
 * The shared state is the static MODE, the incident row, the movement row and two caused-by lists
 * whose indices must stay aligned with the spinner positions.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.parsers.ServiceIncidentParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The layout overload with a functional area and the mProgressBar that GetMovementTask toggles
 * both come from LmeActivity, not from this class.
 */
public class ServiceIncidentActivity extends LmeActivity
{
    //the default mode is to set to view
    protected static int MODE;
    /**
     * Values for MODE. MODE is static, so every instance of this activity shares it. onCreate sets
     * it from the "mode" extra, defaulting to MODE_VIEW. The edit menu item switches it to
     * MODE_EDIT, and cancelling or saving successfully returns it to MODE_VIEW.
     */
    private static final int MODE_NEW = 0;
    private static final int MODE_EDIT = 1;
    private static final int MODE_VIEW = 2;

    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;

    /**
     * Each bound view's tag holds the name of the incident column it shows. setupDisplay,
     * getChanges and setEditPermissions all find columns through getTag().toString(), so a tag in
     * the layout must match the column name exactly.
     */
    @BindView(R.id.delayCode)
    CustomThumbEdit editDelayCode;
    @BindView(R.id.comment)
    CustomEdit editComment;
    @BindView(R.id.status)
    Spinner spinStatus;
    /**
     * Each yes/no field is a pair of companion toggles (see setupToggles). Only the "yes" half is
     * read or checked against data. The "not" half is only enabled or disabled.
     */
    @BindView(R.id.isReportable)
    YesNoToggle isReportable;
    @BindView(R.id.isNotReportable)
    YesNoToggle isNotReportable;
    @BindView(R.id.causedBy)
    Spinner spinCausedBy;
    @BindView(com.tms.android.mcleod2015.R.id.driverId)
    CustomThumbEdit editDriverId;
    @BindView(R.id.carrierId)
    CustomThumbEdit editCarrierId;
    @BindView(R.id.userId)
    CustomThumbEdit editUserId;
    @BindView(R.id.name)
    CustomEdit editName;
    @BindView(R.id.terminalId)
    CustomThumbEdit editTerminalId;
    @BindView(R.id.isFaultOfCarrierOrDriver)
    YesNoToggle isFaultOfCarrierOrDriver;
    @BindView(R.id.isNotFaultOfCarrierOrDriver)
    YesNoToggle isNotFaultOfCarrierOrDriver;
    /**
     * From minutes late down to reviewed date, these fields are display-only: setFieldsEnabled
     * disables them whatever its argument is. In new mode their values are sent through the
     * copied-field lists in getChanges, not read from these views.
     */
    @BindView(R.id.minutesLate)
    CustomEdit editMinutesLate;
    @BindView(R.id.operationsUser)
    CustomEdit editOperationsUser;
    @BindView(R.id.driverManager)
    CustomEdit editDriverManager;
    @BindView(R.id.tractor)
    CustomEdit editTractor;
    @BindView(R.id.trailer)
    CustomEdit editTrailer;
    @BindView(R.id.dispatcher)
    CustomEdit editDispatcher;
    @BindView(R.id.billTo)
    CustomEdit editBillTo;
    @BindView(R.id.isApptRequired)
    YesNoToggle isApptRequired;
    @BindView(R.id.isNotApptRequired)
    YesNoToggle isNotApptRequired;
    @BindView(R.id.isReviewRequired)
    YesNoToggle isReviewRequired;
    @BindView(R.id.isNotReviewRequired)
    YesNoToggle isNotReviewRequired;
    @BindView(R.id.reviewedBy)
    CustomEdit editReviewedBy;
    @BindView(R.id.reviewedDate)
    CustomDateEdit editReviewedDate;

    /**
     * Holds the incident's stored values, which getChanges uses as the baseline. It starts as the
     * "serviceIncident" extra and is replaced by the row parsed from the defaults call or the save
     * response. Each replacement is also written back to that extra.
     */
    private TableRow mRowServiceIncident;
    /**
     * The stop passed in as "data". It supplies movement_id for GetMovementTask and the stop id
     * for the defaults request, so it must not be null.
     */
    private RowStop mRowStop;
    /**
     * Set by GetMovementTask before any call to setupDisplay. Its brokerage flag and isLTL()
     * decide which caused-by options appear and which default is picked.
     */
    private RowMovement mRowMovement;
    /**
     * These two lists are parallel: labels shown in the spinner, and the codes saved to the
     * server. setupDisplay removes the same index from both, so a spinner position always maps to
     * the matching code.
     */
    private List<String> mCausedByValues;
    private List<String> mCausedByDBValues;
    private Resources mResources;
    /**
     * Passed to the cached GET so the request helper can post back to the main thread.
     */
    private Handler mUIHandler;
    public final String functionalArea = "D"; //DSP

    /**
     * Order matters here. Views are bound before their tags are read, the toggles are paired
     * before any data sets them, and the movement is requested last, because setupDisplay needs
     * mRowMovement. In new mode mRowServiceIncident may still be null until the defaults task
     * fills it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_incident,false,functionalArea);
        ButterKnife.bind(this);

        mResources = getResources();
        mUIHandler = new Handler();

        MODE = getIntent().getIntExtra("mode", MODE_VIEW);
        mRowServiceIncident = (TableRow) getIntent().getSerializableExtra("serviceIncident");
        mRowStop =(RowStop) getIntent().getSerializableExtra("data");

        setupToggles();

        // The stop row must carry movement_id. Nothing is displayed until this task completes.
        new GetMovementTask().execute(mRowStop.getString("movement_id"));
    }

    /**
     * In view mode, cancel and send are hidden. Edit and delete stay visible only when their
     * toolbar permission passes, and approve only when the row has review_reqd set and the approve
     * permission passes. In edit or new mode, only cancel and send remain. setupDisplay and
     * setupEdit invalidate the menu so these rules are applied again after a mode change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_incident, menu);

        boolean bViewing = MODE == MODE_VIEW;
        for (int i = 0; i < menu.size(); i++){
            switch (menu.getItem(i).getItemId()){
                case R.id.menu_cancel:
                    if(bViewing)
                        menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_edit:
                    if(bViewing && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryServiceFail", "toolbar:updateAction")){
                        break;
                    }else {
                        menu.getItem(i).setVisible(false);
                        break;
                    }
                case R.id.menu_delete:
                    if(bViewing && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryServiceFail", "toolbar:deleteAction")){
                        break;
                    }else {
                        menu.getItem(i).setVisible(false);
                        break;
                    }
                case R.id.menu_send:
                    if(bViewing)
                        menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_approve:
                    // Because of short-circuiting, review_reqd is read only while viewing.
                    if(bViewing && (mRowServiceIncident.getBoolean("review_reqd")) && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryServiceFail", "Action - Approve")){
                        break;
                    }else {
                        menu.getItem(i).setVisible(false);
                        break;
                    }
            }
        }
        return true;
    }

    /**
     * Edit sets MODE before setupEdit so that the caused-by listener stops ignoring selections.
     * Delete and approve send the incident's id to their tasks, and those tasks finish the
     * activity on success.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                MODE = MODE_EDIT;
                setupEdit();
                break;
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_send:
                saveServiceIncident();
                break;
            case R.id.menu_delete:
                new DeleteServiceIncidentTask().execute(mRowServiceIncident.getString("id"));
                break;
            case R.id.menu_approve:
                new ApproveServiceIncidentTask().execute(mRowServiceIncident.getString("id"));
                break;
        }
        return true;
    }

    /**
     * The first group of fields follows the argument. Every field from minutes late onward is
     * always disabled. In edit mode, enableLinkedFields and setEditPermissions then narrow which
     * of the first group stay editable.
     */
    protected void setFieldsEnabled(boolean enabled)
    {
        editDelayCode.setEnabledMode(enabled);
        editComment.setEnabledMode(enabled);
        spinStatus.setEnabled(enabled);
        isReportable.setEnabled(enabled);
        isNotReportable.setEnabled(enabled);
        spinCausedBy.setEnabled(enabled);
        editDriverId.setEnabledMode(enabled);
        editCarrierId.setEnabledMode(enabled);
        editUserId.setEnabledMode(enabled);
        editName.setEnabledMode(enabled);
        editTerminalId.setEnabledMode(enabled);
        isFaultOfCarrierOrDriver.setEnabled(enabled);
        isNotFaultOfCarrierOrDriver.setEnabled(enabled);
        editMinutesLate.setEnabledMode(false);
        editOperationsUser.setEnabledMode(false);
        editDriverManager.setEnabledMode(false);
        editTractor.setEnabledMode(false);
        editTrailer.setEnabledMode(false);
        editDispatcher.setEnabledMode(false);
        editBillTo.setEnabledMode(false);
        isApptRequired.setEnabled(false);
        isNotApptRequired.setEnabled(false);
        isReviewRequired.setEnabled(false);
        isNotReviewRequired.setEnabled(false);
        editReviewedBy.setEnabledMode(false);
        editReviewedDate.setEnabledMode(false);
    }

    /**
     * Fills every field from mRowServiceIncident, rebuilds the caused-by spinner for the current
     * movement, and chooses an initial caused-by value. It is called again after cancelling, after
     * saving and when no changes are found, so the form always returns to the stored row.
     */
    private void setupDisplay(){
        setTitle("Service Incident");
        ActivityCompat.invalidateOptionsMenu(this);

        setFieldsEnabled(false);

        editDelayCode.setText(mRowServiceIncident.getString(editDelayCode.getTag().toString()));
        editComment.setText(mRowServiceIncident.getString(editComment.getTag().toString()));
        // The stored status code is looked up in the status DB-values array, and its index becomes
        // the spinner position. This assumes the spinner's entries are in the same order as that
        // array. For example, a code found at index 2 selects the third spinner entry.
        int indexStatus = (Arrays.asList(mResources.getStringArray(R.array.service_incident_status_db_values))).indexOf(mRowServiceIncident.getString(spinStatus.getTag().toString()));
        spinStatus.setSelection(indexStatus);
        isReportable.setChecked(mRowServiceIncident.getBoolean(isReportable.getTag().toString()));
        editMinutesLate.setText(mRowServiceIncident.getString(editMinutesLate.getTag().toString()));
        editDriverId.setText(mRowServiceIncident.getString(editDriverId.getTag().toString()));
        editCarrierId.setText(mRowServiceIncident.getString(editCarrierId.getTag().toString()));
        editUserId.setText(mRowServiceIncident.getString(editUserId.getTag().toString()));
        editName.setText(mRowServiceIncident.getString(editName.getTag().toString()));
        editTerminalId.setText(mRowServiceIncident.getString(editTerminalId.getTag().toString()));
        editOperationsUser.setText(mRowServiceIncident.getString(editOperationsUser.getTag().toString()));
        editDriverManager.setText(mRowServiceIncident.getString(editDriverManager.getTag().toString()));
        editTractor.setText(mRowServiceIncident.getString(editTractor.getTag().toString()));
        editTrailer.setText(mRowServiceIncident.getString(editTrailer.getTag().toString()));
        editDispatcher.setText(mRowServiceIncident.getString(editDispatcher.getTag().toString()));
        editBillTo.setText(mRowServiceIncident.getString(editBillTo.getTag().toString()));
        isApptRequired.setChecked(mRowServiceIncident.getBoolean(isApptRequired.getTag().toString()));
        isReviewRequired.setChecked(mRowServiceIncident.getBoolean(isReviewRequired.getTag().toString()));
        editReviewedBy.setText(mRowServiceIncident.getString(editReviewedBy.getTag().toString()));
        // Date columns are formatted by the row through getDateTimeAsString, not read as plain
        // strings.
        editReviewedDate.setText(mRowServiceIncident.getDateTimeAsString(editReviewedDate.getTag().toString()));

        // Fresh copies are made on every call because the removals below change the lists.
        // Arrays.asList returns a fixed-size list, so it has to be wrapped in an ArrayList before
        // remove can be used.
        mCausedByValues = new ArrayList<String>(Arrays.asList(mResources.getStringArray(R.array.service_incident_caused_by)));
        mCausedByDBValues = new ArrayList<>(Arrays.asList(mResources.getStringArray(R.array.service_incident_caused_by_db_values)));

        // Brokerage movements cannot blame a driver. The "Driver" label is found by its text, and
        // the same index is removed from the code list so the two lists stay aligned.
        if ((mRowMovement.getBoolean("brokerage",false))) {
            int index = mCausedByValues.indexOf("Driver");
            mCausedByValues.remove(index);
            mCausedByDBValues.remove(index);
        }

        // "Dock" is offered only for LTL movements. Its code is removed at the same index for the
        // same reason.
        if (!mRowMovement.isLTL()) {
            int index = mCausedByValues.indexOf("Dock");
            mCausedByValues.remove(index);
            mCausedByDBValues.remove(index);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mCausedByValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCausedBy.setAdapter(adapter);

        String strCausedBy = mRowServiceIncident.getString(spinCausedBy.getTag().toString());

        // A new incident ignores any stored value and defaults to "C" for brokerage or "D"
        // otherwise.
        if(MODE == MODE_NEW){
            if ((mRowMovement.getBoolean("brokerage",false)))
                strCausedBy = "C";
            else
                strCausedBy = "D";
        }
        // Because the adapter was built from mCausedByValues, an index in the parallel code list
        // is also the spinner position.
        int index = mCausedByDBValues.indexOf(strCausedBy);

        spinCausedBy.setSelection(index);
        // Wait until the initial caused by is selected
        spinCausedBy.post(new Runnable() {
            @Override
            public void run() {
                spinCausedBy.setOnItemSelectedListener(new CausedBySelectedListener());
            }
        });

        isFaultOfCarrierOrDriver.setChecked(mRowServiceIncident.getBoolean(isFaultOfCarrierOrDriver.getTag().toString()));

        // For a new incident, fault defaults to yes when the default cause is a driver, owner or
        // carrier, and to no otherwise.
        if (MODE == MODE_NEW) {
            switch (strCausedBy) {
                case "D":
                    // Driver
                case "O":
                    // Owner
                case "C":
                    // Carrier
                    isFaultOfCarrierOrDriver.setChecked(true);
                    break;
                default:
                    isFaultOfCarrierOrDriver.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Must run after setupDisplay, because enableLinkedFields reads the caused-by lists and
     * spinner. Fields are enabled first, then narrowed to those the caused-by code uses, then
     * locked by permission. This order lets the permission denials override everything else.
     */
    private void setupEdit()
    {
        setTitle("Service Incident");
        ActivityCompat.invalidateOptionsMenu(this);

        setFieldsEnabled(true);
        enableLinkedFields();
        setEditPermissions();
    }

    /**
     * Each row in the "servicefail" deny list names one column in "item". The loop compares that
     * name with every view's tag and locks the view that matches. continue skips the remaining
     * comparisons after a match, and rows naming no view here are ignored.
     */
    private void setEditPermissions(){
        List<TableRow> table =  ContextWrapper.META.getTableEditDenies("servicefail");
        for (TableRow row: table) {
            if (row.getString("item").equals( editDelayCode.getTag().toString())){
                this.editDelayCode.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editComment.getTag().toString())){
                this.editComment.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( spinStatus.getTag().toString())){
                this.spinStatus.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( isReportable.getTag().toString())){
                this.isReportable.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( isNotReportable.getTag().toString())){
                this.isNotReportable.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( spinCausedBy.getTag().toString())){
                this.spinCausedBy.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( editDriverId.getTag().toString())){
                this.editDriverId.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editCarrierId.getTag().toString())){
                this.editCarrierId.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editUserId.getTag().toString())){
                this.editUserId.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editName.getTag().toString())){
                this.editName.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editTerminalId.getTag().toString())){
                this.editTerminalId.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( isFaultOfCarrierOrDriver.getTag().toString())){
                this.isFaultOfCarrierOrDriver.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( isNotFaultOfCarrierOrDriver.getTag().toString())){
                this.isNotFaultOfCarrierOrDriver.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( editMinutesLate.getTag().toString())){
                this.editMinutesLate.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editOperationsUser.getTag().toString())){
                this.editOperationsUser.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editDriverManager.getTag().toString())){
                this.editDriverManager.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editTractor.getTag().toString())){
                this.editTractor.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editTrailer.getTag().toString())){
                this.editTrailer.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editDispatcher.getTag().toString())){
                this.editDispatcher.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editBillTo.getTag().toString())){
                this.editBillTo.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( isApptRequired.getTag().toString())){
                this.isApptRequired.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( isNotApptRequired.getTag().toString())){
                this.isNotApptRequired.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( isReviewRequired.getTag().toString())){
                this.isReviewRequired.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( isNotReviewRequired.getTag().toString())){
                this.isNotReviewRequired.setEnabled(false);
                continue;
            }
            if (row.getString("item").equals( editReviewedBy.getTag().toString())){
                this.editReviewedBy.setDisplayMode();
                continue;
            }
            if (row.getString("item").equals( editReviewedDate.getTag().toString())){
                this.editReviewedDate.setDisplayMode();
                continue;
            }
        }

    }

    /**
     * Runs when the user changes caused-by. It clears all five linked fields and then restores
     * only the one the new code uses, taking its value from the stored row rather than from text
     * typed before. For example, switching to "C" empties the driver field and refills the carrier
     * field with the saved carrier value. Fault is reset to yes, and set to no for "U", "E" and
     * "K". A code with no case leaves every linked field empty.
     */
    private void setLinkedFields()
    {
        String causedBy = mCausedByDBValues.get(spinCausedBy.getSelectedItemPosition());

        editDriverId.setText("");
        editCarrierId.setText("");
        editUserId.setText("");
        editName.setText("");
        editTerminalId.setText("");

        isFaultOfCarrierOrDriver.setChecked(true);

        switch (causedBy){
            case "D":
                //Driver
            case "O":
                //Owner
                editDriverId.setText(mRowServiceIncident.getString(editDriverId.getTag().toString()));
                break;
            case "C":
                //Carrier
                editCarrierId.setText(mRowServiceIncident.getString(editCarrierId.getTag().toString()));
                break;
            case "U":
                //User
                editUserId.setText(mRowServiceIncident.getString(editUserId.getTag().toString()));
                isFaultOfCarrierOrDriver.setChecked(false);
                break;
            case "E":
                //Customer
                editName.setText(mRowServiceIncident.getString(editName.getTag().toString()));
                isFaultOfCarrierOrDriver.setChecked(false);
                break;
            case "K":
                //Dock
                editTerminalId.setText(mRowServiceIncident.getString(editTerminalId.getTag().toString()));
                isFaultOfCarrierOrDriver.setChecked(false);
                break;
        }
    }

    /**
     * Selections are ignored while viewing. In edit or new mode, a change refreshes both the
     * values and the enabled state of the linked fields.
     */
    private class CausedBySelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (MODE == MODE_VIEW)
                return;

            setLinkedFields();
            enableLinkedFields();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Disables the five linked fields and the fault toggle, then unlocks only what the current
     * code needs. "D"/"O" unlock driver and fault, "C" unlocks carrier and fault, "U" unlocks
     * user, "E" unlocks name, and "K" unlocks terminal. So fault can be changed only when a
     * driver, owner or carrier is blamed.
     */
    private void enableLinkedFields()
    {
        String causedBy = mCausedByDBValues.get(spinCausedBy.getSelectedItemPosition());

        editDriverId.setEnabledMode(false);
        editCarrierId.setEnabledMode(false);
        editUserId.setEnabledMode(false);
        editName.setEnabledMode(false);
        editTerminalId.setEnabledMode(false);
        isFaultOfCarrierOrDriver.setEnabled(false);

        switch (causedBy){
            case "U":
                //User
                editUserId.setEnabledMode(true);
                break;
            case "D":
                //Driver
            case "O":
                //Owner
                isFaultOfCarrierOrDriver.setEnabled(true);
                editDriverId.setEnabledMode(true);
                isFaultOfCarrierOrDriver.setEnabled(true);
                break;
            case "C":
                //Carrier
                editCarrierId.setEnabledMode(true);
                isFaultOfCarrierOrDriver.setEnabled(true);
                break;
            case "E":
                //Customer
                editName.setEnabled(true);
                break;
            case "K":
                //Dock
                editTerminalId.setEnabledMode(true);
                break;
        }
    }

    /**
     * Each pair is linked in both directions so that either toggle can reach its mate.
     */
    private void setupToggles()
    {
        // Define the "toggle mates", one group per toggle
        isReportable.addCompanionToggle(isNotReportable);
        isNotReportable.addCompanionToggle(isReportable);

        isFaultOfCarrierOrDriver.addCompanionToggle(isNotFaultOfCarrierOrDriver);
        isNotFaultOfCarrierOrDriver.addCompanionToggle(isFaultOfCarrierOrDriver);

        isApptRequired.addCompanionToggle(isNotApptRequired);
        isNotApptRequired.addCompanionToggle(isApptRequired);

        isReviewRequired.addCompanionToggle(isNotReviewRequired);
        isNotReviewRequired.addCompanionToggle(isReviewRequired);
    }

    /**
     * When nothing has changed, edit mode returns to the stored view and new mode closes.
     * Otherwise the user must confirm discarding. getChanges forces hasChanged to true in new
     * mode, so cancelling a new incident always shows the dialog.
     */
    private void cancelEdit()
    {
        if(getChanges() == null)
            return;
        boolean hasChanged = (boolean)getChanges().get("hasChanged");
        if(!hasChanged) {
            if (MODE == MODE_EDIT) {
                setupDisplay();
                MODE = MODE_VIEW;
            } else if (MODE == MODE_NEW) {
                finish();
            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceIncidentActivity.this,R.style.McLeod_Dialogs);
            String strMessage = getResources().getString(R.string.cancel_message);
            builder.setMessage(strMessage);
            builder.setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id){
                            if (MODE == MODE_EDIT) {
                                MODE = MODE_VIEW;
                                setupDisplay();
                            } else if (MODE == MODE_NEW) {
                                finish();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id){
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Builds one self-closing servicefail element. In edit mode it carries the id plus only the
     * attributes whose view value differs from the stored row, and hasChanged records whether any
     * differed. For example, editing only the comment yields the id and the comment's tag
     * attribute. New mode writes every editable attribute, adds the copied stop and movement
     * fields, and sets hasChanged to true.
     */
    private HashMap<String, Object> getChanges()
    {
        boolean hasChanged = false;
        StringBuilder strXml = new StringBuilder("<servicefail ");

        if(MODE != MODE_NEW && !Util.isEmptyString(mRowServiceIncident.getString("id"))){
            strXml.append("id=\"").append(mRowServiceIncident.getString("id")).append("\" ");
        }

        // In new mode the delay code is written without setting hasChanged, which does not matter
        // because new mode sets it to true later.
        if(MODE != MODE_NEW && Util.hasChanged(mRowServiceIncident.getString(editDelayCode.getTag().toString()), editDelayCode.getText().toString()))
        {
            XmlHelper.getEditTextXmlForUpdate(strXml,editDelayCode);
            hasChanged = true;
        }else if(MODE == MODE_NEW){
            XmlHelper.getEditTextXmlForUpdate(strXml,editDelayCode);
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(editComment.getTag().toString()), editComment.getText().toString()))
        {
            XmlHelper.getEditTextXmlForUpdate(strXml,editComment);
            hasChanged = true;
        }

        // The status code is taken from the DB-values array at the spinner position and escaped
        // before it is placed in the attribute.
        String strStatus = (Arrays.asList(mResources.getStringArray(R.array.service_incident_status_db_values))).get(spinStatus.getSelectedItemPosition());
        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(spinStatus.getTag().toString()),strStatus))
        {
            strXml.append(spinStatus.getTag().toString());
            strXml.append("=")
                    .append("\"").append(XmlHelper.protectSpecialCharacters(strStatus)).append("\" ");
            hasChanged = true;
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getBoolean(isReportable.getTag().toString()),isReportable.isChecked()))
        {
            XmlHelper.getBooleanYesNoToggleXmlForUpdate(strXml,isReportable);
            hasChanged = true;
        }

        // The code comes from the filtered list, so its position matches what the user sees.
        String strCausedByDBValue = mCausedByDBValues.get(spinCausedBy.getSelectedItemPosition());
        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(spinCausedBy.getTag().toString()),strCausedByDBValue))
        {
            strXml.append(spinCausedBy.getTag().toString());
            strXml.append("=")
                    .append("\"").append(XmlHelper.protectSpecialCharacters(strCausedByDBValue)).append("\" ");
            hasChanged = true;
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(editDriverId.getTag().toString()),editDriverId.getText().toString()))
        {
            XmlHelper.getEditTextXmlForUpdate(strXml, editDriverId);
            hasChanged = true;
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(editCarrierId.getTag().toString()),editCarrierId.getText().toString()))
        {
            XmlHelper.getEditTextXmlForUpdate(strXml, editCarrierId);
            hasChanged = true;
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(editUserId.getTag().toString()),editUserId.getText().toString()))
        {
            XmlHelper.getEditTextXmlForUpdate(strXml, editUserId);
            hasChanged = true;
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(editName.getTag().toString()),editName.getText().toString()))
        {
            XmlHelper.getEditTextXmlForUpdate(strXml, editName);
            hasChanged = true;
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getString(editTerminalId.getTag().toString()),editTerminalId.getText().toString()))
        {
            XmlHelper.getEditTextXmlForUpdate(strXml, editTerminalId);
            hasChanged = true;
        }

        if(MODE == MODE_NEW || Util.hasChanged(mRowServiceIncident.getBoolean(isFaultOfCarrierOrDriver.getTag().toString()),isFaultOfCarrierOrDriver.isChecked()))
        {
            XmlHelper.getBooleanYesNoToggleXmlForUpdate(strXml, isFaultOfCarrierOrDriver);
            hasChanged = true;
        }
        
        // A new incident also carries context from the default row returned by the new-incident
        // request: string and date fields only when they are non-empty, and both booleans always
        // as Y or N.
        if(MODE == MODE_NEW){
            String[] strValues = new String[] {
                    "entered_user_id",
                    "order_id",
                    "movement_id",
                    "stop_id",
                    "stop_no",
                    "stop_type",
                    "minutes_late",
                    "operations_user" ,
                    "fleet_manager",
                    "tractor_id",
                    "trailer_id",
                    "dispatcher_user_id",
                    "customer_id"
            };
            strXml = getExistingStringsXml(strValues, strXml);


            String[] strDateValues = new String[] {
                    "entered_date",
                    "actual_arrival",
                    "actual_departure",
                    "sched_arrive_early",
                    "sched_arrive_late"
            };
            strXml = getExistingDatesXml(strDateValues, strXml);

            String[] strBooleanValues = new String[] {
                    "appt_required",
                    "review_reqd"
            };
            strXml = getExistingBooleansXml(strBooleanValues, strXml);
            hasChanged = true;
        }

        // Closes the element. Attributes accumulated above each end with a trailing space.
        strXml.append("/>");

        // Callers read "hasChanged" as a Boolean and "xml" as a String and cast both.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("hasChanged",hasChanged);
        hashMap.put("xml",strXml.toString());

        return hashMap;
    }

    /**
     * Appends name="value" for each listed column that is non-empty in the current row, and
     * returns the same builder it was given.
     */
    private StringBuilder getExistingStringsXml(String[] strFields, StringBuilder strXml) {
        for (String strField : strFields) {
            if (!Util.isEmptyString(mRowServiceIncident.getString(strField))) {
                strXml.append(strField + "=\"");
                strXml.append(mRowServiceIncident.getString(strField)).append("\" ");
            }
        }
        return strXml;
    }

    /**
     * Same as the string version, but uses the row's date-time string form both for the empty
     * check and for the value.
     */
    private StringBuilder getExistingDatesXml(String[] strFields, StringBuilder strXml) {
        for (String strField : strFields) {
            if (!Util.isEmptyString(mRowServiceIncident.getDateTimeAsString(strField))) {
                strXml.append(strField + "=\"");
                strXml.append(mRowServiceIncident.getDateTimeAsString(strField)).append("\" ");
            }
        }
        return strXml;
    }

    /**
     * Unlike the other two helpers, this always writes every field, as "Y" when true and "N"
     * otherwise.
     */
    private StringBuilder getExistingBooleansXml(String[] strFields, StringBuilder strXml) {
        for (String strField : strFields) {
            strXml.append(strField + "=\"");
            strXml.append((mRowServiceIncident.getBoolean(strField)) ? "Y" : "N").append("\" ");
        }
        return strXml;
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false. Position 0 of
     * the status and caused-by spinners counts as "nothing selected". After that, the linked field
     * for the chosen cause must be filled. For example, cause "K" with an empty terminal stops
     * with "You must select a Terminal."
     */
    private boolean dataValid()
    {
        String causedBy = mCausedByDBValues.get(spinCausedBy.getSelectedItemPosition());

        if(Util.isEmptyString(editDelayCode.getText().toString())){
            Toast.makeText(this,"You must select a Delay Code.",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(Util.isEmptyString(editComment.getText().toString())){
            Toast.makeText(this,"You must enter Comments.",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(spinStatus.getSelectedItemPosition() == 0){
            Toast.makeText(this,"You must select a Status.",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(spinCausedBy.getSelectedItemPosition() == 0){
            Toast.makeText(this,"You must select a Caused By type.",Toast.LENGTH_SHORT).show();
            return false;
        }
        switch (causedBy){
            case "D":
                // Driver
            case "O":
                // Owner
                if(Util.isEmptyString(editDriverId.getText().toString())){
                    Toast.makeText(this,"You must select a Driver.",Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case "C":
                // Carrier
                if(Util.isEmptyString(editCarrierId.getText().toString())){
                    Toast.makeText(this,"You must select a Carrier.",Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case "U":
                // User
                if(Util.isEmptyString(editUserId.getText().toString())){
                    Toast.makeText(this,"You must select a User.",Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case "E":
                // Customer
                if(Util.isEmptyString(editName.getText().toString())){
                    Toast.makeText(this,"You must enter a Name.",Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case "K":
                // Dock
                if(Util.isEmptyString(editTerminalId.getText().toString())){
                    Toast.makeText(this,"You must select a Terminal.",Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * MODE is left as it is until the server confirms the save, so a failed save keeps the form
     * editable. When no values changed, the screen returns to view mode without contacting the
     * server.
     */
    private void saveServiceIncident()
    {
        if(!dataValid())
            return;
        HashMap<String, Object> hashMap = getChanges();
        if(hashMap == null)
        {
            setupDisplay();
            return;
        }
        boolean hasChanged = (boolean)hashMap.get("hasChanged");
        if(!hasChanged) {
            Toast.makeText(this, "No values have changed.",Toast.LENGTH_SHORT).show();
            MODE = MODE_VIEW;
            setupDisplay();
            return;
        }

        String xml = (String) hashMap.get("xml");
        new SaveServiceIncidentTask().execute(xml);
    }

    /**
     * Fetches /movements/{id} through the cached GET. Only a response that starts with an XML
     * declaration is parsed, and the first row becomes the result. Any other response text is kept
     * for the failure toast. On failure nothing is displayed and the mode is not changed.
     */
    private class GetMovementTask extends AsyncTask<String, Void, RowMovement>
    {
        private String mResponse;

        @Override
        protected void onPreExecute()
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(String... movementIds)
        {
            try
            {
                String strUrl = "/movements/" + movementIds[0];
                String strResponse = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler, strUrl, null);
                if (!Util.isEmptyString(strResponse) && strResponse.startsWith("<?xml"))
                {
                    List<?> movements = new OneRingParser().parseDataSet(strResponse, RowMovement.class);
                    if (!movements.isEmpty())
                        return (RowMovement) movements.get(0);
                }
                mResponse = strResponse;
            }
            catch (Exception ex)
            {
                Log.e(Util.getTag(), "Unable to get movement.", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowMovement rm)
        {
            mProgressBar.setVisibility(View.GONE);

            if(rm == null)
            {
                Toast.makeText(ServiceIncidentActivity.this, "Unable to get movement. " + mResponse, Toast.LENGTH_LONG).show();
                return;
            }

            mRowMovement = rm;

            // Edit mode fills the form and then unlocks it. New mode needs server defaults first,
            // so it starts that task. View mode only fills the form.
            if (MODE == MODE_EDIT)
            {
                setupDisplay();
                setupEdit();
            }
            else if(MODE == MODE_NEW)
            {
                new GetDefaultServiceIncidentTask().execute();
            }
            else
            {
                setupDisplay();
            }
        }
    }

    /**
     * Asks /serviceFailures/new for a template incident for this stop. A non-empty body with a
     * status below 400 is parsed, and its first row replaces mRowServiceIncident and the intent
     * extra. Errors are only logged. Afterward the form is shown in edit state only if some
     * incident row is available.
     */
    private class GetDefaultServiceIncidentTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(ServiceIncidentActivity.this, "", "Getting default values...");
        }

        @Override
        protected Void doInBackground(Void... args)
        {
            try
            {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("stopId", mRowStop.getString("id"));

                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/serviceFailures/new", params);

                if(!request.isBodyEmpty())
                {
                    if (request.code() < 400)
                    {
                        ServiceIncidentParser parser = new ServiceIncidentParser(ServiceIncidentParser.SERVICE_INCIDENT_DETAIL);
                        List<TableRow> serviceIncidents = parser.parseDataSet(request.body());
                        if (!(serviceIncidents.size() <= 0))
                        {
                            mRowServiceIncident = serviceIncidents.get(0);
                            getIntent().putExtra("serviceIncident", mRowServiceIncident);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e(Util.getTag(), "Unable to get default values", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void empty)
        {
            mProgressDialog.dismiss();

            if(mRowServiceIncident != null) {
                setupDisplay();
                setupEdit();
            }
            else
                Toast.makeText(ServiceIncidentActivity.this, "Could not get default values.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the XML to the create or update endpoint, chosen by MODE. The task returns three
     * outcomes: true on a status below 400, false with the server body kept as the message, or
     * null when an exception was caught, including an empty body.
     */
    private class SaveServiceIncidentTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog mProgressDialog;
        private String mMessage = "";

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(ServiceIncidentActivity.this, "", "Updating Service Incident...");
        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            try
            {
                HttpRequest request;
                if (MODE == MODE_NEW)
                    request = TmsHttpRequest.put(getApplicationContext(), "/serviceFailures/create", args[0]);
                else
                    request = TmsHttpRequest.put(getApplicationContext(), "/serviceFailures/update", args[0]);

                if(request.isBodyEmpty())
                    throw new Exception("Service Incident could not be received from the server.");

                if(request.code() < 400){
                    ServiceIncidentParser parser = new ServiceIncidentParser(ServiceIncidentParser.SERVICE_INCIDENT_DETAIL);
                    List<TableRow> result = parser.parseDataSet(request.body());
                    if(!(result.size() <= 0))
                    {
                        // The saved row becomes the new baseline, so the setupDisplay call after
                        // success shows the server's values.
                        mRowServiceIncident = result.get(0);
                        getIntent().putExtra("serviceIncident", mRowServiceIncident);
                    }
                    return true;
                }
                mMessage = request.body();
                return false;
            }
            catch (Exception e)
            {
                Log.e(Util.getTag(getApplicationContext()), "Unable to create, update or reload service incident", e);
                return null;
            }
        }

        /**
         * mMessage starts empty, so the null outcome falls through to the generic toast and only a
         * server error body is shown directly.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            mProgressDialog.dismiss();
            if(result != null && result){
                // Captured before MODE is reset, because the "added" toast depends on the original
                // mode.
                boolean bNew = MODE == MODE_NEW;
                MODE = MODE_VIEW;
                setupDisplay();
                if(bNew)
                    Toast.makeText(ServiceIncidentActivity.this,"Service Incident added successfully.",Toast.LENGTH_SHORT).show();
                // Returns the entered values to the caller. Linked IDs are included only when
                // non-empty, and the carrier id is sent under "payeeId".
                Intent resultIntent = new Intent();
                resultIntent.putExtra("code", editDelayCode.getText().toString());
                resultIntent.putExtra("comments", editComment.getText().toString());
                resultIntent.putExtra("causedByType", mCausedByDBValues.get(spinCausedBy.getSelectedItemPosition()));
                if (!Util.isEmptyString(editDriverId.getText().toString()))
                    resultIntent.putExtra("driverId", editDriverId.getText().toString());
                if (!Util.isEmptyString(editCarrierId.getText().toString()))
                    resultIntent.putExtra("payeeId", editCarrierId.getText().toString());
                if (!Util.isEmptyString(editUserId.getText().toString()))
                    resultIntent.putExtra("userId", editUserId.getText().toString());
                if (!Util.isEmptyString(editName.getText().toString()))
                    resultIntent.putExtra("name", editName.getText().toString());
                if (!Util.isEmptyString(editTerminalId.getText().toString()))
                    resultIntent.putExtra("terminalId", editTerminalId.getText().toString());
                resultIntent.putExtra("isReportable", isReportable.isChecked());
                resultIntent.putExtra("faultOfCarrierOrDriver", isFaultOfCarrierOrDriver.isChecked());
                setResult(RESULT_OK, resultIntent);
                finish();
            }else if(!mMessage.isEmpty()) {
                Toast.makeText(ServiceIncidentActivity.this, mMessage, Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(ServiceIncidentActivity.this, "Unable to reload Service Incident. Please requery  manually.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends DELETE to /serviceFailures/{id}. A non-null response with a status below 400 counts as
     * success, and exceptions count as failure. On success the activity returns RESULT_OK with no
     * extras and finishes.
     */
    private class DeleteServiceIncidentTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(ServiceIncidentActivity.this, "", "Deleting Service Incident...");
        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            try
            {
                String strUrl = "/serviceFailures/" + args[0];
                HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), strUrl, null);
                if (request != null && request.code() < 400)
                    return true;

                return false;
            }
            catch (Exception e)
            {
                Log.e(Util.getTag(), "Unable to delete Service Incident", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mProgressDialog.dismiss();
            if(result){
                Toast.makeText(ServiceIncidentActivity.this,"Service Incident deleted successfully.",Toast.LENGTH_SHORT).show();
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            }else
                Toast.makeText(ServiceIncidentActivity.this,"Unable to delete Service Incident, please try again later.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends POST with no body to /serviceFailures/{id}/approve. It uses the same success rule as
     * delete, and on success it also returns RESULT_OK with no extras and finishes.
     */
    private class ApproveServiceIncidentTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(ServiceIncidentActivity.this, "", "Approving Service Incident...");
        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            try
            {
                String strUrl = "/serviceFailures/" + args[0] + "/approve";
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), strUrl, null);
                if (request != null && request.code() < 400)
                    return true;
                else
                    return false;
            }
            catch (Exception e)
            {
                Log.e(Util.getTag(), "Unable to approve Service Incident", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mProgressDialog.dismiss();
            if(result){
                Toast.makeText(ServiceIncidentActivity.this,"Service Incident approved successfully.", Toast.LENGTH_SHORT).show();
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            }else
                Toast.makeText(ServiceIncidentActivity.this, "Unable to approve Service Incident, please try again later.",Toast.LENGTH_LONG).show();
        }
    }
}
