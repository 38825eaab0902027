/*
 * Lists the reference numbers of one stop and returns the edited list to its caller. onCreate
 * takes the list from the stop's "referenceNumbers" child rows when present; otherwise, when the
 * stop has an id, it fetches the list from the server with PopulateRefnosTask. Tapping a row or
 * the add menu opens ReferenceNumberActivity. Its save or delete result comes back through
 * onActivityResult to refreshRefnos, which changes mListRefnos and rebuilds the adapter. Outside
 * view mode, the send menu and the back key both return mListRefnos as "result".
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.ReferenceNumberParser;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReferenceNumberListActivity extends LmeActivity {

	public final String functionalArea = "D";
	final static int ADD_REQUEST = 0;
	/**
	 * Created once and then shared by every instance through the static field.
	 */
	static Handler sHandler;
	/**
	 * Static and overwritten by each onCreate; passed on to the detail screen when a row is
	 * tapped.
	 */
	static int MODE;

	@BindView(com.tms.android.R.id.toolbar) Toolbar mToolbar;
	@BindView(R.id.recyclerView) RecyclerView mRecyclerViewReferences;

	private RowStop mRowStop;
	private ReferenceNumberAdapter mReferenceNumberAdapter;
	/**
	 * The rows shown and returned: the stop's own child list, the parsed server list, or this
	 * empty list when neither is available.
	 */
	private List<TableRow> mListRefnos = new ArrayList<TableRow>();
	private boolean mIsEdiStop; 
	private ProgressDialog mProgressDialog;
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		//Initialize the Handler
		if (sHandler == null) {
			sHandler = new Handler();
		}

		Intent intent = getIntent();
		mRowStop = (RowStop)intent.getExtras().getSerializable("stop");
		if (intent.hasExtra("isEdiStop"))
			mIsEdiStop = intent.getExtras().getBoolean("isEdiStop"); 
		// An EDI stop also selects the /ediStops/ path and parser type REFERENCENUMBER_LIST_EDI when
		// fetching.
		if (mIsEdiStop)
			setAppBarColorForFunctionalArea("E");
		//Mode 2 is view only
		MODE = intent.getIntExtra("mode", 2);

		mRecyclerViewReferences.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewReferences.setHasFixedSize(true);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		mRecyclerViewReferences.addItemDecoration(itemDecoration);

		//Open the reference number list if we already have it
		if (mRowStop.getChildRows().containsKey("referenceNumbers")) {
			// mListRefnos becomes the stop's own child list, not a copy, so later adds, edits and
			// deletes also change the list inside mRowStop.
			mListRefnos = (ArrayList<TableRow>)mRowStop.getChildRows().get("referenceNumbers");

			// Each adapter built in this class adds a click listener on bind. The listener reads
			// getAdapterPosition when clicked, so it opens the row at its current position rather
			// than the one it was bound at.
			mReferenceNumberAdapter = new ReferenceNumberAdapter(mListRefnos) {

				@Override
				public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

					super.onBindViewHolder(viewHolder, position);
					
					viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							adapterOnClick(mReferenceList.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
						}
					});
					
				}
				
			};
			mRecyclerViewReferences.setAdapter(mReferenceNumberAdapter);

		}
		else {
			//Otherwise, get it from the server
			if (!Util.isEmptyString(mRowStop.getString("id")))
				new PopulateRefnosTask().execute((Void[])null);
		}
	}

	/**
	 * Opens the detail screen for the tapped row and passes its index as a string, so the result
	 * can name the row to replace or delete. View mode needs no result; the other modes use
	 * ADD_REQUEST for edits as well as adds.
	 */
	private void adapterOnClick(TableRow rowRefno, int position) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ReferenceNumberActivity.class);
		intent.putExtra("refno", rowRefno);
		intent.putExtra("data", mRowStop);
		intent.putExtra("position", String.valueOf(position));

		intent.putExtra("mode", MODE);
		if (MODE == 2)
			startActivity(intent);
		else
			startActivityForResult(intent, ADD_REQUEST);
	}

	/**
	 * Hides the whole menu group in view mode, reading the mode from the intent with a default of
	 * 2.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.tms.android.R.menu.save_and_add, menu);

		//Hide all menu items in view mode
		if (getIntent().getIntExtra("mode", 2) == 2)
			menu.setGroupVisible(com.tms.android.R.id.menu_all, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The stop is read again from the intent rather than taken from mRowStop.
		RowStop rowStop = (RowStop)getIntent().getSerializableExtra("stop");

		int itemId = item.getItemId();
		if (itemId == com.tms.android.R.id.menu_add) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ReferenceNumberActivity.class);
			intent.putExtra("data", rowStop);
			intent.putExtra("mode", 0);
			intent.putExtra("stopId", rowStop.getString("id"));
			// "new" tells refreshRefnos to append the returned row instead of replacing one.
			intent.putExtra("position", "new");

			startActivityForResult(intent, ADD_REQUEST);
		}
		else if (itemId == com.tms.android.R.id.menu_send) {

			Intent data = new Intent();
			// The list goes back as "result" with RESULT_OK, the same extra that onBackPressed
			// uses outside view mode.
			data.putExtra("result", (ArrayList<TableRow>)mListRefnos);

			setResult(Activity.RESULT_OK, data);

			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or discarded edits finish without RESULT_OK and change nothing here.
		if (resultCode == RESULT_OK) {
			//Successful operations from ReferenceNumberActivity
			if (requestCode == ADD_REQUEST) {
				refreshRefnos(data);
			}
		}
	}

	/**
	 * Applies one result from ReferenceNumberActivity by position. Example: with five rows, a
	 * "delete" result for "2" removes the third row and the count shows four. A "result" row for
	 * "new" is appended, and one for "2" replaces the third row.
	 */
	private void refreshRefnos(Intent data) {

		String position = data.getStringExtra("position");
		// intValue() selects List.remove(int), which removes by index; passing the Integer itself
		// would call remove(Object) and remove nothing.
		if (data.hasExtra("delete"))
			mListRefnos.remove(Integer.valueOf(position).intValue());
		else {
			TableRow refno = (TableRow)data.getSerializableExtra("result");
			if ("new".equals(position))
				mListRefnos.add(refno);
			else
				mListRefnos.set(Integer.valueOf(position), refno);
		}
		
		// Instead of notifying the old adapter, a new one is built over the same list, and the
		// results bar is updated to the new size.
		mRecyclerViewReferences.setAdapter(null);
		mReferenceNumberAdapter = new ReferenceNumberAdapter(mListRefnos) {

			@Override
			public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

				super.onBindViewHolder(viewHolder, position);
				
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adapterOnClick(mReferenceList.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
					}
				});
				
			}
			
		};
		mRecyclerViewReferences.setAdapter(mReferenceNumberAdapter);
		Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), mListRefnos.size(), "Reference Number");
	}
	
	@Override
	public void onBackPressed() {

		// Outside view mode the back key also returns the current list, so the edits reach the
		// caller without the send menu.
		if (MODE == 2)
			super.onBackPressed();
		else {
			//Send back refnos if not in view mode
			Intent data = new Intent();
			data.putExtra("result", (ArrayList<TableRow>)mListRefnos);
			setResult(Activity.RESULT_OK, data);
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows each row as its qualifier and reference number joined by the colon_seperator format,
	 * on one line cut off at the end. It keeps the list it is given rather than a copy.
	 */
	class ReferenceNumberAdapter extends RecyclerView.Adapter<ReferenceNumberAdapter.ViewHolder> {

		/**
		 * Protected so the click listeners in the anonymous subclasses can look up the tapped row.
		 */
		protected List<TableRow> mReferenceList;

		public ReferenceNumberAdapter(List<TableRow> referenceList) {
			mReferenceList = referenceList;
		}
		
		@Override
		public int getItemCount() {
			return mReferenceList.size();
		}
		

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(parent.getContext()).inflate(com.tms.android.R.layout.generic_listrow, parent, false);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

			final TableRow rowRefno = mReferenceList.get(position);

			viewHolder.tvLabel.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.tvLabel.setSingleLine();
			viewHolder.tvLabel.setText(
					getApplicationContext().getString(com.tms.android.R.string.colon_seperator, rowRefno.getString("reference_qual"), rowRefno.getString("reference_number")));

		}


		class ViewHolder extends RecyclerView.ViewHolder {

			@BindView(com.tms.android.R.id.listText) TextView tvLabel;


			public ViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
			}

		}

	}
	
	/**
	 * Fetches the stop's reference numbers off the main thread. doInBackground sets mListRefnos
	 * and mReferenceNumberAdapter. onPostExecute, back on the main thread, then attaches the
	 * adapter and updates the count, or closes the screen if the request failed.
	 */
	private class PopulateRefnosTask extends AsyncTask<Void, Void, Void> {
		private boolean mFailed;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ReferenceNumberListActivity.this, "", "Searching for reference numbers", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String stopId = "";
			String path = mIsEdiStop ? "/ediStops/" : "/stops/";

			try {
				stopId = URLEncoder.encode(mRowStop.getString("id"), "UTF-8");
			} catch (Exception e1) {
				stopId = mRowStop.getString("id");
			}
			// Example: an EDI stop with id "A 1" gives "/ediStops/A+1/referenceNumbers", since
			// URLEncoder turns a space into a plus. If encoding throws, the raw id is used.
			path += stopId + "/referenceNumbers";

			try {
				HttpRequest httpRequest =
						TmsHttpRequest.get(getApplicationContext(), path, null);

				// An empty body leaves the list empty and the adapter unset. onPostExecute then
				// sets no adapter and reports a count of zero.
				if (!httpRequest.isBodyEmpty()) {
					String response = httpRequest.body();

					int parserType = mIsEdiStop ? ReferenceNumberParser.REFERENCENUMBER_LIST_EDI : ReferenceNumberParser.REFERENCENUMBER_LIST;
					ReferenceNumberParser parser = new ReferenceNumberParser(parserType);
					mListRefnos = parser.parseDataSet(response);

					mReferenceNumberAdapter = new ReferenceNumberAdapter(mListRefnos) {

						@Override
						public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

							super.onBindViewHolder(viewHolder, position);
							
							viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									adapterOnClick(mReferenceList.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
								}
							});
							
						}
						
					};
				}
			}
			catch(Exception ex) {
				// A failed request or parse is logged, and onPostExecute tells the user and
				// closes the screen without a result, so the stop keeps its reference numbers.
				mFailed = true;
				Log.e(Util.getTag(), "Unable to get reference number list", ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Once the activity is destroyed, as on a rotation, the dialog's window is gone with it
			// and dismissing the dialog would throw.
			if (!isDestroyed()) {
				mProgressDialog.dismiss();
			}
			if (mFailed) {
				Toast.makeText(ReferenceNumberListActivity.this, "Unable to get reference number list", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			mRecyclerViewReferences.setAdapter(mReferenceNumberAdapter);

			// On a successful request with no rows, mEmptyListHandler gets message 0, and the
			// results bar still shows a count of zero.
			if (mListRefnos.size() == 0)
				mEmptyListHandler.sendEmptyMessage(0);
			Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), mListRefnos.size(), "Reference Number");

		} 
	}

}
