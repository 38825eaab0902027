/*
 * Lists today's offered loads for the current user's carrier and opens a detail screen for a
 * tapped offer. onCreate and onActivityResult both run PopulateListTask. The task requests
 * "/carrierOffers/today" with the carrier id and parses the body into mOfferedLoadsList. Back on
 * the UI thread, it does one of three things: installs an adapter whose rows start
 * OfferedLoadDetailsActivity for a result, shows an error dialog, or signals the empty-list
 * handler. mOfferedLoadsList is shared by the background thread, the adapter and the row click
 * handlers.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.HttpUtilKt;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCarrierOffer;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a list of Offered Loads in a RecyclerView.
 */
public class OfferedLoadsListActivity extends LmeCarrierActivity {
    public final String functionalArea = "D";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewLoads;

    /**
     * Starts empty, and every failure path resets it to a new empty list, so the results bar shows
     * 0 instead of stale rows.
     */
    private List<RowCarrierOffer> mOfferedLoadsList = new ArrayList<>();
    private EmptyListHandler mEmptyListHandler;

    public OfferedLoadsListActivity() {
        mEmptyListHandler = new EmptyListHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
        // Must follow setContentView so that R.id.recyclerView exists when it is looked up.
        ButterKnife.bind(this);

        mRecyclerViewLoads.setHasFixedSize(true);

        // The RecyclerView needs a LayoutManager, like the one that comes with the
        // support library.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewLoads.setLayoutManager(linearLayoutManager);

        // Add a divider between the rows of the RecyclerView.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewLoads.addItemDecoration(dividerItemDecoration);

        new PopulateListTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the old rows while the reload runs. This happens on return from the detail screen
        // for any request and result code.
        mRecyclerViewLoads.setAdapter(null);
        new PopulateListTask().execute();
    }

    private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Stays null unless the request failed. onPostExecute uses it to choose between the error
         * dialog and the empty-list message.
         */
        String mErrorMessage = null;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();

            // carrierId is sent only when the user's type master code is non-empty; otherwise the
            // request goes out with no parameters.
            if (!Util.isEmptyString(RowUsers.getCurrentUser().getTypeMasterCode())) {
                try {
                    // The code is URL-encoded as UTF-8. If encoding throws, the raw code is sent
                    // instead.
                    params.put("carrierId", URLEncoder.encode(RowUsers.getCurrentUser().getTypeMasterCode(), "UTF-8"));
                } catch (Exception e) {
                    params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
                }
            }

            try {
                HttpRequest response = TmsHttpRequest.get(getApplicationContext(),
                                                          "/carrierOffers/today", params);
                int httpResponse = response.code();
                String httpMessage = response.message();
                String httpBody = response.body();

                // Any status below 300 counts as success. An empty body then yields an empty list
                // and false with no error message, which leads to the empty-list handler.
                if (httpResponse < 300) {
                    if (!response.isBodyEmpty()) {
                        OneRingParser parser = new OneRingParser();
                        mOfferedLoadsList = (List<RowCarrierOffer>) parser.parseDataSet(httpBody,
                                                                RowCarrierOffer.class);
                        return true;
                    } else {
                        mOfferedLoadsList = new ArrayList<>();
                        return false;
                    }
                } else {
                    // Combines the action text, status code, status message and body into the text
                    // shown in the error dialog.
                    mErrorMessage = HttpUtilKt.buildHttpCodeMessage(
                            "retrieve offered loads list",
                            httpResponse, httpMessage, httpBody);
                    Log.e(Util.getTag(), "PopulateListTask: " + mErrorMessage);
                    mOfferedLoadsList = new ArrayList<>();
                    return false;
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(), "Unable to get offered loads list", e);
                mErrorMessage = HttpUtilKt.buildExceptionMessage(
                        "retrieve offered loads list", e);
                mOfferedLoadsList = new ArrayList<>();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressBar.setVisibility(View.GONE);

            // A successful response with zero parsed offers goes to the else branch, where
            // mErrorMessage is null, so the empty-list handler fires.
            if (success && mOfferedLoadsList.size() > 0) {

                // An anonymous subclass adds a click listener on each bind and leaves the row text
                // to the base adapter.
                OfferedLoadsListAdapter offeredLoadsListAdapter = new OfferedLoadsListAdapter(mOfferedLoadsList) {
                    @Override
                    public void onBindViewHolder(ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent offeredLoadDetailsActivity = new Intent(getApplicationContext(),
                                                                               OfferedLoadDetailsActivity.class);
                                offeredLoadDetailsActivity.putExtra(Intent.EXTRA_TEXT,
                                                                    mOfferedLoadsList.get(holder.getAdapterPosition()));
                                // Request code 0; whatever the detail screen returns,
                                // onActivityResult reloads the list.
                                startActivityForResult(offeredLoadDetailsActivity, 0);
                            }
                        });
                    }
                };

                mRecyclerViewLoads.setAdapter(offeredLoadsListAdapter);
            } else {
                if (mErrorMessage != null) {
                    Util.showDialogError(OfferedLoadsListActivity.this, mErrorMessage);
                } else {
                    mEmptyListHandler.sendEmptyMessage(0);
                }
            }
            TextView tvResultsBar = findViewById(R.id.resultsBar);
            // Runs on every path, so a failure or an empty result shows 0.
            Util.updateSearchResultCount(tvResultsBar, mOfferedLoadsList.size(), "Offered Load");
        }
    }
}
