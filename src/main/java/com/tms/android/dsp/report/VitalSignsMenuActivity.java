/*
 * Shows a two-button menu that opens the asset and the brokerage daily snapshot profile screens.
 * Both buttons are tinted with the vital-signs app-bar colour. A button is hidden when permission
 * metadata exists and refuses its panel; otherwise it gets a click listener. Pressing back returns
 * to the LoadMaster screen on a cleared task.
 */
package com.tms.android.dsp.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.views.SubMenuButton;

public class VitalSignsMenuActivity extends LmeActivity {
	public final String functionalArea = "R";
	
	@BindView(R.id.assetvitalSigns)
	SubMenuButton btnVitalSigns;
	@BindView(R.id.brokerageVitalSigns)
	SubMenuButton btnBrokerageVitalSigns;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vital_signs_menu, false, functionalArea);
		ButterKnife.bind(this);
		// Both buttons read this one colour, so they always match each other.
		int backColor = getResources().getColor(R.color.appBarColorRapidAlertVitalSigns);
		btnVitalSigns.setIcon(R.attr.menuIconVitalSign);
		btnVitalSigns.setBackgroundColor(backColor);
		btnVitalSigns.setTextColor(Color.WHITE);
		btnBrokerageVitalSigns.setIcon(R.attr.menuIconBrokVitalSign);
		btnBrokerageVitalSigns.setBackgroundColor(backColor);
		btnBrokerageVitalSigns.setTextColor(Color.WHITE);
		// Both listeners share this intent. Each click sets its target class just before starting,
		// so whichever button was pressed last decides the destination.
		final Intent buttonIntent = new Intent();

		// If ContextWrapper.META is null, no permission check runs: the button stays visible and
		// gets its listener.
		if (ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDailySnapshot")) {
			btnVitalSigns.setVisibility(View.GONE);
		}
		else{
			btnVitalSigns.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonIntent.setClass(getApplicationContext(), DailySnapshotProfileActivity.class);
					startActivity(buttonIntent);
				}
			});
		}

		// Uses the same rule as the asset button, checked against the brokerage panel name.
		if (ContextWrapper.META != null && !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot")) {
			btnBrokerageVitalSigns.setVisibility(View.GONE);
		}
		else{
			btnBrokerageVitalSigns.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonIntent.setClass(getApplicationContext(), DailyBrokProfileActivity.class);
					startActivity(buttonIntent);
				}
			});
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent intent = new Intent(this, LoadMaster.class);
		// CLEAR_TOP removes any activities stacked above an existing LoadMaster, so back lands on
		// that screen instead of stacking a new copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
