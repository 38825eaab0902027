/*
 * Fetches message rows from the "/mcmessages" request in a background task and shows them in a
 * list through McMessageAdapter. Tapping a row opens McMessageActivity with that row. The options
 * menu opens the filter screen, opens the send screen or reloads the list. Query parameters
 * returned by the filter screen are kept in params, so each later load sends them, including a
 * plain refresh. GetMessagesTask builds the row list and its adapter off the main thread, then
 * attaches them and updates the result count on the main thread, so the list and the count always
 * come from the same load.
 */
package com.tms.android.mc;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMcMessage;
import com.tms.android.parsers.McMessageParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class McMessageListActivity extends LmeUserActivity {
    /**
     * Request code for the filter screen; onActivityResult matches on it to decide whether to
     * reload.
     */
    static final int FILTER_MESSAGE_REQUEST = 0; // request code
    /**
     * Functional-area code handed to the base class's three-argument setContentView.
     */
    public final String functionalArea = "O";
    ListView listViewMessages;
    /**
     * Rows of the latest load; each load replaces the list object instead of changing it, and
     * onPostExecute reads its size for the empty check and the count.
     */
    private List<RowMcMessage> mRowMcMessages = new ArrayList<>();
    private McMessageAdapter mMcMessageAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Query parameters for the list request; null until the filter screen returns data, so the
     * first load is unfiltered.
     */
    HashMap<String, String> params = null;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI thread
     * and may touch views.
     */
    Handler uiHandler = new Handler();
    ProgressBar pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_listview, Boolean.FALSE, functionalArea);
        ButterKnife.bind(this);
        pb = (ProgressBar) findViewById(com.tms.android.mcleod2015.R.id.progressBar);
        // Hidden until a row is tapped.
        pb.setVisibility(View.GONE);

        listViewMessages = (ListView) findViewById(R.id.listView);
        listViewMessages.setClickable(true);
        listViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so this is the
                // RowMcMessage at that position.
                final RowMcMessage message = (RowMcMessage) listViewMessages.getItemAtPosition(position);
                pb.setVisibility(View.VISIBLE);
                // The worker thread builds no views itself; the intent and startActivity run in a
                // runnable posted back to uiHandler.
                Thread t = new Thread() {
                    public void run() {
                        Looper.prepare();//For Preparing Message Pool for the child Thread
                        try {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), McMessageActivity.class);
                                    // The row travels as an extra, so putExtra needs RowMcMessage
                                    // to be Serializable or Parcelable.
                                    intent.putExtra("mcMessage", message);
                                    pb.setVisibility(View.GONE);
                                    startActivity(intent);
                                }
                            });
                        } catch (Exception ex) {
                            Log.e(Util.getTag(getApplicationContext()), "Unable to show message details");
                        }

                        // Posted to the same handler after the first runnable, so it runs after
                        // the detail screen is started and hides the bar a second time.
                        uiHandler.post(new DismissProgressRunnable());
                    }
                };

                t.start();
            }
        });
        McMessageListActivity.GetMessagesTask task = new McMessageListActivity.GetMessagesTask();
        task.execute();
    }

    /**
     * Hides pb when run on the main thread through uiHandler.
     */
    class DismissProgressRunnable implements Runnable {
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.new_filter_and_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
                // The filter screen is opened in mode 1 and for a result, so its choice comes back
                // to onActivityResult.
                if (itemId == R.id.menu_filter) {
            intent = new Intent();
            intent.putExtra("mode", 1);
            intent.setClass(getApplicationContext(), McFilterMessageActivity.class);
            startActivityForResult(intent, FILTER_MESSAGE_REQUEST);
        } else if (itemId == R.id.menu_new) {
            intent = new Intent();
            intent.setClass(getApplicationContext(), McMessageSendActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.refresh) {
            McMessageListActivity.GetMessagesTask task = new McMessageListActivity.GetMessagesTask();
            task.execute();
        }
        // True is returned for every item, including ids that none of the branches handle.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads for any result code, including a cancel; params is replaced only when
        // data is non-null, so a return without data reloads with the previous filter.
        if (requestCode == FILTER_MESSAGE_REQUEST) {
            if (data != null) {
                // The "result" extra is expected to hold a HashMap of parameter names to values.
                params = (HashMap<String, String>) data.getSerializableExtra("result");
            }

            GetMessagesTask task = new GetMessagesTask();
            task.execute();
        }
    }

    /**
     * Fetches, parses and displays the list; each execution replaces both mRowMcMessages and
     * mMcMessageAdapter.
     */
    private class GetMessagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The varargs argument is also named params, so the activity's filter map is reached
            // through McMessageListActivity.this.
            try {
                // - get the json string
                HttpRequest response = TmsHttpRequest.get(getApplicationContext(), "/mcmessages", McMessageListActivity.this.params);
                // An empty body shows an empty list, so no earlier messages stay listed.
                if (!response.isBodyEmpty()) {

                    // - convert json string to json array
                    McMessageParser parser = new McMessageParser(McMessageParser.MCMESSAGE_LIST);
                    // The parsed list replaces the old one; the adapter below is built over that
                    // same list object.
                    mRowMcMessages = parser.parseDataSet(response.body());
                    // The adapter is created here but only attached to the ListView in
                    // onPostExecute, on the UI thread.
                    mMcMessageAdapter = new McMessageAdapter(McMessageListActivity.this, mRowMcMessages);
                } else {
                    mRowMcMessages = new ArrayList<>();
                    mMcMessageAdapter = new McMessageAdapter(McMessageListActivity.this, mRowMcMessages);
                }
            } catch (Exception ex) {
                // Any failure in the request or the parsing leaves an empty list, so the screen
                // shows zero results.
                Log.e(Util.getTag(), "Unable to get MC message list", ex);
                mRowMcMessages = new ArrayList<>();
                mMcMessageAdapter = new McMessageAdapter(McMessageListActivity.this, mRowMcMessages);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, so views can be changed here.
            mProgressBar.setVisibility(View.GONE);
            listViewMessages.setAdapter(mMcMessageAdapter);
            // An empty result sends message 0 to mEmptyListHandler.
            if (mRowMcMessages.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);
            TextView tv = (TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            // Shows the row count in the results bar, for example 3 rows with the label "Message".
            Util.updateSearchResultCount(tv, mRowMcMessages.size(), "Message");
        }
    }

    /**
     * Opens McMessageActivity for a single row passed to execute, with the progress bar visible
     * around the call.
     */
    private class GetMessageTask extends AsyncTask<RowMcMessage, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(RowMcMessage... params) {
            // Only the first argument is used, so execute needs at least one row.
            RowMcMessage rowMcMessage = params[0];
            Intent intent = new Intent();
            intent.setClass(McMessageListActivity.this, McMessageActivity.class);
            intent.putExtra("mcMessage", rowMcMessage);
            startActivity(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adapts a list of RowMcMessage to rows of mc_message_listrow; it keeps the list reference it
     * is given.
     */
    static class McMessageAdapter extends BaseAdapter {
        Context context;
        List<RowMcMessage> messages;

        public McMessageAdapter(Context context, List<RowMcMessage> messages) {
            super();
            this.context = context;
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RowMcMessage rowMcMessage = messages.get(position);
            McMessageAdapter.ViewHolder holder;

            // Without a recycled view a row is inflated and its ViewHolder is stored as the tag; a
            // recycled view reuses the holder from its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mc_message_listrow, parent, false);
                holder = new McMessageAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (McMessageAdapter.ViewHolder) convertView.getTag();
            }

            // Unit number and send date are read from the row fields "mc_unit_no" and
            // "message_send_date".
            holder.tvUnitId.setText(rowMcMessage.getString("mc_unit_no"));
            holder.tvMessageDate.setText(rowMcMessage.getDateTimeAsString("message_send_date"));
            // Text is cleared for an empty caption; otherwise a non-empty excerpt is appended after
            // " - ". For example, "Arrived" and "dock 4" give "Arrived - dock 4".
            if (rowMcMessage.getMainCaption() != null && !rowMcMessage.getMainCaption().equals("")) {
                String freeformExcerpt = rowMcMessage.getFreeformExcerpt();
                // isEmpty is called directly, so getFreeformExcerpt must not return null.
                if (freeformExcerpt.isEmpty()) {
                    holder.tvMessageText.setText(rowMcMessage.getMainCaption());
                } else {
                    holder.tvMessageText.setText(rowMcMessage.getMainCaption() + " - " + freeformExcerpt);
                }
            } else {
                holder.tvMessageText.setText("");
            }
            String isCurrent = rowMcMessage.getString("is_current");
            Log.d(Util.getTag(), "getView: result = [" + isCurrent + "]");
            // isCurrent must be non-null; "N" in any case, for example "n", gives light gray, and
            // any other value, such as "Y", gives yellow.
            if (isCurrent.equalsIgnoreCase("N"))
                convertView.setBackgroundColor(Color.LTGRAY);
            else
                convertView.setBackgroundColor(Color.YELLOW);
            return convertView;
        }

        /**
         * View holder pattern
         */
        public static class ViewHolder {
            /**
             * Looked up once per inflated row, so recycled rows skip findViewById.
             */
            final TextView tvUnitId;
            final TextView tvMessageDate;
            final TextView tvMessageText;

            public ViewHolder(View view) {
                tvUnitId = (TextView) view.findViewById(R.id.unitId);
                tvMessageDate = (TextView) view.findViewById(R.id.messageDate);
                tvMessageText = (TextView) view.findViewById(R.id.messageText);
            }
        }
    }
}
