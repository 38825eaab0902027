/*
 * Shows and edits the rating and billing-status section of an EDI billing record inside a fragment
 * whose widgets are bound by ButterKnife. onCreateView reads a mode from the host activity's
 * intent and then runs one setup path: add, edit, search or display. In display mode, and in edit
 * mode when no record is held yet, the record is taken from the intent extra "edi_data". Edits are
 * not written to this fragment's own record. Focus, spinner and toggle listeners write them into
 * the static EdiBillingActivity.bill, keyed by each widget's tag string.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.RowOtherChargeEdi;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.util.List;

public class EdiBillingRatingFragment extends Fragment {
	/**
	 * Static cache behind getInstance, shared by every object of this class until clearInstance
	 * sets it back to null.
	 */
	static EdiBillingRatingFragment instance;
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)
	ViewGroup mViewGroup;

	@BindView(R.id.isEdiBillingRoundTrip)
	YesNoToggle isRoundTrip;

	@BindView(R.id.isEdiBillingNotRoundTrip)
	YesNoToggle isNotRoundTrip;

	@BindView(R.id.isEdiBillingReadyToBill)
	YesNoToggle isReadyToBill;

	@BindView(R.id.isEdiBillingNotReadyToBill)
	YesNoToggle isNotReadyToBill;

	@BindView(R.id.isEdiBillingPrinted)
	YesNoToggle isPrinted;

	@BindView(R.id.isEdiBillingNotPrinted)
	YesNoToggle isNotPrinted;

	@BindView(R.id.ediBillingBillingUser)
	CustomEdit editBillingUser;

	@BindView(R.id.ediBillingXferredToBilling)
	CustomDateEdit editTransferDate;

	@BindView(R.id.ediBillingShipDate)
	CustomDateEdit editShipDate;

	@BindView(R.id.ediBillingBillDate)
	CustomDateEdit editBillDate;

	@BindView(R.id.ediBillingDeliveryDate)
	CustomDateEdit editDeliveryDate;

	@BindView(R.id.ediBillingExternalInvoiceNo)
	CustomEdit editCarrierInvoiceNo;

	@BindView(R.id.ediBillingBillDistance)
	CustomEdit editBillDistance;

	@BindView(R.id.ediBillingInvReceived)
	CustomDateEdit editBillReceived;

	@BindView(R.id.ediBillingPieces)
	CustomEdit editPieces;

	@BindView(R.id.ediBillingWeight)
	CustomEdit editWeight;

	@BindView(R.id.ediBillingMinWeight)
	CustomEdit editMinWeight;

	@BindView(R.id.ediBillingRateMethod)
	Spinner spinRateMethod;

	@BindView(R.id.ediBillingRateUnits)
	CustomEdit editRateUnits;

	@BindView(R.id.ediBillingRate)
	CustomEdit editRate;

	@BindView(R.id.ediBillingFreightCharge)
	CustomEdit editFreightCharge;

	@BindView(R.id.ediBillingOtherChargeTotal)
	CustomEdit editOtherChargeTotal;

	@BindView(R.id.ediBillingTotalCharge)
	CustomEdit editTotalCharge;

	@BindView(R.id.labelEdiBillingTransferDate)
	TextView labelEdiBillingTransferDate;

	@BindView(R.id.labelEdiBillingBillingUser)
	TextView labelEdiBillingUser;

	@BindView(R.id.labelEdiBillingBillDate)
	TextView labelEdiBillDate;

	@BindView(R.id.labelEdiBillingReadyToBill)
	TextView labelReadyToBill;

	@BindView(R.id.labelEdiBillingReadyToPrint)
	TextView labelReadyToPrint;

	@BindView(R.id.labelEdiBilingRoundTrip)
	TextView labelRoundTrip;

	@BindView(R.id.readyToBillSpace)
	Space spaceReadyToBill;

	@BindView(R.id.spaceReadyToPrint)
	Space spaceReadyToPrint;

	@BindView(R.id.spaceRoundTrip)
	Space spaceRoundTrip;

	@BindView(R.id.readyToBillGroup)
	LinearLayout groupReadyToBill;

	@BindView(R.id.readyToPrintGroup)
	LinearLayout groupReadyToPrint;

	@BindView(R.id.roundTripGroup)
	LinearLayout groupRoundTrip;

	/**
	 * Mode read from the intent in onCreateView: 0 add, 1 edit, 3 search, and any other value,
	 * including the default 2, is display.
	 */
	protected int MODE;
	private Context ctx;
	Activity activity;
	Intent intent;
	Resources res;
	transient SharedPreferences prefs;
	View rootView;
	/**
	 * Filled only by setupDisplay, from the record's other-charge list.
	 */
	List<RowOtherChargeEdi>	otherCharges;
	/**
	 * Record loaded from the intent; setupEdit loads it only if it is still null, while
	 * setupDisplay reloads it each time.
	 */
	RowEdiBilling bill;

	public void setContext(Context ctx){
		this.ctx = ctx;
	}

	/**
	 * Builds a fragment on the first call and returns that same cached object on every later call
	 * until clearInstance runs.
	 */
	public EdiBillingRatingFragment getInstance() {
		if (this.instance == null) {
			this.instance = new EdiBillingRatingFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_edi_billing_ratingtab, container, false);
		// Binding must come before the setup calls below, because they all use the bound widgets.
		ButterKnife.bind(this, rootView);

		activity = getActivity();
		// The mode and the record both travel in the host activity's intent, so this fragment
		// needs an activity that was started with those extras.
		intent = activity.getIntent();
		// mode: 0 = add, 1 = edit, 3 = search, anything else = display
		MODE = intent.getIntExtra("mode", 2);
		res = getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// Toggle listeners are attached before the mode setup, so the setChecked calls in
		// setupDisplay already pass through them.
		setupThumbs();
		setupToggles();

		if (MODE == 0) {
			setupAdd();
		} else if (MODE == 1) {
			setupEdit();
		} else if (MODE == 3){
			setupSearch();
		} else {
			setupDisplay();
		}

		return rootView;
	}

	protected void setupThumbs() {
	}

	protected void setupAdd() {
		setFieldsEnabled(true);
	}

	protected void setupEdit() {
		// A record that is already held is kept, so a second setup does not replace it with the
		// intent copy.
		if (bill == null) {
			bill = (RowEdiBilling) intent.getSerializableExtra("edi_data");
		}

		// set UI per direction type
		// can edit outbound only
		if (bill.getString("direction").equals("I")) {
			// Records whose "direction" is "I" get every field disabled, while any other direction
			// leaves them editable.
			setFieldsEnabled(false);
		} else {
			setFieldsEnabled(true);
		}

		// bill date is always display only
		editBillDate.setDisplayMode();

		// set change listeners per field
		editBillingUser.setOnFocusChangeListener(new EditTextFocusChangeListener());
		// Each field gets its own listener object, so every field remembers its own value from
		// when it gained focus.
		editTransferDate.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editShipDate.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editDeliveryDate.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editCarrierInvoiceNo.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editBillReceived.setOnFocusChangeListener(new EditTextFocusChangeListener());

		editBillDistance.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editPieces.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editWeight.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editMinWeight.setOnFocusChangeListener(new EditTextFocusChangeListener());

		spinRateMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
				// The spinner position is used directly as an index into RATING_METHOD, so the
				// spinner entries must be in the same order as that array; for example position 2
				// stores RATING_METHOD[2].
				String rateMethod = RowEdiBilling.RATING_METHOD[position];
				// The value is written under the spinner's tag into the activity's shared record,
				// not into this fragment's bill.
				EdiBillingActivity.bill.setString(spinRateMethod.getTag().toString(), rateMethod);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		editRateUnits.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editRate.setOnFocusChangeListener(new EditTextFocusChangeListener());
	}

	/**
	 * Records a field's text when it gains focus and writes the new text to the shared record only
	 * when the field loses focus with a changed value.
	 */
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener {
		String oldValue = "";

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus){
				// The view is cast to CustomEdit to read its text; the snapshot taken here is what
				// the text is compared against when focus is lost.
				oldValue = ((CustomEdit)v).getText().toString();
			} else {
				// on focus lost / change, update in-memory only if value is not the same
				if (Util.hasChanged(oldValue, ((CustomEdit)v).getText().toString())) {
					// The view's tag is the key for the column, so every field that uses this
					// listener needs a tag that matches a record key.
					EdiBillingActivity.bill.setString(v.getTag().toString(), ((CustomEdit)v).getText().toString());
				}
			}
		}
	}

	protected void setupToggles() {
		// set companion toggles
		// Ready To Bill
		isReadyToBill.addCompanionToggle(isNotReadyToBill);
		isReadyToBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The shared record can be null, for example when no record has been opened. The
				// write is then skipped, but the toggle is still marked as changed.
				if (EdiBillingActivity.bill != null){
					EdiBillingActivity.bill.setString(isReadyToBill.getTag().toString(), isReadyToBill.isChecked()? "Y" : "N");
				}
				isReadyToBill.setHasChanged(true);
			}
		});
		isNotReadyToBill.addCompanionToggle(isReadyToBill);
		isNotReadyToBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null){
					// The no toggle still writes the yes toggle's state, so the stored value means
					// "ready to bill" whichever button was pressed.
					EdiBillingActivity.bill.setString(isReadyToBill.getTag().toString(), isReadyToBill.isChecked()? "Y" : "N");
				}
				isNotReadyToBill.setHasChanged(true);
			}
		});
		// Round Trip
		isRoundTrip.addCompanionToggle(isNotRoundTrip);
		isRoundTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null){
					EdiBillingActivity.bill.setString(isRoundTrip.getTag().toString(), isRoundTrip.isChecked()? "Y" : "N");
				}
				isRoundTrip.setHasChanged(true);
			}
		});
		isNotRoundTrip.addCompanionToggle(isRoundTrip);
		isNotRoundTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null){
					// The stored value reflects isRoundTrip, the yes toggle, as for the other
					// pairs.
					EdiBillingActivity.bill.setString(isRoundTrip.getTag().toString(), isRoundTrip.isChecked()? "Y" : "N");
				}
				isNotRoundTrip.setHasChanged(true);
			}
		});
		// Printed
		isPrinted.addCompanionToggle(isNotPrinted);
		isPrinted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null){
					EdiBillingActivity.bill.setString(isPrinted.getTag().toString(), isPrinted.isChecked()? "Y" : "N");
				}
				isPrinted.setHasChanged(true);
			}
		});
		isNotPrinted.addCompanionToggle(isPrinted);
		isNotPrinted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null){
					// The stored value reflects isPrinted, the yes toggle, as for the other pairs.
					EdiBillingActivity.bill.setString(isPrinted.getTag().toString(), isPrinted.isChecked()? "Y" : "N");
				}
				isNotPrinted.setHasChanged(true);
			}
		});

	}

	protected void setupSearch() {
		setFieldsEnabled(true);
	}

	protected void setFieldsEnabled(boolean isEnabled) {
		// Only the yes toggle of each pair is enabled or disabled here; the no toggles are not
		// changed by this method.
		isReadyToBill.setEnabled(isEnabled);
		isPrinted.setEnabled(isEnabled);
		isRoundTrip.setEnabled(isEnabled);

		editBillingUser.setEnabledMode(isEnabled);
		editTransferDate.setEnabledMode(isEnabled);
		// In edit mode, setupEdit then sets the bill date to display mode after this call, so that
		// field stays read-only even when the others are enabled.
		editBillDate.setEnabledMode(isEnabled);
		editShipDate.setEnabledMode(isEnabled);
		editDeliveryDate.setEnabledMode(isEnabled);

		editCarrierInvoiceNo.setEnabledMode(isEnabled);
		editBillDistance.setEnabledMode(isEnabled);
		editBillReceived.setEnabledMode(isEnabled);

		editPieces.setEnabledMode(isEnabled);
		editWeight.setEnabledMode(isEnabled);
		editMinWeight.setEnabledMode(isEnabled);

		spinRateMethod.setEnabled(isEnabled);
		editRateUnits.setEnabledMode(isEnabled);
		editRate.setEnabledMode(isEnabled);

		editFreightCharge.setEnabledMode(isEnabled);
		editOtherChargeTotal.setEnabledMode(isEnabled);
		editTotalCharge.setEnabledMode(isEnabled);
	}

	protected void setupDisplay() {
		// Fields are disabled before they are filled, so display mode shows the record read-only.
		setFieldsEnabled(false);

		bill = (RowEdiBilling) intent.getSerializableExtra("edi_data");
		otherCharges = bill.getOtherChargeEdi();

		// Setting these checks fires the listeners added in setupToggles, which write to the
		// shared record when it exists and mark the toggles as changed.
		isReadyToBill.setChecked(bill.getBoolean(isReadyToBill.getTag().toString()));
		isRoundTrip.setChecked(bill.getBoolean(isRoundTrip.getTag().toString()));
		isPrinted.setChecked(bill.getBoolean(isPrinted.getTag().toString()));

		// The billing user and the date fields are read with getDateTimeAsString, while the
		// remaining fields use getString.
		editBillingUser.setText(bill.getDateTimeAsString(editBillingUser.getTag().toString()));
		editTransferDate.setText(bill.getDateTimeAsString(editTransferDate.getTag().toString()));
		editBillDate.setText(bill.getDateTimeAsString(editBillDate.getTag().toString()));
		editShipDate.setText(bill.getDateTimeAsString(editShipDate.getTag().toString()));
		editDeliveryDate.setText(bill.getDateTimeAsString(editDeliveryDate.getTag().toString()));

		editCarrierInvoiceNo.setText(bill.getString(editCarrierInvoiceNo.getTag().toString()));
		editBillDistance.setText(bill.getString(editBillDistance.getTag().toString()));
		editBillReceived.setText(bill.getDateTimeAsString(editBillReceived.getTag().toString()));

		editPieces.setText(bill.getString(editPieces.getTag().toString()));
		editWeight.setText(bill.getString(editWeight.getTag().toString()));
		editMinWeight.setText(bill.getString(editMinWeight.getTag().toString()));

		// getArrayIndex maps the stored rate-method value to a spinner position, using the
		// rate_method array resource and RATING_METHOD; the spinner listener turns that position
		// back into a RATING_METHOD value.
		spinRateMethod.setSelection(bill.getArrayIndex(getResources(), spinRateMethod.getTag().toString(), R.array.rate_method, RowEdiBilling.RATING_METHOD));
		editRateUnits.setText(bill.getString(editRateUnits.getTag().toString()));
		editRate.setText(bill.getString(editRate.getTag().toString()));
		
		editFreightCharge.setText(bill.getString(editFreightCharge.getTag().toString()));
		editOtherChargeTotal.setText(bill.getString(editOtherChargeTotal.getTag().toString()));
		editTotalCharge.setText(bill.getString(editTotalCharge.getTag().toString()));

		// For a record whose "direction" is "I", the transfer date, billing user, bill date and
		// the three yes/no status rows are hidden with GONE, so they take up no space in the
		// layout.
		if (bill.getString("direction").equals("I")) {
			labelEdiBillingTransferDate.setVisibility(View.GONE);
			labelEdiBillingUser.setVisibility(View.GONE);
			labelEdiBillDate.setVisibility(View.GONE);
			editBillDate.setVisibility(View.GONE);
			labelReadyToBill.setVisibility(View.GONE);
			labelReadyToPrint.setVisibility(View.GONE);
			labelRoundTrip.setVisibility(View.GONE);
			isReadyToBill.setVisibility(View.GONE);
			isNotReadyToBill.setVisibility(View.GONE);
			isPrinted.setVisibility(View.GONE);
			isNotPrinted.setVisibility(View.GONE);
			isRoundTrip.setVisibility(View.GONE);
			isNotRoundTrip.setVisibility(View.GONE);
			editBillingUser.setVisibility(View.GONE);
			editTransferDate.setVisibility(View.GONE);

			// The spacers and group containers are hidden as well, so the collapsed rows leave no
			// gaps.
			spaceReadyToBill.setVisibility(View.GONE);
			spaceReadyToPrint.setVisibility(View.GONE);
			spaceReadyToPrint.setVisibility(View.GONE);
			spaceRoundTrip.setVisibility(View.GONE);
			groupReadyToBill.setVisibility(View.GONE);
			groupReadyToPrint.setVisibility(View.GONE);
			groupRoundTrip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the bound main layout; it is null until onCreateView has run ButterKnife.bind.
	 */
	public ViewGroup getLayout(){
		return mViewGroup;
	}

	/**
	 * Drops the cached object, so the next getInstance call builds a new fragment.
	 */
	public static void clearInstance(){
		instance = null;
	}

}
