/*
 * Shows a searchable list of deduct codes loaded from the server and returns the row the user taps
 * to the calling screen. onCreate sets up the list and starts PopulateThumbsTask, which requests
 * "/payroll/deductCodes" with dispatcher_flag=Y, parses the body into mRowDeductCodes and builds
 * the adapter that onPostExecute attaches. A search from the keyboard or the menu calls
 * filterResults, which filters that cached list and swaps in a new adapter. A tap on any row puts
 * the row in the "result" extra, sets RESULT_OK and finishes.
 */
package com.tms.android.drs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDeductCode;
import com.tms.android.parsers.DeductCodeParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeductCodeListActivity extends LmeActivity {

    @BindView(R.id.txtSearch)
    CustomEdit mTxtSearch;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(com.tms.android.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(com.tms.android.R.id.searchRecyclerView)
    RecyclerView mRecyclerViewThumbRows;

    private SearchListAdapter mSearchListAdapter;
    /**
     * Full, unfiltered rows from the last parsed response. Every search filters from this list, so
     * narrowing and then widening a query brings rows back. It stays null until a non-empty body
     * has been parsed.
     */
    private List<RowDeductCode> mRowDeductCodes;
    /**
     * Gets message 0 whenever nothing can be shown: when the fetch yields no rows, or when a
     * search has no matches.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Created with the activity, so posted runnables run on the main thread where adapters are
     * swapped.
     */
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_generic_search);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        mProgressBar.setVisibility(View.GONE);

        mRecyclerViewThumbRows.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewThumbRows.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewThumbRows.addItemDecoration(itemDecoration);
        // mSearchListAdapter is still null at this point, so the list starts empty until the fetch
        // attaches the real adapter.
        mRecyclerViewThumbRows.setAdapter(mSearchListAdapter);

        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action filters. Returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterResults(mTxtSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        new PopulateThumbsTask().execute();
    }

    /**
     * If the rows are not loaded yet or the list is empty, it returns at once, so no adapter
     * change and no empty message happen.
     */
    private void filterResults(String query) {
        if (mRowDeductCodes == null || mRowDeductCodes.size() == 0) return;
        List<RowDeductCode> list = new ArrayList<>();
        if (!Util.isEmptyString(query)) {
            for (RowDeductCode row : mRowDeductCodes) {
                // This is a case-insensitive substring match on either the id or short_desc. For
                // example, the query "fu" matches a row with id "FUEL" and also one with
                // short_desc "Fuel advance".
                if (row.getString("id").toLowerCase().contains(query.toLowerCase())
                        || row.getString("short_desc").toLowerCase().contains(query.toLowerCase())
                ) {
                    list.add(row);
                }
            }
        } else list = mRowDeductCodes;

        if (list.size() == 0) {
            // With no matches, the adapter on screen is removed and the empty-list message is sent.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewThumbRows.setAdapter(null);
                }
            });
            mEmptyListHandler.sendEmptyMessage(0);
        } else {
            // A new adapter is built for each search. Its click handler reads from this adapter's
            // own getList(), so a tapped position maps to the filtered rows and not to the full
            // list.
            mSearchListAdapter = new SearchListAdapter(this, list) {

                @Override
                public void onBindViewHolder(ViewHolder viewHolder, int i) {
                    super.onBindViewHolder(viewHolder, i);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The position is read at click time through getAdapterPosition, not
                            // from the bound index i, so it reflects the holder's current place in
                            // the list.
                            intent.putExtra("result", (RowDeductCode) getList().get(viewHolder.getAdapterPosition()));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            };
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewThumbRows.setAdapter(mSearchListAdapter);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.tms.android.R.id.menu_search) {
            filterResults(mTxtSearch.getText().toString());
        }
        // Returns true for every item, so no menu item reaches the superclass handling.
        return true;
    }

    /**
     * The RowDeductCode result is only the first parsed row. It serves as a marker that the list
     * is non-empty.
     */
    private class PopulateThumbsTask extends AsyncTask<Void, Void, RowDeductCode> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowDeductCode doInBackground(Void... params) {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("dispatcher_flag", "Y");

            HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/payroll/deductCodes", queryParams);

            // An empty body skips parsing, so mRowDeductCodes and mSearchListAdapter keep their
            // earlier values.
            if (!httpRequest.isBodyEmpty()) {
                DeductCodeParser parser = new DeductCodeParser(DeductCodeParser.DRIVER_EXTRA_PAY_LIST);
                mRowDeductCodes = parser.parseDataSet(httpRequest.body());
                mSearchListAdapter = new SearchListAdapter(DeductCodeListActivity.this, mRowDeductCodes) {
                    @Override
                    public void onBindViewHolder(ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("result", (RowDeductCode) getList().get(viewHolder.getAdapterPosition()));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                };
                // A null parse result and a zero-row parse both fall through to return null, the
                // same as an empty body.
                if (mRowDeductCodes != null && mRowDeductCodes.size() > 0) {
                    return mRowDeductCodes.get(0);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(RowDeductCode details) {
            mProgressBar.setVisibility(View.GONE);
            // When no rows came back, the list is left without an adapter and the empty message is
            // sent instead.
            if (details != null) {
                mRecyclerViewThumbRows.setAdapter(mSearchListAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }
}
