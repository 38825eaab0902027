package com.tms.android.carriers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.GenericListParser;
import com.tms.android.views.DividerItemDecoration;
import com.tms.android.models.Permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the current carrier's preferred lanes. Tapping a lane opens it in LanePrefsDetailsActivity,
 * where it can be edited or deleted; add opens the same screen for a new lane. The list reloads
 * whenever the details screen returns.
 */
public class LanePrefsListActivity extends LmeCarrierActivity {
    public final String functionalArea = "M";

    private static final int LANE_REQUEST = 0;
    private static final int NEW_REQUEST = 1;

    private List<TableRow> mLanes = new ArrayList<>();
    private boolean mIsAllowedToAdd;
    private Handler mUiHandler;
    private final EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @BindView(com.tms.android.mcleod2015.R.id.recyclerView)
    RecyclerView mRecyclerViewLanes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);
        setTitle(R.string.lane_prefs_list_title);

        mUiHandler = new Handler();

        mRecyclerViewLanes.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewLanes.setHasFixedSize(true);
        mRecyclerViewLanes.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        RowMetaData meta = ContextWrapper.getMeta(this, false);
        mIsAllowedToAdd = meta != null && meta.isAllowed(Permissions.CARRIER_SCREEN, "gridLanes:buttonAdd");

        new GetLanesTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mRecyclerViewLanes.setAdapter(null);
        new GetLanesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_only, menu);
        MenuItem addItem = menu.findItem(R.id.menu_add);
        if (addItem != null && !mIsAllowedToAdd) {
            addItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            Intent intent = new Intent(getApplicationContext(), LanePrefsDetailsActivity.class);
            intent.putExtra("mode", 0);
            startActivityForResult(intent, NEW_REQUEST);
        }
        return true;
    }

    /**
     * Searches the lanes whose master_id is the carrier's payee code, the value the details screen
     * writes into new lanes.
     */
    private class GetLanesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("master_id", RowUsers.getCurrentUser().getTypeMasterCode());
                String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUiHandler, "/pnnLane/search", params);
                if (!Util.isEmptyString(response) && response.startsWith("<?xml")) {
                    mLanes = new GenericListParser("pnn_lane").parseDataSet(response);
                    return true;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get preferred lanes", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loadSucceeded) {
            mProgressBar.setVisibility(View.GONE);
            if (loadSucceeded && mLanes.size() > 0) {
                mRecyclerViewLanes.setAdapter(new LaneListAdapter(LanePrefsListActivity.this, mLanes) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), LanePrefsDetailsActivity.class);
                                intent.putExtra("lane", mLanes.get(viewHolder.getAdapterPosition()));
                                intent.putExtra("mode", 2);
                                startActivityForResult(intent, LANE_REQUEST);
                            }
                        });
                    }
                });
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }
            Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mLanes.size(), "Lane");
        }
    }
}
