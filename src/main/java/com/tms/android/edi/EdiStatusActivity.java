/*
 * Shows one EDI status record as tabbed fragments in a ViewPager. It reads the status from
 * "edi_data" and the order from "data", and stores both in static fields that other classes can
 * read. Search mode is set by the presence of a "searchMode" extra. It cuts the tabs to Status and
 * EDI Info and swaps the menu so that advanced search collects field values from those two
 * fragments and opens EdiStatusSearchActivity. The raw-data menu item downloads the record's raw
 * data with errors and opens EdiRawDataActivity.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.tabs.TabLayout;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderGeneralFragment;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.models.RowOrders;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.EdiRawDataParser;

import java.util.HashMap;

public class EdiStatusActivity extends OrderActivity
{

	public EdiStatusActivity() {}

	public final String functionalArea = "E";

	@BindView(R.id.view_pager)
	ViewPager mViewPager;

	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * Static fields are shared by every instance; each onCreate overwrites them with the newest
	 * intent's values.
	 */
	public static RowEdiStatus status;
	public static int MODE;
	public RowOrders order;
	private transient SharedPreferences prefs;
	Intent i;
	TableLayout layout;
	boolean searchMode;
	EdiStatusFragment statusFragment;
	OrderGeneralFragment orderGeneralFragment;
	EdiOsdFragment osdFragment;
	EdiInfoFragment eFrag;
	View rootView;

	@BindView(R.id.progressBar)
	ProgressBar pb;
	
	HashMap<Integer, Fragment> fragmentHashMap = new HashMap<Integer, Fragment>();
	
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.activity_view_pager, Boolean.TRUE, "E");
		ButterKnife.bind(this);

		status = (RowEdiStatus) getIntent().getSerializableExtra(
				"edi_data");
		order = (RowOrders) getIntent()
				.getSerializableExtra("data");
		// Publishes the order through OrderActivity's static field, where code outside this class
		// can read it.
		OrderActivity.sRowOrders = order;
		i = getIntent();
		pb.setVisibility(View.GONE);

		// Only the presence of the extra counts, not its value.
		searchMode = i.hasExtra("searchMode");
		// Mode defaults to 2 when the intent does not carry one.
		MODE = i.getIntExtra("mode", 2);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setupViewPager(mViewPager);
		// The pager must already have its adapter so the tabs can be built from its page titles.
		// The listener is added afterwards.
		mTabLayout.setupWithViewPager(mViewPager);

		setupTabChangeListener(mViewPager);
	}

	private void setupViewPager(ViewPager viewPager)
	{
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		statusFragment = new EdiStatusFragment();
		mViewPagerAdapter.addFragment(statusFragment, "Status");
		// Outside search mode the tab order is Status, Orders, OSD, EDI Info (positions 0 to 3).
		// In search mode it is only Status and EDI Info (0 and 1).
		if (!searchMode)
		{
			orderGeneralFragment = new OrderGeneralFragment();
			mViewPagerAdapter.addFragment(orderGeneralFragment, "Orders");
			osdFragment = new EdiOsdFragment();
			mViewPagerAdapter.addFragment(osdFragment, "OSD");
		}
		eFrag = new EdiInfoFragment();
		eFrag.setIsLoadTenderView(false);
		mViewPagerAdapter.addFragment(eFrag, "EDI Info");

		viewPager.setAdapter(mViewPagerAdapter);
	}

	private void setupTabChangeListener(final ViewPager viewPager)
	{
		mTabLayout.setOnTabSelectedListener(
				new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						// Tabs without text are ignored, which also protects the equals call
						// below.
						if (tab.getText() == null) return;
						viewPager.setCurrentItem(tab.getPosition());
						if (tab.getText().equals("Orders")) {
							// The "Orders" tab exists only outside search mode, which is the only
							// case where orderGeneralFragment is created. Its display is refreshed
							// every time the tab is selected.
							orderGeneralFragment.setupDisplay();
						}
					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {
						// Do nothing
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {
						// Do nothing
					}
				});
    }

	@Override
	protected void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		if ((order) != null)
		{
			// The order is saved under the "order" key, and only when one is present.
			b.putSerializable("order", order);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Search mode offers only the search action; otherwise the EDI status menu, with raw data,
		// is used.
		if (searchMode)
			inflater.inflate(com.tms.android.R.menu.search_only, menu);
		else
			inflater.inflate(com.tms.android.R.menu.edi_status, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == com.tms.android.R.id.menu_rawdata)
		{
			getEdiRawData();
		}
		else if (itemId == com.tms.android.R.id.menu_search)
		{
			performAdvancedSearch();
		}
		return true;
	}

	private void performAdvancedSearch()
	{
		HashMap<String, String> searchParams = new HashMap<String, String>();

		// Get search parameters
		if (statusFragment != null && statusFragment.getLayout() != null)
		{
			searchParams.putAll(LmeUtil.getSearchValuesAsMap(statusFragment
					.getLayout()));
		}
		if (eFrag != null && eFrag.getLayout() != null)
		{
			// These values are added after the status fragment's, so on a shared key the EDI Info
			// value wins.
			searchParams.putAll(LmeUtil.getSearchValuesAsMap(eFrag.getLayout()));
		}

		Intent intent = new Intent();
		HashMap<String, String> requestParams = RowEdiStatus
				.buildSearchXml(searchParams, getResources());
		intent.setClass(getApplicationContext(),
				EdiStatusSearchActivity.class);
		intent.putExtra("params", requestParams);
		
		// Both fragments' static instances are cleared before the search screen starts.
		EdiStatusFragment.clearInstance();
		EdiInfoFragment.clearInstance();
		startActivity(intent);
	}

	public void getEdiRawData() {
		Thread t = new Thread() {
            @Override
            public void run() {
    			try {
    				GetRawDataTask getRawDataTask = new GetRawDataTask();
    				getRawDataTask.execute();

                } catch (Exception e) {
    				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve raw data");
    				e.printStackTrace();    	        
                }
            }
        };
        t.start();
	}

	private class GetRawDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
            // The id comes from the static status set in onCreate. A failed request or a parse
            // error is only logged.
            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/" + status.getString("id") + "/rawDataWithErrors", null);
            if (!request.isBodyEmpty()) {  
    			EdiRawDataParser parser = new EdiRawDataParser();
    			// Only the first parsed row is used.
    			final TableRow rawData = parser.parseDataSet(request.body()).get(0);
    			
    			// The Handler was created with the activity on the main thread, so the post runs
    			// startActivity on that thread.
    			handler.post( new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
            			intent.setClass(getApplicationContext(), EdiRawDataActivity.class);
            			intent.putExtra("edi_data", rawData);
            			startActivity(intent);
                    }
                }); 
            }
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve raw data");
				e.printStackTrace();
			}
			// Always null; the task has no onPostExecute and only acts through the posted
			// Runnable.
			return null;
		}
	}
}
