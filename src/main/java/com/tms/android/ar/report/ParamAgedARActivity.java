/*
 * Collects parameters for one customer's agedARReport request and opens the returned PDF. onCreate
 * reads the customer id from the intent, fills two spinners whose listeners turn the selected text
 * into the reportBy and reportType values, seeds three date strings with today, and wires date
 * pickers and linked yes/no toggles. Picking the send menu item calls runReport, which builds the
 * parameter map from these fields, downloads the file on a new thread and posts the PDF display
 * and progress-bar dismissal back to the UI thread through mUiHandler.
 */
package com.tms.android.ar.report;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.report.PdfUtil;
import com.tms.android.views.YesNoToggle;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ParamAgedARActivity extends LmeActivity 
{
    /** Id is the customer id because this report is run from the customer detail view */
    private String mId;
    
    /** Report parameters */
    private String mParamReportBy;
    /**
     * Lowercased text of the selected report-type entry, written only by
     * ReportTypeSelectedListener and read by runReport.
     */
    private String mParamReportType;
    /**
     * The three dates are held as month/day/year strings with a 1-based month and no zero padding,
     * e.g. picker month index 2 and day 7 give 3/7/ followed by the year; the buttons show them
     * through a string resource instead.
     */
    private String mParamInvoiceCutoff;
    private String mParamPaymentCutoff;
    private String mParamAgeDate;
    
    @BindView( R.id.toolbar) 
    Toolbar mToolbar;
    
    /**
     * Report-by choices; the first letter of the selected text decides the reportBy value.
     */
    @BindView( R.id.dateType)
    Spinner spinReportBy;

    @BindView( R.id.reportType)
    Spinner spinReportType;

    @BindView( R.id.ageDate)
    Button btnAgeDate;
    
    @BindView( R.id.invoiceCutoffDate) 
    Button btnInvoiceCutoffDate;

    @BindView( R.id.paymentCutoffDate)
    Button btnPaymentCutoffDate;
    
    /**
     * Each yes/no setting is a pair of toggles made companions of each other in onCreate;
     * runReport reads only the first toggle of each pair.
     */
    @BindView( R.id.isPastDueOnly) 
    YesNoToggle isPastDueOnly;

    @BindView( R.id.isNotPastDueOnly)
    YesNoToggle isNotPastDueOnly;

    @BindView( R.id.isIncludeOpenCredits)
    YesNoToggle isIncludeOpenCredits;

    @BindView( R.id.isNotIncludeOpenCredits)
    YesNoToggle isNotIncludeOpenCredits;

    /**
     * Hidden in onCreate and made visible only while a report download is running.
     */
    @BindView(com.tms.android.mcleod2015.R.id.progressBar)
    ProgressBar mProgressBar;

    /** UI thread handler for updates */
    private Handler mUiHandler = new Handler();
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Set the view content for this class
        setContentView( R.layout.report_aged_ar );
        // Must follow setContentView, because the bound views are looked up in the content it just
        // set.
        ButterKnife.bind(this);

        // Set the ActionBar to our toolbar 
        setSupportActionBar( mToolbar );
        
        /*----------------------
          Get received intents : a 'customer id' of type string
         ---------------------*/
        Intent intent = getIntent();
        // Customer id inserted as a path segment of the report request URL in runReport.
        mId = intent.getStringExtra( "id" );
        
        Calendar today = Calendar.getInstance();
        
        mProgressBar.setVisibility( View.GONE );
        
        /*-----------------------------------------
          Report By - Drop down list
         ----------------------------------------*/
        ArrayAdapter<CharSequence> reportByAdapter = ArrayAdapter.createFromResource(  
                this,  
                R.array.report_agear_report_by, 
                android.R.layout.simple_spinner_item 
        );  

        reportByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportBy.setAdapter(reportByAdapter);
        // This listener is the only code that sets mParamReportBy.
        spinReportBy.setOnItemSelectedListener(new ReportBySelectedListener());
        
        /*----------------------------------------
          Report Type - Drop down list
            ____ Detail
            ____ Summary
            ____ Total 
         ---------------------------------------*/
        ArrayAdapter<CharSequence> reportTypeAdapter = ArrayAdapter.createFromResource(  
                this,  
                R.array.report_type_det_sum_tot, 
                android.R.layout.simple_spinner_item 
        );  
        reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportType.setAdapter(reportTypeAdapter);
        spinReportType.setOnItemSelectedListener(new ReportTypeSelectedListener());
        
        isPastDueOnly.addCompanionToggle(isNotPastDueOnly);
        isNotPastDueOnly.addCompanionToggle(isPastDueOnly);
        isIncludeOpenCredits.addCompanionToggle(isNotIncludeOpenCredits);
        isNotIncludeOpenCredits.addCompanionToggle(isIncludeOpenCredits);

        // Calendar.MONTH is zero-based, so 1 is added; a month value of 0 yields 1/ at the start
        // of the string.
        mParamPaymentCutoff = ( today.get( Calendar.MONTH ) + 1 ) + "/" + today.get( Calendar.DAY_OF_MONTH ) + "/" + today.get( Calendar.YEAR );
        // All three dates start equal to today, matching the initial button text set below.
        mParamAgeDate = mParamPaymentCutoff;
        mParamInvoiceCutoff = mParamPaymentCutoff;
                
        /*-------------------------
         * Initialize the edit fields 
        -------------------------*/
        btnInvoiceCutoffDate.setText( mParamInvoiceCutoff );
        btnPaymentCutoffDate.setText( mParamPaymentCutoff );
        btnAgeDate.setText( mParamAgeDate );
        
        // Initial choices are not past due only and include open credits; they are set before the
        // listeners below are attached, so they do not trigger them.
        isNotPastDueOnly.setChecked(true);
        isIncludeOpenCredits.setChecked(Boolean.TRUE);
        
        
        /*-----------------------------------------
          Date picker dialog pop up
         ----------------------------------------*/
        DatePickerDialog.OnDateSetListener invoiceDateSetListener = new DatePickerDialog.OnDateSetListener() 
        {
            // Receives a zero-based monthOfYear, like Calendar.MONTH, hence the +1 in both the
            // label and the parameter.
            public void onDateSet(DatePicker view, int year, 
            		int monthOfYear, int dayOfMonth) 
            {
                // The label comes from a format resource while the stored parameter is
                // concatenated by hand, so editing the resource changes only what is shown, not
                // what is sent.
                btnInvoiceCutoffDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));

                mParamInvoiceCutoff = ( monthOfYear + 1 ) + "/"
                        + dayOfMonth
                        + "/"
                        + year;
            }
        };

        /*-----------------------------------------
          Date picker dialog pop up
         ----------------------------------------*/
        DatePickerDialog.OnDateSetListener paymentDateSetListener = new DatePickerDialog.OnDateSetListener() 
        {
            public void onDateSet(DatePicker view, int year, 
            		int monthOfYear, int dayOfMonth) 
            {
                btnPaymentCutoffDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));

                // Same month+1 conversion as the invoice listener, written to mParamPaymentCutoff
                // for runReport.
                mParamPaymentCutoff = ( monthOfYear + 1 ) + "/"
                        + dayOfMonth
                        + "/"
                        + year;
            }
        };

        /*-----------------------------------------
          Date picker dialog pop up
         ----------------------------------------*/
        DatePickerDialog.OnDateSetListener ageDateSetListener = new DatePickerDialog.OnDateSetListener() 
        {
            public void onDateSet(DatePicker view, int year, 
                            int monthOfYear, int dayOfMonth) {

                btnAgeDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));

                // Age date uses the same conversion; runReport sends it as ageDate.
                mParamAgeDate = ( monthOfYear + 1 ) + "/"
                        + dayOfMonth
                        + "/"
                        + year;
            }
        };

        /*-----------------------------------------
          Invoice Cutoff Date: open a date picker set to today
         ----------------------------------------*/
        btnInvoiceCutoffDate.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // The dialog always opens at the current date rather than at the date already
                // chosen.
                Calendar now = Calendar.getInstance();
                DatePickerDialog invoiceDateDialog = new DatePickerDialog( 
                        ParamAgedARActivity.this, 
                        invoiceDateSetListener, 
                        now.get(Calendar.YEAR), 
                        now.get(Calendar.MONTH), 
                        now.get(Calendar.DAY_OF_MONTH)
                );

                invoiceDateDialog.show();
            }
        });

        /*-----------------------------------------
          Payment Cutoff Date: open a date picker set to today
         ----------------------------------------*/
        btnPaymentCutoffDate.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                Calendar now = Calendar.getInstance();
                DatePickerDialog paymentDateDialog = new DatePickerDialog(
                        ParamAgedARActivity.this, 
                        paymentDateSetListener,
                        now.get(Calendar.YEAR), 
                        now.get(Calendar.MONTH), 
                        now.get(Calendar.DAY_OF_MONTH)
                );

                paymentDateDialog.show();
            }
        });
        
        // The age date picker follows the same pattern, reporting back to ageDateSetListener.
        btnAgeDate.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick( View view ) 
            {
                Calendar now = Calendar.getInstance();
                DatePickerDialog ageDateDialog = new DatePickerDialog( 
                        ParamAgedARActivity.this, 
                        ageDateSetListener, 
                        now.get(Calendar.YEAR), 
                        now.get(Calendar.MONTH), 
                        now.get(Calendar.DAY_OF_MONTH)
                );

                ageDateDialog.show();
                
            }
        });
        
        // Only the first toggle of each pair has a listener, so these two handlers alone enforce
        // the link between the past-due and open-credits settings.
        isPastDueOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            /** Past due only excludes open credits; otherwise include them */
            @Override
            public void onCheckedChanged( CompoundButton isPastDueOnlyRadioButton, boolean isChecked )
            {   
                if( isChecked )
                {
                    isNotIncludeOpenCredits.setChecked(true);
                }
                else
                {
                    isIncludeOpenCredits.setChecked(true);
                }
                
            }   
        });
        
        // Mirror of the handler above for the open-credits pair: its change drives the past-due
        // pair.
        isIncludeOpenCredits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            /** Including open credits excludes past due only; otherwise select past due only */
            
            @Override
            public void onCheckedChanged( CompoundButton isIncludeOpenCreditsRadioButton, boolean isChecked )
            {   
                if( isChecked )
                {
                    isNotPastDueOnly.setChecked(true);
                }
                else
                {
                    isPastDueOnly.setChecked(true);
                }
                
            }   
        });
        
    }

    /** 
     * Runs the report and displays the resulting PDF
     */
    private void runReport()
    {
        /** Named parameters */
        Map<String, String> params = new HashMap<String, String>();
        // mParamReportBy and mParamReportType come from the spinner listeners; the dates are
        // already formatted strings.
        params.put( "reportBy", mParamReportBy );
        // Only spaces are encoded here; no other character of the value is escaped.
        params.put( "reportType", mParamReportType.replace(" ", "%20")); // encode spaces
        params.put( "invoiceCutoffDate", mParamInvoiceCutoff );
        params.put( "paymentCutoffDate", mParamPaymentCutoff );
        params.put( "ageDate", mParamAgeDate );
        // Booleans are sent as the words yes and no, taken from the first toggle of each pair.
        params.put( "pastDueOnly", isPastDueOnly.isChecked() ? "yes" : "no" );
        params.put( "includeOpenCredits", isIncludeOpenCredits.isChecked() ? "yes" : "no" );
        
        /*------------------------------
          Start the progress bar
         -----------------------------*/
        mProgressBar.setVisibility( View.VISIBLE );

        // The download runs on a new thread; every view change is posted back through mUiHandler,
        // which was created on the UI thread with the activity.
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                Uri uri = null;
                
                try
                {
                    // params is read from the enclosing method, so it must not be changed after
                    // the thread starts.
                    uri = TmsHttpRequest.getFileToUri( getApplicationContext(), "/customers/" + mId + "/agedARReport?", params, "pdf");
                }
                catch ( Exception e )
                {
                    // On failure uri stays null, so only the progress-bar dismissal below is
                    // posted.
                    Log.e( Util.getTag(), "Unable to get file.", e );
                    Util.showDialogError(getApplicationContext(), "Unable to run report.");
                }

                // Prepare the looper for this thread
                Looper.prepare();
                
                if( uri != null )
                {
                    final Uri finalUri = uri;
                    // The PDF display waits 500 ms while the dismissal below is posted at once, so
                    // the progress bar disappears before the viewer opens.
                    mUiHandler.postDelayed( () -> {
                        PdfUtil pdfUtil = new PdfUtil( ParamAgedARActivity.this );
                        pdfUtil.displayPDF( finalUri );
                    }, 500);
                }

                // Stop the progress bar
                mUiHandler.post( new DismissProgressRunnable() );
            }
        };
        
        // Each send selection starts another thread, so repeated taps run separate requests.
        t.start();
    }

    /**
     *  Adds the options menu to the ActionBar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the send menu whose item triggers runReport.
        menuInflater.inflate(R.menu.report_send, menu);
        return true;
    }

    /**
     * Handles the selection of an item in the options menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        if( item.getItemId() == R.id.menu_report_send )
        {
            runReport();
        }
        
        // true is returned for every item, including ones other than send, so none falls through
        // to default handling.
        return true;
    }

    /**
     * Update the type of report
     *
     */
    private class ReportTypeSelectedListener implements AdapterView.OnItemSelectedListener
    {
        /** Set the report type */
        public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
        {
            // For example an entry reading Summary is sent as summary.
            mParamReportType = parent.getSelectedItem().toString().toLowerCase();
        }

        /** Nothing selected */
        public void onNothingSelected( AdapterView<?> parent )
        {
        }
    }

    /**
     * Update the Report by column
     *
     */
    private class ReportBySelectedListener implements AdapterView.OnItemSelectedListener
    {
        /** Set the report by date column */
        public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
        {
            // Only the first letter is tested: text starting with G gives gl_date, with B gives
            // bill_date, and anything else, including an empty string, gives ship_date.
            String reportBy = parent.getSelectedItem().toString();
            
            // Report by GL Date
            if( reportBy.startsWith( "G" ) )
            {
                mParamReportBy = "gl_date";
            }
            // Report by Bill Date
            else if( reportBy.startsWith( "B" ) )
            {
                mParamReportBy = "bill_date";
            }
            // Report by Ship Date
            else
            {
                mParamReportBy = "ship_date";
            }
        }

        /** Nothing selected */
        public void onNothingSelected( AdapterView<?> parent )
        {
        }
    }

    /**
     * Runnable to dismiss the progress bar while run on the UI thread
     */
    class DismissProgressRunnable implements Runnable
    {

        @Override
        public void run()
        {
            // Posted through mUiHandler from the report thread, so the view change happens on the
            // UI thread.
            mProgressBar.setVisibility( View.GONE );
            
        } 
    };
}
