/*
 * Shows, inside a fragment, the vital-signs data columns for the brokerage profile found in the
 * host activity's intent under "profile". onCreateView sets up the RecyclerView and starts
 * GetDataTask. The task shows a progress dialog, fetches and parses the data off the main thread,
 * and then either installs the adapter or signals the empty-list handler. Tapping a row opens
 * BrokerageVitalSignsDataActivity with that row's column. onDestroyView cancels the task and
 * dismisses the dialog.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDailyBrokProfile;
import com.tms.android.parsers.BrokerageVitalSignsParser;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BrokerageVitalSignsDataListActivity extends Fragment 
{
    private RowDailyBrokProfile mRowDailyBrokProfile;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewVitalSigns;
    private BrokerageVitalSignsAdapter mVitalSignsAdapter;
    /**
     * Starts as an empty list so that onPostExecute can check its size even when the request
     * failed or returned an empty body.
     */
    private ArrayList<BrokerageVitalSignsDataColumn> mBrokerageVitalSignsDataColumns = 
    		new ArrayList<BrokerageVitalSignsDataColumn>();
    private EmptyListHandler mEmptyListHandler;
	private ProgressDialog mProgressDialog;
	private GetDataTask mGetDataTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
	                         ViewGroup container,
	                         Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
	    View view = inflater.inflate(com.tms.android.R.layout.generic_list, container, false);
	    ButterKnife.bind(this, view);
	    // Read from the host activity's intent, not from fragment arguments; a missing extra makes
	    // getString in doInBackground fail, which is logged and leaves the list empty.
	    mRowDailyBrokProfile = (RowDailyBrokProfile)getActivity().getIntent().getSerializableExtra("profile");
	    mEmptyListHandler = new EmptyListHandler();
		
	    mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(getActivity()));
	    mRecyclerViewVitalSigns.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(decoration);
        // mVitalSignsAdapter is still null at this point, so the list shows nothing until
        // onPostExecute sets the adapter the task built.
        mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);
		
		mGetDataTask = new GetDataTask();
        mGetDataTask.execute();
		
	    return view;
	}

	@Override
	public void onDestroyView()
	{
		if (mGetDataTask != null)
		{
			// cancel(true) interrupts the background fetch, and a cancelled AsyncTask runs
			// onCancelled instead of onPostExecute, so no adapter is set on a view that is gone.
			mGetDataTask.cancel(true);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		super.onDestroyView();
	}
	
    class GetDataTask extends AsyncTask<Void,Void,Void>
    {
        private Context mAppContext;
		 
		protected void onPreExecute()
		{
			// The application context is captured on the main thread before the background work
			// starts, so doInBackground never needs the fragment's activity.
			mAppContext = getActivity().getApplicationContext();
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading data", true);
		}	
		
        protected Void doInBackground(Void... filters) 
        {
            try 
            {            	
            	HashMap<String, String> params = new HashMap<String, String>();
            	// The profile id is URL-encoded as UTF-8 and passed as the "id" parameter of the
            	// brokerage data request.
            	params.put("id", URLEncoder.encode(mRowDailyBrokProfile.getString("id"), "UTF-8"));
        		
        		HttpRequest request = TmsHttpRequest.get(mAppContext, "/vitalSigns/brokerage/data", 
        				params);
            	
            	if(!request.isBodyEmpty())
        		{
	    			BrokerageVitalSignsParser parser = new BrokerageVitalSignsParser();
	    			// The list and its adapter are replaced together on the worker thread;
	    			// onPostExecute reads both after the task finishes.
	    			mBrokerageVitalSignsDataColumns = (ArrayList<BrokerageVitalSignsDataColumn>) parser.parseDataSet(request.body());
	    			mVitalSignsAdapter = new BrokerageVitalSignsAdapter(mAppContext, mBrokerageVitalSignsDataColumns);
        		}	              
            }
            catch (Exception e) 
            {
                // Any failure, whether network, parsing or the cast, is only logged; the fields
                // keep their earlier values, and the size check then reports the empty list.
                Log.e(Util.getTag(mAppContext), "Unable to retrieve brokerage vital signs data", e);
            }
            return null;
        }
        
        protected void onPostExecute(Void result) 
        {
        	mProgressDialog.dismiss();
        	mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);
    		
    		// An empty list after a failure, an empty body or zero parsed rows sends message 0 to
    		// the empty-list handler.
    		if(mBrokerageVitalSignsDataColumns.size()==0)
    		{
    			mEmptyListHandler.sendEmptyMessage(0);
    		}
        }
    }
    
    static class BrokerageVitalSignsAdapter extends RecyclerView.Adapter<BrokerageVitalSignsAdapter.ViewHolder>
    {
    	ArrayList<BrokerageVitalSignsDataColumn> mDataColumns;
    	Context mContext;
    	
        public static class ViewHolder extends RecyclerView.ViewHolder 
        {
        	@BindView(com.tms.android.R.id.date) TextView tvDate;
        	@BindView(com.tms.android.R.id.day_of_week) TextView tvDayofWeek;

            public ViewHolder (View itemView) 
            {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

    	public BrokerageVitalSignsAdapter(Context context, ArrayList<BrokerageVitalSignsDataColumn> dataColumns)
    	{    		
    		mContext = context;
    		mDataColumns = dataColumns;
    	}
    	
    	@Override
    	public BrokerageVitalSignsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    	{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.tms.android.R.layout.vital_signs_listrow, parent, false);
            return new ViewHolder(itemView);
    	}

	    @Override
    	public void onBindViewHolder(ViewHolder viewHolder, int position) 
    	{
    		final BrokerageVitalSignsDataColumn column = mDataColumns.get(position);
            viewHolder.tvDate.setText(column.getDate());
            viewHolder.tvDayofWeek.setText(column.getDayOfWeek());
            
            viewHolder.itemView.setOnClickListener(
    			new View.OnClickListener() 
	            { 
					@Override
					public void onClick(View view) 
					{
						Intent intent = new Intent(mContext, BrokerageVitalSignsDataActivity.class);
						// The position is read at click time rather than captured at bind time, so
						// the column sent matches the row even if rows shifted. NEW_TASK is needed
						// because mContext is the application context, not an activity.
						intent.putExtra("data", mDataColumns.get(viewHolder.getAdapterPosition()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} 
	            }
            );
    	}

	    @Override
	    public int getItemCount()
	    {
	        return mDataColumns.size();
	    }
    }
}
