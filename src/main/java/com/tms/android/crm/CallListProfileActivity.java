/*
 * Lets the user pick a saved call-list profile, shows its filter values in a form, and sends the
 * edited values back as a filter. The caller passes the profile rows and a starting position in
 * the intent. Choosing a profile copies each row value into the view whose tag names that column.
 * The send menu item builds a new TableRow named call_list_profile from the non-empty fields,
 * again keyed by each view's tag, and returns it as the activity result. The type and
 * responsibility-level spinners hold one-letter codes, which getTypeOfIndex and getTypeOfForIndex
 * convert to and from spinner positions.
 */
package com.tms.android.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CallListProfileActivity extends LmeActivity {

    /**
     * Profile rows from the launching intent. The selection listener indexes this list by spinner
     * position, so its order must match the profile adapter's.
     */
    private ArrayList<TableRow> mProfiles;
    /**
     * Request code checked in onActivityResult; a successful result with this code sets the
     * responsibility-level spinner from the returned letter.
     */
    public static final int RESP_LEVEL_REQUEST = 10;

    @BindView(R.id.profile)
    Spinner spinProfile;
    @BindView(R.id.customerId)          CustomThumbEdit editCustomerId;
    @BindView(R.id.salesManagerId)      CustomThumbEdit editSalesManagerId;
    @BindView(R.id.salespersonId)       CustomThumbEdit editSalespersonId;
    @BindView(R.id.operationsUserId)    CustomThumbEdit editOperationsUserId;
    @BindView(R.id.opportunityId)       CustomThumbEdit editOpportunityId;
    @BindView(R.id.typeOf)              Spinner         spinTypeOf;
    @BindView(R.id.actDays)             CustomEdit      editActDays;
    @BindView(R.id.actType)             CustomThumbEdit editActType;
    @BindView(R.id.prospectTypeId)      CustomThumbEdit editProspectTypeId;
    @BindView(R.id.lastOrderDays)       CustomEdit      editLastOrderDays;
    @BindView(R.id.minValue)            CustomEdit      editMinValue;
    @BindView(R.id.salesStatus)         CustomThumbEdit editSalesStatus;
    @BindView(R.id.zoneId)              CustomThumbEdit editZoneId;
    @BindView(R.id.respLevel)           Spinner         spinRespLevel;
    @BindView(R.id.respCode)            CustomThumbEdit editRespCode;

    public final String functionalArea = "C";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_list_profile, false, functionalArea);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Unchecked cast: the caller must put an ArrayList of TableRow under "data". If the extra
        // is absent, the adapter is never set and the profile spinner stays empty.
        mProfiles = (ArrayList<TableRow>) intent.getSerializableExtra("data");
        int defaultProfile = intent.getIntExtra("defaultPosition", 0);

        ArrayAdapter<TableRow> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mProfiles != null) {
            for (TableRow row : mProfiles)
                adapter.add(row);
            spinProfile.setAdapter(adapter);
        }
        // The listener is attached before the default position is selected, so that profile's
        // values fill the form. defaultPosition falls back to 0 when the caller does not supply
        // it.
        spinProfile.setOnItemSelectedListener(new ProfileSelectedListener());
        spinProfile.setSelection(defaultProfile);

        ArrayAdapter<CharSequence> spinAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setupThumbs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the send item builds and returns the filter, but every item is reported as handled.
        if (item.getItemId() == R.id.menu_report_send) {
            returnFilter();
        }
        return true;
    }

    /**
     * Maps a stored letter to a spinner position: "C" gives 1, "P" gives 2, "B" gives 3, and any
     * other string gives 0, the position treated as no filter. The argument must be non-null,
     * because switching on a null String throws NullPointerException.
     */
    public int getTypeOfIndex(String type) {
        switch (type){
            case "C":
                return 1;
            case "P":
                return 2;
            case "B":
                return 3;
        }
        return 0;
    }

    /**
     * Turns on multi-select for the ten lookup fields; the plain numeric edits and the spinners
     * stay single-value.
     */
    private void setupThumbs() {
        editCustomerId.setMultiSelect(true);
        editSalesManagerId.setMultiSelect(true);
        editSalespersonId.setMultiSelect(true);
        editOperationsUserId.setMultiSelect(true);
        editOpportunityId.setMultiSelect(true);
        editActType.setMultiSelect(true);
        editProspectTypeId.setMultiSelect(true);
        editSalesStatus.setMultiSelect(true);
        editZoneId.setMultiSelect(true);
        editRespCode.setMultiSelect(true);
    }

    /**
     * Blank fields are left out of the row rather than stored empty, so the caller receives only
     * the columns the user filled. Each column name is taken from the view's tag.
     */
    private void returnFilter() {
        TableRow filterRow = new TableRow();
        filterRow.setTableName("call_list_profile");

        if (!Util.isEmptyString(editCustomerId.getText().toString()))
            filterRow.setString(editCustomerId.getTag().toString(), editCustomerId.getText().toString());

        if (!Util.isEmptyString(editSalesManagerId.getText().toString()))
            filterRow.setString(editSalesManagerId.getTag().toString(), editSalesManagerId.getText().toString());

        if (!Util.isEmptyString(editSalespersonId.getText().toString()))
            filterRow.setString(editSalespersonId.getTag().toString(), editSalespersonId.getText().toString());

        if (!Util.isEmptyString(editOperationsUserId.getText().toString()))
            filterRow.setString(editOperationsUserId.getTag().toString(), editOperationsUserId.getText().toString());

        if (!Util.isEmptyString(editOpportunityId.getText().toString()))
            filterRow.setString(editOpportunityId.getTag().toString(), editOpportunityId.getText().toString());

        // Text that is not an int, or that overflows an int, keeps this screen open with a message.
        // The same applies to the last-order days field.
        if (!Util.isEmptyString(editActDays.getText().toString())) {
            try {
                filterRow.setInt(editActDays.getTag().toString(), Integer.parseInt(editActDays.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Act days must be a whole number.", Toast.LENGTH_LONG).show();
                // Returning here skips setResult and finish, so nothing is sent and the values
                // already added to filterRow are dropped.
                return;
            }
        }

        if (!Util.isEmptyString(editActType.getText().toString()))
            filterRow.setString(editActType.getTag().toString(), editActType.getText().toString());

        if (!Util.isEmptyString(editProspectTypeId.getText().toString()))
            filterRow.setString(editProspectTypeId.getTag().toString(), editProspectTypeId.getText().toString());

        if (!Util.isEmptyString(editLastOrderDays.getText().toString())) {
            try {
                filterRow.setInt(editLastOrderDays.getTag().toString(), Integer.parseInt(editLastOrderDays.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Last order days must be a whole number.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (!Util.isEmptyString(editMinValue.getText().toString()))
            filterRow.setDecimal(editMinValue.getTag().toString(), new BigDecimal(editMinValue.getText().toString()));

        if (!Util.isEmptyString(editSalesStatus.getText().toString()))
            filterRow.setString(editSalesStatus.getTag().toString(), editSalesStatus.getText().toString());

        if (!Util.isEmptyString(editZoneId.getText().toString()))
            filterRow.setString(editZoneId.getTag().toString(), editZoneId.getText().toString());

        if (!Util.isEmptyString(editRespCode.getText().toString()))
            filterRow.setString(editRespCode.getTag().toString(), editRespCode.getText().toString());

        // Position 0 adds no filter; other positions are stored as letters, for example position 2
        // becomes "P". This spinner uses the same letter mapping as the type spinner.
        if (spinRespLevel.getSelectedItemPosition() != 0)
            filterRow.setString(spinRespLevel.getTag().toString(), getTypeOfForIndex(spinRespLevel.getSelectedItemPosition()));

        if (spinTypeOf.getSelectedItemPosition() != 0)
            filterRow.setString(spinTypeOf.getTag().toString(), getTypeOfForIndex(spinTypeOf.getSelectedItemPosition()));

        // The caller reads the built row from the "result" extra.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", filterRow);
        setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for RESP_LEVEL_REQUEST is handled. The returned letter selects
        // the matching position, and an unrecognised letter resets the spinner to 0.
        if (resultCode == Activity.RESULT_OK && requestCode == RESP_LEVEL_REQUEST) {
            spinRespLevel.setSelection(getTypeOfIndex(data.getStringExtra("result")));
        }
    }

    /**
     * Inverse of getTypeOfIndex for positions 1 to 3. Any other position yields the empty string,
     * which returnFilter never stores because it skips position 0 first.
     */
    public static String getTypeOfForIndex(int pos) {
        switch (pos){
            case 1:
                return "C";
            case 2:
                return "P";
            case 3:
                return "B";
        }
        return "";
    }

    /**
     * Fills the form from whichever profile the user picks in the profile spinner.
     */
    private class ProfileSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Uses the adapter position as the list index, so mProfiles and the adapter must hold
            // the same rows in the same order.
            TableRow row = mProfiles.get(position);
            String profileId = row.getString("id");
            // A row with an empty id leaves the form unchanged, whatever other values it holds.
            if (!Util.isEmptyString(profileId)) {
                editCustomerId.setText(row.getString(editCustomerId.getTag().toString()));
                editSalesManagerId.setText(row.getString(editSalesManagerId.getTag().toString()));
                editSalespersonId.setText(row.getString(editSalespersonId.getTag().toString()));
                editOperationsUserId.setText(row.getString(editOperationsUserId.getTag().toString()));
                editOpportunityId.setText(row.getString(editOpportunityId.getTag().toString()));
                // The act-days, last-order-days and minimum-value fields are overwritten only when
                // the profile has a value for them. Switching to a profile without one keeps the
                // previous text, whereas the lookup fields are always overwritten.
                if (!Util.isEmptyString(row.getString(editActDays.getTag().toString())))
                    editActDays.setText(row.getString(editActDays.getTag().toString()));
                editActType.setText(row.getString(editActType.getTag().toString()));
                editProspectTypeId.setText(row.getString(editProspectTypeId.getTag().toString()));
                if (!Util.isEmptyString(row.getString(editLastOrderDays.getTag().toString())))
                    editLastOrderDays.setText(row.getString(editLastOrderDays.getTag().toString()));
                if (!Util.isEmptyString(row.getString(editMinValue.getTag().toString())))
                    editMinValue.setText(row.getString(editMinValue.getTag().toString()));
                editSalesStatus.setText(row.getString(editSalesStatus.getTag().toString()));
                editZoneId.setText(row.getString(editZoneId.getTag().toString()));
                editRespCode.setText(row.getString(editRespCode.getTag().toString()));
                // Stored letters become spinner positions; an unrecognised letter selects position
                // 0.
                spinTypeOf.setSelection(getTypeOfIndex(row.getString(spinTypeOf.getTag().toString())));
                spinRespLevel.setSelection(getTypeOfIndex(row.getString(spinRespLevel.getTag().toString())));
            }
        }

        /**
         * An empty selection leaves the form as it is.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
