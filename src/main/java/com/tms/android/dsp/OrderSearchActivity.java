/*
 * Searches orders on the server and lists them, then loads one order's full detail when its row is
 * tapped and opens it in OrderActivity. onCreate sets up the list and the search box. If the
 * launching intent carries a "params" filter, PopulateListTask sends it to /orders/search;
 * otherwise the keyboard opens so the user can type a query, which RunSearchTask sends to /orders.
 * Both list tasks build a new OrderAdapter and replace mRowOrdersList in the background, and their
 * onPostExecute attaches that adapter and updates the results count. A row click starts
 * LaunchOrderTask, which loads /orders/{id} and passes the parsed order to OrderActivity under
 * "data".
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowOrders;
import com.tms.android.parsers.OrderParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderSearchActivity extends LmeUserActivity {

    /**
     * Launching intent, kept so that PopulateListTask can read its "params" filter after onCreate
     * has returned.
     */
    private Intent mIntent;
    /**
     * Rows of the latest search; each list task replaces it and the results bar counts it. It
     * starts empty, so the count works before any search has run.
     */
    private List<RowOrders> mRowOrdersList = new ArrayList<>();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Stays null until a list task parses a successful response and builds one; onPostExecute
     * attaches it only when that response had at least one row.
     */
    private OrderAdapter mOrderAdapter;
    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewOrders;
    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;

    public final String functionalArea = "D";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, "D");
        ButterKnife.bind(this);
        mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewOrders.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewOrders.addItemDecoration(divider);
        // mOrderAdapter is still null at this point, so the list has no adapter until a task's
        // onPostExecute sets one.
        mRecyclerViewOrders.setAdapter(mOrderAdapter);
        mIntent = getIntent();

        mTxtSearch.setHint("Try Order, Location or Customer");

        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs the query; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }
                return false;
            }
        });

        // Run the passed-in search if there is one, otherwise prompt for a query.
        if (mIntent.hasExtra("params")) {
            // The task reads the filter from mIntent itself, so nothing is passed to execute.
            new PopulateListTask().execute();
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; LoadMaster is then started with CLEAR_TOP, so
        // if it is already in the task, the activities above it are cleared rather than a second
        // copy being stacked.
        super.onBackPressed();
        // Launch loadmaster
        Intent intent = new Intent(this, LoadMaster.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void runSearch() {
        // The box's text is the task's single parameter; an empty box still runs a search, only
        // without a "q" filter.
        new RunSearchTask().execute(mTxtSearch.getText().toString());
        Util.hideSoftKeyboard(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);

        MenuItem addItem = menu.findItem(R.id.menu_add);

        // When no META object is loaded, the add item stays visible; it is hidden only when META
        // exists and denies the toolbar add action for order entry.
        if (ContextWrapper.META != null) {
            if (! ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder", "toolbar:addAction")) {
                addItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every branch returns true, so items not listed here are reported as handled and are not
        // passed on to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.menu_search:
                runSearch();
                return true;
            case R.id.menu_add:
                Intent intent = new Intent(OrderSearchActivity.this, OrderActivity.class);
                // The add item opens OrderActivity with mode 0 and the advanced search item with
                // mode 3; neither sends any order data.
                intent.putExtra("mode", 0);
                startActivity(intent);
                return true;
            case R.id.menu_advanced_search:
                Intent advancedSearchIntent = new Intent(OrderSearchActivity.this, OrderActivity.class);
                advancedSearchIntent.putExtra("mode", 3);
                startActivity(advancedSearchIntent);
                return true;
            default:
                return true;
        }
    }

    /**
     * Async task to fetch the orders matching the passed-in filter and show them.
     */
    private class PopulateListTask extends AsyncTask<Void, Void, RowOrders> {

        /**
         * Body of a response with status 300 or above, shown as a toast when no row comes back.
         */
        String mMessage = null;

        /**
         * Show the progress bar.
         */
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Fetch and parse the orders in the background.
         * @param params  Void.
         * @return RowOrders       the first order in the list, or null if there is none.
         */
        protected RowOrders doInBackground(Void... params) {
            try {
                // The filter map is taken from the "params" extra and passed unchanged as the
                // request's parameters.
                HashMap filter = (HashMap)mIntent.getSerializableExtra("params");
                Context pContext = getApplicationContext();

                HttpRequest ordersRequest = TmsHttpRequest.get(pContext, "/orders/search", filter, null);
                // An empty body skips parsing and ends in a null result, which onPostExecute
                // treats as an empty list.
                if(!ordersRequest.isBodyEmpty()){
                    OrderParser parser = new OrderParser(OrderParser.ORDER_LIST);
                    // A status below 300 counts as success. For example, a 200 with three rows
                    // replaces mRowOrdersList with those three and returns the first, while a 404
                    // keeps its body in mMessage for the toast.
                    if (ordersRequest.code() < 300) {
                        final List<RowOrders> rows = parser.parseDataSet(ordersRequest.body());
                        mRowOrdersList = rows;
                        // Make adapter
                        mOrderAdapter = new OrderAdapter(mRowOrdersList) {
                            @Override
                            public void onBindViewHolder(ViewHolder viewHolder, int i) {
                                super.onBindViewHolder(viewHolder,i);
                                viewHolder.itemView.setOnClickListener(v ->
                                        new LaunchOrderTask().execute(rows.get(viewHolder.getAdapterPosition())));
                            }
                        };
                    } else {
                        mMessage = ordersRequest.body();
                    }
                    // The returned row only signals success to onPostExecute; the whole list
                    // reaches the screen through mRowOrdersList and mOrderAdapter.
                    if (mRowOrdersList !=null && mRowOrdersList.size() > 0) {
                        return mRowOrdersList.get(0);
                    }
                }
            } catch (Exception e) {
                // Any failure while requesting or parsing is logged and falls through to null, so
                // the user sees the stored message or the empty-list path.
                Log.e(Util.getTag(), "Unable to populate list of orders", e);
            }
            return null;
        }

        /**
         * Once the asynctask is done, hide the progress bar. If the server returned an error
         * message, show it; if nothing was found, notify the empty list handler. Otherwise
         * show the data just fetched.
         * @param order The first order passed in by doInBackground
         */
        protected void onPostExecute(RowOrders order) {
            // Outcomes are checked in order: found rows attach the new adapter; otherwise an error
            // body is shown before the empty-list notice is considered.
            mProgressBar.setVisibility(View.GONE);
            if(order != null){
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            } else {
                if (mMessage != null) {
                    Toast.makeText(OrderSearchActivity.this, mMessage, Toast.LENGTH_LONG).show();
                } else {
                    mEmptyListHandler.sendEmptyMessage(0);
                }
            }
            TextView resultsBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            // The count reads mRowOrdersList, so it reflects whichever list is current when the
            // task ends.
            Util.updateSearchResultCount(resultsBar, mRowOrdersList.size(), "Order");
        }
    }

    /**
     * Initiate a search, once done, make adapter and viz.
     */
    private class RunSearchTask extends AsyncTask<String, Void, RowOrders> {
        /**
         * Same role as in PopulateListTask: the error body to show as a toast when no row comes
         * back.
         */
        String mMessage = null;

        /**
         * Show the progress bar and hide the keyboard.
         */
        protected void onPreExecute(){
            // Start progress
            mProgressBar.setVisibility(View.VISIBLE);

            // Hide the keyboard.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        /**
         * Run the search and parse the results in the background.
         * @param params  the search query.
         * @return RowOrders       the first order in the list, or null if there is none.
         */
        protected RowOrders doInBackground(String... params) {
            String qString = params[0];
            HashMap<String, String> reqObj = new HashMap<>();
            // A blank query adds no "q" key, so /orders is requested with an empty parameter map.
            if (! Util.isEmptyString(qString)) {
                try {
                    // The query is URL-encoded as UTF-8 before it goes into the map; for example,
                    // "ABC 12" becomes "ABC+12".
                    reqObj.put("q", URLEncoder.encode(qString, "UTF-8"));
                } catch (Exception e) {
                    // Fall back to the raw query.
                    reqObj.put("q", qString);
                }
            }

            try {
                HttpRequest ordersRequest = TmsHttpRequest.get(getApplicationContext(), "/orders", reqObj);
                if(!ordersRequest.isBodyEmpty()){
                    OrderParser p = new OrderParser(OrderParser.ORDER_LIST);
                    // An error status returns at once, so mRowOrdersList and the adapter from the
                    // previous search stay in place, and the results bar then counts that earlier
                    // list.
                    if (ordersRequest.code() >= 300) {
                        mMessage = ordersRequest.body();
                        return null;
                    }
                    final List<RowOrders> rows = p.parseDataSet(ordersRequest.body());
                    mRowOrdersList = rows;
                    // Clicks work as in PopulateListTask: the holder's adapter position picks the
                    // row from this search's rows, and that row is sent to LaunchOrderTask.
                    mOrderAdapter = new OrderAdapter(mRowOrdersList) {
                        @Override
                        public void onBindViewHolder(ViewHolder viewHolder, int i) {
                            super.onBindViewHolder(viewHolder,i);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new LaunchOrderTask().execute(rows.get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                    if (mRowOrdersList !=null && mRowOrdersList.size() > 0) {
                        return mRowOrdersList.get(0);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to run order search", e);
            }
            return null;
        }

        /**
         * Once the asynctask is done, hide the progress bar. If nothing was found, notify
         * the empty list handler. Otherwise show the data just fetched.
         * @param order The first order passed in by doInBackground
         */
        protected void onPostExecute(RowOrders order) {
            // Same order of outcomes as PopulateListTask: attach the new adapter when rows were
            // found, else show the error body as a toast, else send the empty-list notice.
            mProgressBar.setVisibility(View.GONE);
            if(order != null){
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            } else {
                if (mMessage != null) {
                    Toast.makeText(OrderSearchActivity.this, mMessage, Toast.LENGTH_LONG).show();
                } else {
                    mEmptyListHandler.sendEmptyMessage(0);
                }
            }
            TextView resultsBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            Util.updateSearchResultCount(resultsBar, mRowOrdersList.size(), "Order");
        }
    }

    /**
     * Fetches one order's full detail in the background and opens OrderActivity with it, or shows
     * a toast when the fetch yields nothing.
     */
    private class LaunchOrderTask extends AsyncTask<RowOrders, Void, RowOrders> {
        /**
         * Show the progress bar.
         */
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowOrders doInBackground(RowOrders... orders) {

            RowOrders order = orders[0];
            try {
                // The row's "id" value forms the path, so id 1042 requests /orders/1042; no query
                // parameters are sent.
                HttpRequest orderData = TmsHttpRequest.get(getApplicationContext(), "/orders/" + order.getString("id"), null);
                if(!orderData.isBodyEmpty()){
                    // The detail form of the parser is used here instead of the list form, and
                    // only the first parsed entry is kept.
                    OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
                    List<RowOrders> orderList = orderParser.parseDataSet(orderData.body());
                    if (orderList !=null && orderList.size() > 0) {
                        return orderList.get(0);
                    }
                }
            } catch (Exception e) {
                // Failures are logged without the exception and return null, which onPostExecute
                // turns into the error toast.
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }
            return null;
        }

        protected void onPostExecute(RowOrders order) {
            mProgressBar.setVisibility(View.GONE);
            // The detailed order is passed whole under "data", so RowOrders has to be storable as
            // an intent extra.
            if (order != null) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OrderActivity.class);
                intent.putExtra("data", order);
                startActivity(intent);
            } else {
                Toast.makeText(OrderSearchActivity.this, "Unable to get order details.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
