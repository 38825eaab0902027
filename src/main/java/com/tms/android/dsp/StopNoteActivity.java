/*
 * Shows one stop note and, unless it is opened in view mode, lets the user choose a comment type
 * and enter the comment. It then hands the note, or a delete request, back to the launching screen
 * as the activity result. onCreate reads the "note" and "mode" extras and either locks the fields
 * or enables them. getTypePosition and getTypeCode translate between the two-letter comment_type
 * code and the spinner index, so display, change detection and saving all use the same mapping.
 * Save validates the input, copies changed fields into mTableRow through getChanges and returns
 * the note with the launcher's "position" extra echoed back.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomEdit;

public class StopNoteActivity extends LmeActivity {

    @BindView(R.id.toolbar)		                Toolbar mToolbar;
    @BindView(R.id.noteType)                    Spinner spinType;
    @BindView(R.id.stopNote)                    CustomEdit editNote;

    public final String functionalArea = "D";
	/**
	 * Static, so one value is shared by all instances of this activity; it is set from the "mode"
	 * extra, where 2 (the default) means view only and 0 means add.
	 */
	static int MODE;
	
	/**
	 * The note being shown and edited; getChanges writes into it and saveChanges returns it as the
	 * "result" extra.
	 */
	private TableRow mTableRow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_note, false, "D");

        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

		Intent intent = getIntent();
		// Needs the launching intent to carry extras; the "note" entry may be absent, which leaves
		// mTableRow null.
		mTableRow = (TableRow) intent.getExtras().getSerializable("note");
		MODE = intent.getIntExtra("mode", 2);

		// Mode 2 locks the fields, and mode 0 with no note starts an empty row; every other case
		// shows the existing note and then unlocks it for editing.
		if (MODE == 2)			// VIEW
			setupDisplay();
		else if (MODE == 0 && mTableRow == null) {	// ADD, called from the +
			mTableRow = new TableRow();
			setupAdd();
		} else {
			setupDisplay();
			setupAdd();
		}
	}
	
	private void setupDisplay() {
		setFieldsEnabled(false);
        spinType.setSelection(getTypePosition());
        editNote.setText(mTableRow.getString("comments"));
	}

    private void setFieldsEnabled(boolean enabled) {
        spinType.setEnabled(enabled);
        editNote.setEnabledMode(enabled);
    }

    private void setupAdd() {
        setFieldsEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_cancel_delete, menu);
		// Reads the mode from the intent again; in view mode the whole group is hidden, so send,
		// cancel and delete are all unavailable.
		if (getIntent().getIntExtra("mode", 2) == 2) 
			menu.setGroupVisible(R.id.menuGroup_all, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_send) {
			saveChanges();
		} else if (itemId == R.id.menu_cancel) {
			cancelEdit();
		} else if (itemId == R.id.menu_delete) {
            deleteRecord();
		}
		return true;
	}

	private void saveChanges() {
		// Index 0 has no code in getTypeCode, so it counts as no type chosen.
		if (spinType.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "A comment type must be selected to save this record.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isEmptyString(editNote.getText().toString())) {
			Toast.makeText(this, "A comment must be entered to save this record.", Toast.LENGTH_SHORT).show();
			return;
		}
		// The change flag is ignored, so the note is returned even when nothing was edited.
		getChanges();
		Intent intent = new Intent();
		intent.putExtra("result", mTableRow);
		// Echoed unchanged so the list screen knows which entry to replace, or that it should
		// append when the value is "new".
		intent.putExtra("position", getIntent().getStringExtra("position"));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * With no differences it finishes without setting a result, so the caller receives
	 * RESULT_CANCELED. Otherwise a dialog lets the user either discard the edits and close, or
	 * dismiss the dialog and keep editing.
	 */
	private void cancelEdit() {
		// Compares the edits with mTableRow without writing them, to decide whether to ask
		// before closing.
		boolean changed = Util.hasChanged(getTypePosition(), spinType.getSelectedItemPosition())
				|| Util.hasChanged(mTableRow.getString("comments"), editNote.getText().toString());
		if (!changed)
			finish();
		else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
			alertBuilder.setMessage(getResources().getString(R.string.cancel_message));
	        alertBuilder
	                .setCancelable(true)
	                .setPositiveButton(getResources().getString(R.string.menu_discard),
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(
	                                    DialogInterface dialog,
	                                    int whichButton) {
	                                StopNoteActivity.this.finish();
	                            }
	                        }
	                )
	                .setNegativeButton(getResources().getString(R.string.menu_cancel),
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(
	                                    DialogInterface dialog,
	                                    int whichButton) {
	                                dialog.dismiss();
	                            }
	                        }
	                );
	        alertBuilder.show();
		}
	}
	
	/**
	 * Stamps the table name and "__name" on every call, then copies only the fields that differ
	 * from the row and reports whether any did. Example: a row with comment_type "OC" (position 2)
	 * and the spinner on 4 stores "BC" and returns true.
	 */
	private boolean getChanges() {
        boolean changed = false;
        mTableRow.setTableName("stop_note");
        mTableRow.put("__name", "stopNotes");

        if (Util.hasChanged(getTypePosition(), spinType.getSelectedItemPosition())) {
            mTableRow.put("comment_type", getTypeCode());
            changed = true;
        }
        if (Util.hasChanged(mTableRow.getString("comments"), editNote.getText().toString())) {
            mTableRow.put("comments", editNote.getText().toString());
            changed = true;
        }

		return changed;
	}

	
	/**
	 * After confirmation it returns "delete" plus the echoed "position", and the list screen
	 * removes the entry at that index. Dismissing the dialog leaves the screen open.
	 */
	private void deleteRecord() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        alertBuilder.setMessage(getResources().getString(R.string.cancel_message));
        alertBuilder
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.menu_discard),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                Intent intent = new Intent();
                                intent.putExtra("delete", true);
                                intent.putExtra("position", getIntent().getStringExtra("position"));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                )
                .setNegativeButton(getResources().getString(R.string.menu_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                            }
                        }
                );
        alertBuilder.show();
    }

    /**
     * Matches case-insensitively, so "dc" and "DC" both give 1; a null row, a missing code or any
     * other code gives 0, the no-type entry.
     */
    private int getTypePosition() {
        if (mTableRow == null) return 0;
        String type = mTableRow.getString("comment_type");
        if ("DC".equalsIgnoreCase(type)) {
            return 1;
        } else if ("OC".equalsIgnoreCase(type)) {
            return 2;
        } else if ("HC".equalsIgnoreCase(type)) {
            return 3;
        } else if ("BC".equalsIgnoreCase(type)) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of getTypePosition for indexes 1 to 4, always returning the upper-case code; any
     * other index yields an empty string.
     */
    private String getTypeCode() {
        if (spinType == null) return "";
        switch (spinType.getSelectedItemPosition()) {
            case 1:
                return "DC";
            case 2:
                return "OC";
            case 3:
                return "HC";
            case 4:
                return "BC";
            default:
                return "";
        }
    }

}
