/*
 * Collects a check number and an optional start and end date for the payee whose id arrives in the
 * launching intent, then fetches a paid settlements report as a PDF and opens it. Each date button
 * shows the picked date as its own text, and runReport reads that text back, so the button labels
 * are the only place the chosen dates are held. The send menu item starts runReport, which builds
 * the request parameters on the main thread and downloads on a worker thread. mUiHandler carries
 * the result, any error and the progress bar hide back to the main thread.
 */
package com.tms.android.drs.report;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.report.PdfUtil;
import com.tms.android.views.CustomEdit;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ParamPaidSettlement extends LmeActivity {
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;
    @BindView(R.id.checkNumber) CustomEdit editCheckNumber;
    @BindView(R.id.startDate) Button btnStartDate;
    @BindView(R.id.endDate) Button btnEndDate;
    private String mId;
    /**
     * Created while the activity is constructed on the main thread, so everything posted through
     * it runs on the UI thread.
     */
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_paid_settlement, false);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        mId = intent.getStringExtra("id");

        final DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months count from zero, so January arrives as 0 and is formatted as 1
                // before the month, day and year go into the separator string.
                btnStartDate.setText(ParamPaidSettlement.this.getString(R.string.date_seperator, month + 1, day, year));
            }
        };

        final DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                btnEndDate.setText(ParamPaidSettlement.this.getString(R.string.date_seperator, month + 1, day, year));
            }
        };

        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog;
                // The dialog always opens on today's date, not on the date already shown on the
                // button.
                Calendar calendar = Calendar.getInstance();
                dialog = new DatePickerDialog(
                        ParamPaidSettlement.this,
                        startDateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }
        });

        btnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog;
                Calendar calendar = Calendar.getInstance();
                dialog = new DatePickerDialog(
                        ParamPaidSettlement.this,
                        endDateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }
        });
    }

    private void runReport() {
        DataFormatter formatter = new DataFormatter();
        String checkNumber = editCheckNumber.getText().toString();
        // The dates are parsed back from the button labels; a null result means that bound is left
        // out of the request below.
        Date startDate = formatter.paramDateConvert(btnStartDate.getText().toString());
        Date endDate = formatter.paramDateConvert(btnEndDate.getText().toString());

        // The order check runs only when both bounds parsed; with one or none there is nothing to
        // compare and the report goes out.
        if (startDate != null && endDate != null) {
            if (startDate.after(endDate)) {
                Toast toast = Toast.makeText(getApplicationContext(), "Start date must be before the end date", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("payeeId", mId);
        if (checkNumber != null)
            params.put("checkNumber", checkNumber);
        if (startDate != null)
            params.put("checkStartDate", DataFormatter.dateXmlConvert(startDate));
        if (endDate != null)
            params.put("checkEndDate", DataFormatter.dateXmlConvert(endDate));

        // Shown before the worker starts and hidden by the final post, which runs on both the
        // success and the failure path.
        mProgressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // A new Thread is made for each run, so prepare is called once per thread,
                    // which Looper requires.
                    Looper.prepare();
                    final Uri extStorage = TmsHttpRequest.getReport(getApplicationContext(), "/settlements/reports/paidSettlements", params);

                    if (extStorage != null) {
                        // A null Uri gives no PDF and only the progress bar is hidden; otherwise
                        // the viewer opens on the UI thread after 500 ms, so the bar is hidden
                        // first.
                        mUiHandler.postDelayed(() -> new PdfUtil(ParamPaidSettlement.this).displayPDF(extStorage), 500);
                    }

                } catch (final Exception e) {
                    Log.e(Util.getTag(), "Unable to run paid settlements report.", e);
                    mUiHandler.post(new Runnable() {
                        public void run() {
                            // Dialogs must be shown from the UI thread, so the error message is
                            // posted rather than shown from the worker.
                            Util.showDialogError(ParamPaidSettlement.this, "Unable to run report. " + e.getMessage());
                        }
                    });
                }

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
        if (item.getItemId() == R.id.menu_report_send) {
            runReport();
        }
        // True is returned for every item, handled or not.
        return true;
    }
}
