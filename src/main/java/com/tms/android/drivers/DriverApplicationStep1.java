package com.tms.android.drivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowDriverApplication;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

// ----------------------------------------------------------------------------------------------------
// DriverApplicationStep1
// ----------------------------------------------------------------------------------------------------
public class DriverApplicationStep1 extends DriverApplicationStep {

    // Edit controls
    @BindView(com.tms.android.R.id.firstName) CustomEdit editFirstName;
    @BindView(com.tms.android.R.id.middleInitial) CustomEdit editMiddleInitial;
    @BindView(com.tms.android.R.id.lastName) CustomEdit editLastName;
    @BindView(R.id.address) CustomEdit editAddress;
    @BindView(com.tms.android.R.id.csz) CustomCityEdit editCsz;
    @BindView(com.tms.android.R.id.email) EmailEdit editEmail;
    @BindView(com.tms.android.R.id.homePhone) PhoneNumberEdit editHomePhone;
    @BindView(com.tms.android.R.id.mobilePhone) PhoneNumberEdit editMobilePhone;
    @BindView(com.tms.android.R.id.workPhone) PhoneNumberEdit editWorkPhone;
    @BindView(com.tms.android.R.id.dateOfBirth) CustomDateEdit editDateOfBirth;
    @BindView(com.tms.android.R.id.isUSCitizen) YesNoToggle isUSCitizen;
    @BindView(com.tms.android.R.id.isNotUSCitizen) YesNoToggle isNotUSCitizen;
    @BindView(com.tms.android.R.id.isRightToWork) YesNoToggle isRightToWork;
    @BindView(com.tms.android.R.id.isNotRightToWork) YesNoToggle isNotRightToWork;
    @BindView(com.tms.android.R.id.taxId) CustomEdit editTaxId;

    // Unbinder ButterKnife references when the Fragment is destroyed
    Unbinder unbinder;

    // -----
    // onCreateView
    // -----
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){

        // Inflate our View.  Calling ButterKnife.bind to bind Butter Knife annotations with
        // Fragment's content view.
        View fragmentView = inflater.inflate( com.tms.android.R.layout.fragment_driver_application_step_1, container, false );
        // Binding must happen before any field below is touched, because the bound controls stay
        // null until then. The Unbinder is kept so onDestroy can release them.
        this.unbinder = ButterKnife.bind( this, fragmentView );

        // Disable the CustomCityEdit control for typing
        this.editCsz.setEnabled( false );
        // The thumb is switched back on after setEnabled(false), so the thumb stays usable while
        // typing is off.
        this.editCsz.setThumbEnabled( true );
        //add radio button
        this.isUSCitizen.addCompanionToggle( this.isNotUSCitizen );
        // Each pair is registered from both sides, so either toggle of a pair can act on its
        // partner.
        this.isNotUSCitizen.addCompanionToggle( this.isUSCitizen );
        this.isRightToWork.addCompanionToggle( this.isNotRightToWork );
        this.isNotRightToWork.addCompanionToggle( this.isRightToWork );
        // The form starts on the "no" answers. An untouched form therefore records citizen and
        // right_to_work as false.
        this.isNotUSCitizen.setChecked(Boolean.TRUE);
        this.isNotRightToWork.setChecked(Boolean.TRUE);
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
            // unbind() throws IllegalStateException on a second call. This null check covers only
            // a view that was never bound, not a repeated onDestroy.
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
     * The bindDataFields call may also create a new RowDriverApplication.  This method should bind only the data fields
     * that appear on the fragment associated with this DriverApplicationStep.
     */
    @Override
    public void bindDataFields(){

        // Instantiate a new RowDriverApplication when none is held yet
        if( this.applicationRecord == null ){
            this.applicationRecord = new RowDriverApplication();
        }
        // A record given through setRowDriverApplication is kept, along with any fields written
        // into it. Steps 2 to 4 write only into an existing record and skip the write when it is
        // null, so this step has to be bound first.
        this.applicationRecord.setTableName( "driver_application" );

        // Step 1 fields
        this.applicationRecord.setString( "driver_fname", this.editFirstName.getText().toString() );
        this.applicationRecord.setString( "driver_initial", this.editMiddleInitial.getText().toString() );
        this.applicationRecord.setString( "driver_lname", this.editLastName.getText().toString() );
        this.applicationRecord.setString( "driver_address", this.editAddress.getText().toString() );
        this.applicationRecord.setString( "driver_email", this.editEmail.getText().toString() );
        this.applicationRecord.setString( "driver_phone", this.editHomePhone.getText().toString() );
        this.applicationRecord.setString( "driver_cell_phone", this.editMobilePhone.getText().toString() );
        this.applicationRecord.setString( "driver_work_phone", this.editWorkPhone.getText().toString() );
        // With no date chosen, birth_date is left as it is on the record rather than written as
        // null.
        if ( this.editDateOfBirth.getDate() != null ) {
            this.applicationRecord.setDateTime( "birth_date", this.editDateOfBirth.getDate() );
        }
        // Only the "yes" toggle of each pair is read. The "no" toggle only serves as its
        // companion.
        this.applicationRecord.setBoolean( "citizen", this.isUSCitizen.isChecked());
        this.applicationRecord.setBoolean( "right_to_work", this.isRightToWork.isChecked());
        // The tax id is stored as typed under the social_security_no key, with no formatting or
        // checks here.
        this.applicationRecord.setString( "social_security_no", this.editTaxId.getText().toString() );

        // City, state and zip are written only when a city has been picked. Otherwise those three
        // keys are left as they are on the record.
        RowCity city = this.editCsz.getCity();
        if ( city != null ){
            this.applicationRecord.setString( "driver_city", city.getCity() );
            this.applicationRecord.setString( "driver_state", city.getState() );
            this.applicationRecord.setString( "driver_zip", city.getZip() );
        }

    }

}
