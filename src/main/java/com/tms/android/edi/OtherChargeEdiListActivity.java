/*
 * Lists the other charges of a RowEdiBilling passed in as edi_billing and lets the user open, add,
 * change or remove them through OtherChargeEdiActivity. The list is the billing row's own
 * getOtherChargeEdi list. It is edited in place from each child result and handed back as the
 * result extra when the screen is left by back or by the send item. The mode extra, 2 by default,
 * is kept in the static MODE: mode 2 hides add and send and returns no result, mode 1 opens rows
 * for a result, and other modes open rows without one.
 */
package com.tms.android.edi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.RowOtherChargeEdi;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OtherChargeEdiListActivity extends LmeUserActivity {

    private List<RowOtherChargeEdi> mOtherChargeList;
    private ProgressDialog mProgressDialog;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerViewCharges;
    private RowEdiBilling mRowEdiBilling;
    private SearchListAdapter mSearchListAdapter;

    private static final int ADD_REQUEST = 0;
    private static final int UPDATE_REQUEST = 1;

    /**
     * Static, so it holds the mode of the most recently created instance and is shared by every
     * instance of this activity.
     */
    static int MODE;

    public final String functionalArea = "D";

    public OtherChargeEdiListActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.generic_list, false, "D");

        ButterKnife.bind(this);

        Intent intent = getIntent();

        // getExtras() is used without a check, so the activity must be started with a serializable
        // edi_billing extra.
        mRowEdiBilling = (RowEdiBilling)intent.getExtras().getSerializable("edi_billing");
        this.MODE = intent.getIntExtra("mode", 2);

        mRecyclerViewCharges.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCharges.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCharges.addItemDecoration(itemDecoration);

        // The adapter gets this same list object, so the changes made in refreshOtherChargesList
        // are what both the adapter and the returned result see.
        mOtherChargeList = mRowEdiBilling.getOtherChargeEdi();

        final List<RowOtherChargeEdi> list = mOtherChargeList;

        mSearchListAdapter = new SearchListAdapter( this, list) {
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is read from the adapter's list at the holder's current adapter
                        // position, while the position passed on is the one captured at bind time.
                        RowOtherChargeEdi rowOtherChargeEdi = (RowOtherChargeEdi) getList().get(viewHolder.getAdapterPosition());
                        adapterOnClick(rowOtherChargeEdi, position);
                    }
                });
            }
        };

        TextView resultsBar = (TextView) findViewById(R.id.resultsBar);

        // ***** KEEP THIS ORDER *****
        Util.updateSearchResultCount(resultsBar, mOtherChargeList.size(), "Other Charge");
        mRecyclerViewCharges.setAdapter(mSearchListAdapter);
    }

    /**
     * Opens the charge in OtherChargeEdiActivity with the billing row under order and the index as
     * a string, which refreshOtherChargesList expects back in the result's position extra. Only
     * mode 1 waits for a result.
     */
    private void adapterOnClick(RowOtherChargeEdi rowOtherChargeEdi, int position){

        Intent intent = new Intent();

        intent.setClass(getApplicationContext(), OtherChargeEdiActivity.class);
        intent.putExtra("charge", rowOtherChargeEdi);
        intent.putExtra("mode", this.MODE);
        intent.putExtra("order", mRowEdiBilling);
        intent.putExtra("position", position + "");

        if (MODE == 1) {
            startActivityForResult(intent, UPDATE_REQUEST);
        } else {
            startActivity(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.save_and_add, menu);

        // Add and send are hidden when the mode extra is 2 or missing, because 2 is the default;
        // any other mode leaves both visible.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            int id = item.getItemId();

            if (id == com.tms.android.R.id.menu_add) {
                int mode = getIntent().getIntExtra("mode", 2);
                if (mode == 2) {// get rid of the add after someone selected to view
                    item.setVisible(false);
                }
            } else if (id == com.tms.android.R.id.menu_send) {
                int mode = getIntent().getIntExtra("mode", 2);
                if (mode == 2) {
                    item.setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reads the billing row again from the intent under the same edi_billing key and passes it
        // to the add screen as edi_bill.
        RowEdiBilling mRowEdiBilling = (RowEdiBilling)getIntent().getSerializableExtra("edi_billing");


        int id = item.getItemId();

        if (id == com.tms.android.R.id.menu_add) {

            Intent intent = new Intent();

            intent.setClass(getApplicationContext(), OtherChargeEdiActivity.class);
            intent.putExtra("edi_bill", mRowEdiBilling);

            intent.putExtra("mode", 0);

            // The string new tells refreshOtherChargesList to append the returned charge instead
            // of replacing an index.
            intent.putExtra("position", "new");

            startActivityForResult(intent, ADD_REQUEST);

        } else if (id == com.tms.android.R.id.menu_send) {

            // Passing back the updated mOtherChargeList to the calling activity (EdiBilling)
            Intent intent = new Intent();
            // The cast assumes getOtherChargeEdi returned an ArrayList, which is Serializable and
            // can be put in the intent.
            intent.putExtra("result", (ArrayList<RowOtherChargeEdi>)mOtherChargeList);
            setResult(RESULT_OK, intent);
            finish();

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from both ADD_REQUEST and UPDATE_REQUEST go through the same refresh, and a
        // cancelled child leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            refreshOtherChargesList(data);
        }
    }

    //refresh the adapter list after a change
    private void refreshOtherChargesList(Intent intent) {
        String tmpPosition = intent.getStringExtra("position");
        if(intent.hasExtra("delete")) {
            // Going through intValue selects List.remove(int index) rather than remove(Object), so
            // position "2" removes the third charge.
            mOtherChargeList.remove(Integer.valueOf(tmpPosition).intValue()); // int pos
        } else {

            RowOtherChargeEdi updatedOtherCharge = (RowOtherChargeEdi) intent.getSerializableExtra("result");

            // need to update the currentOtherCharge w/ the position passed
            //now this is not always true, for 'new' charges (from the add button) the passed in position will be 'new'
            if ("new".equals(tmpPosition)) {
                // The charge is appended at the end, so a new charge always shows as the last row.
                mOtherChargeList.add(updatedOtherCharge);
            } else {
                mOtherChargeList.set(Integer.valueOf(tmpPosition).intValue(), updatedOtherCharge); // int pos
            }
        }

        // Detaching first makes the RecyclerView drop the old adapter and its holders before the
        // rebuilt adapter is attached below.
        mRecyclerViewCharges.setAdapter(null);

        final List<RowOtherChargeEdi> list = mOtherChargeList;

        mSearchListAdapter = new SearchListAdapter( this, list) {
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, final int position) {
                super.onBindViewHolder(viewHolder, position);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RowOtherChargeEdi rowOtherChargeEdi = (RowOtherChargeEdi) getList().get(viewHolder.getAdapterPosition());
                        adapterOnClick(rowOtherChargeEdi, position);
                    }
                });
            }
        };

        TextView resultsBar = (TextView) findViewById(R.id.resultsBar);

        // ***** KEEP THIS ORDER *****
        Util.updateSearchResultCount(resultsBar, mOtherChargeList.size(), "Other Charge");
        mRecyclerViewCharges.setAdapter(mSearchListAdapter);
    }

    @Override
    public void onBackPressed() {
        // Mode 2 leaves without setting a result; any other mode returns the current list as
        // RESULT_OK, the same as the send menu item does.
        if(MODE == 2) {
            super.onBackPressed();
        } else {
            // Passing back the updated mOtherChargeList to the (EdiBilling)
            Intent intent = new Intent();
            intent.putExtra("result", (ArrayList<RowOtherChargeEdi>)mOtherChargeList);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }
}
