/*
 * Makes the stop screen read-only except for the location ID, and copies edits to that field into
 * EdiBillingActivity.bill. setupAddUpdate calls setFieldsEnabled(false), then re-enables
 * editLocationId and watches its focus. verifyRequiredData always returns true.
 */
package com.tms.android.edi;

import android.view.View;

import com.tms.android.dsp.StopActivity;
import com.tms.android.lib.Util;
import com.tms.android.views.CustomEdit;

public class EdiStopActivity extends StopActivity {

	@Override
	protected void setupAddUpdate() {
		setFieldsEnabled(false);
		
		//these fields are enabled...
		editLocationId.setEnabled(true);
		
		//watch for changes
		editLocationId.setOnFocusChangeListener(new EditTextFocusChangeListener());
	}
	
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener
	{
		/**
		 * Remembered when focus arrives and compared when focus leaves.
		 */
		String oldValue = "";

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			String newValue = ((CustomEdit) v).getText().toString();
			// For example, entering with "A1" and leaving with "B2" writes "B2" under the view's
			// tag as the key.
			if (hasFocus)
				oldValue = newValue;
			else if (Util.hasChanged(oldValue, newValue))
				EdiBillingActivity.bill.setString(
					v.getTag().toString(), newValue);
		}
	}

	@Override
	protected boolean verifyRequiredData()
	{
		return true;
	}
}
