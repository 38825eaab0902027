/*
 * Searches EDI load tenders on the server, lists them, and opens the full order when a row is
 * tapped. onCreate picks one of three starts: an express search of the current user's list, a
 * search from a "params" map passed in the intent, or an empty field waiting for the user to type.
 * Each background task replaces mEdiOrders and mEdiOrderAdapter off the UI thread. Its
 * onPostExecute then attaches that adapter, signals the empty-list handler when nothing came back,
 * and updates the results bar. A tap on a row runs LaunchOrderTask, which fetches the order detail
 * before starting EdiOrderActivity.
 */
package com.tms.android.edi;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.tms.android.R;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.parsers.EdiOrderParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EdiSearchActivity extends LmeUserActivity {
	/**
	 * Same area code that onCreate passes to setContentView.
	 */
	public final String functionalArea = "E";

	@BindView(com.tms.android.mcleod2015.R.id.txtSearch)
	CustomEdit mTxtSearch;

	@BindView(R.id.searchRecyclerView)
	RecyclerView mRecyclerViewOrders;
	/**
	 * Null until a task builds one from downloaded rows. Each task assigns a new list and a new
	 * adapter rather than changing the old ones.
	 */
	private EdiOrderAdapter mEdiOrderAdapter;
	private List<RowEdiOrder> mEdiOrders;

	/**
	 * Gets message 0 whenever a load ends with no rows.
	 */
	private EmptyListHandler mEmptyListHandler;

	private Intent mIntent;
	/**
	 * Taken from the "isExpressSearch" extra. It chooses the user-based endpoint over the
	 * free-text one, makes refresh active, and is passed on to EdiOrderActivity.
	 */
	private boolean mIsExpressSearch;

	/**
	 * The list starts empty so the result count reads 0 before any search finishes.
	 */
	public EdiSearchActivity() {
		mEdiOrders = new ArrayList<>();
		mEmptyListHandler = new EmptyListHandler();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_search, Boolean.FALSE, "E");
		ButterKnife.bind(this);

		mIntent = getIntent();
		// getExtras() returns null for an intent with no extras, so any caller must put at least
		// this extra.
		mIsExpressSearch = mIntent.getExtras().getBoolean("isExpressSearch");

		mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewOrders.setHasFixedSize(true);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewOrders.addItemDecoration(itemDecoration);
		// The adapter is still null at this point; the real one is attached in a task's
		// onPostExecute.
		mRecyclerViewOrders.setAdapter(mEdiOrderAdapter);

		this.mTxtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the field wipes the previous query so a new one can be typed.
				mTxtSearch.setText("");
			}
		});
		this.mTxtSearch.setHint("Try Order ID, Partner, or Tender ID");
		this.mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					runSearch();
					return true;
				}

				return false;
			}
		});

		// Express mode searches at once. Otherwise a "params" map from the caller is run as a
		// preset search, and with neither the keyboard is shown so the user can type.
		if (mIsExpressSearch) {
			runSearch();
		} else {
			if (mIntent.hasExtra("params")) {
				new PopulateListTask().execute();
			} else {
				Util.showSoftKeyboard(mTxtSearch, this);
			}
		}
	}

	private void runSearch() {
		// Runs the search with the text as it is now; an empty field is handled in RunSearchTask.
		new RunSearchTask().execute(mTxtSearch.getText().toString());
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		// The keyboard is hidden right after the task starts, so the list is visible while it
		// loads.
		imm.hideSoftInputFromWindow(mTxtSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edi_order_search, menu);

		// Items in menuGroup_edi_order_search_5 are shown only when the service version is 5 or
		// higher.
		if (ContextWrapper.SERVICE_VERSION < 5) {
			menu.setGroupVisible(R.id.menuGroup_edi_order_search_5, false);
		}

		if (!mIsExpressSearch) {
			// Refresh only makes sense for the express list, so its group is hidden in the other
			// modes.
			menu.setGroupVisible(R.id.menuGroup_refresh, false);
		}

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_advanced_search) {
			Intent intent = new Intent(this, EdiOrderActivity.class);
			// Opens EdiOrderActivity as a search form in mode 3 instead of showing an order.
			intent.putExtra("searchMode", true);
			intent.putExtra("mode", 3);
			startActivity(intent);
		} else if (itemId == R.id.menu_refresh) {
			// Refresh re-runs the express search; outside express mode it does nothing.
			if (mIsExpressSearch) {
				runSearch();
			}
		} else if (itemId == R.id.menu_search) {
			runSearch();
		}

		return true;
	}

	/**
	 * Runs the saved search held in the intent's serializable "params" map against
	 * /ediOrder/search. It returns Boolean.TRUE, FALSE, or null.
	 */
	private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				@SuppressWarnings("unchecked")
				HashMap<String, String> requestParams = (HashMap<String, String>)mIntent.getSerializableExtra("params");
				HttpRequest request = TmsHttpRequest.get(
						getApplicationContext(), "/ediOrder/search",
						requestParams, null);
				if (!request.isBodyEmpty()) {
					EdiOrderParser parser = new EdiOrderParser(EdiOrderParser.EDI_ORDER_LIST);
					mEdiOrders = parser.parseDataSet(request.body());

					// The click listener is set at bind time, but getAdapterPosition() is read at
					// click time. This resolves the row the user actually tapped even if rows have
					// moved since binding.
					mEdiOrderAdapter = new EdiOrderAdapter(mEdiOrders) {
						@Override
						public void onBindViewHolder(final ViewHolder viewHolder, int position) {
							super.onBindViewHolder(viewHolder, position);
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new LaunchOrderTask().execute(mEdiOrderList.get(viewHolder.getAdapterPosition()));
								}
							});
						}
					};
					// True only when at least one row was parsed and the server did not answer 204
					// No Content.
					return mEdiOrders.size() > 0 && request.code() != HttpURLConnection.HTTP_NO_CONTENT;
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to populate EDI load tender list",
						e);
				// After a failure the count drops to 0. The adapter keeps whatever value it held
				// before.
				mEdiOrders = new ArrayList<>();
			}
			// Reached on an empty body or an exception; onPostExecute treats null the same as
			// false.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressBar.setVisibility(View.GONE);
			// Attaches whatever adapter doInBackground left, which may be one built by an earlier
			// task.
			mRecyclerViewOrders.setAdapter(mEdiOrderAdapter);
			if (result == null || !result) {
				mEmptyListHandler.sendEmptyMessage(0);
			}
			TextView tv = (TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
			// Shows the number of rows with the "Load Tender" label.
			Util.updateSearchResultCount(tv, mEdiOrders.size(), "Load Tender");
		}
	}

	/**
	 * Runs a search from typed text or, in express mode, the current user's list. It always
	 * returns a non-null Boolean.
	 */
	private class RunSearchTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean dataFound = false;
			mEdiOrders = new ArrayList<>();
			// Both are reset first, so a failed or empty search shows an empty list instead of old
			// results. Setting a null adapter in onPostExecute detaches the previous rows.
			mEdiOrderAdapter = null;

			try {
				HttpRequest request;
				String searchParam = params[0];
				HashMap<String, String> requestParams = new HashMap<>();

				if (mIsExpressSearch) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// Returns null when no "currentUser" preference is stored; that null is put as
					// the userId value.
					String emplId = settings.getString("currentUser", null);
					requestParams.put("userId", emplId);
					request = TmsHttpRequest.get(
							getApplicationContext(), "/ediOrder/ltx",
							requestParams);
				} else {
					// A blank query sends no "q" parameter, so /ediOrder/ is requested without a
					// filter. A query such as "ab c" is sent form-encoded as "ab+c". If encoding
					// throws, the raw text is sent instead.
					if (!Util.isEmptyString(searchParam)) {
						try {
							requestParams.put("q", URLEncoder.encode(searchParam, "UTF-8"));
						} catch (Exception e) {
							requestParams.put("q", searchParam);
						}
					}
					request = TmsHttpRequest.get(getApplicationContext(),
							"/ediOrder/", requestParams);
				}

				if (!request.isBodyEmpty()) {
					// List results use EDI_ORDER_LIST; the single-order fetch in LaunchOrderTask
					// uses EDI_ORDER_DETAIL.
					EdiOrderParser parser = new EdiOrderParser(EdiOrderParser.EDI_ORDER_LIST);
					mEdiOrders = parser.parseDataSet(request.body());
					// Unlike PopulateListTask, this result does not look at the HTTP status code;
					// any parsed row counts as found.
					dataFound = mEdiOrders.size() > 0;

					mEdiOrderAdapter = new EdiOrderAdapter(mEdiOrders) {
						@Override
						public void onBindViewHolder(final ViewHolder viewHolder, int position) {
							super.onBindViewHolder(viewHolder, position);
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new LaunchOrderTask().execute(mEdiOrderList.get(viewHolder.getAdapterPosition()));
								}
							});
						}
					};
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "Unable to get EDI load tender list", e);
				mEdiOrders = new ArrayList<>();
			}

			// False on an empty body or an exception, never null. This makes the unboxing in
			// onPostExecute's !result well defined.
			return dataFound;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressBar.setVisibility(View.GONE);
			mRecyclerViewOrders.setAdapter(mEdiOrderAdapter);
			if (!result) {
				mEmptyListHandler.sendEmptyMessage(0);
			}
			TextView tv = (TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
			Util.updateSearchResultCount(tv, mEdiOrders.size(), "Load Tender");
		}
	}

	/**
	 * Takes the tapped list row, which holds only list-level fields, and fetches that order's
	 * detail record by its "id".
	 */
	private class LaunchOrderTask extends AsyncTask<RowEdiOrder, Void, RowEdiOrder> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected RowEdiOrder doInBackground(RowEdiOrder... params) {
			RowEdiOrder tappedOrder = params[0];
			List<RowEdiOrder> orders = null;
			RowEdiOrder order = null;

			try {
				
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediOrder/" + tappedOrder.getString("id"), null);
				if (!request.isBodyEmpty()) {
					// Detail responses use the EDI_ORDER_DETAIL layout. Only the first parsed
					// record is used.
					EdiOrderParser parser = new EdiOrderParser(EdiOrderParser.EDI_ORDER_DETAIL);
					orders = parser.parseDataSet(request.body());
					if ( (orders != null) && orders.size() > 0 )
						order = orders.get(0);
				}
			} catch (Exception e) {
				// The error is logged; order stays null, so onPostExecute shows a toast instead of
				// opening a screen.
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
			}

			return order;
		}

		@Override
		protected void onPostExecute(RowEdiOrder order) {
			mProgressBar.setVisibility(View.GONE);
			if (order != null) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), EdiOrderActivity.class);
				intent.putExtra("data", order);
				// Passes the express flag on, so the order screen knows which kind of search
				// opened it.
				intent.putExtra("isExpressSearch", mIsExpressSearch);
				startActivity(intent);
			} else {
				Toast.makeText(EdiSearchActivity.this, "Unable to get order details.", Toast.LENGTH_LONG).show();
			}
		}
	}

}
