/*
 * Shows the service incidents recorded for one stop and lets the user open or add an incident.
 * onCreate reads the stop and mode from the launching intent. A background task then fetches the
 * incidents for the stop id over HTTP, parses them into rows and hands them to a RecyclerView
 * adapter. Opening or adding an incident starts ServiceIncidentActivity for a result, and a
 * RESULT_OK answer reruns the fetch. The static MODE decides whether leaving the screen returns
 * the current list to the caller.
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
import android.view.MenuInflater;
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
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.ServiceIncidentParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceIncidentListActivity extends LmeActivity {

	/**
	 * Request code for both opening and adding an incident; onActivityResult reloads the list only
	 * for this code.
	 */
	static final int REFRESH_REQUEST = 0;
  @BindView(R.id.recyclerView) RecyclerView mRecyclerViewServiceIncidents;	
	private ProgressDialog mProgressDialog;
	/**
	 * Replaced wholesale by each successful fetch; the click handler and the back handler both
	 * read this field.
	 */
	private List<TableRow> mServiceIncidentList = new ArrayList<TableRow>();
	private ServiceIncidentAdapter mServiceIncidentAdapter;
	public final String functionalArea = "D";      	
	static Handler sHandler;
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	/**
	 * Static, so it is shared by every instance and the last onCreate wins; 2 is the default when
	 * the intent has no mode.
	 */
	static int MODE;

	private RowStop mRowStop;

	@BindView(com.tms.android.R.id.toolbar) Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
		// Fields are bound here, so mToolbar and the recycler view are null before this call.
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		if (sHandler == null) {
			sHandler = new Handler();
		}

		Intent createdIntent = getIntent();
		ServiceIncidentListActivity.MODE = createdIntent.getIntExtra("mode", 2);
		// getExtras() is used directly, so the intent must carry extras with a RowStop under stop,
		// or the id check below fails with a NullPointerException.
		mRowStop = (RowStop)createdIntent.getExtras().getSerializable("stop");

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    mRecyclerViewServiceIncidents.setLayoutManager(layoutManager);
    mRecyclerViewServiceIncidents.setHasFixedSize(true);
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    mRecyclerViewServiceIncidents.addItemDecoration(dividerItemDecoration);
    // A stop without an id skips the fetch, so no adapter is set and the list stays empty.
    if (!Util.isEmptyString(mRowStop.getString("id"))) {
    	new PopulateServiceIncidentsTask().execute();
    }
	}

	/**
     * Handler for when a Service Incident row in the list is clicked
     * @param serviceIncidentRow     TableRow object containing info for selected service incident
     * @param pos           int containing position of view in list
     */  
    private void adapterOnClick(TableRow serviceIncidentRow, int pos) {    
    	Intent intent = new Intent();
    	intent.setClass(getApplicationContext(), ServiceIncidentActivity.class);
      intent.putExtra("serviceIncident", serviceIncidentRow);
      intent.putExtra("data", mRowStop);
      intent.putExtra("mode", ServiceIncidentListActivity.MODE);
      // Uses the same request code as the add action, so returning RESULT_OK from either reloads
      // the list.
      startActivityForResult(intent, REFRESH_REQUEST);
    }    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The add action appears only when the permission check allows it; returning true still
		// lets the menu display, possibly empty.
		if (ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryServiceFail", "toolbar:addAction")) {
			inflater.inflate(com.tms.android.R.menu.add_only, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The stop is read again from the intent here rather than from mRowStop, and mode 0 is
		// sent for a new incident.
		RowStop stopRow = (RowStop)getIntent().getSerializableExtra("stop");

		Intent intent;
		if (item.getItemId() == com.tms.android.R.id.menu_add) {
				intent = new Intent();
				intent.setClass(getApplicationContext(), ServiceIncidentActivity.class);
				intent.putExtra("data", stopRow);
				intent.putExtra("mode", 0);
				startActivityForResult(intent, REFRESH_REQUEST);
		}
		return true;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK paired with REFRESH_REQUEST triggers a reload; any other result leaves
		// the list as it is.
		switch (resultCode) {
		     case Activity.RESULT_OK:
		    	 // Refresh Detail
		    	 switch(requestCode) {
		    	 	case REFRESH_REQUEST:
		    	 		new PopulateServiceIncidentsTask().execute();
		    	 		break;
		    	 }
		  }
	}    
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * The task writes the activity's list and adapter fields from the worker thread and attaches
	 * the adapter only in onPostExecute.
	 */
	private class PopulateServiceIncidentsTask extends AsyncTask<Void, Void, Void> {	
		private boolean mFailed;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ServiceIncidentListActivity.this,
					"", "Searching for service incidents", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Map<String, String> formFields = new HashMap<String, String>();
    		formFields.put("stop_id", mRowStop.getString("id"));
      	HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/serviceFailures", formFields);
        // An empty body leaves the previous list and adapter in place, and onPostExecute still
        // attaches whatever adapter is held.
        if(!request.isBodyEmpty()) {
        	ServiceIncidentParser parser = new ServiceIncidentParser(ServiceIncidentParser.SERVICE_INCIDENT_LIST);
        	mServiceIncidentList = parser.parseDataSet(request.body());
        	// The anonymous subclass adds a click listener to each bound row. The listener reads
        	// getAdapterPosition at click time, so it uses the row's current position rather than
        	// the one it was bound at.
        	mServiceIncidentAdapter = new ServiceIncidentAdapter(mServiceIncidentList) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, int pos) {
              super.onBindViewHolder(viewHolder, pos);

              viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  adapterOnClick(ServiceIncidentListActivity.this.mServiceIncidentList.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                }
              });
            }
          };
        }
      } catch (Exception e) {
				// A failed request or parse is logged, and onPostExecute tells the user and keeps
				// whatever list was already held.
				mFailed = true;
				Log.e(Util.getTag(), "Unable to get service incident list", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before the failure check so it closes in both outcomes.
			mProgressDialog.dismiss();
			if (mFailed) {
				Toast.makeText(ServiceIncidentListActivity.this, "Unable to get service incident list", Toast.LENGTH_LONG).show();
				return;
			}
			mRecyclerViewServiceIncidents.setAdapter(mServiceIncidentAdapter);
			if(mServiceIncidentList.size() == 0)
			  ServiceIncidentListActivity.this.mEmptyListHandler.sendEmptyMessage(0);
			Util.updateSearchResultCount((TextView) findViewById(R.id.resultsBar), mServiceIncidentList.size(), "Service Incident");
		}
	}

  @Override
  public void onBackPressed() {
    // Mode 2 leaves without a result. Any other mode returns the current list under result with
    // RESULT_OK, and the cast needs the held list to be an ArrayList.
    if (MODE == 2) {
      super.onBackPressed();
    } else {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("result", (ArrayList)this.mServiceIncidentList);
      setResult(Activity.RESULT_OK, returnIntent);
      super.onBackPressed();
    }
  }


  class ServiceIncidentAdapter extends RecyclerView.Adapter<ServiceIncidentAdapter.ViewHolder> {
    /**
     * Holds the list it was given, not a copy, so the count and binding follow that list object.
     */
    protected List<TableRow> mServiceIncidentList;

    public ServiceIncidentAdapter(List<TableRow> serviceIncidentList) {
      this.mServiceIncidentList = serviceIncidentList;
    }

    @Override
    public int getItemCount() {
      return mServiceIncidentList.size();
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
        .inflate(com.tms.android.R.layout.generic_listrow, parent, false);
      return new ViewHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
      TableRow row = mServiceIncidentList.get(position);
      viewHolder.tvLabel.setEllipsize(TextUtils.TruncateAt.END);
      viewHolder.tvLabel.setSingleLine();
      // The label is the formatted entered_date, a space, edi_standard_code, a dash and
      // __ediStandardCodeDescr, cut with an ellipsis when it overflows one line.
      viewHolder.tvLabel.setText(DataFormatter.DATETIME_OUT_FORMATTER.format(row.getDate("entered_date")) +
        " " + row.getString("edi_standard_code") + " - " +
        row.getString("__ediStandardCodeDescr"));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(com.tms.android.R.id.listText) TextView tvLabel;

      public ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }
    }
  }
}
