/*
 * Runs the dispatch screen for one brokered movement: it shows the movement, its next uncleared
 * stop (or the destination stop), and the carrier and trailer, and each menu action posts to a
 * server endpoint on a worker thread. Worker threads reach the UI only through the static
 * sHandler, and showMessageToast posts its toasts there as well. Shared state flows in one
 * direction: mRowMovement comes from the "move" extra, mRowOrders and mRowCustomer are filled
 * later by getCustomerForStop, and mDispatchControl gates every menu action. Clearing a stop may
 * detour through ServiceIncidentActivity, whose result fills the delay fields before
 * dispatchMovement posts them. When EDI logistics is on, a successful carrier change ends in
 * sendTenderInfo, which finishes the screen with mIsMovementChanged returned as the "result"
 * extra.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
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

/**
 * Expects a RowMovement in the "move" extra and always ends with RESULT_OK, a boolean "result"
 * extra and, from some paths, a "msg" extra.
 */
public class BrokerageDispatchActivity extends LmeActivity {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; SPLIT_REQUEST_CODE is
	 * used both for a direct split and after a stop has been picked.
	 */
	public static final int SERVICE_FAILURE_REQUEST_CODE = 1;
	public static final int SPLIT_REQUEST_CODE = 4;
	public static final int SPLIT_STOP_SELECTION_CODE = 5;
	public static final int EDI_REQUEST = 6;

	/**
	 * Passed to the LmeActivity setContentView overload together with the overlay flag.
	 */
	public final String functionalArea = "D";

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.movementId) CustomEdit editMovementId;
    @BindView(R.id.movementStatus) Spinner spinMovementStatus;
    /**
     * This binding takes its id from a different R class than the other bound views.
     */
    @BindView(com.tms.android.mcleod2015.R.id.trailerId) CustomThumbEdit editTrailerId;
    @BindView(R.id.carrierId) CustomThumbEdit editCarrierId;
    @BindView(R.id.locationId) CustomEdit editLocationId;
    @BindView(R.id.stopType) CustomEdit editStopType;
    @BindView(R.id.stopStatus) Spinner spinStopStatus;
    @BindView(R.id.actualDeparture) CustomDateEdit editActualDeparture;
    @BindView(R.id.actualArrival) CustomDateEdit editActualArrival;
    @BindView(R.id.locationName) CustomEdit editLocationName;
    @BindView(R.id.locationAddress) GeocodedEdit editLocationAddress;
    @BindView(R.id.locationCsz) CustomEdit editLocationCsz;
    @BindView(R.id.scheduledArrivalEarly) CustomDateEdit editScheduledArrivalEarly;
    @BindView(R.id.scheduledArrivalLate) CustomDateEdit editScheduledArrivalLate;

	private DataFormatter mDataFormatter;
	private ProgressDialog mProgressDialog;
	private RowMovement mRowMovement;
	private RowOrders mRowOrders;
	private RowStop mRowStop;
	private RowCustomer mRowCustomer;
	/**
	 * Set from RowDispatchControl.getInstance(); while it is null, onOptionsItemSelected refuses
	 * every action.
	 */
	private TableRow mDispatchControl;
	/**
	 * Set true after a successful clear or cancel, so that the spinner selection made by code does
	 * not open the "set times to now" prompt.
	 */
	private boolean mIsCompletedClearing;
	/**
	 * Returned to the caller as the "result" extra by onBackPressed and finishOk.
	 */
	private boolean mIsMovementChanged;
	/**
	 * The service incident fields below are filled in onActivityResult and sent as optional
	 * parameters by dispatchMovement.
	 */
	private String mDelayCode;
	private String mDelayComments;
	private String mCausedByType;
	private String mDriverId;
	private String mPayeeId;
	private String mUserId;
	private String mName;
	private String mTerminalId;
	private boolean mIsReportable;
	private boolean mFaultOfCarrierOrDriver;
	/**
	 * Written by TrailerPromptRunnable.setValue and read by cancelMovement; it stays false if no
	 * trailer prompt has been shown.
	 */
	private boolean mLeaveTrailerAssigned;
	/**
	 * Holds the reason the user typed. The worker threads URL-encode it in place before sending,
	 * and clearCarrierFields resets it to empty.
	 */
	private String mUnassignmentReason = "";
	/**
	 * Static, so it is created once, by the first onCreate, and bound to the main thread's Looper.
	 * Every worker thread in this class posts its UI work through it.
	 */
	private static Handler sHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The overlay is turned off for this screen.
		final boolean showOverlay = false;
		setContentView(R.layout.activity_brokerage_dispatch, showOverlay, functionalArea);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
		
		if (sHandler == null) {
			sHandler = new Handler();
		}
		
		Intent i = getIntent();
		// The movement is passed in as a serialized extra; every later read and update of the
		// movement goes through this object.
		mRowMovement = (RowMovement) i.getSerializableExtra("move");
		
		mDataFormatter = new DataFormatter();
		
		//User cannot change movement status
		//Also, stop status cannot change until a carrier is assigned
		spinMovementStatus.setEnabled(false);
		if (mRowMovement.getCarrier() == null) {
			spinStopStatus.setEnabled(false);
		}
		
		// Selecting "Cleared" offers to fill the actual times, unless a clear has already finished
		// here or the movement status is "D". dialogClickListener fills only the empty date
		// fields.
		spinStopStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String status = parent.getSelectedItem().toString();
				if ("Cleared".equals(status)) {
					if (!mIsCompletedClearing && !"D".equals(mRowMovement.getString("status"))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(BrokerageDispatchActivity.this);
						builder.setMessage("Would you like to set the actual arrival and departure times to now?")
					       .setPositiveButton("Yes", dialogClickListener)
					       .setNegativeButton("No", dialogClickListener).show();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		
		if (mRowMovement != null) {
			editMovementId.setText(mRowMovement.getString("id"));
			spinMovementStatus.setSelection(mRowMovement.getStatusIndex(getResources()));
			editCarrierId.setText(mRowMovement.getString("override_payee_id"));
			if (mRowMovement.getTrailer1() != null) editTrailerId.setText(mRowMovement.getTrailer1().getId());
			// Picks the first stop that is still uncleared; once every stop is cleared, it falls
			// back to the destination stop.
			mRowStop = mRowMovement.getNextUnclearedStop();
			if (mRowStop == null) mRowStop = mRowMovement.getDestinationStop();
			if (mRowStop != null) {
				editLocationId.setText(mRowStop.getString("location_id"));
				editLocationName.setText(mRowStop.getString("location_name"));
				editLocationAddress.setText(mRowStop.getAddr1());
				editLocationCsz.setText(mRowStop.getCityStateZip());
				editScheduledArrivalEarly.setText(mRowStop.getDateTimeAsString(
						"sched_arrive_early"));
				editScheduledArrivalLate.setText(mRowStop.getDateTimeAsString(
						"sched_arrive_late"));
				editActualArrival.setDate(mRowStop.getDate("actual_arrival"));
				editActualDeparture.setDate(mRowStop.getDate("actual_departure"));
				// Finds the spinner position by matching the stop's status description against the
				// stop_status_no_null array text; indexOf gives -1 when there is no match.
				int indexOf = Arrays.asList(getResources().getStringArray(R.array.stop_status_no_null)).indexOf(
						mRowStop.getString("__statusDescr"));
				spinStopStatus.setSelection(indexOf);
				// A stop whose status is "D" keeps its status spinner locked.
				if ("D".equals(mRowStop.getString("status"))) {
					spinStopStatus.setEnabled(false);
				}
				editStopType.setText(mRowStop.getString("__typeDescr"));
			}
		}
		
		// A movement with status "D" shows its actual dates in display mode only.
		if ("D".equals(mRowMovement.getString("status"))) {
			enableDates(false);
		}
		
		// Dispatch control is read at once, but the customer lookup runs on its own thread. Until
		// it finishes, mRowOrders and mRowCustomer are null, which isOrderOnHold and
		// isServiceFailure treat as "no hold" and "no customer override".
		getDispatchControlSettings();
		getCustomerForStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		RowMovement move = (RowMovement) getIntent()
				.getSerializableExtra("move");
		String moveStatus = move.getString("status");
		
		getMenuInflater().inflate(R.menu.brokerage_dispatch, menu);
		
		if (ContextWrapper.SERVICE_VERSION < 6) {
			//Release 6 items need service version 6 or later
			menu.setGroupVisible(R.id.menuGroup_brokerage_dispatch_release6, false);
		}

		// Each case only hides an item. For example, status "A" with a payee set leaves cancel,
		// clear carrier, clear movement, clear stop, update carrier and update trailer visible,
		// plus clear trailer when a trailer is assigned. Status "D" hides everything except cancel
		// (when a payee is set), split, and unsplit (when the destination stop is "SD").
		int size = menu.size();
		for (int i = 0; i < size; i++) {
			MenuItem item = menu.getItem(i);

			switch(item.getItemId()) {
			case R.id.menuCancelMovement:
				if (Util.isEmptyString(move.getString("override_payee_id"))) {
					item.setVisible(false);
				}
				break;
			case R.id.menuClearCarrierAssignment:
				if (Util.isEmptyString(move.getString("override_payee_id"))
						|| !("A".equals(moveStatus) || "C".equals(moveStatus))) {
					item.setVisible(false);
				}
				break;
			case R.id.menuClearMovement:
				if ("D".equals(moveStatus)
						|| Util.isEmptyString(move.getString("override_payee_id"))) {
					item.setVisible(false);
				}
				break;
			case R.id.menuClearStop:
				if ("D".equals(moveStatus)
						|| Util.isEmptyString(move.getString("override_payee_id"))) {
					item.setVisible(false);
				}
				break;
			case R.id.menuUpdateCarrier:
				if (!"A".equals(moveStatus)) {
					item.setVisible(false);
				}
				break;
			case R.id.menuUpdateTrailer:
				if (!"A".equals(moveStatus)) {
					item.setVisible(false);
				}
				break;
			case R.id.menuClearTrailer:
				if (move.getTrailer1() == null || !"A".equals(moveStatus)) {
					item.setVisible(false);
				}
				break;
			case R.id.menuSplitMovement:
				break;
			case R.id.menuUnsplitMovement:
				// Unsplit is offered only when the destination stop's stop_type is "SD".
				RowStop lastStop = move.getDestinationStop();
				if (!"SD".equals(lastStop.getString("stop_type"))) {
					item.setVisible(false);
				}
				break;
			}
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every action depends on the dispatch control settings, so when they are missing the
		// event is consumed without doing anything.
		if (mDispatchControl == null) {
			showMessageToast("Unable to retrieve dispatch control settings. Please reload this screen to try again.");
			return true;
		}
		
		switch (item.getItemId()) {
		case R.id.menuUpdateCarrier:
			checkAndUpdateCarrierAssignment();
			break;
		case R.id.menuUpdateTrailer:
			assignCompanyTrailer();
			break;
		case R.id.menuClearTrailer:
			clearTrailer();
			break;
		case R.id.menuClearCarrierAssignment:
			checkAndClearCarrierAssignment();
			break;
		case R.id.menuCancelMovement:
			checkAndCancelMovement();
			break;
		case R.id.menuClearStop:
			verifyAndDispatch();
			break;
		case R.id.menuClearMovement:
			verifyAndClearMovement();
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

	private void getDispatchControlSettings() {
		mDispatchControl = RowDispatchControl.getInstance();
				
		if (mDispatchControl == null) {
			Toast.makeText(this, "Unable to get dispatch control settings.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The checks run in this order: hold, date order, then carrier. Only then is the stop either
	 * routed through service incident entry or cleared at once.
	 */
	private void verifyAndDispatch() {
		if (isOrderOnHold()) {
			showMessageToast("This order is on hold due to " + mRowOrders.getString("hold_reason"));
			return;
		}
		
		// Focus is removed from the date fields before their dates are read for the comparison
		// below.
		if (editActualArrival.hasFocus()) {
			editActualArrival.clearFocus();
		}
		if (editActualDeparture.hasFocus()) {
			editActualDeparture.clearFocus();
		}
		
		// A null date passes this check. Only a departure earlier than the arrival blocks the
		// clear.
		if (!isArrivalBeforeDeparture()) {
			showMessageToast("Actual arrival must be before actual departure.");
			return;
		}
		
		if (Util.isEmptyString(editCarrierId.getText().toString())) {
			showMessageToast("Carrier ID is required to dispatch this movement.");
			return;
		}
		
		// ServiceIncidentActivity gets the stop and mode 0. Its OK result returns with
		// SERVICE_FAILURE_REQUEST_CODE, and onActivityResult stores the delay fields and then
		// calls dispatchMovement.
		if (isServiceFailure()) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), ServiceIncidentActivity.class);
			i.putExtra("data", mRowStop);
			i.putExtra("mode", 0);
			startActivityForResult(i, SERVICE_FAILURE_REQUEST_CODE);
		} else {
			dispatchMovement();
		}
	}
	
	/**
	 * All four conditions must hold, so missing settings or an order not yet found counts as not
	 * on hold.
	 */
	private boolean isOrderOnHold() {
		return mDispatchControl != null
				&& mRowOrders != null
				&& mDispatchControl.getBoolean("prevent_dsp_hold")
				&& mRowOrders.getBoolean("on_hold");
	}

	/**
	 * Uses the same hold and carrier checks as a stop clear, then asks for confirmation; only
	 * "Yes" in clearMovementListener starts clearMovement.
	 */
	private void verifyAndClearMovement() {
		if (isOrderOnHold()) {
			showMessageToast("This order is on hold due to " + mRowOrders.getString("hold_reason"));
			return;
		}
		
		if (Util.isEmptyString(editCarrierId.getText().toString())) {
			showMessageToast("Carrier ID is required to dispatch this movement.");
			return;
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(BrokerageDispatchActivity.this, R.style.McLeod_Dialogs);
		alert.setMessage("This will clear the entire movement (all stops) with the current date and time. Are you sure you want to continue?")
			.setPositiveButton("Yes", clearMovementListener)
			.setNegativeButton("No", clearMovementListener)
			.show();
	}

	/**
	 * "Yes" stamps the current time only into empty arrival or departure fields, so times already
	 * entered are kept; "No" does nothing.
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
	
	private DialogInterface.OnClickListener clearMovementListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				clearMovement();
			}
		}
	};
	
	/**
	 * Posts to /carrierDispatch/deliver/{movement id}. A non-empty body with a code below 400
	 * counts as success; otherwise the server body, if any, is shown.
	 */
	private void clearMovement() {
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Clearing the current movement...");
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				try {
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/carrierDispatch/deliver/" + mRowMovement.getString("id"), null);
									
					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						
						updateStatusToCleared();
						// After a whole-movement clear, both shown actual dates are set to now,
						// overwriting whatever was entered.
						sHandler.post(new Runnable() {

							@Override
							public void run() {
								editActualArrival.setDate(new Date());
								editActualDeparture.setDate(new Date());
							}
						});
						
						showMessageToast("Movement successfully cleared.");
						
						mIsMovementChanged = true;
						
						// Posted after the status update and the date changes, so the handler runs
						// them first. onBackPressed then returns a "result" of true.
						sHandler.post(new FinishedActivityRunnable());
					} else {
						if (!request.isBodyEmpty()) {
							String body = request.body();
							showMessageToast("Unable to clear movement. " + body);
						} else {
							showMessageToast("Unable to clear movement for unknown reason.");
						}
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to clear movement", ex);
					showMessageToast("Unable to clear movement.");
				} finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}
	
	/**
	 * Dismisses whichever dialog mProgressDialog refers to when the runnable runs, not when it was
	 * created.
	 */
	private Runnable dismissPDRunnable = new Runnable() {
		
		@Override
		public void run() {
			mProgressDialog.dismiss();
		}
	};
	
	/**
	 * Builds the clear-stop request. The dates are always sent, the incident fields only when
	 * non-empty, and the two flags always, as "Y" or "N".
	 */
	private void dispatchMovement() {
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Clearing the current stop...", true);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("departureDate", DataFormatter.dateXmlConvert(editActualDeparture.getDate()));
					params.put("arrivalDate", DataFormatter.dateXmlConvert(editActualArrival.getDate()));
					if (!Util.isEmptyString(mDelayCode)) {
						params.put("delayCode", mDelayCode);
					}
					if (!Util.isEmptyString(mDelayComments)) {
						// URLEncoder turns spaces into "+", so each "+" is swapped for %20; a
						// literal plus sign is already %2B by then. Example: "late truck" becomes
						// "late+truck" and then "late%20truck". The encoded text is stored back
						// into the field.
						mDelayComments = URLEncoder.encode(mDelayComments, "UTF-8");
						mDelayComments = mDelayComments.replace("+", "%20");
						params.put("delayComments", mDelayComments);
					}
					if (!Util.isEmptyString(mCausedByType)) {
						params.put("causedByType", mCausedByType);
					}
					if (!Util.isEmptyString(mDriverId)) {
						params.put("driverId", mDriverId);
					}
					if (!Util.isEmptyString(mPayeeId)) {
						params.put("payeeId", mPayeeId);
					}
					if (!Util.isEmptyString(mUserId)) {
						params.put("userId", mUserId);
					}
					if (!Util.isEmptyString(mName)) {
						params.put("name", mName);
					}
					if (!Util.isEmptyString(mTerminalId)) {
						params.put("terminalId", mTerminalId);
					}
					// Both flags are false until a service incident result sets them.
					params.put("isReportable", mIsReportable ? "Y" : "N");
					params.put("faultOfCarrierOrDriver", mFaultOfCarrierOrDriver ? "Y" : "N");
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/carrierDispatch/clearStop/" + mRowStop.getString("id"),
							params, null);
									
					// Three outcomes: success; a 406 with a body, whose text is logged and shown;
					// or anything else, reported as an unknown failure.
					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						updateStatusToCleared();
						showMessageToast("Stop successfully cleared.");
						
						mIsMovementChanged = true;
						
						sHandler.post(new FinishedActivityRunnable());
					} else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
						String body = request.body();
						Log.e(Util.getTag(), "Unable to clear stop: " + body);
						showMessageToast("Unable to clear stop. " + body);
					} else {
						showMessageToast("Unable to clear stop for unknown reason.");
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to clear stop", ex);
					showMessageToast("Unable to clear stop.");
				} finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}
	
	/**
	 * Show dialog box asking the user for the reason of the unassignment.
	 * 
	 * The entered text is passed to the callback with setValue, then the callback is run.
	 * 
	 * @param postrun PromptRunnable receiving the user input.
	 */
	private void promptForUnassignmentReason(final PromptRunnable postrun) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
		builder.setTitle("");
		builder.setMessage("Reason for unassignment?");
		// The dialog's only input field; its text goes to postrun when the user taps Ok.
		final EditText input = new EditText(this);
		builder.setView(input);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int id) {
				String result = input.getText().toString();
				di.dismiss();
				postrun.setValue(result);
		
				postrun.run();
			}
			
		});
		// Cancel dismisses the dialog without calling postrun, so the action that asked for the
		// reason never runs.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		});
		builder.show();
	}
	
	/**
	 * Callable from any thread, because the toast is built on the main thread by sHandler after
	 * 500 ms. The application context lets the toast outlive this activity after finish.
	 */
	private void showMessageToast(final String msg) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		};
		sHandler.postDelayed(r, 500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK is ignored. Backing out of incident entry therefore leaves the
		// stop uncleared.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
		case SERVICE_FAILURE_REQUEST_CODE:
			mDelayCode = data.getStringExtra("code");
			mDelayComments = data.getStringExtra("comments");
			mCausedByType = data.getStringExtra("causedByType");
			mDriverId = data.getStringExtra("driverId");
			mPayeeId = data.getStringExtra("payeeId");
			mUserId = data.getStringExtra("userId");
			mName = data.getStringExtra("name");
			mTerminalId = data.getStringExtra("terminalId");
			// Both flags default to true when the incident screen leaves them out.
			mIsReportable = data.getBooleanExtra("isReportable", true);
			mFaultOfCarrierOrDriver = data.getBooleanExtra("faultOfCarrierOrDriver", true);
			
			dispatchMovement();
			break;
		// A completed split is passed straight to the caller as "result" true, forwarding "msg"
		// when present, and this screen closes.
		case SPLIT_REQUEST_CODE:
			Intent output = new Intent();
			output.putExtra("result", true);
			if (data.hasExtra("msg")) {
				output.putExtra("msg", data.getStringExtra("msg"));
			}
			setResult(RESULT_OK, output);
			finish();
			break;
		// The stop picked in SplitStopSelectionActivity is sent to CreateSplitStopActivity, whose
		// result returns under SPLIT_REQUEST_CODE.
		case SPLIT_STOP_SELECTION_CODE:
			RowStop splitAfter = (RowStop) data.getSerializableExtra("stop");
			Intent newSplit = new Intent();
			newSplit.setClass(getApplicationContext(), CreateSplitStopActivity.class);
			newSplit.putExtra("splitBeforeStop", splitAfter);
			newSplit.putExtra("move", mRowMovement);
			startActivityForResult(newSplit, SPLIT_REQUEST_CODE);
			
			break;
		// An OK result from OutboundLoadTenderActivity ends this screen with an empty message.
		case EDI_REQUEST:
			finishOk("");
			break;
		}
	}
	
	/**
	 * Returns true when either date is missing or the departure is not earlier than the arrival.
	 * Example: arrival 10:00 and departure 09:30 give a negative compareTo, so the result is
	 * false.
	 */
	private boolean isArrivalBeforeDeparture() {
		if (editActualDeparture.getDate() == null
				|| editActualArrival.getDate() == null
				|| editActualDeparture.getDate().compareTo(
						editActualArrival.getDate()) >= 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Refuses to cancel when the status is "A" and no payee is set. Otherwise it may ask for an
	 * unassignment reason, then runs the trailer prompt, which leads to cancelMovement.
	 */
	private void checkAndCancelMovement() {
		if ("A".equals(mRowMovement.getString("status")) 
				&& Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
			showMessageToast("Cannot cancel an available movement.");
			return;
		}
		
		if (mDispatchControl != null && mDispatchControl.getBoolean("unassign_reason")) {
			promptForUnassignmentReason(new PromptRunnable() {
				@Override
				public void run() {
					mUnassignmentReason = getValue();
					promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
				}
			});
		} else {
			promptForLeavingTrailerAssigned(new TrailerPromptRunnable());
		}
	}
	
	/**
	 * With a trailer assigned, the answer is stored through setValue into mLeaveTrailerAssigned
	 * before run starts the cancel. Without one, the cancel starts at once and
	 * mLeaveTrailerAssigned keeps its earlier value.
	 */
	private void promptForLeavingTrailerAssigned(final TrailerPromptRunnable trailerPromptRunnable) {
		if (mRowMovement.getTrailer1() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
			builder.setTitle("");
			builder.setMessage("Leave trailer assigned to this movement?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					trailerPromptRunnable.setValue(true);
					trailerPromptRunnable.run();
				}
				
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					trailerPromptRunnable.setValue(false);
					trailerPromptRunnable.run();
				}			
			});
			builder.show();
		} else {
			cancelMovement();
		}
	}
	
	private void cancelMovement() {
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Canceling movement...", true);
		// Read on the main thread before the request, because updateStatusToAvailable blanks the
		// carrier field after success; the cancel tender needs the old carrier.
		final String carrierId = editCarrierId.getText().toString();
		try {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
					Map<String, String> params = new HashMap<String, String>();
					// Sent as "true" or "false", unlike the "Y"/"N" flags of the clear-stop
					// request.
					params.put("leaveTrailerAssigned", mLeaveTrailerAssigned ? "true" : "false");
					if (!Util.isEmptyString(mUnassignmentReason)) {
						try {
							mUnassignmentReason = URLEncoder.encode(mUnassignmentReason, "UTF-8");
							mUnassignmentReason = mUnassignmentReason.replace("+", "%20");
						} catch (Exception ex) {}
						params.put("reason", mUnassignmentReason);
					}
					
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/carrierDispatch/cancel/" + mRowMovement.getString("id"), params, null);
							
					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						// After success, the status becomes "A", the dates and carrier field are
						// blanked, and the dates become editable again, all on the main thread.
						updateStatusToAvailable();
						showMessageToast("Movement successfully canceled.");
						
						ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
						
						// With EDI logistics on, a cancel tender goes to the carrier shown
						// in the carrier field when the cancel began.
						if (ContextWrapper.META.getBoolean("hasEDILogistics")) {
							sHandler.post(new Runnable() {
								@Override
								public void run() {
									sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CANCEL, carrierId);
								}
							});
						}
					} else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
						showMessageToast("Unable to cancel movement. "
								+ request.body());
					} else {
						showMessageToast("Unable to cancel movement for unknown reason.");
					}
					} catch (Exception ex) {
						Log.e(Util.getTag(getApplicationContext()), "Unable to cancel movement", ex);
						showMessageToast("Unable to cancel movement.");
					}
				}
			}.start();
		} catch (Exception ex) {
			Log.e(Util.getTag(getApplicationContext()), "Unable to cancel movement", ex);
			showMessageToast("Unable to cancel movement.");
		} finally {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Clearing needs a payee on the movement. A reason is asked for only when the dispatch
	 * control's unassign_reason setting is on.
	 */
	private void checkAndClearCarrierAssignment() {
		if (Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
			showMessageToast("No carrier ID was previously assigned to this movement.");
			return;
		}
		
		if (mDispatchControl != null && mDispatchControl.getBoolean("unassign_reason")) {
			promptForUnassignmentReason(new PromptRunnable() {
				@Override
				public void run() {
					mUnassignmentReason = getValue();
					clearCarrierAssignment();
				}
			});
		} else {
			clearCarrierAssignment();
		}
	}
	
	private void clearCarrierAssignment() {
		// Captured before clearCarrierFields removes override_payee_id, so the cancel tender still
		// goes to the carrier that was cleared.
		final String oldCarrierId = mRowMovement.getString("override_payee_id");
		
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Clearing previous carrier assignment...", true);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					Map<String,String> params = new HashMap<String, String>();
					if (!Util.isEmptyString(mUnassignmentReason)) {
						try {
							mUnassignmentReason = URLEncoder.encode(mUnassignmentReason, "UTF-8");
							mUnassignmentReason = mUnassignmentReason.replace("+", "%20");
						} catch (Exception ex) {}
						params.put("reason", mUnassignmentReason);
					}
					
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/carrierDispatch/clearCarrier/" + mRowMovement.getString("id"), params, null);

					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						showMessageToast("Carrier successfully cleared from movement.");
						
						clearCarrierFields();
						
						ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
						
						if (ContextWrapper.META.getBoolean("hasEDILogistics")) {
							sHandler.post(new Runnable() {
								@Override
								public void run() {
									// This dialog is closed before sendTenderInfo opens its own
									// progress dialog.
									mProgressDialog.dismiss();
									sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CANCEL, oldCarrierId);
								}
							});
						}
					} else {
						showMessageToast("Unable to clear carrier from movement." + 
								(request.isBodyEmpty() ? "" : request.body()));
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to clear carrier", ex);
					showMessageToast("Unable to clear carrier from movement.");
				} finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}
	
	/**
	 * An empty field or an unchanged carrier stops here. A reason is asked for only when an
	 * existing, different carrier is being replaced and unassign_reason is on; a first assignment
	 * never prompts.
	 */
	private void checkAndUpdateCarrierAssignment() {
		if (Util.isEmptyString(editCarrierId.getText().toString())) {
			showMessageToast("You must select a carrier to assign.");
			return;
		}
		
		if (!Util.isEmptyString(mRowMovement.getString("override_payee_id")) &&
				mRowMovement.getString("override_payee_id").equals(editCarrierId.getText().toString())) {
			showMessageToast("Carrier assignment was not changed.");
			return;
		}
		
		if (!Util.isEmptyString(mRowMovement.getString("override_payee_id")) &&
				!mRowMovement.getString("override_payee_id").equals(editCarrierId.getText().toString())
				&& mDispatchControl != null && mDispatchControl.getBoolean("unassign_reason")) {
			promptForUnassignmentReason(new PromptRunnable() {
				@Override
				public void run() {
					mUnassignmentReason = getValue();
					assignCarrier();
				}
			});
		} else {
			assignCarrier();
		}
	}
	
	/**
	 * Runs on the main thread. Removing the carrier child row and override_payee_id lets later
	 * checks and the menu rules see no carrier, and the stop status is locked again, matching
	 * onCreate's rule.
	 */
	private void clearCarrierFields() {
		sHandler.post(new Runnable(){
			@Override
			public void run() {
				mRowMovement.getChildRows().remove("carrier");
				mRowMovement.remove("override_payee_id");
				editCarrierId.setText("");
				mUnassignmentReason = "";
				mIsMovementChanged = true;
				spinStopStatus.setEnabled(false);
			}
		});
	}
	
	/**
	 * Only the trailer field is blanked; the movement's trailer object is left as it is.
	 */
	private void clearTrailerFields() {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				editTrailerId.setText("");
				mIsMovementChanged = true;
			}
		});
	}
	
	/***
	 * Update UI to indicate to user that the movement has been
	 * cleared, and lock the actual dates.
	 */
	private void updateStatusToCleared() {		
		// mIsCompletedClearing is set before setSelection(1) so the spinner listener does not ask
		// about setting the times.
		sHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mRowMovement.put("status", "D");
				mIsCompletedClearing = true;
				spinStopStatus.setSelection(1);
				mIsMovementChanged = true;
				
				enableDates(false);
			}
		});
	}
	
	/**
	 * Switches both actual date fields between edit mode and display mode together.
	 */
	private void enableDates(boolean enable) {
		if (enable) {
			editActualArrival.setEditMode();
			editActualDeparture.setEditMode();
		} else {
			editActualArrival.setDisplayMode();
			editActualDeparture.setDisplayMode();
		}		
	}
	
	/**
	 * Selects spinner position 0, and the menu is rebuilt so that the carrier-dependent items are
	 * updated.
	 */
	private void updateStatusToAvailable() {
		sHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mRowMovement.put("status", "A");
				mIsCompletedClearing = true;
				spinStopStatus.setSelection(0);
				mIsMovementChanged = true;
				editActualArrival.setDate(null);
				editActualDeparture.setDate(null);
				editCarrierId.setText("");
				
				enableDates(true);
				
				ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
			}
		});
	}
	
	/**
	 * The old carrier is captured before the request. After success with EDI logistics on, a
	 * cancel tender for the old carrier is sent on this worker thread, and the original tender for
	 * the new carrier follows on the main thread.
	 */
	private void assignCarrier() {
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Updating carrier assignment...", true);
		final String oldCarrierId = mRowMovement.getString("override_payee_id");
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					Map<String,String> params = new HashMap<String, String>();
					params.put("carrierId", editCarrierId.getText().toString());
					if (!Util.isEmptyString(mUnassignmentReason)) {
						try {
							mUnassignmentReason = URLEncoder.encode(mUnassignmentReason, "UTF-8");
							mUnassignmentReason = mUnassignmentReason.replace("+", "%20");
						} catch (Exception ex) {}
						params.put("reason", mUnassignmentReason);						
					}
					
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/carrierDispatch/assign/" + mRowMovement.getString("id"),
							params, null);
							
					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						sHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mProgressDialog.dismiss();								
							}
						});
						
						// Set here, on the worker thread, before sendCancelTender runs;
						// sendCancelTender reads this value back as the new carrier when it swaps
						// the id.
						mRowMovement.put("override_payee_id", editCarrierId.getText().toString());
						
						sHandler.post(new Runnable() {
							
							@Override
							public void run() {
								spinStopStatus.setEnabled(true);
							}
						});
						
						showMessageToast("Carrier successfully assigned to movement.");
						
						mIsMovementChanged = true;
						
						ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
						
						if (ContextWrapper.META.getBoolean("hasEDILogistics")) {
							if (!Util.isEmptyString(oldCarrierId)) {
								sendCancelTender(oldCarrierId);
							}							
							sHandler.post(new Runnable() {
								@Override
								public void run() {
									sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL, editCarrierId.getText()
											.toString());
								}
							});
						}
					} else if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
						String msg = request.body();
						showMessageToast(msg);
					} else {
						showMessageToast("Unable to assign carrier for unknown reason.");
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to assign carrier", ex);
					showMessageToast("Unable to assign carrier.");
				} finally {
					sHandler.post(dismissPDRunnable);
				}
			}
			
			// Runs on the assignCarrier worker thread and blocks it for both network calls. It
			// stops silently when there is no tender info, when the info has an error, or when
			// auto-send is off.
			private void sendCancelTender(String carrierId) {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "",
								"Getting previous carrier tender information...");
					}
				});
				EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(),
						mRowMovement, carrierId);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
					}
				});
				
				if (info == null) {
					return;
				}
				if (!Util.isEmptyString(info.getError())) {
					return;
				}
				if (!info.isAutoSendTender()) {
					return;
				}
				
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog = ProgressDialog.show(
								BrokerageDispatchActivity.this, "", "Sending cancel tender...");
					}
				});
				// The payee is switched to the old carrier only while the query string is built,
				// then restored, so the cancel tender names the old carrier.
				String newCarrierId = mRowMovement.getString("override_payee_id");
				mRowMovement.put("override_payee_id", carrierId);
				String queryString = info.getAutoSendQueryString(mRowMovement,
						EdiLogisticsTenderInfo.PURPOSE_CANCEL, true);
				mRowMovement.put("override_payee_id", newCarrierId);
				HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
						"/carrierDispatch/logisticsTender/sendCancelTender/" + queryString, null);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
					}					
				});
				String msg = request.body();
				showMessageToast(msg);
			}
		}.start();
	}
	
	/**
	 * Always reports RESULT_OK, with "result" telling the caller whether anything changed.
	 */
	@Override
	public void onBackPressed() {
		Intent output = new Intent();
		output.putExtra("result", mIsMovementChanged);
		setResult(RESULT_OK, output);
		super.onBackPressed();
	}
	
	/**
	 * The indicator and grace period come from dispatch control, and the customer's values replace
	 * both when its service_failures is set. Example: a late schedule of 14:00 with a grace of 30
	 * minutes gives 14:30; an arrival at 14:31 is a failure, but one at exactly 14:30 is not,
	 * because compareTo must be greater than 0.
	 */
	private boolean isServiceFailure() {
		String stopType = mRowStop.getString("stop_type");
		String serviceFailureIndicator = "N";
		int gracePeriod = 0;
		if (mDispatchControl != null) {
			serviceFailureIndicator = mDispatchControl.getString("service_failures");
			gracePeriod = mDispatchControl.getInt("grace_period");
		}

		if (mRowCustomer != null && !Util.isEmptyString(mRowCustomer.getString("service_failures"))) {
			serviceFailureIndicator = mRowCustomer.getString("service_failures");
			gracePeriod = mRowCustomer.getInt("grace_period");
		}

		if ("N".equals(serviceFailureIndicator)) {
			return false;
		}
			
		if ("SP".equals(stopType)
				|| "SD".equals(stopType)
				|| "R".equals(stopType)
				|| stopType.startsWith("V")) {
			//Split, "R" and "V" stops are not checked for service failures
			return false;
		}
		
		// With indicator "A", the order's shipper stop is skipped; with "P", delivery stops are
		// skipped; with "D", pickup stops are skipped.
		if ("A".equals(serviceFailureIndicator)
				&& mRowOrders != null
				&& mRowStop.getString("id").equals(mRowOrders.getString("shipper_stop_id"))) {
			return false;
		}
		
		if ("P".equals(serviceFailureIndicator) && mRowStop.isDelivery()) {
			return false;
		}
		
		if ("D".equals(serviceFailureIndicator) && mRowStop.isPickup()) {
			return false;
		}
		
		// The scheduled time is parsed from the displayed text; the late time is used first and
		// the early time when the late one is blank.
		Date scheduledDate = !Util.isEmptyString(editScheduledArrivalLate.getText().toString())
				? mDataFormatter.dateFromDateTimeString(editScheduledArrivalLate.getText().toString())
				: mDataFormatter.dateFromDateTimeString(editScheduledArrivalEarly.getText().toString());
		if (scheduledDate == null) {
			return false;
		}
		
		Calendar gracePeriodDateTime = Calendar.getInstance();
		
		gracePeriodDateTime.setTime(scheduledDate);
		gracePeriodDateTime.add(Calendar.MINUTE, gracePeriod);
		Date gracePeriodDT = gracePeriodDateTime.getTime();
		
		Date actualArrivalDT = editActualArrival.getDate();
		// When no arrival is entered, the departure is tested against the grace time instead.
		if (actualArrivalDT == null) {
			actualArrivalDT = editActualDeparture.getDate();
		}
		if (actualArrivalDT == null) {
			return false;
		}
		
		if (actualArrivalDT.compareTo(gracePeriodDT) > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Finds the order whose id matches the stop's order_id among the movement's orders and stores
	 * it in mRowOrders. It then fetches that customer and requires HTTP 200. The first parsed row
	 * becomes mRowCustomer; on failure the field stays null and dispatch control settings apply
	 * alone.
	 */
	private void getCustomerForStop() {
		new Thread() {
			@Override
			public void run() {
				try {
					String orderId = mRowStop.getString("order_id");
					if (Util.isEmptyString(orderId)) {
						return;
					}

					String customerId = "";
					for (RowOrders row : mRowMovement.getOrders()) {
						if (orderId.equals(row.getString("id"))) {
							mRowOrders = row;
							customerId = row.getString("customer_id");
							break;
						}
					}

					if (Util.isEmptyString(customerId)) return;
					
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
							"/customers/" + customerId, null);

					if (request.isBodyEmpty() || request.code() != HttpURLConnection.HTTP_OK) return;
					
					CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
					List<RowCustomer> rows = parser.parseDataSet(request.body());
					if (rows != null && rows.size() > 0) {
						mRowCustomer = rows.get(0);
					} else {
						showMessageToast("Unable to get customer settings. "
								+ "Customer overrides will be ignored.");
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to get "
							+ "customer details", e);
					showMessageToast("Unable to get customer settings. "
							+ "Customer overrides will be ignored.");
				}
			}
		}.start();
	}
	
	/**
	 * Posts the trailer id with equipment type "L" to the change-equipment endpoint. Any failed
	 * response with a body shows the server text.
	 */
	private void assignCompanyTrailer() {
		if (Util.isEmptyString(editTrailerId.getText().toString())) {
			showMessageToast("You must select a trailer to be assigned.");
			return;
		}
		
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Updating trailer assignment...", true);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("equipmentId", editTrailerId.getText().toString());
					params.put("equipmentType", "L");
					
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/dispatch/changeEquipment/" + mRowMovement.getString("id"), params, null);

					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						showMessageToast("Trailer sucessfully assigned to movement.");
						
						mIsMovementChanged = true;
						
						ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
					} else if (!request.isBodyEmpty()) {
						String msg = request.body();
						showMessageToast(msg);
					} else {
						showMessageToast("Unable to assign trailer for unknown reason.");
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to assign "
							+ "trailer due to: " + ex.getMessage());
					
					showMessageToast("Unable to assign trailer.");
				} finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}
	
	/**
	 * Posts to the clear-preassignments endpoint and, on success, blanks the trailer field on the
	 * main thread.
	 */
	private void clearTrailer() {
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Clearing trailer assignment...", true);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/dispatch/clearPreassignments/" + mRowMovement.getString("id"), null);

					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						showMessageToast("Trailer sucessfully cleared from movement.");
												
						clearTrailerFields();

						ActivityCompat.invalidateOptionsMenu(BrokerageDispatchActivity.this);
					} else if (!request.isBodyEmpty()) {
						String msg = request.body();
						showMessageToast(msg);
					} else {
						showMessageToast("Unable to clear trailer for unknown reason.");
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to clear trailer", ex);
					
					showMessageToast("Unable to clear trailer.");
				} finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}
	
	/**
	 * setValue also writes mLeaveTrailerAssigned, which cancelMovement reads; run then starts the
	 * cancel.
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
		
		@Override
		public void run() {
			cancelMovement();
		}
	}
	
	/**
	 * Holds the text from the reason dialog; each anonymous subclass reads it with getValue inside
	 * run.
	 */
	abstract class PromptRunnable implements Runnable {
		private String mValue;
		
		void setValue(String value) {
			mValue = value;
		}
		
		String getValue() {
			return mValue;
		}
	}
	
	/**
	 * Going through onBackPressed sets the "result" extra before the activity closes.
	 */
	private class FinishedActivityRunnable implements Runnable {
		@Override
		public void run() {
			BrokerageDispatchActivity.this.onBackPressed();
		}
	}
	
	/**
	 * A two-stop movement is split before its destination stop at once; any other stop count first
	 * lets the user pick the stop.
	 */
	private void splitMovement() {
		if (mRowMovement.getStops().size() == 2) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), CreateSplitStopActivity.class);
			i.putExtra("splitBeforeStop", mRowMovement.getDestinationStop());
			i.putExtra("move", mRowMovement);
			startActivityForResult(i, SPLIT_REQUEST_CODE);
		} else {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), SplitStopSelectionActivity.class);
			i.putExtra("move", mRowMovement);
			startActivityForResult(i, SPLIT_STOP_SELECTION_CODE);
		}
	}
	
	private void unsplitMovement() {
		mProgressDialog = ProgressDialog.show(BrokerageDispatchActivity.this, "", "Unsplitting the movement...", true);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
							"/dispatch/unsplit/" + mRowMovement.getString("id"), null);
									
					sHandler.post(dismissPDRunnable);
					if (!request.isBodyEmpty()
							&& request.code() < 400) {
						showMessageToast("Movement successfully unsplit.");
						mIsMovementChanged = true;

						// When a carrier is assigned and EDI logistics is on, a change tender is
						// sent instead of closing. sendTenderInfo then ends the screen through
						// finishOk or through the tender screen's result.
						if (!Util.isEmptyString(mRowMovement.getString("override_payee_id")) &&
								ContextWrapper.META.getBoolean("hasEDILogistics")) {
							sHandler.post(new Runnable() {
								@Override
								public void run() {
									sendTenderInfo(EdiLogisticsTenderInfo.PURPOSE_CHANGE,
											mRowMovement.getString("override_payee_id"));
								}
							});
						} else {
							sHandler.post(new FinishedActivityRunnable());
						}
					} else if (!request.isBodyEmpty()) {
						String msg = request.body();
						showMessageToast(msg);
					}
				} catch (Exception ex) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to "
							+ "unsplit movement", ex);
					
					showMessageToast("Unable to unsplit movement. " + ex.getMessage());
				} finally {
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();
	}
	
	/**
	 * Gets tender info, updates UI, etc, as needed.
	 * 
	 * @param purpose One of the EdiLogisticsTenderInfo PURPOSE_ values.
	 * @param carrierId ID of carrier for which to send the tender.
	 */
	private void sendTenderInfo(final String purpose, final String carrierId) {
		mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");
		
		new Thread(new Runnable() {
			@Override
			public void run() {					
				final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(),
						mRowMovement, carrierId);						

				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
					}
				});
				
				if (info == null) {
					return;
				} else if (!Util.isEmptyString(info.getError())) {
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							finishOk("");
						}
					});
				} else {
					// For an original tender, the payee is taken from the carrier field before the
					// query string is built.
					if (EdiLogisticsTenderInfo.PURPOSE_ORIGINAL.equals(purpose)) {
						mRowMovement.put("override_payee_id",
								editCarrierId.getText().toString());
						info.setPurposeDescr(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL);
					}
									
					if (info.isAutoSendTender()) {
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog = ProgressDialog.show(
										BrokerageDispatchActivity.this, "", "Sending EDI tender...");
							}
						});
						HttpRequest request = null;
						// Change and original tenders use the non-cancel endpoint. A cancel
						// temporarily sets the payee to the given carrier so the query names it,
						// and the payee is emptied afterwards.
						if (purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CHANGE)
								|| purpose.equals(EdiLogisticsTenderInfo.PURPOSE_ORIGINAL)) {
							request = TmsHttpRequest.post(getApplicationContext(),
									"/carrierDispatch/logisticsTender/sendNonCancelTender/" +
									info.getAutoSendQueryString(mRowMovement, purpose, true), null);
						} else {
							mRowMovement.put("override_payee_id", carrierId);
							request = TmsHttpRequest.post(getApplicationContext(),
									"/carrierDispatch/logisticsTender/sendCancelTender/" +
											info.getAutoSendQueryString(mRowMovement,
													purpose, true), null);
						}
						
						if (purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CANCEL)) {
							mRowMovement.put("override_payee_id", "");
						}
						
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
							}					
						});
						// Called from the worker thread; the server body, or a retry hint when the
						// body is empty, is passed back as "msg".
						if (!request.isBodyEmpty()) {
							finishOk(request.body());
						} else {
							finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
						}
					} else if (!purpose.equals(EdiLogisticsTenderInfo.PURPOSE_CANCEL)) {
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent i = new Intent();
								i.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
								i.putExtra("move", mRowMovement);
								i.putExtra("info", info);
								startActivityForResult(i, EDI_REQUEST);
							}
						});
					}
				}
			}
		}).start();
	}
	
	/**
	 * Sets RESULT_OK with the change flag and the message, then closes the screen.
	 */
	private void finishOk(String msg) {
		Intent output = new Intent();
		output.putExtra("result", mIsMovementChanged);
		output.putExtra("msg", msg);
		setResult(RESULT_OK, output);
		finish();
		
	}
	
}
