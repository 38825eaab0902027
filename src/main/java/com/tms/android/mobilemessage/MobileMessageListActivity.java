/*
 * Shows the messages for one carrier driver and move as a tappable list, and opens a detail screen
 * to view a message or add one. A background task picks the driver and move ids, either from the
 * move row passed in the intent or from the current PIN. It fetches the message list over HTTP and
 * replaces the shared list and adapter fields, which its UI-thread step then attaches to the
 * recycler view. The task runs on create, on each resume and on refresh. Tapping a row opens the
 * detail screen with that message, while the add menu opens it with the move row instead.
 */
package com.tms.android.mobilemessage;

import static java.net.HttpURLConnection.HTTP_NO_CONTENT;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.R;
import com.tms.android.carrierdrivers.LmeCarrierDriverActivity;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MobileMessageParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileMessageListActivity extends LmeCarrierDriverActivity
{
    public final String functionalArea = "D";
	
    @BindView(R.id.fab) FloatingActionButton mFloatingActionButton;
    @BindView(com.tms.android.mcleod2015.R.id.recyclerView) RecyclerView mRecyclerViewAlerts;
    /**
     * Replaced, not mutated, by each load; the adapter keeps a reference to the same list object.
     */
    private List<TableRow> mListMessages = new ArrayList<>();

    private MobileMessageAdapter mMessageAdapter;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Move row from the intent's 'data' extra. It is read for ids only when the one-man-band flag
     * is set, and it is forwarded to the add screen.
     */
    private RowMovement mMoveRow;
    static final int OPEN_REQUEST = 0;
    /**
     * Request code for the add screen started from the menu.
     */
    static final int NEW_REQUEST = 1;
    /**
     * Chooses where the driver and move ids come from and is forwarded to the detail screen and
     * the adapter; false unless the intent sets it.
     */
    private boolean mOneManBand_flag = false;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        mMoveRow = (RowMovement) getIntent().getSerializableExtra("data");
        mOneManBand_flag = getIntent().getBooleanExtra("oneManBand_flag", false);

        mRecyclerViewAlerts.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewAlerts.setHasFixedSize(true);

        /// Setup the divider on the RecyclerView objects
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewAlerts.addItemDecoration(mDividerItemDecoration);
        mRecyclerViewAlerts.setPadding(mRecyclerViewAlerts.getPaddingLeft(), 0, mRecyclerViewAlerts.getPaddingRight(), mRecyclerViewAlerts.getPaddingBottom());
        
        new PopulateMessagesTask().execute();
    }//end method

    @Override
    protected void onResume()
    {
    	super.onResume();
    	
        // Reloads whenever the activity returns to the foreground, for example after the detail
        // screen closes. Since onResume also follows onCreate, a fresh start launches this task as
        // well as the one in onCreate.
        new PopulateMessagesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.add_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_add:
                Intent newMessage = new Intent(getApplicationContext(), MobileMessageDetailActivity.class);
                // Unlike a row tap, which sends only 'message' and the flag, this intent carries
                // mode 0 and the move row.
                newMessage.putExtra("mode", 0);
                newMessage.putExtra("oneManBand_flag", mOneManBand_flag);
                newMessage.putExtra("data", mMoveRow);
                startActivityForResult(newMessage, NEW_REQUEST);
                return true;
            case R.id.menu_refresh:
                new PopulateMessagesTask().execute();
                return true;
            // Every other item is also reported as handled.
            default:
                return true;
        }
    }

    /**
     * Each load creates a new task instance, because an AsyncTask can run only once.
     */
    private class PopulateMessagesTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
	        try
	        {
	        	String carrierDriverId, moveId;
	            // Example: with the flag set and a row whose override_driver_id is 'D1' and id is
	            // 'M2', the request path below is /carrierDriver/D1/M2/messages.
	            if (mOneManBand_flag) {
	                carrierDriverId = mMoveRow.getString("override_driver_id");
	            	moveId = mMoveRow.getId();
	            }else{
	                // Otherwise both ids are looked up for the PIN currently in use.
	                PINUtil util = new PINUtil(MobileMessageListActivity.this);
	                carrierDriverId = util.getCarrierDriverIDForPIN(util.getCurrentPIN());
	                moveId = util.getMoveIDForPIN(util.getCurrentPIN());
	            }
	        	Map<String, String> headers = new HashMap<>();
	        	HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carrierDriver/" + carrierDriverId + "/" + moveId + "/messages", headers);
	        	int responseCode = request.code();
	        	
	        	// On a successful empty body or 204, the list and adapter are replaced with empty
	        	// ones, so the screen shows that no messages remain.
	        	if ((!request.isBodyEmpty()) && (responseCode != HTTP_NO_CONTENT))
	        	{	        		
                    // Any non-empty body other than a 204 reaches the parser, whatever the status
                    // code.
                    MobileMessageParser parser = new MobileMessageParser(MobileMessageParser.MOBILE_MESSAGE_LIST);

                    mListMessages = parser.parseDataSet(request.body());
                    mMessageAdapter = new MobileMessageAdapter(MobileMessageListActivity.this, mListMessages, mOneManBand_flag);
	        	}
	        	else if ((responseCode == HTTP_NO_CONTENT) || request.ok())
	        	{
                    // Reached for an empty body with either a 204 or ok(). An empty body with any
                    // other status leaves the previous list and adapter in place.
                    mListMessages = new ArrayList<>();
                    mMessageAdapter = new MobileMessageAdapter(MobileMessageListActivity.this, mListMessages, mOneManBand_flag);
	        	}
	        }catch(Exception e)
	        {
	        	// Failures of the id lookup, the request or the parsing all end here and are only
	        	// logged, so the screen keeps whatever the last successful load left.
	        	String message = "Unable to get messages.";
	        	Log.d(Util.getTag(getApplicationContext()), message);
	        }//end catch

			return null;
		}//end method

		@Override
		protected void onPostExecute(Void result)
		{
			// Hidden only if still showing; onPreExecute made it visible.
			if ((mProgressBar != null) && (mProgressBar.isShown()))
			{
				mProgressBar.setVisibility(View.GONE);
			}//end if
			
			// The adapter is swapped whole rather than notified. If no load has succeeded yet it
			// is still null, which leaves the list blank.
			mRecyclerViewAlerts.setAdapter(mMessageAdapter);

	        if (mListMessages.size() == 0) {
	        	// Sends what=0 to the empty-list handler whenever the list is empty, including
	        	// after a failed first load, since the field starts as an empty list.
	        	mEmptyListHandler.sendEmptyMessage(0);
	        }//end if
	        
			// Passes the row count, for example 3 for three rows, and the label 'Message' to the
			// results bar.
			Util.updateSearchResultCount((TextView)findViewById(com.tms.android.mcleod2015.R.id.resultsBar), mListMessages.size(), "Message");

			Util.hideSoftKeyboard(MobileMessageListActivity.this);
		}
	}

    /**
     * Static adapter that draws rows from the list it is given and, when a row is tapped, starts
     * the detail screen from the supplied context.
     */
    static class MobileMessageAdapter extends RecyclerView.Adapter<MobileMessageAdapter.ViewHolder> {

        private Context mContext;
        private List<TableRow> mMessages;
        private boolean mOneManBand_flag;

        MobileMessageAdapter(Context context, List<TableRow> messages, boolean oneManBand_flag)
        {
            // The activity passes itself here, so starting the detail screen from this context
            // needs no new-task flag.
            mContext = context;
            mMessages = messages;
            mOneManBand_flag = oneManBand_flag;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.alertMessageId) TextView tvAlertType;
            @BindView(R.id.alertMessageUser) TextView tvAlertUser;
            @BindView(R.id.alertDate) TextView tvAlertDate;
            @BindView(R.id.alertMessageText) TextView tvAlertText;
            @BindView(R.id.attachIcon) ImageView ivAttachmentIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ViewHolder viewHolder = null;
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.alert_message_listrow_carrierdriver, parent, false);
            viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final TableRow message = mMessages.get(position);
            // Rows without __incoming default to false and are labelled 'Outgoing'.
            Boolean incoming_message = message.getBoolean("__incoming", false);
            Log.d(Util.getTag(), "MobileMessageAdapter: __incoming value: [" + incoming_message + "]");
            String type = incoming_message ? "Incoming" : "Outgoing";
            holder.tvAlertType.setText(type);
            holder.tvAlertUser.setText(message.getString("posted_by"));
            holder.tvAlertDate.setText(message.getDateTimeAsString("posted_date"));
            holder.tvAlertText.setText(message.getString("comments"));

            // The attachment icon shows only when attach_filename is non-empty.
            holder.ivAttachmentIcon.setVisibility(message.getString("attach_filename").isEmpty() ? View.GONE : View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sends the whole row under 'message' plus the flag, and starts without asking
                    // for a result, so the list refreshes through onResume.
                    Intent details = new Intent(mContext,MobileMessageDetailActivity.class);
                    details.putExtra("message", message);
                    details.putExtra("oneManBand_flag", mOneManBand_flag);
                    mContext.startActivity(details);
                }
            });
        }

        @Override
        public int getItemCount()
        {

            // Reads the list held at construction; a later load builds a new adapter instead of
            // changing this count.
            return mMessages.size();
        }
    }
}
