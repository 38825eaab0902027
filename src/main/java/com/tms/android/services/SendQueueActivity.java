/*
 * Shows the locally stored records that have not been sent yet, drawn from two database sources:
 * LTL actions and callins. It also lets the user force a resend. populateSendQueueList builds a
 * fresh list of TableRow items, tags each with the table it came from, and swaps in a new adapter.
 * It runs on create, on every swipe-to-refresh, and every 30 seconds while the screen is resumed,
 * through a Handler loop that onResume starts and onPause stops. The adapter picks its display
 * rule from the table tag and offers a button on the top row that broadcasts resend requests.
 */
package com.tms.android.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.io.DBHelper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowMovement;
import com.tms.android.models.TableRow;
import com.tms.android.views.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SendQueueActivity extends LmeDriverActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.swipeLayout) SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.recyclerView) RecyclerView mRecycler;

    /**
     * Rebuilt from scratch on each populate call. The current adapter holds a reference to the
     * list it was built with.
     */
    private List<TableRow> sendQueueItems;
    private final String functionalArea = "U";

    /**
     * Created in onCreate on the main thread, so the timer in onResume relies on onCreate having
     * run first.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private int mDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.generic_list_pull_refresh, false, functionalArea);
        ButterKnife.bind(this);
        setTitle("Send Queue Requests");
        showNavigationDrawer(false);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(com.tms.android.R.color.colorAccent, com.tms.android.R.color.colorPrimary);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // All rows share one layout, so the list does not need to resize itself when the adapter
        // content changes.
        mRecycler.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecycler.addItemDecoration(itemDecoration);

        mHandler = new Handler();
        // 30 * 1000 = 30,000 ms, the pause between automatic list reloads.
        mDelay = 30 * 1000;
        // Fills the list right away. The timer's first reload comes only after mDelay.
        populateSendQueueList();
    }

    @Override
    protected void onResume() {
        Log.d(Util.getTag(), "onResume: about to start 60-second loop for send queue timer");
        // A new runnable is made on each resume. It reloads the list and then re-posts itself, so
        // it repeats every mDelay until onPause removes whichever runnable this field holds at
        // that time.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                populateSendQueueList();
                mHandler.postDelayed(mRunnable, mDelay);
            }
        };

        mHandler.postDelayed(mRunnable, mDelay);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(Util.getTag(), "onPause: about to STOP loop for send queue timer");
        // Stops the pending reload, so no database reads or adapter swaps happen while the screen
        // is not in front.
        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    private void populateSendQueueList() {
        Log.d(Util.getTag(), "populateSendQueueList() called");
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());

        // A new list on each call keeps rows from earlier loads from piling up. LTL rows come
        // first, then callins. That order becomes the adapter's position order, which decides
        // which row gets the refresh button.
        sendQueueItems = new ArrayList<>();

        addLTLUnsentItems(dbHelper);
        addUnsentCallins(dbHelper);

        // Setting a new adapter, rather than notifying the old one, makes the RecyclerView rebind
        // every row from the new list.
        SendQueueAdapter sendQueueAdapter = new SendQueueAdapter(this, sendQueueItems);
        mRecycler.setAdapter(sendQueueAdapter);
        Log.d(Util.getTag(), "populateSendQueueList: " + sendQueueItems.size() + " items sent to recyclerview via adapter");

        TextView tvResults = (TextView) findViewById(R.id.resultsBar);
        Util.updateSearchResultCount(tvResults, sendQueueItems.size(), "Send Queue Request");

    }

    /**
     * Copies each unsent ltl_action row into a TableRow tagged with the table name ltl_action.
     * Returns true when it stopped early (query failure, no columns or no rows) and false after
     * reading every row. The only caller ignores the result.
     */
    private boolean addLTLUnsentItems(DBHelper dbHelper) {
        Cursor queueCursor;

        try {
            // A query failure is logged and treated as an empty source, so the callin rows still
            // load afterwards.
            queueCursor = dbHelper.getLTLUnsentActions();
        } catch (Exception e) {
            Log.e(Util.getTag(getApplicationContext()), "Unable to access ltl_action table", e);
            return true;
        }

        // Puts the cursor on the first row for the loop below. On an empty result it lands after
        // the last row, which the next check catches.
        queueCursor.moveToFirst();
        if (queueCursor.getColumnCount() == 0) {
            // No columns means the cursor was never populated, so there's no point in continuing.
            Log.d(Util.getTag(),"No-column (uninitialized) cursor. Exiting as we are probably already in an error condition.");
            queueCursor.close();
            return true;
        }
        if (queueCursor.isAfterLast() || queueCursor.getCount() == 0) {
            Log.v(Util.getTag(), "No records in ltl_action. Nothing to do!");
            queueCursor.close();
            return true;
        }

        // One TableRow is built per cursor row. Each column is read as a string and converted
        // according to its name.
        while (!queueCursor.isAfterLast()) {

            String[] colNames = queueCursor.getColumnNames();
            TableRow unsentRetry = new TableRow();
            unsentRetry.setString("table", "ltl_action");

            for (String colName : colNames) {
                String value = queueCursor.getString(queueCursor.getColumnIndex(colName));

                // Columns not named in this switch are skipped and never reach the TableRow.
                switch (colName) {
                    case "action_date":
                    case "last_retry_date":
                        // These columns hold epoch milliseconds as text. A null or non-numeric
                        // value makes parseLong throw, and nothing in this method catches it.
                        unsentRetry.setDateTime(colName, new Date(Long.parseLong(value)));
                        break;
                    case "descr":
                        unsentRetry.setString(colName, value);
                        break;
                    case "retries":
                        // retries must be an integer string. The adapter subtracts it from the
                        // retry limit to show retries left.
                        unsentRetry.setInt(colName, Integer.parseInt(value));
                        break;
                }
            }
            sendQueueItems.add(unsentRetry);

            queueCursor.moveToNext();
        }
        queueCursor.close();
        return false;
    }

    /**
     * Follows the same steps and return values as addLTLUnsentItems, but for unsent callin records
     * tagged with the table name callin. It keeps callin_date, interval_minutes and retries.
     */
    private boolean addUnsentCallins(DBHelper dbHelper) {
        Cursor queueCursor;
        
        try {
            queueCursor = dbHelper.getUnsentRecords("callin");
        } catch (Exception e) {
            Log.e(Util.getTag(getApplicationContext()), "Unable to access callin table", e);
            return true;
        }

        queueCursor.moveToFirst();
        if (queueCursor.getColumnCount() == 0) {
            // No columns means the cursor was never populated, so there's no point in continuing.
            Log.d(Util.getTag(),"No-column (uninitialized) cursor. Exiting as we are probably already in an error condition.");
            queueCursor.close();
            return true;
        }
        if (queueCursor.isAfterLast() || queueCursor.getCount() == 0) {
            Log.v(Util.getTag(), "No records in callin. Nothing to do!");
            queueCursor.close();
            return true;
        }

        while (!queueCursor.isAfterLast()) {

            String[] colNames = queueCursor.getColumnNames();
            TableRow unsentCallin = new TableRow();
            unsentCallin.setString("table", "callin");

            for (String colName : colNames) {
                String value = queueCursor.getString(queueCursor.getColumnIndex(colName));

                switch (colName) {
                    case "callin_date":
                        // Epoch milliseconds stored as text. This is the base time for the
                        // next-attempt calculation in the adapter.
                        unsentCallin.setDateTime(colName, new Date(Long.parseLong(value)));
                        break;
                    case "interval_minutes":
                    case "retries":
                        unsentCallin.setInt(colName, Integer.parseInt(value));
                        break;
                }
            }
            sendQueueItems.add(unsentCallin);

            queueCursor.moveToNext();
        }
        queueCursor.close();
        return false;
    }

    @Override
    public void onRefresh() {
        populateSendQueueList();
        // populateSendQueueList runs synchronously first, so the spinner stops only after the new
        // adapter is in place.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /* ADAPTERS */

    static class SendQueueAdapter extends RecyclerView.Adapter<SendQueueAdapter.ViewHolder> {
        /**
         * The same list object the activity filled. The adapter does not copy it.
         */
        List<TableRow> itemList;
        /**
         * Used to check network state and to send the resend broadcasts.
         */
        private Context mContext;

        /**
         * Holds one row's four views, filled by ButterKnife.bind in the constructor.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(com.tms.android.R.id.queueItemDescription) TextView queueItemDescription;
            @BindView(com.tms.android.R.id.queueItemNextRetry) TextView queueItemNextRetry;
            @BindView(com.tms.android.R.id.queueItemRetriesLeft) TextView queueItemRetriesLeft;
            @BindView(com.tms.android.R.id.refreshButton) ImageButton refreshButton;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        SendQueueAdapter(Context context, List<TableRow> itemList) {
            this.mContext = context;
            this.itemList = itemList;
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.tms.android.R.layout.send_queue_listrow, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Chooses the display by the row's table tag: ltl_action rows show their stored
         * description, callin rows show their callin time. A row with any other tag returns early,
         * before the refresh button is shown or hidden.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // A static formatter from DataFormatter, used here only for the callin description.
            SimpleDateFormat sdf = DataFormatter.DATETIME_MIL_OUT_FORMATTER;

            TableRow item = itemList.get(position);
            if ("ltl_action".equals(item.getString("table"))) {
                int retries = item.getInt("retries");
                // getNextRetryDate returns null when this date is null.
                Date lastRetryDate = item.getDate("last_retry_date");

                holder.queueItemDescription.setText(item.getString("descr"));
                holder.queueItemNextRetry.setText("Next Retry: " + getNextRetryDate(lastRetryDate, retries));
                // Displays MAX_TOTAL_RETRIES + 1 minus the stored retries value. For example,
                // retries 3 shows "Retries Left: 25".
                holder.queueItemRetriesLeft.setText("Retries Left: " + String.valueOf(AttemptLTLResendJobService.MAX_TOTAL_RETRIES-retries+1));

            } else if ("callin".equals(item.getString("table"))) {
                int retries = item.getInt("retries");
                int retryMinutes = item.getInt("interval_minutes");
                Date callinDate = item.getDate("callin_date");

                // Next attempt = callin time + (retries + 1) × interval minutes × 60 seconds. For
                // example, a callin at 10:00 with retries 2 and interval 15 gives 3 × 15 × 60 =
                // 2700 s, so 10:45.
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(callinDate.getTime());
                calendar.add(Calendar.SECOND, (retries+1) * retryMinutes * 60);
                Date nextAttemptDate = calendar.getTime();

                holder.queueItemDescription.setText("Callin at " + sdf.format(callinDate));
                // The computed attempt time goes through getNextRetryDate, which adds the LTL
                // resend wait for this retry count on top of it.
                holder.queueItemNextRetry.setText("Next Retry: " + getNextRetryDate(nextAttemptDate, retries));
                // Uses a fixed limit of 27: retries 0 shows 28, and retries 27 shows 1.
                holder.queueItemRetriesLeft.setText("Retries Left: " + String.valueOf(27-retries+1));
            } else {
                return;
            }

            // Network state is checked only when the row is bound. It is not checked again if
            // connectivity changes while the row stays on screen.
            if (position == 0
                    && Util.isNetworkConnected(mContext)) {
                // Only allow refresh button on the action at the top of the queue
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read once per click, so both broadcasts carry the same movement object.
                        RowMovement currentMovement = Utility.getCurrentMovement(mContext);

                        Log.e(Util.getTag(), "SendQueueAdapter: manually kicking off LTL send queue and automated check call sending");
                        // An explicit broadcast: the component name targets the resend receiver
                        // class in this app's package, and the bundle sends immediate=true along
                        // with the current movement.
                        Intent retryIntent = new Intent("com.tms.android.action.ltlBroadcast");
                        retryIntent.setComponent(
                                new ComponentName(mContext.getPackageName(), "com.tms.android.services.AttemptLTLResendBroadcastReceiver"));
                        Bundle retryBundle = new Bundle();
                        retryBundle.putBoolean("immediate", true);
                        retryBundle.putSerializable("current_move",currentMovement);
                        retryIntent.putExtras(retryBundle);
                        mContext.sendBroadcast(retryIntent);

                        // This check-call broadcast sets no component, so any receiver registered
                        // for the action can get it.
                        Intent callIntent = new Intent("com.tms.android.action.checkCallBroadcast");
                        Bundle callBundle = new Bundle();
                        callBundle.putSerializable("current_move", currentMovement);
                        callIntent.putExtras(callBundle);
                        mContext.sendBroadcast(callIntent);
                    }
                });
            } else {
                // Holders are reused for other positions. Hiding the button and clearing its
                // listener stops a recycled top row from keeping them.
                holder.refreshButton.setVisibility(View.GONE);
                holder.refreshButton.setOnClickListener(null);
            }

        }

        /**
         * Returns null when no last retry date is known. Otherwise it asks
         * AttemptLTLResendJobService for the wait that applies to this retry count, then for the
         * date that wait gives after lastRetryDate.
         */
        Date getNextRetryDate(Date lastRetryDate, int retries) {
            if (lastRetryDate == null) {
                return null;
            }
            int waitSeconds = AttemptLTLResendJobService.getRetryWaitSecs(retries);
            return AttemptLTLResendJobService.getNextRetryDate(lastRetryDate.getTime(), waitSeconds);
        }
    }
}
