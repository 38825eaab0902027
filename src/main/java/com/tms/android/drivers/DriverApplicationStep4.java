package com.tms.android.drivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tms.android.R;
import com.tms.android.models.RowDriverApplication;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

// ----------------------------------------------------------------------------------------------------
// DriverApplicationStep4
// ----------------------------------------------------------------------------------------------------
public class DriverApplicationStep4 extends DriverApplicationStep {

    // Edit controls
    @BindView(R.id.isHazmat) YesNoToggle isHazmat;
    @BindView(R.id.isNotHazmat) YesNoToggle isNotHazmat;
    @BindView(R.id.isDoublesTriples) YesNoToggle isDoublesTriples;
    @BindView(R.id.isNotDoublesTriples) YesNoToggle isNotDoublesTriples;
    @BindView(R.id.isTanks) YesNoToggle isTanks;
    @BindView(R.id.isNotTanks) YesNoToggle isNotTanks;
    @BindView(R.id.numberOfLicenses) CustomEdit editNumLicenses;
    @BindView(R.id.assignment) Spinner spinAssignment;
    @BindView(R.id.monthsExperience) CustomEdit editMonthExperience;

    // Unbinder ButterKnife references when the Fragment is destroyed
    Unbinder unbinder;

    // -----
    // onCreateView
    // -----
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Inflate our View.  Calling ButterKnife.bind to bind Butter Knife annotations with
        // Fragment's content view.
        View fragmentView = inflater.inflate( R.layout.fragment_driver_application_step_4, container, false );
        // Must run before the toggles below are used, because the fields are null until bound.
        this.unbinder = ButterKnife.bind( this, fragmentView );
        //add radio button
        this.isHazmat.addCompanionToggle( this.isNotHazmat );
        // Each pair is linked from both sides so either toggle can act on its partner.
        this.isNotHazmat.addCompanionToggle( this.isHazmat );
        this.isDoublesTriples.addCompanionToggle( this.isNotDoublesTriples );
        this.isNotDoublesTriples.addCompanionToggle( this.isDoublesTriples );
        this.isTanks.addCompanionToggle( this.isNotTanks );
        this.isNotTanks.addCompanionToggle( this.isTanks );

        // All three questions start on "no". An untouched form records hazmat, doubles and
        // tanks_endorsement as false.
        this.isNotHazmat.setChecked(Boolean.TRUE);
        this.isNotDoublesTriples.setChecked(Boolean.TRUE);
        this.isNotTanks.setChecked(Boolean.TRUE);
        // Return fragment's content view
        return fragmentView;

    }

    // -----
    // onDestroy
    // -----
    @Override
    public void onDestroy(){

        // Superclass cleanup
        super.onDestroy();

        // Destroy ButterKnife
        if( this.unbinder != null ){
            // Guards only the never-bound case. unbind() throws if called twice.
            this.unbinder.unbind();
        }

    }

    // -----
    // setRowDriverApplication
    // -----
    /**
     * Saves a reference to the RowDriverApplication for this Step.
     *
     * @param applicationRecord a RowDriverApplication to save a reference to.
     */
    @Override
    public void setRowDriverApplication( RowDriverApplication applicationRecord ){

        this.applicationRecord = applicationRecord;

    }

    // -----
    // getRowDriverApplication
    // -----
    /**
     * Returns the RowDriverApplication for this Step.
     *
     * @return applicationRecord a RowDriverApplication instance that encapsulates the DriverApplication DB table.
     */
    @Override
    public RowDriverApplication getRowDriverApplication(){

        return this.applicationRecord;

    }

    // -----
    // bindDataFields
    // -----

    /**
     * Binds the data fields from the UI controls to the RowDriverApplication.
     * This method should bind only the data fields
     * that appear on the fragment associated with this DriverApplicationStep.
     */
    @Override
    public void bindDataFields(){

        // Step 4 fields
        if( this.applicationRecord != null ){

            // Nothing is written unless step 1 has created the record. Only the "yes" toggles are
            // read.
            this.applicationRecord.setBoolean( "hazmat", this.isHazmat.isChecked());
            this.applicationRecord.setBoolean( "doubles", this.isDoublesTriples.isChecked());
            this.applicationRecord.setBoolean( "tanks_endorsement", this.isTanks.isChecked());
            // The license count is stored as raw text with no numeric check. An empty field gives
            // an empty string.
            this.applicationRecord.setString( "licenses", this.editNumLicenses.getText().toString() );
            // getSelectedItem returns null when nothing is selected, which stores null here. The
            // cast throws ClassCastException if the adapter items are not Strings.
            this.applicationRecord.setString( "haultype", (String) this.spinAssignment.getSelectedItem() );
            // Months of experience are stored as typed text, not parsed as a number.
            this.applicationRecord.setString( "experience", this.editMonthExperience.getText().toString() );
        }

    }

}
