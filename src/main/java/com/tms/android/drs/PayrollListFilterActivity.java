package com.tms.android.drs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Filter of the settlement lists (PayrollListActivity, CarrierPayrollListActivity). It opens with
 * the list's current "params" and returns the new ones as "result": "startDate" and, when chosen,
 * "endDate", both in DataFormatter.DATETIME_FORMATTER form, the form the lists send to
 * /settlements/payrollHistory.
 */
public class PayrollListFilterActivity extends LmeActivity {
    public final String functionalArea = "D";

    @BindView(R.id.payrollFilterStartDate)
    Button btnStartDate;
    @BindView(R.id.payrollFilterEndDate)
    Button btnEndDate;

    private Date mStartDate;
    private Date mEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payroll_list_filter, false, functionalArea);
        setTitle(R.string.payroll_filter_title);
        ButterKnife.bind(this);

        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        if (params != null) {
            mStartDate = parseParam(params.get("startDate"));
            mEndDate = parseParam(params.get("endDate"));
        }
        showDates();

        btnStartDate.setOnClickListener(v -> pickDate(mStartDate, (view, year, month, day) -> {
            mStartDate = getDate(year, month, day, 0, 0, 0);
            showDates();
        }));
        btnEndDate.setOnClickListener(v -> pickDate(mEndDate, (view, year, month, day) -> {
            mEndDate = getDate(year, month, day, 23, 59, 59);
            showDates();
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report_send) {
            returnParameters();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnParameters() {
        if (mStartDate == null) {
            Toast.makeText(this, R.string.payroll_filter_start_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEndDate != null && mStartDate.after(mEndDate)) {
            Toast.makeText(this, R.string.payroll_filter_start_after_end, Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> result = new HashMap<>();
        result.put("startDate", DataFormatter.DATETIME_FORMATTER.format(mStartDate));
        if (mEndDate != null) {
            result.put("endDate", DataFormatter.DATETIME_FORMATTER.format(mEndDate));
        }

        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void pickDate(Date current, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        if (current != null) {
            calendar.setTime(current);
        }
        new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        btnStartDate.setText(mStartDate != null ? DataFormatter.DATE_OUT_FORMATTER.format(mStartDate)
                : getString(R.string.payroll_filter_start_date));
        btnEndDate.setText(mEndDate != null ? DataFormatter.DATE_OUT_FORMATTER.format(mEndDate)
                : getString(R.string.payroll_filter_end_date));
    }

    private static Date getDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date parseParam(String value) {
        if (Util.isEmptyString(value)) {
            return null;
        }
        try {
            return DataFormatter.DATETIME_FORMATTER.parse(value);
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to read payroll filter date [" + value + "]", e);
            return null;
        }
    }
}
