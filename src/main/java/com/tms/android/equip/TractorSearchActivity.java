/*
 * Shows a searchable list of tractors and opens a tractor's detail screen when a row is tapped.
 * When the launching intent carries a "params" extra, onCreate fills the list from
 * "/tractors/search" through PopulateListTask; otherwise the keyboard opens and the IME search
 * action or search menu item runs RunSearchTask against "/tractors". Both tasks replace the shared
 * mTractorList and mSearchListAdapter off the UI thread, then apply them in onPostExecute. Each
 * adapter row starts HandleTractorListClickTask, which fetches that tractor by id with comments
 * and starts TractorActivity in mode 2.
 */
package com.tms.android.equip;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowTractor;
import com.tms.android.parsers.TractorParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TractorSearchActivity extends LmeUserActivity {

	/**
	 * Kept so PopulateListTask can read the "params" extra from its background thread.
	 */
	private Intent mIntent;

	@BindView(R.id.searchRecyclerView)
	RecyclerView mRecyclerViewTractors;

	@BindView(com.tms.android.mcleod2015.R.id.txtSearch)
	CustomEdit mTxtSearch;

    /**
     * Passed to setContentView along with the layout.
     */
    public final String functionalArea = "M";

	/**
	 * Replaced as a whole by each task rather than mutated; its size drives the empty-list message
	 * and the result count bar.
	 */
	private List<RowTractor> mTractorList = new ArrayList<>();
	/**
	 * Receives message 0 whenever a search ends with no rows, and also on a 204 reply to an
	 * advanced search.
	 */
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

	/**
	 * Null until a task builds one; RunSearchTask sets it back to null on a failed or empty
	 * search.
	 */
	private SearchListAdapter mSearchListAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search, false, functionalArea);
		ButterKnife.bind(this);

		// Reference our intent for use in the AsyncTask
		mIntent = getIntent();

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerViewTractors.setLayoutManager(layoutManager);
		// Item changes do not resize the RecyclerView itself, so layout can skip remeasuring it.
		mRecyclerViewTractors.setHasFixedSize(true);

		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewTractors.addItemDecoration(itemDecoration);

		mRecyclerViewTractors.setAdapter(mSearchListAdapter);

		// Search bar instantiation
		mTxtSearch.setHint("Try Tractor ID, Make or Model");
		// Only IME_ACTION_SEARCH is consumed; returning false for other actions leaves them to the
		// default editor handling.
		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch();
					handled = true;
				}
				return handled;
			}
		});
		// Keyboards are asked to capitalise every character typed.
		mTxtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		if (mIntent.hasExtra("params")) {
			// Params from the advanced search: populate the list with its results
			populateList();
		} else {
			//Just bring up the keyboard if there are no parms
			Util.showSoftKeyboard(mTxtSearch, this);
		}
	}

	/**
	 * This Method is use for override back press
	 */
	@Override
	public void onBackPressed() {

		// After the default back handling, LoadMaster is started; CLEAR_TOP brings an existing
		// LoadMaster forward and removes activities above it.
		super.onBackPressed();

		// Open the main menu
		Intent goToMC = new Intent(this, LoadMaster.class);
		goToMC.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToMC);
		finish();
	}


	private void populateList() {
		new PopulateListTask().execute();
	}

	private void runSearch() {
		// The current box text is sent as the query; empty text sends no "q" parameter, so
		// "/tractors" is requested unfiltered.
		new RunSearchTask().execute(mTxtSearch.getText().toString());

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open.
		mgr.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_and_add, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_add);
        // The add item is hidden only when META exists and denies the toolbar add action; with
        // META null it stays visible.
        if (ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTractor", "toolbar:addAction")) {
            menuItem.setVisible(false);
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle action bar item clicks here.
		switch (item.getItemId()) {

			case R.id.menu_add:
				intent = new Intent(this, TractorActivity.class);
				intent.putExtra("mode", 0);
				startActivity(intent);
				break;
			case R.id.menu_advanced_search:
				intent = new Intent(this, TractorActivity.class);
				intent.putExtra("mode", 3);
				startActivity(intent);
				break;
			case R.id.menu_search:
				runSearch();
				break;
		}

		// Every item, including ids not matched above, is reported as handled.
		return true;
	}

	private class PopulateListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// Raw map from the advanced search; if the extra is not a HashMap the cast throws
				// and the catch below empties the list.
				HashMap params = (HashMap) mIntent.getSerializableExtra("params");

				// Get json from web with the advanced search params
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/tractors/search", params, null);

				if (!request.isBodyEmpty()) {

					TractorParser tractorParser = new TractorParser(TractorParser.TRACTOR_LIST);
					mTractorList = tractorParser.parseDataSet(request.body());

					// Row clicks are wired in onBindViewHolder; the position is read at click time
					// through getAdapterPosition so it follows the holder's current slot rather
					// than its bind-time one.
					mSearchListAdapter = new SearchListAdapter(TractorSearchActivity.this, mTractorList) {
						@Override
						public void onBindViewHolder(SearchListAdapter.ViewHolder holder, int position) {
							super.onBindViewHolder(holder, position);

							holder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new HandleTractorListClickTask().execute((RowTractor) getList().get(holder.getAdapterPosition()));
								}
							});
						}
					};

				} else {
					// Only a 204 reply posts the empty message here; an empty body with any other
					// status leaves the list and adapter as they were.
					if (request.code() == HttpURLConnection.HTTP_NO_CONTENT) {
						mEmptyListHandler.sendEmptyMessage(0);
					}
				}

			} catch (Exception ex) {
				Log.e(Util.getTag(), "Unable to populate tractor list", ex);
				// On any failure the list is emptied but the previous adapter is kept.
				mTractorList = new ArrayList<>();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);

			// Adapter and list are applied here because onPostExecute runs on the UI thread.
			mRecyclerViewTractors.setAdapter(mSearchListAdapter);

			if (mTractorList.size() == 0) {
				// Empty List
				mEmptyListHandler.sendEmptyMessage(0);
			}

			TextView searchResultsCountBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
			// The bar shows the list size, e.g. 3 parsed rows give a count of 3 with the label
			// "Tractor".
			Util.updateSearchResultCount(searchResultsCountBar, mTractorList.size(), "Tractor");

		}
	}

	private class RunSearchTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// Only the first argument is used: the search box text passed by runSearch.
				final String query = arg0[0];

				final HashMap<String, String> params = new HashMap<>();
				if(!Util.isEmptyString(query)){
					try {
						// The query is URL-encoded, e.g. "MACK 600" becomes "MACK+600"; if
						// encoding throws, the raw text is sent instead.
						params.put("q", URLEncoder.encode(query, "UTF-8"));
					}catch (Exception ex){
						params.put("q", query);
					}
				}

				// Unlike the advanced search, this uses the three-argument overload.
				final HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/tractors", params);
				// Only a non-empty body with a status below 400 replaces the list; otherwise the
				// list is emptied.
				if (!request.isBodyEmpty() && request.code() < 400) {
					TractorParser tractorParser = new TractorParser(TractorParser.TRACTOR_LIST);
					mTractorList = tractorParser.parseDataSet(request.body());

					mSearchListAdapter = new SearchListAdapter(TractorSearchActivity.this, mTractorList) {
						@Override
						public void onBindViewHolder(SearchListAdapter.ViewHolder holder, int position) {
							super.onBindViewHolder(holder, position);

							holder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new HandleTractorListClickTask().execute((RowTractor) getList().get(holder.getAdapterPosition()));
								}
							});
						}
					};
				} else {
					// Any empty body or status of 400 and up clears both list and adapter, so
					// stale results from an earlier search disappear.
					mTractorList = new ArrayList<>();
					mSearchListAdapter = null;
				}
			} catch (Exception ex) {
				Log.e(Util.getTag(), "Unable to run tractor search", ex);
				mTractorList = new ArrayList<>();
				mSearchListAdapter = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);

			// A null adapter here blanks the RecyclerView.
			mRecyclerViewTractors.setAdapter(mSearchListAdapter);

			if (mTractorList.size() == 0) {
				// Empty List
				mEmptyListHandler.sendEmptyMessage(0);
			}

			TextView searchResultsCountBar = findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
			Util.updateSearchResultCount(searchResultsCountBar, mTractorList.size(), "Tractor");
		}
	}

	/**
	 * AsyncTask used to launch TractorActivity when a tractor from the tractor list is clicked.
	 * The tractor record is retrieved again, with its comments, in the detail view type.
	 */
	private class HandleTractorListClickTask extends AsyncTask<RowTractor, Void, List<RowTractor>> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<RowTractor> doInBackground(RowTractor... arg0) {

			// Only the first tractor passed to execute is looked up.
			RowTractor rowTractor = arg0[0];

			try {

				HashMap<String, String> params = new HashMap<>();
				// Asks the server to include the tractor's comments in the reply.
				params.put("includeComments", "true");
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
						"/tractors/" + rowTractor.getId(), params);

				if (!request.isBodyEmpty() && request.code() < 400) {
					TractorParser tractorParser = new TractorParser(TractorParser.TRACTOR_DETAIL);
					// Parsed with the detail layout, so the list may hold a single full record.
					return tractorParser.parseDataSet(request.body());
				}

			} catch (Exception ex) {
				// Failures are logged and fall through to a null result.
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
			}

			// Null tells onPostExecute to show the failure toast.
			return null;
		}

		@Override
		protected void onPostExecute(List<RowTractor> rowTractors) {
			mProgressBar.setVisibility(View.GONE);

			// Only the first parsed record is handed to TractorActivity; a null or empty result
			// shows a toast instead.
			if (rowTractors != null && rowTractors.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TractorActivity.class);
				intent.putExtra("data", rowTractors.get(0));
				intent.putExtra("mode", 2);
                // The "addCommentEnabled" extra is set only when META exists; otherwise it is
                // absent.
                if (ContextWrapper.META != null) {
                    intent.putExtra("addCommentEnabled", ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTractor", "commentsGrid:buttonAdd"));
                }
				startActivity(intent);
			} else {
				Toast.makeText(TractorSearchActivity.this, "Unable to parse tractor records.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Hides the progress bar when run, for posting to the UI thread.
	 */
	class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
