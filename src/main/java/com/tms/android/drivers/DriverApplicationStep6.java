/*
 * Fragment that lists the application's employment records and lets the user add, edit or delete
 * them. Tapping a row or calling addRecord starts EmploymentRecordActivity for a result, passing a
 * list position. onActivityResult then replaces, appends or removes in employmentRecords and
 * rebuilds the adapter. The fragment and every adapter it builds share this one list object.
 * bindDataFields hands the list back to applicationRecord.
 */
package com.tms.android.drivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowDriverApplication;
import com.tms.android.models.TableRow;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;

public class DriverApplicationStep6 extends DriverApplicationStep
{
	@BindView(R.id.recyclerView) RecyclerView mRecyclerView;
	
	/**
	 * The same list object is given to each adapter, so changes made here are what the next
	 * adapter displays.
	 */
	ArrayList<TableRow> employmentRecords;
	EmploymentRecordsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
		View view = inflater.inflate(com.tms.android.R.layout.generic_list, container, false);
		ButterKnife.bind(this, view);
		
		if (applicationRecord != null)
		{
			// The cast requires getEmploymentRecords to return an ArrayList; any other List type
			// throws ClassCastException here.
			employmentRecords = (ArrayList<TableRow>) applicationRecord.getEmploymentRecords();
		}
		
		// Runs when there is no record or it has no list, so employmentRecords is non-null once
		// onCreateView returns.
		if (employmentRecords == null)
			employmentRecords = new ArrayList<TableRow>();
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		mRecyclerView.addItemDecoration(itemDecoration);
		adapter = new EmploymentRecordsAdapter(getActivity(), employmentRecords);
		
		mRecyclerView.setAdapter(adapter);
		
		return view;
	}
	
	/**
	 * One request code serves both add and edit. The returned position tells them apart.
	 */
	static final int RECORD_REQUEST = 0;
	protected void addRecord()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity().getApplicationContext(), EmploymentRecordActivity.class);
		
		// The position is one past the last index. With 3 records it sends 3, and onActivityResult
		// then appends instead of replacing.
		intent.putExtra("position", adapter.getItemCount());
		
		startActivityForResult(intent, RECORD_REQUEST);
	}
		
	@Override
	public void bindDataFields()
	{
		// Passes the list itself, which may be empty, to the record.
		if (applicationRecord != null)
			applicationRecord.setEmploymentRecords(employmentRecords);
	}
	
	@Override
	public void setRowDriverApplication(RowDriverApplication application)
	{
		applicationRecord = application;
	}
	
	@Override
	public RowDriverApplication getRowDriverApplication()
	{
		return applicationRecord;
	}
	
	/**
	 * Inner, not static, so row clicks can call the fragment's startActivityForResult and read its
	 * current adapter field.
	 */
	class EmploymentRecordsAdapter extends RecyclerView.Adapter<EmploymentRecordsAdapter.ViewHolder>
	{
		private ArrayList<TableRow> mEmploymentRecords;
        private Context mContext;
		
		public EmploymentRecordsAdapter(Context context, ArrayList<TableRow> employmentRecords)
		{
			mContext = context;
			this.mEmploymentRecords = employmentRecords;
		}
		
		@Override
		public int getItemCount()
		{
			// A null list shows as zero rows rather than failing.
			if (mEmploymentRecords != null)
			{
				return mEmploymentRecords.size();
			}
			else
				return 0;
		}
		
		@Override
		public long getItemId(int position)
		{
			// The position doubles as the item id.
			return position;
		}

		/**
		 * No bounds check: an out-of-range position makes ArrayList.get throw
		 * IndexOutOfBoundsException.
		 */
		public Object getItem(int position)
		{
			return mEmploymentRecords.get(position);
		}

		public class ViewHolder extends RecyclerView.ViewHolder 
		{
            @BindView(com.tms.android.R.id.endDate) TextView mTvEndDate;
            @BindView(com.tms.android.R.id.startDate) TextView mTvStartDate;
			@BindView(com.tms.android.R.id.titleCompany) TextView mTvTitle;
			@BindView(com.tms.android.R.id.csz) TextView mTvCSZ;

			public ViewHolder(View itemView)
			{
				super(itemView);
				
				ButterKnife.bind(this, itemView);
			}
		}
		
		@Override
		public EmploymentRecordsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int arg1)
		{
			View v = LayoutInflater.from(parent.getContext())
					.inflate(com.tms.android.R.layout.employment_records_listrow, parent, false);
			
			return new ViewHolder(v);
		}
		
		@Override
		public void onBindViewHolder(EmploymentRecordsAdapter.ViewHolder viewHolder, int position) 
		{
			// Dates come from to_date and from_date. The title joins position_held and
			// employer_name through the position_title format string.
			final TableRow record = mEmploymentRecords.get(position);
			
			viewHolder.mTvEndDate.setText(record.getDateAsString("to_date"));
			viewHolder.mTvStartDate.setText(record.getDateAsString("from_date"));
            viewHolder.mTvTitle.setText(mContext.getString(com.tms.android.R.string.position_title, 
					record.getString("position_held"), record.getString("employer_name")));
			
			// The location line is built only when a city is present. Otherwise it is blanked,
			// because a recycled holder would still show the previous row's text.
			if (!Util.isEmptyString(record.getString("city")))
            {
				RowCity city = new RowCity();
                city.setString("name", record.getString("city"));
            	city.setString("state_id", record.getString("state"));
            	city.setString("zip_code", record.getString("zip_code"));
            	
            	viewHolder.mTvCSZ.setText(city.toString());
            }
            else
            	viewHolder.mTvCSZ.setText("");
            
            // The position is read at click time, not captured at bind time, so the activity gets
            // the row's current index and record.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() 
            {
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(v.getContext(), EmploymentRecordActivity.class);
					
					intent.putExtra("position", viewHolder.getAdapterPosition());
					intent.putExtra("data", (TableRow)adapter.getItem(viewHolder.getAdapterPosition()));
					startActivityForResult(intent, RECORD_REQUEST);
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Branches on the result code first; only the OK branch also checks the request code.
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				// An OK result is applied only if it carries a "result" extra.
				if (requestCode == RECORD_REQUEST && data.hasExtra("result"))
				{				
					TableRow record = (TableRow)data.getSerializableExtra("result");
					int position = data.getIntExtra("position", -1);
					
					// With 3 records, position 1 replaces the second entry, while position 3 (the
					// value addRecord sends) appends a fourth.
					if (position < adapter.getItemCount())
						employmentRecords.set(position, record);
					else
						employmentRecords.add(record);
					
					resetAdapter();
				}
				break;
			case EmploymentRecordActivity.RESULT_DELETE:
				// the record at the returned position was deleted
				int position = data.getIntExtra("position", -1);
				// The delete result is applied without checking the request code.
				employmentRecords.remove(position);
				
				resetAdapter();
				break;
				
		}
	}
	
	/**
	 * Detaching first and attaching a fresh adapter over the same list makes every visible row
	 * rebind from the updated data.
	 */
	private void resetAdapter()
	{
		mRecyclerView.setAdapter(null);
		adapter = new EmploymentRecordsAdapter(getActivity(), employmentRecords);
		mRecyclerView.setAdapter(adapter);
	}
}
