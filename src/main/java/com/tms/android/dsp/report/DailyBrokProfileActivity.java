/*
 * Lets the user pick a daily brokerage profile and open its vital-signs report. onCreate sets up
 * the list and the spinner, then fetches profiles on a worker thread; the results are posted
 * through a static main-thread handler into the spinner adapter. Selecting a spinner item stores
 * that profile and fills the list with its settings as label/value rows. The send menu item then
 * launches VitalSignsActivity with that profile.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.VitalSignsDataAdapter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Alert;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDailyBrokProfile;
import com.tms.android.parsers.DailyBrokProfileParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.LinkedHashMap;
import java.util.List;

public class DailyBrokProfileActivity extends LmeUserActivity 
{
    /**
     * Created on the first onCreate on the main thread, so it posts to the main looper; it is
     * shared by every instance of this activity and outlives them.
     */
    private static Handler sHandler;
    @BindView(R.id.btnProfile)
    ImageButton btnProfile;
    private ArrayAdapter<RowDailyBrokProfile> mDailyBrokProfileArrayAdapter;
    private ProgressDialog mProgressDialog;
    @BindView(com.tms.android.mcleod2015.R.id.recyclerView)
    RecyclerView mRecyclerViewVitalSigns;
    private RowDailyBrokProfile mRowDailyBrokProfile;
    @BindView(R.id.profile)
    Spinner profileSpinner;
    public final String functionalArea = "R";
    
    private Runnable dismissPDRunnable = new Runnable() 
    {
        @Override
        public void run() 
        {
            // Once the activity is destroyed, as on a rotation, the dialog's window is gone with
            // it and dismissing the dialog would throw.
            if (!isDestroyed())
            {
                mProgressDialog.dismiss();
            }
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_list, false, "R");
		ButterKnife.bind(this);
		
	    mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(this));
	    mRecyclerViewVitalSigns.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(decoration);
		
		if(sHandler == null)
		{
			sHandler = new Handler();
		}
		
		mDailyBrokProfileArrayAdapter = new ArrayAdapter<RowDailyBrokProfile>(this, android.R.layout.simple_spinner_item);
		mDailyBrokProfileArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		profileSpinner.setAdapter(mDailyBrokProfileArrayAdapter);
		profileSpinner.setOnItemSelectedListener(new ProfileSelectedListener());
		
		mProgressBar.setVisibility(View.GONE);
		btnProfile.setVisibility(View.GONE);
		
		// The adapter was created just above, so this is always true here, and profiles are
		// fetched on every onCreate, including after a rotation.
		if(mDailyBrokProfileArrayAdapter.isEmpty())
		{
			getAvailableProfiles();
		}
	}
	
	private void showReport()
	{
		// Opens VitalSignsActivity with the selected profile and type "broke". The profile is null
		// until the spinner has selected an item, as when no profiles came, and the report needs
		// one.
		if(mRowDailyBrokProfile == null)
		{
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), VitalSignsActivity.class);
		intent.putExtra("profile", mRowDailyBrokProfile);
		intent.putExtra("type", "broke");
		startActivity(intent);
	}
	
	private void getAvailableProfiles()
	{
		// Shown on the main thread before the worker starts. It is closed by dismissPDRunnable
		// posted in finally, so it closes on success, on an empty body and on failure alike.
		mProgressDialog = ProgressDialog.show(this, "", "Getting available profiles", true);
		
		new Thread()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				try
				{
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/vitalSigns/brokerage/profiles", null);
					
					// An empty body posts nothing, so the spinner keeps its current items and no
					// alert is shown.
					if(!request.isBodyEmpty())
					{
						// Parsing stays on the worker thread; only changes to the ArrayAdapter are
						// posted to the main thread.
						final List<RowDailyBrokProfile> profiles = new DailyBrokProfileParser().parseDataSet(request.body());
						
						sHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Clearing first makes the spinner hold exactly the fetched
								// profiles; a null parse result leaves it empty and shows the
								// alert after 500 ms.
								mDailyBrokProfileArrayAdapter.clear();
								
								if(profiles != null)
								{
									for(RowDailyBrokProfile profile : profiles)
									{
										mDailyBrokProfileArrayAdapter.add(profile);
									}
								}
								else
								{
									sHandler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											Alert.showAlert("", "Unable to retrieve list of profiles", getApplicationContext());
										}
									}, 500L);
								}
							}
						});
					}
				}
				catch (Exception e)
				{
					Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve daily brokerage profiles");
				}
				finally
				{
					// Both posts go through the same handler, so the dialog closes only after any
					// adapter update posted earlier has run.
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.menu_report_send)
		{
			showReport();
		}
		// Returns true for every item, so no selection reaches the superclass handling.
		return true;
	}
	
	private class ProfileSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Every selection replaces the profile that showReport sends.
			mRowDailyBrokProfile = (RowDailyBrokProfile) parent.getItemAtPosition(position);
			
			// LinkedHashMap keeps insertion order, so the rows appear as put here: dates, revenue
			// bases, filters, order-status flags, then the four gauges. Each key is a string
			// resource id used as the row's label.
			LinkedHashMap<Integer, String> values = new LinkedHashMap<Integer, String>();
			values.put(R.string.activity_vs_start_date, mRowDailyBrokProfile.getString("start_date_value"));
			values.put(R.string.activity_vs_end_date, mRowDailyBrokProfile.getString("end_date_value"));
			values.put(R.string.activity_vs_rev_date_bas, mRowDailyBrokProfile.getRevenueDateBasis());
			values.put(R.string.activity_vs_rev_goal_bas, mRowDailyBrokProfile.getRevenueGoalBasis());
			values.put(R.string.activity_vs_rev_codes, mRowDailyBrokProfile.getString("revenue_codes"));
			values.put(R.string.activity_vs_order_types, mRowDailyBrokProfile.getString("order_type"));
			values.put(R.string.activity_vs_ops_users, mRowDailyBrokProfile.getString("operations_users"));
			values.put(R.string.activity_vs_dispatchers, mRowDailyBrokProfile.getString("dispatchers"));
			values.put(R.string.activity_vs_customers, mRowDailyBrokProfile.getString("customers"));
			values.put(R.string.activity_vs_cust_salespersons, mRowDailyBrokProfile.getString("cust_salesperson"));
			values.put(R.string.activity_vs_carrier_salespersons, mRowDailyBrokProfile.getString("carriersalesperson"));
			// Boolean profile settings are turned into display text with Util.getStringFromBoolean
			// before display.
			values.put(R.string.activity_vs_avail_orders, 
					Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("available_orders")));
			values.put(R.string.activity_vs_covered_orders, 
					Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("covered_orders")));
			values.put(R.string.activity_vs_in_progress_orders, 
					Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("inprogress_orders")));
			values.put(R.string.activity_vs_delivered_orders, 
					Util.getStringFromBoolean(mRowDailyBrokProfile.getBoolean("delivered_orders")));
			values.put(R.string.activity_vs_gauge_1, mRowDailyBrokProfile.getString("gauge1"));
			values.put(R.string.activity_vs_gauge_2, mRowDailyBrokProfile.getString("gauge2"));
			values.put(R.string.activity_vs_gauge_3, mRowDailyBrokProfile.getString("gauge3"));
			values.put(R.string.activity_vs_gauge_4, mRowDailyBrokProfile.getString("gauge4"));
			
			// A new adapter is built on each selection, replacing the rows of the previous
			// profile.
			mRecyclerViewVitalSigns.setAdapter(new VitalSignsDataAdapter(getApplicationContext(), values));
		}
		
		/**
		 * When the selection is cleared, mRowDailyBrokProfile keeps the last selected profile.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}
