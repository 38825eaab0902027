/*
 * Collects the filter, date type, report type and date range for a salesperson's commission
 * report, then fetches the report as a PDF and opens it. onCreate fills the three spinners from
 * string arrays, seeds the date buttons with today and one month earlier, and wires date pickers
 * that write back into the button text. The filter spinner's listener shows or hides the date rows
 * by the first letter of the chosen entry. Choosing the send menu item calls runReport, which
 * checks the dates, builds the request parameters, downloads the file on a worker thread and posts
 * the PDF display and progress dismissal back through mUiHandler.
 */
package com.tms.android.ar.report;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ParamSalespersonCommission extends LmeActivity {

    /**
     * Root layout that LmeUtil.setRowHidden and setRowVisible search for rows; its id comes from
     * the com.tms.android.mcleod2015 R class, unlike the other bound views.
     */
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;

    @BindView(R.id.dateType)
    Spinner spinDateType;

    @BindView(R.id.filterType)
    Spinner spinFilterType;

    @BindView(R.id.startDate)
    Button btnStartDate;

    @BindView(R.id.endDate)
    Button btnEndDate;

    @BindView(R.id.reportType)
    Spinner spinReportType;

    @BindView(R.id.startDateLabel)
    TextView tvStartDate;

    @BindView(R.id.endDateLabel)
    TextView tvEndDate;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the report thread run on the UI thread.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Salesperson id from the launching intent's "id" extra; runReport places it in the request
     * path.
     */
    private String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_salesperson_commission ,false);
        ButterKnife.bind(this);

        mId = getIntent().getStringExtra("id");

        ArrayAdapter<CharSequence> adapterFilterType =
                ArrayAdapter.createFromResource(this, R.array.generic_rangebox,
                        android.R.layout.simple_spinner_item);
        adapterFilterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinFilterType.setAdapter(adapterFilterType);
        spinFilterType.setOnItemSelectedListener(new FilterTypeSelectedListener());
        // Starts on the third entry of generic_rangebox; the listener sets the date rows to match
        // once that selection is delivered.
        spinFilterType.setSelection(2);

        // Hides the filter row itself, found by the spinner's tag, so the preset filter is not
        // offered for change.
        LmeUtil.setRowHidden(mViewGroup, spinFilterType.getTag().toString());

        ArrayAdapter<CharSequence> adapterDateType =
                ArrayAdapter.createFromResource(this, R.array.report_date_type_ship_bill_del,
                        android.R.layout.simple_spinner_item);
        adapterDateType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinDateType.setAdapter(adapterDateType);

        ArrayAdapter<CharSequence> adapterReportType =
                ArrayAdapter.createFromResource(this, R.array.report_type_det_sum_tot,
                        android.R.layout.simple_spinner_item);
        adapterReportType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportType.setAdapter(adapterReportType);

        // End date defaults to today and start date to one calendar month earlier, both as
        // MM/dd/yyyy; Calendar clamps the day, so from the 31st of a month that follows a 30-day
        // month the start lands on the 30th.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        btnEndDate.setText(simpleDateFormat.format(calendar.getTime()));
        calendar.add(Calendar.MONTH, -1);
        btnStartDate.setText(simpleDateFormat.format(calendar.getTime()));

        final DatePickerDialog.OnDateSetListener startingDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, so monthOfYear 0 becomes 1 in the text; the
                // button text is the only place the chosen date is kept, and runReport reads it
                // back from there.
                ParamSalespersonCommission.this.btnStartDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));
            }
        };

        final DatePickerDialog.OnDateSetListener endingDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                ParamSalespersonCommission.this.btnEndDate.setText(getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year));
            }
        };

        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today rather than on the date already shown on the button.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DATE);

                new DatePickerDialog(ParamSalespersonCommission.this, startingDateSetListener, year, month, day)
                        .show();
            }
        });

        btnEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DATE);

                new DatePickerDialog(ParamSalespersonCommission.this, endingDateSetListener, year, month, day)
                        .show();
            }
        });

    }

    /**
     * Reads every parameter from the widgets at the moment the send item is chosen, and returns
     * early with nothing sent if a required date is blank or the start falls after the end.
     */
    private void runReport() {
        boolean isParamValid = true;

        // Only S, which shows just the start date, and R, which shows both, need dates; any other
        // filter such as A leaves isParamValid true.
        if (spinFilterType.getSelectedItem().toString().startsWith("S")) {
            isParamValid = btnStartDate.getText() != null && !btnStartDate.getText().equals("");
        } else if (spinFilterType.getSelectedItem().toString().startsWith("R")) {
            isParamValid = (btnStartDate.getText() != null && !btnStartDate.getText().equals(""))
                    && (btnEndDate.getText() != null && !btnEndDate.getText().equals(""));
        }

        if (!isParamValid) {
            new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                    .setTitle("Invalid parameter")
                    .setMessage("Date(s) must be set to run the report.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return;
        }// End if

        DataFormatter formatter = new DataFormatter();
        // Both dates are parsed from the button text whatever the filter, so in S mode the hidden
        // end date still takes part in the order check below.
        Date startDate = formatter.paramDateConvert(btnStartDate.getText().toString());
        Date endDate = formatter.paramDateConvert(btnEndDate.getText().toString());

        // Equal dates pass; only a start strictly after the end stops the report.
        if (startDate.after(endDate)) {
            Toast.makeText(getApplicationContext(), "Start date must be before the end date",
                    Toast.LENGTH_SHORT).show();
            return;
        }


        final HashMap params = new HashMap<>();
        // Only the first character of each selected label is sent, so two labels sharing a first
        // letter would send the same value.
        params.put("dateType", String.valueOf(spinDateType.getSelectedItem().toString().charAt(0)));
        params.put("spinReportType", String.valueOf(spinReportType.getSelectedItem().toString().charAt(0)));

        // The end date goes out only for R and the start date only for R or S; any other filter
        // sends no date parameters.
        if (spinFilterType.getSelectedItem().toString().startsWith("R")) {
            params.put("startDate", btnStartDate.getText().toString());
            params.put("endDate", btnEndDate.getText().toString());
        } else if (spinFilterType.getSelectedItem().toString().startsWith("S")) {
            params.put("startDate", btnStartDate.getText().toString());
        }

        // mProgressBar is inherited, as this class does not declare it; DismissProgressRunnable
        // hides it again when the request finishes.
        mProgressBar.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                Uri uri = null;
                // Gives this new worker thread a message queue before the request; each report run
                // starts a fresh thread, so prepare is called once per thread.
                Looper.prepare();
                try {
                    // Blocking download of the PDF; spaces in the id become %20 in the path while
                    // other characters pass unchanged. On an exception uri stays null and the
                    // failure is logged and reported.
                    uri = TmsHttpRequest.getFileToUri(getApplicationContext(), "/salespersons/" + ParamSalespersonCommission.this.mId.replace(" ", "%20") + "/commissionReport", params, "pdf");
                } catch (Exception ex) {
                    Log.e(Util.getTag(), "Unable to get file", ex);
                    Util.showDialogError(getApplicationContext(), "Unable to run report.");
                }// End try catch

                if (uri != null) {
                    // display pdf
                    final Uri uriPdf = uri;
                    // The final copy lets the lambda capture uri; the PDF opens on the UI thread
                    // half a second later, after the progress dismissal posted below.
                    mUiHandler.postDelayed(() -> new PdfUtil(ParamSalespersonCommission.this).displayPDF(uriPdf), 500);
                }// End if

                // Posted on both the success and failure paths, so the progress bar is hidden once
                // the request returns or throws.
                mUiHandler.post(new DismissProgressRunnable());
            }// End Run()
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                runReport();
                break;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    /**
     * Runs on the UI thread through mUiHandler and hides the progress bar shown by runReport.
     */
    class DismissProgressRunnable implements Runnable {

        @Override
        public void run() {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private class FilterTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Decides by the first letter of the selected label, not its position: A hides both date
         * rows, S shows only the start row relabelled as a single date, and R shows both with
         * start and end labels. Rows are found in mViewGroup by each button's tag.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (spinFilterType.getSelectedItem().toString().startsWith("A")) {
                LmeUtil.setRowHidden(mViewGroup, ParamSalespersonCommission.this.btnStartDate.getTag().toString());
                LmeUtil.setRowHidden(mViewGroup, ParamSalespersonCommission.this.btnEndDate.getTag().toString());
            } else if (spinFilterType.getSelectedItem().toString().startsWith("S")) {
                LmeUtil.setRowVisible(mViewGroup, ParamSalespersonCommission.this.btnStartDate.getTag().toString());
                LmeUtil.setRowHidden(mViewGroup, ParamSalespersonCommission.this.btnEndDate.getTag().toString());
                ParamSalespersonCommission.this.tvStartDate.setText(getString(R.string.report_date_label));
            } else if (spinFilterType.getSelectedItem().toString().startsWith("R")) {
                LmeUtil.setRowVisible(mViewGroup, ParamSalespersonCommission.this.btnStartDate.getTag().toString());
                LmeUtil.setRowVisible(mViewGroup, ParamSalespersonCommission.this.btnEndDate.getTag().toString());
                ParamSalespersonCommission.this.tvStartDate.setText(getString(R.string.report_start_date));
                ParamSalespersonCommission.this.tvEndDate.setText(getString(R.string.report_end_date));
            }// End if
        }// End onItemSelected()

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
