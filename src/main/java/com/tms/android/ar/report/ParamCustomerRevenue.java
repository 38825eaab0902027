/*
 * Collects the parameters for a customer revenue report and then fetches and shows the report as a
 * PDF. onCreate binds the views, fills the date-type spinner, defaults the dates to the first and
 * last day of the current month, links each yes/no toggle pair and sets their starting values. The
 * spinner listener and the two date dialogs store the chosen values as strings in the mParam
 * fields. The send menu item calls runReport, which checks the dates, builds the query map and
 * downloads the file on a worker thread. It then posts the PDF display and the progress-bar
 * dismissal back through mUiHandler.
 */
package com.tms.android.ar.report;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.report.PdfUtil;
import com.tms.android.views.YesNoToggle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ParamCustomerRevenue extends LmeActivity {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(com.tms.android.mcleod2015.R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.dateType) Spinner spinDateType;
    @BindView(R.id.startDate) Button btnStartDate;
    @BindView(R.id.endDate) Button btnEndDate;
    @BindView(R.id.isSummaryOnly) YesNoToggle isSummaryOnly;
    @BindView(R.id.isNotSummaryOnly) YesNoToggle isNotSummaryOnly;
    @BindView(R.id.isRollUp) YesNoToggle isRollUp;
    @BindView(R.id.isNotRollUp) YesNoToggle isNotRollUp;
    @BindView(R.id.isIncludeFuel) YesNoToggle isIncludeFuel;
    @BindView(R.id.isNotIncludeFuel) YesNoToggle isNotIncludeFuel;
    @BindView(R.id.isIncludeOther) YesNoToggle isIncludeOther;
    @BindView(R.id.isNotIncludeOther) YesNoToggle isNotIncludeOther;
    @BindView(R.id.isGroupByCode) YesNoToggle isGroupByCode;
    @BindView(R.id.isNotGroupByCode) YesNoToggle isNotGroupByCode;

    /**
     * Customer id taken from the "id" intent extra and placed in the request path.
     */
    private String mId;
    /**
     * Single-letter code for the date type, set only by ReportBySelectedListener from the
     * spinner's current item.
     */
    private String mParamDateType;
    /**
     * Start and end dates are kept as month/day/year strings with an unpadded month, and runReport
     * sends them as they are.
     */
    private String mParamStartDate;
    private String mParamEndDate;
    /**
     * The no-argument Handler attaches to the looper of the thread that creates the activity, so
     * runnables posted from the worker thread run on the UI thread.
     */
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_customer_revenue);
        // Binding must follow setContentView, because the views are looked up in the content that
        // call inflates.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        mId = getIntent().getStringExtra("id");

        final Calendar c = Calendar.getInstance();

        // Progress stays hidden until runReport starts a request.
        mProgressBar.setVisibility(View.GONE);

        // setup date type spinner
        ArrayAdapter adapter =
            ArrayAdapter.createFromResource(this,
                                            R.array.report_date_type_bill_ship_del,
                                            android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinDateType.setAdapter(adapter);
        spinDateType.setOnItemSelectedListener(new ReportBySelectedListener());

        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so it needs the +1 below; in March month is 2 and the
        // start string begins "3/01/".
        final int month = c.get(Calendar.MONTH);

        // setup start date
        String month1st = (month + 1) + "/01/" + year;
        // getActualMaximum gives the real length of the current month, for example 30 for April
        // and 29 for a leap-year February.
        String monthLast = (month + 1) + "/" + c.getActualMaximum(Calendar.DATE) + "/" + year;

        mParamStartDate = month1st;
        btnStartDate.setText(mParamStartDate);

        // setup end date
        mParamEndDate = monthLast;
        btnEndDate.setText(mParamEndDate);

        // Each yes/no pair is registered in both directions, so either toggle of a pair knows its
        // partner.
        isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
        isNotSummaryOnly.addCompanionToggle(isSummaryOnly);
        isRollUp.addCompanionToggle(isNotRollUp);
        isNotRollUp.addCompanionToggle(isRollUp);

        isIncludeFuel.addCompanionToggle(isNotIncludeFuel);
        isNotIncludeFuel.addCompanionToggle(isIncludeFuel);

        isIncludeOther.addCompanionToggle(isNotIncludeOther);
        isNotIncludeOther.addCompanionToggle(isIncludeOther);

        isGroupByCode.addCompanionToggle(isNotGroupByCode);
        isNotGroupByCode.addCompanionToggle(isGroupByCode);

        // Defaults are set only on the "yes" toggle of each pair, and those five are the only
        // toggles that runReport reads.
        isSummaryOnly.setChecked(false);
        isRollUp.setChecked(false);
        isIncludeFuel.setChecked(true);
        isIncludeOther.setChecked(true);
        isGroupByCode.setChecked(false);

        // ---------------------------------------------------------------------------------------
        // Listeners
        // ---------------------------------------------------------------------------------------
        final DatePickerDialog.OnDateSetListener startDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The button text is formatted through the date_seperator string resource,
                    // while the stored parameter is built by concatenation; both add 1 to the
                    // zero-based month.
                    btnStartDate.setText(getString(R.string.date_seperator,
                                                      monthOfYear + 1, dayOfMonth, year));
                    mParamStartDate = (monthOfYear + 1) + "/"
                                   + dayOfMonth + "/" + year;
                }
            };

        final DatePickerDialog.OnDateSetListener endDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    btnEndDate.setText(getString(R.string.date_seperator,
                                                   monthOfYear + 1, dayOfMonth, year));
                    mParamEndDate = (monthOfYear + 1) + "/"
                                   + dayOfMonth + "/" + year;
                }
            };

        // The picker always opens on today's date, not on the date already chosen.
        btnStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(ParamCustomerRevenue.this, startDateSetListener,
                                     c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                     c.get(Calendar.DATE)).show();
            }
        });

        btnEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(ParamCustomerRevenue.this, endDateSetListener,
                                     c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                     c.get(Calendar.DATE)).show();
            }
        });
    }

    /**
     * Runs only from the send menu item; it returns early with a toast if the dates are out of
     * order, and otherwise starts one new worker thread per call.
     */
    private void runReport() {
        DataFormatter fmt = new DataFormatter();
        // make sure the end date is after the start date
        Date startDate = fmt.paramDateConvert(this.mParamStartDate);
        Date endDate = fmt.paramDateConvert(this.mParamEndDate);
        // Only a strictly later start date is rejected, so equal start and end dates pass.
        if (startDate.after(endDate)) {
            Toast.makeText(
                getApplicationContext(),
                "Start date must be before the end date",
                Toast.LENGTH_SHORT).show();
            return;
        }

        // setup params
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("dateType", this.mParamDateType);
        paramMap.put("startDate", this.mParamStartDate);
        paramMap.put("endDate", this.mParamEndDate);
        // Report type is sent as "S" (summary) or "D" (detail), while the other flags are sent as
        // "yes" or "no".
        paramMap.put("reportType", isSummaryOnly.isChecked() ? "S" : "D");
        paramMap.put("byBridgeAcct", isRollUp.isChecked() ? "yes" : "no");
        paramMap.put("includeFuelInRev", isIncludeFuel.isChecked() ? "yes" : "no");
        paramMap.put("includeOtherInRev", isIncludeOther.isChecked() ? "yes" : "no");
        paramMap.put("groupBy", isGroupByCode.isChecked() ? "yes" : "no");

        // show the spinner
        mProgressBar.setVisibility(View.VISIBLE);

        // The download runs off the UI thread because getFileToUri makes a network request.
        Thread t = new Thread() {

            public void run() {
                // Gives this new thread a Looper for any call on it that needs one; each run uses
                // a fresh thread, so prepare is called only once per thread.
                Looper.prepare();
                Uri uri = null;
                try {
                    // If the request throws, the error is logged and shown, and uri stays null, so
                    // no PDF is displayed.
                    uri = TmsHttpRequest.getFileToUri(
                        getApplicationContext(),
                        "/customers/" + mId + "/revenueReport",
                        paramMap, "pdf");
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get file.", e);
                    Util.showDialogError(getApplicationContext(), "Unable to run report.");
                }

                if (null != uri) {
                    final Uri furi = uri;
                    // Displays the PDF on the UI thread after a 500 ms delay.
                    mUiHandler.postDelayed( () -> {
                        new PdfUtil(ParamCustomerRevenue.this).displayPDF(furi);
                    }, 500);
                }

                // Posted whether or not the download worked; it has no delay, so the progress bar
                // hides about 500 ms before the PDF opens.
                mUiHandler.post(new DismissProgressRunnable());

            }
        };
        t.start();
    }

    /* ---- Menu Handling ---- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_report_send) {
            runReport();
        }
        // Every menu item is reported as handled, but only the send item does anything.
        return true;
    }

    private class ReportBySelectedListener
    implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String value = parent.getSelectedItem().toString();
            // Keeps just the first character of the item text, so an item starting with "B" sends
            // dateType "B"; an empty item string would throw here.
            mParamDateType = value.substring(0, 1);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Runs through mUiHandler, so the view change happens on the UI thread.
     */
    class DismissProgressRunnable implements Runnable {

        @Override
        public void run() {
            // dismiss progress spinner
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
