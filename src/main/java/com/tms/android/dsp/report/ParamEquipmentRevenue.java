/*
 * Collects parameters for a revenue report on one driver, tractor or trailer and downloads the
 * result as a PDF. onCreate reads the record id and row type from the launching intent, fills the
 * spinners, seeds the date buttons with the current month and pairs each yes/no toggle with its
 * opposite. The send menu item calls runReport, which checks the dates, builds a path from the row
 * type and a parameter map from the widgets, fetches the file on a worker thread, and hands the
 * PDF display and progress-bar update back to the UI thread through mUiHandler.
 */
package com.tms.android.dsp.report;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class ParamEquipmentRevenue extends LmeActivity {

    /**
     * Created with the activity on the main thread, so everything posted to it runs there; the
     * worker thread in runReport uses it to touch views.
     */
    private Handler mUiHandler = new Handler();

    /**
     * Record id from the intent extra "id", placed between the path segments of the report URL.
     */
    private String mId;
    /**
     * Row-type code from the intent extra "rowType", compared case-insensitively: "t" shows the
     * payee spinner and picks the tractor path, "d" the driver path, anything else the trailer
     * path. It is dereferenced unguarded, so it must be non-null.
     */
    private String mRowType;

    /**
     * Populated and shown only for tractor rows; for other rows its table row is hidden.
     */
    @BindView(R.id.payeeOption)
    Spinner spinPayeeOption;
    @BindView(R.id.dateType)
    Spinner spinReportBy;
    @BindView(R.id.startDate)
    Button btnStartDate;
    @BindView(R.id.endDate)
    Button btnEndDate;
    /**
     * Root layout passed to LmeUtil.setRowHidden together with the tag of the row to hide.
     */
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;

    /**
     * Each option is a pair of YesNoToggle views linked as companions in onCreate; only the
     * positive member of a pair is read when building parameters.
     */
    @BindView(R.id.isSummaryOnly)
    YesNoToggle isSummaryOnly;
    @BindView(R.id.isNotSummaryOnly)
    YesNoToggle isNotSummaryOnly;
    @BindView(R.id.isIncludeFuel)
    YesNoToggle isIncludeFuel;
    @BindView(R.id.isNotIncludeFuel)
    YesNoToggle isNotIncludeFuel;
    @BindView(R.id.isIncludeOther)
    YesNoToggle isIncludeOther;
    @BindView(R.id.isNotIncludeOther)
    YesNoToggle isNotIncludeOther;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_equip_revenue, false);
        ButterKnife.bind(this);
        Intent in = getIntent();
        mId = in.getStringExtra("id");
        mRowType = in.getStringExtra("rowType");
        Calendar cal = Calendar.getInstance();

        // Tractor rows get the payee choices; for other rows the spinner is left without an
        // adapter and its row is hidden by the tag stored on the spinner view, so that tag must be
        // set in the layout.
        if(mRowType.equalsIgnoreCase("t")) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.report_tractor_rev_payee_option,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinPayeeOption.setAdapter(adapter);
        }
        else{
            LmeUtil.setRowHidden(mViewGroup,spinPayeeOption.getTag().toString());
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.report_date_type_ship_bill_del,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReportBy.setAdapter(adapter);

        // Calendar.MONTH is zero-based, hence the +1; getActualMaximum gives the last day of the
        // current month, so in a 30-day month 4 the end date reads 4/30/ followed by the year.
        String thisMonth = (cal.get(Calendar.MONTH)+1) + "/" +
                cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);

        //Populate date fields
        btnStartDate.setText(getString(R.string.date_firstday_seperator, ((cal.get(Calendar.MONTH)+1)), cal.get(Calendar.YEAR)));
        btnEndDate.setText(thisMonth);

        // Each pair is linked in both directions, with one call per side.
        isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
        isNotSummaryOnly.addCompanionToggle(isSummaryOnly);

        isIncludeFuel.addCompanionToggle(isNotIncludeFuel);
        isNotIncludeFuel.addCompanionToggle(isIncludeFuel);

        isIncludeOther.addCompanionToggle(isNotIncludeOther);
        isNotIncludeOther.addCompanionToggle(isIncludeOther);

        //Set default state.
        isSummaryOnly.setChecked(false);
        // Only the positive toggle of each pair is set, giving a detailed report that includes
        // fuel and other revenue.
        isIncludeFuel.setChecked(true);
        isIncludeOther.setChecked(true);
        //Date pickers
        final DatePickerDialog.OnDateSetListener startDateSetListener = (view, year, month, dayOfMonth) -> btnStartDate.setText(getString(R.string.date_seperator
                , month+1, dayOfMonth, year));

        // DatePickerDialog reports a zero-based month, so month+1 keeps the text consistent with
        // the one-based month used for the defaults.
        final DatePickerDialog.OnDateSetListener endDateSetListener = (view, year, month, dayOfMonth) -> btnEndDate.setText(getString(R.string.date_seperator,
                month+1, dayOfMonth, year));

        // The picker opens on today's date, not on the date already shown on the button.
        btnStartDate.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            new DatePickerDialog(ParamEquipmentRevenue.this,
                    startDateSetListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH))
                    .show();
        });

        btnEndDate.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            new DatePickerDialog(ParamEquipmentRevenue.this,
                    endDateSetListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH))
                    .show();
        });
    }

    /**
     * Reads the form state at the moment the send item is tapped and starts the download, or
     * returns early without network work when the start date is after the end date.
     */
    private void runReport(){
        StringBuilder url= new StringBuilder();
        final DataFormatter df = new DataFormatter();
        final Date startDate =
                df.paramDateConvert(btnStartDate.getText().toString());
        final Date endDate =
                df.paramDateConvert(btnEndDate.getText().toString());

        //Confirm that startDate is before endDate
        if (startDate.after(endDate)) {
            // Equal start and end dates pass; only a start strictly after the end reaches this
            // message.
            final Toast toast = Toast.makeText(getApplicationContext(), "Start date must be before the end date",
                    Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // Builds /drivers/, /tractors/ or /trailers/ plus the id plus /revenueReport; for example
        // row type T with id 42 yields /tractors/42/revenueReport.
        if(mRowType.equalsIgnoreCase("d")){
            url.append("/drivers/");
            url.append(mId);
            url.append("/revenueReport");
        }
        else if(mRowType.equalsIgnoreCase("t")){
            url.append("/tractors/");
            url.append(mId);
            url.append("/revenueReport");
        }
        else {
            url.append("/trailers/");
            url.append(mId);
            url.append("/revenueReport");
        }

        final HashMap<String, String> params = new HashMap<>();
        // Only the first character of the selected date-type label is sent, and the dates go as
        // the buttons' displayed text, not reformatted.
        params.put("dateType", String.valueOf(spinReportBy.getSelectedItem().toString().charAt(0)));
        params.put("btnStartDate", btnStartDate.getText().toString());
        params.put("btnEndDate", btnEndDate.getText().toString());
        params.put("reportType", isSummaryOnly.isChecked()?"S":"D");
        params.put("includeFuelInRev", isIncludeFuel.isChecked()?"yes":"no");
        params.put("includeOtherInRev", isIncludeOther.isChecked()?"yes":"no");

        if(mRowType.equalsIgnoreCase("t")){
            // Order matters: "Driver and owner" also starts with D, so it must be tested before
            // the first-letter check or it would map to C. Any other label starting with d gives
            // C, all others O.
            if("Driver and owner".equalsIgnoreCase(spinPayeeOption.getSelectedItem().toString())){
                params.put("payeeOption", "B");
            }
            else if ("D".equalsIgnoreCase(String.valueOf(spinPayeeOption.getSelectedItem().toString().charAt(0)))) {
                params.put("payeeOption", "C");
            }else{
                params.put("payeeOption", "O");
            }
        }


        // Shown here on the UI thread and hidden by the post at the end of the worker, which runs
        // whether or not the download succeeded.
        mProgressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Stays null when the request throws, which skips the PDF display but still hides
                // the progress bar.
                Uri pathUri = null;
                try {
                    // The network fetch runs off the main thread and returns a Uri for the saved
                    // pdf file.
                    pathUri = TmsHttpRequest.getFileToUri(getApplicationContext(),
                            url.toString(), params, "pdf");
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get file: " + url.toString(), e);
                    Util.showDialogError(getApplicationContext(), "Unable to run report.");
                }
                Looper.prepare();
                if (pathUri != null) {
                    final Uri uri = pathUri;
                    // The viewer is posted 500 ms later, while the progress-bar post below is
                    // queued immediately, so the bar is hidden before the PDF opens.
                    mUiHandler.postDelayed(() -> new PdfUtil(ParamEquipmentRevenue.this)
                            .displayPDF(uri), 500);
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Every item selection returns true, marking it handled, but only the send item starts a
        // report.
        if (id == R.id.menu_report_send) {
            runReport();
        }

        return true;
    }

}
