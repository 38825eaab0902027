/*
 * Collects the details of a new split stop and sends it to the server, which creates the split
 * point before a chosen stop of a movement. The location ID field fills the read-only location,
 * city and contact fields from a background lookup, and date bounds come from the stops around the
 * split point. The send menu item runs validation; for a movement whose status is "D", it first
 * goes through equipment selection and then empty-to-correct selection. createSplitPoint then
 * posts the stop as XML, and may run an EDI tender step before finishOk returns RESULT_OK.
 * Background threads reach the UI through the shared main-thread handler.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowLocation;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.LocationParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.PhoneNumberEdit;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreateSplitStopActivity extends LmeActivity {

	/**
	 * Passed to setContentView along with the layout.
	 */
	public final String functionalArea = "D";

	/**
	 * Static and created once, in onCreate on the main thread, so it runs posted work on the main
	 * looper; the worker threads rely on this to touch views, toasts and dialogs.
	 */
	private static Handler sHandler;

	private final static int EQUIPMENT_REQUEST = 2;
	private final static int EMPTY_TO_CORRECT_REQUEST = 3;
	private final static int EDI_REQUEST = 4;

	// extras
	private RowStop mSplitBeforeStop;
	private RowMovement mRowMovement;
	/**
	 * Last location ID the lookup was done for; the focus listener compares against it to decide
	 * whether to clear the fields or fetch again.
	 */
	private String mOldLocationId;

	/**
	 * Set only by the equipment selection result; createSplitPoint sends the driver and
	 * empty-to-correct parameters only when this is non-empty.
	 */
	private String mTractorId;
	private String mDriver1Id;
	private String mDriver2Id;
	private String mEmptyToCorrectMovementId;

	private DataFormatter mDataFormatter;
	private Resources mResources;

	/**
	 * Bounds computed by setDateLimits from neighbouring stops; null means no bound on that side,
	 * so checkDatesAreValid skips that comparison.
	 */
	private Date mEarliestAllowedActualDate = null;
	private Date mLatestAllowedActualDate = null;
	private Date mEarliestAllowedScheduledArrival = null;
	private Date mLatestAllowedScheduledArrival = null;

	private ProgressDialog mProgressDialog;

	@BindView(R.id.locationId) CustomThumbEdit editLocationId;
	@BindView(R.id.locationName) CustomEdit editLocationName;
	@BindView(R.id.locationAddress) CustomEdit editLocationAddress;
	@BindView(R.id.locationCsz) CustomCityEdit editLocationCsz;
	@BindView(com.tms.android.mcleod2015.R.id.contactName) CustomEdit editContactName;
	@BindView(com.tms.android.mcleod2015.R.id.contactPhone) PhoneNumberEdit editContactPhone;

	@BindView(R.id.actualArrival) CustomDateEdit editActualArrival;
	@BindView(R.id.actualDeparture) CustomDateEdit editActualDeparture;
	@BindView(R.id.scheduledArrivalEarly) CustomDateEdit editSchedArriveEarly;
	@BindView(R.id.scheduledArrivalLate) CustomDateEdit editSchedArriveLate;
	@BindView(R.id.status) Spinner spinStatus;

	@BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_split_stop_details, false, functionalArea);
		ButterKnife.bind(this);

		// Kept from an earlier instance if already created; the static handler outlives a single
		// activity.
		if (sHandler == null) {
			sHandler = new Handler();
		}

		mResources = getResources();
		mDataFormatter = new DataFormatter();

		mSplitBeforeStop = (RowStop) getIntent().getSerializableExtra("splitBeforeStop");
		mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");

		// A picked value starts the lookup and is stored as the old ID at once, so the next focus
		// change sees no change and does not fetch again.
		editLocationId.setThumbValueSelectionListener((customThumbEdit, value) -> {
			new SetLocationFields().execute(value);
			mOldLocationId = value;
			setLocationFieldsEnabled(false);
		});

		// Runs on both focus gain and loss; a typed ID is looked up whenever it differs from the
		// last one, and is committed as the old value only when focus leaves.
		editLocationId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String value = ((EditText) v).getText().toString();

				if (Util.isEmptyString(value) && !Util.isEmptyString(mOldLocationId)) {
					clearLocationFields();
				}
				else if (valueHasChanged(value, mOldLocationId)) {
					new SetLocationFields().execute(value);
				}

				if (!hasFocus) mOldLocationId = value;
			}
		});

		// Location details are display-only and are filled only by the lookup.
		setLocationFieldsEnabled(false);

		// A missing status counts as available; for such a movement, status and actual dates
		// cannot be entered.
		if ( RowMovement.AVAILABLE_STATUS.equals(mRowMovement.getString("status", RowMovement.AVAILABLE_STATUS)) ) {
			spinStatus.setEnabled(false);
			editActualArrival.setDisplayMode();
			editActualDeparture.setDisplayMode();
		}

		setDateLimits();
	}

	/**
	 * Treats null and empty as the same, so changing "" to null is no change, while "" to "ABC" or
	 * "ABC" to "ABD" is a change.
	 */
	private boolean valueHasChanged(String newValue, String oldValue) {
		if (Util.isEmptyString(newValue) && !Util.isEmptyString(oldValue)) {
			return true;
		}
		else if (Util.isEmptyString(oldValue) && !Util.isEmptyString(newValue)) {
			return true;
		}
		else if (Util.isEmptyString(newValue) && Util.isEmptyString(oldValue)) {
			return false;
		}
		else {
			return !newValue.equals(oldValue);
		}
	}

	/**
	 * Drives the dispatched path. Equipment result leads to empty-to-correct selection, which
	 * leads to createSplitPoint, and an EDI tender result ends the activity. Any result other than
	 * RESULT_OK stops the chain silently.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent args) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case EQUIPMENT_REQUEST:
				mTractorId = args.getStringExtra("tractorId");
				mDriver1Id = args.getStringExtra("driver1Id");

				// driver2Id stays null when absent, because checkAndCreateSplitPoint clears all
				// equipment fields before starting.
				if (args.hasExtra("driver2Id")) {
					mDriver2Id = args.getStringExtra("driver2Id");
				}

				Intent intentChooseEmptyToCorrect = new Intent();
				intentChooseEmptyToCorrect.putExtra("move", mRowMovement);
				intentChooseEmptyToCorrect.putExtra("tractorId", mTractorId);
				intentChooseEmptyToCorrect.setClass(getApplicationContext(), SplitEmptyToCorrectSelectionActivity.class);
				startActivityForResult(intentChooseEmptyToCorrect, EMPTY_TO_CORRECT_REQUEST);
				break;

			case EMPTY_TO_CORRECT_REQUEST:
				// The split is still created when no empty-to-correct movement was returned; the
				// ID is then left null and not sent.
				if (args != null && args.hasExtra("result")) {
					mEmptyToCorrectMovementId = args.getStringExtra("result");
				}
				createSplitPoint();
				break;

			case EDI_REQUEST:
				finishOk("");
				break;

			}
		}
	}

	/**
	 * Also empties the location ID field itself, so a failed lookup leaves the ID blank.
	 */
	private void clearLocationFields() {
		editLocationId.setText("");
		editLocationName.setText("");
		editLocationAddress.setText("");
		editLocationCsz.setCity(null);
		editContactName.setText("");
		editContactPhone.setText("");
	}

	private void setLocationFieldsEnabled(boolean enabled) {
		if (enabled) {
			editLocationName.setEditMode();
			editLocationAddress.setEditMode();
			editLocationCsz.setEditMode();
			editContactName.setEditMode();
			editContactPhone.setEditMode();
		}
		else {
			editLocationName.setDisplayMode();
			editLocationAddress.setDisplayMode();
			editLocationCsz.setDisplayMode();
			editContactName.setDisplayMode();
			editContactPhone.setDisplayMode();
		}
	}

	/**
	 * Fetches one location by ID and copies its name, address, city and first contact into the
	 * form.
	 */
	private class SetLocationFields extends AsyncTask<String, Void, RowLocation> {

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the shared field, so a later dialog replaces this reference.
			mProgressDialog = ProgressDialog.show(CreateSplitStopActivity.this, "", "Getting location details...");
			clearLocationFields();
		}

		@Override
		protected RowLocation doInBackground(String... params) {
			try {
				String locationId = params[0];

				// The ID is URI-encoded because it becomes a path segment.
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/locations/" + Uri.encode(locationId), null);

				// Only a non-empty 200 response is parsed, and the first parsed location wins. Any
				// other status, an empty list or an exception yields null.
				if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
					LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
					List<RowLocation> locations = parser.parseDataSet(request.body());

					if (locations.size() > 0) {
						return locations.get(0);
					}

				}

			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Could not get location details. " + e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(RowLocation result) {
			super.onPostExecute(result);

			if (result != null) {
				editLocationId.setText(result.getId());
				editLocationName.setText(result.getString("name"));
				editLocationAddress.setText(result.getAddr1());

				// The city widget takes a RowCity, so one is built from the location's city, state
				// and zip columns.
				RowCity rowCity = new RowCity();
				rowCity.put("id", result.getString("city_id"));
				rowCity.put("name", result.getCity());
				rowCity.put("state_id", result.getState());
				rowCity.put("zip_code", result.getZip());
				editLocationCsz.setCity(rowCity);

				if (result.getContacts() != null && result.getContacts().size() > 0) {
					TableRow contactRow = result.getContacts().get(0);
					editContactName.setText(contactRow.getString("name", ""));
					// Phone is read first, with mobile_phone as its default, then an empty string.
					editContactPhone.setText(contactRow.getString("phone", contactRow.getString("mobile_phone", "")));
				}
			}

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// Fields were already cleared in onPreExecute, so on failure the form stays empty and
			// the user is pointed to the search box.
			if (result == null) {
				Toast.makeText(CreateSplitStopActivity.this, "Unable to get location details. Try selecting your location from the search box.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Safe to call from worker threads because it posts to the main-thread handler; the 500 ms
	 * delay lets a dialog dismissal posted around the same time run first.
	 */
	private void showMessageToast(final String msg) {
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}, 500L);
	}

	/**
	 * Runs the network post on a new thread while a progress dialog is shown on the UI thread. It
	 * is reached either directly or after equipment and empty-to-correct selection.
	 */
	private void createSplitPoint() {
		mProgressDialog = ProgressDialog.show(this, "", "Creating split point in " + editLocationCsz.getText() + "...");
		new Thread() {
			@Override
			public void run() {
				// Gives this worker thread its own looper before any code on it needs one.
				Looper.prepare();
				// Captured locally so the finally block dismisses this dialog even if
				// sendTenderInfo has since replaced mProgressDialog with its own.
				final ProgressDialog splitDialog = mProgressDialog;

				try {
					String xmlStop = getRequestBody();

					HashMap<String, String> params = new HashMap<String, String>();

					// Equipment parameters are sent only when a tractor was chosen on the
					// dispatched path; driver2 and empty-to-correct are added only if set.
					if(!Util.isEmptyString(mTractorId)) {
						params.put("tractorId", mTractorId);
						params.put("driver1Id", mDriver1Id);

						if(!Util.isEmptyString(mDriver2Id)) {
							params.put("driver2Id", mDriver2Id);
						}

						if(!Util.isEmptyString(mEmptyToCorrectMovementId)) {
							params.put("emptyToCorrectMovementId", mEmptyToCorrectMovementId);
						}
					}

					HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/dispatch/split/" + mSplitBeforeStop.getString("id"), params, xmlStop);

					// Any status below 400 with a body counts as success. For a movement with an
					// override payee, and with the hasEDILogistics flag on, success is followed by
					// the tender step on the main thread instead of finishing.
					if (!request.isBodyEmpty() && request.code() < 400) {
						if(!Util.isEmptyString(mRowMovement.getString("override_payee_id")) && ContextWrapper.META.getBoolean("hasEDILogistics")) {
							sHandler.post(new Runnable() {
								@Override
								public void run() {
									sendTenderInfo();
								}
							});
						}
						else {
							finishOk("");
						}
					}
					else if (!request.isBodyEmpty()) {
						showMessageToast(request.body());
					}
					else {
						showMessageToast("Could not create split point.");
					}

				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Could not create split point. " + e.getMessage());
					showMessageToast("Could not create split point. " + e.getMessage());
				}
				finally {
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							splitDialog.dismiss();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Starts from every value the form layout exposes. Date keys present in the form get their
	 * text replaced by the widget's Date converted for XML, and keys the form lacks are not added.
	 */
	private String getRequestBody() {
		HashMap<String,String> stopMap = new HashMap<String,String>();
		HashMap<String,String> formValues = LmeUtil.getSearchValuesAsMap(mViewGroup);
		
		stopMap.putAll(formValues);
		
		if (stopMap.containsKey("actual_arrival")) {
			stopMap.put("actual_arrival", DataFormatter.dateXmlConvert(editActualArrival.getDate()));
		}

		if (stopMap.containsKey("actual_departure")) {
			stopMap.put("actual_departure", DataFormatter.dateXmlConvert(editActualDeparture.getDate()));
		}

		if (stopMap.containsKey("sched_arrive_early")) {
			stopMap.put("sched_arrive_early", DataFormatter.dateXmlConvert(editSchedArriveEarly.getDate()));
		}

		if (stopMap.containsKey("sched_arrive_late")) {
			stopMap.put("sched_arrive_late", DataFormatter.dateXmlConvert(editSchedArriveLate.getDate()));
		}

		String requestXml = buildRequestXml(stopMap);
		Log.d(Util.getTag(getApplicationContext()), requestXml);
		return requestXml;
	}
	
	/**
	 * Builds a single self-closing stop element with one attribute per map entry. Attribute order
	 * follows HashMap iteration and is not fixed.
	 */
	private String buildRequestXml(HashMap<String,String> stopValues) {
		
		// Get stop statuses as two Lists: display labels and database values
		List<String> stopStatusLabels = Arrays.asList(mResources.getStringArray(R.array.stop_status_no_null));
		List<String> stopStatusDbValues = Arrays.asList(mResources.getStringArray(R.array.stop_status_no_null_db_values));
		
		StringBuilder requestXml = new StringBuilder("<stop ");
		
		for (String key : stopValues.keySet()) {
			if (key.equals("status")) {
				requestXml.append(key);
				requestXml.append("=\"");
				
				String statusAsDisplayed = stopValues.get(key);
				// The two resource arrays are parallel: the status value must equal a display
				// label, and its index picks the database value at the same position.
				int indexOfStatus = stopStatusLabels.indexOf(statusAsDisplayed);
				String statusAsSavedInDb = stopStatusDbValues.get(indexOfStatus);
				requestXml.append(statusAsSavedInDb);
				
				requestXml.append("\" ");
			} else {
				requestXml.append(key);
				requestXml.append("=\"");
				// Non-status values are escaped before being placed inside the quotes.
				requestXml.append(XmlHelper.protectSpecialCharacters(stopValues.get(key)));
				requestXml.append("\" ");
			}
			
		}
		requestXml.append("/>");
		
		return requestXml.toString();
	}

	/**
	 * Entry point from the send menu item. Equipment and empty-to-correct choices from an earlier
	 * attempt are cleared first so they cannot leak into this request.
	 */
	private void checkAndCreateSplitPoint() {
		mEmptyToCorrectMovementId = null;
		mTractorId = null;
		mDriver1Id = null;
		mDriver2Id = null;

		// A city object is required, not just typed text; it is set by the lookup, which is the
		// only path shown that fills it.
		if (editLocationCsz.getCity() == null) {
			showMessageToast("A valid city is required to create a split point.");
		}
		else if (!checkDatesAreValid()) {
			// checkDatesAreValid already shows the validation messages
		}
		else if ("D".equals(mRowMovement.getString("status"))) {
			Intent intentEquipmentSelection = new Intent();
			intentEquipmentSelection.setClass(getApplicationContext(), SplitEquipmentSelectionActivity.class);
			startActivityForResult(intentEquipmentSelection, EQUIPMENT_REQUEST);
		}
		else {
			createSplitPoint();
		}
	}

	/**
	 * Collects every problem into one message and shows it in a single toast. Scheduled early is
	 * required and checked against both bounds. Scheduled late is optional and, when set, is also
	 * checked against both bounds.
	 */
	private boolean checkDatesAreValid() {
		boolean areDatesValid = true;
		StringBuilder messages = new StringBuilder();
		String problemDate = "";
		
		if (editSchedArriveEarly.getDate() == null) {
			messages.append("Scheduled arrive early date cannot be null.\n");
			areDatesValid = false;
		}
		else {
			if (mEarliestAllowedScheduledArrival != null && editSchedArriveEarly.getDate().compareTo(mEarliestAllowedScheduledArrival) < 0) {
				problemDate = mDataFormatter.dateOutConvert(mEarliestAllowedScheduledArrival, false);
				messages.append("Scheduled arrive early date must be after ");
				messages.append(problemDate);
				messages.append("\n");
				areDatesValid = false;
			}
			if (mLatestAllowedScheduledArrival != null && editSchedArriveEarly.getDate().compareTo(mLatestAllowedScheduledArrival) > 0) {
				problemDate = mDataFormatter.dateOutConvert(mLatestAllowedScheduledArrival, false);
				messages.append("Scheduled arrive early date must be before ");
				messages.append(problemDate);
				messages.append("\n");
				areDatesValid = false;
			}
		}
		if (editSchedArriveLate.getDate() != null) {
			if (mLatestAllowedScheduledArrival != null && editSchedArriveLate.getDate().compareTo(mLatestAllowedScheduledArrival) > 0) {
				problemDate = mDataFormatter.dateOutConvert(mLatestAllowedScheduledArrival, false);
				messages.append("Scheduled arrive late date must be before ");
				messages.append(problemDate);
				messages.append("\n");
				areDatesValid = false;
			}
			if (mEarliestAllowedScheduledArrival != null && editSchedArriveLate.getDate().compareTo(mEarliestAllowedScheduledArrival) < 0) {
				problemDate = mDataFormatter.dateOutConvert(mEarliestAllowedScheduledArrival, false);
				messages.append("Scheduled arrive late date must be after ");
				messages.append(problemDate);
				messages.append("\n");
				areDatesValid = false;
			}
		}

		// Spinner position 1 is the case the messages call a delivered split stop; only then are
		// actual arrival and departure required. For each of them an early-bound failure skips the
		// late-bound check, so it gets at most one message.
		if (spinStatus.getSelectedItemPosition() == 1) {
			if (editActualArrival.getDate() == null) {
				messages.append("Actual arrival is required for creation of a delivered split stop.\n");
				areDatesValid = false;
			}
			else {
				if (mEarliestAllowedActualDate != null && editActualArrival.getDate().compareTo(mEarliestAllowedActualDate) < 0) {
					problemDate = mDataFormatter.dateOutConvert(mEarliestAllowedActualDate, false);
					messages.append("Actual arrival date must be after ");
					messages.append(problemDate);
					messages.append("\n");
					areDatesValid = false;
				}
				else if (mLatestAllowedActualDate != null && editActualArrival.getDate().compareTo(mLatestAllowedActualDate) > 0) {
					problemDate = mDataFormatter.dateOutConvert(mLatestAllowedActualDate, false);
					messages.append("Actual arrival date must be before ");
					messages.append(problemDate);
					messages.append("\n");
					areDatesValid = false;
				}
			}

			if (editActualDeparture.getDate() == null) {
				messages.append("Actual departure is required for creation of a delivered split stop.\n");
				areDatesValid = false;
			}
			else {
				if (mEarliestAllowedActualDate != null && editActualDeparture.getDate().compareTo(mEarliestAllowedActualDate) < 0) {
					problemDate = mDataFormatter.dateOutConvert(mEarliestAllowedActualDate, false);
					messages.append("Actual departure date must be after ");
					messages.append(problemDate);
					messages.append("\n");
					areDatesValid = false;
				}
				else if (mLatestAllowedActualDate != null && editActualDeparture.getDate().compareTo(mLatestAllowedActualDate) > 0) {
					problemDate = mDataFormatter.dateOutConvert(mLatestAllowedActualDate, false);
					messages.append("Actual departure date must be before ");
					messages.append(problemDate);
					messages.append("\n");
					areDatesValid = false;
				}
			}
		}

		if (!areDatesValid) {
			showMessageToast(messages.toString());
		}

		return areDatesValid;
	}

	/**
	 * Walks the movement's stops up to the split-before stop. For stops A, B, C split before B,
	 * the loop ends with stopBefore = A and stopAfter = B. If the split stop is first, stopBefore
	 * stays null and only upper bounds are set.
	 */
	private void setDateLimits() {
		String splitBeforeStopId = mSplitBeforeStop.getString("id");

		RowStop stopBefore = null;
		RowStop stopAfter = null;
		RowStop stopBeforeLast = null;
		boolean found = false;
		for (Iterator<RowStop> stopIterator = mRowMovement.getStops().iterator(); stopIterator.hasNext();) {
			RowStop stop = stopIterator.next();
			String stopId = stop.getString("id");

			// Set before the ID test, so on a match it holds the split-before stop itself.
			stopAfter = stop;

			if (stopId.equals(splitBeforeStopId)) {
				found = true;
				break;
			}
			else {
				stopBeforeLast = stopBefore;
				stopBefore = stop;
			}
		}

		// When the split stop is not in the movement, use the last two stops
		if (!found) {
			stopBefore = stopBeforeLast;
		}
		
		if (stopBefore != null) {
			
			// The lower bound prefers the earlier stop's actual departure, then its actual
			// arrival, and both actual and scheduled bounds take that value. With only a scheduled
			// early date, just the scheduled bound is set and actual dates stay unbounded below.
			if (stopBefore.getDate("actual_departure") != null) {
				mEarliestAllowedActualDate = stopBefore.getDate("actual_departure");
				mEarliestAllowedScheduledArrival = mEarliestAllowedActualDate;
			}
			else if (stopBefore.getDate("actual_arrival") != null) {
				mEarliestAllowedActualDate = stopBefore.getDate("actual_arrival");
				mEarliestAllowedScheduledArrival = mEarliestAllowedActualDate; 
			}
			else if (stopBefore.getDate("sched_arrive_early") != null) {
				mEarliestAllowedScheduledArrival = stopBefore.getDate("sched_arrive_early");
			}
		}
		
		if (stopAfter != null) {
			
			// The upper bound prefers the following stop's actual arrival over its departure; with
			// only its scheduled early date, actual dates stay unbounded above.
			if (stopAfter.getDate("actual_arrival") != null) {
				mLatestAllowedActualDate = stopAfter.getDate("actual_arrival");
				mLatestAllowedScheduledArrival = mLatestAllowedActualDate;
			}
			else if (stopAfter.getDate("actual_departure") != null) {
				mLatestAllowedActualDate = stopAfter.getDate("actual_departure");
				mLatestAllowedScheduledArrival = mLatestAllowedActualDate; 
			}
			else if (stopAfter.getDate("sched_arrive_early") != null) {
				mLatestAllowedScheduledArrival = stopAfter.getDate("sched_arrive_early");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, including ones other than send.
		switch (item.getItemId()) {
		case R.id.menu_report_send:
			checkAndCreateSplitPoint();
			break;
		}
		return true;
	}

	/**
	 * Dismisses whichever dialog mProgressDialog points to when it runs, not when it was posted.
	 */
	final private Runnable dismissPDRunnable = new Runnable() {
		public void run() {
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Looks up carrier tender information off the UI thread after a successful split. With no info
	 * or an error, the activity finishes with no message. With auto-send, a tender is sent and its
	 * response becomes the result message. Otherwise the tender screen opens, and its OK result
	 * finishes through EDI_REQUEST.
	 */
	private void sendTenderInfo() {
		mProgressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), mRowMovement, mRowMovement.getString("override_payee_id"));
				sHandler.post(dismissPDRunnable);

				if (info != null) {
					if (!Util.isEmptyString(info.getError())) {
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								finishOk("");
							}
						});
					}
					else if (info.isAutoSendTender()) {
						sHandler.post(new Runnable() {
							@Override  
							public void run() {
								// The dialog for the send is shown on the main thread while this
								// thread goes ahead with the request.
								mProgressDialog = ProgressDialog.show(CreateSplitStopActivity.this, "", "Sending EDI tender...");
							}
						});
						String queryString = info.getAutoSendQueryString(mRowMovement, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true);
						// The query string built from the tender info is appended directly to the
						// path.
						HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/carrierDispatch/logisticsTender/sendNonCancelTender/" + queryString, null);
						sHandler.post(dismissPDRunnable);

						// The server's response text, or a retry hint when it is empty, is handed
						// back to the caller as the message.
						if (!request.isBodyEmpty()) {
							final String response = request.body();
							finishOk(response);
						}
						else {
							finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
						}
					}
					else {
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
								intent.putExtra("move", mRowMovement);
								intent.putExtra("info", info);
								startActivityForResult(intent, EDI_REQUEST);
							}
						});
					}
				}
				else {
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							finishOk("");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns RESULT_OK with a result flag of true and a message, which may be empty, then closes
	 * the activity.
	 */
	private void finishOk(String message) {
		Intent okIntent = new Intent();
		okIntent.putExtra("result", true);
		okIntent.putExtra("msg", message);
		setResult(RESULT_OK, okIntent);
		finish();
	}
}
