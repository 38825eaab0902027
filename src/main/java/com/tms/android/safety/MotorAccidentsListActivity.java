/*
 * Shows motor accident reports fetched from the server, either for the current user's driver code
 * or, when opened with the calledFromAnywhere flag set, for a query typed into a search box.
 * onCreate picks the layout and the mode, then GetReportsTask downloads and parses the list in the
 * background and puts a new AccidentAdapter into the RecyclerView. Tapping a row runs
 * GetAccidentDetailTask, which fetches that one report and opens MotorAccidentsDetailActivity with
 * it. The add menu action opens the same detail screen in create mode, and returning from it
 * triggers a new GetReportsTask.
 */
package com.tms.android.safety;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMotorAccident;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.MotorAccidentParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MotorAccidentsListActivity extends LmeDriverActivity {
    /**
     * Area code passed to the base class's setContentView along with the chosen layout.
     */
    public final String functionalArea = "M";

    RecyclerView mRecyclerViewAccidents;

    /**
     * Replaced as a whole by each load, and each new adapter is given this same list instance.
     */
    private List<RowMotorAccident> mRowMotorAccidents = new ArrayList<>();
    private AccidentAdapter mAccidentAdapter;

    /**
     * Request code that links the create-mode detail launch to the reload in onActivityResult.
     */
    private static int CREATE_ACCIDENT_RECORD = 1001;

    private FirebaseUtil fireUtil;
    private Handler mUiHandler = new Handler();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Set only in onCreate when the search layout is chosen. It then decides which query parameter
     * is sent, where back navigation goes, and whether the list loads at once.
     */
    boolean mIsSearchable = false;
    CustomEdit mTxtSearch;
    /**
     * Last text submitted from the search box, read by GetReportsTask as the q parameter.
     */
    String mQuery;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        fireUtil = new FirebaseUtil(this);

        Intent intent = getIntent();

        int layoutId = R.layout.generic_list;
        // Both checks must pass: without the extra, or with it set to false, the plain list layout
        // is used.
        if (intent.hasExtra("calledFromAnywhere") && intent.getBooleanExtra("calledFromAnywhere", false)){
            layoutId = R.layout.activity_generic_search;
        }

        super.setContentView(layoutId, Boolean.FALSE, functionalArea);
        
        ButterKnife.bind(this);

        // The recycler view id differs between the two layouts, and only the search layout has a
        // search box, so mTxtSearch stays null in list mode.
        if(layoutId == R.layout.generic_list){
            mRecyclerViewAccidents = (RecyclerView) findViewById(com.tms.android.mcleod2015.R.id.recyclerView);
        } else {
            mRecyclerViewAccidents = (RecyclerView) findViewById(R.id.searchRecyclerView);
            mTxtSearch = (CustomEdit) findViewById(com.tms.android.mcleod2015.R.id.txtSearch);
            mIsSearchable = true;
        }

        mRecyclerViewAccidents.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL);
        mRecyclerViewAccidents.addItemDecoration(itemDecoration);

        if(mIsSearchable){
            mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action starts a load. Returning false for other
                    // actions leaves them unconsumed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        mQuery = mTxtSearch.getText().toString();
                        new GetReportsTask().execute();
                        return true;
                    }
                    return false;
                }
            });

            mTxtSearch.setHint("Try Driver ID or Report Number");
        }

        // Search mode waits for a query and shows the keyboard instead of loading. List mode loads
        // the current driver's reports at once.
        if(mIsSearchable){
            Util.showSoftKeyboard(mTxtSearch, this);
            showNavigationDrawer(false);
        } else {
            new GetReportsTask().execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);
        // The add item is always inflated but is hidden unless ContextWrapper.META.isAllowed
        // approves the toolbar add action for the motor accident entry screen.
        if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident", "toolbar:addAction")){
            MenuItem addMenu = menu.findItem(R.id.menu_add);
            addMenu.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_add) {
            fireUtil.fireEvent("MotorAccidentAdd");
            Intent newIntent = new Intent();
            newIntent.setClass(getApplicationContext(), MotorAccidentsDetailActivity.class);
            // Mode 0 with no data extra opens the detail screen for a new record. Starting it for
            // a result lets onActivityResult refresh the list afterwards.
            newIntent.putExtra("mode", 0);
            startActivityForResult(newIntent, CREATE_ACCIDENT_RECORD);
        }
        // Returns true for every item, including items other than add, so the superclass handler
        // is never consulted.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = null;
        // The screen that opens on back depends on the mode. Search mode goes to LoadMaster and
        // list mode goes to DriverMenuActivity, each started with the task cleared down to that
        // screen.
        if(mIsSearchable){
            i = new Intent(this, LoadMaster.class);
        } else {
            i = new Intent(this, DriverMenuActivity.class);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Get all the accident reports from API
     */
    private class GetReportsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HashMap<String, String> queryParams = new HashMap<String, String>();

                // With no current user nothing is requested, so the list and adapter keep whatever
                // the previous load left, which is an empty list and no adapter on the first run.
                if(RowUsers.getCurrentUser() != null) {
                    // Searching sends only q and list mode sends only the driver's type master
                    // code, so a search is not limited to one driver.
                    if(mIsSearchable){
                        queryParams.put("q", mQuery);
                    } else {
                        queryParams.put("driver_id", RowUsers.getCurrentUser().getTypeMasterCode());
                    }


                    String response = TmsHttpRequest.getWithCaching(
                            getApplicationContext(), mUiHandler, "/motorAccidents", queryParams);

                    // Only a non-empty response that begins with an XML declaration is parsed.
                    // Anything else leaves the previous list and adapter in place.
                    if (!Util.isEmptyString(response) && response.startsWith("<?xml")) {
                        MotorAccidentParser parser = new MotorAccidentParser(MotorAccidentParser.ACCIDENT_LIST);
                        mRowMotorAccidents = parser.parseDataSet(response);
                        // A new adapter is built on each load. Its click handler reads the
                        // holder's adapter position at click time, so a recycled row opens the
                        // accident it currently shows.
                        mAccidentAdapter = new AccidentAdapter(mRowMotorAccidents) {
                            @Override
                            public void onBindViewHolder(AccidentAdapter.ViewHolder viewHolder, int position) {
                                super.onBindViewHolder(viewHolder, position);
                                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RowMotorAccident accident = mMotorAccidents.get(viewHolder.getAdapterPosition());
                                        if (accident != null) {
                                            // The row's id value becomes the last path segment of
                                            // the detail request.
                                            new GetAccidentDetailTask().execute(accident.getString("id"));
                                        }
                                    }
                                });
                            }
                        };
                    }
                } else {
                    Log.e(Util.getTag(), "GetReportsTask.doInBackground: null current user! Aborting.");
                }

            } catch (Exception e) {
                // On any failure the list is reset to empty and the adapter dropped, so
                // onPostExecute clears the rows and reports zero results.
                Log.e(Util.getTag(), "Unable to get motor accident reports", e);
                mRowMotorAccidents = new ArrayList<>();
                mAccidentAdapter = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            mProgressBar.setVisibility(View.GONE);
            // A null adapter leaves the RecyclerView with no rows.
            mRecyclerViewAccidents.setAdapter(mAccidentAdapter);

            // An empty result signals mEmptyListHandler with message 0. The results bar below is
            // still updated, showing a count of zero.
            if (mRowMotorAccidents.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            if (mAccidentAdapter != null) {
                mAccidentAdapter.notifyDataSetChanged();
            }

            Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mRowMotorAccidents.size(), "Motor Accident");

            Util.hideSoftKeyboard(MotorAccidentsListActivity.this);

        }
    }

    /**
     * Get the accident report details
     */
    private class GetAccidentDetailTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Text for the failure toast. It is set only on the paths where doInBackground returns
         * false.
         */
        private String mResponse;
        /**
         * Record parsed on success and passed to the detail screen as its data.
         */
        private RowMotorAccident mTempAcct;

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected Boolean doInBackground(String... params) {
            // params[0] is the accident id taken from the tapped row. No query parameters are
            // sent.
            String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/motorAccidents/" + params[0], null);
            try {
                // An empty or non-XML response is used unchanged as the toast text.
                if (Util.isEmptyString(response) || !response.startsWith("<?xml")) {
                    mResponse = response;
                    return false;
                }
                MotorAccidentParser parser = new MotorAccidentParser(MotorAccidentParser.ACCIDENT_DETAIL);
                List<RowMotorAccident> list = parser.parseDataSet(response);
                // Only the first parsed record is used. A null or empty list counts as a failure
                // with a fixed message.
                if (list != null && list.size() > 0) {
                    mTempAcct = list.get(0);
                } else {
                    mResponse = "Could not get accident details.";
                    return false;
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Could not get accident details." + ex.getMessage(), ex);
                mResponse = "Could not get accident details.";
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressBar.setVisibility(View.GONE);
            if (result) {
                Intent details = new Intent(getApplicationContext(), MotorAccidentsDetailActivity.class);
                // Any status other than "O" disables adding comments on the detail screen. With
                // status "O" the extra is simply absent.
                if(!mTempAcct.getString("status").equals("O")){
                    details.putExtra("addCommentEnabled", false);
                }
                // This launch sends no mode extra and awaits no result, so returning from a viewed
                // report does not reload the list.
                details.putExtra("data", mTempAcct);
                startActivity(details);
            } else {
                Toast.makeText(MotorAccidentsListActivity.this, mResponse, Toast.LENGTH_LONG).show();
            }
        }
    }

    class AccidentAdapter extends RecyclerView.Adapter<AccidentAdapter.ViewHolder> {
        List<RowMotorAccident> mMotorAccidents;

        AccidentAdapter(List<RowMotorAccident> motorAccidents) {
            mMotorAccidents = motorAccidents;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mMotorAccidents != null ? mMotorAccidents.size() : 0;
        }

        @Override
        public AccidentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.motor_accident_listrow, parent, false);
            AccidentAdapter.ViewHolder viewHolder = new AccidentAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each field is read by key from the record. The date goes through getDateAsString and
            // the type shows the accident code description.
            RowMotorAccident accident = mMotorAccidents.get(position);
            holder.reportNumber.setText(accident.getString("report_no"));
            holder.reportDate.setText(accident.getDateAsString("accident_date"));

            // Builds the location line. City and state give "Dallas, TX", city alone gives
            // "Dallas, " and state alone gives "TX". When both are empty, the view's text is
            // cleared.
            StringBuilder sb = new StringBuilder("");
            if (!Util.isEmptyString(accident.getString("city"))){
                sb.append(accident.getString("city"));
                sb.append(", ");
            }

            if (!Util.isEmptyString(accident.getString("state"))) {
                sb.append(accident.getString("state"));
            }

            if (!sb.toString().isEmpty()) {
                holder.cityState.setText(sb.toString());
            } else {
                holder.cityState.setText("");
            }

            holder.accidentType.setText(accident.getString("__accidentCodeDescr"));
            // Long type descriptions are cut to one line that ends with an ellipsis.
            holder.accidentType.setSingleLine();
            holder.accidentType.setEllipsize(TextUtils.TruncateAt.END);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.reportNumber) TextView reportNumber;
            @BindView(R.id.reportDate) TextView reportDate;
            @BindView(com.tms.android.mcleod2015.R.id.cityState) TextView cityState;
            @BindView(com.tms.android.mcleod2015.R.id.accidentType) TextView accidentType;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the four annotated fields from views inside itemView. Binding fails if any
                // of them is missing.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the create screen reloads the list, whatever its result code. Other
        // request codes are ignored.
        if (requestCode == CREATE_ACCIDENT_RECORD) {
            new GetReportsTask().execute();
        }
    }
}
