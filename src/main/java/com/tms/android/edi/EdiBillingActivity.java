/*
 * Shows one EDI billing record as tabbed fragments and lets the user view, add, update, search,
 * open other charges or fetch raw data. The record and the current mode are held in the static
 * fields bill and MODE. onCreate loads both from the launching intent and builds the pager. Tab
 * selection and menu actions then go through changeEditMode, which moves MODE between update and
 * view and tells each attached fragment to display, edit or add. Saving runs UpdateEdiBillTask off
 * the UI thread; it sends XML to create or update, replaces bill with the parsed reply and posts
 * the switch back to view mode to the main thread.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.tabs.TabLayout;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.EdiBillingParser;
import com.tms.android.parsers.EdiRawDataParser;

import java.util.HashMap;
import java.util.List;

public class EdiBillingActivity extends LmeUserActivity {
	public final String functionalArea = "E";
	/**
	 * Static, so every instance of this activity and both nested tasks share one record; opening
	 * another billing screen overwrites it.
	 */
	public static RowEdiBilling bill;
	@BindView(R.id.view_pager)
	ViewPager mViewPager;

	EdiBillingGeneralFragment generalFragment;
	EdiBillingEdiInfoFragment ediInfoFragment;
	EdiBillingRatingFragment ratingFragment;

	EdiBillingEdiStopFragment ediStopFragment;

	@BindView(R.id.progressBar)
	ProgressBar pb;
	Intent activityIntent;
	ProgressDialog mProgressDialog;

	HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

	Handler handler = new Handler();

	// 0 = add, 1 = update, 2 = view, 3 = search results
	public static int MODE;

	TableLayout layout;
	View rootView;

	/**
	 * Request code for the other-charges screen, matched again in onActivityResult.
	 */
	public static final int OC_REQUEST = 1;
	private Handler toastHandler = new Handler();

	private transient SharedPreferences prefs;
	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * Drives which menu items are shown. changeEditMode sets it, and onCreateOptionsMenu forces it
	 * to true in add mode.
	 */
	boolean mEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(com.tms.android.R.string.edi_billing_title);
		setContentView(com.tms.android.R.layout.activity_view_pager, true, functionalArea);
		ButterKnife.bind(this);

		bill = (RowEdiBilling) getIntent().getSerializableExtra("edi_data");
		activityIntent = this.getIntent();
		pb.setVisibility(View.GONE);
		// A missing "mode" extra defaults to 2, which is view mode.
		MODE = activityIntent.getIntExtra("mode", 2);
		// Add mode discards any incoming record and uses a fresh one with default values. It is
		// written back under "edi_data" so later reads of the intent see the new record.
		if (MODE == 0) {
			bill = new RowEdiBilling();
			bill.setDefaultValues();
			getIntent().putExtra("edi_data", bill);
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setupViewPager(mViewPager);

		mTabLayout.setupWithViewPager(mViewPager);
		setupTabChangeListener(mViewPager);
	}

	private void setupViewPager(ViewPager viewPager) {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		generalFragment = new EdiBillingGeneralFragment();
		mViewPagerAdapter.addFragment(generalFragment, "General");

		// The Stops tab is added only for inbound records ("direction" is "I"; a missing value
		// counts as "O") that have a stop list. Its title carries the count: three stops gives
		// "Stops(3)". Without this tab, ediStopFragment stays null, which is why every use of it
		// is null-checked.
		if (bill != null && bill.getString("direction", "O").equals("I") && bill.getEdiStops() != null) {
			ediStopFragment = new EdiBillingEdiStopFragment();
			ediStopFragment.setContext(getApplicationContext());
			mViewPagerAdapter.addFragment(ediStopFragment, "Stops(" + bill.getEdiStops().size() + ")");
		}

		ratingFragment = new EdiBillingRatingFragment();
		ratingFragment.setContext(getApplicationContext());
		mViewPagerAdapter.addFragment(ratingFragment, "Rating");

		ediInfoFragment = new EdiBillingEdiInfoFragment();
		mViewPagerAdapter.addFragment(ediInfoFragment, "EDI");

		viewPager.setAdapter(mViewPagerAdapter);
	}

	private void setupTabChangeListener(final ViewPager viewPager) {
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tabs without text are ignored entirely.
				if (tab.getText() == null) {
					return;
				}
				
				viewPager.setCurrentItem(tab.getPosition());
				
				// The Rating tab is redrawn only when the launching intent marks has_order_info as
				// "Y".
				String hasOrder = activityIntent.getStringExtra("has_order_info");
				if (!Util.isEmptyString(hasOrder) && hasOrder.equals("Y")
						&& tab.getText().equals("Rating")) {
					ratingFragment.setupDisplay();
				}
				
				// Every tab switch reapplies the edit state that MODE implies. changeEditMode only
				// touches fragments that are attached, so this lets fragments that became attached
				// through the new selection be set up too.
				if (MODE == 1 || MODE == 0) {
					changeEditMode(true);
				} else {
					changeEditMode(false);
				}
				
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/*
	 * Hookup menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.tms.android.R.menu.edi_billing, menu);

		
		// Search-results mode hides the whole main menu group.
		if (MODE == 3) {
			menu.setGroupVisible(com.tms.android.R.id.menuGroup_edibilling_main, false);
		} else {
			if (MODE == 0) {
				mEditMode = true;
			}

			// In edit mode cancel and send are shown and update and raw data are hidden; view mode
			// does the reverse. Advanced search is always hidden here.
			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
					case com.tms.android.R.id.menu_cancel:
						if (!mEditMode)
							menu.getItem(i).setVisible(false);
						break;
					case com.tms.android.R.id.menu_update:
						if (mEditMode) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case com.tms.android.R.id.menu_advanced_search:
						menu.getItem(i).setVisible(false);
						break;
					case com.tms.android.R.id.menu_send:
						if (!mEditMode)
							menu.getItem(i).setVisible(false);
						break;
					case com.tms.android.R.id.menu_rawdata:
						if (mEditMode)
							menu.getItem(i).setVisible(false);
						break;
				}
			}
		}

		return true;
	}

	protected void changeEditMode(boolean value) {
		mEditMode = value;

		// Only the view↔update transition happens here; add (0) and search (3) are kept. For
		// example, MODE 0 with value false stays 0 and takes the setupAdd branch below.
		if (MODE == 2 && mEditMode) {
			MODE = 1;
		} else if (MODE == 1 && !mEditMode) {
			MODE = 2;
		}
		// Rebuilds the menu so onCreateOptionsMenu sees the new mEditMode.
		ActivityCompat.invalidateOptionsMenu(this);

		// toggle the Edit mode so fragments can enable/disable themselves
		if (MODE == 1) {
			generalFragment.setupEdit();

			if (generalFragment != null && generalFragment.isAdded()) {
				generalFragment.setupEdit();
			}

			if (ratingFragment != null && ratingFragment.isAdded()) {
				ratingFragment.setupEdit();
			}

			if (ediInfoFragment != null && ediInfoFragment.isAdded()) {
				// The EDI info fragment is set up for display first and then for editing.
				ediInfoFragment.setupDisplay();
				ediInfoFragment.setupEdit();
			}
			
			// The stop fragment is touched only in update mode; setupDisplay and the add branch
			// leave it alone.
			if (ediStopFragment != null && ediStopFragment.isAdded()) {
				ediStopFragment.setupEdit();
			}

		} else if (MODE == 2) {
			setupDisplay();
		} else if (MODE == 0) {
			if (generalFragment != null && generalFragment.isAdded()) {
				generalFragment.setupAdd();
			}

			if (ratingFragment != null && ratingFragment.isAdded()) {
				ratingFragment.setupAdd();
			}

			if (ediInfoFragment != null && ediInfoFragment.isAdded()) {
				ediInfoFragment.setupAdd();
			}
		}
	}

	/**
	 * @param item
	 * 
	 *            Handle clicks on the menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection returns true, including ids not listed here.
		switch (item.getItemId()) {
			case com.tms.android.R.id.menu_update:
				enableUpdate();
				break;
			case com.tms.android.R.id.menu_send:
				saveRecord();
				break;
			case com.tms.android.R.id.menu_cancel:
				cancelEdit();
				break;
			case com.tms.android.R.id.menu_advanced_search:
				performAdvancedSearch();
				break;
			case com.tms.android.R.id.menu_rawdata:
				GetRawDataTask getRawDataTask = new GetRawDataTask();
				getRawDataTask.execute();
				break;
			case com.tms.android.R.id.menu_edibilling_oc:
				startOcActivity();
				break;
		}

		return true;
	}

	protected void startOcActivity() {
		Intent intent = new Intent();
		intent.setClass(this, OtherChargeEdiListActivity.class);
		// The other-charges screen receives the current record and mode; its list comes back
		// through onActivityResult.
		intent.putExtra("edi_billing", bill);
		intent.putExtra("mode", MODE);
		startActivityForResult(intent, OC_REQUEST);
	}

	/*
	 * Make all fields not editable. When user clicks "Edit", make editable.
	 */
	protected void setupDisplay() {
		if (generalFragment != null && generalFragment.isAdded()) {
			generalFragment.setupDisplay();
		}

		if (ratingFragment != null && ratingFragment.isAdded()) {
			ratingFragment.setupDisplay();
		}

		if (ediInfoFragment != null && ediInfoFragment.isAdded()) {
			ediInfoFragment.setupDisplay();
		}
	}

	/*
	 * Cancel was clicked, switch back to View Mode
	 */
	protected void cancelEdit() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
		alertBuilder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));
		alertBuilder.setCancelable(true)
				.setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Discard returns to view mode when updating, or clears the fragments'
						// static instances and closes when adding. In any other mode it does
						// nothing.
						if (MODE == 1) {
							changeEditMode(false);
							setupDisplay();
						} else if (MODE == 0) {
							EdiBillingGeneralFragment.clearInstance();
							EdiBillingRatingFragment.clearInstance();
							EdiBillingEdiInfoFragment.clearInstance();
							finish();
						}
					}
				})
				.setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		alertBuilder.show();
	}

	private void saveRecord() {
		// Saving only works in add or update mode. Otherwise a dialog appears, and its OK button
		// closes the activity.
		if (MODE == 1 || MODE == 0) {
			// The XML is built on the UI thread from the current bill before the background task
			// starts.
			String xml = bill.getUpdateXml();
			mProgressDialog = ProgressDialog.show(this, "", "Updating EDI Bill...");
			UpdateEdiBillTask uploadTask = new UpdateEdiBillTask();
			uploadTask.execute(xml);
		} else {
			toastHandler.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(EdiBillingActivity.this).setMessage("Message not in update mode, no changes applied")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).show();
				}
			});
		}
	}

	/*
	 * Switch into update mode so the fields become editable
	 */
	private void enableUpdate() {
		MODE = 1;
		// Storing the mode in the intent means onCreate reads update mode if the activity is
		// recreated.
		activityIntent.putExtra("mode", MODE);
		changeEditMode(true);
	}

	private void performAdvancedSearch() {
		HashMap<String, String> layoutData = new HashMap<>();
		// MODE stays 3 after the search screen starts. The fields are merged in order general,
		// rating, then EDI info, so for a repeated key the later fragment's value wins.
		MODE = 3;

		if (generalFragment != null && generalFragment.getLayout() != null) {
			layoutData.putAll(LmeUtil.getSearchValuesAsMap(generalFragment.getLayout()));
		}
		if (ratingFragment != null && ratingFragment.getLayout() != null) {
			layoutData.putAll(LmeUtil.getSearchValuesAsMap(ratingFragment.getLayout()));
		}
		if (ediInfoFragment != null && ediInfoFragment.getLayout() != null) {
			layoutData.putAll(LmeUtil.getSearchValuesAsMap(ediInfoFragment.getLayout()));
		}

		Intent callingIntent = new Intent();
		callingIntent.putExtra("mode", MODE);

		HashMap<String, String> params = RowEdiBilling.buildSearchXml(layoutData, getResources());
		callingIntent.setClass(getApplicationContext(), EdiBillingSearchActivity.class);
		callingIntent.putExtra("params", params);
		EdiBillingGeneralFragment.clearInstance();
		EdiBillingRatingFragment.clearInstance();
		EdiBillingEdiInfoFragment.clearInstance();
		startActivity(callingIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned list replaces the record's "other_charge_edi" child rows, and the record is
		// stored back in the intent.
		if (requestCode == OC_REQUEST && resultCode == RESULT_OK) {
			List result = (List) data.getSerializableExtra("result");
			bill.getChildRows().put("other_charge_edi", result);
			getIntent().putExtra("edi_data", bill);

		}
	}

	protected class UpdateEdiBillTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Written on the background thread and read later in the runnable posted to handler.
		 */
		boolean sUpdateSuccess = false;

		@Override
		protected void onPostExecute(Boolean result) {
			// doInBackground always returns null, so this only closes the progress dialog.
			mProgressDialog.dismiss();
		}

		protected Boolean doInBackground(String... args) {
			String xml = args[0];
			// remember the mode before it is switched to view mode on success
			final boolean isCreate = MODE == 0;
			try {
				HttpRequest request;

				if (isCreate) {
					request = TmsHttpRequest.put(getApplicationContext(), "/ediBilling/create", xml);
				} else {
					request = TmsHttpRequest.put(getApplicationContext(), "/ediBilling/update", xml);
				}
				// With an empty body nothing else happens: there is no toast and sUpdateSuccess
				// stays false.
				if (!request.isBodyEmpty()) {
					// Any status below 400 counts as success.
					if (request.code() < 400) {
						List<TableRow> results = new EdiBillingParser(EdiBillingParser.EDI_BILLING_DETAIL).parseDataSet(request.body());
						if (results.size() > 0) {
							bill = (RowEdiBilling) results.get(0);
						}

						getIntent().putExtra("data", results.get(0));
						sUpdateSuccess = true;

						// MODE is set to 2 before the posted changeEditMode(false) runs. A create
						// (MODE 0) therefore becomes 2, changeEditMode leaves it at 2, and the
						// view branch calls setupDisplay.
						MODE = 2;
					} else {
						sUpdateSuccess = false;
						final String message = request.body();
						// The server's error text is cleaned up and shown as a toast on the main
						// thread half a second later.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(EdiBillingActivity.this, TmsHttpRequest.cleanErrorResponse(message), Toast.LENGTH_LONG).show();
							}
						}, 500);
					}

				}
			} catch (Exception ex) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to reload order data due to " + ex.getMessage());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EdiBillingActivity.this, "Unable to reload EDI billing data. Please requery the order manually.", Toast.LENGTH_SHORT).show();
					}
				}, 500);
			}
			// Posted after every attempt, but it acts only when the update succeeded.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sUpdateSuccess) {
						changeEditMode(false);
						// Refreshes the pager so the fragments pick up the replaced record.
						mViewPagerAdapter.notifyDataSetChanged();
						activityIntent.putExtra("edi_data", bill);

						if (isCreate) {
							Toast.makeText(EdiBillingActivity.this, "EDI Bill added successfully.", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EdiBillingActivity.this, "EDI Bill updated successfully.", Toast.LENGTH_SHORT).show();
						}

						setupDisplay();
					}
				}
			});
			return null;
		}
	}

	private class GetRawDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
			// The URL is built from the record's id. Any failure while fetching or parsing is only
			// logged.
			final HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediBilling/" + bill.getString("id") + "/rawDataWithErrors", null);
			if (!request.isBodyEmpty()) {
				EdiRawDataParser parser = new EdiRawDataParser();
				List<TableRow> result = parser.parseDataSet(request.body());
				// Only the first parsed row is passed on to the raw-data screen.
				final TableRow rawData = result.get(0);

				// the activity has to be started from the UI thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent rawDataIntent = new Intent();
						rawDataIntent.setClass(getApplicationContext(), EdiRawDataActivity.class);
						rawDataIntent.putExtra("edi_data", rawData);
						startActivity(rawDataIntent);
					}
				});


			}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve raw data", e);
			}
			return null;
		}
	}
}
