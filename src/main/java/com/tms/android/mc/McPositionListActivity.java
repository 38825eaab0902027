/*
 * Fetches MC position rows from the server's /mcmessages/positions endpoint on a background task,
 * parses them into TableRow objects and shows them in a ListView through McPositionAdapter.
 * Tapping a row opens McPositionViewActivity with that row as the "position" extra. The map menu
 * item first checks Google Play Services. It then serializes the loaded rows to an app-private
 * file on a second background task and opens McPositionsMapActivity with that file's name.
 * mListPositions is shared by the fetch task, the adapter and the map export, so the export writes
 * whatever the fetch last stored there.
 */
package com.tms.android.mc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tms.android.R;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.McPositionParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loadmaster McPositionList : Lists the MC positions.
 *
 *
 */
public class McPositionListActivity extends LmeUserActivity {
	/**
	 * Handler notified when the data set is empty
	 */
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	/**
	 * Passed to the base class's three-argument setContentView together with the layout;
	 * McPositionViewActivity passes the same value.
	 */
	public final String functionalArea = "O";
	private ProgressDialog mProgressDialog;
	/**
	 * Bare name, not a path, of the app-private file holding the serialized rows. It is set in
	 * savePositionsAndStartMap and read by startMapActivity when the save task finishes.
	 */
	private String mSavedPositionsTempFilename = "";
	private static final int PLAY_SERVICES_REQUEST = 1;
	@BindView(R.id.listView)
	ListView mListViewPositions;

	private McPositionAdapter mMcPositionAdapter;
	/**
	 * Starts empty so the size checks and the map export work before any fetch completes. The
	 * fetch task replaces this reference rather than filling the list.
	 */
	private ArrayList<TableRow> mListPositions=new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.generic_list_listview, false, functionalArea);

		// Must follow setContentView so that mListViewPositions can be found in the inflated
		// layout before the click listener below uses it.
		ButterKnife.bind(this);
		mListViewPositions.setClickable(true);
		mListViewPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				// The adapter returns the TableRow itself. It goes in as a Serializable extra that
				// McPositionViewActivity reads back with getSerializableExtra("position").
				TableRow position=(TableRow) mListViewPositions.getItemAtPosition(itemPosition);

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), McPositionViewActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);				
			}

		});

		// Execute the search
		GetPositionsTask task=new GetPositionsTask();
		// Started from onCreate, so every creation of this activity fetches the list again,
		// including recreation after a configuration change.
		task.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mc_position_list, menu);

		// The map option is only available if Google Maps is installed
		try {
			// getApplicationInfo throws when the Google Maps package is not installed, and any
			// exception here hides the map menu group.
			getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
		} catch( Exception e ) {
			menu.setGroupVisible(R.id.menuGroup_mc_position_list_4, false);
		}

		return true;

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the map item is handled here, but every item, handled or not, reports true.
		switch (item.getItemId()) {
			case R.id.menu_mc_position_map:
				// Use Google Play Services
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
				if (errorCode == ConnectionResult.SUCCESS){
					savePositionsAndStartMap();
				} else {
					try {
						// The catch covers any failure to build or show the Play Services dialog
						// and only logs its message at debug level.
						Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, PLAY_SERVICES_REQUEST);
						errorDialog.show();
					} catch (Exception e) {
						Log.d(Util.getTag(getApplicationContext()), e.getMessage());
					}
				}

				break;
		}
		return true;
	}

	private void savePositionsAndStartMap() {
		// Cleared first so a failed temp-file creation leaves no name from an earlier run.
		mSavedPositionsTempFilename="";
		try {
			// The temp file only supplies a unique name. It is created in the default temp
			// directory, its name is kept, and it is deleted. The data is then written under that
			// name in the app's private files through openFileOutput.
			File tempFile=File.createTempFile("MapData", ".ser.tmp");
			mSavedPositionsTempFilename=tempFile.getName();
			tempFile.delete();

			// The same name is kept in the field so that startMapActivity can send it once the
			// task ends.
			new SavePositionsAndStartMapTask().execute(mSavedPositionsTempFilename);

		} catch (IOException e) {
			Log.e(Util.getTag(getApplicationContext()), "Error creating temp file", e);
		}

	}

	private void startMapActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), McPositionsMapActivity.class);
		// Only the file name goes in the extra, not the positions themselves.
		intent.putExtra("savedPositionFilename", mSavedPositionsTempFilename);
		startActivity(intent);
	}

	/**
	 * This async task serializes the positions to a temporary file and then calls the Map activity to display them.
	 *
	 */
	private class SavePositionsAndStartMapTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(McPositionListActivity.this,"",getString(R.string.activity_mc_list_tempfile_progress_msg), true);
		}
		@Override
		protected Void doInBackground(String... filenames) {
			// Each TableRow is written as its own object in list order, with no count first. An
			// exception is logged and the map still opens afterwards.
			String filename=filenames[0];
			try {
				FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				for (int c=0;c<mListPositions.size();c++) {
					oos.writeObject(mListPositions.get(c));
				}
				oos.close();
				fos.close();


			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Error saving map positions", e);
			}

			return null;
		}
		/**
		 * Runs on the UI thread after the write, including after a logged write failure, so the
		 * dialog is dismissed and the map activity started in both cases.
		 */
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			startMapActivity();
		}
	}


	/**
	 * Loads the list on a background thread and binds it in onPostExecute; mProgressBar, which is
	 * not declared in this class, is shown during the load.
	 */
	private class GetPositionsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/mcmessages/positions",null);
				// An empty body skips parsing, so the list keeps its previous contents and the
				// adapter stays null.
				if (!request.isBodyEmpty()) {
					McPositionParser parser=new McPositionParser(McPositionParser.MC_POSITIONS_LIST);
					// The cast expects parseDataSet to return an ArrayList. A different list type
					// throws ClassCastException, which the catch below treats as a failed load.
					mListPositions=(ArrayList<TableRow>) parser.parseDataSet(request.body());
					mMcPositionAdapter=new McPositionAdapter(McPositionListActivity.this, mListPositions);
				}
			} catch(Exception e) {
				Log.e(Util.getTag(), "Unable to get MC position list", e);
				// Resetting to empty makes onPostExecute report zero results after a failure.
				mListPositions=new ArrayList<>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Display the list. If no positions were found, notify the empty list handler
			mProgressBar.setVisibility(View.GONE);
			// The adapter is null after an empty body or a failure before it was built, and then
			// no adapter is set.
			if (mMcPositionAdapter!=null) {
				mListViewPositions.setAdapter(mMcPositionAdapter);
				mMcPositionAdapter.notifyDataSetChanged(); 
			}

			// Zero rows, from an empty response or a failed load, send message 0 to the empty-list
			// handler.
			if (mListPositions.size()==0) {
				mEmptyListHandler.sendEmptyMessage(0);
			}

			TextView resultsBar=(TextView) findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
			// The count shown is the final row count, so it is 0 after an empty or failed load.
			Util.updateSearchResultCount(resultsBar,mListPositions.size(), "MC Position");	
		}
	}

	/*
	 * Adapter class
	 */
	static class McPositionAdapter extends BaseAdapter {
		/**
		 * Keeps the list reference it was given, not a copy.
		 */
		Context context;
		List<TableRow> positions;

		public McPositionAdapter(Context context, List<TableRow> positions) {
			super();
			this.context = context;
			this.positions = positions; 
		}
		public int getCount() {
			return positions.size();
		}
		public Object getItem(int index) {
			return positions.get(index);
		}
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across data changes.
			return position;
		}
		public View getView(int index, View convertView, ViewGroup parent) {
			TableRow rowData = positions.get(index);
			// The ViewHolder is created once per inflated row view and stored as its tag, so
			// recycled views skip findViewById.
			ViewHolder holder=null;
			View rowView=convertView;

			// re-use an existing view, if one is supplied in convertView
			if(rowView == null) {
				// no view to re-use, create new view
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.mc_position_listrow, parent, false);
				holder=new ViewHolder(rowView);
				rowView.setTag(holder);
			} else {
				holder=(ViewHolder) rowView.getTag();
			}
			// set values
			holder.tvUnitId.setText("");
			holder.tvDriverId.setText("");
			holder.tvDate.setText("");
			holder.tvCity.setText("");

			holder.tvUnitId.setText(rowData.getString("mc_unit_no"));
			if(!Util.isEmptyString(rowData.getString("driver_id"))) {
				holder.tvDriverId.setText(rowData.getString("driver_id"));
			}
			holder.tvDate.setText(rowData.getDateTimeAsString("position_date"));
			holder.tvCity.setText(rowData.getString("near_s_city"));

			return rowView;
		}

		/**
		 * Caches the four TextViews of one row view; it is built only when a new row view is
		 * inflated.
		 */
		public static class ViewHolder {
			final TextView tvUnitId;
			final TextView tvDriverId;
			final TextView tvDate;
			final TextView tvCity;

			public ViewHolder(View row) {
				tvUnitId = (TextView) row.findViewById(R.id.unitId);
				tvDriverId=(TextView) row.findViewById(com.tms.android.mcleod2015.R.id.driverId);
				tvDate = (TextView) row.findViewById(R.id.messageDate);
				tvCity= (TextView) row.findViewById(R.id.nearCity);
			}
		}
	}
}
