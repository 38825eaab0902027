/*
 * Lets a user dispatch one movement. It shows the movement's tractor, drivers and trailers and one
 * chosen stop, and offers menu actions to clear that stop, cancel the movement, clear or update
 * preassignments, and split or unsplit it. The movement comes in as the "move" intent extra:
 * setupDisplay fills every field from it, and refreshMovementData later stores a fresh copy under
 * the same extra and calls setupDisplay again. Server calls run on worker threads through
 * TmsHttpRequest, and their UI work is posted back through the shared static sHandler, which also
 * dismisses the single mProgressDialog. Dispatch control settings decide which rows are hidden or
 * editable, and customer settings fetched in the background can replace the service failure rules.
 * The caller gets a "result" boolean saying whether the movement changed.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowTractor;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetDispatchActivity extends LmeUserActivity {
	/**
	 * Functional area code handed to the base activity's three-argument setContentView in
	 * onCreate.
	 */
	public final String functionalArea = "D";

	/**
	 * Parses the scheduled arrival text back into dates for the lateness test in isServiceFailure.
	 */
	private DataFormatter mDataFormatter;
	private Bundle mSavedInstanceState;
	/**
	 * These views are injected by ButterKnife.bind in onCreate, so no view field may be used
	 * before that call.
	 */
	@BindView(R.id.movementId)
	CustomEdit editMovementId;
	@BindView(R.id.movementStatus)
	Spinner spinMovementStatus;
	@BindView(com.tms.android.mcleod2015.R.id.tractorId)
	CustomThumbEdit editTractorId;
	@BindView(R.id.driver1Id)
	CustomThumbEdit editDriver1Id;
	@BindView(R.id.driver2Id)
	CustomThumbEdit editDriver2Id;
	@BindView(R.id.trailer1Id)
	CustomThumbEdit editTrailer1Id;
	@BindView(R.id.trailer2Id)
	CustomThumbEdit editTrailer2Id;
	@BindView(R.id.trailer3Id)
	CustomThumbEdit editTrailer3Id;
	@BindView(R.id.locationId)
	CustomEdit editLocationId;
	@BindView(R.id.locationName)
	CustomEdit editLocationName;
	@BindView(R.id.locationAddress)
	GeocodedEdit editLocationAddress;
	@BindView(R.id.locationCsz)
	CustomEdit editLocationCsz;
	/**
	 * The scheduled arrival fields are filled and read as text, while the actual arrival and
	 * departure fields use setDate and getDate.
	 */
	@BindView(R.id.scheduledArrivalEarly)
	CustomDateEdit editScheduledArrivalEarly;
	@BindView(R.id.scheduledArrivalLate)
	CustomDateEdit editScheduledArrivalLate;
	@BindView(R.id.actualArrival)
	CustomDateEdit editActualArrival;
	@BindView(R.id.actualDeparture)
	CustomDateEdit editActualDeparture;
	@BindView(R.id.stopStatus)
	Spinner spinStopStatus;
	@BindView(R.id.stopType)
	CustomEdit editStopType;
	@BindView(R.id.hub)
	CustomEdit editHub;

	/**
	 * The movement being edited. Its tractor, drivers and trailers are the baseline that the
	 * has*Changed methods compare the typed ids against.
	 */
	private RowMovement mRowMovement;
	/**
	 * The stop that clear stop acts on: the next uncleared stop, or the destination stop when
	 * every stop is cleared. isServiceFailure, isLastStop and getCustomerForStop read it without a
	 * null check.
	 */
	private RowStop mRowStop;
	/**
	 * Set by the background thread in getCustomerForStop. While it is null, isServiceFailure uses
	 * only the dispatch control settings.
	 */
	private RowCustomer mRowCustomer;
	/**
	 * Dispatch control singleton. When it is null, onOptionsItemSelected refuses every menu
	 * action.
	 */
	private TableRow mDispatchControl;
	/**
	 * The order that owns mRowStop, found in getCustomerForStop. It is used for the shipper stop
	 * rule and the on-hold check, and stays null until that lookup matches.
	 */
	private RowOrders mRowOrders;
	/**
	 * True only when maximum_trailers is 3. It gates whether trailer 3 is shown, whether it counts
	 * as changed, and whether it is sent to the server.
	 */
	private boolean mShowTrailer3;
	/**
	 * Set by the equipment focus listeners. While true, the dates and hub are locked and the clear
	 * stop menu item is hidden.
	 */
	private boolean mHasEquipmentChanged;
	/**
	 * Sent back to the caller as the "result" extra by onBackPressed, finishOk and the split
	 * result.
	 */
	private boolean mIsMovementChanged;
	/**
	 * These three flags are written by the prompt runnables' setValue and read by cancelMovement
	 * and updatePreassignments.
	 */
	private boolean mLeaveTrailerAssigned;
	private boolean mDeleteEmpties;
	private boolean mOverrideTrailerPreassignment;

	/**
	 * One slot for every progress dialog. Each new show replaces the reference, and
	 * dismissPDRunnable dismisses whatever it refers to when the runnable runs.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so it is shared by every instance. It is created in onCreate on the main thread, so
	 * the no-argument Handler binds to the main looper, and worker threads post their UI work
	 * through it.
	 */
	private static Handler sHandler;

	/**
	 * Yes stamps the current time only into an actual arrival or departure that is still empty,
	 * keeping any time already entered. No changes nothing.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (Util.isEmptyString(editActualArrival.getText().toString())) {
					editActualArrival.setDate(new Date());
				}

				if (Util.isEmptyString(editActualDeparture.getText().toString())) {
					editActualDeparture.setDate(new Date());
				}
			}
		}
	};

	/**
	 * Service incident details from ServiceIncidentActivity, stored in onActivityResult and sent
	 * with the clear stop request. When there is no incident they stay null or false.
	 */
	private String mDelayCode;
	private String mDelayComments;
	private String mCausedByType;
	private String mDriverId;
	private String mPayeeId;
	private String mUserId;
	private String mName;
	private String mTerminalId;
	private boolean mIsCompletedClearing;
	private boolean mIsReportable;
	private boolean mFaultOfCarrierOrDriver;
	/**
	 * Grid whose rows getDispatchControlSettings hides by each view's tag.
	 */
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)
	GridLayout mGridLayout;

	/**
	 * Request codes for startActivityForResult, routed in onActivityResult.
	 */
	public final static int SERVICE_FAILURE_REQUEST_CODE = 5;
	public final static int SPLIT_REQUEST_CODE = 6;
	public final static int SPLIT_STOP_SELECTION_CODE = 7;
	public final static int EDI_REQUEST = 9;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_dispatch, false, functionalArea);
		ButterKnife.bind(this);
		mSavedInstanceState = savedInstanceState;

		// Only the first instance creates the handler. Later instances reuse it.
		if (sHandler == null) {
			sHandler = new Handler();
		}

		mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
		mDataFormatter = new DataFormatter();
		// Movement status is display-only on this screen.
		spinMovementStatus.setEnabled(false);

		// On leaving the tractor field, the change flag is recomputed. If the text is non-empty
		// and differs from the movement's tractor, drivers and suggested trailers are fetched. For
		// example, movement tractor T1 and typed T2 gives setAssignedDrivers("T2"), while retyping
		// T1 fetches nothing.
		editTractorId.setOnFocusChangeListener((view, hasFocus) -> {
		    if (!hasFocus) {
				setEquipmentChanged(hasEquipmentChanged());
		        if (!Util.isEmptyString(editTractorId.getText().toString()) && hasTractorChanged()) {
					setAssignedDrivers(editTractorId.getText().toString());
				}
			}
		});

		// The driver and trailer fields only refresh the change flag when they lose focus.
		editDriver1Id.setOnFocusChangeListener((view, hasFocus) -> {
			if(!hasFocus) {
				setEquipmentChanged(hasEquipmentChanged());
			}
		});

		editDriver2Id.setOnFocusChangeListener((view, hasFocus) -> {
			if(!hasFocus) {
				setEquipmentChanged(hasEquipmentChanged());
			}
		});

		editTrailer1Id.setOnFocusChangeListener((view, hasFocus) -> {
			if(!hasFocus) {
				setEquipmentChanged(hasEquipmentChanged());
			}
		});

		editTrailer2Id.setOnFocusChangeListener((view, hasFocus) -> {
			if(!hasFocus) {
				setEquipmentChanged(hasEquipmentChanged());
			}
		});

		editTrailer3Id.setOnFocusChangeListener((view, hasFocus) -> {
			if(!hasFocus) {
				setEquipmentChanged(hasEquipmentChanged());
			}
		});

		// Picking "Cleared" offers to stamp the current times. mIsCompletedClearing is set by
		// updateStatusToCleared and updateStatusToAvailable before they change the selection in
		// code, and it suppresses the prompt afterwards, as does a movement whose status is "D".
		spinStopStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Matches the displayed text, so this depends on the stop status array containing
				// exactly "Cleared".
				if ("Cleared".equals(parent.getSelectedItem().toString())) {
					if (!mIsCompletedClearing && !"D".equals(mRowMovement.getString("status"))) {
						new AlertDialog.Builder(AssetDispatchActivity.this, R.style.McLeod_Dialogs)
								.setMessage("Would you like to set the actual arrival and departure times to now?")
								.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		setupDisplay();
	}

	/**
	 * Fills every field from the intent's movement. It runs from onCreate and again, posted by
	 * refreshMovementData, after a newer movement has been stored in the intent.
	 */
	private void setupDisplay() {
		mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
		// Runs before the trailer fields are filled, because the mShowTrailer3 it sets decides
		// below whether trailer 3 text is shown.
		getDispatchControlSettings();

		if (mRowMovement != null) {
			spinMovementStatus.setSelection(mRowMovement.getStatusIndex(getResources()));
			editMovementId.setText(mRowMovement.getString("id"));
			if (mRowMovement.getTractor() != null) {
				editTractorId.setText(mRowMovement.getTractor().getId());
			}
			else {
				editTractorId.setText("");
			}

			if (mRowMovement.getDriver1() != null) {
				editDriver1Id.setText(mRowMovement.getDriver1().getId());
			}
			else {
				editDriver1Id.setText("");
			}

			if (mRowMovement.getDriver2() != null) {
				editDriver2Id.setText(mRowMovement.getDriver2().getId());
			}
			else {
				editDriver2Id.setText("");
			}

			if (mRowMovement.getTrailer1() != null) {
				editTrailer1Id.setText(mRowMovement.getTrailer1().getId());
			}
			else {
				editTrailer1Id.setText("");
			}

			if (mRowMovement.getTrailer2() != null) {
				editTrailer2Id.setText(mRowMovement.getTrailer2().getId());
			}
			else {
				editTrailer2Id.setText("");
			}

			if (mRowMovement.getTrailer3() != null && mShowTrailer3) {
				editTrailer3Id.setText(mRowMovement.getTrailer3().getId());
			}
			else {
				editTrailer3Id.setText("");
			}

			// The stop chosen here is the one the clear stop request targets. onCreateOptionsMenu
			// repeats the same choice.
			mRowStop = mRowMovement.getNextUnclearedStop();

			if (mRowStop == null) {
				mRowStop = mRowMovement.getDestinationStop();
			}

			if (mRowStop != null) {
				editLocationId.setText(mRowStop.getString("location_id"));
				editLocationName.setText(mRowStop.getString("location_name"));
				editLocationAddress.setText(mRowStop.getAddr1());
				editLocationCsz.setText(mRowStop.getCityStateZip());
				editHub.setText(mRowStop.getString("hub"));
				editScheduledArrivalEarly.setText(mRowStop.getDateTimeAsString("sched_arrive_early"));
				editScheduledArrivalLate.setText(mRowStop.getDateTimeAsString("sched_arrive_late"));
				editActualArrival.setDate(mRowStop.getDate("actual_arrival"));
				editActualDeparture.setDate(mRowStop.getDate("actual_departure"));
				// Finds the spinner position by matching the stop's status description against the
				// stop_status_no_null array.
				int statusIndex = Arrays.asList(getResources().getStringArray(R.array.stop_status_no_null)).indexOf(
						(mRowStop.getString("__statusDescr")));
				spinStopStatus.setSelection(statusIndex);

				// Once the stop's status is "D", its status spinner cannot be changed.
				if ("D".equals(mRowStop.getString("status"))) {
					spinStopStatus.setEnabled(false);
				}

				editStopType.setText(mRowStop.getString("__typeDescr"));
			}
		}

		// Status "D" locks the hub, dates and equipment. Status "P" locks the equipment, and also
		// the dates and hub when there is no first trailer and this is the destination stop.
		if (mRowMovement != null && "D".equals(mRowMovement.getString("status"))) {
			editHub.setDisplayMode();
			enableDates(false);
			enableEquipmentFields(false);
		}
		else {
			if (mRowMovement != null && "P".equals(mRowMovement.getString("status"))) {
				if (mRowMovement.getTrailer1() == null && isLastStop()) {
					enableDates(false);
					editHub.setDisplayMode();
				}
				enableEquipmentFields(false);
			}
		}

        // Starts the background lookup that later fills mRowOrders and mRowCustomer.
        getCustomerForStop();

		// Menu visibility depends on the fields just filled, so the menu is rebuilt.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	/**
	 * Reads the dispatch control singleton and applies it to the layout. On null it shows a toast
	 * and leaves every row visible and its mode unchanged.
	 */
	private void getDispatchControlSettings() {
		mDispatchControl = RowDispatchControl.getInstance();

		if (mDispatchControl == null) {
			Toast.makeText(this, "Unable to get dispatch control settings.", Toast.LENGTH_SHORT).show();
			return;
		}

		// The missing-key default is true, which makes both driver fields display-only. They are
		// then filled from the tractor record by setAssignedDrivers.
		if (mDispatchControl.getBoolean("driver_assignments", true)) {
			editDriver1Id.setDisplayMode();
			editDriver2Id.setDisplayMode();
		}

		if (mDispatchControl.getInt("maximum_drivers") == 1) {
			LmeUtil.setRowHidden(mGridLayout, editDriver2Id.getTag().toString());
		}

		// Example: 1 hides the trailer 2 and 3 rows, 2 hides trailer 3, and 3 hides nothing and
		// sets mShowTrailer3. Any other value hides nothing and leaves mShowTrailer3 false.
		int maxTrailers = mDispatchControl.getInt("maximum_trailers");
		mShowTrailer3 = maxTrailers == 3;

		if (maxTrailers == 1 || maxTrailers == 2) {
			LmeUtil.setRowHidden(mGridLayout, editTrailer3Id.getTag().toString());
		}

		if (maxTrailers == 1) {
			LmeUtil.setRowHidden(mGridLayout, editTrailer2Id.getTag().toString());
		}
	}

	/**
	 * Decides whether clearing the stop must first go through a service incident. The mode and
	 * grace minutes come from dispatch control, are replaced as a pair by the customer's values
	 * when the customer's mode is non-empty, and default to "N" and 0 when neither exists. Each
	 * exclusion returns false, and then the actual time is compared with the scheduled time plus
	 * grace.
	 */
	private boolean isServiceFailure() {
		boolean serviceFailure = false;
		String serviceFailures = "N";
		int gracePeriod = 0;

		if (mDispatchControl != null) {
			serviceFailures = mDispatchControl.getString("service_failures");
			gracePeriod = mDispatchControl.getInt("grace_period");
		}

		if(mRowCustomer != null && !Util.isEmptyString(mRowCustomer.getString("service_failures"))) {
			serviceFailures = mRowCustomer.getString("service_failures");
			gracePeriod = mRowCustomer.getInt("grace_period");
		}

		String stopType = mRowStop.getString("stop_type");

		if("N".equals(serviceFailures)) {																				// Service failures are disabled
			return serviceFailure;
		}

		if("SP".equals(stopType) || "SD".equals(stopType) || "R".equals(stopType) || stopType.startsWith("V")) {		// Disregard these stop types
			return serviceFailure;
		}

		if(("A".equals(serviceFailures) && mRowOrders != null && mRowStop.getString("id").equals(mRowOrders.getString("shipper_stop_id")))) {
			return serviceFailure;																						// Disregard the order's shipper stop
		}

		if("P".equals(serviceFailures) && mRowStop.isDelivery()) {														// Disregard delivery stops if service failures are set for pickup only
			return serviceFailure;
		}

		if("D".equals(serviceFailures) && mRowStop.isPickup()) {														// Disregard pickup stops if service failures are set for delivery only
			return serviceFailure;
		}

		// The late scheduled time is preferred and the early one is the fallback. Both are parsed
		// from the text shown, so if neither parses, the result is false.
		Date scheduledArriveTime = null;
		if(!Util.isEmptyString(editScheduledArrivalLate.getText().toString())) {
			scheduledArriveTime = mDataFormatter.dateFromDateTimeString(editScheduledArrivalLate.getText().toString());
		} else {
			scheduledArriveTime = mDataFormatter.dateFromDateTimeString(editScheduledArrivalEarly.getText().toString());
		}
		if (scheduledArriveTime == null) {
			return serviceFailure;
		}
		// Example: late 10:00 and grace 30 give an end of 10:30. An arrival at 10:31 is a failure,
		// while exactly 10:30 compares as 0 and is not.
		Calendar cal = Calendar.getInstance();
		cal.setTime(scheduledArriveTime);
		cal.add(Calendar.MINUTE, gracePeriod);
		Date graceEndDateTime = cal.getTime();

		// Actual arrival is checked first and departure only when arrival is empty. With both
		// empty the result is false.
		Date dateToCheck = editActualArrival.getDate();

		if(dateToCheck == null) {
			dateToCheck = editActualDeparture.getDate();
		}

		if(dateToCheck != null && dateToCheck.compareTo(graceEndDateTime) > 0) {
			serviceFailure = true;
		}

		return serviceFailure;
	}

	/**
	 * Runs on a plain thread. It matches the stop's order_id against the movement's orders, keeps
	 * that order in mRowOrders, then fetches the order's customer. With an empty order id, no
	 * matching order or an empty customer id, no request is made and mRowCustomer is left as it
	 * was.
	 */
	private void getCustomerForStop() {
		new Thread() {
			public void run() {
				try {
					String orderId = mRowStop.getString("order_id");
					if (!Util.isEmptyString(orderId)) {
						String customerId = "";

						for(RowOrders order : mRowMovement.getOrders()) {
							if (orderId.equals(order.getString("id"))) {
								mRowOrders = order;
								customerId = order.getString("customer_id");
								break;
							}
						}

						if (!Util.isEmptyString(customerId)) {
							HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/customers/" + customerId, null);

							// A non-OK status or an empty body leaves mRowCustomer unchanged
							// without any message. Only an empty parse result or an exception
							// shows the toast.
							if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
								CustomerParser customerParser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
								List<RowCustomer> customers = customerParser.parseDataSet(request.body());

								if (customers != null && customers.size() > 0) {
									// The first parsed customer is used.
									mRowCustomer = customers.get(0);
								}
								else {
									showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
								}
							}
						}
					}
				}
				catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to get customer details", e);
					showMessageToast("Unable to get customer settings. Customer overrides will be ignored.");
				}
			}
		}.start();
	}

	/**
	 * Posted to the main thread because dispatchMovement calls it from its worker. It marks the
	 * movement's status "D" locally, moves the stop spinner to position 1 and locks the dates and
	 * equipment.
	 */
	private void updateStatusToCleared() {
		sHandler.post(new Runnable() {
			public void run() {
				mRowMovement.put("status", "D");
				mIsCompletedClearing = true;
				spinStopStatus.setSelection(1);
				mIsMovementChanged = true;
				enableDates(false);
				enableEquipmentFields(false);
			}
		});
	}

	/**
	 * mDispatchControl must be non-null, which onOptionsItemSelected ensures before
	 * verifyAndDispatch calls this. It is false while the order is still unknown (mRowOrders
	 * null).
	 */
	private boolean isOrderOnHold() {
		return mDispatchControl.getBoolean("prevent_dsp_hold") && mRowOrders != null && mRowOrders.getBoolean("on_hold");
	}
	
	private void enableDates(boolean isEnabled) {
		if (isEnabled) {
			editActualArrival.setEditMode();
			editActualDeparture.setEditMode();
		}
		else {
			editActualArrival.setDisplayMode();
			editActualDeparture.setDisplayMode();
		}
	}

	/**
	 * Recomputes mShowTrailer3 first. A trailer field only changes mode when the movement already
	 * has that trailer, so an empty trailer slot keeps its current mode either way.
	 */
	private void enableEquipmentFields(boolean isEnabled) {
		mShowTrailer3 = mDispatchControl != null && mDispatchControl.getInt("maximum_trailers") == 3;
		if (isEnabled) {
			editTractorId.setEditMode();
			editDriver1Id.setEditMode();
			editDriver2Id.setEditMode();

			if (mRowMovement.getTrailer1() != null) {
				editTrailer1Id.setEditMode();
			}

			if (mRowMovement.getTrailer2() != null) {
				editTrailer2Id.setEditMode();
			}

			if (mRowMovement.getTrailer3() != null && mShowTrailer3) {
				editTrailer3Id.setEditMode();
			}
		}
		else {
			editTractorId.setDisplayMode();
			editDriver1Id.setDisplayMode();
			editDriver2Id.setDisplayMode();

			if (mRowMovement.getTrailer1() != null) {
				editTrailer1Id.setDisplayMode();
			}

			if (mRowMovement.getTrailer2() != null) {
				editTrailer2Id.setDisplayMode();
			}

			if (mRowMovement.getTrailer3() != null && mShowTrailer3) {
				editTrailer3Id.setDisplayMode();
			}
		}
	}

	/**
	 * The reverse of updateStatusToCleared, run after a cancel: status "A", spinner position 0,
	 * actual dates cleared, and dates and equipment unlocked.
	 */
	private void updateStatusToAvailable() {
		sHandler.post(new Runnable() {
			public void run() {
				mRowMovement.put("status", "A");
				mIsCompletedClearing = true;
				spinStopStatus.setSelection(0);
				mIsMovementChanged = true;
				editActualArrival.setDate(null);
				editActualDeparture.setDate(null);
				enableDates(true);
				enableEquipmentFields(true);
			}
		});
	}

	/**
	 * Every normal exit reports whether the movement changed.
	 */
	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.putExtra("result", mIsMovementChanged);
		setResult(RESULT_OK, in);
		super.onBackPressed();		
	}
	
	/**
	 * Can be called from worker threads because the toast is posted to sHandler. It uses the
	 * application context and appears 500 ms after the call.
	 */
	private void showMessageToast(final String message) {
		sHandler.postDelayed(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}, 500);
	}

	/**
	 * Any result other than RESULT_OK is ignored for every request code, so data is only read
	 * after an OK result.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// Keeps the incident details for the clear stop request, then starts the dispatch that
		// verifyAndDispatch deferred.
		case SERVICE_FAILURE_REQUEST_CODE:
			mDelayCode = data.getStringExtra("code");
			mDelayComments = data.getStringExtra("comments");
			mCausedByType = data.getStringExtra("causedByType");
			mDriverId = data.getStringExtra("driverId");
			mPayeeId = data.getStringExtra("payeeId");
			mUserId = data.getStringExtra("userId");
			mName = data.getStringExtra("name");
			mTerminalId = data.getStringExtra("terminalId");
			// Both flags default to true when the incident screen omits them.
			mIsReportable = data.getBooleanExtra("isReportable", true);
			mFaultOfCarrierOrDriver = data.getBooleanExtra("faultOfCarrierOrDriver", true);
			dispatchMovement();
			break;
		// This screen finishes after any OK split result. The child's result only decides whether
		// the changed flag becomes true.
		case SPLIT_REQUEST_CODE:
			if (data.getBooleanExtra("result", false)) {
				mIsMovementChanged = true;
			}
			Intent in = new Intent();
			in.putExtra("result", mIsMovementChanged);
			setResult(RESULT_OK, in);
			finish();
			break;
		// The screen only finishes when the tender screen reports true. Otherwise it stays open.
		case EDI_REQUEST:
			if (data.getBooleanExtra("result", false)) {
				finishOk("");
			}
			break;
		// The stop picked on the selection screen becomes the split point, and the split screen
		// then returns under SPLIT_REQUEST_CODE.
		case SPLIT_STOP_SELECTION_CODE:
			RowStop stop = (RowStop)data.getSerializableExtra("stop");
			Intent i = new Intent();
			i.setClass(getApplicationContext(), CreateSplitStopActivity.class);
			i.putExtra("splitBeforeStop", stop);
			i.putExtra("move", mRowMovement);
			startActivityForResult(i, SPLIT_REQUEST_CODE);
			break;
		}
	}

	/**
	 * True when any typed equipment id differs from the movement's saved assignment.
	 */
	private boolean hasEquipmentChanged() {
		return hasTractorChanged() || hasDriver1Changed() || hasDriver2Changed() ||
				hasTrailer1Changed() || hasTrailer2Changed() || hasTrailer3Changed();
	}

	/**
	 * Actual dates and hub are editable only while no equipment edit is pending. The menu is
	 * rebuilt because clear stop is hidden while the flag is true.
	 */
	private void setEquipmentChanged(boolean hasEquipmentChanged) {
		mHasEquipmentChanged = hasEquipmentChanged;
		enableDates(!hasEquipmentChanged);

		if (!hasEquipmentChanged) {
			editHub.setEditMode();
		}
		else {
			editHub.setDisplayMode();
		}

		ActivityCompat.invalidateOptionsMenu(this);
	}

	/**
	 * True when either date is missing or departure is not earlier than arrival. For example,
	 * arrival 09:00 and departure 09:00 pass, while departure 08:59 fails.
	 */
	private boolean isArrivalBeforeDeparture() {
		if (editActualDeparture.getDate() == null || editActualArrival.getDate() == null || editActualDeparture.getDate().compareTo(editActualArrival.getDate()) >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Reads the movement from the intent, so after a refresh the menu reflects the server's latest
	 * copy. Items start visible and are hidden case by case.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		RowMovement move = (RowMovement) getIntent().getSerializableExtra("move");
		getMenuInflater().inflate(R.menu.asset_dispatch, menu);
		String status = move.getString("status");

		// Items in the release 6 group are hidden when the service version is below 6.
		if (ContextWrapper.SERVICE_VERSION < 6) {
			menu.setGroupVisible(R.id.menuGroup_asset_dispatch_release6, false);
		}

		for(int i=0; i< menu.size(); i++){
			MenuItem item = menu.getItem(i);

			switch(item.getItemId()) {
				case R.id.menuClearStop:
					// Clear stop is hidden for status "D", a missing tractor or first driver, or
					// pending equipment edits. For status "P" with no first trailer, it is also
					// hidden when the chosen stop is the destination stop.
					if ("D".equals(status) || Util.isEmptyString(editTractorId.getText().toString()) || Util.isEmptyString(editDriver1Id.getText().toString()) || mHasEquipmentChanged) {
						item.setVisible(false);
					}
					else {
					    if ("P".equals(status) && Util.isEmptyString(editTrailer1Id.getText().toString())) {
							RowStop lastStop = move.getNextUnclearedStop();

							if (lastStop == null) {
								lastStop = move.getDestinationStop();
							}

							if (lastStop != null && lastStop.getString("id").equals(move.getString("dest_stop_id"))) {
								item.setVisible(false);
							}
						}
					}
					break;
				// Cancel is offered only for statuses "D" and "P".
				case R.id.menuCancelMovement:
					if (!"D".equals(status) && !"P".equals(status)) {
						item.setVisible(false);
					}
					break;
				// Clear preassignments is hidden for statuses "D" and "P", or when the tractor,
				// both drivers and the first two trailers are all empty. Trailer 3 is not part of
				// this test.
				case R.id.menuClearPreassignments:
					if ("D".equals(status) || "P".equals(status) ||
							(Util.isEmptyString(editTractorId.getText().toString()) &&
								Util.isEmptyString(editDriver1Id.getText().toString()) &&
								Util.isEmptyString(editDriver2Id.getText().toString()) &&
								Util.isEmptyString(editTrailer1Id.getText().toString()) &&
								Util.isEmptyString(editTrailer2Id.getText().toString()))) {
						item.setVisible(false);
					}
					break;
				// Update preassignments is hidden for status "D", and for status "P" once a first
				// trailer is assigned.
				case R.id.menuUpdatePreassignments:
					if ("D".equals(status) || ("P".equals(status) && move.getTrailer1() != null)) {
						item.setVisible(false);
					}
					break;
				// Unsplit is offered only when the destination stop's type is "SD". This reads the
				// destination stop without a null check.
				case R.id.menuUnsplitMovement:
					if (!"SD".equals(move.getDestinationStop().getString("stop_type"))) {
						item.setVisible(false);
					}
					break;
                default:
                    break;
			}
		}

		return true;
	}
	
	/**
	 * Without dispatch control settings no action runs. Each item is handled and the method
	 * returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if(mDispatchControl == null) {
			showMessageToast("Unable to retrieve dispatch control settings. Please reload this screen to try again.");
			return true;
		}

		switch (item.getItemId()) {
			case R.id.menuClearStop:
				verifyAndDispatch();
				break;
			case R.id.menuCancelMovement:
				checkAndCancelMovement();
				break;
			case R.id.menuClearPreassignments:
				clearPreassignments();
				break;
			case R.id.menuUpdatePreassignments:
				checkPreassignments();
				break;
			case R.id.menuSplitMovement:
				splitMovement();
				break;
			case R.id.menuUnsplitMovement:
				unsplitMovement();
				break;
		}

		return true;
	}

	/**
	 * Posts the clear request from a worker. On success, refreshMovementData reloads the movement
	 * on this same thread before the menu is rebuilt.
	 */
	private void clearPreassignments() {
		mProgressDialog = ProgressDialog.show(this, "", "Clearing preassignments...", true);
		new Thread() {
			public void run() {
				// Looper.prepare gives this worker thread a looper, which Android needs before
				// anything on the thread creates a Handler.
				Looper.prepare();
				try {
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/clearPreassignments/" + mRowMovement.getString("id"), null);

					// Success needs a non-empty body and a code below 400. A non-empty error body
					// is shown as the message, and an empty body gets a generic text.
					if (!request.isBodyEmpty() && request.code() < 400) {
						showMessageToast("Preassignments sucessfully cleared from movement.");
						refreshMovementData();
						ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
					}
					else if (!request.isBodyEmpty()) {
						String errorMessage = request.body();
						showMessageToast(errorMessage);
					}
					else {
						showMessageToast("Unable to clear preassignments for unknown reason.");
					}
				}
				catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to clear preassignments", e);
					showMessageToast("Unable to clear preassignments.");
				}
				finally {
					// Posted after refreshMovementData's own posts, so on success it dismisses the
					// "Updating movement information" dialog that method showed.
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}

	/**
	 * Starts the cancel chain: trailer prompt (only with a first trailer), then the delete empties
	 * prompt, then cancelMovement.
	 */
	private void checkAndCancelMovement() {
		if ("A".equals(mRowMovement.getString("status"))) {
			showMessageToast("Cannot cancel an available movement.");
			return;
		}

		promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
	}

	/**
	 * Without a first trailer, mLeaveTrailerAssigned keeps its earlier value (false unless an
	 * earlier prompt set it) and the chain jumps to the delete empties prompt.
	 */
	private void promptForLeavingTrailerAssigned(final TrailerPromptRunnable runnable) {
		if (mRowMovement.getTrailer1() != null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
			ad.setTitle("");
			ad.setMessage("Leave trailer assigned to this movement?");

			ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					runnable.setValue(true);
					runnable.run();
				}
			});

			ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					runnable.setValue(false);
					runnable.run();
				}
			});

			ad.show();		
		}
		else {
			promptForDeletingEmpties(new DeleteEmptyPromptRunnable());
		}
	}

	/**
	 * Either answer records the choice through setValue and then runs cancelMovement.
	 */
	private void promptForDeletingEmpties(final DeleteEmptyPromptRunnable runnable) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		ad.setTitle("");
		ad.setMessage("Delete empty movements?");

		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runnable.setValue(true);
				runnable.run();
			}
		});

		ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runnable.setValue(false);
				runnable.run();
			}
		});

		ad.show();
	}

	/**
	 * Sends both prompt answers as "true"/"false" query values. The outer try only covers starting
	 * the thread, and the request's own failures are handled inside it.
	 */
	private void cancelMovement() {
		mProgressDialog = ProgressDialog.show(this, "", "Canceling movement...", true);

		try {
			new Thread() {
				public void run() {
					Looper.prepare();
					try {
					Map<String,String> queryMap = new HashMap<String, String>();
					queryMap.put("leaveTrailerAssigned", mLeaveTrailerAssigned ? "true" : "false");
					queryMap.put("deleteEmpty", mDeleteEmpties ? "true" : "false");

					HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/cancel/" + mRowMovement.getString("id"), queryMap, null);

					// A 406 response with a body shows the server's text. Every other failure gets
					// a generic message.
					if (!request.isBodyEmpty() && request.code() < 400) {						
						updateStatusToAvailable();
						showMessageToast("Movement successfully canceled.");
						// Set before FinishedActivityRunnable is posted, so the onBackPressed it
						// calls reports the change.
						mIsMovementChanged = true;
						sHandler.post(new FinishedActivityRunnable());
					}
					else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
						showMessageToast("Unable to cancel movement. " + request.body());
					}
					else {
						showMessageToast("Unable to cancel movement for unknown reason.");
					}
					}
					catch (Exception e) {
						Log.e(Util.getTag(getApplicationContext()), "Unable to cancel movement", e);
						showMessageToast("Unable to cancel movement.");
					}
					finally {
						sHandler.post(dismissPDRunnable);
					}
				}
			}.start();
		}
		catch (Exception e) {
			Log.e(Util.getTag(getApplicationContext()), "Unable to cancel movement", e);
			showMessageToast("Unable to cancel movement.");
		}
	}

	/**
	 * Trailer 3 is not considered, matching the clear preassignments visibility test.
	 */
	private boolean isEquipmentEmpty() {
		return Util.isEmptyString(editTractorId.getText().toString()) && Util.isEmptyString(editDriver1Id.getText().toString()) &&
				Util.isEmptyString(editDriver2Id.getText().toString()) && Util.isEmptyString(editTrailer1Id.getText().toString()) &&
				Util.isEmptyString(editTrailer2Id.getText().toString());
	}

	/**
	 * A new first trailer is checked for conflicts before saving. An empty or unchanged first
	 * trailer is saved directly. For example, saved trailer R1 and typed R2 gives
	 * checkPreassignmentConflict, while typed R1 gives updatePreassignments.
	 */
	private void checkPreassignments() {
		if (isEquipmentEmpty()) {
			showMessageToast("You must have at least a tractor, trailer, or driver entered to update preassignments.");
			return;
		}

		if (!Util.isEmptyString(editTrailer1Id.getText().toString())) {
			if (mRowMovement.getTrailer1() != null  && mRowMovement.getTrailer1().getId().equals(editTrailer1Id.getText().toString())) {
				updatePreassignments();
			}
			else {
				checkPreassignmentConflict();
			}
		}
		else {
			updatePreassignments();
		}
	}

	/**
	 * Asks the server about the typed first trailer, passing this movement's id as
	 * excludedMovementId. A 200 response saves directly, and a 409 response shows the server's
	 * message as a Yes/No override prompt.
	 */
	private void checkPreassignmentConflict() {
		mProgressDialog = ProgressDialog.show(this, "", "Check for trailer preassignment conflicts...", true);
		new Thread() {
			public void run() {
				Looper.prepare();

				try {
					Map<String,String> queryMap = new HashMap<String,String>();
					queryMap.put("excludedMovementId", mRowMovement.getString("id"));
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/dispatch/checkTrailerPreassignments/" + editTrailer1Id.getText(), queryMap, null);

					// With an empty body nothing else happens besides dismissing the dialog.
					if(!request.isBodyEmpty()) {
						sHandler.post(dismissPDRunnable);

						if(request.code() == HttpURLConnection.HTTP_OK) {
							sHandler.post(new Runnable() {
								@Override
								public void run() {
									updatePreassignments();
								}
							});
						}
						else if(request.code() == HttpURLConnection.HTTP_CONFLICT) {
							final String message = request.body();
							// The dialog must be built on the main thread, so the prompt is
							// posted.
							sHandler.post(() -> promptForOverridingTrailerPreassignments(new PreassignmentPromptRunnable(), message));
						}
						else {
							showMessageToast("Could not determine trailer preassignments. Unable to make preassignment updates.");
						}
					}
				}
				catch(Exception e) {
					showMessageToast("Could not determine trailer preassignments. Unable to make preassignment updates.");
					Log.e(Util.getTag(), "Could not determine trailer preassignments. Unable to make preassignment updates.", e);
				}
				finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}

	/**
	 * Sends only fields that differ from the saved movement, and a cleared field is sent with an
	 * empty value. For example, saved tractor T1 and driver D1 with the tractor changed to T2
	 * sends only tractor=T2.
	 */
	private void updatePreassignments() {
		mProgressDialog = ProgressDialog.show(this, "", "Updating preasignments...", true);
		new Thread() {
			public void run() {
					Looper.prepare();
					try {
						Map<String,String> queryMap = new HashMap<String, String>();

						if (hasTractorChanged()) {
							queryMap.put("tractor", editTractorId.getText().toString());
						}

						if (hasDriver1Changed()) {
							queryMap.put("driver1", editDriver1Id.getText().toString());
						}

						if (hasDriver2Changed()) {
							queryMap.put("driver2", editDriver2Id.getText().toString());
						}

						if (hasTrailer1Changed()) {
							queryMap.put("trailer1", editTrailer1Id.getText().toString());
						}

						if (hasTrailer2Changed()) {
							queryMap.put("trailer2", editTrailer2Id.getText().toString());
						}

						if (hasTrailer3Changed() && mShowTrailer3) {
							queryMap.put("trailer3", editTrailer3Id.getText().toString());
						}

						// The flag keeps whatever the last conflict prompt set, since nothing here
						// resets it.
						if(mOverrideTrailerPreassignment) {
							queryMap.put("overrideExistingPreassignment", "true");
						}

						HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/assign/" + mRowMovement.getString("id"), queryMap, null);

						if (!request.isBodyEmpty()) {
							if (request.code() < 400) {
								showMessageToast("Preassignments successfully updated.");
								// The movement is reloaded from the server before the change flags
								// are updated.
								refreshMovementData();
								mIsMovementChanged = true;
								mHasEquipmentChanged = false;
								ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
							}
							else {
								showMessageToast("Unable to update preassignments. " + request.body());
							}
						}
						else {
							showMessageToast("Unable to update preassignments for unknown reason.");
						}
					}
					catch (Exception e) {
						Log.e(Util.getTag(getApplicationContext()), "Unable to update preassignments", e);
						showMessageToast("Unable to update preassignments due to ." + e.getMessage());
					}
					finally {
						sHandler.post(dismissPDRunnable);
					}
				}
		}.start();
	}

	/**
	 * Must run on a worker thread because it makes a blocking request. It swaps the progress
	 * dialog, reloads the movement, stores the first parsed copy under the intent's "move" extra,
	 * and posts setupDisplay 500 ms later to read it.
	 */
	private void refreshMovementData() {
		sHandler.post(dismissPDRunnable);

		// Recreate the dialog to ensure the message is updated
		sHandler.post(new Runnable() {
			public void run() {
				mProgressDialog = ProgressDialog.show(AssetDispatchActivity.this, "", "Updating movement information...", true);
			}
		});

		HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + mRowMovement.getString("id"), null);

		if (request.code() < 400) {
			MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
			List<RowMovement> moves = parser.parseDataSet(request.body());

			// With an empty parse result the intent keeps the old movement, but setupDisplay still
			// runs.
			if (moves.size() > 0) {
				getIntent().putExtra("move", moves.get(0));
			}

			sHandler.postDelayed(new Runnable() {
				public void run() {
					setupDisplay();
				}
			}, 500);
		}
		else {
			// showMessageToast adds its own 500 ms, so this message appears about a second after
			// the failure.
			sHandler.postDelayed(new Runnable() {
				public void run() {
					showMessageToast("Unable to reload movement data. You may need to reload the screen manually.");
				}
			}, 500);
		}
	}

	/**
	 * The server's conflict text becomes the question. Either answer records the override choice
	 * and then runs updatePreassignments.
	 */
	private void promptForOverridingTrailerPreassignments(final PreassignmentPromptRunnable runnable, String promptMessage) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		ad.setTitle("");
		ad.setMessage(promptMessage);

		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runnable.setValue(true);
				runnable.run();
			}
		});

		ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runnable.setValue(false);
				runnable.run();
			}
		});

		ad.show();
	}

	/**
	 * Treats an empty text and a missing tractor as equal. Otherwise it compares the saved id with
	 * the typed text by exact String.equals. For example, saved T1 and typed "t1" counts as
	 * changed.
	 */
	private boolean hasTractorChanged() {
		if(mRowMovement.getTractor() == null && !Util.isEmptyString(editTractorId.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTractor() != null && Util.isEmptyString(editTractorId.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTractor() == null && Util.isEmptyString(editTractorId.getText().toString())) {
			return false;
		}
		else {
			return !mRowMovement.getTractor().getId().equals(editTractorId.getText().toString());
		}
	}

	/**
	 * Same four-case comparison as hasTractorChanged, for the first driver.
	 */
	private boolean hasDriver1Changed() {
		if(mRowMovement.getDriver1() == null && !Util.isEmptyString(editDriver1Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getDriver1() != null && Util.isEmptyString(editDriver1Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getDriver1() == null && Util.isEmptyString(editDriver1Id.getText().toString())) {
			return false;
		}
		else {
			return !mRowMovement.getDriver1().getId().equals(editDriver1Id.getText().toString());
		}
	}	

	/**
	 * Same comparison for the second driver.
	 */
	private boolean hasDriver2Changed() {
		if(mRowMovement.getDriver2() == null && !Util.isEmptyString(editDriver2Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getDriver2() != null && Util.isEmptyString(editDriver2Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getDriver2() == null && Util.isEmptyString(editDriver2Id.getText().toString())) {
			return false;
		}
		else {
			return !mRowMovement.getDriver2().getId().equals(editDriver2Id.getText().toString());
		}
	}	

	/**
	 * Same comparison for the first trailer.
	 */
	private boolean hasTrailer1Changed() {
		if(mRowMovement.getTrailer1() == null && !Util.isEmptyString(editTrailer1Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTrailer1() != null && Util.isEmptyString(editTrailer1Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTrailer1() == null && Util.isEmptyString(editTrailer1Id.getText().toString())) {
			return false;
		}
		else {
			return !mRowMovement.getTrailer1().getId().equals(editTrailer1Id.getText().toString());
		}
	}

	/**
	 * Same comparison for the second trailer.
	 */
	private boolean hasTrailer2Changed() {
		if(mRowMovement.getTrailer2() == null && !Util.isEmptyString(editTrailer2Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTrailer2() != null && Util.isEmptyString(editTrailer2Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTrailer2() == null && Util.isEmptyString(editTrailer2Id.getText().toString())) {
			return false;
		}
		else {
			return !mRowMovement.getTrailer2().getId().equals(editTrailer2Id.getText().toString());
		}
	}	

	/**
	 * Trailer 3 only counts as changed when the settings allow three trailers.
	 */
	private boolean hasTrailer3Changed() {
		if (!mShowTrailer3) {
			return false;
		}
		else if(mRowMovement.getTrailer3() == null && !Util.isEmptyString(editTrailer3Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTrailer3() != null && Util.isEmptyString(editTrailer3Id.getText().toString())) {
			return true;
		}
		else if(mRowMovement.getTrailer3() == null && Util.isEmptyString(editTrailer3Id.getText().toString())) {
			return false;
		}
		else {
			return !mRowMovement.getTrailer3().getId().equals(editTrailer3Id.getText().toString());
		}
	}

	/**
	 * Checks run in order and the first failure stops with a toast: order on hold, arrival after
	 * departure, missing tractor, first trailer or first driver, then a missing hub on the
	 * destination stop when require_hubs is set.
	 */
	private void verifyAndDispatch() {
		if (isOrderOnHold()) {
			showMessageToast("This order is on hold due to " + mRowOrders.getString("hold_reason"));
			return;
		}
		
		if (editActualArrival.hasFocus()) {
			editActualArrival.clearFocus();
		}

		if (editActualDeparture.hasFocus()) {
			editActualDeparture.clearFocus();
		}

		if (!isArrivalBeforeDeparture()) {
			showMessageToast("Actual arrival must be before actual departure.");
			return;
		}

		if (Util.isEmptyString(editTractorId.getText().toString())) {
			showMessageToast("Tractor assignment is required to dispatch this movement.");
			return;
		}

		if (Util.isEmptyString(editTrailer1Id.getText().toString())) {
			showMessageToast("Trailer assignment is required to dispatch this movement.");
			return;
		}
		
		if (Util.isEmptyString(editDriver1Id.getText().toString())) {
			showMessageToast("Driver assignment is required to dispatch this movement.");
			return;
		}

		if (mDispatchControl.getBoolean("require_hubs") && isLastStop() && Util.isEmptyString(editHub.getText().toString())) {
			showMessageToast("Hub is required to dispatch this movement.");
			return;
		}

		// When the stop is late, dispatch waits for the incident screen. It only continues if that
		// screen returns RESULT_OK, through onActivityResult.
		if(isServiceFailure()) {
			Intent in = new Intent();
			in.setClass(getApplicationContext(), ServiceIncidentActivity.class);
			in.putExtra("data", mRowStop);
			in.putExtra("mode", 0);
			startActivityForResult(in, SERVICE_FAILURE_REQUEST_CODE);
		}
		else {
			dispatchMovement();
		}
	}

	/**
	 * Builds the clear stop parameters on a worker. departureDate is always put in the map,
	 * arrivalDate only when set, and each incident value only when non-empty.
	 */
	private void dispatchMovement() {
		mProgressDialog = ProgressDialog.show(this, "", "Clearing the current stop...", true);
		new Thread() {
			public void run() {
				Looper.prepare();
				try {	
					Map<String,String> paramMap = new HashMap<String, String>();
					String departureDate = DataFormatter.dateXmlConvert(editActualDeparture.getDate());
					paramMap.put("departureDate", departureDate);

					if (editActualArrival.getDate() != null) {
						paramMap.put("arrivalDate", DataFormatter.dateXmlConvert(editActualArrival.getDate()));
					}

					if (!Util.isEmptyString(mDelayCode)) {
						paramMap.put("delayCode", mDelayCode);
					}

					if (!Util.isEmptyString(mDelayComments)) {
						// Encodes the comments and writes the result back into mDelayComments,
						// with spaces as %20 rather than +. For example, "late truck" becomes
						// "late%20truck".
						mDelayComments = URLEncoder.encode(mDelayComments, "UTF-8").replace("+", "%20");
						paramMap.put("delayComments", mDelayComments);
					}

					if (!Util.isEmptyString(mCausedByType)) {
						paramMap.put("causedByType", mCausedByType);
					}

					if (!Util.isEmptyString(mDriverId)) {
						paramMap.put("driverId", mDriverId);
					}

					if (!Util.isEmptyString(mPayeeId)) {
						paramMap.put("payeeId", mPayeeId);
					}

					if (!Util.isEmptyString(mUserId)) {
						paramMap.put("userId", mUserId);
					}

					if (!Util.isEmptyString(mName)) {
						paramMap.put("name", mName);
					}

					if (!Util.isEmptyString(mTerminalId)) {
						paramMap.put("terminalId", mTerminalId);
					}

					// Sent as "Y"/"N". They are false unless an incident result set them.
					paramMap.put("isReportable", mIsReportable ? "Y" : "N");
					paramMap.put("faultOfCarrierOrDriver", mFaultOfCarrierOrDriver ? "Y" : "N");

					if (!Util.isEmptyString(editHub.getText().toString())) {
						paramMap.put("hub", editHub.getText().toString());
					}

					// The stop id comes from mRowStop, the stop chosen in setupDisplay.
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/clearStop/" + mRowStop.getString("id"), paramMap, null);

					// On success the local status becomes "D", the menu is rebuilt and the screen
					// closes through onBackPressed. A 406 response with a body shows the server's
					// text.
					if (!request.isBodyEmpty() && request.code() < 400) {
						updateStatusToCleared();
						ActivityCompat.invalidateOptionsMenu(AssetDispatchActivity.this);
						showMessageToast("Stop successfully cleared.");
						mIsMovementChanged = true;
						sHandler.post(new FinishedActivityRunnable());
					}
					else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
						showMessageToast("Unable to clear stop. " + request.body());
					}
					else {
						showMessageToast("Unable to clear stop for unknown reason.");
					}
				}
				catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to clear stop", e);
					showMessageToast("Unable to clear stop.");
				}
				finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}

	/**
	 * A two-stop movement is split before its destination directly. Any other stop count goes to
	 * the selection screen first, which chains into the same split screen.
	 */
	private void splitMovement() {
		if(mRowMovement.getStops().size() == 2) {
			Intent in = new Intent();
			in.setClass(getApplicationContext(), CreateSplitStopActivity.class);
			in.putExtra("splitBeforeStop", mRowMovement.getDestinationStop());
			in.putExtra("move", mRowMovement);
			startActivityForResult(in, SPLIT_REQUEST_CODE);
		}
		else {
			Intent in = new Intent();
			in.setClass(getApplicationContext(), SplitStopSelectionActivity.class);
			in.putExtra("move", mRowMovement);
			startActivityForResult(in, SPLIT_STOP_SELECTION_CODE);
		}
	}

	/**
	 * The dialog is dismissed as soon as the response arrives. On success, a movement with an
	 * override payee and the hasEDILogistics flag goes on to sendTenderInfo. Otherwise the screen
	 * closes with the changed flag.
	 */
	private void unsplitMovement() {
		mProgressDialog = ProgressDialog.show(this, "", "Unsplitting the movement...", true);
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/unsplit/" + mRowMovement.getString("id"), null);
					sHandler.post(dismissPDRunnable);
					if (!request.isBodyEmpty() && request.code() < 400) {
						mIsMovementChanged = true;
						if(!Util.isEmptyString(mRowMovement.getString("override_payee_id")) && ContextWrapper.META.getBoolean("hasEDILogistics")) {
							sHandler.post(new Runnable() {
								public void run() {
									sendTenderInfo();
								}
							});
						}
						else {
							sHandler.post(new Runnable() {
								public void run() {
									onBackPressed();
								}
							});
						}
					}
					else {
						// On failure the response body is shown as the message, whether or not it
						// is empty.
						final String errorMessage = request.body();
						sHandler.post(new Runnable() {
							public void run() {
								showMessageToast(errorMessage);
							}
						});
					}
				}
				catch (Exception e) {
					sHandler.post(dismissPDRunnable);
					Log.e(Util.getTag(getApplicationContext()), "Unable to unsplit movement", e);
					showMessageToast("Unable to unsplit movement. " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Requires mRowStop to be non-null.
	 */
	private boolean isLastStop() {
		return mRowStop.getString("id").equals(mRowMovement.getString("dest_stop_id"));
	}

	/**
	 * Fills drivers and suggested trailers from the tractor's record. With driver assignments off
	 * and a first driver already typed, nothing is fetched. The stop id is passed as
	 * suggestTrailersAtStop when a stop exists.
	 */
	private void setAssignedDrivers(final String tractorId) {
		if(mDispatchControl == null || (!mDispatchControl.getBoolean("driver_assignments") && !Util.isEmptyString(editDriver1Id.getText().toString()))) {
			return;		// With driver assignments turned off, we don't want to read over the driver 1 settings if the user has already entered in a value
		}

		mProgressDialog = ProgressDialog.show(this, "", "Getting assigned drivers...");
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					Map<String,String> paramMap = null;

					if (mRowStop != null) {
						paramMap = new HashMap<String, String>();
						paramMap.put("suggestTrailersAtStop", mRowStop.getId());
					}

					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/tractors/" + tractorId, paramMap);
					TractorParser parser = new TractorParser(TractorParser.TRACTOR_DETAIL);

                    if (!request.isBodyEmpty()) {
                        final List<RowTractor> tractors = parser.parseDataSet(request.body());

                        if(tractors.size() > 0) {
                            sHandler.post(new Runnable() {
                                public void run() {
									RowTractor tractor = tractors.get(0);

                                	// With driver assignments on, both drivers are replaced by the
                                	// tractor's. Otherwise only empty driver fields are filled,
                                	// and only from non-empty tractor values.
                                	if (mDispatchControl.getBoolean("driver_assignments")) {
										editDriver1Id.setText(tractor.getString("driver1_id"));
										editDriver2Id.setText(tractor.getString("driver2_id"));
									}
									else {
										if (editDriver1Id.getText().toString().isEmpty() && !tractor.getString("driver1_id").isEmpty()) {
											editDriver1Id.setText(tractor.getString("driver1_id"));
										}

										if (editDriver2Id.getText().toString().isEmpty() && !tractor.getString("driver2_id").isEmpty()) {
											editDriver2Id.setText(tractor.getString("driver2_id"));
										}
									}

                                	// Suggested trailers only fill empty trailer fields. Trailer 3
                                	// is filled only when it is shown.
                                	if(editTrailer1Id.getText().toString().isEmpty()) {
                                		editTrailer1Id.setText(tractor.getString("__suggestedTrailer1Id"));
									}

									if(editTrailer2Id.getText().toString().isEmpty()) {
										editTrailer2Id.setText(tractor.getString("__suggestedTrailer2Id"));
									}

									if(editTrailer3Id.getText().toString().isEmpty() && mShowTrailer3) {
										editTrailer3Id.setText(tractor.getString("__suggestedTrailer3Id"));
									}
								}
							});
						}
					}
				}
                catch(Exception e) {
                    Log.e(Util.getTag(), "Unable to get default drivers", e);
                    showMessageToast("Unable to get default drivers." + e.getMessage());
                }
                finally {
                    // This dialog is dismissed directly here, not through dismissPDRunnable.
                    sHandler.post(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
			}
		}.start();
	}

	/**
	 * Its setValue also writes the activity's mLeaveTrailerAssigned, and run moves on to the
	 * delete empties prompt.
	 */
	private class TrailerPromptRunnable implements Runnable {
		private boolean mValue;

		void setValue(boolean value) {
			mValue = value;
			mLeaveTrailerAssigned = value;
		}

		boolean getValue() {
			return mValue;
		}

		public void run() {
			promptForDeletingEmpties(new DeleteEmptyPromptRunnable());
		}
	}

	/**
	 * Its setValue also writes mDeleteEmpties, and run performs the cancel.
	 */
	private class DeleteEmptyPromptRunnable implements Runnable {
		private boolean mValue;

		void setValue(boolean value) {
			mValue = value;
			mDeleteEmpties = value;
		}

		boolean getValue() {
			return mValue;
		}

		public void run() {
			cancelMovement();
		}
	}

	/**
	 * Its setValue also writes mOverrideTrailerPreassignment, and run saves the preassignments
	 * with that flag.
	 */
	private class PreassignmentPromptRunnable implements Runnable {
		private boolean mValue;

		void setValue(boolean value) {
			mValue = value;
			mOverrideTrailerPreassignment = value;
		}

		boolean getValue() {
			return mValue;
		}

		public void run() {
			updatePreassignments();
		}
	}

	/**
	 * Looks up the next tender for the override payee on a worker. An error in the info finishes
	 * the screen with an empty message. Auto-send posts the tender and finishes with the response
	 * body or a fallback text. Otherwise the tender screen opens under EDI_REQUEST. When the info
	 * is null, the dialog is dismissed and the screen stays open.
	 */
	private void sendTenderInfo() {
		mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");

		new Thread(new Runnable() {
			public void run() {
				final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), mRowMovement, mRowMovement.getString("override_payee_id"));

				sHandler.post(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
					}
				});

				if (info != null) {
					if (!Util.isEmptyString(info.getError())) {
						sHandler.post(new Runnable() {
							public void run() {
								finishOk("");
							}
						});
					}
					else if (info.isAutoSendTender()) {
						sHandler.post(new Runnable() {
							public void run() {
								mProgressDialog = ProgressDialog.show(AssetDispatchActivity.this, "", "Sending EDI tender...");
							}
						});

						try {
						HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" +
								info.getAutoSendQueryString(mRowMovement, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true), null);

						sHandler.post(new Runnable() {
							public void run() {
								mProgressDialog.dismiss();
							}
						});

						if (!request.isBodyEmpty()) {
							finishOk(request.body());
						}
						else {
							finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
						}
						}
						catch (Exception e) {
							sHandler.post(dismissPDRunnable);
							Log.e(Util.getTag(getApplicationContext()), "Unable to send EDI tender", e);
							finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
						}
					}
					else {
						sHandler.post(new Runnable() {
							public void run() {
								Intent in = new Intent();
								in.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
								in.putExtra("move", mRowMovement);
								in.putExtra("info", info);
								startActivityForResult(in, EDI_REQUEST);
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Dismisses whichever dialog mProgressDialog refers to when the runnable runs, not when it was
	 * posted.
	 */
	private Runnable dismissPDRunnable = new Runnable() {
		public void run() {
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Goes through onBackPressed so the changed flag is set as the result before finishing.
	 */
	private class FinishedActivityRunnable implements Runnable {
		public void run() {
			onBackPressed();
		}
	}

	/**
	 * Like onBackPressed, but also passes a message for the caller under "msg".
	 */
	private void finishOk(String msg) {
		Intent in = new Intent();
		in.putExtra("result", mIsMovementChanged);
		in.putExtra("msg", msg);
		setResult(RESULT_OK, in);
		finish();
	}
}
