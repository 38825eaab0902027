/*
 * Searches locations on the server, lists the matches, and on a tap fetches that location in full
 * and opens it. onCreate binds the views. It then either starts a SearchTask with the parameters
 * passed in, or shows the keyboard for a typed query. runSearch sends that query when the
 * keyboard's search action or the search menu item fires. SearchTask builds the row list and a new
 * adapter on a background thread and stores both in the activity's fields; its onPostExecute
 * attaches the adapter and updates the results count. A row click starts GetLocationTask, which
 * opens LocationActivity or shows a not-found toast.
 */
package com.tms.android.dsp;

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
import android.widget.Toast;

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
import com.tms.android.models.RowLocation;
import com.tms.android.parsers.LocationParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;
import com.tms.android.models.Permissions;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Location search screen. It runs the advanced search passed in the "params" extra, or the text
 * typed into the search field, and opens the picked location in LocationActivity.
 */
public class LocationSearchActivity extends LmeUserActivity {

    public final String functionalArea = "D";

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewLocations;
    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;

    private Intent mIntent;
    /**
     * Replaced rather than filled in place by each successful search. onPostExecute reads its size
     * for the empty message and the results count.
     */
    private List<RowLocation> mRowLocations = new ArrayList<>();
    /**
     * Null until a search succeeds. Each successful search builds a new adapter over the new list.
     */
    private SearchListAdapter mSearchListAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        ButterKnife.bind(this);

        mIntent = getIntent();

        mRecyclerViewLocations.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewLocations.setHasFixedSize(true);
        mRecyclerViewLocations.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // mSearchListAdapter is still null here, so the list shows nothing until the first
        // SearchTask finishes.
        mRecyclerViewLocations.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint(R.string.location_search_hint);
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query. Returning false for other
                // actions leaves them to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }
                return false;
            }
        });
        // The keyboard capitalises every typed character.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Parameters come from the advanced search in LocationActivity.
        if (mIntent.hasExtra("params")) {
            // The extra must hold a HashMap of strings. The no-argument SearchTask sends it to
            // /locations/search.
            new SearchTask().execute((HashMap<String, String>) mIntent.getSerializableExtra("params"));
        } else {
            Util.showSoftKeyboard(mTxtSearch, this);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first. LoadMaster is then started with CLEAR_TOP, so any
        // activities above an existing LoadMaster in the task are closed and the user lands there,
        // not on the previous screen.
        super.onBackPressed();
        Intent intent = new Intent(this, LoadMaster.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void runSearch() {
        HashMap<String, String> params = new HashMap<>();
        String query = mTxtSearch.getText().toString();
        // An empty search sends no "q", so /locations is requested without a filter.
        if (!Util.isEmptyString(query)) {
            try {
                // The query is URL-encoded here; for example "SAN JOSE" becomes "SAN+JOSE". If
                // encoding throws, the raw text is sent instead.
                params.put("q", URLEncoder.encode(query, "UTF-8"));
            } catch (Exception e) {
                params.put("q", query);
            }
        }
        new SearchTask("/locations").execute(params);

        // Runs after the search has started. HIDE_NOT_ALWAYS leaves the keyboard open if the user
        // opened it explicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem item = menu.findItem(R.id.menu_add);
        // The add item is hidden only when permission data is loaded and denies the toolbar add
        // action. With META null it stays visible.
        if (ContextWrapper.META != null &&
                !ContextWrapper.META.isAllowed(Permissions.LOCATION_SCREEN, "toolbar:addAction")) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_search:
                runSearch();
                break;
            // menu_add opens LocationActivity with mode 0 and menu_advanced_search with mode 3.
            // GetLocationTask uses mode 2; LocationActivity decides what each mode does.
            case R.id.menu_add:
                intent = new Intent(this, LocationActivity.class);
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;
            case R.id.menu_advanced_search:
                intent = new Intent(this, LocationActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Runs one search with the given parameters: the quick search against /locations, or by
     * default the advanced search against /locations/search.
     */
    private class SearchTask extends AsyncTask<HashMap<String, String>, Void, Void> {
        /**
         * Server path requested: /locations for the quick search from runSearch, /locations/search
         * from the no-argument constructor.
         */
        private final String mPath;

        SearchTask() {
            this("/locations/search");
        }

        SearchTask(String path) {
            mPath = path;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(HashMap<String, String>... params) {
            try {
                // Only the first map passed to execute is sent as the request parameters.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), mPath, params[0]);
                // An empty body or an error leaves the previous results in place.
                if (!request.isBodyEmpty() && request.code() < 400) {
                    // These fields are written on the background thread and read in onPostExecute
                    // on the main thread. The adapter is built over the new list right here, so
                    // list and adapter always match.
                    mRowLocations = new LocationParser(LocationParser.LOCATION_LIST).parseDataSet(request.body());
                    mSearchListAdapter = new SearchListAdapter(LocationSearchActivity.this, mRowLocations) {
                        @Override
                        public void onBindViewHolder(ViewHolder holder, int pos) {
                            super.onBindViewHolder(holder, pos);
                            // A new listener is set on every bind, replacing the one from the
                            // row's previous item, so a recycled row opens its current location.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position is read at click time through
                                    // getAdapterPosition, not from the pos given at bind time.
                                    new GetLocationTask().execute((RowLocation) getList().get(holder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to run location search", e);
                // An exception clears both list and adapter, so the screen shows an empty list and
                // the empty message. An empty body or an HTTP error, by contrast, keeps the
                // previous results.
                mRowLocations = new ArrayList<>();
                mSearchListAdapter = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
            // A null adapter, after a first search that fails, leaves the list showing nothing.
            mRecyclerViewLocations.setAdapter(mSearchListAdapter);

            if (mRowLocations.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView resultsBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            // The count is the size of whichever list is now held, so after an error response it
            // counts the previous results.
            Util.updateSearchResultCount(resultsBar, mRowLocations.size(), "Location");
        }
    }

    /**
     * Fetches the picked location again, with its comments, and opens it in display mode.
     */
    private class GetLocationTask extends AsyncTask<RowLocation, Void, RowLocation> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowLocation doInBackground(RowLocation... locations) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("includeComments", "true");
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/locations/" + URLEncoder.encode(locations[0].getId(), "UTF-8"), params);
                // Unlike the search, only HTTP 200 counts as success here. Only the first parsed
                // row is used.
                if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
                    List<RowLocation> rows = new LocationParser(LocationParser.LOCATION_DETAILS).parseDataSet(request.body());
                    if (rows.size() > 0) {
                        return rows.get(0);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get location", e);
            }
            // An exception, a non-200 reply or a reply with no rows all give null, which
            // onPostExecute turns into the not-found toast.
            return null;
        }

        @Override
        protected void onPostExecute(RowLocation location) {
            mProgressBar.setVisibility(View.GONE);
            if (location != null) {
                Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                // The freshly fetched row is passed as "data", not the list row that was tapped.
                intent.putExtra("data", location);
                intent.putExtra("mode", 2);
                startActivity(intent);
            } else {
                Toast.makeText(LocationSearchActivity.this, R.string.location_search_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
