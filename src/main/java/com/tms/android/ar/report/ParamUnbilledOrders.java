/*
 * Gathers the parameters for a customer's unbilled orders report and fetches it as a PDF. onCreate
 * binds the views, fills the report-by and transfer-status spinners, seeds the cutoff date with
 * today and pairs the two voided-order toggles. The cutoff date lives in mParamCutoffDate, which
 * the date picker writes and runReport reads. Choosing the send menu item calls runReport, which
 * builds the parameters, downloads the file on a worker thread and posts the PDF display and
 * progress dismissal back through mUiHandler.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class ParamUnbilledOrders extends LmeActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.reportBy)
    Spinner spinReportBy;

    @BindView(R.id.cutoffDate)
    Button btnCutOffDate;

    @BindView(R.id.transferStatus)
    Spinner spinTransferStatus;

    @BindView(R.id.isIncludeVoidedOrders)
    YesNoToggle isIncludeVoidedOrders;

    @BindView(R.id.isNotIncludeVoidedOrders)
    YesNoToggle isNotIncludeVoidedOrders;

    /**
     * Bound through the mcleod2015 R class; hidden in onCreate and shown only while a report
     * request runs.
     */
    @BindView(com.tms.android.mcleod2015.R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * Customer id from the launching intent's "id" extra, placed into the request path as it is.
     */
    private String mParamCustomerId;

    /**
     * Cutoff date text sent as the cutoffDate parameter; onCreate and the picker listener both set
     * it together with the button text.
     */
    private String mParamCutoffDate;
    /**
     * Created while the activity is constructed on the main thread, so work posted from the report
     * thread runs on the UI thread.
     */
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_unbilled_orders);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        Intent intentMain = getIntent();

        mProgressBar.setVisibility(View.GONE);
        mParamCustomerId = intentMain.getStringExtra("id");

        Calendar calendar = Calendar.getInstance();

        ArrayAdapter<CharSequence> adapterReportBy = ArrayAdapter.createFromResource(this, R.array.report_unbilled_orders_date_type,
                android.R.layout.simple_spinner_item);
        adapterReportBy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportBy.setAdapter(adapterReportBy);
        // Starts on the second report-by entry.
        spinReportBy.setSelection(1);

        ArrayAdapter<CharSequence> adapterTransferType = ArrayAdapter.createFromResource(this, R.array.report_unbilled_orders_transfer_type,
                android.R.layout.simple_spinner_item);
        adapterTransferType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinTransferStatus.setAdapter(adapterTransferType);

        // Built without zero padding as month/day/year, adding one to Calendar's zero-based month;
        // month index 2 and day 5 give "3/5/" followed by the year.
        mParamCutoffDate = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.YEAR);
        btnCutOffDate.setText(mParamCutoffDate);

        // Each toggle is registered as the other's companion, in both directions.
        isIncludeVoidedOrders.addCompanionToggle(isNotIncludeVoidedOrders);
        isNotIncludeVoidedOrders.addCompanionToggle(isIncludeVoidedOrders);

        // Voided orders start out not included.
        isIncludeVoidedOrders.setChecked(false);

        final DatePickerDialog.OnDateSetListener cutoffDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Keep the report parameter in step with the chosen date
                ParamUnbilledOrders.this.mParamCutoffDate = getString(R.string.date_seperator, monthOfYear + 1, dayOfMonth, year);
                ParamUnbilledOrders.this.btnCutOffDate.setText(ParamUnbilledOrders.this.mParamCutoffDate);
            }
        };
        btnCutOffDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picker opens on today, not on the cutoff date currently chosen.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DATE);

                new DatePickerDialog(ParamUnbilledOrders.this, cutoffDateSetListener, year, month, day)
                        .show();
            }
        });// End btnCutOffDate

    }

    /**
     * Reads the spinners, the include toggle and the stored cutoff date at send time, with no
     * checks before the request.
     */
    private void runReport() {
        final HashMap params = new HashMap<>();
        // Only the first character of each selected spinner label is sent, so labels sharing a
        // first letter send the same value.
        params.put("reportBy", String.valueOf(spinReportBy.getSelectedItem().toString().charAt(0)));
        params.put("cutoffDate", mParamCutoffDate);
        params.put("transferStatus", String.valueOf(spinTransferStatus.getSelectedItem().toString().charAt(0)));
        // Only the include toggle is read; its companion does not enter the parameters.
        params.put("includeVoided", isIncludeVoidedOrders.isChecked() ? "yes" : "no");

        mProgressBar.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                Uri uri = null;
                try {
                    // Blocking download; on an exception uri stays null, the failure is logged and
                    // reported, and no PDF is shown.
                    uri = TmsHttpRequest.getFileToUri(getApplicationContext(), "/customers/" + ParamUnbilledOrders.this.mParamCustomerId + "/unbilledOrdersReport", params, "pdf");
                } catch (Exception ex) {
                    Log.e(Util.getTag(), "Unable to get file.", ex);
                    Util.showDialogError(getApplicationContext(), "Unable to run report.");
                }// End try catch

                // Gives the worker thread a message queue only after the request has finished,
                // whether it succeeded or failed.
                Looper.prepare();
                if (uri != null) {
                    // display pdf
                    final Uri uriPdf = uri;
                    // The final copy lets the lambda capture uri; the PDF opens half a second
                    // later, after the progress dismissal posted below.
                    mUiHandler.postDelayed(() -> new PdfUtil(ParamUnbilledOrders.this).displayPDF(uriPdf), 500);
                }// End if

                // Posted on both paths so the progress bar is hidden once the request returns or
                // throws.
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
        // Returns true for every item, matched or not.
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


}
