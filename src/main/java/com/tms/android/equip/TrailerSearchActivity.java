/*
 * Shows trailers in a RecyclerView, loaded either from search parameters passed in the launching
 * intent or from a query typed into the search box, and opens a tapped trailer in TrailerActivity.
 * The network work runs in AsyncTasks. PopulateListTask calls /trailers/search and RunSearchTask
 * calls /trailers; both replace the shared fields mRowTrailers and mSearchListAdapter in
 * doInBackground. Each attaches those fields to the view and updates the result count only in
 * onPostExecute, on the UI thread. A row tap runs ListViewTrailersTask, which fetches that trailer
 * with its comments and starts TrailerActivity with mode 2.
 */
package com.tms.android.equip;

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
import com.tms.android.models.RowTrailer;
import com.tms.android.parsers.TrailerParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrailerSearchActivity extends LmeUserActivity {

    /**
     * Passed to setContentView together with the layout.
     */
    public final String functionalArea = "M";

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewTrailers;

    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;

    private Intent mIntent;
    private SearchListAdapter mSearchListAdapter;
    /**
     * Receives message 0 whenever a load or search leaves the list with no rows.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Shared result list, replaced on background threads and read in onPostExecute for the empty
     * check and the count. It starts empty, so a failed first load reports zero rows.
     */
    private List<RowTrailer> mRowTrailers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        // Must follow setContentView so that the bound views exist; before this call both bound
        // fields are null.
        ButterKnife.bind(this);
        mIntent = getIntent();
        mRecyclerViewTrailers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewTrailers.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewTrailers.addItemDecoration(dividerItemDecoration);
        // The adapter is still null here; the tasks build it and attach it in their onPostExecute.
        mRecyclerViewTrailers.setAdapter(mSearchListAdapter);

        mTxtSearch.setHint("Try Trailer ID or Make");
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; returning false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runSearch();
                    return true;
                }
                return false;
            }
        });
        // Capitalizes typed characters, so a typed id is sent in upper case.
        mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // A launch carrying "params" loads results at once; otherwise the keyboard opens so the
        // user can type a query.
        if (mIntent.hasExtra("params")) populateList();
        else Util.showSoftKeyboard(mTxtSearch, this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back returns to LoadMaster, clearing activities above it, and finishes this screen.
        Intent intent = new Intent(this, LoadMaster.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void populateList() {
        new PopulateListTask().execute();
    }

    private void runSearch() {
        // The text is read here on the UI thread and handed to the task, because doInBackground
        // must not touch views.
        new RunSearchTask().execute(mTxtSearch.getText().toString());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so the results list is not covered.
        imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_add);
        // Hides the add item only when META exists and denies the add action; with a null META the
        // item stays visible.
        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTrailer", "toolbar:addAction")) {
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                Intent intent = new Intent(this, TrailerActivity.class);
                // Mode 0 opens TrailerActivity to add a trailer.
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;
            case R.id.menu_advanced_search:
                intent = new Intent(this, TrailerActivity.class);
                // Advanced search opens TrailerActivity with searchMode set and mode 3.
                intent.putExtra("searchMode", true).putExtra("mode", 3);
                startActivity(intent);
                break;
            case R.id.menu_search:
                runSearch();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    private class PopulateListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only runs when the intent has "params", because populateList is called only
                // after that check.
                HashMap searchParams = (HashMap) mIntent.getSerializableExtra("params");
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/trailers/search", searchParams, null);
                if (!request.isBodyEmpty()) {
                    TrailerParser trailerParser = new TrailerParser(TrailerParser.TRAILER_LIST);
                    mRowTrailers = trailerParser.parseDataSet(request.body());
                    // The adapter is built off the UI thread but is attached only in
                    // onPostExecute.
                    mSearchListAdapter = new SearchListAdapter(TrailerSearchActivity.this,
                            mRowTrailers) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the position at click time rather than the bound
                                    // position, so the tapped row is resolved against the list as
                                    // it stands now.
                                    new ListViewTrailersTask().execute((RowTrailer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                } else if (request.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    // On HTTP 204 the handler is notified here, and mRowTrailers and the adapter
                    // keep their previous values.
                    mEmptyListHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to populate trailer list", e);
                // A failure resets the list so onPostExecute shows zero, while the adapter keeps
                // its previous value.
                mRowTrailers = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewTrailers.setAdapter(mSearchListAdapter);
            // The empty check and the count both come from mRowTrailers, not from the adapter.
            if (mRowTrailers.size() == 0) mEmptyListHandler.sendEmptyMessage(0);
            Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar),
                    mRowTrailers.size(), "Trailer");
        }
    }

    private class ListViewTrailersTask extends AsyncTask<RowTrailer, Void, List<RowTrailer>> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowTrailer> doInBackground(RowTrailer... params) {
            // Only the first trailer passed to execute is used.
            RowTrailer rowTrailer = params[0];
            try {
                HashMap searchParams = new HashMap<>();
                // Asks the detail endpoint to include the trailer's comments.
                searchParams.put("includeComments", "true");
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/trailers/" + rowTrailer.getId(), searchParams);
                if (!request.isBodyEmpty()) {
                    TrailerParser trailerParser = new TrailerParser(TrailerParser.TRAILER_DETAIL, "");
                    // The first parsed row is the one opened in onPostExecute.
                    return trailerParser.parseDataSet(request.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
            }
            // Null means an empty body or a failure; onPostExecute then shows a toast.
            return null;
        }

        @Override
        protected void onPostExecute(List<RowTrailer> trailerData) {
            mProgressBar.setVisibility(View.GONE);
            if (trailerData != null && trailerData.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), TrailerActivity.class);
                intent.putExtra("data", trailerData.get(0));
                intent.putExtra("mode", 2);
                // The addCommentEnabled extra is added only when META exists; otherwise
                // TrailerActivity receives no such extra.
                if (ContextWrapper.META != null)
                    intent.putExtra("addCommentEnabled", ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTrailer", "commentsGrid:buttonAdd"));
                startActivity(intent);
            } else Toast.makeText(TrailerSearchActivity.this, "Unable to parse trailer results", Toast.LENGTH_SHORT).show();
        }
    }

    private class RunSearchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String query = params[0];
                HashMap<String, String> searchParams = new HashMap<>();
                // An empty query sends no "q" parameter, so /trailers is called unfiltered. For
                // example, "AB 12" is sent as "AB+12", because URLEncoder encodes spaces as plus
                // signs.
                if (!Util.isEmptyString(query)) {
                    try {
                        searchParams.put("q", URLEncoder.encode(query, "UTF-8"));
                    } catch (Exception e) {
                        // If encoding throws, the raw text is sent instead.
                        searchParams.put("q", query);
                    }
                }
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/trailers", searchParams);
                // An empty body empties the list.
                if (!request.isBodyEmpty()) {
                    TrailerParser trailerParser = new TrailerParser(TrailerParser.TRAILER_LIST, "");
                    mRowTrailers = trailerParser.parseDataSet(request.body());
                    mSearchListAdapter = new SearchListAdapter(TrailerSearchActivity.this, mRowTrailers) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                            super.onBindViewHolder(viewHolder, position);
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new ListViewTrailersTask().execute((RowTrailer) getList().get(viewHolder.getAdapterPosition()));
                                }
                            });
                        }
                    };
                } else {
                    mRowTrailers = new ArrayList<>();
                    // A null adapter makes onPostExecute clear the rows from the previous search
                    // out of the view.
                    mSearchListAdapter = null;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to run trailer search", e);
                mRowTrailers = new ArrayList<>();
                mSearchListAdapter = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // Setting a null adapter empties the RecyclerView.
            mRecyclerViewTrailers.setAdapter(mSearchListAdapter);
            if (mRowTrailers.size() == 0) mEmptyListHandler.sendEmptyMessage(0);
            Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar),
                    mRowTrailers.size(), "Trailer");
        }
    }


}
