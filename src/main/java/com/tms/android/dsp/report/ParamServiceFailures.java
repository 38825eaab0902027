/*
 * Collects options for a service-failures report on one record and downloads it as a PDF. onCreate
 * reads the id and row type from the intent, hides the trends and comments rows when the stored
 * lmeVersion is below 11, pairs each yes/no toggle with its opposite, sets defaults and the
 * current-month date range, and makes summary mode lock out comments and trends. The send menu
 * item calls runReport, which checks the dates, gets the parameters from getParamsMap, fetches the
 * file on a worker thread, and posts the PDF display and progress dismissal back through
 * mUiHandler.
 */
package com.tms.android.dsp.report;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ParamServiceFailures extends LmeActivity {

    /**
     * Bound to the main thread's looper because the activity is constructed there; the worker
     * thread posts its view updates through it.
     */
    private Handler mUiHandler = new Handler();

    private String mId;
    /**
     * Sent unchanged as the type parameter alongside mId as id; the endpoint path is fixed and
     * does not depend on them.
     */
    private String mRowType;

    /**
     * Trends and comments apply only to detailed reports; the summary listener in onCreate clears
     * and disables both pairs.
     */
    @BindView(R.id.isShowTrends)
    YesNoToggle isShowTrends;
    @BindView(R.id.isNotShowTrends)
    YesNoToggle isNotShowTrends;
    @BindView(R.id.isIncludeShippers)
    YesNoToggle isIncludeShippers;
    @BindView(R.id.isNotIncludeShippers)
    YesNoToggle isNotIncludeShippers;
    @BindView(R.id.isIncludePickups)
    YesNoToggle isIncludePickups;
    @BindView(R.id.isNotIncludePickups)
    YesNoToggle isNotIncludePickups;
    @BindView(R.id.isIncludeDeliveries)
    YesNoToggle isIncludeDeliveries;
    @BindView(R.id.isNotIncludeDeliveries)
    YesNoToggle isNotIncludeDeliveries;
    @BindView(R.id.isIncludeConsignees)
    YesNoToggle isIncludeConsignees;
    @BindView(R.id.isNotIncludeConsignees)
    YesNoToggle isNotIncludeConsignees;
    @BindView(R.id.isIncludeComments)
    YesNoToggle isIncludeComments;
    @BindView(R.id.isNotIncludeComments)
    YesNoToggle isNotIncludeComments;
    /**
     * Only the first character of the selected label is sent as the secondary-sort parameter.
     */
    @BindView(R.id.secondarySort)
    Spinner spinSecondarySort;
    @BindView(R.id.startDate)
    Button btnStartDate;
    @BindView(R.id.endDate)
    Button btnEndDate;

    @BindView(R.id.isSummaryOnly)
    YesNoToggle isSummaryOnly;
    @BindView(R.id.isNotSummaryOnly)
    YesNoToggle isNotSummaryOnly;

    /**
     * Root layout passed to LmeUtil.setRowHidden together with the tag of the row to hide.
     */
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_service_failure, false);
        ButterKnife.bind(this);
        Intent in = getIntent();
        mId = in.getStringExtra("id");
        mRowType = in.getStringExtra("rowType");
        Calendar cal = Calendar.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference defaults to 10, so an unknown version also hides the trends and
        // comments rows, located by the tag on each positive toggle.
        if(prefs.getInt("lmeVersion", 10)<11) {
            LmeUtil.setRowHidden(mViewGroup, isShowTrends.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, isIncludeComments.getTag().toString());
        }


        // Each pair is linked in both directions, with one call per side.
        isSummaryOnly.addCompanionToggle(isNotSummaryOnly);
        isNotSummaryOnly.addCompanionToggle(isSummaryOnly);
        isIncludeShippers.addCompanionToggle(isNotIncludeShippers);
        isNotIncludeShippers.addCompanionToggle(isIncludeShippers);
        isIncludePickups.addCompanionToggle(isNotIncludePickups);
        isNotIncludePickups.addCompanionToggle(isIncludePickups);
        isIncludeDeliveries.addCompanionToggle(isNotIncludeDeliveries);
        isNotIncludeDeliveries.addCompanionToggle(isIncludeDeliveries);
        isIncludeConsignees.addCompanionToggle(isNotIncludeConsignees);
        isNotIncludeConsignees.addCompanionToggle(isIncludeConsignees);
        isIncludeComments.addCompanionToggle(isNotIncludeComments);
        isNotIncludeComments.addCompanionToggle(isIncludeComments);
        isShowTrends.addCompanionToggle(isNotShowTrends);
        isNotShowTrends.addCompanionToggle(isShowTrends);

        //Set default state.
        isSummaryOnly.setChecked(false);
        // The defaults give a detailed report with shippers, pickups, deliveries and consignees
        // included and comments and trends off. They run before the summary listener is attached,
        // so they do not trigger it.
        isIncludeShippers.setChecked(true);
        isIncludePickups.setChecked(true);
        isIncludeDeliveries.setChecked(true);
        isIncludeConsignees.setChecked(true);
        isIncludeComments.setChecked(false);
        isShowTrends.setChecked(false);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.report_service_failure_secondary_sort,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSecondarySort.setAdapter(adapter);

        // Calendar.MONTH is zero-based, hence the +1; getActualMaximum gives the last day of the
        // current month, so in a 30-day month 4 the end date reads 4/30/ followed by the year.
        String thisMonth = (cal.get(Calendar.MONTH)+1) + "/" +
                cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);

        //Populate date fields
        btnStartDate.setText(getString(R.string.date_firstday_seperator, ((cal.get(Calendar.MONTH)+1)), cal.get(Calendar.YEAR)));
        btnEndDate.setText(thisMonth);

        //Date pickers
        final DatePickerDialog.OnDateSetListener startDateSetListener = (view, year, month, dayOfMonth) -> btnStartDate.setText(getString(R.string.date_seperator
                , month+1, dayOfMonth, year));

        // Adds one to the zero-based month from the picker, matching the one-based month used for
        // the defaults above.
        final DatePickerDialog.OnDateSetListener endDateSetListener = (view, year, month, dayOfMonth) -> btnEndDate.setText(getString(R.string.date_seperator
                , month+1, dayOfMonth, year));

        // The picker opens on today's date rather than on the date already shown on the button.
        btnStartDate.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            new DatePickerDialog(ParamServiceFailures.this,
                    startDateSetListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH))
                    .show();
        });

        btnEndDate.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            new DatePickerDialog(ParamServiceFailures.this,
                    endDateSetListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH))
                    .show();
        });

        // Checking summary clears and disables comments and trends; unchecking only re-enables
        // them and leaves both off, so earlier choices are not restored.
        isSummaryOnly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                //Not applicable if summary only. Disable them.
                isIncludeComments.setChecked(false);
                isIncludeComments.setEnabled(false);
                isNotIncludeComments.setEnabled(false);
                isShowTrends.setChecked(false);
                isShowTrends.setEnabled(false);
                isNotShowTrends.setEnabled(false);
            } else {
                isIncludeComments.setEnabled(true);
                isNotIncludeComments.setEnabled(true);
                isShowTrends.setEnabled(true);
                isNotShowTrends.setEnabled(true);
            }
        });
    }

    /**
     * Parses the button dates only to reject a start after the end, letting equal dates pass;
     * getParamsMap parses them again for sending.
     */
    private void runReport(){

        final DataFormatter df = new DataFormatter();
        final Date startDate =
                df.paramDateConvert(btnStartDate.getText().toString());
        final Date endDate =
                df.paramDateConvert(btnEndDate.getText().toString());

        //Confirm that startDate is before endDate
        if (startDate.after(endDate)) {
            final Toast toast = Toast.makeText(getApplicationContext(), "Start date must be before the end date",
                    Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        final HashMap<String, String> params = getParamsMap();

        // Hidden by DismissProgressRunnable at the end of the worker, whether or not the download
        // succeeded.
        mProgressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Stays null if the request throws, which skips the PDF viewer but still dismisses
                // the progress bar.
                Uri pathUri = null;
                try {
                    pathUri = TmsHttpRequest.getFileToUri(getApplication(),
                            "/serviceFailures/serviceFailuresReport", params, "pdf");
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get file.", e);
                    Util.showDialogError(getApplicationContext(), "Unable to run report.");
                }
                Looper.prepare();
                if (pathUri != null) {
                    final Uri uri = pathUri;
                    // The viewer is posted 500 ms later while the dismiss runnable is queued
                    // immediately, so the bar hides before the PDF opens.
                    mUiHandler.postDelayed(() -> new PdfUtil(ParamServiceFailures.this)
                            .displayPDF(uri), 500);
                }
                mUiHandler.post(new DismissProgressRunnable());
            }
        };

        thread.start();
    }

    /**
     * Builds HashMap of parameters to pass to server.
     */
    private HashMap<String, String> getParamsMap() {
        // The dates are parsed again from the button text and formatted with
        // DATETIME_SEND_FORMATTER, so the server receives that format rather than the displayed
        // text.
        final DataFormatter df = new DataFormatter();
        final Date startDate =
                df.paramDateConvert(btnStartDate.getText().toString());
        final Date endDate =
                df.paramDateConvert(btnEndDate.getText().toString());
        final HashMap<String, String> params = new HashMap<>();
        params.put("startDate", DataFormatter.DATETIME_SEND_FORMATTER.format(startDate));
        params.put("endDate", DataFormatter.DATETIME_SEND_FORMATTER.format(endDate));
        params.put("id", mId);
        params.put("type", mRowType);
        // Summary maps to S and detailed to D; each include or show flag is sent as Y or N from
        // the positive toggle of its pair.
        params.put("reportType", isSummaryOnly.isChecked()?"S":"D");
        params.put("includeShippers", isIncludeShippers.isChecked()?"Y":"N");
        params.put("includePickups", isIncludePickups.isChecked()?"Y":"N");
        params.put("includeDeliveries", isIncludeDeliveries.isChecked()?"Y":"N");
        params.put("includeConsignees", isIncludeConsignees.isChecked()?"Y":"N");
        params.put("includeComments", isIncludeComments.isChecked()?"Y":"N");
        params.put("showTrends", isShowTrends.isChecked()?"Y":"N");
        // The key spinSecondarySort carries only the first character of the selected label.
        params.put("spinSecondarySort", String.valueOf(spinSecondarySort.getSelectedItem().toString().charAt(0)));

        return params;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, but only the send item runs the report.
        if(item.getItemId()==R.id.menu_report_send){
            runReport();
        }

        return true;
    }

    /**
     * An inner (non-static) class so it can reach the activity's progress bar; it is posted to
     * mUiHandler so the view changes on the main thread.
     */
    class DismissProgressRunnable implements Runnable {
        @Override
        public void run() {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
