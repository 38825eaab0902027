/*
 * Sets mRootResourceId to the carrier base layout before passing the call to LmeActivity's
 * setContentView.
 */
package com.tms.android.drivers;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;

public class LmeCarrierActivity extends LmeActivity {

	@Override
	public void setContentView(int layoutId, boolean hasFab, String functionalArea) {
		mRootResourceId = R.layout.activity_carrier_base;
		super.setContentView(layoutId, hasFab, functionalArea);
	}

}
