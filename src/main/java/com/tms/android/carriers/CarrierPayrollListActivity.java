/*
 * Shows a carrier's payroll checks and pending settlements in one list, and lets a long-pressed
 * check open its paid settlement summary as a PDF. onCreate sets a default start date from the
 * user's default search days and starts GetPayrollHistoryTask, which fetches each dataset the
 * user's screen permissions allow into mChecks and mSettlements; onPostExecute then builds a
 * PayrollAdapter over them. The filter menu opens PayrollListFilterActivity with mParams, and its
 * result replaces mParams and reloads the list. A long-click stores mSelectedCheck and starts an
 * action mode whose report item runs RunReportTask for that check's number.
 */
package com.tms.android.carriers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.drs.PayrollAdapter;
import com.tms.android.drs.PayrollListFilterActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.GenericListParser;
import com.tms.android.report.PdfUtil;
import com.tms.android.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarrierPayrollListActivity extends LmeCarrierActivity {
    public final String functionalArea = "C";
    /**
     * Request code that onActivityResult uses to recognise the filter screen's result.
     */
    private static final int PARAM_REQUEST = 1000;

    /**
     * Query parameters for the payroll history request, seeded with startDate in onCreate and
     * replaced as a whole by the filter result; the same map is also handed to the filter screen
     * and the adapter.
     */
    private HashMap<String, String> mParams = new HashMap<>();
    /**
     * Hold the last successfully parsed lists; a skipped, empty or failed fetch leaves the
     * previous value in place, which is null before the first success.
     */
    private List<TableRow> mChecks;
    private List<TableRow> mSettlements;
    /**
     * Set by a long-click on a check row and read by runPaidSettlementSummary; ending the action
     * mode does not clear it.
     */
    private TableRow mSelectedCheck;
    /**
     * Set once in onCreate from the screen permissions in the metadata; all three are false when
     * no metadata is available.
     */
    private boolean mIsAllowedViewChecks;
    private boolean mIsAllowedViewPendingSettlements;
    private boolean mIsAllowedReport;

    @BindView(R.id.recyclerView) RecyclerView mRecyclerViewChecks;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.tms.android.R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == com.tms.android.R.id.menu_filter) {
            Intent intent = new Intent(getApplicationContext(), PayrollListFilterActivity.class);
            // mParams becomes null if the filter screen returns no "result" extra, so the extra is
            // only added when there is a map to send.
            if (mParams != null) {
                intent.putExtra("params", mParams);
            }
            startActivityForResult(intent, PARAM_REQUEST);
        }

        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);
        findViewById(R.id.resultsBar).setVisibility(View.GONE);
        mRecyclerViewChecks.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewChecks.addItemDecoration(dividerItemDecoration);
        // Zeroes only the top padding; left, right and bottom keep their current values.
        mRecyclerViewChecks.setPadding(mRecyclerViewChecks.getPaddingLeft(), 0, mRecyclerViewChecks.getPaddingRight(), mRecyclerViewChecks.getPaddingBottom());

        RowMetaData meta = ContextWrapper.getMeta(this, false);
        mIsAllowedViewPendingSettlements = meta != null && meta.isScreenAllowed("com.tms.client.loadmaster.drs.EntrySettlement");
        mIsAllowedViewChecks = meta != null && meta.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist");
        mIsAllowedReport = meta != null && meta.isScreenAllowed("com.tms.client.loadmaster.drs.ParamPaidSettlement");


        // Fallback of 14 days, kept when the current user or its "default_search" value cannot be
        // read; the exception is only logged.
        int numDays = 14;
        try {
            RowUsers user = RowUsers.getCurrentUser();
            numDays = user.getInt("default_search");
        } catch (Exception e) {
            Log.d(Util.getTag(this), "Could not get default search days. " + e.getMessage());
        }

        // The start date is now minus numDays, so with the default of 14 the history starts two
        // weeks before the current time; no end date is set here.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, numDays * -1);
        mParams.put("startDate", DataFormatter.DATETIME_FORMATTER.format(cal.getTime()));

        // Runs off the main thread; the list is filled in onPostExecute.
        new GetPayrollHistoryTask().execute(mParams);
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
        // After the normal back handling finishes this screen, the carrier menu is opened
        // explicitly with CLEAR_TOP and NEW_TASK so back always lands there.
        Intent intent = new Intent(this, CarrierMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled filter screen keeps the previous parameters and list; when the result is OK,
        // data is expected to be non-null.
        if (resultCode == Activity.RESULT_OK && requestCode == PARAM_REQUEST) {
            // Unchecked cast: the filter screen must put a HashMap under "result".
            mParams = (HashMap<String, String>) data.getSerializableExtra("result");

            new GetPayrollHistoryTask().execute(mParams);
        }
    }

    /**
     * Fetches payroll history and pending settlements in the background, returns one status code
     * for both, and rebuilds the list on the main thread.
     */
    private class GetPayrollHistoryTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        @SafeVarargs
        protected final Integer doInBackground(HashMap<String, String>... params) {
            // Stays 0 when neither permission is granted, which onPostExecute treats as success
            // and builds the adapter from whatever lists are already held.
            int code = 0;

            if (mIsAllowedViewChecks) {
                try {
                    HttpRequest response = TmsHttpRequest.get(getApplicationContext(),
                            "/settlements/payrollHistory", params[0]);
                    code = response.code();
                    // An empty body or error status skips parsing; only 401 returns at once, while
                    // any other error code is kept and the settlements request still runs.
                    if (response.isBodyEmpty() || code >= 400) {
                        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return code;
                        }
                    } else {
                        GenericListParser parser = new GenericListParser("drs_payroll_hist");
                        mChecks = parser.parseDataSet(response.body());
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get carrier payroll history", e);
                    // -1 marks an exception; it skips the settlements request and leads to the
                    // "Unable to get payroll history" toast.
                    return -1;
                }
            }

            if (mIsAllowedViewPendingSettlements) {
                try {
                    // No parameters are sent, so the filter's date range does not apply to
                    // settlements.
                    HttpRequest response = TmsHttpRequest.get(getApplicationContext(), "/settlements", null);
                    int settlementsCode = response.code();
                    // For example, history 200 and settlements 500 returns 500, while history 404
                    // and settlements 200 returns 404.
                    if (code < 400) {
                        code = settlementsCode;
                    }
                    if (!response.isBodyEmpty() && settlementsCode < 400) {
                        GenericListParser parser = new GenericListParser("settlement");
                        mSettlements = parser.parseDataSet(response.body());
                    }
                } catch (Exception e) {
                    // A settlements exception is only logged; the history status is still
                    // returned, so the list can show with the previous settlements.
                    Log.e(Util.getTag(), "Unable to get carrier pending settlements", e);
                }
            }
            // A failed payroll history status is kept; otherwise this is the settlements status.
            return code;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            mProgressBar.setVisibility(View.GONE);

            // Any code from 0 to 399 builds the adapter; codes of 400 or more other than 401 leave
            // the list unchanged and show no message.
            if (responseCode >= 0 && responseCode < 400) {
                // Anonymous subclass that adds the report long-click on top of the adapter's
                // normal binding.
                PayrollAdapter adapter = new PayrollAdapter(CarrierPayrollListActivity.this, mChecks, mSettlements, mParams) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int pos) {
                        super.onBindViewHolder(viewHolder, pos);
                        // Only check rows get the long-click that starts the report action mode.
                        if (viewHolder.getItemViewType() == PayrollAdapter.TYPE_CHECK) {
                            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                // Called when the user long-clicks on a row
                                @Override
                                public boolean onLongClick(View view) {
                                    // Declines the long-click without report permission, or while
                                    // an action mode is already open, so only one check is
                                    // selected at a time.
                                    if (!mIsAllowedReport) {
                                        return false;
                                    }
                                    if (mActionMode != null) {
                                        return false;
                                    }
                                    // The check is read from the adapter's mCollection at the
                                    // holder's current position, not the position captured at bind
                                    // time.
                                    mSelectedCheck = mCollection.get(viewHolder.getAdapterPosition());
                                    // Start the CAB using the ActionMode.Callback
                                    mActionMode = startActionMode(mActionModeCallback);
                                    view.setSelected(true);
                                    return true;
                                }
                            });
                        }
                    }
                };
                mRecyclerViewChecks.setAdapter(adapter);
            } else {
                // 401 can come from either request, since a successful history status is replaced
                // by the settlements status.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Toast.makeText(getApplicationContext(), "Your permissions are not set to view settlements.", Toast.LENGTH_LONG).show();
                } else if (responseCode < 0) {
                    Toast.makeText(getApplicationContext(), "Unable to get payroll history.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void runPaidSettlementSummary() {
        // Does nothing unless a check was long-pressed first.
        if (mSelectedCheck != null) {
            // Only checks with process type "S" have a summary; any other value gets an
            // explanatory toast instead of a request.
            if (!mSelectedCheck.getString("process_type").equals("S")) {
                Toast.makeText(this, "This check was manually entered or imported. The settlement summary is unavailable.", Toast.LENGTH_LONG).show();
            } else {
                // A missing check number is sent as an empty string.
                new RunReportTask().execute(mSelectedCheck.getString("check_number", ""));
            }
        }
    }

    /**
     * Downloads the paid settlement report for one check number and opens it as a PDF; a null Uri
     * signals failure.
     */
    private class RunReportTask extends AsyncTask<String, Void, Uri> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(String... params) {
            try {
                Map<String, String> criteria = new HashMap<>();
                criteria.put("checkNumber", params[0]);
                // The file is saved with the "pdf" type and its Uri returned; any exception is
                // logged and falls through to return null.
                return TmsHttpRequest.getFileToUri(getApplicationContext(),
                        "/settlements/reports/paidSettlements", criteria, "pdf");
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get report file", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            mProgressBar.setVisibility(View.GONE);
            // A null Uri, from either an exception or the download call, shows a short toast
            // instead of the viewer.
            if (uri != null) {
                PdfUtil pdfUtil = new PdfUtil(CarrierPayrollListActivity.this);
                pdfUtil.displayPDF(uri);
            } else {
                Toast.makeText(CarrierPayrollListActivity.this, "Unable to get report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Non-null while the contextual action bar is open, which blocks further long-clicks; cleared
     * in onDestroyActionMode.
     */
    private ActionMode mActionMode;

    /**
     * Contextual action bar for a selected check, offering a single report item.
     */
    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(com.tms.android.R.menu.report_icon_only, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The report item runs the summary for mSelectedCheck and closes the bar; other items
            // are not handled.
            if (item.getItemId() == com.tms.android.R.id.menu_report_send) {
                runPaidSettlementSummary();
                mode.finish(); // Action picked, so close the CAB
                return true;
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this lets the next long-click start a new action mode.
            mActionMode = null;
        }
    };
}
