/*
 * Searches EDI status records on the server, lists them, and opens one record's detail screen when
 * its row is tapped. A search starts in one of two ways: the text box (keyboard search key or the
 * search menu item) runs RunSearchTask, or a "params" map in the launching intent runs
 * PopulateListTask once at start-up. Both tasks parse the list body into listStatuses and build an
 * EdiStatusAdapter whose row taps start LaunchStatusTask. That task fetches the status detail and
 * its order, then passes both to EdiStatusActivity. The map menu item sends the same listStatuses
 * to EdiStatusMapActivity.
 */
package com.tms.android.edi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.models.RowOrders;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.EdiStatusParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EdiStatusSearchActivity extends LmeActivity {
	Intent mIntent;
    /**
     * Holds the latest parsed results. Each search task replaces it, and the map action and the
     * result count read it. It starts empty so mapStatuses works before any search.
     */
    List<TableRow> listStatuses = new ArrayList<TableRow>();
    @BindView(com.tms.android.mcleod2015.R.id.progressBar) ProgressBar pb;
    
    @BindView(com.tms.android.mcleod2015.R.id.txtSearch) CustomEdit txtSearch;
    @BindView(R.id.searchRecyclerView) RecyclerView mRecyclerViewStatuses;
    /**
     * Stays null until a task builds it from a non-empty response. RunSearchTask sets it back to
     * null on an empty body, which empties the list.
     */
    EdiStatusAdapter adapter;
    Handler ui = new Handler();
    /**
     * Sent message 0 whenever a search leaves no rows to show.
     */
    EmptyListHandler emptyListHandler = new EmptyListHandler();
    /**
     * Lets PopulateListTask's background thread hand the adapter swap to the main thread, since
     * views may only be touched there.
     */
    Handler uiHandler = new Handler();
    public final String functionalArea = "E";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search, false, functionalArea);
		mIntent = getIntent();
		
		// Must follow setContentView because the bound views are looked up in the inflated layout.
		// pb, txtSearch and mRecyclerViewStatuses are null until this runs.
		ButterKnife.bind(this);
		pb.setVisibility(View.GONE);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// A tap clears the box so a new query can be typed at once.
				txtSearch.setText("");
			}; 
		});
		
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search. Returning false for other
				// actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					runSearch(txtSearch);
					return true;
				}
				return false;
			}
		});
		
		txtSearch.setHint("Try Order ID or Partner ID");
		Util.showSoftKeyboard(txtSearch, this);
		
		mRecyclerViewStatuses.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewStatuses.setHasFixedSize(true);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewStatuses.addItemDecoration(dividerItemDecoration);
	
		// The adapter is still null here, so the list starts empty until a task installs one.
		mRecyclerViewStatuses.setAdapter(adapter);
				
		// When the caller passes a ready-made parameter map, the box is hidden and that map drives
		// a single search straight away.
		if(mIntent.hasExtra("params")) {
			txtSearch.setVisibility(View.GONE);
			new PopulateListTask().execute();
		}
    }
	
	/**
	 * Runs the search given by the intent's "params" extra. The result reaches the screen through
	 * uiHandler rather than through onPostExecute.
	 */
	private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The extra must be a HashMap; any other Serializable type makes this cast throw.
			HashMap<String, Object> urlParamsMap = (HashMap<String, Object>)mIntent.getSerializableExtra("params");
			
			HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/search", urlParamsMap,
					null);
			
			// An empty body leaves listStatuses and the displayed list as they were.
			if (!request.isBodyEmpty()) {
				EdiStatusParser parser = new EdiStatusParser(EdiStatusParser.EDI_STATUS_LIST);
				listStatuses = parser.parseDataSet(request.body());
				adapter = new EdiStatusAdapter(EdiStatusSearchActivity.this, listStatuses)
				{
					@Override
				    public void onBindViewHolder(ViewHolder holder, final int pos) {

				        //Call the default impl. to remove boilerplate code.
				        super.onBindViewHolder(holder, pos);

				        holder.itemView.setOnClickListener(new View.OnClickListener()
				        {
				            @Override
				            public void onClick(View view)
				            {
				            	// Uses the holder's current adapter position rather than pos, so
				            	// the tapped row is still the right one after items shift.
				            	new LaunchStatusTask().execute(statuses.get(holder.getAdapterPosition()));
				            }
				        });
				    }
				};
				
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mRecyclerViewStatuses.setAdapter(adapter);
						if(listStatuses.size() == 0)
							emptyListHandler.sendEmptyMessage(0);
					}
				});
			}
			return null;
		}
	}

	/**
	 * Loads the detail for one tapped status. The returned Vector holds the status detail at index
	 * 0 and its order at index 1, which onPostExecute relies on.
	 */
	private class LaunchStatusTask extends AsyncTask<TableRow, Void, Vector<TableRow>>
	{
		@Override
		protected void onPreExecute()
		{
			pb.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Vector<TableRow> doInBackground(TableRow... params)
		{
			TableRow rowStatus = params[0];
			Vector<TableRow> rows = new Vector<TableRow>();

			try {
				// The row's "id" picks the detail URL, e.g. id 42 requests "/ediStatus/42".
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/" + rowStatus.getString("id"), null);
				EdiStatusParser parser = new EdiStatusParser(EdiStatusParser.EDI_STATUS_DETAIL);
				List<TableRow> statuses = parser.parseDataSet(request.body());
				// Only the first parsed row is kept. An empty result throws here and is caught
				// below, so rows stays empty.
				rows.add((RowEdiStatus) statuses.get(0));
				
				HttpRequest orderRequest = TmsHttpRequest.get(getApplicationContext(), "/orders/" + rowStatus.getString("order_id"), null);
				// An empty order body adds nothing, leaving only the status row.
				if(!orderRequest.isBodyEmpty()) {
					OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
					List<? extends TableRow> orders = orderParser.parseDataSet(orderRequest.body());
					rows.add((RowOrders) orders.get(0));
				}
			} catch (Exception ex) { 	
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results"); 
			}

			return rows;
		}
		
		@Override
		protected void onPostExecute(Vector<TableRow> rows) {
			pb.setVisibility(View.GONE);
			// Fewer than two rows means a request or parse failed. The detail screen is then not
			// opened, and the user is told the status could not be loaded.
			if (rows == null || rows.size() != 2) {
				Toast.makeText(EdiStatusSearchActivity.this, "Unable to load EDI status", Toast.LENGTH_SHORT).show();
				return;
			}
			RowEdiStatus ediStatus = (RowEdiStatus)rows.get(0);
			RowOrders orders = (RowOrders)rows.get(1);
			
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), EdiStatusActivity.class);
			intent.putExtra("edi_data", ediStatus);
			intent.putExtra("data", orders);
			pb.setVisibility(View.GONE);
			startActivity(intent);
		}
	}
	/**
	 * Runs a free-text search from the box and reports whether any rows came back.
	 */
	private class RunSearchTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String searchString;
			try {
				// The trimmed query is URL-encoded as UTF-8, e.g. "ab c " becomes "ab+c". If
				// encoding throws, the raw trimmed text is sent instead.
				searchString = URLEncoder.encode(txtSearch.getText().toString().trim(), "UTF-8");
			} catch (Exception ex) {
				searchString = txtSearch.getText().toString().trim();
			}

			HashMap<String, String> searchMap = new HashMap<String, String>();
			searchMap.put("q", searchString);
			// The query is sent as the parameter "q".
			HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus?", searchMap);

			if (!request.isBodyEmpty()) {
				EdiStatusParser parser = new EdiStatusParser(EdiStatusParser.EDI_STATUS_LIST);
				listStatuses = parser.parseDataSet(request.body());
				adapter = new EdiStatusAdapter(EdiStatusSearchActivity.this, listStatuses)
				{
					@Override
				    public void onBindViewHolder(ViewHolder holder, final int pos) {

				        //Call the default impl. to remove boilerplate code.
				        super.onBindViewHolder(holder, pos);

				        holder.itemView.setOnClickListener(new View.OnClickListener()
				        {
				            @Override
				            public void onClick(View view)
				            {
				            	new LaunchStatusTask().execute(statuses.get(holder.getAdapterPosition()));
				            }
				        });
				    }
				};
			} else {
				// Resetting both means an empty response clears the list and the count shows zero,
				// instead of leaving older results on screen.
				listStatuses = new ArrayList<TableRow>();
				adapter = null;
			}
			// This counts listStatuses as it stands, which is empty when the body was empty.
			if(listStatuses.size() > 0)
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			pb.setVisibility(View.GONE);
			// Runs on the main thread, where the new adapter, or null on an empty result, replaces
			// the list contents.
			mRecyclerViewStatuses.setAdapter(adapter);
			if(!success)
				emptyListHandler.sendEmptyMessage(0);
			// The results bar shows listStatuses.size(), which is zero after an empty response.
			Util.updateSearchResultCount((TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar), listStatuses.size(), "EDI Status ");
		}
	}

	/**
	 * Starts the search task, then hides the soft keyboard from the box's window.
	 */
	private void runSearch(EditText et) {
		new RunSearchTask().execute(et.getText().toString());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edi_status_search, menu);

		// Hides the menu group when ContextWrapper.SERVICE_VERSION is below 5, e.g. a value of 4
		// hides it.
		if (ContextWrapper.SERVICE_VERSION < 5)
			menu.setGroupVisible(R.id.menuGroup_edi_order_search_5, false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens EdiStatusActivity with searchMode true and mode 3 instead of querying from here.
		case R.id.menu_advanced_search:
			Intent intent = new Intent(EdiStatusSearchActivity.this, EdiStatusActivity.class);
			intent.putExtra("searchMode", true);
			intent.putExtra("mode", 3);
			startActivity(intent);
			break;
		case R.id.menu_search:
			runSearch(txtSearch);
			break;
		case R.id.menu_map:
			mapStatuses();
			break;
		}
		// Returns true for every item, including ones matched by no case, so the event always
		// counts as handled.
		return true;
	}

	private void mapStatuses() {
		Intent intent = new Intent();
		// An exactly sized array lets toArray fill it and return a TableRow[] rather than an
		// Object[] for the extra.
		TableRow[] rows = new TableRow[listStatuses.size()];
	    intent.putExtra("statuses", listStatuses.toArray(rows));
		intent.setClass(getApplicationContext(), EdiStatusMapActivity.class);
		startActivity(intent);
	}
}
