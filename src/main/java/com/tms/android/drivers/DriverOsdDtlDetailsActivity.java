/*
 * Shows, creates, edits or deletes one OS&D detail row that belongs to the header row passed in
 * the intent. The intent's mode picks the setup path, and create mode first fetches a server
 * default record. The options menu shows edit and delete while viewing and send and cancel while
 * editing, and each of these is also gated by permission flags. Send builds one XML element from
 * the fields and PUTs it to the create or update endpoint, while delete asks for confirmation and
 * then issues a DELETE. A successful request sets RESULT_OK and finishes. The static MODE and the
 * one shared progress dialog link the UI methods and the three background tasks.
 */
package com.tms.android.drivers;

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
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowOsdHdr;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OsdDetailParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

import java.util.HashMap;

public class DriverOsdDtlDetailsActivity extends LmeDriverActivity {

	/**
	 * Row whose values fill the fields. It comes from the intent or, in create mode, from the
	 * server default, and its "id" is used by update and delete.
	 */
	private TableRow mRowOsdDtl;
	// 0 = create, 1 = edit existing, 2 = view
	public static int MODE;

	/**
	 * Rebuilt from MODE each time the menu is created, and set directly by changeEditMode. It
	 * decides which menu items stay visible.
	 */
	private boolean mEditMode;
	/**
	 * Permission flags are read once in onCreate and are only used to hide menu items.
	 */
	private boolean mIsAllowedToUpdateDetails;
	private boolean mIsAllowedToDeleteDetails;
	/**
	 * Shared by all three tasks: each one shows it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog mProgressDialog;

	private TableRow mRowOsdHdr;
	/**
	 * Captured when delete is chosen so that the dialog listener can pass it to the delete task.
	 */
	private String mOsdDetailId;

	/**
	 * Each field's view tag holds the row column name that setupDisplay reads its value from.
	 */
	@BindView(R.id.upc) CustomEdit editUpc;
	@BindView(com.tms.android.mcleod2015.R.id.description) CustomEdit editDescription;
	@BindView(R.id.cases) CustomEdit editCases;
	@BindView(com.tms.android.mcleod2015.R.id.weight) CustomEdit editWeight;
	@BindView(R.id.osdReasonCode) CustomThumbEdit editOsdReasonCode;

	private final String functionalArea = "M";

	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Only the positive button starts the delete. The negative button just dismisses the
			// dialog.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					new DeleteOsdDtlTask().execute(mOsdDetailId);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_osd_dtl_details, false, functionalArea);
		ButterKnife.bind(this);

		// A missing extra defaults to 2, so the screen opens read-only. MODE is static, so this
		// value replaces whatever an earlier instance left.
		MODE = getIntent().getIntExtra("mode", 2);
		// In create mode the detail row may be absent; GetDefaultRecordTask supplies it later.
		mRowOsdHdr = (TableRow) getIntent().getSerializableExtra("osdHdr");
		mRowOsdDtl = (TableRow) getIntent().getSerializableExtra("osdDtl");
		setTitle("OS&D Details");

		mIsAllowedToUpdateDetails = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonUpdate");
		mIsAllowedToDeleteDetails = ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOSD", "gridDetail:buttonDelete");

		// A mode of 1 in the intent fills the fields from the existing record and unlocks them.
		if (MODE == 2) {
			setupDisplay();
		} else if (MODE == 1) {
			setupEdit();
		} else if (MODE == 0) {
			setupAdd();
		}
	}

	private void setupAdd() {
		// Fields stay empty until the task returns a row, and they remain so if the fetch fails.
		new GetDefaultRecordTask().execute();
	}

	private void setupDisplay() {
		setFieldsEnabled(false);
		editUpc.setText(mRowOsdDtl.getString(editUpc.getTag().toString()));
		editDescription.setText(mRowOsdDtl.getString(editDescription.getTag().toString()));
		editCases.setText(mRowOsdDtl.getString(editCases.getTag().toString()));
		editWeight.setText(mRowOsdDtl.getString(editWeight.getTag().toString()));
		// The reason field shows the combined display string built from the code column and
		// "__reason_desc".
		editOsdReasonCode.setText(Util.getThumbDisplayString(mRowOsdDtl, editOsdReasonCode.getTag().toString(), "__reason_desc"));
	}

	private void setupEdit() {
		setupDisplay();
		setFieldsEnabled(true);
		// Replaces the display string set by setupDisplay with the raw column value, so the
		// editable field holds only the code.
		editOsdReasonCode.setText(mRowOsdDtl.getString(editOsdReasonCode.getTag().toString()));
	}

	private void setFieldsEnabled(boolean enable) {
		editUpc.setEnabledMode(enable);
		editDescription.setEnabledMode(enable);
		editCases.setEnabledMode(enable);
		editWeight.setEnabledMode(enable);
		editOsdReasonCode.setEnabledMode(enable);
	}

	private void verifyAndPost() {
		new CreateOsdDtlTask().execute(getPostXml());
	}

	private String getPostXml() {
		StringBuilder sb = new StringBuilder("<osd_dtl ");
		// The id attribute is written only for an existing row. For example, MODE 1, detail id 7
		// and header id 3 give <osd_dtl id="7" osd_id="3" …field parts…/>.
		if (MODE != 0) {
			sb.append("id=\"");
			sb.append(mRowOsdDtl.getString("id"));
			sb.append("\" ");
		}
		sb.append("osd_id=\"");
		sb.append(mRowOsdHdr.getString("id"));
		sb.append("\" ");
		// Each helper call appends its field's part into the same builder before the closing "/>".
		XmlHelper.getEditTextXmlForUpdate(sb, editUpc);
		XmlHelper.getEditTextXmlForUpdate(sb, editDescription);
		XmlHelper.getEditTextXmlForUpdate(sb, editCases);
		XmlHelper.getEditTextXmlForUpdate(sb, editWeight);
		XmlHelper.getThumbEditXmlForUpdate(sb, editOsdReasonCode);
		sb.append("/>");
		return sb.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		// No menu for a header that is not open.
		if ((mRowOsdHdr != null) && !((RowOsdHdr) mRowOsdHdr).isOpenStatus()) {
			return true;
		}

		inflater.inflate(R.menu.new_edit_delete, menu);

		mEditMode = ((MODE == 0) || (MODE == 1));

		// Visibility rules: in view mode, edit needs update permission and delete needs delete
		// permission. In edit mode, send needs update permission and cancel is always shown.
		for (int i = 0; i < menu.size(); i++) {
			switch (menu.getItem(i).getItemId()) {
				case R.id.menu_edit:
					if ((!mEditMode) && mIsAllowedToUpdateDetails) {
						// Do nothing, this button is allowed.
					} else {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_delete:
					if ((!mEditMode) && mIsAllowedToDeleteDetails) {
						// Do nothing, this button is allowed.
					} else {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_send:
					if (mEditMode && mIsAllowedToUpdateDetails) {
						// Do nothing, this button is allowed.
					} else {
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_cancel:
					if (!mEditMode) {
						menu.getItem(i).setVisible(false);
					}
					break;
				default:
					break;
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_send:
				verifyAndPost();
				break;

			case R.id.menu_edit:
				// MODE is set to 1 first, so changeEditMode skips its 2→1 branch and goes to
				// setupEdit.
				MODE = 1;
				changeEditMode(true);
				break;

			case R.id.menu_delete:
				mOsdDetailId = mRowOsdDtl.getString("id");
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
				builder.setMessage("Delete current OSD Detail record?").setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
				break;

			case R.id.menu_cancel:
				cancelEdit();
				break;

		}
		// Runs after every selection, including ids that no case handles.
		Util.hideSoftKeyboard(this);
		return true;
	}

	private void cancelEdit() {
		// Cancelling a new record closes the screen without a result. Cancelling an edit reloads
		// the fields from mRowOsdDtl, which discards any typed changes.
		if (MODE == 0) {
			finish();
		} else {
			changeEditMode(false);
		}
	}

	private void changeEditMode(boolean isEdit) {
		mEditMode = isEdit;
		// Only the view/edit pair switches here; MODE 0 stays 0, so a new record keeps posting
		// without an id.
		if (MODE == 2 && mEditMode) {
			MODE = 1;
		} else if (MODE == 1 && !mEditMode) {
			MODE = 2;
		}
		// Makes onCreateOptionsMenu run again so the item visibility matches the new mode.
		ActivityCompat.invalidateOptionsMenu(this);
		if (MODE == 2) {
			setupDisplay();
		} else {
			setupEdit();
		}

	}

	private class DeleteOsdDtlTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "",
					"Deleting OS&D detail...");
		}

		@Override
		protected Boolean doInBackground(String... params) {

			HttpRequest result = TmsHttpRequest.delete(getApplicationContext(), "/osd/detail/" + params[0], null);
			// Success means any response with a status below 400; for example, 404 or a null
			// response gives false.
			return (result != null) && (result.code() < 400);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(DriverOsdDtlDetailsActivity.this, "Could not remove OS&D detail, please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private class CreateOsdDtlTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "", "Creating OS&D detail...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Reads MODE at the time the task runs: 0 posts to "/osd/detail/create" and 1 posts to
			// "/osd/detail/update".
			String action = "create";
			if (MODE == 1) {
				action = "update";
			}

			HashMap<String, String> headers = new HashMap<>();
			HttpRequest result = TmsHttpRequest.put(getApplicationContext(), "/osd/detail/" + action, headers, params[0]);
			return (result != null) && (result.code() < 400);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(DriverOsdDtlDetailsActivity.this, "Could not create OS&D detail.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(DriverOsdDtlDetailsActivity.this, "", "Getting default information...");
		}

		@Override
		protected TableRow doInBackground(Void... params) {
			HttpRequest result = null;
			try {
				result = TmsHttpRequest.get(getApplicationContext(), "/osd/detail/new", null);
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "GetDefaultRecordTask: Unable to get record.", e);
			}
			// Server-provided defaults for a new detail. A failed request, an empty body, an error
			// status or an unparsable body all yield null.
			if ((result != null) && !result.isBodyEmpty() && (result.code() < 400)) {
				TableRow row = new OsdDetailParser().parseDataSet(result.body());
				if (row != null) {
					return row;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(TableRow result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// MODE stays 0 here, so getPostXml later omits the id of this default row.
				mRowOsdDtl = result;
				setupDisplay();
				setFieldsEnabled(true);
			} else {
				Toast.makeText(DriverOsdDtlDetailsActivity.this, "Could not get default OS&D details.", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
