/*
 * Collects the parameters for a trailer pool report, requests the report from the server as a PDF
 * and displays it. onCreate fills in a default date range covering the current month, links the
 * in-progress toggle pair and wires two date pickers that update both the button text and the date
 * strings that get sent. Choosing the send menu item calls runReport. It copies the current values
 * into a map on the UI thread and fetches the file on a new thread. It then returns to the UI
 * thread through mUiHandler to hide the progress bar and, after a short delay, open the PDF.
 */
package com.tms.android.dsp.report;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.report.PdfUtil;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.util.Calendar;
import java.util.HashMap;

public class ParamTrailerPool extends LmeActivity {
	/**
	 * Location id from the launching intent's "id" extra; it is concatenated into the request
	 * path.
	 */
	private String mId;

	@BindView(R.id.daysDropped)
	CustomEdit editDaysDropped;
	@BindView(R.id.isIncludeInProgress)
	YesNoToggle isIncludeInProgress;
	@BindView(R.id.isNotIncludeInProgress)
	YesNoToggle isNotIncludeInProgress;
	@BindView(R.id.endDate)
	Button btnEndDate;
	@BindView(R.id.startDate)
	Button btnStartDate;
	@BindView(com.tms.android.mcleod2015.R.id.progressBar)
	ProgressBar mProgressBar;
	@BindView(R.id.toolbar)
	Toolbar mToolbar;

	/**
	 * Dates in month/day/year form; only these strings, not the button text, are sent with the
	 * report.
	 */
	private String mParamStartDate;
	private String mParamEndDate;

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from the
	 * worker thread run on the main thread, where views may be changed.
	 */
	private Handler mUiHandler = new Handler();

    /**
     * Passed to LmeActivity's three-argument setContentView together with the layout.
     */
    private final String functionalArea = "D";
	
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    	setContentView(R.layout.report_trailer_pool, false, functionalArea);
       
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        
        mId = getIntent().getStringExtra("id");

        // Set the default date range.
        Calendar calendar = Calendar.getInstance();
        mProgressBar.setVisibility(View.GONE);
        // Calendar months count from zero, hence the + 1. getActualMaximum gives the last day of
        // the current month, so in April the range is 4/01 to 4/30 of the current year, and
        // February ends on 28 or 29 depending on the year.
        String defaultEndDate = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);
        mParamStartDate = (calendar.get(Calendar.MONTH) + 1) + "/01/" + calendar.get(Calendar.YEAR);
        this.btnStartDate.setText(mParamStartDate);
        mParamEndDate = defaultEndDate; 
        this.btnEndDate.setText(mParamEndDate);
        // The pair is linked in both directions before either toggle is checked; only
        // isIncludeInProgress is read when the report runs.
        this.isIncludeInProgress.addCompanionToggle(isNotIncludeInProgress);
        this.isNotIncludeInProgress.addCompanionToggle(isIncludeInProgress);
        this.isIncludeInProgress.setChecked(false);
        // Days dropped starts editable at 0; its text is sent exactly as typed, with no numeric
        // check here.
        this.editDaysDropped.setEditMode();
        this.editDaysDropped.setText("0");
        
        // Configure the date selector dialogs.
        DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {     
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {     
            	// The picker also counts monthOfYear from zero, so 1 is added both for the display
            	// and for the stored parameter.
            	btnStartDate.setText(ParamTrailerPool.this.getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year));
            	mParamStartDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
            }
        }; 

        DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {     
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {     
                btnEndDate.setText(ParamTrailerPool.this.getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year));
            	mParamEndDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
            }
        };
        
        // Set the on-click listeners for the date selector buttons.
        this.btnStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
                // Each dialog opens on today's date, not on the date currently shown on the
                // button.
                DatePickerDialog dpd = new DatePickerDialog(ParamTrailerPool.this, startDateListener, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
			}
        });
        
        this.btnEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(ParamTrailerPool.this, endDateListener, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
			}
        });
    }
	
    private void runReport() {
		// compile params

		final HashMap<String, String> parameters = new HashMap<String, String>();
		// The values are read here on the UI thread into a final map, so the worker thread reads
		// only this copy and never touches the views.
		parameters.put("startDate", mParamStartDate);
		parameters.put("endDate", mParamEndDate);
		parameters.put("inprogress", this.isIncludeInProgress.isChecked() ? "yes" : "no");
		parameters.put("days", this.editDaysDropped.getText().toString());

		mProgressBar.setVisibility(View.VISIBLE);
	    Thread thread = new Thread() {
	    	public void run() {
	    		// Android requires a Looper on any thread that creates a Handler, and a new thread
	    		// has none until it is prepared.
	    		Looper.prepare();
	    		Uri fileUri = null;
	            try {
	            	// Blocks this worker thread for the whole download; any exception leaves
	            	// fileUri null, which skips the display step below.
	            	fileUri = TmsHttpRequest.getFileToUri(getApplicationContext(), "/locations/" + mId + "/trailerPool", parameters, "pdf");
		    	    } catch (Exception ex) {
		        		Log.e(Util.getTag(), "Unable to get file ", ex);
		        		Util.showDialogError(getApplicationContext(), "Unable to run report.");
		    	    }	
		            if (fileUri != null) {
		            	final Uri finalUri = fileUri;
		                // The PDF is opened half a second later on the main thread; the dismiss
		                // runnable posted below has no delay, so the progress bar is hidden first.
		                mUiHandler.postDelayed(() -> {
		                    PdfUtil pu = new PdfUtil(ParamTrailerPool.this);
		                    pu.displayPDF(finalUri);
		                 }, 500);
		            }
	    	    // Reached after both a successful and a failed request, so the progress bar is
	    	    // hidden either way.
	    	    mUiHandler.post(new DissmissProgressRunnable());
	    	}
	    }; 
	    thread.start();
	}
	
    /**
     * Changes a view, so it must run on the main thread; that is why the worker posts it through
     * mUiHandler instead of calling it directly.
     */
    class DissmissProgressRunnable implements Runnable {
    	public void run() {
    		mProgressBar.setVisibility(View.GONE);
    	}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The report_send menu holds the item that starts the report.
		menuInflater.inflate(R.menu.report_send, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every item returns true, matched or not, so no selection is passed on to the superclass.
		if (item.getItemId() == R.id.menu_report_send) {
			// run the report
			this.runReport();
			return true;
		}
		
		return true;
	}
}
