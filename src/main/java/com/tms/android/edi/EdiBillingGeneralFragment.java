/*
 * Shows one EDI billing record's general tab and lets the user search, add, edit or only view it.
 * On view creation it binds the layout, reads the host activity's intent for a mode number and the
 * "edi_data" bill, links the yes/no toggle pairs, and then runs exactly one of setupSearch,
 * setupEdit, setupAdd or setupDisplay. Listeners copy changed values into the shared
 * EdiBillingActivity.bill, keyed by each view's tag string. In add mode, entering an order id
 * starts GetOrderInfo, which fetches the order, copies it into the bill and the intent, and then
 * reruns setupDisplay followed by setupEdit. Instances are handed out through a static cached
 * instance until clearInstance drops it.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.RowOrders;
import com.tms.android.parsers.OrderParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class EdiBillingGeneralFragment extends Fragment {
	
	/**
	 * Read from the intent extra "mode" with a default of 2: 3 selects search, 1 edit, 0 add, and
	 * any other value display, so an intent without the extra opens the record read-only.
	 */
	protected int MODE;
	/**
	 * Cached fragment shared through getInstance; it lives in a static field, so it outlasts any
	 * one activity until clearInstance sets it back to null.
	 */
	static EdiBillingGeneralFragment instance;

	/**
	 * Root layout of the tab, exposed to callers through getLayout.
	 */
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)      ViewGroup mViewGroup;

	@BindView(R.id.labelEdiBillingCarrierId)	    TextView		labelCarrier;
	/**
	 * The tag on each bound field is the column name used to read the field from the bill and to
	 * write it back, so every field touched by getTag().toString() must carry a tag in the layout
	 * or that call throws NullPointerException.
	 */
	@BindView(R.id.ediBillingCarrierId)        	    CustomEdit	editCarrierId;
	@BindView(R.id.labelEdiBillingInvoiceNumber)     TextView    	labelInvoiceNumber;
	@BindView(R.id.ediBillingInvoiceNumber)        	CustomEdit	editInvoiceNumber;
	@BindView(R.id.ediBillingBillType)        		Spinner	    spinnerBillType;
	@BindView(R.id.groupEdiBillingIsSplitBill)    	LinearLayout  groupSplit;
	@BindView(R.id.labelEdiBillingIsSplitBill)    	TextView		labelSplitBill;
	@BindView(R.id.spaceEdiBillingIsSplitBill)    	Space			spaceSplit;
	/**
	 * The yes and no views for a flag form a pair linked in setupToggles; the stored value is
	 * always taken from the "is" view of the pair.
	 */
	@BindView(R.id.ediBillingIsSplitBill)    		YesNoToggle 	isSplitBill;
	@BindView(R.id.ediBillingIsNotSplitBill)    	YesNoToggle	isNotSplitBill;
	@BindView(R.id.groupEdiBillingIsDedicated)   	LinearLayout  groupDedicated;
	@BindView(R.id.labelEdiBillingIsDedicated)   	TextView		labelDedicated;
	@BindView(R.id.spaceEdiBillingIsDedicated)   	Space			spaceDedicated;
	@BindView(R.id.ediBillingIsDedicated)    	    YesNoToggle	isDedicated;
	@BindView(R.id.ediBillingIsNotDedicated)        YesNoToggle	isNotDedicated;
	@BindView(R.id.groupEdiBillingFixed)    		LinearLayout  groupFixed;
	@BindView(R.id.labelEdiBillingIsFixedCharges)   TextView		labelFixed;
	@BindView(R.id.spaceEdiBillingIsFixedCharges)   Space			spaceFixed;
	@BindView(R.id.ediBillingIsFixedCharges)    	YesNoToggle isFixedCharges;
	@BindView(R.id.ediBillingIsNotFixedCharges)        YesNoToggle isNotFixedCharges;
	@BindView(R.id.labelEdiBillingOrderTypeId)	    TextView		labelOrderType;
	@BindView(R.id.ediBillingOrderTypeId)        CustomThumbEdit	editOrderType;
	@BindView(R.id.ediBillingOrderId)        	CustomEdit		editOrderId;
	@BindView(R.id.labelEdiBillingRevenueCode)   TextView		labelRevenueCode;
	@BindView(R.id.ediBillingRevenueCode)        CustomThumbEdit	editRevenueCode;
	@BindView(R.id.ediBillingPaymentMethod)     Spinner		spinPaymentMethod;
	@BindView(R.id.ediBilllingBillTo)        	CustomThumbEdit editBillTo;
	@BindView(R.id.ediBillingCustomerName)        CustomEdit editCustomerName;
	@BindView(R.id.ediBillingCustomerAddr1)        CustomEdit editCustomerAddr1;
	@BindView(R.id.ediBillingCustomerAddr2)        CustomEdit editCustomerAddr2;
	@BindView(R.id.ediBillingCustomerCsz)        CustomEdit editCustomerCsz;
	@BindView(R.id.ediBillingBlnum)            	CustomEdit 	editBlnum;
	@BindView(R.id.ediBillingShipmentId)        CustomEdit	editShipmentId;

	@BindView(R.id.ediBillingConsigneeRefno)    CustomEdit	editConsRefNo;

	@BindView(R.id.ediBillingEdiCommodity)      CustomThumbEdit	editCommodity;

	@BindView(R.id.ediBillingCommodityDescr)    CustomEdit	editCommodityDesc;

	@BindView(R.id.ediBillingAgentPayeeId)      CustomThumbEdit	editAgent;

	@BindView(R.id.labelEdiBillingDriverId)	    TextView		labelDriver;
	@BindView(R.id.ediBillingDriverId)        	CustomThumbEdit  editDriver;

	@BindView(R.id.ediBillingTrailerType)        CustomThumbEdit editTrailerType;

	@BindView(R.id.ediBillingTrailerId)        	CustomThumbEdit editTrailer;

	@BindView(R.id.ediBillingTrailer2Id)        CustomThumbEdit editTrailer2;

	@BindView(R.id.labelEdiBillingTrailer2Id)         TextView		labelTrailer2;

	@BindView(R.id.labelEdiBillingTrailerId)         TextView		labelTrailer;
	@BindView(R.id.labelEdiBillingTractorId)          TextView		labelTractor;

	@BindView(R.id.labelEdiBillingAgentPayeeId)     TextView		labelAgent;

	@BindView(R.id.ediBillingTractorId)              CustomThumbEdit		editTractor;

	@BindView(R.id.ediBillingMovementId)        CustomEdit	editMovementId;
	@BindView(R.id.labelEdiBillingMovementId)   TextView   labelMovement;
	@BindView(R.id.ediBillingStatus)        	Spinner		spinStatus;
	@BindView(R.id.labelEdiBillingStatus)       TextView   labelStatus;
	@BindView(R.id.ediBillingRejectionReason)	CustomEdit	editRejectReason;
	@BindView(R.id.labelEdiBillingRejectionReason)	TextView  labelRejectReason;
	@BindView(R.id.labelEdiBillingCarrierTractor)    TextView		labelCarrierTractor;
	@BindView(R.id.ediBillingCarrierTractor)        TextView		editCarrierTractor;
	@BindView(R.id.labelEdiBillingCarrierTrailer)     TextView		labelCarrierTrailer;
	@BindView(R.id.ediBillingCarrierTrailer)         TextView		editCarrierTrailer;

	/**
	 * Filled only by setupDisplay from bill.getCustomer(); when it is null, the customer name and
	 * address fields keep whatever text they had.
	 */
	RowCustomer customer;
	Resources     res;
	transient SharedPreferences   prefs;

	View        rootView;

	/**
	 * Bill this fragment reads its values from, loaded from the intent extra "edi_data"; only the
	 * order id listener in setupAdd and GetOrderInfo write to it, while the other listeners write
	 * to EdiBillingActivity.bill.
	 */
	RowEdiBilling bill;
	/**
	 * Host activity's intent; GetOrderInfo puts the updated bill back into it because setupDisplay
	 * always reloads the bill from here.
	 */
	Intent i;
	Activity              activity;

	/**
	 * Shown by GetOrderInfo before its network call and dismissed when the call finishes.
	 */
	ProgressDialog mProgressDialog;


	/**
	 * Creates the fragment on the first call, or on the first call after clearInstance, and
	 * returns that same object to every later caller.
	 */
	public static EdiBillingGeneralFragment getInstance() {
		if (instance == null) instance = new EdiBillingGeneralFragment();
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Binding must happen before setupToggles and the mode setups, because they all use the
		// bound views right away.
		rootView = inflater.inflate(R.layout.fragment_edi_billing_generaltab, container, false);
		ButterKnife.bind(this, rootView);
		activity = getActivity();
		// Needs the fragment to be attached, since the mode and the bill both come from the
		// activity's intent.
		i = activity.getIntent();
		MODE     = i.getIntExtra("mode",  2);

		res      = this.getResources();

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// Toggle listeners are set up in every mode, before the mode-specific setup, so later
		// setChecked calls in setupDisplay already go through them.
		setupToggles();

		// Only one of the four setups runs here; the display-then-edit sequence after an order
		// fetch comes from GetOrderInfo, not from here.
		if (this.MODE == 3)
			setupSearch();
		else if (this.MODE == 1)
			setupEdit();
		else if (this.MODE == 0)
			setupAdd();
		else setupDisplay();

		return rootView;
	}

	/**
	 * Add mode enables every field, loads the bill from the intent and waits for an order id
	 * before it fills in anything else.
	 */
	public void setupAdd() {
		setFieldsEnabled(true);

		bill = (RowEdiBilling) i.getSerializableExtra("edi_data");

		// Get the order information for the bill
		editOrderId.setEnabledMode(true);
		// The listener ignores hasFocus, so it starts a new fetch on every focus change, gaining
		// or losing, while the field holds text; an empty field starts nothing.
		editOrderId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String order_id = editOrderId.getText().toString();
				if (!Util.isEmptyString(order_id)) {
					// The order id is stored in the fragment's own bill before the fetch, so
					// copyOrderInfo runs on a bill that already holds it.
					bill.setString(editOrderId.getTag().toString(), editOrderId.getText().toString());
					new GetOrderInfo().execute(order_id);
				}
			}
		});


	}

	/**
	 * Keeps an existing bill, such as the one setupDisplay just reloaded after GetOrderInfo, and
	 * reads the intent only when none is loaded yet.
	 */
	protected void setupEdit() {
		if (bill == null) {
			bill = (RowEdiBilling) i.getSerializableExtra("edi_data");
		}

		// Bills with direction "I" are read-only except for their status; any other direction
		// leaves every field editable.
		if (bill.getString("direction").equals("I")) {
			setFieldsEnabled(false);
			spinStatus.setEnabled(true);
		}
		else setFieldsEnabled(true);

		// The order id can no longer be changed once the record is in edit mode.
		editOrderId.setDisplayMode();

		spinnerBillType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position doubles as an index into BILL_TYPE_DB_VALUE, so the spinner
				// entries must be in the same order as that array; picking position 0 stores
				// BILL_TYPE_DB_VALUE[0].
				String bt = RowEdiBilling.BILL_TYPE_DB_VALUE[position];
				EdiBillingActivity.bill.setString(spinnerBillType.getTag().toString(), bt);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}


		});

		// Disabled after setFieldsEnabled so the dedicated and fixed-charge flags stay read-only
		// in edit mode whatever the direction.
		isDedicated.setEnabled(false);
		isNotDedicated.setEnabled(false);

		isFixedCharges.setEnabled(false);
		isNotFixedCharges.setEnabled(false);

		editRevenueCode.setUpdateText();
		editOrderType.setUpdateText();

		spinPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same index mapping as the bill type: position n stores COLLECTION_METHOD[n]
				// under the spinner's tag.
				String pm = RowEdiBilling.COLLECTION_METHOD[position];
				EdiBillingActivity.bill.setString(spinPaymentMethod.getTag().toString(), pm);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position n stores STATUS[n]; this is the one field still editable for "I" bills.
				String status = RowEdiBilling.STATUS[position];
				EdiBillingActivity.bill.setString(spinStatus.getTag().toString(), status);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});



		editBillTo.setUpdateText();
		editCommodity.setUpdateText();
		editAgent.setUpdateText();
		editTractor.setUpdateText();
		editTrailer2.setUpdateText();
		editTrailer.setUpdateText();
		editTrailerType.setUpdateText();
		editDriver.setUpdateText();

		// Each field gets its own listener instance, so each keeps its own remembered old value.
		editInvoiceNumber.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editOrderType.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editRevenueCode.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editBlnum.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editShipmentId.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editConsRefNo.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editCommodity.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editCommodityDesc.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editAgent.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editTractor.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editTrailer.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editTrailer2.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editTrailerType.setOnFocusChangeListener(new EditTextFocusChangeListener());
		editDriver.setOnFocusChangeListener(new EditTextFocusChangeListener());
	}

	protected void setupSearch() {
		setFieldsEnabled(true);
	}

	/**
	 * CustomEdit-style fields switch through setEnabledMode, while spinners, toggles, plain text
	 * views and the movement and rejection fields use setEnabled.
	 */
	protected void setFieldsEnabled(boolean val) {

		editOrderId.setEnabledMode(val);
		editInvoiceNumber.setEnabledMode(val);
		editCarrierId.setEnabledMode(val);

		spinnerBillType.setEnabled(val);

		isSplitBill.setEnabled(val);
		isNotSplitBill.setEnabled(val);
		isDedicated.setEnabled(val);
		isNotDedicated.setEnabled(val);
		isFixedCharges.setEnabled(val);
		isNotFixedCharges.setEnabled(val);

		editOrderType.setEnabledMode(val);
		editRevenueCode.setEnabledMode(val);
		spinPaymentMethod.setEnabled(val);

		editBillTo.setEnabledMode(val);
		editCustomerName.setEnabledMode(val);
		editCustomerAddr1.setEnabledMode(val);
		editCustomerAddr2.setEnabledMode(val);
		editCustomerCsz.setEnabledMode(val);
		editBlnum.setEnabledMode(val);
		editShipmentId.setEnabledMode(val);

		editConsRefNo.setEnabledMode(val);

		editCommodity.setEnabledMode(val);

		editCommodityDesc.setEnabledMode(val);

		editAgent.setEnabledMode(val);

		editTractor.setEnabledMode(val);

		editTrailer.setEnabledMode(val);

		editTrailer2.setEnabledMode(val);

		editTrailerType.setEnabledMode(val);

		editDriver.setEnabledMode(val);

		spinStatus.setEnabled(val);

		editMovementId.setEnabled(val);
		editRejectReason.setEnabled(val);

		editCarrierTractor.setEnabled(val);
		editCarrierTrailer.setEnabled(val);
	}

	/**
	 * Always reloads the bill from the intent extras, replacing any bill already held, fills every
	 * view from it, and then hides fields by direction; missing extras make getExtras() return
	 * null and the call throw.
	 */
	protected void setupDisplay() {

		setFieldsEnabled(false);

		bill = (RowEdiBilling) i.getExtras().getSerializable("edi_data");

		// The bill supplies the customer; a null result skips the customer block below.
		this.customer = bill.getCustomer();

		editOrderId.setText(this.bill.getString(editOrderId.getTag().toString()));
		editInvoiceNumber.setText(this.bill.getString(editInvoiceNumber.getTag().toString()));
		editCarrierId.setText(this.bill.getString(editCarrierId.getTag().toString()));

		// Bill type and payment method are looked up by fixed keys, unlike the other fields, which
		// use their view tags, and are matched against the DB value arrays to get a spinner
		// position.
		spinnerBillType.setSelection(this.bill.getArrayIndex(getResources(), "bill_type", R.array.bill_type, RowEdiBilling.BILL_TYPE_DB_VALUE));

		editMovementId.setText(bill.getString(editMovementId.getTag().toString()));
		spinStatus.setSelection(bill.getArrayIndex(getResources(), spinStatus.getTag().toString(), R.id.ediBillingStatus, RowEdiBilling.STATUS));
		editRejectReason.setText(bill.getString(editRejectReason.getTag().toString()));
		// setChecked can fire the toggle listeners set in setupToggles, which write the same
		// values back to EdiBillingActivity.bill when it exists.
		isSplitBill.setChecked(bill.getBoolean(isSplitBill.getTag().toString()));
		isDedicated.setChecked(bill.getBoolean(isDedicated.getTag().toString()));
		isFixedCharges.setChecked(bill.getBoolean(isFixedCharges.getTag().toString()));

		editOrderType.setText(this.bill.getString(editOrderType.getTag().toString()));
		editRevenueCode.setText(this.bill.getString(editRevenueCode.getTag().toString()));
		spinPaymentMethod.setSelection(this.bill.getArrayIndex(getResources(), "payment_method", R.array.payment_method, RowEdiBilling.COLLECTION_METHOD));

		editBillTo.setText(this.bill.getString(editBillTo.getTag().toString()));

		if (this.customer != null) {
			editCustomerName.setText(this.customer.getString(editCustomerName.getTag().toString()));
			editCustomerAddr1.setText(this.customer.getString(editCustomerAddr1.getTag().toString()));
			editCustomerAddr2.setText(this.customer.getString(editCustomerAddr2.getTag().toString()));
			// City, state and zip are joined with single spaces, e.g. "Austin", "TX" and "78701"
			// give "Austin TX 78701"; a null part prints as "null" in Java string concatenation.
			editCustomerCsz.setText(this.customer.getString("city") + " " + this.customer.getString("state_id") + " " + this.customer.getString("zip_code"));
		}
		editBlnum.setText(this.bill.getString(editBlnum.getTag().toString()));

		editShipmentId.setText(this.bill.getString(editShipmentId.getTag().toString()));
		editConsRefNo.setText(this.bill.getString(editConsRefNo.getTag().toString()));
		editCommodity.setText(this.bill.getString(editCommodity.getTag().toString()));
		editCommodityDesc.setText(this.bill.getString(editCommodityDesc.getTag().toString()));
		editAgent.setText(this.bill.getString(editAgent.getTag().toString()));
		editTractor.setText(this.bill.getString(editTractor.getTag().toString()));
		editTrailer.setText(this.bill.getString(editTrailer.getTag().toString()));
		editTrailer2.setText(this.bill.getString(editTrailer2.getTag().toString()));
		editTrailerType.setText(this.bill.getString(editTrailerType.getTag().toString()));
		editDriver.setText(this.bill.getString(editDriver.getTag().toString()));

		editCarrierTractor.setText(this.bill.getString(editCarrierTractor.getTag().toString()));
		editCarrierTrailer.setText(this.bill.getString(editCarrierTrailer.getTag().toString()));

		// Direction "O" hides the carrier, movement, status and rejection fields and their labels,
		// then returns, so the hiding below runs only for other directions.
		if (this.bill.getString("direction").equals("O")) {
			editCarrierId.setVisibility(View.GONE);
			editMovementId.setVisibility(View.GONE);
			spinStatus.setVisibility(View.GONE);
			editRejectReason.setVisibility(View.GONE);
			labelCarrier.setVisibility(View.GONE);
			labelMovement.setVisibility(View.GONE);
			labelStatus.setVisibility(View.GONE);
			labelRejectReason.setVisibility(View.GONE);

			// No further changes.
			return;
		}
		else {
			// Only the four fields are set visible here; their labels keep their layout
			// visibility.
			editCarrierId.setVisibility(View.VISIBLE);
			editMovementId.setVisibility(View.VISIBLE);
			spinStatus.setVisibility(View.VISIBLE);
			editRejectReason.setVisibility(View.VISIBLE);
		}

		/////////////////////////////////////////////////////////////////////////////////
		//
		// This section runs only for bills whose direction is not "O"
		//

		editInvoiceNumber.setVisibility(View.GONE);
		// For bills that are not "O", the invoice, split, dedicated and fixed-charge controls,
		// order type, revenue code, agent, tractor, trailers and driver are all hidden, along with
		// their labels, spacers and groups.
		isSplitBill.setVisibility(View.GONE);
		isNotSplitBill.setVisibility(View.GONE);
		isDedicated.setVisibility(View.GONE);
		isNotDedicated.setVisibility(View.GONE);
		isFixedCharges.setVisibility(View.GONE);
		isNotFixedCharges.setVisibility(View.GONE);
		editOrderType.setVisibility(View.GONE);
		editRevenueCode.setVisibility(View.GONE);

		labelInvoiceNumber.setVisibility(View.GONE);
		labelSplitBill.setVisibility(View.GONE);
		labelDedicated.setVisibility(View.GONE);
		labelFixed.setVisibility(View.GONE);
		labelOrderType.setVisibility(View.GONE);
		labelRevenueCode.setVisibility(View.GONE);
		spaceDedicated.setVisibility(View.GONE);
		spaceFixed.setVisibility(View.GONE);
		spaceSplit.setVisibility(View.GONE);
		groupDedicated.setVisibility(View.GONE);
		groupFixed.setVisibility(View.GONE);
		groupSplit.setVisibility(View.GONE);

		labelAgent.setVisibility(View.GONE);
		labelTractor.setVisibility(View.GONE);
		labelTrailer.setVisibility(View.GONE);
		labelTrailer2.setVisibility(View.GONE);
		editTractor.setVisibility(View.GONE);
		editTrailer.setVisibility(View.GONE);
		editTrailer2.setVisibility(View.GONE);
		editAgent.setVisibility(View.GONE);
		editDriver.setVisibility(View.GONE);
		labelDriver.setVisibility(View.GONE);

	}

	/**
	 * Links each yes view to its no view and each no view to its yes view, and gives all six the
	 * same kind of listener: write "Y" or "N" under the yes view's tag, then mark the view that
	 * fired as changed.
	 */
	protected void setupToggles() {
		isSplitBill.addCompanionToggle(isNotSplitBill);
		isSplitBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The null check matters because these listeners exist from onCreateView on and
				// may fire before the activity has a bill; the flag is still marked changed in
				// that case.
				if (EdiBillingActivity.bill != null)
					EdiBillingActivity.bill.setString(isSplitBill.getTag().toString(), isSplitBill.isChecked() ? "Y": "N");
				isSplitBill.setHasChanged(true);
			}
		});
		isNotSplitBill.addCompanionToggle(isSplitBill);
		isNotSplitBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null)
					EdiBillingActivity.bill.setString(isSplitBill.getTag().toString(), isSplitBill.isChecked() ? "Y": "N");
				isNotSplitBill.setHasChanged(true);
			}
		});
		isDedicated.addCompanionToggle(isNotDedicated);
		isDedicated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null)
					EdiBillingActivity.bill.setString(isDedicated.getTag().toString(), isDedicated.isChecked() ? "Y": "N");
				isDedicated.setHasChanged(true);
			}
		});
		isNotDedicated.addCompanionToggle(isDedicated);
		isNotDedicated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null)
					EdiBillingActivity.bill.setString(isDedicated.getTag().toString(), isDedicated.isChecked() ? "Y": "N");
				isNotDedicated.setHasChanged(true);
			}
		});
		isFixedCharges.addCompanionToggle(isNotFixedCharges);
		isFixedCharges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null)
					EdiBillingActivity.bill.setString(isFixedCharges.getTag().toString(), isFixedCharges.isChecked() ? "Y": "N");
				isFixedCharges.setHasChanged(true);
			}
		});
		isNotFixedCharges.addCompanionToggle(isFixedCharges);
		isNotFixedCharges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (EdiBillingActivity.bill != null)
					EdiBillingActivity.bill.setString(isFixedCharges.getTag().toString(), isFixedCharges.isChecked() ? "Y": "N");
				isNotFixedCharges.setHasChanged(true);
			}
		});
	}

	/**
	 * Returns null until onCreateView has bound the views.
	 */
	public ViewGroup getLayout() {
		return mViewGroup;
	}

	/**
	 * Remembers a field's text when it gains focus and, when it loses focus, writes the text to
	 * EdiBillingActivity.bill only if Util.hasChanged reports a difference; the cast requires
	 * every view it is attached to to be a CustomEdit.
	 */
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener {
		/**
		 * Starts empty, so a field that loses focus without first gaining it through this listener
		 * is compared against "".
		 */
		String oldValue = "";

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				oldValue = ((CustomEdit) view).getText().toString();
			}
			else if (Util.hasChanged(oldValue, ((CustomEdit)view).getText().toString())) {
				EdiBillingActivity.bill.setString(view.getTag().toString(),
						((CustomEdit) view).getText().toString());
			}
		}
	}

	/**
	 * Fetches one order by id, copies it into the bill, and then switches the screen from add
	 * behaviour to display-then-edit behaviour.
	 */
	class GetOrderInfo extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			mProgressDialog = ProgressDialog.show(getContext(), "", "Updating EDI Bill from order...");
		}

		@Override
		protected Boolean doInBackground(String ... params) {

			try {
				// The order id is appended to the path, e.g. id 12345 requests "/orders/12345"; an
				// empty body leaves the bill and the intent unchanged.
				HttpRequest request = TmsHttpRequest.get(getContext(), "/orders/" + params[0], null);
				if (!request.isBodyEmpty()) {
					// Only the first parsed row is used; an empty result makes get(0) throw, which
					// the catch below absorbs.
					RowOrders ro = new OrderParser(OrderParser.ORDER_DETAIL)
							.parseDataSet(request.body()).get(0);
					bill.copyOrderInfo(ro);
					// The updated bill and the "has_order_info" flag go into the intent because
					// setupDisplay rereads "edi_data" from there.
					i.putExtra("edi_data", bill);
					i.putExtra("has_order_info", "Y");

				}
			}
			catch (Throwable t) {
				t.printStackTrace();
				Log.e(Util.getTag(getContext()), "Unable to parse results");
			}

			// Always returns true, and onPostExecute does not read the result.
			return true;
		}

		@Override
		public void onPostExecute (Boolean result) {
			// Order matters: setupDisplay reloads the bill and disables and fills the fields, then
			// setupEdit finds a bill already loaded, re-enables fields by direction and attaches
			// the edit listeners.
			mProgressDialog.dismiss();
			setupDisplay();
			setupEdit();
		}
	}


}
