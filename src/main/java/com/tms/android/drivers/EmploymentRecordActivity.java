/*
 * Edits one employment-history record as a TableRow and hands it back to the calling activity as a
 * result. An existing record arrives in the "data" extra, fills the form in onCreate and enables
 * the delete menu item. Menu choices either cancel, return RESULT_DELETE with the row's position,
 * or check the form and return the filled row with RESULT_OK. The "position" extra is echoed back
 * unchanged, or -1 if it is absent.
 */
package com.tms.android.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.general.LmeActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCity;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.PhoneNumberEdit;

import java.util.Date;

public class EmploymentRecordActivity extends LmeActivity {

	/**
	 * A value of 2 keeps it apart from the platform's RESULT_OK (-1), RESULT_CANCELED (0) and
	 * RESULT_FIRST_USER (1).
	 */
	final static int RESULT_DELETE = 2;
	private final String functionalArea = "M";

	@BindView(com.tms.android.R.id.toolbar)
	Toolbar mToolbar;

	@BindView(com.tms.android.R.id.companyName)
	CustomEdit editCompanyName;
	@BindView(R.id.address)
	CustomEdit editAddress;
	@BindView(com.tms.android.R.id.csz)
	CustomCityEdit editCSZ;
	@BindView(com.tms.android.R.id.phone)
	PhoneNumberEdit editPhone;
	@BindView(com.tms.android.R.id.startDate)
	CustomDateEdit editStartDate;
	@BindView(com.tms.android.R.id.endDate)
	CustomDateEdit editEndDate;
	@BindView(com.tms.android.R.id.reasonForLeaving)
	CustomEdit editReasonForLeaving;
	@BindView(com.tms.android.R.id.numberOfStates)
	CustomEdit editNumberOfStates;
	@BindView(com.tms.android.R.id.positionHeld)
	CustomEdit editPositionHeld;

	private TableRow mTableRow;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.tms.android.R.menu.send_cancel_delete, menu);

		// Find out if this is an edit of an existing record
		boolean isEdit = getIntent().hasExtra("data");

		// Update the menu
		for (int i=0; i < menu.size(); i++) {
			// Delete stays visible only when a record was passed in, since a new record has
			// nothing to delete.
			if (menu.getItem(i).getItemId() == com.tms.android.R.id.menu_delete) {
				if (!isEdit) {
					menu.getItem(i).setVisible(false);
				}
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == com.tms.android.R.id.menu_cancel) {
			cancelEdit();
		} else if (id == com.tms.android.R.id.menu_delete) {
			deleteRecord();
		} else if (id == com.tms.android.R.id.menu_send) {
			submit();
		}

		// Returns true for every item, including ones that match none of the three ids.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.activity_employment_record, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		if (getIntent().hasExtra("data")) {
			mTableRow = (TableRow)getIntent().getSerializableExtra("data");
		}

		// Without a "data" extra, the form starts empty and submit() creates a new row.
		if (mTableRow != null) {
			setupDisplay();
		}
	}

	private void setupDisplay() {
		editCompanyName.setText(mTableRow.getString("employer_name"));
		editAddress.setText(mTableRow.getString("address1"));
		editPhone.setText(mTableRow.getString("phone"));
		editStartDate.setDate(mTableRow.getDate("from_date"));
		editEndDate.setDate(mTableRow.getDate("to_date"));
		editReasonForLeaving.setText(mTableRow.getString("leave_reason"));
		editPositionHeld.setText(mTableRow.getString("position_held"));
		editNumberOfStates.setText(mTableRow.getString("number_states"));

		// The city editor takes a RowCity, so the row's separate city, state and zip columns are
		// copied into one.
		RowCity city = new RowCity();
		city.setString("name", mTableRow.getString("city"));
		city.setString("state_id", mTableRow.getString("state"));
		city.setString("zip_code", mTableRow.getString("zip_code"));
		editCSZ.setCity(city);
	}

	private void cancelEdit() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void deleteRecord() {
		Intent intent = new Intent();
		intent.putExtra("position", getIntent().getIntExtra("position", -1));
		setResult(RESULT_DELETE, intent);
		finish();
	}

	private void submit() {

		// Company name is the only required field; the date order check runs after it.
		if (Util.isEmptyString(editCompanyName.getText().toString())) {
			Toast.makeText(this, "Company Name is required to save this record.", Toast.LENGTH_LONG).show();
			return;
		}

		if (!startDateBeforeEndDate()) {
			Toast.makeText(this, "The start date must be before the end date to save this record.", Toast.LENGTH_LONG).show();
			return;
		}

		if (mTableRow == null) {
			mTableRow = new TableRow();
		}

		// Table name and "__name" are set on every submit, for new and existing rows alike.
		mTableRow.setTableName("driver_emphistory");
		mTableRow.setString("__name", "employments");
		mTableRow.setString("employer_name", editCompanyName.getText().toString());
		mTableRow.setString("address1", editAddress.getText().toString());
		mTableRow.setString("phone", editPhone.getText().toString());

		// A date is written only when one is entered, so an empty field leaves any earlier value
		// in an existing row as it was.
		if (editStartDate.getDate() != null) {
			mTableRow.setDateTime("from_date", editStartDate.getDate());
		}
		if (editEndDate.getDate() != null) {
			mTableRow.setDateTime("to_date", editEndDate.getDate());
		}

		mTableRow.setString("leave_reason", editReasonForLeaving.getText().toString());
		mTableRow.setString("position_held", editPositionHeld.getText().toString());
		mTableRow.setString("number_states", editNumberOfStates.getText().toString());

		// When the city editor returns null, the row's city, zip and state are left unchanged.
		RowCity city = editCSZ.getCity();
		if (city != null) {
			mTableRow.setString("city", city.getCity());
			mTableRow.setString("zip_code", city.getZip());
			mTableRow.setString("state", city.getState());
		}

		Intent intent = new Intent();
		intent.putExtra("result", mTableRow);
		intent.putExtra("position", getIntent().getIntExtra("position", -1));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Passes when either date is missing or the start is not after the end. compareTo < 1 lets
	 * equal dates through, so the same day for both gives 0 and passes.
	 */
	private boolean startDateBeforeEndDate() {
		Date startDate = editStartDate.getDate();
		Date endDate = editEndDate.getDate();

		if ((startDate == null && endDate == null) ||
				(startDate == null || endDate == null)) {
			return true;
		}

		return startDate.compareTo(endDate) < 1;
	}
}
