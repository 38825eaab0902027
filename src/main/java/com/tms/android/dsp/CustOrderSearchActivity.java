/*
 * Lists the current customer's orders and opens the one the user taps. onCreate starts one of two
 * background searches: PopulateListTask when the launching intent carries a "params" map, which it
 * sends to /orders/search with the customer id added, and otherwise RunSearchTask against /orders.
 * Both parse the body into mRowOrdersList, build a new mOrderAdapter whose rows launch
 * LaunchOrderTask, and on the UI thread attach that adapter or signal mEmptyListHandler.
 * LaunchOrderTask fetches one order's detail and opens CustomerOrderActivity with it. Each task
 * shows mProgressBar while it runs.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.OrderParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustOrderSearchActivity extends LmeUserActivity {
    private Intent mIntent;
    final public String functionalArea = "D";
    /**
     * Replaced wholesale by whichever search task finishes; the adapter is built over the list
     * from that same fetch.
     */
    private List<RowOrders> mRowOrdersList = new ArrayList<RowOrders>();
    /**
     * Stays null until a search task builds it; onPostExecute attaches it only when the search
     * returned at least one order.
     */
    private OrderAdapter mOrderAdapter;
    /**
     * Sent message 0 whenever a search yields no rows or fails.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewOrders;
    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_generic_search, false, functionalArea);
        // Must run before the recycler view and search field are touched below; until then both
        // fields are null.
        ButterKnife.bind(this);
        mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewOrders.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewOrders.addItemDecoration(dividerItemDecoration);
        mRecyclerViewOrders.setAdapter(mOrderAdapter);

        mIntent = getIntent();
        // The search box is disabled, so the user cannot type a query; runSearch takes its text
        // from the current user entry instead.
        mTxtSearch.setEnabled(false);
        // A "params" extra selects the parameterized search, and its absence selects the plain
        // order listing.
        if(mIntent.hasExtra("params")){
            new PopulateListTask().execute();
        }
        else{
            runSearch();
        }
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, CLEAR_TOP brings an existing CustomerMenuActivity
        // forward and removes activities above it, then this activity finishes.
        super.onBackPressed();
        Intent intent = new Intent(this, CustomerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void runSearch(){
        // Uses the string form of the "currentUser" entry in ContextWrapper.META as the search
        // text; if that entry is absent, toString() throws here.
        new RunSearchTask().execute(ContextWrapper.META.getChildRows().get("currentUser").toString());
        ((InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_and_add, menu);
        // The shared search_and_add menu is reused with its add item hidden.
        MenuItem mnuItem = menu.findItem(R.id.menu_add);
        mnuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true for every item, so unknown ids are also reported as handled.
        switch(menuItem.getItemId()){
            case R.id.menu_search:
                runSearch();
                break;
            case R.id.menu_advanced_search:
                Intent advSearchIntent = new Intent(this, CustomerOrderActivity.class);
                // Opens CustomerOrderActivity in mode 3 here, while LaunchOrderTask opens it in
                // mode 2 with order data.
                advSearchIntent.putExtra("mode", 3);
                startActivity(advSearchIntent);
                break;
        }
        return true;
    }

    private class PopulateListTask extends AsyncTask<Void, Void, RowOrders> {
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected RowOrders doInBackground(Void... requests) {
            // The "params" extra must be a HashMap of strings; any other type throws
            // ClassCastException here, outside the try block.
            @SuppressWarnings("unchecked")
            HashMap<String, String> postParams =
                    (HashMap<String, String>) mIntent.getSerializableExtra("params");

            // Adds customer_id, the current user's "type_number" or "" when unset, to the map
            // taken from the intent before it is sent.
            postParams.put("customer_id", ((RowUsers) ContextWrapper.META.getChildRows().get("currentUser")).getString("type_number", ""));

            try {
            HttpRequest ordersRequest = TmsHttpRequest.get(getApplicationContext(), "/orders/search", postParams, null);

            if (!ordersRequest.isBodyEmpty()) {
                OrderParser orderParser = new OrderParser(OrderParser.ORDER_LIST);
                // The click listener captures this local list, so taps index into the rows from
                // this fetch even if mRowOrdersList is replaced later.
                final List<RowOrders> rowOrdersList = orderParser.parseDataSet(ordersRequest.body());
                mRowOrdersList = rowOrdersList;
                mOrderAdapter = new OrderAdapter(mRowOrdersList) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the holder's position at click time rather than the bound
                                // position, because holders are reused as the list scrolls.
                                new LaunchOrderTask().execute(rowOrdersList.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };

                if (mRowOrdersList != null && mRowOrdersList.size() > 0) {
                    // Only the first row is returned, and onPostExecute uses it just as a non-null
                    // "rows found" signal; the adapter already holds the full list.
                    return mRowOrdersList.get(0);
                }
            }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }

            return null;
        }

        protected void onPostExecute(RowOrders result) {
            mProgressBar.setVisibility(View.GONE);

            if (result != null) {
                // Swaps in the adapter built on the background thread; a null result leaves the
                // previous adapter in place.
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            }
            else {
               mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    private class RunSearchTask extends AsyncTask<String, Void, RowOrders> {
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        protected RowOrders doInBackground(String... requests) {
            String searchStr = requests[0];
            HashMap<String, String> queryParams = new HashMap<String, String>();

            // The q parameter is sent only for a non-empty search string; if URL encoding throws,
            // the raw string is sent instead.
            if (!Util.isEmptyString(searchStr)) {
                try {
                    queryParams.put("q", URLEncoder.encode(searchStr, "UTF-8"));
                }
                catch (Exception e) {
                    queryParams.put("q", searchStr);
                }
            }

            try {
            HttpRequest ordersRequest = TmsHttpRequest.get(getApplicationContext(), "/orders", queryParams);

            // An empty body skips parsing and falls through to null, the same outcome as an empty
            // result list.
            if (!ordersRequest.isBodyEmpty()) {
                OrderParser orderParser = new OrderParser(OrderParser.ORDER_LIST);
                final List<RowOrders> rowOrdersList = orderParser.parseDataSet(ordersRequest.body());
                mRowOrdersList = rowOrdersList;
                // Built the same way as in PopulateListTask, so rows from either search open
                // details through LaunchOrderTask.
                mOrderAdapter = new OrderAdapter(mRowOrdersList) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new LaunchOrderTask().execute(rowOrdersList.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };

                if (mRowOrdersList != null && mRowOrdersList.size() > 0) {
                    return mRowOrdersList.get(0);
                }
            }
            } catch(Exception exception){
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CustOrderSearchActivity.this, "An error has occurred. Unable to get orders. Please try again later.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Reached both on failure, after the toast is queued, and when no rows came back, so
            // an error also triggers the empty-list message.
            return null;
        }

        protected void onPostExecute(RowOrders result) {
            mProgressBar.setVisibility(View.GONE);

            if (result != null) {
                mRecyclerViewOrders.setAdapter(mOrderAdapter);
            } else{
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Fetches the full record for one tapped order before opening it, since list rows come from
     * the ORDER_LIST parser and not the ORDER_DETAIL one.
     */
    private class LaunchOrderTask extends AsyncTask<RowOrders, Void, RowOrders> {
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected RowOrders doInBackground(RowOrders... requests) {
            RowOrders selectedOrder = requests[0];

            try {
                HttpRequest orderRequest = TmsHttpRequest.get(
                        getApplicationContext(), "/orders/" + selectedOrder.getString("id"), null);

                if (!orderRequest.isBodyEmpty()) {
                    OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
                    List<RowOrders> rowOrdersList = orderParser.parseDataSet(orderRequest.body());

                    if (rowOrdersList != null && rowOrdersList.size() > 0) {
                        // Only the first parsed row is used as the detail record.
                        return rowOrdersList.get(0);
                    }
                }
            }
            catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }

            return null;
        }

        protected void onPostExecute(RowOrders result) {
            mProgressBar.setVisibility(View.GONE);

            // A null result covers an empty body, no parsed rows, or an exception, and all three
            // end in the same toast.
            if (result != null) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CustomerOrderActivity.class);
                intent.putExtra("data", result);
                // The detail row is passed as "data" together with mode 2, unlike the advanced
                // search launch, which passes only mode 3.
                intent.putExtra("mode", 2);
                startActivity(intent);
            }
            else {
                Toast.makeText(CustOrderSearchActivity.this, "Unable to get order details.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
