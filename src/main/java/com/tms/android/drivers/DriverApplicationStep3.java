/*
 * Builds the third page of the driver application, covering a felony question and the ticket and
 * accident counts, and copies its answers into the held RowDriverApplication. onCreateView
 * inflates the layout, binds the controls and pairs the two felony toggles. It then wires
 * listeners so each explanation box is editable only when its answer calls for it, and sets their
 * starting modes. Answers reach the record only when the caller invokes bindDataFields after a
 * record has been set and while the views are still bound; unbind in onDestroy clears the
 * controls.
 */
package com.tms.android.drivers;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDriverApplication;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

// ----------------------------------------------------------------------------------------------------
// DriverApplicationStep3
// ----------------------------------------------------------------------------------------------------
public class DriverApplicationStep3 extends DriverApplicationStep {

    // Edit controls
    @BindView(R.id.isFelonyConviction) YesNoToggle isFelonyConviction;
    @BindView(R.id.isNotFelonyConviction) YesNoToggle isNotFelonyConviction;
    @BindView(R.id.explainFelony) CustomEdit editFelonyConvictionExplain;
    @BindView(R.id.numberOfTickets) CustomEdit editNumTickets;
    @BindView(R.id.explainTickets) CustomEdit editNumTicketsExplain;
    @BindView(R.id.numberOfAccidents) CustomEdit editNumAccidents;
    @BindView(R.id.explainAccidents) CustomEdit editNumAccidentsExplain;

    // Unbinder ButterKnife references when the Fragment is destroyed
    Unbinder unbinder;

    // -----
    // onCreateView
    // -----
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Inflate our View.  Calling ButterKnife.bind to bind Butter Knife annotations with
        // Fragment's content view.
        View fragmentView = inflater.inflate( R.layout.fragment_driver_application_step_3, container, false );
        this.unbinder = ButterKnife.bind( this, fragmentView );

        //add radio button
        this.isFelonyConviction.addCompanionToggle( this.isNotFelonyConviction );
        // Each toggle is given the other as its companion, in both directions.
        this.isNotFelonyConviction.addCompanionToggle( this.isFelonyConviction );

        // Disable box unless clicked on.
        this.isNotFelonyConviction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The felony explanation is editable only while the 'not' toggle is unchecked, and
                // it goes back to display mode whenever that toggle is checked again.
                if (isChecked == false){
                    editFelonyConvictionExplain.setEditMode();
                } else {
                    editFelonyConvictionExplain.setDisplayMode();
                }
            }
        });



        // setChecked calls the listener only when the state actually changes. The explicit
        // setDisplayMode on the next line therefore still starts the explanation in display mode
        // if the toggle was already checked and no event fired.
        this.isNotFelonyConviction.setChecked(Boolean.TRUE);
        this.editFelonyConvictionExplain.setDisplayMode();

        this.editNumTickets.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged acts; the other two TextWatcher callbacks are left empty
            // because the interface requires them.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is re-read from the control rather than taken from s. Text that
                // Util.isEmptyString counts as empty puts the ticket explanation in display mode,
                // and any other entry opens it for editing.
                if (Util.isEmptyString(editNumTickets.getText().toString())){
                    editNumTicketsExplain.setDisplayMode();
                } else {
                    editNumTicketsExplain.setEditMode();
                }
            }
        });


        this.editNumAccidents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as for tickets, applied to the accident count and its explanation.
                if (Util.isEmptyString(editNumAccidents.getText().toString())){
                    editNumAccidentsExplain.setDisplayMode();
                } else {
                    editNumAccidentsExplain.setEditMode();
                }
            }
        });


        // The watchers react only to later edits, so both explanations are put in display mode
        // here before any count is typed.
        editNumTicketsExplain.setDisplayMode();
        editNumAccidentsExplain.setDisplayMode();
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
            // unbind nulls every bound control, so bindDataFields must run before the fragment is
            // destroyed.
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

        // The record is kept by reference, so bindDataFields writes into the caller's object;
        // while null is held, this step writes nothing.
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

        // Stays null until a record is set, because this step never creates one.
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

        // Step 3 fields
        if( this.applicationRecord != null ){

            // Only the 'yes' toggle is read, so a state with neither toggle checked is saved as
            // false.
            this.applicationRecord.setBoolean( "felony", this.isFelonyConviction.isChecked());
            // The explanation is written whatever mode its control is in; nothing here blanks it
            // when the 'not' toggle is checked.
            this.applicationRecord.setString( "felony_description", this.editFelonyConvictionExplain.getText().toString() );

            // Counts are stored as raw text without parsing, so "3" goes in as the string "3" and
            // no numeric check happens here.
            this.applicationRecord.setString( "tickets", this.editNumTickets.getText().toString());
            this.applicationRecord.setString( "ticket_description", this.editNumTicketsExplain.getText().toString() );

            this.applicationRecord.setString( "accidents", this.editNumAccidents.getText().toString());
            this.applicationRecord.setString( "accident_desc", this.editNumAccidentsExplain.getText().toString() );

        }

    }

}
