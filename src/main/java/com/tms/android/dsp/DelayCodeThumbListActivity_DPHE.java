/*
 * Shows the delay codes fetched from the server as a searchable list and returns the one the user
 * taps to the calling activity. onCreate reads the stop type and optional title from the Intent,
 * sets up the list and starts a PopulateThumbsTask. The search key on the keyboard and the search
 * menu item each start another task. In the background, the task fetches the response through a
 * one-day cache, parses it, filters the first Thumb's rows by the typed text and builds a fresh
 * adapter. On the UI thread, it then installs that adapter or signals the empty-list handler.
 * Tapping a row sets RESULT_OK with the row's result under ARG_RESULT and finishes the activity.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.parsers.ThumbParser;
import com.tms.android.thumb.Thumb;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelayCodeThumbListActivity_DPHE extends LmeActivity {

    @BindView(R.id.searchRecyclerView)
    RecyclerView mRecyclerViewThumbRows;

    @BindView(com.tms.android.mcleod2015.R.id.txtSearch)
    CustomEdit mTxtSearch;
    public final String functionalArea = "D";

    private ThumbRowAdapter mThumbRowAdapter;
    private String mStopType;

    /**
     * Intent extra keys: ARG_STOP_TYPE is spliced into the request path, ARG_TITLE is optional,
     * and ARG_RESULT carries the chosen row back to the caller.
     */
    public static final String ARG_STOP_TYPE = "stop_type";
    public static final String ARG_TITLE = "title";
    public static final String ARG_RESULT = "result";
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    private List<Thumb> mThumbList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_search, false, functionalArea);
        ButterKnife.bind(this);

        // A stop type of X makes the request path "/thumbs/DELAY_CODE?include_mobile_X=Y".
        mStopType = getIntent().getStringExtra(ARG_STOP_TYPE);

        if (getIntent().hasExtra(ARG_TITLE)) {
            setTitle(getIntent().getStringExtra(ARG_TITLE));
        }

        // Setup RecyclerView
        mRecyclerViewThumbRows.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewThumbRows.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewThumbRows.addItemDecoration(itemDecoration);
        // The adapter that actually shows rows is attached by PopulateThumbsTask.onPostExecute,
        // and each search replaces it.
        mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);

        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the search action starts a reload, and returning false for any other action
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    new PopulateThumbsTask().execute();
                    handled = true;
                }
                return handled;
            }
        });

        // This first load uses the current search text, so an empty field lists every row.
        new PopulateThumbsTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            new PopulateThumbsTask().execute();
        }
        // True is returned for every item, including items other than the search item.
        return true;
    }

    class ThumbRowAdapter extends RecyclerView.Adapter<ThumbRowAdapter.ViewHolder> {

        private List<Thumb.Row> mRowList;
        private Activity mActivity;

        public ThumbRowAdapter(Activity activity, Thumb thumb) {
            this.mActivity = activity;
            // A null Thumb becomes an empty list, so getItemCount gives 0 instead of failing.
            mRowList = thumb != null ? thumb.getRows() : new ArrayList<>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View generic = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.generic_listrow, parent, false);
            return new ViewHolder(generic);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Thumb.Row row = mRowList.get(position);
            // The shown text joins "standard_code" and "description" with the colon_seperator
            // string, which is the same format the search filter matches against.
            holder.tvText.setText(mActivity.getString(R.string.colon_seperator,
                    row.getRowData().get("standard_code"),
                    row.getRowData().get("description")));
            // PopulateThumbsTask's adapter subclass replaces this listener with one that looks the
            // row up at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ARG_RESULT, row.getResult());
                    mActivity.setResult(RESULT_OK, resultIntent);
                    mActivity.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRowList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.listText) TextView tvText;
            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    class PopulateThumbsTask extends AsyncTask<Void, Void, Thumb> {

        /**
         * Every task is constructed on the main thread (onCreate, the editor listener or the
         * menu), so this Handler is tied to the main looper before it is passed to getWithCaching.
         */
        Handler mHandler = new Handler();

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int; it is the last argument to
         * getWithCaching.
         */
        private final int millisInADay = 24 * 60 * 60 * 1000;

        @Override
        protected Thumb doInBackground(Void... params) {

            String body =
                    TmsHttpRequest.getWithCaching(getApplicationContext(), mHandler,
                            "/thumbs/DELAY_CODE?include_mobile_" + mStopType + "=Y",
                            null, null, millisInADay);
            Log.d(Util.getTag(), "body=" + body);

            // Only a body starting with "<thumb" or "<?xml" is parsed. Anything else is logged,
            // and returning null makes onPostExecute fire the empty-list handler.
            if (body == null || body.isEmpty() || (!body.startsWith("<thumb") && !body.startsWith("<?xml"))) {
                if (body == null) {
                    // The substitution only affects the log text, since the method returns right
                    // after.
                    body = "(null)";
                }
                Log.e(Util.getTag(), "Error getting delay codes from network or cache: " + body);
                return null;
            }

            ThumbParser parser = new ThumbParser();

            // Written from the background thread; the click handler below reads the local thumb
            // captured from it instead.
            mThumbList = parser.parseDataSet(body);

            // Only the first parsed Thumb is shown, and an empty or null result leaves thumb null.
            Thumb thumb = mThumbList != null && mThumbList.size() > 0 ? mThumbList.get(0) : null;

            // Keeps only the rows whose shown text holds the typed search text; an empty search
            // keeps them all.
            String search = mTxtSearch.getText().toString().toLowerCase();
            if (thumb != null) {
                // Iterator.remove deletes rows while iterating without a
                // ConcurrentModificationException. Both sides are lowercased, so typing "WEATHER"
                // still matches "weather".
                for (Iterator<Thumb.Row> it = thumb.getRows().iterator(); it.hasNext(); ) {
                    Thumb.Row row = it.next();
                    if (!getString(R.string.colon_seperator, row.getRowData().get("standard_code"),
                            row.getRowData().get("description")).toLowerCase().contains(search)) {
                        it.remove();
                    }
                }
            }

            // The adapter is built here off the UI thread but is only attached in onPostExecute.
            // Its override reads the row through holder.getAdapterPosition() when the click
            // happens, rather than using the position the row was bound with.
            mThumbRowAdapter = new ThumbRowAdapter(DelayCodeThumbListActivity_DPHE.this, thumb) {
                @Override
                public void onBindViewHolder(final ViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(ARG_RESULT, thumb.getRows().get(holder.getAdapterPosition()).getResult());
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    });
                }
            };

            // This returns the same first Thumb the adapter was built from, or null when parsing
            // gave nothing.
            if (mThumbList != null && mThumbList.size() > 0) {
                return mThumbList.get(0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Thumb thumb) {
            mProgressBar.setVisibility(View.GONE);
            // A Thumb whose rows were all filtered out is still non-null, so it shows an empty
            // list instead of triggering mEmptyListHandler.
            if (thumb != null) {
                mRecyclerViewThumbRows.setAdapter(mThumbRowAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }
}
