/*
 * Shows rapid alert messages in a list and lets the user refresh it or mark all of them read or
 * confirmed. onCreate sets up the RecyclerView and starts PopulateAlertsTask, which fetches and
 * parses the messages off the main thread, stores a new list and adapter in the activity fields,
 * then attaches that adapter on the main thread. The mark-all actions send a PUT on a plain worker
 * thread and post the server's reply back as a toast through mUiHandler. Tapping a row opens
 * RapidAlertActivityK with that row's message.
 */
package com.tms.android.rapidalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.AlertMessageParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RapidAlertListActivity extends LmeUserActivity {

    /**
     * Replaced with a new list on every load rather than cleared, and the adapter built in the
     * same step holds that same instance.
     */
    private List<TableRow> mListAlerts = new ArrayList<>();
    private RapidAlertAdapter mRapidAlertAdapter;

    /**
     * Created during activity construction on the main thread, so runnables posted here from
     * worker threads run on the UI thread.
     */
    private Handler mUiHandler = new Handler();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Same letter that onCreate passes to setContentView.
     */
    public final String functionalArea = "R";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewAlerts;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.tms.android.R.layout.generic_list, false, "R");
        // Must follow setContentView, because the recycler view is looked up in the layout just
        // inflated.
        ButterKnife.bind(this);

        mRecyclerViewAlerts.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewAlerts.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewAlerts.addItemDecoration(itemDecoration);
        // Only the top padding is zeroed; left, right and bottom keep their layout values.
        mRecyclerViewAlerts.setPadding(mRecyclerViewAlerts.getPaddingLeft(), 0,
                mRecyclerViewAlerts.getPaddingRight(), mRecyclerViewAlerts.getPaddingBottom());

        // No adapter is attached until this first load finishes.
        new PopulateAlertsTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent intent = new Intent(this, LoadMaster.class);
        // CLEAR_TOP removes activities above an existing LoadMaster, so back goes to it instead of
        // stacking a new copy; this screen also finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(com.tms.android.R.menu.rapid_alert_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case com.tms.android.R.id.menu_refresh:
                new PopulateAlertsTask().execute();
                break;
            case com.tms.android.R.id.menu_all_confirmed:
                markAllConfirmed();
                break;
            case com.tms.android.R.id.menu_all_read:
                markAllRead();
                break;
            default:
                break;
        }
        // Every item, including ones not matched above, is reported as handled.
        return true;
    }

    private void markAllConfirmed() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final String message;
                try {
                    // A null body is sent, and the response body is used as the toast text as is.
                    message = TmsHttpRequest.put(getApplicationContext(), "/alerts" +
                            "/messages/confirm", null).body();
                } catch (final HttpRequest.HttpRequestException ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to mark alerts confirmed", ex);
                    // On failure the error is only logged; the user gets no toast.
                    return;
                }
                // Toasts are shown on the main thread, so the result goes through mUiHandler.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RapidAlertListActivity.this.getApplicationContext(), message, Toast
                                .LENGTH_SHORT).show();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Same flow as markAllConfirmed, against the read endpoint.
     */
    public void markAllRead() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final String message;
                try {
                    message = TmsHttpRequest.put(getApplicationContext(), "/alerts" +
                            "/messages/read", null).body();
                } catch (final HttpRequest.HttpRequestException ex) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to mark alerts read", ex);
                    return;
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RapidAlertListActivity.this.getApplicationContext(), message, Toast
                                .LENGTH_SHORT).show();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Static, so it keeps no hidden link to the activity; the Context it is given is used for
     * colors and for starting the detail screen.
     */
    static class RapidAlertAdapter extends RecyclerView.Adapter<RapidAlertAdapter.ViewHolder> {

        private Context mContext;
        private List<TableRow> mMessages;

        public RapidAlertAdapter(Context _context, List<TableRow> _messages) {
            mContext = _context;
            // Keeps the caller's list itself, so getItemCount reflects that exact instance.
            mMessages = _messages;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.tms.android.R.layout.alert_message_listrow, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final TableRow message = mMessages.get(position);
            holder.tvAlertType.setText(message.getString("alert_id"));
            holder.tvAlertUser.setText(message.getString("user_id"));
            holder.tvAlertDate.setText(message.getDateTimeAsString("created_date"));
            holder.tvAlertText.setText(message.getString("msg"));

            // Holders are recycled, so the transparent branch is needed to clear a yellow
            // highlight left by an earlier unread row.
            if (!message.getBoolean("is_read")) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                        com.tms.android.R.color.yellowHighlightColor));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The listener is replaced on every bind so a click opens the row now shown, not one
            // from an earlier bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent i = new Intent(mContext, RapidAlertActivityK.class);
                    // Putting a TableRow as an extra needs it to be Serializable or Parcelable for
                    // this call to compile.
                    i.putExtra("message", message);
                    // The context is the list activity itself, so no new-task flag is needed to
                    // start the screen.
                    mContext.startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(com.tms.android.R.id.alertDate)
            TextView tvAlertDate;
            @BindView(com.tms.android.R.id.alertMessageId)
            TextView tvAlertType;
            @BindView(com.tms.android.R.id.alertMessageUser)
            TextView tvAlertUser;
            @BindView(com.tms.android.R.id.alertMessageText)
            TextView tvAlertText;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the four @BindView fields from itemView by their ids.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Inner and non-static so it can write the activity's list and adapter fields; every path
     * through doInBackground leaves both non-null for onPostExecute.
     */
    private class PopulateAlertsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // mProgressBar is used without being declared here, and is hidden again in
            // onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(final Void... _params) {
            try {
                final HashMap<String, String> params = new HashMap<>();
                // Sent as request parameters isRead=B and isConfirmed=N.
                params.put("isRead", "B");
                params.put("isConfirmed", "N");
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/alerts/messages",
                                                                params);
                // With an empty body, the list and adapter are replaced with empty ones, so no
                // earlier alerts stay listed.
                if (!httpRequest.isBodyEmpty()) {
                    final AlertMessageParser parser = new AlertMessageParser(AlertMessageParser.ALERT_MESSAGE_LIST);
                    mListAlerts = parser.parseDataSet(httpRequest.body());
                    mRapidAlertAdapter = new RapidAlertAdapter(RapidAlertListActivity.this, mListAlerts);
                } else {
                    mListAlerts = new ArrayList<>();
                    mRapidAlertAdapter = new RapidAlertAdapter(RapidAlertListActivity.this, mListAlerts);
                }
            } catch (final Exception ex) {
                // Any exception, including a parse failure, falls back to an empty list, so the
                // screen still shows an empty result instead of a stale one.
                Log.e(Util.getTag(getApplicationContext()), "Unable to get rapid alerts", ex);
                mListAlerts = new ArrayList<>();
                mRapidAlertAdapter = new RapidAlertAdapter(RapidAlertListActivity.this, mListAlerts);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void _v) {
            mProgressBar.setVisibility(View.GONE);
            // Each load installs its own new adapter in place of the previous one.
            mRecyclerViewAlerts.setAdapter(mRapidAlertAdapter);

            // Handle empty alerts list.
            if (mListAlerts.size() == 0) {
                // Message 0 goes to EmptyListHandler only when the load produced no rows.
                mEmptyListHandler.sendEmptyMessage(0);
            }

            // For example, three parsed rows give a count of 3 with the label "Rapid Alert
            // Message".
            Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mListAlerts.size(), "Rapid Alert " +
                    "Message");
        }
    }
}
