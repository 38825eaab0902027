/*
 * Shows EDI billing records found through the server and opens one of them for editing. A search
 * comes from the typed text field when the user triggers it, or from a "params" map in the
 * launching intent, in which case the text field is hidden and the map is sent to a separate
 * search endpoint. Each search runs on a background AsyncTask that parses the response into
 * listBills and builds a new EdiBillingAdapter; the RecyclerView is then given that adapter on the
 * UI thread. Tapping a row starts a third task that loads the full record by id and opens
 * EdiBillingActivity with it. The progress bar, listBills, adapter and the handlers are shared
 * across these tasks.
 */
package com.tms.android.edi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.EdiBillingParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EdiBillingSearchActivity extends LmeActivity {

    /**
     * Passed to the parent's setContentView together with the layout; it is also the value used
     * for this screen's functional area.
     */
    public final String functionalArea = "E";

    @BindView(com.tms.android.mcleod2015.R.id.progressBar)
    ProgressBar pb;

    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit txtSearch;

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewBills;
    /**
     * Stays null until a search task builds one, and RunSearchTask sets it back to null when the
     * server returns an empty body.
     */
    EdiBillingAdapter adapter;

    Intent mIntent;

    /**
     * Replaced, not appended to, by every search, so it always holds the rows of the most recent
     * response.
     */
    List<TableRow> listBills = new ArrayList<>();

    Handler ui = new Handler();
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    /**
     * Created when the activity object is constructed, so posts to it run on the main thread;
     * PopulateListTask uses it to touch the RecyclerView from its background work.
     */
    Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.edi_billing_search_title);
        // The layout must hold the views bound below, so setContentView has to come before
        // ButterKnife.bind.
        setContentView(R.layout.activity_generic_search, false, functionalArea);

        mIntent = getIntent();
        ButterKnife.bind(this);
        pb.setVisibility(View.GONE);
        // Tapping the search field erases any earlier term, so a new term does not get appended to
        // the old one.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSearch.setText("");
            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch(txtSearch);
                    return true;
                }
                return false;
            }
        });

        txtSearch.setHint("Try Order ID, Partner ID, Alt Partner ID, Version, Partner Name");

        Util.showSoftKeyboard(txtSearch, this);

        mRecyclerViewBills.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewBills.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewBills.addItemDecoration(dividerItemDecoration);

        // adapter is still null at this point, so the list starts empty until a search task
        // supplies an adapter.
        mRecyclerViewBills.setAdapter(adapter);

        // A "params" extra means the search criteria were chosen before this screen opened: the
        // text box is hidden and the search starts right away with those criteria.
        if (mIntent.hasExtra("params")) {
            txtSearch.setVisibility(View.GONE);
            new PopulateListTask().execute();

            getFirebaseUtil().fireEvent("EDIBillingSearchQuery");
        }


    }

    /**
     * Starts the search before hiding the keyboard, then records the same analytics event that the
     * params path in onCreate records.
     */
    private void runSearch(EditText txtSearch) {
        // The term is passed in as an argument, but RunSearchTask reads the field text again on
        // its own.
        new RunSearchTask().execute(new String[] {txtSearch.getText().toString()});
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(txtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        getFirebaseUtil().fireEvent("EDIBillingSearchQuery");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edi_billing_search, menu);
        // Hides the menu_add item after inflation, so the add entry handled in
        // onOptionsItemSelected does not show in this menu.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getItemId() == R.id.menu_add)
                menu.getItem(i).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_search: {
                runSearch(txtSearch);
                break;
            }
            case R.id.menu_add: {
                addEdiBillingRecord();
                break;
            }
            case R.id.menu_advanced_search: {
                // Advanced search opens EdiBillingActivity with mode 3, while addEdiBillingRecord
                // uses mode 0 for the same activity.
                Intent intent = new Intent(this, EdiBillingActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
                break;
            }


        }

        // Returns true for every item, including ids the switch does not handle.
        return true;

    }

    private void addEdiBillingRecord() {
        Intent intent = new Intent();
        intent.putExtra("mode", 0);
        intent.setClass(this, EdiBillingActivity.class);
        startActivity(intent);
    }

    /**
     * Free-text search: shows the progress bar, queries the server on a background thread, then
     * installs the resulting adapter and updates the result count on the UI thread.
     */
    private class RunSearchTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String searchTerm;
            try {
                // The term is trimmed and URL-encoded, so spaces and symbols reach the server as
                // an escaped value of the "q" parameter.
                searchTerm = URLEncoder.encode(txtSearch.getText().toString().trim(), "UTF-8");
            } catch (Exception e) {
                //An encoding exception occurred, just pass the term along raw. Not the best we can do
                searchTerm = txtSearch.getText().toString().trim();
            }
            HashMap<String, String> queryMap = new HashMap<>();
            queryMap.put("q", searchTerm);

            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediBilling?", queryMap);
            boolean success = false;
            // If the body is empty, listBills is emptied and the adapter dropped.
            if (!request.isBodyEmpty()) {
                EdiBillingParser ediBillingParser = new EdiBillingParser(EdiBillingParser.EDI_BILING_LIST);
                listBills = ediBillingParser.parseDataSet(request.body());
                // Each bound row gets a click listener that looks up the row by its current
                // adapter position, so the right record opens even if rows have moved since they
                // were bound.
                adapter = new EdiBillingAdapter(EdiBillingSearchActivity.this, listBills) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new EdiBillingDetailTask().execute(bills.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };
            } else {
                listBills = new ArrayList<>();
                adapter = null;
            }
            // Success means at least one row: for example, a response with 3 rows returns true,
            // while an empty body or a parsed empty list returns false.
            success = listBills.size() > 0;

            return success;

        }

        @Override
        protected void onPostExecute(Boolean success) {
            pb.setVisibility(View.GONE);
            // Runs even when adapter is null, which clears rows from an earlier search off the
            // screen.
            mRecyclerViewBills.setAdapter(adapter);
            if (!success) {
                // Tells emptyListHandler that the search found nothing, whether the body was empty
                // or the parse returned no rows.
                emptyListHandler.sendEmptyMessage(0);
            }
            // Writes the row count with the "EDI Bills " label into the results bar; for example,
            // 3 rows gives a count of 3.
            Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), listBills.size(), "EDI Bills ");

        }
    }

    /**
     * Search using criteria supplied by the launching intent. It has no onPostExecute, so the work
     * on the RecyclerView is posted through uiHandler, and the progress bar is never shown for
     * this path.
     */
    private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> formParams = (HashMap<String, String>) mIntent.getSerializableExtra("params");

            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediBilling/search", formParams, null);

            // When the body is empty nothing is posted, so the list keeps its previous contents
            // and the empty message is not sent.
            if (!request.isBodyEmpty()) {
                EdiBillingParser ediBillingParser = new EdiBillingParser(EdiBillingParser.EDI_BILING_LIST);
                listBills = ediBillingParser.parseDataSet(request.body());
                adapter = new EdiBillingAdapter(EdiBillingSearchActivity.this, listBills) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new EdiBillingDetailTask().execute(bills.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };
                // Posting to uiHandler moves setAdapter and the empty-list check onto the main
                // thread, because doInBackground runs on a worker thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerViewBills.setAdapter(adapter);
                        if (listBills.size() == 0) {
                            emptyListHandler.sendEmptyMessage(0);
                        }

                    }
                });

            }
            // The result is unused, because this task defines no onPostExecute.
            return null;
        }
    }

    /**
     * Loads one full EDI billing record for a tapped row and opens it in EdiBillingActivity, or
     * shows a toast if loading fails.
     */
    private class EdiBillingDetailTask extends AsyncTask<TableRow, Void, Vector<TableRow>> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Vector<TableRow> doInBackground(TableRow... billingRecord) {
            TableRow ediDatum = billingRecord[0];
            Vector<TableRow> localDataSet = new Vector<>();
            try {

                // The detail request uses the row's "id" value as the last path segment.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediBilling/" + ediDatum.getString("id"), null);
                EdiBillingParser parser = new EdiBillingParser(EdiBillingParser.EDI_BILLING_DETAIL);
                // Only the first parsed row is kept. An empty result or a row that is not a
                // RowEdiBilling throws, and the catch below leaves localDataSet empty.
                localDataSet.add((RowEdiBilling) parser.parseDataSet(request.body()).get(0));
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }
            return localDataSet;
        }

        @Override
        protected void onPostExecute(Vector<TableRow> result) {
            pb.setVisibility(View.GONE);
            // Exactly one row means the detail loaded; an empty vector from a failed request or
            // parse ends up at the toast instead.
            if (result != null && result.size() == 1) {
                RowEdiBilling ediDatum = (RowEdiBilling) result.get(0);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), EdiBillingActivity.class);
                // The whole detail row goes to EdiBillingActivity under the "edi_data" key.
                intent.putExtra("edi_data", ediDatum);

                pb.setVisibility(View.GONE);
                startActivity(intent);
            } else {
                Toast.makeText(EdiBillingSearchActivity.this, "Unable to load EDI bill", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created on first use by getFirebaseUtil instead of when the activity is constructed.
     */
    private FirebaseUtil fireUtil;

    /**
     * Lazily creates the FirebaseUtil bound to this activity and reuses it for every analytics
     * event afterwards.
     */
    private FirebaseUtil getFirebaseUtil() {
        if (null == fireUtil) {
            fireUtil = new FirebaseUtil(this);
        }
        return fireUtil;
    }


}
