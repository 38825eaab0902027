package com.tms.android.drivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tms.android.R;
import com.tms.android.models.RowDriverApplication;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

// ----------------------------------------------------------------------------------------------------
// DriverApplicationStep2
// ----------------------------------------------------------------------------------------------------
public class DriverApplicationStep2 extends DriverApplicationStep {

    // Edit controls
    @BindView(R.id.license) CustomEdit editLicense;
    @BindView(R.id.stateIssued) CustomThumbEdit editStateIssued;
    @BindView(R.id.issueDate) CustomDateEdit editIssuedDate;
    @BindView(R.id.expirationDate) CustomDateEdit editExpirationDate;
    @BindView(R.id.isRevoked) YesNoToggle isRevoked;
    @BindView(R.id.isNotRevoked) YesNoToggle isNotRevoked;
    @BindView(R.id.explain) CustomEdit editExplainRevoked;

    // Unbinder ButterKnife references when the Fragment is destroyed
    Unbinder unbinder;

    // -----
    // onCreateView
    // -----
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Inflate our View.  Calling ButterKnife.bind to bind Butter Knife annotations with
        // Fragment's content view.
        View fragmentView = inflater.inflate( R.layout.fragment_driver_application_step_2, container, false );
        // Must run before the toggles and the listener below are used, since the fields are null
        // until bound.
        this.unbinder = ButterKnife.bind( this, fragmentView );
        this.editStateIssued.setEnabled( false );
        // As in step 1, typing is off but the thumb is switched back on and stays usable.
        this.editStateIssued.setThumbEnabled( true );
        //add radio button
        this.isRevoked.addCompanionToggle( this.isNotRevoked );
        // Registered from both sides so each toggle can act on the other.
        this.isNotRevoked.addCompanionToggle(this.isRevoked);

        // Disable box unless clicked on.
        this.isNotRevoked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The explanation is editable only while "not revoked" is unchecked, and read-only
                // while it is checked.
                if (isChecked == false){
                    editExplainRevoked.setEditMode();
                } else {
                    editExplainRevoked.setDisplayMode();
                }
            }
        });

        // Checked after the listener is attached, so that a state change here runs the listener
        // and puts the explanation into display mode.
        this.isNotRevoked.setChecked(Boolean.TRUE);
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
            // Guards only the never-bound case. unbind() itself throws if called twice.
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

        // Step 2 fields
        if( this.applicationRecord != null ){

            // Nothing is written while no record exists. Step 1's bindDataFields is what creates
            // it.
            this.applicationRecord.setString( "license_number", this.editLicense.getText().toString());
            // The state is read as plain text from the thumb edit.
            this.applicationRecord.setString( "license_state", this.editStateIssued.getText().toString() );
            // Empty dates leave license_date and license_exp_date unset.
            if ( this.editIssuedDate.getDate() != null ) {
                this.applicationRecord.setDateTime( "license_date", this.editIssuedDate.getDate() );
            }
            if ( this.editExpirationDate.getDate() != null ) {
                this.applicationRecord.setDateTime( "license_exp_date", this.editExpirationDate.getDate() );
            }
            this.applicationRecord.setBoolean( "license_revoked", this.isRevoked.isChecked());
            // The explanation is saved whatever the revoked answer is.
            this.applicationRecord.setString( "license_revoked_d", this.editExplainRevoked.getText().toString() );

        }

    }

}
