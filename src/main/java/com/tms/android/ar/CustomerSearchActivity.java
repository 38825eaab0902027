/*
 * Lets the user search for customers and open one. A text query from the keyboard's search action
 * or the search menu item runs RunSearchTask against /customers. A launch intent carrying a
 * "params" map runs PopulateListTask against /customers/search right away. Both tasks parse the
 * response into mRowCustomers in the background and build a SearchListAdapter whose row clicks
 * start GetCustomerTask; onPostExecute then installs that adapter and updates the results count.
 * GetCustomerTask fetches the full record and opens CustomerActivity with it.
 */
package com.tms.android.ar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCustomer;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Generic activity for presenting a searchable list of Customers.
 */

public class CustomerSearchActivity extends LmeUserActivity {

    /**
     * This value is passed, together with the layout, to the inherited setContentView overload.
     */
    public final String functionalArea = "C";

    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewCustomers;

    // If loading a specific customer search
    private Intent mIntent;

    /**
     * Starts as an empty list, so its size can be read before any search completes. Each task run
     * replaces it in doInBackground, and onPostExecute then reads its size.
     */
    private List<RowCustomer> mRowCustomers = new ArrayList<>();
    /**
     * Null until a list task builds one; each search makes a new adapter rather than updating the
     * old one.
     */
    private SearchListAdapter mSearchListAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        // This must come after setContentView because binding finds mTxtSearch and the
        // RecyclerView among the window's views.
        ButterKnife.bind(this);

        // Kept so populateList can read the "params" extra later.
        mIntent = getIntent();

        mRecyclerViewCustomers.setLayoutManager(new LinearLayoutManager(CustomerSearchActivity.this));
        // Tells RecyclerView that changes to its items do not change the RecyclerView's own size.
        mRecyclerViewCustomers.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(CustomerSearchActivity.this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCustomers.addItemDecoration(dividerItemDecoration);

        // mSearchListAdapter is still null here, so the list shows no rows until a task installs
        // an adapter in onPostExecute.
        mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint("Try Customer ID or Name");
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; returning false for other
                // actions leaves them to the view's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }
                return false;
            }
        });
        // Replaces the input type with the text class and this flag.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS); // Capitalize all characters

        // Check if we have parameters passed in, which tend to signal an
        // advanced search. If so, populate immediately. If not, show the keyboard.
        if (mIntent.hasExtra("params")) {
            populateList();
        } else {
            // Show keyboard and give focus
            Util.showSoftKeyboard(mTxtSearch, CustomerSearchActivity.this);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already started finishing this screen. Starting LoadMaster with
        // CLEAR_TOP brings an existing LoadMaster in the task to the front and removes the
        // activities above it.
        Intent intent = new Intent(CustomerSearchActivity.this, LoadMaster.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // Load the list using the search parameters passed in the intent
    private void populateList() {
        // Precondition: the launcher stored a HashMap<String, String> under "params". onCreate
        // calls this only after hasExtra succeeds, and a value of any other type would fail this
        // cast.
        HashMap<String, String> searchParams = (HashMap<String, String>)mIntent.getSerializableExtra("params");
        PopulateListTask populateListTask = new PopulateListTask();
        // A new task object is created for each call because an AsyncTask instance can execute
        // only once.
        populateListTask.execute(searchParams);
    }

    // Make a text-based query for Customers matching the specified keyword
    private void runSearch() {
        RunSearchTask customerSearchTask = new RunSearchTask();
        // The text is read here on the UI thread and passed in, so the background work never
        // touches the view.
        customerSearchTask.execute(mTxtSearch.getText().toString());

        // Hide the keyboard after search executed
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_and_add, menu);

        // Show/hide Add action depending on permissions
        MenuItem item = menu.findItem(R.id.menu_add);
        // The add action stays visible when no permission metadata is loaded; it is hidden only
        // when META exists and denies the toolbar add action.
        if (ContextWrapper.META != null &&
                !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "toolbar:addAction")) {
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_search:
                runSearch();
                break;

            case R.id.menu_add:
                Intent intent = new Intent(CustomerSearchActivity.this, CustomerActivity.class);
                // Load entry activity in ADD mode
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;

            // Advanced search opens the same entry activity as the add action, but with mode 3
            // instead of 0.
            case R.id.menu_advanced_search:
                Intent advIntent = new Intent(CustomerSearchActivity.this, CustomerActivity.class);
                advIntent.putExtra("mode", 3);
                startActivity(advIntent);
                break;
        }
        return true;
    }

    /*
    * Issue a simple text-based query for Customers given user input,
    * and update our RecyclerView with the results.
    */
    class RunSearchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The inherited progress bar is shown before the request; onPostExecute hides it on
            // both the success and failure paths.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... args) {
            String searchString = args[0];
            HashMap<String, String> params = new HashMap<>();
            // An empty search string sends no "q" parameter, so the request goes to /customers
            // with no filter. Otherwise the text is URL-encoded, for example "ACME CO" becomes
            // "ACME+CO".
            if (!Util.isEmptyString(searchString)) {
                try {
                    params.put("q", URLEncoder.encode(searchString, "UTF-8"));
                } catch (Exception enc) {
                    // If encoding throws, the raw text is sent so the filter is not dropped.
                    params.put("q", searchString);
                }
            }

            try {
                // The HTTP call and the parsing run on the background thread; any exception from
                // either one lands in the catch below.
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(), "/customers",
                        params, null);
                // An empty body clears mRowCustomers and the adapter from the previous search.
                if (!req.isBodyEmpty()) {
                    CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_LIST);
                    mRowCustomers = parser.parseDataSet(req.body());

                    // Set up the adapter with a Customer detail click handler
                    mSearchListAdapter = new SearchListAdapter(CustomerSearchActivity.this, mRowCustomers) {
                        @Override
                        public void onBindViewHolder(ViewHolder holder, int pos) {
                            super.onBindViewHolder(holder, pos);
                            // The listener is set on every bind. It reads
                            // holder.getAdapterPosition at click time rather than the pos bound
                            // here, so a click picks the row's current index even if the list has
                            // shifted.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GetCustomerTask getCustomerTask = new GetCustomerTask();
                                    // getList returns the list of RowCustomer passed to this
                                    // adapter above, so the cast holds for each element.
                                    getCustomerTask.execute((RowCustomer)getList().get(holder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                } else {
                    mRowCustomers = new ArrayList<RowCustomer>();
                    mSearchListAdapter = null;
                }

            } catch (Exception e) {
                // A failure is treated like an empty result: the count shows zero and the
                // RecyclerView loses its adapter.
                Log.e(Util.getTag(getApplicationContext()), "Unable to run customer search", e);
                mRowCustomers = new ArrayList<RowCustomer>();
                mSearchListAdapter = null;
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mProgressBar.setVisibility(View.GONE);

            // Update our list
            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

            // An empty result posts message 0 to mEmptyListHandler. The results bar is refreshed
            // either way and shows 0 for an empty search.
            if (mRowCustomers.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView resultsBar = (TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            Util.updateSearchResultCount(resultsBar, mRowCustomers.size(), "Customer");

        }
    }

    /*
    * Given a customer key, get additional details from the server.
    */
    class GetCustomerTask extends AsyncTask<RowCustomer, Void, RowCustomer> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowCustomer doInBackground(RowCustomer... customers) {

            // This stays null when the body is empty or the request fails, which makes the task
            // return null and skip opening the detail screen.
            List<RowCustomer> fullCustomer = null;

            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("includeComments", "true");
                params.put("includeContacts", "true");

                // The customer id is URL-encoded into the path so that spaces and slashes stay
                // inside one path segment; for example "AB C/1" becomes "AB+C%2F1".
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(), "/customers/"
                        + URLEncoder.encode(customers[0].getId(), "UTF-8"), params);

                if (!req.isBodyEmpty()) {
                    fullCustomer = new CustomerParser(CustomerParser.CUSTOMER_DETAIL).parseDataSet(req.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get customer info", e);
            }

            // Should just be one element in the list
            if (fullCustomer != null && !fullCustomer.isEmpty()) {
                return fullCustomer.get(0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowCustomer customer) {
            mProgressBar.setVisibility(View.GONE);

            // A null customer ends the task with only the progress bar hidden; no detail screen
            // opens.
            if (customer != null) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CustomerActivity.class);
                intent.putExtra("data", customer);
                // Unlike the add (0) and advanced search (3) actions, this passes the fetched
                // customer under "data" with mode 2.
                intent.putExtra("mode", 2);

                // As with the add action in the menu, adding comments is allowed when META is
                // null; otherwise the commentsGrid add-button rule decides.
                intent.putExtra("addCommentEnabled", ContextWrapper.META == null ||
                        ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer",
                                "commentsGrid:buttonAdd"));
                startActivity(intent);
            }
        }
    }

    /**
     * Runs the search described by the "params" map from the launching intent. The map is sent
     * unchanged to /customers/search, and the results are shown the same way as a text search.
     */
    class PopulateListTask extends AsyncTask<HashMap<String, String>, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(HashMap<String, String>... searchParams) {
            try {
                HttpRequest req = TmsHttpRequest.get(getApplicationContext(), "/customers/search",
                        searchParams[0], null);
                // With an empty body the previous list and adapter are kept, whereas RunSearchTask
                // clears them in that case.
                if (!req.isBodyEmpty()) {
                    CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_LIST);
                    mRowCustomers = parser.parseDataSet(req.body());

                    // Set up the adapter with a Customer detail click handler
                    mSearchListAdapter = new SearchListAdapter(CustomerSearchActivity.this, mRowCustomers) {
                        @Override
                        public void onBindViewHolder(ViewHolder holder, int pos) {
                            super.onBindViewHolder(holder, pos);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GetCustomerTask getCustomerTask = new GetCustomerTask();
                                    getCustomerTask.execute((RowCustomer)getList().get(holder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                }

            } catch (Exception e) {
                // On failure only the list is reset, so the count shows zero; the adapter field
                // keeps its previous value.
                Log.e(Util.getTag(), "Unable to populate customer list", e);
                mRowCustomers = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mProgressBar.setVisibility(View.GONE);

            // Update our list
            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

            // Finishes the same way as RunSearchTask: it posts the empty message when no rows came
            // back, then refreshes the results count.
            if (mRowCustomers.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView resultsBar = (TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            Util.updateSearchResultCount(resultsBar, mRowCustomers.size(), "Customer");

        }
    }

}
