/*
 * Shows the extra pay entries of the movement passed in the "move" extra, fetched on a worker
 * thread from that movement's otherPay endpoint and listed in a RecyclerView under a
 * count-and-total line. Worker threads do the HTTP calls and parsing, then post every view change
 * through mEmptyListHandler. Tapping a row fetches that entry's detail on another thread and opens
 * ExtraPayActivity with it. A menu action opens ExtraPayActivity to create an entry, and a
 * RESULT_OK reply re-runs the list query. mValuesChanged, taken from that reply, is handed back to
 * the caller when the user backs out.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DriverExtraPayParser;
import com.tms.android.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExtraPayListActivity extends LmeActivity {

    private EmptyListHandler mEmptyListHandler;
    private DataFormatter mDataFormatter;
    @BindView(R.id.driverExtraPayList) RecyclerView mRecyclerViewExtraPay;
    private PayAdapter mPayAdapter;
    @BindView(R.id.totalDriverExtraPay) TextView tvTotalDriverExtraPay;
    private RowMovement mRowMovement;
    /**
     * Request code for the create action; onActivityResult acts on the result code alone.
     */
    static final int REQUEST_CREATE_EXTRA_PAY = 0;
    public final String functionalArea = "D";
    /**
     * Set from the "result" extra of a returned activity and reported back in onBackPressed.
     */
    private boolean mValuesChanged;
    /**
     * Starts empty and is replaced by each list query that gets a non-empty body; the total line
     * and the empty check read it.
     */
    private List<TableRow> mExtraPay = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_pay_list, Boolean.FALSE, functionalArea);
        // Must follow setContentView, since the bound ids only exist once the layout is set.
        ButterKnife.bind(this);
        mEmptyListHandler = new EmptyListHandler();
        mDataFormatter = new DataFormatter();

        // Initialize recycler view
        mRecyclerViewExtraPay.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewExtraPay.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewExtraPay.addItemDecoration(divider);

        // The rest of the activity reads this movement, so it must be set before queryForExtraPay
        // and before the options menu is built.
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");

        queryForExtraPay();
    }

    /**
     * Loads one entry's detail off the main thread and opens ExtraPayActivity with it; the
     * progress bar shows until the thread ends.
     */
    private void showExtraPayDetails(final TableRow pay){
        mProgressBar.setVisibility(View.VISIBLE);
        final Thread getDetailsThread = new Thread(){
            public void run(){
                // Gives the worker thread a Looper, which Android requires before code on a thread
                // creates a Handler.
                Looper.prepare();
                try {
                    String moveId = mRowMovement.getString("id");
                    String paySeq = pay.getString("id");
                    // For a move id of "123" and a pay id of "4" the path is
                    // "/movements/123/otherPay/4".
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + moveId + "/otherPay/" + paySeq, null);
                    // A code of 400 or above opens nothing and shows no message; only the finally
                    // block runs.
                    if (request.code() < 400) {
                        DriverExtraPayParser parser = new DriverExtraPayParser(DriverExtraPayParser.DRIVER_EXTRA_PAY_DETAIL);
                        // Keeps the detail result in a local list, so the activity's list and
                        // the rows on screen stay the same.
                        List<TableRow> extraPay = parser.parseDataSet(request.body());
                        // Only the first parsed row is passed on; an empty result opens nothing.
                        if (extraPay.size() > 0){
                            Intent extraPayIntent = new Intent();
                            extraPayIntent.setClass(getApplicationContext(), ExtraPayActivity.class);
                            extraPayIntent.putExtra("move", mRowMovement);
                            extraPayIntent.putExtra("extraPay", extraPay.get(0));
                            startActivity(extraPayIntent);
                        }
                    }
                }
                catch (Exception e) {
                    String errorMessage = "Unable to get driver extra pay. " + e.getMessage();
                    Log.e(Util.getTag(getApplicationContext()), errorMessage);
                    displayMessage(errorMessage);
                }
                finally {
                    // Runs on success, failure and error codes alike, so the progress bar is
                    // always hidden.
                    mEmptyListHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        getDetailsThread.start();
    }



    /**
     * Binds one row per TableRow in the list it is given; the list is read directly, not copied.
     */
    class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {

        private List<TableRow> mExtraPay;
        private RowMovement mMovement;

        public PayAdapter(List<TableRow> extraPay){
            mExtraPay = extraPay;
        }

        /**
         * Must be called before the first bind, since onBindViewHolder reads the movement's
         * "brokerage" flag.
         */
        public void setMovement(RowMovement move) {
            this.mMovement = move;
        }

        @Override
        public PayAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View moveListItem = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.extra_pay_listrow, viewGroup, false);

            return new ViewHolder(moveListItem);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final TableRow pay = mExtraPay.get(position);
            // Holders are reused, so each branch sets the label; an order id starting with "M"
            // gets the manifest label, any other id gets back the layout's own text.
            if (pay.getString("order_id").startsWith("M")) {
                holder.orderIdLabel.setText(getString(R.string.extra_pay_manifest_label));
            }
            else {
                holder.orderIdLabel.setText(holder.defaultOrderLabel);
            }
            holder.tvMoveId.setText(pay.getString("movement_id"));
            holder.tvEnteredByDate.setText(pay.getDateTimeAsString("transaction_date"));
            // Every row of one adapter shares the same movement, so all rows take the same branch
            // and the carrier label never needs resetting.
            if (!mMovement.getBoolean("brokerage")) {
                holder.tvDriverId.setText(pay.getString("driver_id"));
            }
            else {
                holder.tvDriverId.setText(pay.getString("payee_id"));
                holder.tvDriverIdLabel.setText(getString(R.string.carrier_label));
            }
            holder.tvAmount.setText(pay.getCurrency("amount").getDisplayAmount());
            holder.tvOrderId.setText(pay.getString("order_id"));

            // The listener is replaced on each bind, so a reused holder opens the entry now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExtraPayDetails(pay);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mExtraPay.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.moveId) TextView tvMoveId;
            @BindView(R.id.enteredDate) TextView tvEnteredByDate;
            @BindView(com.tms.android.mcleod2015.R.id.driverId) TextView tvDriverId;
            @BindView(R.id.amount) TextView tvAmount;
            @BindView(com.tms.android.mcleod2015.R.id.orderId) TextView tvOrderId;
            @BindView(R.id.driverLabel) TextView tvDriverIdLabel;
            @BindView(R.id.orderLabel) TextView orderIdLabel;
            CharSequence defaultOrderLabel;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Read right after binding, before any bind can change the label, so it keeps the
                // layout's default text.
                defaultOrderLabel = orderIdLabel.getText();
            }
        }
    }

    /**
     * Fetches the movement's extra pay list on a worker thread, sums the amounts, and posts the
     * total line and a new adapter to the views.
     */
    private void queryForExtraPay(){
        mProgressBar.setVisibility(View.VISIBLE);
        final Thread getExtraPayThread = new Thread(){
            public void run(){
                Looper.prepare();
                try {
                    String moveId = mRowMovement.getString("id");
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + moveId + "/otherPay", null);
                    // An error code of 400 or above leaves the list and the total line as they
                    // were; only the progress bar is hidden.
                    if (request.code() < 400) {
                        if (!request.isBodyEmpty()) {
                            // parse extra pay data
                            DriverExtraPayParser parser = new DriverExtraPayParser(DriverExtraPayParser.DRIVER_EXTRA_PAY_LIST);
                            mExtraPay = parser.parseDataSet(request.body());
                            BigDecimal totalPay = new BigDecimal(0);
                            if (mExtraPay.size() > 0){
                                for (TableRow pay : mExtraPay){
                                    // For amounts of 10.00 and 2.50 the total is 12.50, shown with
                                    // a count of 2.
                                    totalPay = totalPay.add(pay.getDecimal("amount"));
                                }
                            }

                            // A final copy is needed for the Runnable, since totalPay is
                            // reassigned in the loop.
                            final BigDecimal handlerTotal = totalPay;
                            // set display
                            mEmptyListHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvTotalDriverExtraPay.setText(getString(R.string.extra_pay_total_list, mExtraPay.size(), mDataFormatter.currencyFormat(handlerTotal.toString())));
                                }
                            });

                            // A new adapter is built on each query, with the movement set before
                            // it is posted for attaching.
                            mPayAdapter = new PayAdapter(mExtraPay);
                            mPayAdapter.setMovement(mRowMovement);

                            mEmptyListHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerViewExtraPay.setAdapter(mPayAdapter);
                                    // A body that parses to no rows still gets an adapter, then
                                    // sends message 0 to mEmptyListHandler.
                                    if (mExtraPay.size() == 0) {
                                        mEmptyListHandler.sendEmptyMessage(0);
                                    }
                                }
                            });
                        }
                        else {
                            // nothing returned
                            mEmptyListHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty body shows the empty-list text and attaches no
                                    // adapter.
                                    tvTotalDriverExtraPay.setText(getString(R.string.extra_pay_empty_list));
                                }
                            });
                        }
                    }
                }
                catch (Exception e) {
                    String errorMessage = "Unable to get driver extra pay. " + e.getMessage();
                    Log.e(Util.getTag(getApplicationContext()), errorMessage);
                    displayMessage(errorMessage);
                }
                finally {
                    mEmptyListHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        getExtraPayThread.start();
    }

    /**
     * Shows the toast after 500 ms through mEmptyListHandler, so worker threads can call it.
     */
    private void displayMessage(final String message){
        mEmptyListHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }, 500);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.extra_pay_list, menu);
        // The version check comes first, so isAllowedToAdd only runs on service version 6 or
        // above; on version 5 the create group is hidden.
        if (((ContextWrapper.SERVICE_VERSION >= 6) && (isAllowedToAdd()))){
            return true;
        }
        menu.setGroupVisible(R.id.menuGroup_extra_pay_list_6, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reads the movement from the intent again rather than from mRowMovement.
        RowMovement rowMovement = (RowMovement) getIntent().getExtras().getSerializable("move");
        switch (item.getItemId()){
            case R.id.menu_create_extra_pay:
                Intent extraPayIntent = new Intent();
                extraPayIntent.setClass(getApplicationContext(), ExtraPayActivity.class);
                extraPayIntent.putExtra("move", rowMovement);
                startActivityForResult(extraPayIntent, REQUEST_CREATE_EXTRA_PAY);
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK reply shows its "message" extra and reloads the list; mValuesChanged
        // changes only when a "result" extra is present.
        if (resultCode == RESULT_OK){
            if (data.hasExtra("result")){
                mValuesChanged = data.getBooleanExtra("result", false);
            }
            String message = data.getStringExtra("message");
            displayMessage(message);
            queryForExtraPay();
        }
    }

    /**
     * Checks run in order: a brokered move needs a carrier and any other move needs a first
     * driver, then the delivery and settlement rules, then the add permission for the carrier or
     * driver panel.
     */
    private boolean isAllowedToAdd(){
        // cannot be a pay if neither a driver or carrier is assigned to the move
        boolean isBrokered = mRowMovement.getBoolean("brokerage");
        // For example a brokered move with a carrier, neither delivered nor settled, returns true
        // only if the carrier panel allows the add action.
        if (isBrokered && mRowMovement.getCarrier() == null)
            return false;
        else if (!isBrokered && mRowMovement.getDriver1() == null)
            return false;
        // cant update a delivered or transferred move
        else if (cantUpdateAfterDelivered() || cantUpdateAfterTransfer())
            return false;
        else if (isBrokered && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.PanelCarrierExtraPay", "toolbar:addAction"))
            return true;
        else if ( !isBrokered && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.PanelDriverExtraPay", "toolbar:addAction")){
            return true;
        }
        else
            return false;
    }

    private boolean cantUpdateAfterDelivered(){
        // True only when the status is "D" and the user lacks the update-after-delivery
        // permission.
        return mRowMovement.getString("status").equals("D") && ! ContextWrapper.META.isAllowed("Action", "Dispatch.Update movements after delivery");
    }

    private boolean cantUpdateAfterTransfer(){
        // True only when xfer2settle_date is not empty and the user lacks the update-after-settled
        // permission.
        return ! (Util.isEmptyString(mRowMovement.getString("xfer2settle_date")) || ContextWrapper.META.isAllowed("Action", "Dispatch.Update move after settled"));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller always gets RESULT_OK, with "result" set to whether a returned activity
        // reported a change.
        intent.putExtra("result", mValuesChanged);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

}
