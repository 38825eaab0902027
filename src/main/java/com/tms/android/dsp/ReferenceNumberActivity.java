/*
 * Shows one reference number row of a stop and, outside view mode, lets the user edit or delete it
 * and hands the outcome back to the caller. onCreate reads the mode, the stop and the row from the
 * intent, then fills and enables the fields through setupDisplay and setupAdd before wiring the
 * two send-to-driver toggles. The menu leads to saveChanges, cancelEdit or deleteRecord.
 * saveChanges and cancelEdit both go through getChanges, which compares each field with the row
 * and writes what differs. A save returns the row under "result" and a delete returns a "delete"
 * flag, each with the "position" extra passed back as it came in.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.general.LmeActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class ReferenceNumberActivity extends LmeActivity {

	/**
	 * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
	 * the current intent's mode.
	 */
	static int MODE;
	public final String functionalArea = "D";
	
	@BindView(com.tms.android.R.id.toolbar) Toolbar mToolbar;
	@BindView(com.tms.android.R.id.qualifier) CustomThumbEdit editQualifier;
	@BindView(com.tms.android.R.id.referenceNumber) CustomEdit editReferenceNumber;
	@BindView(R.id.weight) CustomEdit editWeight;
	@BindView(R.id.pieces) CustomEdit editPieces;
	@BindView(com.tms.android.R.id.isSendToDriver) YesNoToggle isSendToDriver;
	@BindView(com.tms.android.R.id.isNotSendToDriver) YesNoToggle isNotSendToDriver;

	private RowStop mRowStop;
	/**
	 * The row being shown and edited. It arrives as "refno", is replaced by an empty row when
	 * adding, and is the object returned as "result" on save.
	 */
	private TableRow mRefno;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.activity_reference_number, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		
		//Get the mode from the intent (0 = add, 2 = view)
		MODE = getIntent().getIntExtra("mode", 2);
		mRowStop = (RowStop) getIntent().getSerializableExtra("data");
		// This is null when the list's add menu starts this screen, since that intent carries no
		// "refno".
		mRefno = (TableRow) getIntent().getExtras().getSerializable("refno");
		
		//Dispatch to set up methods based on mode (add|edit|view)
		if (MODE == 2)
			setupDisplay();
		else if (MODE == 0  &&  mRefno == null) {
			// Adding a new row starts from an empty TableRow so getChanges has a row to write
			// into.
			mRefno = new TableRow();
			setupAdd();
		}
		else {
			// Any other case, such as mode 0 with an existing row, first shows the row's values
			// and disables the fields, then setupAdd turns them back on for editing.
			setupDisplay();
			setupAdd();
		}

		// Called after the setup methods, so the setChecked calls made there run before these
		// listeners exist and don't set the changed flag.
		setupToggles();
		
    }

    /**
     * Registers each toggle as the other's companion. A checked change on either toggle sets the
     * changed flag on isSendToDriver.
     */
    private void setupToggles(){
    	
    	isSendToDriver.addCompanionToggle(isNotSendToDriver);
    	isSendToDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(CompoundButton toggle, boolean newValue) {

				isSendToDriver.setHasChanged(true);
			}
		});

		isNotSendToDriver.addCompanionToggle(isSendToDriver);
    	isNotSendToDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(CompoundButton toggle, boolean newValue) {

				isSendToDriver.setHasChanged(true);
			}
		});
    }

    /**
     * Copies the row's values into the fields and leaves them read-only. Weight is written only
     * when the row has one, while pieces is written even when empty. One of the two toggles is
     * checked, chosen by send_to_driver.
     */
    private void setupDisplay() {

		
		if (!Util.isEmptyString(mRefno.getString("__referenceQualDescr")))
			//Description exists: display it together with the abbreviation
			editQualifier.setText(
					getString(com.tms.android.R.string.colon_seperator, mRefno.getString("reference_qual"), mRefno.getString("__referenceQualDescr")));
		else
			//No description exists: just display abbreviation
			editQualifier.setText(mRefno.getString("reference_qual"));

		editReferenceNumber.setText(mRefno.getString("reference_number"));
		if ( !Util.isEmptyString(mRefno.getString("weight")) )
			editWeight.setText(mRefno.getString("weight"));
		if ( mRefno.getBoolean("send_to_driver") ) 
			isSendToDriver.setChecked(true);
		else
			isNotSendToDriver.setChecked(true);
		editPieces.setText(mRefno.getString("pieces"));
		//Since we're in view mode, disable all children
		setFieldsEnabled(false);
    	
    }
    
    /**
     * Enables all fields for editing. The check below only looks at isSendToDriver, so a row
     * already shown as "Yes" keeps "Yes" and one shown as "No" keeps "No".
     */
    private void setupAdd() {
    	setFieldsEnabled(true);
    	//Default send to driver to "No"
    	if (!isSendToDriver.isChecked())
    		isNotSendToDriver.setChecked(true);
    }
    
    /**
     * Switches the four text fields between edit and display mode and enables or disables both
     * toggles, so view and edit setup each cover every input.
     */
    private void setFieldsEnabled(boolean enabled) {
    	
    	isSendToDriver.setEnabled(enabled);
    	isNotSendToDriver.setEnabled(enabled);
    	
    	if (enabled) {
    		editQualifier.setEditMode();
    		editReferenceNumber.setEditMode();
    		editWeight.setEditMode();
    		editPieces.setEditMode();
    	}
    	else {
    		editQualifier.setDisplayMode();
    		editReferenceNumber.setDisplayMode();
    		editWeight.setDisplayMode();
    		editPieces.setDisplayMode();
    	}
    	
    }
    /**
     * Reads the mode from the intent rather than MODE, with the same default of 2, and hides the
     * whole send, cancel and delete group in view mode.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.tms.android.R.menu.send_cancel_delete, menu);
		//Hide all menu items in view mode
		if (getIntent().getIntExtra("mode", 2) == 2)
			menu.setGroupVisible(com.tms.android.R.id.menuGroup_all, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == com.tms.android.R.id.menu_cancel)
			cancelEdit();
		else if (itemId == com.tms.android.R.id.menu_delete)
			deleteRecord();
		else if (itemId == com.tms.android.R.id.menu_send)
			saveChanges();
		// True is returned for every item, whether or not it matched one of the three ids.
		return true;
	}

	/**
	 * A blank qualifier or reference number stops the save with a short toast and keeps the screen
	 * open. Otherwise getChanges writes the edits into mRefno, which goes back as "result" with
	 * the caller's "position" string: "new" for an added row, or the list index as text.
	 */
	private void saveChanges() {
		
		//If qualifier is missing, display a message warning the user that qualifier can't be blank
		if (Util.isEmptyString(editQualifier.getText().toString())) {
			Toast.makeText(this, "A qualifier code must be selected to save this record.", Toast.LENGTH_SHORT).show();
			return;
		}
		//If ref no is missing, display a message warning the user that ref no can't be blank
		if (Util.isEmptyString(editReferenceNumber.getText().toString())) {
			Toast.makeText(this, "A reference number must be entered to save this record.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		getChanges();
		
		Intent intent = new Intent();
		intent.putExtra("result", mRefno);
		intent.putExtra("position", getIntent().getStringExtra("position"));
		setResult(Activity.RESULT_OK, intent);

		finish();
	}
	
    /**
     * Finishes without a result when nothing differs from the row; otherwise asks first. The
     * discard button finishes without setting a result, and the cancel button only closes the
     * dialog and leaves the edits on screen.
     */
    private void cancelEdit() {
		// The changes are looked for in a copy, so the row keeps its values if editing goes on.
		TableRow original = mRefno;
		mRefno = (TableRow) original.clone();
		boolean hasChanged = getChanges();
		mRefno = original;
		if (!hasChanged)
			//Nothing has changed, we're done here
			finish();
		else {
			//Warn user that changes will be lost
			AlertDialog.Builder builder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
			builder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));
			
			builder.setCancelable(true)
			.setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			})
			.setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Compares each field with the row through Util.hasChanged, writes only the ones that differ
	 * and reports whether any did. send_to_driver is compared as a boolean but stored as "Y" or
	 * "N". Example: changing only pieces from 3 to 4 puts "4" under "pieces", sets the table name
	 * to reference_number and returns true.
	 */
	private boolean getChanges() {
		
		boolean hasChanged = false;
		
		//See if values have changed and write values to the row if they have
		if (Util.hasChanged(mRefno.getString("reference_qual"), editQualifier.getText().toString())) {
			mRefno.put("reference_qual", editQualifier.getText().toString());
			hasChanged = true;
		}
		if (Util.hasChanged(mRefno.getString("reference_number"), editReferenceNumber.getText().toString())) {
			mRefno.put("reference_number", editReferenceNumber.getText().toString());
			hasChanged = true;
		}
		if (Util.hasChanged(mRefno.getString("weight"), editWeight.getText().toString())) {
			mRefno.put("weight", editWeight.getText().toString());
			hasChanged = true;
		}
		if (Util.hasChanged(mRefno.getString("pieces"), editPieces.getText().toString())) {
			mRefno.put("pieces", editPieces.getText().toString());
			hasChanged = true;
		}
		if (Util.hasChanged(mRefno.getBoolean("send_to_driver").booleanValue(), isSendToDriver.isChecked())) {
			mRefno.put("send_to_driver", isSendToDriver.isChecked() ? "Y" : "N");
			hasChanged = true;
		}
		
		if (hasChanged)
			mRefno.setTableName("reference_number");
		
		// __name is added even when nothing changed, so every saved row carries
		// "referenceNumbers", the same key the list activity reads from the stop's child rows.
		if (!mRefno.containsKey("__name"))
			mRefno.put("__name", "referenceNumbers");

		return hasChanged;
		
	}
	
    /**
     * Asks for confirmation with the same message and button texts as cancelEdit. Confirming
     * returns a "delete" flag and the caller's "position" so the list can drop that row; the
     * cancel button just closes the dialog.
     */
    private void deleteRecord() {
		
		//Ask the user to confirm before deleting the record
		AlertDialog.Builder builder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
		builder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));
		
		builder.setCancelable(true)
		.setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent();
				intent.putExtra("delete", true);
				intent.putExtra("position", getIntent().getStringExtra("position"));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		})
		.setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
		
	}
}
