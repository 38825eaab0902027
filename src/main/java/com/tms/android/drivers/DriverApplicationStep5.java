/*
 * Fragment for the owner-operator step of the driver application form. onCreateView inflates the
 * layout, binds the views, links the yes/no toggles, and defaults the answer to "not owner
 * operator". It then hides or shows the tractor rows to match that answer. bindDataFields copies
 * the answer and every tractor field into applicationRecord, the record it shares with the other
 * steps through setRowDriverApplication and getRowDriverApplication.
 */
package com.tms.android.drivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tms.android.R;
import com.tms.android.lib.LmeUtil;
import com.tms.android.models.RowDriverApplication;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class DriverApplicationStep5 extends DriverApplicationStep
{
	/**
	 * mainLayout is resolved from a different R class than most views; it is the container that
	 * setRowVisibility searches for tractor rows.
	 */
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;
	@BindView(R.id.isOwnerOperator) YesNoToggle isOwnerOperator;
	@BindView(R.id.isNotOwnerOperator) YesNoToggle isNotOwnerOperator;
	@BindView(R.id.lblYourTractor) TextView tvYourTractor;
	@BindView(R.id.manufacturer) CustomEdit editManufacturer;
	@BindView(R.id.manufacturerType) CustomEdit editType;
	@BindView(R.id.modelYear) CustomEdit editModelYear;
	@BindView(R.id.wheelBase) CustomEdit editWheelBase;
	@BindView(R.id.fifthWheel) CustomEdit editFifthWheel;
	@BindView(R.id.rearEndRatio) CustomEdit editRearEndRatio;
	@BindView(R.id.maxRPM) CustomEdit editMaxRPM;
	@BindView(com.tms.android.mcleod2015.R.id.weight) CustomEdit editWeight;

	/**
	 * Kept so onDestroy can release the bound views.
	 */
	Unbinder unbinder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_driver_application_step_5, container, false);
		
		unbinder = ButterKnife.bind(this, view);
		
		// Each toggle is registered as the other's companion, in both directions.
		isOwnerOperator.addCompanionToggle(isNotOwnerOperator);
		isNotOwnerOperator.addCompanionToggle(isOwnerOperator);
		isNotOwnerOperator.setChecked(true);

		// Only the owner-operator toggle drives visibility; the rows follow its checked state on
		// every change.
		isOwnerOperator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setTractorFieldsVisibility(buttonView.isChecked());
			}
		});
		
		// The default was set before this listener existed, so the initial visibility has to be
		// applied by hand.
		setTractorFieldsVisibility(isOwnerOperator.isChecked());

		return view;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The null check covers a fragment destroyed before onCreateView ever bound its views.
		if (unbinder != null) unbinder.unbind();
	}
	
	@Override
	public void setRowDriverApplication(RowDriverApplication application)
	{
		applicationRecord = application;
	}
	
	@Override
	public RowDriverApplication getRowDriverApplication()
	{
		return applicationRecord;
	}
	
	/**
	 * The label is toggled directly. Each tractor row is found by the string form of its edit
	 * field's tag. Every one of these CustomEdit views must carry a tag, or getTag().toString()
	 * throws a NullPointerException.
	 */
	private void setTractorFieldsVisibility(boolean isVisible)
	{
		tvYourTractor.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		LmeUtil.setRowVisibility(mViewGroup, editManufacturer.getTag().toString(), isVisible);
		LmeUtil.setRowVisibility(mViewGroup, editType.getTag().toString(), isVisible);
		LmeUtil.setRowVisibility(mViewGroup, editModelYear.getTag().toString(), isVisible);
		LmeUtil.setRowVisibility(mViewGroup, editWheelBase.getTag().toString(), isVisible);
		LmeUtil.setRowVisibility(mViewGroup, editFifthWheel.getTag().toString(), isVisible);
		LmeUtil.setRowVisibility(mViewGroup, editRearEndRatio.getTag().toString(), isVisible);
		LmeUtil.setRowVisibility(mViewGroup, editMaxRPM.getTag().toString(), isVisible);
		LmeUtil.setRowVisibility(mViewGroup, editWeight.getTag().toString(), isVisible);
	}

	@Override
	public void bindDataFields()
	{
		// Without a record nothing is written, and the entered values stay only in the views.
		if (applicationRecord != null)
		{
			// Owner operator checked gives "O"; otherwise "C". The tractor fields below are
			// written whether or not their rows are visible.
			applicationRecord.setString("driver_type", isOwnerOperator.isChecked() ? "O" : "C");
			applicationRecord.setString("tractor_manufact", editManufacturer.getText().toString());
			applicationRecord.setString("tr_type", editType.getText().toString());
			applicationRecord.setString("yearmodel", editModelYear.getText().toString());
			applicationRecord.setString("wheelbase", editWheelBase.getText().toString());
			applicationRecord.setString("fifth_hgt", editFifthWheel.getText().toString());
			applicationRecord.setString("rearend", editRearEndRatio.getText().toString());
			applicationRecord.setString("maxrpm", editMaxRPM.getText().toString());
			applicationRecord.setString("tr_weight", editWeight.getText().toString());
		}
	}
}
