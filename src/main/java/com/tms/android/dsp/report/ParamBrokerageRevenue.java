/*
 * Collects the brokerage revenue report parameters from spinners, date buttons and paired yes/no
 * toggles, then downloads the report as a PDF and opens it. onCreate fills the spinners, sets both
 * dates to the current month and hides three status rows for older server versions; the send menu
 * item calls runReport. runReport checks the date range and turns the selections into request
 * parameters. It then fetches the file on a worker thread and posts the PDF display and the hiding
 * of the progress bar back through mUiHandler.
 */
package com.tms.android.dsp.report;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.report.PdfUtil;
import com.tms.android.views.YesNoToggle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * ParamBrokerageRevenue collects the parameters for the brokerage revenue report
 */
public class ParamBrokerageRevenue extends LmeActivity {

    @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;
    @BindView(R.id.dateType) Spinner spinReportBy;
    @BindView(R.id.startDate) Button btnStartDate;
    @BindView(R.id.endDate) Button btnEndDate;
    @BindView(R.id.groupBy) Spinner spinGroupBy;
    @BindView(R.id.secondarySort) Spinner spinSecondarySort;
    @BindView(R.id.isSummaryOnly) YesNoToggle isSummaryOnly;
    @BindView(R.id.isNotSummaryOnly) YesNoToggle isNotSummaryOnly;
    @BindView(R.id.isIncludeDelivered) YesNoToggle isIncludeDelivered;
    @BindView(R.id.isNotIncludeDelivered) YesNoToggle isNotIncludeDelivered;
    @BindView(R.id.isIncludeAvailable) YesNoToggle isIncludeAvailable;
    @BindView(R.id.isNotIncludeAvailable) YesNoToggle isNotIncludeAvailable;
    @BindView(R.id.isIncludeProgress) YesNoToggle isIncludeProgress;
    @BindView(R.id.isNotIncludeProgress) YesNoToggle isNotIncludeProgress;

    /**
     * Created while the activity is constructed on the main thread, so its runnables run where
     * views may be changed.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Value of the "id" intent extra; it becomes the path segment in /payees/{id}/revenueReport.
     */
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_brokerage_revenue, false);
        ButterKnife.bind(this);

        mId = this.getIntent().getStringExtra("id");
        Calendar currentDate = Calendar.getInstance();

        // Each pair is linked in both directions, so both toggles of a pair hold the other as
        // their companion.
        isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
        isNotSummaryOnly.addCompanionToggle(isSummaryOnly);
        isIncludeDelivered.addCompanionToggle(isNotIncludeDelivered);
        isNotIncludeDelivered.addCompanionToggle(isIncludeDelivered);
        isIncludeAvailable.addCompanionToggle(isNotIncludeAvailable);
        isNotIncludeAvailable.addCompanionToggle(isIncludeAvailable);
        isIncludeProgress.addCompanionToggle(isNotIncludeProgress);
        isNotIncludeProgress.addCompanionToggle(isIncludeProgress);

        // Only the first toggle of each pair gets a start value, and runReport reads only those
        // four.
        isSummaryOnly.setChecked(Boolean.FALSE);
        isIncludeDelivered.setChecked(Boolean.TRUE);
        isIncludeAvailable.setChecked(Boolean.FALSE);
        isIncludeProgress.setChecked(Boolean.FALSE);

        // Spinner positions and labels matter: runReport maps group-by positions to codes and
        // sends the first character of the secondary-sort and date-type labels, so reordering
        // these arrays changes what is sent.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.report_brokerage_rev_group_by, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinGroupBy.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this,
                R.array.report_brokerage_rev_secodary_sort, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSecondarySort.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this,
                R.array.report_date_type_ship_bill_del, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportBy.setAdapter(adapter);

        // Calendar.MONTH is zero-based, hence the +1, and getActualMaximum gives the current
        // month's last day; a zero-based month 3 with 30 days yields "4/30/" followed by the year.
        String endDate = currentDate.get(Calendar.MONTH) + 1 + "/"
                + currentDate.getActualMaximum(Calendar.DAY_OF_MONTH) + "/"
                + currentDate.get(Calendar.YEAR);

        // The start date is formatted through a string resource from the one-based month number
        // and the year.
        String startDate = getString(R.string.date_firstday_seperator, (currentDate.get(Calendar.MONTH) + 1),
                currentDate.get(Calendar.YEAR));

        btnStartDate.setText(startDate);
        btnEndDate.setText(endDate);

        final DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so +1 again; the button text set
                // here is what runReport later parses.
                String sDate = getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year);
                btnStartDate.setText(sDate);
            }

        };

        final DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                String sDate = getString(R.string.date_seperator, (monthOfYear + 1), dayOfMonth, year);
                btnEndDate.setText(sDate);
            }

        };

        btnStartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click opens a new picker set to today's date, not to the date already shown
                // on the button.
                Calendar c = Calendar.getInstance();
                DatePickerDialog d = new DatePickerDialog(ParamBrokerageRevenue.this,
                        startDateSetListener, c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });

        btnEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                DatePickerDialog d = new DatePickerDialog(ParamBrokerageRevenue.this,
                        endDateSetListener, c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });

        // The stored "lmeVersion" defaults to 10 when absent, so the rows stay visible unless a
        // lower value was saved; a stored 9, for example, hides all three.
        int currentApiVersion = PreferenceManager.getDefaultSharedPreferences(this).getInt("lmeVersion", 10);

        if (currentApiVersion < 10) {
            // The toggle's tag string is passed to select the row to hide within mViewGroup.
            LmeUtil.setRowHidden(mViewGroup, isIncludeDelivered.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, isIncludeAvailable.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, isIncludeProgress.getTag().toString());
        }
    }

    /**
     * Run the report with the entered parameters
     */
    private void runReport() {
        DataFormatter formatter = new DataFormatter();
        // Both dates are parsed back from the button text, the only place the chosen dates are
        // kept.
        Date startDate = formatter.paramDateConvert(btnStartDate.getText().toString());
        Date endDate =  formatter.paramDateConvert(btnEndDate.getText().toString());

        // after is strict, so equal start and end dates pass and a one-day range is allowed.
        if (startDate.after(endDate)) {
            Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT).show();
            return;
        }

        // "c" is the default, so position 1 and any position not listed send "c"; positions 0, 2,
        // 3 and 4 map to "a", "d", "r" and "p".
        String groupBy = "c";

        switch (spinGroupBy.getSelectedItemPosition()) {
            case 0:
                groupBy = "a";
                break;

            case 2:
                groupBy = "d";
                break;

            case 3:
                groupBy = "r";
                break;

            case 4:
                groupBy = "p";
                break;
        }

        // Only two sort codes are ever sent: a label starting with 'O' sends 'O', and any other
        // label becomes 'S'.
        char secondarySortBy = spinSecondarySort.getSelectedItem().toString().charAt(0);

        if (secondarySortBy != 'O') {
            secondarySortBy = 'S';
        }

        // associative array containing parameters values to pass with the request
        final HashMap<String, String> parameters = new HashMap<>();
        // The date type is sent as the first character of the selected label.
        parameters.put("dateType", String.valueOf(spinReportBy.getSelectedItem().toString().charAt(0)));
        parameters.put("btnStartDate", btnStartDate.getText().toString());
        parameters.put("btnEndDate", btnEndDate.getText().toString());
        parameters.put("spinGroupBy", groupBy);
        parameters.put("sortBy", String.valueOf(secondarySortBy));
        // The toggles become "S" or "D" for the report type and "yes" or "no" for each status.
        parameters.put("reportType", isSummaryOnly.isChecked() ? "S" : "D");
        parameters.put("statusDelivered", isIncludeDelivered.isChecked() ? "yes" : "no");
        parameters.put("statusAvailable", isIncludeAvailable.isChecked() ? "yes" : "no");
        parameters.put("statusInProgress", isIncludeProgress.isChecked() ? "yes" : "no");

        // Shown before the worker starts and hidden by the last post in run, whether or not the
        // download worked.
        mProgressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                Uri uri = null;

                try {
                    // Blocking download of the PDF to a Uri; on failure uri stays null, the error
                    // is logged and Util.showDialogError is called from this worker thread.
                    uri = TmsHttpRequest.getFileToUri(getApplication(),
                            "/payees/" + mId + "/revenueReport", parameters, "pdf");
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get file.", e);
                    Util.showDialogError(getApplicationContext(), "Unable to run report.");
                }

                Looper.prepare();

                if (uri != null) {
                    final Uri finalUri = uri;
                    // The viewer opens 500 ms later on the UI thread; the uri is copied to a final
                    // local so the lambda can capture it.
                    mUiHandler.postDelayed(() -> new PdfUtil(ParamBrokerageRevenue.this).displayPDF(finalUri), 500);
                }

                // Posted with no delay after the delayed display, so the bar hides before the PDF
                // viewer opens.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };

        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns true, but only the send item runs the report.
        if (item.getItemId() == R.id.menu_report_send) {
            runReport();
        }

        return true;
    }
}
