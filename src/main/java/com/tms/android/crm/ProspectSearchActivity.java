/*
 * Lets the user find prospects and open one. A query is sent as a GET request on a background
 * task, parsed into RowCustomer rows and shown in the RecyclerView. The query is either text typed
 * into the search field or a parameter map passed in the launching intent under "params". The two
 * list tasks share mRowCustomers and mSearchListAdapter with the UI thread: doInBackground fills
 * both, and onPostExecute attaches the adapter and raises the empty-list message when no rows came
 * back. Tapping a row starts GetCustomerTask, which fetches that prospect's detail and opens
 * ProspectActivity in mode 2.
 */
package com.tms.android.crm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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

public class ProspectSearchActivity extends LmeUserActivity {
    /**
     * Handed to the base class's setContentView overload in onCreate.
     */
    public final String functionalArea = "C";

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewCustomers;
    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;
    /**
     * Starts as an empty list so the size check in onPostExecute works before any parse succeeds;
     * each list task replaces it with a new list rather than editing it.
     */
    private List<RowCustomer> mRowCustomers = new ArrayList<>();
    /**
     * Stays null until a list task parses a non-empty response, and a failed task sets it back to
     * null, which blanks the RecyclerView.
     */
    private SearchListAdapter mSearchListAdapter;
    private Intent mIntent;

    /**
     * Receives message 0 from either list task whenever a run ends with no rows.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_search, false, functionalArea);
        ButterKnife.bind(this);

        mIntent = getIntent();

        mRecyclerViewCustomers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCustomers.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCustomers.addItemDecoration(itemDecoration);
        // mSearchListAdapter is still null at this point, so the list stays blank until
        // PopulateListTask or RunSearchTask attaches an adapter in onPostExecute.
        mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint("Try Prospect ID or Name");

        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action runs a query; returning false for any other
                // action leaves it to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }
                return false;
            }
        });

        // The caps flag asks the soft keyboard to capitalise every typed character.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // With a "params" extra the screen opens straight onto the results for that map; without
        // one it waits for a typed query and raises the keyboard.
        if (mIntent.hasExtra("params")) {
            populateList();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    private void populateList() {

        // The extra must deserialize to a HashMap, but its key and value types are not checked, so
        // non-string entries would only fail when read.
        HashMap<String, String> params = (HashMap<String, String>) mIntent.getSerializableExtra("params");

        PopulateListTask dataTask = new PopulateListTask();
        dataTask.execute(params);
    }

    /**
     * Runs the parameter-map search; its results reach the UI only through the shared fields,
     * since doInBackground returns nothing.
     */
    private class PopulateListTask extends AsyncTask<HashMap<String, String>, Void, Void> {

        @Override
        protected void onPreExecute() {

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(HashMap<String, String>... params) {
            HttpRequest request;
            CustomerParser parser;

            try {

                // params[0] is the map from the intent, sent as the query of a GET to
                // /crm/prospects/search.
                request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects/search", params[0], null);
                // When the body is empty neither field is touched, so onPostExecute shows whatever
                // rows and adapter the previous run left, which at first is an empty list and no
                // adapter.
                if (!request.isBodyEmpty()) {

                    parser = new CustomerParser(CustomerParser.CUSTOMER_LIST);

                    mRowCustomers = parser.parseDataSet(request.body());

                    // The adapter is built here but attached only in onPostExecute on the UI
                    // thread. Each bound row gets a click listener that looks up its item by the
                    // holder's current adapter position, so a recycled row opens the prospect it
                    // now shows.
                    mSearchListAdapter = new SearchListAdapter(ProspectSearchActivity.this, mRowCustomers) {

                        public void onBindViewHolder(final SearchListAdapter.ViewHolder viewHolder, int i) {

                            super.onBindViewHolder(viewHolder, i);

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    new GetCustomerTask().execute((RowCustomer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                }

            } catch (Exception e) {

                Log.e(Util.getTag(), "Unable to populate prospect list", e);

                // On any failure the list is reset to empty so onPostExecute shows the empty-list
                // message; the adapter is cleared as well.
                mRowCustomers = new ArrayList<>();
                mSearchListAdapter = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            mProgressBar.setVisibility(View.GONE);

            // Attaching a null adapter after a failure clears the list on screen.
            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

            // Zero rows, whether from an empty parse or from the catch block, sends message 0 to
            // the empty-list handler; a non-empty result sends nothing.
            if (mRowCustomers.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Starts a search with the field's current text, then hides the keyboard; the task is
     * asynchronous, so the keyboard closes before any results arrive.
     */
    private void runSearch() {
        RunSearchTask task = new RunSearchTask();
        task.execute(mTxtSearch.getText().toString());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Follows the same flow as PopulateListTask, but builds its query from a single typed string
     * and sends it to /crm/prospects.
     */
    private class RunSearchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {

            HttpRequest request;
            CustomerParser parser;
            HashMap<String, String> query = new HashMap<>();
            String tmpQuery = params[0];

            // When Util.isEmptyString accepts the text, no q parameter is sent at all; otherwise
            // the text is URL-encoded as UTF-8, e.g. "ACME CO" becomes "ACME+CO".
            if (!Util.isEmptyString(tmpQuery)) {
                try {
                    query.put("q", URLEncoder.encode(tmpQuery, "UTF-8"));
                } catch (Exception e) {
                    // If encoding throws, the raw text is sent so that the query is not dropped.
                    query.put("q", tmpQuery);
                }
            }

            try {
                request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects", query, null);
                // As in PopulateListTask, an empty body leaves the previous rows and adapter in
                // place.
                if (!request.isBodyEmpty()) {

                    parser = new CustomerParser(CustomerParser.CUSTOMER_LIST);

                    mRowCustomers = parser.parseDataSet(request.body());

                    // Row clicks open the tapped prospect through GetCustomerTask, looked up by
                    // current adapter position as in PopulateListTask.
                    mSearchListAdapter = new SearchListAdapter(ProspectSearchActivity.this, mRowCustomers) {

                        public void onBindViewHolder(final SearchListAdapter.ViewHolder viewHolder, int i) {

                            super.onBindViewHolder(viewHolder, i);

                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    new GetCustomerTask().execute((RowCustomer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                }

            } catch (Exception e) {

                Log.e(Util.getTag(), "Unable to run prospect search", e);

                // A failure resets the rows to empty and the adapter to null, so onPostExecute
                // clears the list and shows the empty message.
                mRowCustomers = new ArrayList<>();
                mSearchListAdapter = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            mProgressBar.setVisibility(View.GONE);

            mRecyclerViewCustomers.setAdapter(mSearchListAdapter);

            if (mRowCustomers.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_and_add, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_add);

        // With no META loaded the add item stays visible; it is hidden only when META exists and
        // refuses the add action for the prospect entry screen.
        if (ContextWrapper.META != null) {
            if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.crm.EntryProspect", "toolbar:addAction")) {
                menuItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Add opens ProspectActivity in mode 0 with no data extra.
            case R.id.menu_add:

                Intent intent = new Intent(this, ProspectActivity.class);
                intent.putExtra("mode", 0);

                startActivity(intent);
                break;

            case R.id.menu_search:

                // The toolbar search button runs the same search as the keyboard's search action.
                runSearch();
                break;

            case R.id.menu_advanced_search:

                // Advanced search opens ProspectActivity in mode 3, again with no data.
                Intent intentSearch = new Intent(this, ProspectActivity.class);
                intentSearch.putExtra("mode", 3);

                startActivity(intentSearch);
                break;
        }

        // Returns true for every item, including ones not handled above, so each selection is
        // reported as consumed.
        return true;
    }

    /**
     * Fetches the detail record for a tapped list row by its ID and opens it in ProspectActivity.
     */
    private class GetCustomerTask extends AsyncTask<RowCustomer, Void, RowCustomer> {

        @Override
        protected void onPreExecute() {

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowCustomer doInBackground(RowCustomer... params) {

            HttpRequest request;
            CustomerParser parser;

            List<RowCustomer> rowCustomers = null;

            try {
                HashMap<String, String> query = new HashMap<>();
                // Both flags ask the detail request to carry the prospect's comments and contacts.
                query.put("includeComments", "true");
                query.put("includeContacts", "true");
                // The ID is URL-encoded as a single path segment, so a slash in an ID becomes %2F
                // rather than a new path level.
                request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects/" + URLEncoder.encode(params[0].getId(), "UTF-8"), query);
                if (!request.isBodyEmpty()) {

                    parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);

                    rowCustomers = parser.parseDataSet(request.body());
                }

            } catch (Exception e) {

                // The exception is logged without its stack trace, and rowCustomers stays as it
                // was, so the task returns null.
                Log.e(Util.getTag(), "Unable to parse results");
            }

            // Only the first parsed row is used; an empty body, an empty parse or an exception all
            // yield null.
            return rowCustomers == null || rowCustomers.isEmpty() ? null : rowCustomers.get(0);
        }

        @Override
        protected void onPostExecute(RowCustomer customer) {

            mProgressBar.setVisibility(View.GONE);

            // A null result starts nothing and shows no message, so the user stays on the list.
            if (customer != null) {

                Intent intent = new Intent();

                intent.setClass(getApplicationContext(), (ProspectActivity.class));
                intent.putExtra("data", customer);
                intent.putExtra("mode", 2);
                // Comment adding is enabled when META is absent; otherwise META decides, checked
                // against the comments grid's add button on the customer entry screen.
                intent.putExtra("addCommentEnabled", ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "commentsGrid:buttonAdd"));

                startActivity(intent);
            }
        }
    }

}
