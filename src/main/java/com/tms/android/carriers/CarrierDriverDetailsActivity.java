/*
 * Shows one carrier driver record in display, edit or add mode and sends changes to the server.
 * onCreate reads the mode and a serialized row from the intent. setupDisplay copies the row's
 * columns into the views, keyed by each view's tag, and turns editing on or off. The options menu
 * shows Send and Cancel while editing and Edit and Delete otherwise, and each action either
 * reloads the views or starts a background task. The create, update and delete tasks share
 * mProgressDialog and, on success, return RESULT_OK and close the screen; the default-record task
 * fills mRow for a new driver instead.
 */
package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CarrierDriverParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.util.HashMap;
import java.util.Map;

public class CarrierDriverDetailsActivity extends LmeActivity {

	// Screen modes passed in the "mode" intent extra
	private static final int MODE_ADD = 0;
	private static final int MODE_EDIT = 1;
	private static final int MODE_DISPLAY = 2;

    /**
     * Row being shown; null until the intent supplies one or, in add mode, until
     * GetDefaultRecordTask returns. The active toggles' listeners write into it directly.
     */
    private TableRow mRow;
    /**
     * Passed to the base class's setContentView together with the layout.
     */
    public final String functionalArea = "M";
	@BindView(R.id.isActive) YesNoToggle isActive;
	@BindView(R.id.isNotActive) YesNoToggle isNotActive;
	@BindView(R.id.driverName) CustomEdit driverName;
	@BindView(R.id.cellPhoneNumber) CustomEdit cellPhoneNumber;
	@BindView(com.tms.android.mcleod2015.R.id.emailAddress) CustomEdit emailAddress;
	@BindView(R.id.tractorNumber) CustomEdit tractorNumber;
	@BindView(R.id.notes) CustomEdit notes;
	/**
	 * Shared by the four tasks: each onPreExecute assigns it and its onPostExecute dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	// Active value of mRow when Edit was chosen, put back on Cancel:
	private boolean mSavedActive;
	/**
	 * Current screen mode, holding one of the three constants above; every method reads it to
	 * decide editability, menu items and which request to send.
	 */
	private static int MODE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrier_driver_details, false, functionalArea);
		ButterKnife.bind(this);
		
		// Defaults to display mode when the caller passes no mode.
		MODE = getIntent().getIntExtra("mode", MODE_DISPLAY);
		// May be null; the title then falls back to the generic text.
		mRow = (TableRow)getIntent().getSerializableExtra("row");
		if (this.getSupportActionBar() != null) {
			// With a row, the title is its driver_name value followed by " Detail".
			this.getSupportActionBar().setTitle((mRow != null) ? mRow.getString("driver_name") + " " + "Detail": "Driver " + "Detail");
		}
		
		// Pairs the two toggles and installs their listeners before any values are loaded into
		// them.
		setupToggles();
		// Add mode fetches a default row from the server first; display mode fills the views from
		// the intent's row straight away.
		if (MODE == MODE_DISPLAY) {
			setupDisplay();
		} else if (MODE == MODE_ADD) {
			setupAdd();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_cancel_edit_delete, menu);
        
        // Add and edit both count as editing: Send and Cancel are shown, Edit and Delete hidden.
        // Display mode is the reverse.
        boolean editMode = ((MODE == MODE_ADD) || (MODE == MODE_EDIT));
        
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
				case R.id.menu_send:
					if (!editMode) {
						item.setVisible(false);
					}
					break;
				case R.id.menu_cancel:
					if (!editMode) {
						item.setVisible(false);
					}
					break;
				case R.id.menu_edit:
					if (editMode) {
						item.setVisible(false);
					}
					break;
				case R.id.menu_delete:
					if (editMode) {
						item.setVisible(false);
					}
					break;
			}
		}
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Re-read from the intent; only the Delete branch uses it, to show no confirmation when
		// the screen was opened without a row.
		TableRow row = (TableRow)getIntent().getSerializableExtra("row");
		switch (item.getItemId()) {
			case R.id.menu_send: {
				verifyAndPost();
				break;
			}
			case R.id.menu_cancel: {
				// Reloads every field from mRow, so text typed since entering edit mode is
				// overwritten. The toggles wrote into mRow, so an edit's is undone first.
				if (MODE == MODE_EDIT && mRow != null) {
					mRow.setBoolean(isActive.getTag().toString(), mSavedActive);
				}
				// After Cancel the screen returns to display mode, even if it was opened for
				// adding.
				MODE = MODE_DISPLAY;
				setupDisplay();
				// Rebuilds the menu so onCreateOptionsMenu swaps the visible items for the new
				// mode.
				invalidateOptionsMenu();
				break;
			}
			case R.id.menu_edit: {
				MODE = MODE_EDIT;
				if (mRow != null) {
					// Remembered so Cancel can undo what the toggle listeners write into mRow
					// while editing.
					mSavedActive = mRow.getBoolean(isActive.getTag().toString());
				}
				// Runs with MODE_EDIT now, which enables the fields and reloads them from mRow.
				setupDisplay();
				invalidateOptionsMenu();
				break;
			}
			case R.id.menu_delete: {
				if (row != null) {
					// The Yes button starts DeleteCarrierDriverTask through dialogClickListener.
					new AlertDialog.Builder(this)
					.setMessage("Delete driver?")
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener)
					.show();
				}
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Driver name and cell phone are both required; email, tractor number and notes may be blank.
	 * The XML is built on the UI thread before the task starts, and the mode picks create or
	 * update. In display mode nothing is sent.
	 */
	private void verifyAndPost() {
		String errorMessage = "";
		if (Util.isEmptyString(driverName.getText().toString()) || Util.isEmptyString(cellPhoneNumber.getText().toString())) {
			errorMessage = "Driver name" + " " + "and " + "cell phone number" + " " + "are both required to save a driver.";
		}
		if (!errorMessage.isEmpty()) {
			Toast.makeText(CarrierDriverDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
		} else {
			if (MODE == MODE_ADD) {
				new CreateCarrierDriverTask().execute(getPostXml());
			} else if (MODE == MODE_EDIT) {
				new UpdateCarrierDriverTask().execute(getPostXml());
			}
		}
	}
	
	/**
	 * Sends the driver XML as a PUT to /carrierDriver/update, with the current user's type master
	 * code as the carrierId query parameter. Any status below 400 counts as success.
	 */
	class UpdateCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
		private String mMessage = "";
		/**
		 * Stays 0 when the request throws, so the log then shows HTTP [0].
		 */
		private int mCode = 0;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Updating driver...");
		}
		@Override
		protected Boolean doInBackground(final String... params) {
			try {
				String xml = params[0];
				Map<String, String> query = new HashMap<String, String>();
				query.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
				HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/carrierDriver/update", query, xml);
				mMessage = request.body();
				mCode = request.code();
		        // For a status of 400 or above, the body kept in mMessage is shown in the error
		        // toast.
		        return request.code() < 400;
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to update carrier driver", e);
			}
			// Reached only after an exception. mMessage is then still empty, so the toast reads
			// "Could not update driver: []."
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				Util.hideSoftKeyboard(CarrierDriverDetailsActivity.this);
				// Reports RESULT_OK to the calling screen before closing.
				CarrierDriverDetailsActivity.this.setResult(RESULT_OK);
				CarrierDriverDetailsActivity.this.finish();
			} else {
				String message = "Could not update driver";
				message += ": [" + mMessage + "].";
				Toast.makeText(CarrierDriverDetailsActivity.this, message, Toast.LENGTH_LONG).show();
				Log.e(Util.getTag(getApplicationContext()), "UpdateCarrierDriverTask: HTTP [" + mCode + "]: [" + mMessage + "]");
			}
		}
	}
	
	/**
	 * Same flow as UpdateCarrierDriverTask, against /carrierDriver/create. The XML has no id,
	 * because getPostXml leaves it out in add mode.
	 */
	class CreateCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
		private String mMessage = "";
		private int mCode = 0;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Creating driver...");
		}
		@Override
		protected Boolean doInBackground(final String... params) {
			try {
				String xml = params[0];
				Map<String, String> query = new HashMap<String, String>();
				query.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
				// Sent as a PUT, the same as the update.
				HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/carrierDriver/create", query, xml);
				mMessage = request.body();
				mCode = request.code();
		        return request.code() < 400;
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to create carrier driver", e);
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				Util.hideSoftKeyboard(CarrierDriverDetailsActivity.this);
				CarrierDriverDetailsActivity.this.setResult(RESULT_OK);
				CarrierDriverDetailsActivity.this.finish();
			} else {
				String message = "Could not create driver";
				message += ": [" + mMessage + "].";
				Toast.makeText(CarrierDriverDetailsActivity.this, message, Toast.LENGTH_LONG).show();
				Log.e(Util.getTag(getApplicationContext()), "CreateCarrierDriverTask: HTTP [" + mCode + "]: [" + mMessage + "]");
			}
		}
	}
	
	/**
	 * Builds a single self-closing carrier_driver element. In edit mode it starts with id and
	 * carrier_id attributes, then has whatever XmlHelper appends for each of the five text fields
	 * and the active toggle, and ends with "/>".
	 */
	private String getPostXml() {
		StringBuilder xml = new StringBuilder("<carrier_driver ");
        // Add mode leaves out the id; edit and display modes include mRow's id.
        if ((MODE != MODE_ADD) && (mRow != null)) {
            xml.append("id=\"").append(mRow.getString("id")).append("\" ");
        }
        xml.append("carrier_id=\"").append(RowUsers.getCurrentUser().getTypeMasterCode()).append("\" ");
        XmlHelper.getEditTextXmlForUpdate(xml, driverName);
        XmlHelper.getEditTextXmlForUpdate(xml, cellPhoneNumber);
        XmlHelper.getEditTextXmlForUpdate(xml, emailAddress);
        XmlHelper.getEditTextXmlForUpdate(xml, tractorNumber);
        XmlHelper.getEditTextXmlForUpdate(xml, notes);
        XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isActive);
        xml.append("/>");
        return xml.toString();
	}
	
	
	
	/**
	 * The views are filled only once the default row arrives.
	 */
	private void setupAdd() {
		new GetDefaultRecordTask().execute();
	}
	
	/**
	 * Each view's tag is the column name in mRow. While mRow is null, only the enabled state is set.
	 */
	private void setupDisplay() {
		if (MODE == MODE_DISPLAY) {
			setFieldsEnabled(false);
		} else {
			setFieldsEnabled(true);
		}
		if (mRow == null) {
			return;
		}
		isActive.setChecked(mRow.getBoolean(isActive.getTag().toString()));
		driverName.setText(mRow.getString(driverName.getTag().toString()));
		cellPhoneNumber.setText(mRow.getString(cellPhoneNumber.getTag().toString()));
		emailAddress.setText(mRow.getString(emailAddress.getTag().toString()));
		tractorNumber.setText(mRow.getString(tractorNumber.getTag().toString()));
		notes.setText(mRow.getString(notes.getTag().toString()));
	}
	/**
	 * Both toggles are switched together because each is the other's companion. The text fields
	 * use CustomEdit's setEnabledMode.
	 */
	private void setFieldsEnabled(boolean isEnabled) {
		isActive.setEnabled(isEnabled);
		isNotActive.setEnabled(isEnabled);
		driverName.setEnabledMode(isEnabled);
		cellPhoneNumber.setEnabledMode(isEnabled);
		emailAddress.setEnabledMode(isEnabled);
		tractorNumber.setEnabledMode(isEnabled);
		notes.setEnabledMode(isEnabled);
	}
	/**
	 * Sends DELETE /carrierDriver/{id} with the id passed to execute. Unlike create and update, a
	 * failure shows a fixed message rather than the server body.
	 */
	private class DeleteCarrierDriverTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Deleting" + " " + "driver" + "...");
		}
		@Override
		protected Boolean doInBackground(final String... params) {
			try {
				HttpRequest request = TmsHttpRequest.delete(getApplicationContext(), "/carrierDriver/" + params[0], null);
				// A null request counts as failure.
				return (request != null) && (request.code() < 400);
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to delete carrier driver", e);
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				Util.hideSoftKeyboard(CarrierDriverDetailsActivity.this);
				CarrierDriverDetailsActivity.this.setResult(RESULT_OK);
				CarrierDriverDetailsActivity.this.finish();
			} else {
				String displayMessage = "Could not remove driver, please try again later.";
				Toast.makeText(CarrierDriverDetailsActivity.this, displayMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Fetches a default driver record from /carrierDriver/new and parses it into a TableRow. An
	 * empty body, a status of 400 or above, a null parse result or an exception all return null.
	 */
	private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(CarrierDriverDetailsActivity.this, "", "Getting default information...");
		}
		@Override
		protected TableRow doInBackground(final Void... params) {
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carrierDriver/new", null);
				String body = request.body();
				// An empty body skips parsing even when the status is below 400.
				if (!body.isEmpty() && (request.code() < 400)) {
					CarrierDriverParser parser = new CarrierDriverParser();
					TableRow row = parser.parseDataSet(body);
					if (row != null) {
						return row;
					}
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get default carrier driver record", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(TableRow result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// The default record becomes mRow, so later toggle changes and getPostXml read
				// from it.
				mRow = result;
				setupDisplay();
				setFieldsEnabled(true);
				return;
			}
			// On failure mRow stays null and the views are not filled.
			Toast.makeText(CarrierDriverDetailsActivity.this, "Could not get default driver details.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Handles both buttons of the delete confirmation; No only closes the dialog.
	 */
	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					// Passes mRow's id as the path segment of the DELETE.
					new DeleteCarrierDriverTask().execute(mRow.getString("id"));
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};
	/**
	 * Links isActive and isNotActive as companions in both directions. Both listeners store
	 * isActive's checked state in mRow under isActive's tag, whichever toggle fired, and each
	 * listener marks its own toggle as changed.
	 */
	private void setupToggles() {
		isActive.addCompanionToggle(isNotActive);
		isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mRow != null) {
					mRow.setBoolean(isActive.getTag().toString(), isActive.isChecked());
				}
				isActive.setHasChanged(true);
			}
		});
		isNotActive.addCompanionToggle(isActive);
		isNotActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mRow != null) {
					mRow.setBoolean(isActive.getTag().toString(), isActive.isChecked());
				}
				isNotActive.setHasChanged(true);
			}
		});
	}
}
