package com.tms.android.mc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMcMessage;
import com.tms.android.parsers.McMessageParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The driver's mobile comm messages from "/mcmessages", optionally narrowed by the result of
 * DriverFilterMessageActivity. A message opens read-only in DriverMessageActivity, and new starts
 * a message there in create mode.
 */
public class DriverMessageListActivity extends LmeDriverActivity {
    static final int FILTER_MESSAGE_REQUEST = 0;
    static final int NEW_MESSAGE_REQUEST = 1;
    private static final String functionalArea = "O";

    private ListView mListViewMessages;
    private List<RowMcMessage> mRowMcMessages = new ArrayList<>();
    private McMessageListActivity.McMessageAdapter mMcMessageAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Query parameters of the list request: null until the filter screen returns, then kept for
     * later refreshes.
     */
    private HashMap<String, String> mParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_listview, false, functionalArea);

        mListViewMessages = findViewById(R.id.listView);
        mListViewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowMcMessage message = (RowMcMessage) mListViewMessages.getItemAtPosition(position);
                Intent intent = new Intent(DriverMessageListActivity.this, DriverMessageActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("message", message);
                startActivity(intent);
            }
        });

        new GetMessagesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_filter_and_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_filter) {
            startActivityForResult(new Intent(this, DriverFilterMessageActivity.class), FILTER_MESSAGE_REQUEST);
        } else if (itemId == R.id.menu_new) {
            Intent intent = new Intent(this, DriverMessageActivity.class);
            intent.putExtra("mode", 0);
            startActivityForResult(intent, NEW_MESSAGE_REQUEST);
        } else if (itemId == R.id.refresh) {
            new GetMessagesTask().execute();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The filter screen returns its choices under "result"; a sent message only reloads.
        if (requestCode == FILTER_MESSAGE_REQUEST && data != null) {
            mParams = (HashMap<String, String>) data.getSerializableExtra("result");
        }
        new GetMessagesTask().execute();
    }

    private class GetMessagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpRequest response = TmsHttpRequest.get(getApplicationContext(), "/mcmessages", mParams);
                if (!response.isBodyEmpty() && response.code() < 400) {
                    mRowMcMessages = new McMessageParser(McMessageParser.MCMESSAGE_LIST).parseDataSet(response.body());
                    mMcMessageAdapter = new McMessageListActivity.McMessageAdapter(DriverMessageListActivity.this, mRowMcMessages);
                } else {
                    mRowMcMessages = new ArrayList<>();
                    mMcMessageAdapter = new McMessageListActivity.McMessageAdapter(DriverMessageListActivity.this, mRowMcMessages);
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to get driver MC message list", ex);
                mRowMcMessages = new ArrayList<>();
                mMcMessageAdapter = new McMessageListActivity.McMessageAdapter(DriverMessageListActivity.this, mRowMcMessages);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
            mListViewMessages.setAdapter(mMcMessageAdapter);
            if (mRowMcMessages.size() == 0)
                mEmptyListHandler.sendEmptyMessage(0);
            TextView tv = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            Util.updateSearchResultCount(tv, mRowMcMessages.size(), "Message");
        }
    }
}
