package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.DividerItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Runs the available loads search with criteria from the intent and lists the results. It can pass
 * the results to the map screen through a serialized file.
 */
public class AvailableLoadsListActivity extends LmeActivity {
	public final String functionalArea = "D";

    @BindView(R.id.recyclerView) RecyclerView mRecyclerViewLoads;

    private List<RowMovement> mAvailableLoads;
    private static final int PLAY_SERVICES_REQUEST = 1;
    private ProgressDialog mProgressDialog;
    private String mSavedPositionsTempFilename="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
		ButterKnife.bind(this);

		this.mRecyclerViewLoads.setLayoutManager(new LinearLayoutManager(this));
		this.mRecyclerViewLoads.setHasFixedSize(true);
		DividerItemDecoration dividerVertical = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		this.mRecyclerViewLoads.addItemDecoration(dividerVertical);

		// Get the search criteria and make search request
		Intent i = getIntent();
		// This criteria map is sent as the request parameters of /availableLoads/search.
		HashMap<String, String> params = (HashMap<String, String>) i.getSerializableExtra("result");
		new GetAvailableLoadsTask().execute(params);
	}

    /**
     * Redirects the back button to load everything from the top of the
     * activity stack.
     */
    @Override public void onBackPressed() {
        // After the default back handling, the menu activity is started with CLEAR_TOP so
        // activities above it are removed.
        super.onBackPressed();
        Intent intent = new Intent(AvailableLoadsListActivity.this, AvailableLoadsMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

	/**
	 * Prepares the menu; hides the map button if we have no google maps
	 * or no API key.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.tms.android.R.menu.mc_position_list, menu);

		//no google maps?  hide that action!
		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			pm.getApplicationInfo("com.google.android.apps.maps", 0);
			String key = Util.getDispatchControlMapsAPIKey();
			if(key == null) throw(new Exception("No Dispatch Control Map API Key found; hiding map option"));
		} catch (Exception e){
			menu.setGroupVisible(com.tms.android.R.id.menuGroup_mc_position_list_4, false);
		}

		return true;
	}

	/**
	 * Process menu item action
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case com.tms.android.R.id.menu_mc_position_map:
				// Don't show the map when there are more than 50 results
				if (mAvailableLoads == null) {
					break;
				}
				if (mAvailableLoads.size() > 50) {
					String message = "There are " + mAvailableLoads.size() + " loads in your list of results. "
							+ "\n\nMore than 50 results won't show well on a map. Please refine your search to return fewer results.";

					Util.showDialogInfo(this, message);
					break;
				}

				// Check to see if Google Play Services is available, because the Maps API depends on it
				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
				//if result is a code returned by the static method isGooglePlayServicesAvailable, then we have a problem
				if(result!=ConnectionResult.SUCCESS) {
					//So, we display an error dialog
					try {
						GooglePlayServicesUtil.getErrorDialog(result, this, PLAY_SERVICES_REQUEST).show();
					} catch (Exception e) {
						Log.d(Util.getTag(getApplicationContext()), e.getMessage());
					}
				} else {
					savePositionsAndStartMap();
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Create a temp file with the movement positions and calls a thread to start the Google Map
	 */
	private void savePositionsAndStartMap() {
		// Reset first so a failed temp file creation leaves an empty name, not one from an earlier
		// run.
		mSavedPositionsTempFilename = "";
		File file=null;
		try {
			file = File.createTempFile("MapData", ".ser.tmp");
			// Only the bare file name is kept. The save task opens that name with openFileOutput
			// in MODE_PRIVATE.
			mSavedPositionsTempFilename = file.getName();
			file.delete();
			//save the available loads in the background
	        SavePositionsAndStartMapTask task = new SavePositionsAndStartMapTask();
	        task.execute(new String[] {mSavedPositionsTempFilename});
		} catch (IOException e) {
			Log.e(Util.getTag(getApplicationContext()), "Error creating temp file", e);
		}
	}

	private void startMapActivity() {
		Intent i = new Intent();
        i.setClass(getApplicationContext(), AvailableLoadsMapActivity.class);
        //the name of the file with all the saved positions of movements to be displayed on the map, in the local directory as a serialized file.
        i.putExtra("savedPositionFilename", mSavedPositionsTempFilename);
        Log.d(Util.getTag(getApplicationContext()), "mSavedPositionsTempFilename: "+mSavedPositionsTempFilename);
        startActivity(i);
	}

	private class GetAvailableLoadsTask extends AsyncTask<HashMap<String, String>, Void, Boolean> {

	    protected void onPreExecute() {
	        mProgressBar.setVisibility(View.VISIBLE);
	    }

	    @SafeVarargs
		@Override
	    protected final Boolean doInBackground(HashMap<String, String>... params) {
	        boolean success = false;
	        try {
	            HttpRequest resp = TmsHttpRequest.get(getApplicationContext(), "/availableLoads/search", params[0]);
	            String response = resp.body();

	            // Success requires a non-empty body and a status below 400. Any exception, parse
	            // errors included, leaves success false and the list unchanged.
	            if (!resp.isBodyEmpty() && resp.code() < 400) {
	            	OneRingParser p = new OneRingParser();
	                mAvailableLoads = (List<RowMovement>) p.parseDataSet(response, RowMovement.class);
	                success = true;
	            }
	        } catch (Exception e) {
	            Log.e(Util.getTag(), "Unable to get available loads", e);
	        }
	        return success;
	    }

	    protected void onPostExecute(Boolean result) {
	        mProgressBar.setVisibility(View.GONE);
        	// The result is checked first, so a list that was never parsed is not dereferenced
        	// here.
        	if (result && mAvailableLoads.size() > 0) {
	        	mRecyclerViewLoads.setAdapter(new AvailableLoadsListAdapter(getApplicationContext(), mAvailableLoads));
	        }
	        else {
	        	new EmptyListHandler().sendEmptyMessage(0);
	        }

	        //Display Search Results
	        TextView tvResultsBar = (TextView) findViewById(R.id.resultsBar);
	        // The count shows 0 when no list was parsed.
	        Util.updateSearchResultCount(tvResultsBar, mAvailableLoads == null ? 0 : mAvailableLoads.size(), "Available Load");
	    }
	}

	/**
	 * Saves the available loads into a file on the local file system.
	 */
	private class SavePositionsAndStartMapTask extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {
			// An indeterminate progress dialog stays up until the file has been written.
			mProgressDialog = ProgressDialog.show(AvailableLoadsListActivity.this, "", getString(com.tms.android.R.string.activity_mc_list_tempfile_progress_msg), true );
		}

		@Override
		protected Void doInBackground(String... params) {
			String tempFileName = params[0];
			FileOutputStream f = null;
			ObjectOutputStream out = null;
			try {
				f = openFileOutput(tempFileName, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(f);
				// The file holds the loads as objects written back to back, with no count written
				// ahead of them.
				for (int i=0; i< mAvailableLoads.size(); i++) {
					//write all objects into temp file
					out.writeObject(mAvailableLoads.get(i));
				}
				out.close();
				f.close();
			} catch (Exception e){
				// A write error is only logged, and onPostExecute still opens the map.
				Log.e(Util.getTag(getApplicationContext()), "Error saving map positions", e);
			} finally {
				try {
					if (out != null) out.close();
				} catch (IOException e) {
				}
				try {
					if (f != null) f.close();
				} catch (IOException e) {
				}
			}
			return null;
		}

        protected void onPostExecute(Void result) {
        	//safe to dismiss dialog here now
        	mProgressDialog.dismiss();
        	//start maps activity here
        	startMapActivity();
        }
	}
}
