package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.tms.android.R;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.OrderParser;
import com.tms.android.report.PdfUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Order screen for a customer, one tab per fragment. MODE and sRowOrders are static, so they are
 * shared by every instance and survive this one. MODE is 0 add, 1 edit, 2 view, 3 search.
 */
public class CustomerOrderActivity extends LmeUserActivity
{
	final public String functionalArea = "D";
	private OrderCustomerFragment mOrderCustomerFragment;
	private OrderCustRatingFragment mOrderRatingFragment;
	protected StopsListFragment mStopsListFragment;
	private ViewPagerAdapter mViewPagerAdapter;

	// request code for the other charges list
	private static final int OC_REQUEST = 0;

	// Mode: 0 = add, 1 = edit, 2 = view, 3 = search
	static int MODE = 0;
	/**
	 * Drives which toolbar items onCreateOptionsMenu shows. Add mode forces it true there.
	 */
	private boolean mEditMode;

	// layout items
	@BindView(com.tms.android.mcleod2015.R.id.view_pager) ViewPager mViewPager;
	@BindView(R.id.fab) FloatingActionButton mFloatingActionButton;

	// variable declarations
	public static RowOrders sRowOrders;
	// shown while waiting for the server
	private ProgressDialog mProgressDialog;

	/**
	 * Written by the send thread before it posts the runnable that reads it.
	 */
	private static boolean sUpdateSuccess;

	/**
	 * Created at class load on the loading thread's looper. Worker threads post all UI work
	 * through it.
	 */
	private static final Handler sHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_action, true, functionalArea);
		ButterKnife.bind(this);

		//Reset MODE
		MODE = getIntent().getIntExtra("mode", 0);

		// Hidden until the stops tab is selected in add mode.
		mFloatingActionButton.setVisibility(View.GONE);

		// setup the viewpager with the fragments
		setupViewPager(mViewPager);

		mTabLayout.setupWithViewPager(mViewPager);

		setupTabChangeListener(mViewPager);

		// Cleared here because onRestoreInstanceState runs after onCreate and refills it from the
		// saved bundle only while it is null.
		sRowOrders = null;

		// get the data for the new order
		if(MODE == 0){
			// Only add mode fetches server defaults. The task then switches the screen to edit
			// mode.
			new GetDefaultOrderTask().execute();
		}
	}

	/**
	 * Setup view pager with our fragments that are used.
	 * @param viewPager
	 */
	private void setupViewPager(ViewPager viewPager){
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		mOrderCustomerFragment = new OrderCustomerFragment();
		mViewPagerAdapter.addFragment(mOrderCustomerFragment,
				getString(R.string.activity_general_general_title));

		// Tabs are General, Stops, Rating, Movements. Search has no Stops tab, and Movements
		// appears only for existing orders (MODE 1 or 2), so tab positions vary by mode.
		if(MODE != 3) {
			mStopsListFragment = new StopsListFragment();
			mViewPagerAdapter.addFragment(mStopsListFragment, getString(R.string.activity_order_stops_list_title));
		}

		mOrderRatingFragment = new OrderCustRatingFragment();
		mViewPagerAdapter.addFragment(mOrderRatingFragment,
				getString(R.string.activity_order_rating_title));

		if(MODE != 3 && MODE != 0) {
			mViewPagerAdapter.addFragment(new MovementsListFragment(),
					getString(R.string.activity_order_movements_list_title));
		}

		viewPager.setAdapter(mViewPagerAdapter);
	}

	/**
	 * Set up the tab change listener so we can show and hide the FAB for adding
	 * a new stop.  Display that button only when the Stops List fragment is displayed
	 * in add mode.
	 * @param viewPager
	 */
	private void setupTabChangeListener(final ViewPager viewPager){
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			// this handler does not currently handle a reselected event from the
			// tabSelectListener.
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getText() == null) {
					// The tab hasn't been setup yet (called from its onCreate
					// method).  Ignore processing.
					return;
				}
				viewPager.setCurrentItem(tab.getPosition());

				// Matched by title rather than position because the tab set depends on MODE.
				if(tab.getText().toString().equals(getString(R.string.activity_order_stops_list_title))){
					// toggle the FAB based on what mode we're in
					if(MODE == 0){
						mFloatingActionButton.show();

						// The listener is replaced on each selection. It uses the selected tab's
						// position to find the stops fragment.
						mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								((StopsListFragment) mViewPagerAdapter.getItem(tab.getPosition())).addStop();
							}
						});
					}else{
						mFloatingActionButton.hide();
					}
				}else{
					mFloatingActionButton.hide();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Setup the toolbar with proper actions.
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// set up the options menu
		getMenuInflater().inflate(R.menu.order, menu);
		// first check the permissions
		if (MODE != 3) {
			// add mode starts in edit mode
			if (MODE == 0)
				mEditMode = true;
			// Loop through the toolbar options and hide the ones that don't apply.
			for (int idx = 0; idx < menu.size(); idx++) {
				switch (menu.getItem(idx).getItemId()) {
					case R.id.menu_advanced_search:
						menu.getItem(idx).setVisible(false);
						break;
					case R.id.menu_edit:
						// Hidden while editing, or when the metadata denies the add action on
						// order entry.
						if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder", "toolbar:addAction"))
							menu.getItem(idx).setVisible(false);
						break;
					case R.id.menu_send:
						if (!mEditMode)
							menu.getItem(idx).setVisible(false);
						break;
					case R.id.menu_callins:
						if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin"))
							menu.getItem(idx).setVisible(false);
						break;
					case R.id.menu_cancel:
						if (!mEditMode)
							menu.getItem(idx).setVisible(false);
						break;
					case R.id.menu_images:
						if (mEditMode || !ContextWrapper.META.hasImagingPerms("orders"))
							menu.getItem(idx).setVisible(false);
						break;
					case R.id.menu_del_receipt:
						if (mEditMode || !ContextWrapper.META.isAllowed(
								"com.tms.client.loadmaster.dsp.EntryOrder",
								"Action - Delivery Receipt"))
							menu.getItem(idx).setVisible(false);
						break;
					default:
						break;
				}
			}
		} else {
			// just remove all the menu items for now.
			menu.setGroupVisible(R.id.menuGroup_main, false);
		}

		return true;
	}

	/**
	 * Handle the toolbar click events.
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent;
		// Assumes the intent has extras. The "data" extra is replaced after defaults load, after a
		// successful save and after other charges return, so it holds the latest order. It may be
		// null in add mode before the defaults arrive.
		RowOrders r = (RowOrders) getIntent().getExtras().getSerializable("data");
		switch (item.getItemId()) {
			case R.id.menu_advanced_search:
				performSearch();
				break;
			case R.id.menu_other_charges:
				intent = new Intent(CustomerOrderActivity.this, OrderOtherChargeListActivity.class);
				intent.putExtra("mode", MODE);
				intent.putExtra("order", r);
				startActivityForResult(intent, OC_REQUEST);
				break;
			case R.id.menu_edit:
				// Set before changeEditMode so it stays 1 there and the fragments switch to edit
				// layouts.
				MODE = 1;
				changeEditMode(true);
				break;
			case R.id.menu_images:
				intent = new Intent();
				intent.setClass(this, ImagesListActivity.class);
				intent.putExtra("type", "O");
				intent.putExtra("functionalArea", functionalArea);
				if (r != null)
					intent.putExtra("id", r.getString("id"));
				startActivity(intent);
				break;
			case R.id.menu_callins:
				intent = new Intent();
				intent.setClass(this, CallinListActivity.class);
				if (r != null) {
					String[] params = new String[2];
					params[0] = "O";
					params[1] = r.getString("id");
					intent.putExtra("params", params);
				}
				startActivity(intent);
				break;
			case R.id.menu_cancel:
				// ask the user to confirm discarding the changes
				cancelEdit();
				break;
			case R.id.menu_send:
				// send the order update
				sendUpdateRequest();
				break;
			case R.id.menu_del_receipt:
				if (r != null)
					getDeliveryReceipt(r.getString("id"));
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * search for an order based on a set of parameters
	 */
	private void performSearch() {
		HashMap<String, String> params = new HashMap<>();
		// Assumes the customer fragment already has a layout. The rating fragment is included only
		// once its layout exists.
		params.putAll(LmeUtil.getSearchValuesAsMap(mOrderCustomerFragment.getLayout()));
		if (mOrderRatingFragment != null
				&& mOrderRatingFragment.getLayout() != null) {
			params.putAll(LmeUtil.getSearchValuesAsMap(mOrderRatingFragment.getLayout()));
		}

		Intent intent = new Intent();
		HashMap<String, String> activeSearchXml = RowOrders.buildSearchXml(this, params);
		intent.setClass(this, OrderSearchActivity.class);
		intent.putExtra("params", activeSearchXml);
		// Static fragment state is cleared on every exit path: search, back and discard.
		OrderCustomerFragment.clearInstance();
		OrderCustRatingFragment.clearInstance();
		startActivity(intent);
	}

	private void getDeliveryReceipt(String orderId){
		// For orderId "1234" the path is "/orders/1234/deliveryReceipt".
		final StringBuilder receiptUrl = new StringBuilder()
				.append("/orders")
				.append("/")
				.append(orderId)
				.append("/deliveryReceipt");

		mProgressBar.setVisibility(View.VISIBLE);

		// Network work runs off the main thread. UI updates go back through sHandler.
		new Thread(){
			public void run() {
				Uri uri = null;
				try {
					uri = TmsHttpRequest.getFileToUri(
							getApplicationContext(),
							receiptUrl.toString(),
							null,
							"pdf");
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get file: "
							+ receiptUrl.toString(), e);
					Util.showDialogError(
							getApplicationContext(),
							"Unable to get delivery receipt."
					);
				}

				if (uri != null) {
					final Uri u = uri;
					// The PDF opens 500 ms later, while the dismiss below is posted with no delay.
					// The progress bar is therefore hidden first.
					sHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PdfUtil pdfU = new PdfUtil(CustomerOrderActivity.this);
							pdfU.displayPDF(u);
						}
					}, 500);
				}

				sHandler.post(new DismissProgressRunnable());
			}
		}.start();
	}

	class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Override the backpress so that we can clear the OrderCustomer and OrderCustRating
	 * Takes the user back to the customer menu unless adding or editing
	 */
	@Override
	public void onBackPressed(){
		// Add and edit modes go through the discard dialog instead of leaving directly.
		if(MODE == 0 ||
				MODE == 1) {
			cancelEdit();
		}else{
			OrderCustomerFragment.clearInstance();
			OrderCustRatingFragment.clearInstance();
			super.onBackPressed();
			// After the normal back handling, returns to the customer menu, clearing activities
			// above it.
			Intent homePage = new Intent(this, CustomerMenuActivity.class);
			homePage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homePage);
			finish();
		}
	}

	/**
	 * Cancel edit mode if user decides not save the data
	 */
	private void cancelEdit(){
		// build a 'are you sure' style dialog
		AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		adb.setMessage(getResources().getString(R.string.cancel_message));
		adb.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Discarding an edit returns to view mode and redisplays the fragments.
						// Discarding an add closes the screen.
						if(MODE == 1){
							changeEditMode(false);
							setupDisplay();
						}else if(MODE == 0){
							OrderCustomerFragment.clearInstance();
							OrderCustRatingFragment.clearInstance();
							finish();
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.show();
	}

	/**
	 * Call setupDisplay on OrderCustomer and OrderCustRating fragments
	 */
	private void setupDisplay() {
		// Each fragment is refreshed only once it is attached or has a layout. The stops fragment
		// is absent in search mode.
		if (mOrderCustomerFragment.isAdded()) {
			mOrderCustomerFragment.setupDisplay();
		}
		if (mOrderRatingFragment != null && mOrderRatingFragment.getLayout() != null) {
			mOrderRatingFragment.setupDisplay();
		}
		if (mStopsListFragment != null){
			mStopsListFragment.setupDisplay();
		}
	}

	/**
	 * Change the mode of the fragments, based on Edit or View
	 * @param editMode
	 */
	private void changeEditMode(boolean editMode) {
		// Only 2 with true becomes 1, and 1 with false becomes 2. Modes 0 and 3 are left
		// unchanged, so callers in add mode set MODE themselves.
		mEditMode = editMode;

		if (MODE == 2 && editMode)
			MODE = 1;
		else if (MODE == 1 && !mEditMode)
			MODE = 2;

		// Rebuilds the toolbar so onCreateOptionsMenu re-reads mEditMode.
		ActivityCompat.invalidateOptionsMenu(this);

		// Reset & Fill the active fragment in View Mode
		if (MODE == 2) {
			mOrderCustomerFragment.setupDisplay();
			if (mOrderRatingFragment.isAdded()) {
				mOrderRatingFragment.setupDisplay();
			}
		} else if (MODE == 3){
			mOrderCustomerFragment.setupSearch();
			if (mOrderRatingFragment.isAdded()) {
				mOrderRatingFragment.setupSearch();
			}
		} else {
			mOrderCustomerFragment.setupEdit();
			if (mOrderRatingFragment.isAdded()) {
				mOrderRatingFragment.setupEdit();
			}
		}

		// Make sure the Stops Fragment has the correct mode at all times
		StopsListFragment.MODE = MODE;
	}

	/**
	 * Send the data update to the server.
	 */
	private void sendUpdateRequest() {
		if (dataHasErrors()) {
			// don't send the update if there's any unresolved errors
			return;
		}

		mProgressDialog = ProgressDialog.show(this, "", "Updating order...");
		RowUsers loggedInUser;

		// Requires a "currentUser" child row. Its type_number becomes the order's customer_id.
		loggedInUser = (RowUsers) ContextWrapper.META.getChildRows().get("currentUser");
		String customerId = loggedInUser.getString("type_number", null);

		// get the xml that represents the fields to be updated
		// clean up our data a bit
		sRowOrders.setString("collection_method", "T"); // we need to force this!
		sRowOrders.setString("customer_id", customerId); // need to force this too!
		// Built on the main thread before the worker starts, so the request carries the values as
		// of this moment.
		final String xml = sRowOrders.getUpdateXml();

		// send the xml to the server to be saved.
		new Thread() {
			public void run() {
				try {
					HttpRequest httpRequest;

					// if mode == 0 then this is a new order and handle accordingly
					if (MODE == 0) {
						httpRequest = TmsHttpRequest.put(getApplicationContext(),
								"/orders/create", xml);

					} else {
						httpRequest = TmsHttpRequest.put(getApplicationContext(),
								"/orders/update", xml);
					}

					// An empty body counts as failure whatever the status code.
					if (!httpRequest.isBodyEmpty()) {
						if (httpRequest.code() < 400){
							List<RowOrders> list = new OrderParser(OrderParser.ORDER_DETAIL).parseDataSet(httpRequest.body());
							// Parse updated values and place into Global RowOrders in order to update it
							if (list.size() > 0){
								sRowOrders = list.get(0);

								// Refreshes the intent so toolbar actions use the saved order.
								getIntent().putExtra("data", list.get(0));
							}
							sUpdateSuccess = true;
						} else{
							sUpdateSuccess = false;
							final String message = httpRequest.body();

							// Posted with a delay so the toast appears after the progress dialog
							// is dismissed.
							sHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CustomerOrderActivity.this, TmsHttpRequest.cleanErrorResponse(message), Toast.LENGTH_LONG).show();
								}
							}, 500);
						}
					} else {
						sUpdateSuccess = false;
					}
				} catch (Exception e2) {
					sUpdateSuccess = false;
					Log.e(Util.getTag(getApplicationContext()), "Unable to reload order data due to " + e2.getMessage());
					sHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CustomerOrderActivity.this, "Unable to reload order data. Please requery the order manually.", Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}

				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread after every attempt, successful or not.
						mProgressDialog.dismiss();

							// changeEditMode(false) leaves MODE at 0 for a new order, so the add
							// branch below still runs and then sets view mode.
							if(sUpdateSuccess) {
								// update succeeded. Turn off edit mode
								changeEditMode(false);

								// this updated data is correct and the fields should be updated to reflect
								// the changes.
								if (MODE == 0) {
									// switch the new order to view mode
									MODE = 2;
									Toast.makeText(CustomerOrderActivity.this, "Order added successfully.", Toast.LENGTH_SHORT).show();
									mViewPagerAdapter.notifyDataSetChanged();
									setupDisplay();
								} else {
									MODE = 2;
								}
							}
						}
				});
			}
		}.start();
	}

	/**
	 * Asynctask to get the default information and put it in the proper fragments.
	 */
	private class GetDefaultOrderTask extends AsyncTask<String, Void, Void>{

		/**
		 * Runs on the main thread before doInBackground. The dialog is dismissed in onPostExecute.
		 */
		@Override
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(CustomerOrderActivity.this, "",
					"Getting default order information...");
		}

		@Override
		protected Void doInBackground(String... params) {
			HashMap<String, String> configParams = new HashMap<>();
			// execute() is called with no arguments, so recurringOrderId is sent only when one is
			// passed.
			if (params.length > 0)
				configParams.put("recurringOrderId", params[0]);
			try{
				HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(),
						"/orders/new", configParams);

				// An empty body or a status of 400 or above leaves sRowOrders null, and
				// onPostExecute then shows the failure toast.
				if (!httpRequest.isBodyEmpty() && httpRequest.code() < 400) {
					List<RowOrders> list = new OrderParser(OrderParser.ORDER_DETAIL).parseDataSet(httpRequest.body());

					if (list.size() > 0) {
						sRowOrders = list.get(0);
						getIntent().putExtra("data", sRowOrders);
					}
				}
			}catch(Exception x){
				Log.e(Util.getTag(getApplicationContext()), "Could not get default order.");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids){
			mProgressDialog.dismiss();
			// With MODE 0, changeEditMode(true) keeps add mode, sets mEditMode, rebuilds the menu
			// and puts the fragments into edit layouts.
			if (sRowOrders != null) {
				setupDisplay();

				// Go directly to edit mode for order add
				changeEditMode(true);
			} else {
				Toast.makeText(CustomerOrderActivity.this, "Could not get default order values.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
			case OC_REQUEST:
				if (resultCode == RESULT_OK){
					// On RESULT_OK, assumes the result intent and sRowOrders are both non-null.
					List results = (List) data.getSerializableExtra("result");

					sRowOrders.getChildRows().put("otherCharges", results);
					getIntent().putExtra("data", sRowOrders);

					if (mOrderRatingFragment != null)
						mOrderRatingFragment.recalculateTotals();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Returns false only when every present fragment reports no errors. If both fragments are null
	 * it returns true, and the update is not sent.
	 */
	private boolean dataHasErrors() {
		if ((mOrderCustomerFragment != null
						&& mOrderRatingFragment == null
						&& !mOrderCustomerFragment.dataHasErrors())
				|| (mOrderCustomerFragment == null
						&& mOrderRatingFragment != null
						&& !mOrderRatingFragment.dataHasErrors(MODE))
				|| (mOrderCustomerFragment != null
						&& mOrderRatingFragment != null
						&& !mOrderCustomerFragment.dataHasErrors()
						&& !mOrderRatingFragment.dataHasErrors(MODE))) {
			return false;
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once an order has loaded.
		if (sRowOrders != null) {
			outState.putSerializable("order", sRowOrders);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Never replaces an order that is already in the static field.
		if (sRowOrders == null && savedInstanceState.containsKey("order")) {
			sRowOrders = (RowOrders) savedInstanceState.getSerializable("order");
		}
	}
}
