package com.tms.android.drs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.GenericListParser;
import com.tms.android.views.DividerItemDecoration;
import com.tms.android.models.Permissions;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The settlement summary of a company driver: pending settlements and the payroll checks since the
 * filter's start date, in one list. Tapping a check opens its paid settlement report (see
 * PayrollAdapter).
 */
public class PayrollListActivity extends LmeDriverActivity {
    private static final String functionalArea = "D";
    private static final int PARAM_REQUEST = 1000;

    private HashMap<String, String> mParams = new HashMap<>();
    private List<TableRow> mChecks;
    private List<TableRow> mSettlements;
    private boolean mIsAllowedViewChecks;
    private boolean mIsAllowedViewPendingSettlements;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewChecks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);
        findViewById(com.tms.android.mcleod2015.R.id.resultsBar).setVisibility(View.GONE);
        mRecyclerViewChecks.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewChecks.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        RowMetaData meta = ContextWrapper.getMeta(this, false);
        mIsAllowedViewPendingSettlements = meta != null && meta.isScreenAllowed(Permissions.DRIVER_VIEW_PDG_SETTLEMENTS);
        mIsAllowedViewChecks = meta != null && meta.isScreenAllowed(Permissions.DRIVER_SETTLEMENT_SCREEN);

        // The first load covers the user's default search days, or 14 days without one.
        int numDays = 14;
        try {
            numDays = RowUsers.getCurrentUser().getInt("default_search");
        } catch (Exception e) {
            Log.d(Util.getTag(this), "Could not get default search days. " + e.getMessage());
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -numDays);
        mParams.put("startDate", DataFormatter.DATETIME_FORMATTER.format(cal.getTime()));

        new GetPayrollHistoryTask().execute(mParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            Intent intent = new Intent(getApplicationContext(), PayrollListFilterActivity.class);
            intent.putExtra("params", mParams);
            startActivityForResult(intent, PARAM_REQUEST);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, DriverMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == PARAM_REQUEST) {
            mParams = (HashMap<String, String>) data.getSerializableExtra("result");
            new GetPayrollHistoryTask().execute(mParams);
        }
    }

    private class GetPayrollHistoryTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        protected final Integer doInBackground(HashMap<String, String>... params) {
            int code = 0;
            if (mIsAllowedViewChecks) {
                try {
                    HttpRequest response = TmsHttpRequest.get(getApplicationContext(), "/settlements/payrollHistory", params[0]);
                    code = response.code();
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        return code;
                    }
                    if (!response.isBodyEmpty() && code < 400) {
                        mChecks = new GenericListParser("drs_payroll_hist").parseDataSet(response.body());
                    }
                } catch (Exception e) {
                    mChecks = null;
                    Log.e(Util.getTag(), "Unable to get driver payroll history", e);
                }
            }
            if (mIsAllowedViewPendingSettlements) {
                try {
                    // Pending settlements are not limited by the filter.
                    HttpRequest response = TmsHttpRequest.get(getApplicationContext(), "/settlements", null);
                    int settlementsCode = response.code();
                    if (code < 400) {
                        code = settlementsCode;
                    }
                    if (!response.isBodyEmpty() && settlementsCode < 400) {
                        mSettlements = new GenericListParser("settlement").parseDataSet(response.body());
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get driver pending settlements", e);
                }
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            mProgressBar.setVisibility(View.GONE);
            if (responseCode < 400) {
                mRecyclerViewChecks.setAdapter(new PayrollAdapter(PayrollListActivity.this, mChecks, mSettlements, mParams));
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Toast.makeText(getApplicationContext(), "Your permissions are not set to view settlements.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unable to load payroll history.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
