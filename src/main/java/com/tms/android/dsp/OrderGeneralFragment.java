/*
 * Presents the general section of a freight order (order fields, shipper stop, consignee stop,
 * commodity and users) through one shared fragment whose behaviour depends on a static mode copied
 * from the parent activity: 0 new, 1 edit, 2 display or 3 search. onCreateView binds the views,
 * wires the thumbs and the paired yes/no toggles, then dispatches to setupSearch, setupDisplay or
 * setupEdit; onResume repeats the display or search setup. The order being worked on lives in the
 * static OrderActivity.sRowOrders, which setupDisplay reloads from the intent's "data" extra, and
 * the edit-mode listeners write changes back into it and into that extra before refreshing the
 * parent's stop list. The shipper is the first stop and the consignee the last. Location and
 * commodity details are fetched over HTTP off the UI thread behind a shared progress dialog, and
 * dataHasErrors clears focus on every field so pending listeners flush their values before
 * validation.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.general.BarcodeScannerActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowCompany;
import com.tms.android.models.RowLocation;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.ThumbParser;
import com.tms.android.thumb.OnThumbValueSelectionListener;
import com.tms.android.thumb.Thumb;
import com.tms.android.thumb.ThumbEnum;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderGeneralFragment extends Fragment {

	/**
	 * Static, so every instance shares it; it is re-read from EdiOrderActivity.MODE or
	 * OrderActivity.MODE in onCreateView and setFieldsEnabled, and every listener reads it at the
	 * moment it fires rather than when it was installed.
	 */
	static int                 MODE;											  //Current mode: 0 new, 1 edit, 2 display, 3 search
	private boolean            mIsLicensedForExchange;							  //Specifies if the authenticating company has exchange licensed
	/**
	 * Read from the metadata flag isPNNEnabled in onCreateView, defaulting to false without
	 * metadata; when true the loadboard row is made visible there.
	 */
	private boolean            mShouldShowLoadboard;
	static InputFilter         dateFilter[] = { new DateInputFilter() };         //Used to enforce date entry pattern
	private Activity           mParentActivity;                                  //Parent activity: OrderActivity or EdiOrderActivity	
	private boolean            mCalledFromEdi = false;                           //Specifies if class was called from EDI activity or not
	private Intent             mIntent;                                          //Intent received by the parent activity
	/**
	 * Assigned only in setupDisplay from getShipper(); the edit-mode branch of setupEdit reads its
	 * status, so setupDisplay has to have run before that branch or the status read dereferences
	 * null.
	 */
	private RowStop            mShipper;									      //Shipper row of RowOrders object
	/**
	 * Assigned only in setupDisplay from getConsignee(); the consignee toggle listeners check it
	 * for null before writing, while setupEdit's edit-mode branch reads it without a check.
	 */
	private RowStop            mConsignee;									  //Consignee row of RowOrders object
	/**
	 * Set in setupDisplay from the order; the operations-user click listener launches UserActivity
	 * with whatever row this field holds at click time.
	 */
	private RowUsers           mOpsUser;                                         //Operations user assigned to order 
	/**
	 * In new mode this is the logged-in user from metadata, otherwise the order's entered-by user;
	 * setupDisplay decides which and how it is shown.
	 */
	private RowUsers           mEnteredUser;                                     //Entered by user
	/**
	 * These remembered values let the edit-mode focus listeners write into the order only when
	 * Util.hasChanged reports a difference; each is updated before the write, so a repeated focus
	 * event with unchanged text does nothing.
	 */
	private String             mOldShipperAddress;							      //Value of shipper address field before screen is left
	private String             mOldShipperAddress2;                              //Value of shipper address2 field before screen is left
	/**
	 * Also set by UpdateShipperFieldsTask.onPreExecute and by updateShipperFields, so after a
	 * lookup fills the id the next focus loss sees no change and does not fetch the same location
	 * again.
	 */
	private String             mOldShipperId;								      //Value of shipper id field before screen is left
	private String             mOldShipperName;              					  //Value of shipper name field before screen is left
	private String			   mOldShipperContactName;							  //Value of shipper contact name field before screen is left
	private String			   mOldShipperContactPhone;							  //Value of shipper contact phone field before screen is left
	private String             mOldConsAddress;								      //Value of consignee address field before screen is left
	private String             mOldConsAddress2;  							      //Value of consignee address2 field before screen is left
	private String             mOldConsigneeId;								      //Value of consignee id field before screen is left
	private String             mOldConsName;          						  	  //Value of consignee name field before screen is left
	private String			   mOldConsContactName;								  //Value of consignee contact name field before screen is left
	private String			   mOldConsContactPhone;							  //Value of consignee contact phone field before screen is left
	/**
	 * Start as null and are replaced with getDate() each time a scheduled-date listener writes a
	 * new value into a stop.
	 */
	private Date			   mOldSchedShipEarly;								  //Value of sched ship early field before screen is left
	private Date			   mOldSchedShipLate;								  //Value of sched ship late field before screen is left
	private Date		 	   mOldSchedDelEarly;								  //Value of sched del early field before screen is left
	private Date			   mOldSchedDelLate;								  //Value of sched del late field before screen is left
	/**
	 * Set from the typed id, upper-cased, inside SetCommodityDataTask and from the "id" extra in
	 * setCommodityData; the commodity focus listener skips the lookup while the text still equals
	 * it ignoring case.
	 */
	private String             mOldCommodityId;                                  //Value of commodity id field before screen is left
	/**
	 * Updated every time the recurring order field loses focus and when a recurring order thumb
	 * value is chosen, so the confirmation dialog appears only for an id that differs from the
	 * last one seen.
	 */
	private String             mOldRecurringOrderId;                             //Value of recurring order id field before screen is left
	private View               mRootView;                                        //Root view of this fragment
	/**
	 * Holds the instance returned by getInstance until clearInstance resets it.
	 */
	static OrderGeneralFragment  sOrderGeneralFragment;                          //Shared instance
	/**
	 * Passed to startActivityForResult by the scan button and matched in onActivityResult.
	 */
	public static final int    SCAN_BARCODE_REQUEST = 100;                       //Used to identify BarcodeScanner request
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs the fragment; launchLocationActivity uses it to run dialog, toast and activity
	 * work from its worker thread.
	 */
	private Handler            mUiHandler = new Handler();                       //Used to update gui when running thread
	/**
	 * Shared by launchLocationActivity and the three AsyncTask classes, each of which stores a
	 * newly shown dialog here and dismisses this field when its work ends.
	 */
	private ProgressDialog     mProgressDialog;									  //Progress dialog displayed when getting location data

	
	/**
	 * The tag of many of these views doubles as the column key in sRowOrders or a stop row:
	 * setupDisplay reads with getTag(), EditTextFocusChangeListener and the shared thumb listener
	 * write with it, and setEditPermissions matches deny rows against it, so a tag has to equal
	 * the model's field name.
	 */
	@BindView (R.id.id)                          CustomEdit editOrderId;             //Load id
	@BindView (R.id.recurringOrderId)            CustomThumbEdit editRecurringOrder; //Recurring order
	@BindView (R.id.status)                      Spinner spinStatus;		         //Load status
	@BindView (R.id.revenueCodeId)               CustomThumbEdit editRevenueCode;    //Revenue code
	@BindView (R.id.orderTypeId)                 CustomThumbEdit editOrderType;      //Order type
	@BindView (R.id.loadboard)                   Spinner spinLoadboard;         	 //Loadboard settings
	@BindView (R.id.isOnHold)                    YesNoToggle isOnHold;		         //On hold toggle
	@BindView (R.id.isNotOnHold)                 YesNoToggle isNotOnHold;            //Not on hold toggle
	@BindView (R.id.editProNumber)				 CustomEdit mProNumber;				 //Pro number (LTL client only)
	@BindView (R.id.btnScanBarcode)				 ImageButton mScanBarcode;			 //Scan barcode button	
	@BindView (R.id.holdReason)                  CustomEdit editHoldReason;          //Hold reason
	@BindView (R.id.shipperId)                   CustomThumbEdit editShipperId;      //Shipper id
	@BindView (R.id.shipperName)                 CustomEdit editShipperName;         //Shipper name
	@BindView (R.id.shipperAddress)              GeocodedEdit editShipperAddress;		 //Shipper address
	@BindView (R.id.shipperAddress2)             GeocodedEdit editShipperAddress2;   //Shipper address2
	@BindView (R.id.shipperCsz)                  CustomCityEdit editShipperCsz;      //Shipper city
	@BindView (R.id.shipperZone)                 CustomThumbEdit editShipperZone;    //Shipper zone
	@BindView (R.id.shipperDriverLoadUnload)     CustomThumbEdit editShipperDriverLoadUnload;  //Shipper driver load/unload
	@BindView (R.id.shipperContactName)          CustomEdit editShipperContactName;  //Shipper contact name
	@BindView (R.id.shipperContactPhone)         PhoneNumberEdit  editShipperContactPhone;  //Shipper phone
	@BindView (R.id.scheduledShipEarly)          CustomDateEdit editScheduledShipEarly;        //Earliest scheduled shipping time
	@BindView (R.id.scheduledShipLate)           CustomDateEdit editScheduledShipLate;         //Latest scheduled shipping time
	@BindView (R.id.actualShipDate)              CustomDateEdit editActualShipDate;            //Actual shipping time
	@BindView (R.id.shipperIsApptRequired)       YesNoToggle shipperIsApptRequired;              //Shipper appt required
	@BindView (R.id.shipperIsNotApptRequired)    YesNoToggle shipperIsNotApptRequired;		     //Shipper appt not required
	@BindView (R.id.shipperIsConfirmed)          YesNoToggle shipperIsConfirmed;                 //Shipper confirmation toggle
	@BindView (R.id.shipperIsNotConfirmed)       YesNoToggle shipperIsNotConfirmed;          //Shipper does not confirm toggle
	@BindView (R.id.consigneeId)                 CustomThumbEdit editConsigneeId;    //Consignee id
	@BindView (R.id.consigneeName)               CustomEdit editConsigneeName;       //Consignee name
	@BindView (R.id.consigneeAddress)            GeocodedEdit editConsigneeAddress;	 //Consignee address
	@BindView (R.id.consigneeAddress2)           GeocodedEdit editConsigneeAddress2; //Consignee address2
	@BindView (R.id.consigneeCsz)                CustomCityEdit editConsigneeCsz;    //Consignee city
	@BindView (R.id.consigneeZone)               CustomThumbEdit editConsigneeZone;		 //Consignee zone
	@BindView (R.id.consigneeDriverLoadUnload)   CustomThumbEdit editConsigneeDriverLoadUnload;   //Consignee driver load/unload
	@BindView (R.id.consigneeContactName)        CustomEdit editConsigneeContactName;  //Consignee contact name
	@BindView (R.id.consigneeContactPhone)       PhoneNumberEdit  editConsigneeContactPhone;  //Consignee phone
	@BindView (R.id.scheduledDelEarly)           CustomDateEdit editScheduledDelEarly;         //Earliest scheduled delivery time
	@BindView (R.id.scheduledDelLate)            CustomDateEdit editScheduledDelLate;          //Latest scheduled delivery time
	@BindView (R.id.actualDelDate)               CustomDateEdit editActualDelDate;             //Actual delivery time
	@BindView (R.id.consigneeIsApptRequired)     YesNoToggle consigneeIsApptRequired;            //Consignee appt required toggle
	@BindView (R.id.consigneeIsNotApptRequired)  YesNoToggle consigneeIsNotApptRequired;	     //Consignee appt not required toggle 
	@BindView (R.id.consigneeIsConfirmed)        YesNoToggle consigneeIsConfirmed;               //Consignee confirmation toggle
	@BindView (R.id.consigneeIsNotConfirmed)     YesNoToggle consigneeIsNotConfirmed;        //Consignee does not confirm toggle
	@BindView (com.tms.android.mcleod2015.R.id.commodity) CustomThumbEdit editCommodity;       //Commodity
	@BindView (R.id.commodityDescr)              CustomEdit editCommodityDescr;                  //Commodity description
	@BindView (R.id.blnum)                       CustomEdit editBOL;                             //BOL number
	@BindView (R.id.consigneeRefno)              CustomEdit editConsigneeRef;                    //Consignee reference number
	@BindView (R.id.isHazmat)                    YesNoToggle isHazmat;                   	     //Hazardous toggle
	@BindView (R.id.isNotHazmat)                 YesNoToggle isNotHazmat;                        //Not hazardous toggle
	@BindView (R.id.hazmatCode)                  CustomThumbEdit editHazmatCode;                 //Hazardous code
	@BindView (R.id.operationsUser)              CustomThumbEdit editOperationsUser;             //Operations representative
	@BindView (com.tms.android.mcleod2015.R.id.enteredBy) CustomThumbEdit editEnteredByUser;   //Entered by user
	@BindView (R.id.agentPayeeId)                CustomThumbEdit editAgentPayeeId;                  //Agent payee
	@BindView (com.tms.android.mcleod2015.R.id.trailerType) CustomThumbEdit editTrailerType;   //Equipment type
	@BindView (R.id.tractorType)                 CustomThumbEdit editTractorType;               //Tractor type
	@BindView (R.id.orderedDate)                 CustomDateEdit editOrderedDate;               //Date of orders entry
	@BindView (R.id.planningComment)             CustomEdit editPlanningComment; 				 //Planning comment
	/**
	 * Made visible by setupSearch in EDI mode and hidden by setupDisplay outside EDI mode.
	 */
	@BindView (R.id.order_id)					 CustomEdit editEDIOrderId;					     //EDI order id
	@BindView (com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;
	/**
	 * Returned by ButterKnife.bind in onCreateView and released in onDestroy.
	 */
	Unbinder                                   unbinder;
	
	
	/*
	 * getInstance()
	 * Returns the shared instance of this fragment, creating it if needed.
	 */
	public static OrderGeneralFragment getInstance() {
		// Creates the instance on the first call and returns that same object on every later call
		// until clearInstance is used.
		if( sOrderGeneralFragment == null ) {
			sOrderGeneralFragment = new OrderGeneralFragment();			
		}
		return sOrderGeneralFragment;
	}

	/**
	 * Drops the shared reference, so the next getInstance call builds a fresh fragment whose
	 * remembered old values and flags start from their defaults.
	 */
	public static void clearInstance() {
		sOrderGeneralFragment = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it to the container; the fragment framework
		// attaches the returned view.
		mRootView = inflater.inflate(R.layout.fragment_order_general, container, false);
		// Binding has to happen before any annotated field below is touched; ButterKnife fills
		// them from mRootView.
		unbinder = ButterKnife.bind(this, mRootView);

		// The parent activity's class decides EDI versus normal behaviour, and its intent carries
		// the order under the "data" extra that setupDisplay reads.
		mParentActivity = getActivity();
		mIntent = mParentActivity.getIntent();
		if( mParentActivity instanceof EdiOrderActivity ) {
			mCalledFromEdi = true;
		}
		
		// In EDI mode the recurring order, status, entered-by and operations user rows are hidden,
		// each located through its view's tag.
		if( mCalledFromEdi ) {
			LmeUtil.setRowHidden( mViewGroup, editRecurringOrder.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, spinStatus.getTag().toString() );			 
			LmeUtil.setRowHidden( mViewGroup, editEnteredByUser.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editOperationsUser.getTag().toString() );
		}

		// LmeUtil then applies its per-table hiding for the orders and stop tables across the
		// whole bound layout.
		LmeUtil.setFieldsHiddenByTable( mViewGroup, "orders" );
		LmeUtil.setFieldsHiddenByTable( mViewGroup, "stop" );
		
		// Copying the parent's own static mode keeps every later MODE check in this class in step
		// with the activity.
		MODE = (mCalledFromEdi) ? EdiOrderActivity.MODE  : OrderActivity.MODE;

		
		// Setup Thumbs
		setupThumbs();		
		
		// Setup Toggles
		setupToggles();
		
		// Determine if loadboard exchange licensed.  If so, use alternative set of values
		RowMetaData metaData = ContextWrapper.getMeta( getActivity(), false );
		// Both flags default to false when metadata is missing. The exchange flag picks which
		// display array the loadboard spinner uses, and the setupEdit spinner listener re-reads
		// the same flag to pick the matching DB array, so the arrays in each pair must line up by
		// position.
		mIsLicensedForExchange = metaData != null && metaData.getBoolean( "hasExchangeLoadboard", false );
		mShouldShowLoadboard = metaData != null && metaData.getBoolean("isPNNEnabled", false);
		
		ArrayAdapter<CharSequence> adapter;
		if( mIsLicensedForExchange ) {
			adapter = ArrayAdapter.createFromResource( getActivity(), R.array.loadboardWithExchangeDisplayValues, android.R.layout.simple_spinner_item );
		} else {
			adapter = ArrayAdapter.createFromResource( getActivity(), R.array.loadboardWithoutExchangeDisplayValues, android.R.layout.simple_spinner_item );
		}
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinLoadboard.setAdapter( adapter );

		if( mShouldShowLoadboard ) {
			LmeUtil.setRowVisibility( mViewGroup, "loadboard", true );
		}
		
		// Setup screen for the current mode
		if( MODE == 3 ) {
			// Search setup runs for mode 3, display for mode 2 and edit setup for mode 0; mode 1
			// matches none of these branches, so nothing beyond the thumbs, toggles and loadboard
			// adapter is set up here in that mode.
			setupSearch();
		} else if( MODE == 2 ) {
			setupDisplay();
		} else if( MODE == 0 ) {
			setupEdit();
		}
		Log.d( Util.getTag( getActivity() ), "MODE=" + MODE );
			
		return mRootView;		
	}	

	@Override
	public void onDestroy() {
		// Unbinding releases ButterKnife's references to the views; the null check covers a
		// fragment destroyed before onCreateView ever ran.
		super.onDestroy();
		if( unbinder != null ) {
			unbinder.unbind();
		}
	}

	/**
	 * Returns the bound main layout, which is null before onCreateView binds it and after
	 * onDestroy unbinds it.
	 */
	public ViewGroup getLayout() {
		return this.mViewGroup;
	}	

	/**
	 * Enables or disables all the fields in the OrderGeneralFragment specified by the enabled parameter
	 * @param enabled true to enable all fields, false to disable all fields
	 */
	public void setFieldsEnabled(boolean enabled) {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			// Returning early while detached keeps this from touching views that may not be bound.
			return;
		}

		// MODE is refreshed here so the entered-by rule at the end uses the parent's current mode
		// rather than the value copied in onCreateView.
		MODE = (mCalledFromEdi) ? EdiOrderActivity.MODE  : OrderActivity.MODE;

		// CustomEdit-based views use setEnabledMode while spinners, toggles and the scan button
		// use setEnabled; the EDI order id is not in this list, and the entered-by field is
		// handled separately at the end.
		editOrderId.setEnabledMode( enabled );
		editRecurringOrder.setEnabledMode( enabled );
		spinStatus.setEnabled( enabled );
		editRevenueCode.setEnabledMode( enabled );
		editOrderType.setEnabledMode( enabled );
		spinLoadboard.setEnabled( enabled );
		
		isOnHold.setEnabled( enabled );
		isNotOnHold.setEnabled( enabled );		
		mProNumber.setEnabledMode( enabled );
		mScanBarcode.setEnabled( enabled );

		editHoldReason.setEnabledMode( enabled );

		editShipperId.setEnabledMode( enabled );
		editShipperName.setEnabledMode( enabled );
		editShipperAddress.setEnabledMode( enabled );
		editShipperAddress2.setEnabledMode( enabled );
		editShipperCsz.setEnabledMode( enabled );
		editShipperZone.setEnabledMode( enabled );
		editShipperContactName.setEnabledMode( enabled );
		editShipperContactPhone.setEnabledMode( enabled );
		editShipperDriverLoadUnload.setEnabledMode( enabled );
		editScheduledShipEarly.setEnabledMode( enabled );
		editScheduledShipLate.setEnabledMode( enabled );
		editActualShipDate.setEnabledMode( enabled );
		shipperIsApptRequired.setEnabled( enabled );
		shipperIsNotApptRequired.setEnabled( enabled );
		shipperIsConfirmed.setEnabled( enabled );
		shipperIsNotConfirmed.setEnabled( enabled );

		editConsigneeId.setEnabledMode( enabled );
		editConsigneeName.setEnabledMode( enabled );
		editConsigneeAddress.setEnabledMode( enabled );
		editConsigneeAddress2.setEnabledMode( enabled );
		editConsigneeCsz.setEnabledMode( enabled );
		editConsigneeZone.setEnabledMode( enabled );
		editConsigneeContactName.setEnabledMode( enabled );
		editConsigneeContactPhone.setEnabledMode( enabled );
		editConsigneeDriverLoadUnload.setEnabledMode( enabled );
		editScheduledDelEarly.setEnabledMode( enabled );
		editScheduledDelLate.setEnabledMode( enabled );
		editActualDelDate.setEnabledMode( enabled );
		consigneeIsApptRequired.setEnabled( enabled );
		consigneeIsNotApptRequired.setEnabled( enabled );
		consigneeIsConfirmed.setEnabled( enabled );
		consigneeIsNotConfirmed.setEnabled( enabled );

		editOperationsUser.setEnabledMode( enabled );
		editAgentPayeeId.setEnabledMode( enabled );
		editTrailerType.setEnabledMode( enabled );
		editTractorType.setEnabledMode( enabled );
		editCommodity.setEnabledMode( enabled );
		editCommodityDescr.setEnabledMode( enabled );
		isHazmat.setEnabled( enabled );
		isNotHazmat.setEnabled( enabled );
		editHazmatCode.setEnabledMode( enabled );
		editBOL.setEnabledMode( enabled );
		editConsigneeRef.setEnabledMode( enabled );
		editOrderedDate.setEnabledMode( enabled );
		editPlanningComment.setEnabledMode( enabled );

		// The entered by user field is only editable when searching
		if( MODE == 3 ) {
			// Entered-by is editable in search mode even when enabled is false, and read-only in
			// every other mode even when enabled is true.
			editEnteredByUser.setEnabledMode( true );
		} else {
			editEnteredByUser.setEnabledMode( false );
		}
	}

	/*
	 * setupEdit()
	 * 
	 * Procedures for setting up the screen for editing mode
	 * 
	 */
	void setupEdit() {

		// Without an attached activity the views may be unbound, so nothing is configured.
		if( !isAdded() ) {
			return;
		}
		
		// Enable all edit boxes first
		setFieldsEnabled( true );

		// Disable certain fields
		editOrderId.setDisplayMode();
		// These calls must follow setFieldsEnabled(true), which would otherwise re-enable them:
		// order id, ordered date, entered-by and both actual dates stay read-only in every edit
		// setup, and the status spinner cannot be changed.
		editOrderedDate.setDisplayMode();
		editEnteredByUser.setDisplayMode();
		editActualShipDate.setDisplayMode();
		editActualDelDate.setDisplayMode();
		spinStatus.setEnabled( false );

		// In edit mode the recurring order id is locked and setUpdateText is applied to the
		// operations user, payee, tractor and trailer thumbs.
		if( MODE == 1 ) {  // Edit
			editRecurringOrder.setDisplayMode();
			editOperationsUser.setUpdateText();
			editAgentPayeeId.setUpdateText();
			editTractorType.setUpdateText();
			editTrailerType.setUpdateText();
			
			// Shipper and consignee detail fields stay editable only while the order status is
			// "A"; any other status, or no order at all, locks both groups.
			if( OrderActivity.sRowOrders != null && "A".equals( OrderActivity.sRowOrders.getString( "status" ) ) ) {
				setShipperFieldsEditable( true );
				setConsigneeFieldsEditable( true );
			} else {
				setShipperFieldsEditable( false );
				setConsigneeFieldsEditable( false );
			}
			
			// Only allow editing of scheduled ship fields while the shipper stop status is "A"
			if( !"A".equals( mShipper.getString( "status" ) ) ) {
				// Scheduled shipping dates follow the shipper stop's own status instead of the
				// order's: they lock unless that stop's status is "A".
				editScheduledShipEarly.setDisplayMode();
				editScheduledShipLate.setDisplayMode();
			}
			
			// Only allow editing of scheduled delivery fields while the consignee stop status is "A"
			if( !"A".equals( mConsignee.getString( "status" ) ) ) {
				// Same rule for the scheduled delivery dates, driven by the consignee stop's
				// status.
				editScheduledDelEarly.setDisplayMode();
				editScheduledDelLate.setDisplayMode();
			}			
								
		} else if( MODE == 0 ) {  // New
			
			// Select Not On Hold by default
			isNotOnHold.setChecked( true );
			
			// New mode: tapping the recurring order thumb first shows a warning, and the thumb
			// list opens only from Proceed and only when getThumb() is non-null; Cancel closes the
			// dialog and changes nothing.
			editRecurringOrder.setThumbClickListener((edit, box) -> {
                new AlertDialog.Builder(getActivity(),R.style.McLeod_Dialogs).setMessage("Selecting a recurring ID will erase any changes made to this order." )
						.setCancelable(false).setPositiveButton("Proceed", (dialog, which) -> {
					if( editRecurringOrder.getThumb() != null ) {
						editRecurringOrder.getThumb().showThumb();
					}
				}).setNegativeButton("Cancel", (dialog, which) -> { }).show();
				// The listener returns false right after queueing the dialog; the thumb itself is
				// shown later from the Proceed handler.
				return false;
			});
									
		} else {
			// Any mode other than 0 or 1 that reaches this method locks the recurring order id.
			editRecurringOrder.setDisplayMode();
		}		

		// Set onItemSelectedListener for loadboard
		if( spinLoadboard.getOnItemSelectedListener() == null ) {
			spinLoadboard.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected( AdapterView<?> parent, View view,
						int position, long id) {
					
					// Position 0 is never written, so choosing the first entry leaves the order's
					// previous loadboard value in place; any other position indexes the DB value
					// array, e.g. position 2 stores values[2].
					if( position != 0 ) {  // Not the first item
					
						// getActivity() is null once the fragment is detached, and a selection
						// arriving then is ignored.
						if( getActivity() != null ) {
							RowMetaData metaData = ContextWrapper.getMeta( getActivity(), false );
							boolean hasExchange = metaData != null && metaData.getBoolean( "hasExchangeLoadboard", false );
							String[] values;
							if( hasExchange ) {
								values = getActivity().getResources().getStringArray( R.array.loadboardWithExchangeDBValues );
							} else {
								values = getActivity().getResources().getStringArray( R.array.loadboardWithoutExchangeDBValues );
							}
							
							// The value goes straight into the static order, so sRowOrders has to
							// be non-null whenever a non-first entry is picked.
							OrderActivity.sRowOrders.setString( "loadboard", values[ position ] );
						}
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		editRecurringOrder.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Only focus loss acts. A non-empty id that differs from the last one seen,
				// ignoring case, asks for confirmation before loading it; e.g. last "R1" and typed
				// "r1" shows no dialog, while typed "R2" does.
				if( !hasFocus ) {
					CustomEdit edit = (CustomEdit)v;
					if( !Util.isEmptyString( edit.getText().toString() ) ) {
						if( mOldRecurringOrderId == null || !mOldRecurringOrderId.equalsIgnoreCase( edit.getText().toString() ) ) {
							new AlertDialog.Builder(getActivity(),R.style.McLeod_Dialogs).setMessage( "Selecting a recurring ID will erase any changes made to this order." )
									.setCancelable(false).setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

										// Proceed reads the field again at click time and calls
										// updateRecurringOrderInfo, which needs the parent to be
										// OrderActivity.
										public void onClick(DialogInterface dialog, int id) {
											((OrderActivity)getActivity()).updateRecurringOrderInfo( editRecurringOrder.getText().toString() );
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {
										}
									}).show();
						}
					}
					// Recorded whether the user proceeds, cancels or typed nothing, so leaving the
					// field again with the same text does not prompt a second time.
					mOldRecurringOrderId = editRecurringOrder.getText().toString();
				}
			}
		});

		editCommodity.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if( !hasFocus ) {
					
					/*
					 * Only bother with loading up details about the commodity if new or changed id is 
					 * present
					 */
					if( !Util.isEmptyString( mOldCommodityId ) || !Util.isEmptyString( editCommodity.getText().toString() ) ) {
						// Nothing happens when both old and new ids are empty. Example: old "ABC"
						// with new "abc" returns here without a lookup; old "ABC" with new "XYZ"
						// continues and starts SetCommodityDataTask with "XYZ".
						if( editCommodity.getText().toString().equalsIgnoreCase( mOldCommodityId) ) {
							return;
						}																	
						// Upper-casing before the task starts makes the field, the task argument
						// and the id the task stores in mOldCommodityId all use the same form.
						editCommodity.setText(  editCommodity.getText().toString().toUpperCase() );
						new SetCommodityDataTask().execute( editCommodity.getText().toString() );
					}																		
				}
			}
		});

		editShipperId.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// On focus loss, clearing a previously filled id empties the shipper fields at
				// once, and a new or different id (ignoring case) starts UpdateShipperFieldsTask.
				// Example: old "LOC1" with text "" clears, "LOC2" fetches, "loc1" does nothing.
				if( !hasFocus ) {

					CustomEdit edit = (CustomEdit)v;
					if( Util.isEmptyString( edit.getText().toString() ) && !Util.isEmptyString( mOldShipperId ) ) {
						updateShipperFields( null );
					} else if( !Util.isEmptyString( edit.getText().toString() ) ) {
						if( mOldShipperId == null || !mOldShipperId.equalsIgnoreCase( edit.getText().toString() ) ) {
							new UpdateShipperFieldsTask().execute( edit.getText().toString() );												
						}
					}

					// Recorded after dispatch; onPreExecute of the task, which execute() runs
					// immediately, has already stored the same text.
					mOldShipperId = edit.getText().toString();

					// Allow editing of shipper fields if searching again on location id after binding location to previous id contents
					if( Util.isEmptyString( edit.getText().toString() ) ) {
						// An empty id re-enables the shipper detail fields, which edit mode may
						// have locked because of the order status.
						setShipperFieldsEditable( true );
					}
					
				}				
			}
		});

		editConsigneeId.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if( !hasFocus ) {

					CustomEdit edit = (CustomEdit)v;
					// Same rules as the shipper id listener, applied to the consignee fields and
					// the last stop.
					if( Util.isEmptyString( edit.getText().toString() ) && !Util.isEmptyString( mOldConsigneeId ) ) {
						updateConsigneeFields( null );
					} else if( !Util.isEmptyString( edit.getText().toString() ) ) {
						if( mOldConsigneeId == null || !mOldConsigneeId.equalsIgnoreCase( edit.getText().toString() ) ) {
							new UpdateConsigneeFieldsTask().execute( edit.getText().toString() );												
						}
					}

					mOldConsigneeId = edit.getText().toString();
					
					// Allow editing of consignee fields if searching again on location id after binding location to previous id contents
					if( Util.isEmptyString( edit.getText().toString() ) ) {
						// An empty consignee id re-enables the consignee detail fields for manual
						// entry.
						setConsigneeFieldsEditable( true );
					}					
				}				
			}
		});

		// Each scheduled-date field has its own listener class that writes to the first or last
		// stop; see the inner classes near the end.
		editScheduledShipEarly.setOnFocusChangeListener( new OnSchedShipEarlyFocusChangedListener() );
				
		editScheduledShipLate.setOnFocusChangeListener( new OnSchedShipLateFocusChangedListener() );

		editScheduledDelEarly.setOnFocusChangeListener( new OnSchedDelEarlyFocusChangedListener() );
		
		editScheduledDelLate.setOnFocusChangeListener( new OnSchedDelLateFocusChangedListener() );
		
		editShipperName.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Runs on both focus gain and loss; comparing with the remembered name keeps stop
				// 0, the shipper, from being rewritten when nothing changed.
				if( Util.hasChanged( mOldShipperName, ((CustomEdit)v).getText().toString() ) ) {
					mOldShipperName = ((CustomEdit)v).getText().toString();
					// After the stop is updated the order is put back under the intent's "data"
					// extra, which setupDisplay reloads from, and the parent's stop list is
					// redrawn; this requires the parent to be OrderActivity.
					OrderActivity.sRowOrders.getStops().get( 0 ).setString( "location_name", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		editShipperAddress.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Same remember-compare-write pattern for the address column of stop 0.
				if( Util.hasChanged( mOldShipperAddress, ((CustomEdit)v).getText().toString() ) ) {
					mOldShipperAddress = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( 0 ).setString( "address", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		editShipperAddress2.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Same pattern for the address2 column of stop 0.
				if( Util.hasChanged( mOldShipperAddress2, ((CustomEdit)v).getText().toString() ) ) {
					mOldShipperAddress2 = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( 0 ).setString( "address2", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		// Zone and driver load/unload use the generic listener, which writes into the order row
		// under the view's tag rather than into the shipper stop.
		editShipperZone.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editShipperDriverLoadUnload.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editShipperContactName.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Same pattern for the contact_name column of stop 0.
				if( Util.hasChanged( mOldShipperContactName, ((CustomEdit)v).getText().toString() ) ) {
					mOldShipperContactName = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( 0 ).setString( "contact_name", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		editShipperContactPhone.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Same pattern for the phone column of stop 0.
				if( Util.hasChanged( mOldShipperContactPhone, ((CustomEdit)v).getText().toString() ) ) {
					mOldShipperContactPhone = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( 0 ).setString( "phone", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		editConsigneeName.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if( Util.hasChanged( mOldConsName, ((CustomEdit)v).getText().toString() ) ) {
					mOldConsName = ((CustomEdit)v).getText().toString();
					// The consignee is the last stop; with a single stop the index is 0, so the
					// consignee listeners then write to the same row as the shipper's.
					OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).setString( "location_name", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
	
		editConsigneeAddress.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if( Util.hasChanged( mOldConsAddress, ((CustomEdit)v).getText().toString() ) ) {
					mOldConsAddress = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).setString( 
							"address", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		editConsigneeAddress2.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if( Util.hasChanged( mOldConsAddress2, ((CustomEdit)v).getText().toString() ) ) {
					mOldConsAddress2 = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).setString( 
							"address2", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		editConsigneeContactName.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if( Util.hasChanged( mOldConsContactName, ((CustomEdit)v).getText().toString() ) ) {
					mOldConsContactName = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).setString( 
							"contact_name", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		editConsigneeContactPhone.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if( Util.hasChanged( mOldConsContactPhone, ((CustomEdit)v).getText().toString() ) ) {
					mOldConsContactPhone = ((CustomEdit)v).getText().toString();
					OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).setString( 
							"phone", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
					((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
				}				
			}			
		});
		
		// As with the shipper, consignee zone and driver load/unload are written to the order row
		// under their tags, not to the last stop.
		editConsigneeZone.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editConsigneeDriverLoadUnload.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		// Entered-by also gets the generic listener even though setupEdit keeps it in display mode
		// outside search.
		editEnteredByUser.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		// The appointment and confirmation toggles get their backing stop rows here: shipper
		// toggles the first stop and consignee toggles the last.
		if( OrderActivity.sRowOrders != null ) {		
			shipperIsApptRequired.setMasterRow( OrderActivity.sRowOrders.getStops().get( 0 ) );
			shipperIsConfirmed.setMasterRow( OrderActivity.sRowOrders.getStops().get( 0 ) );
			consigneeIsApptRequired.setMasterRow( OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ) );
			consigneeIsConfirmed.setMasterRow( OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ) );
		}
		
		// Order-level text fields share the generic listener, one instance each, so each keeps its
		// own remembered value.
		editRevenueCode.setOnFocusChangeListener( new EditTextFocusChangeListener() );
	
		editOrderType.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editOperationsUser.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editAgentPayeeId.setOnFocusChangeListener( new EditTextFocusChangeListener() );
	
		editHoldReason.setOnFocusChangeListener( new EditTextFocusChangeListener() );

		mProNumber.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Outside search the pro number is written to the freight group on every focus
				// change, gain or loss, so getFreightGroup() has to return a row.
				if( MODE != 3 ) {
					OrderActivity.sRowOrders.getFreightGroup().setString( "pro_nbr", ((CustomEdit)v).getText().toString() );
					getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
				}			
			}
		});
		
		editTrailerType.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editTractorType.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editHazmatCode.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editBOL.setOnFocusChangeListener( new EditTextFocusChangeListener() );
		
		editConsigneeRef.setOnFocusChangeListener( new EditTextFocusChangeListener() );
																				
		editPlanningComment.setOnFocusChangeListener( new EditTextFocusChangeListener() );
				
		// Permissions are applied last so metadata denials override everything enabled above.
		setEditPermissions();
		
	}

	/*
	 * setupSearch()
	 * 
	 * Procedures for setting up the screen for search mode.  All fields are editable.
	 * 
	 */
	void setupSearch() {

		if( !isAdded() ) {
			return;
		}
		
		// Enable all edit boxes first
		setFieldsEnabled( true );
		
		// The title distinguishes EDI search from normal order search.
		if ( mCalledFromEdi ) {
			mParentActivity.setTitle( "EDI Order Search" );
		} else {
			mParentActivity.setTitle( "Order Search" );
		}
		
		// Hide the pro number for non-LTL companies
		RowMetaData metaData = ContextWrapper.getMeta( getActivity(), false );
		// Without metadata the pro number label, scan button and field are hidden; with metadata
		// they stay only when the hasLTL flag is set and the current company reports isLTL().
		if( metaData == null ) {
			mRootView.findViewById( R.id.labelProNumber ).setVisibility( View.GONE);
			mScanBarcode.setVisibility( View.GONE);
			mProNumber.setVisibility( View.GONE );
		} else {
			if( !metaData.getBoolean( "hasLTL", false )
					|| ContextWrapper.CURRENT_COMPANY == null
					|| !((RowCompany)ContextWrapper.CURRENT_COMPANY).isLTL() ) {
				mRootView.findViewById( R.id.labelProNumber ).setVisibility( View.GONE);
				mScanBarcode.setVisibility( View.GONE);
				mProNumber.setVisibility( View.GONE );
			}			
		}
		
		// In EDI mode the EDI order id row is shown and the hold, appointment, confirmation,
		// payee, tractor, planning comment and commodity rows are hidden.
		if( mCalledFromEdi ) {
			LmeUtil.setRowVisible( mViewGroup, editEDIOrderId.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, isOnHold.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editHoldReason.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, shipperIsApptRequired.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, shipperIsConfirmed.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, consigneeIsApptRequired.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, consigneeIsConfirmed.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editAgentPayeeId.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editTractorType.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editPlanningComment.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editCommodity.getTag().toString() );
		}
		
		// Set search filters as required
		editShipperContactPhone.setSearchMode();
		// Phone, address and city edits switch to search mode; setupSearch runs from both
		// onCreateView and onResume, so these calls repeat on each resume.
		editConsigneeContactPhone.setSearchMode();
		editShipperAddress.setSearchMode();
		editShipperAddress2.setSearchMode();
		editShipperCsz.setSearchMode();
		editConsigneeAddress.setSearchMode();
		editConsigneeAddress2.setSearchMode();
		editConsigneeCsz.setSearchMode();

		// Set date filters
		editActualShipDate.setFilters( dateFilter );
		// The shared static date filter array is applied to the actual dates and ordered date,
		// which only search mode leaves enabled.
		editActualDelDate.setFilters( dateFilter );
		editOrderedDate.setFilters( dateFilter );
	}

	/*
	 * setupDisplay()
	 * 
	 * Procedures for setting up the screen for display mode.  All fields are non-editable.
	 * 
	 */
	public void setupDisplay() {

		if( !isAdded() ) {
			return;
		}
		
		// Fields are disabled first; the rest of the method only fills values and click links.
		setFieldsEnabled( false );
		
		// sRowOrders is reassigned from the intent on every call, including each onResume in
		// display mode; the edit listeners keep that extra current by putting the order back after
		// each change. getExtras() must not be null here.
		OrderActivity.sRowOrders = (RowOrders)mIntent.getExtras().getSerializable( "data" );
		
		// The order id is read through the id view's tag and used in the title.
		String orderId = OrderActivity.sRowOrders.getString( editOrderId.getTag().toString() );
		if( mCalledFromEdi ) {
			mParentActivity.setTitle( "EDI Load Tender " + orderId );					
		} else {
			mParentActivity.setTitle( "Order " + orderId );
		}
		
		// Hide the pro number for non-LTL companies
		RowMetaData metaData = ContextWrapper.getMeta( getActivity(), false );
		// Same pro number visibility rule as setupSearch.
		if( metaData == null ) {
			mRootView.findViewById( R.id.labelProNumber ).setVisibility( View.GONE);
			mScanBarcode.setVisibility( View.GONE);
			mProNumber.setVisibility( View.GONE );
		} else {
			RowCompany company = ((RowCompany)ContextWrapper.CURRENT_COMPANY);
			if( !metaData.getBoolean( "hasLTL", false ) || company == null || !company.isLTL() ) {
				mRootView.findViewById( R.id.labelProNumber ).setVisibility( View.GONE);
				mScanBarcode.setVisibility( View.GONE);
				mProNumber.setVisibility( View.GONE );
			}			
		}
		
		// EDI tenders hide the hold, appointment, confirmation, payee, tractor, planning comment
		// and commodity rows; normal orders hide the EDI order id row instead.
		if( mCalledFromEdi ) {
			LmeUtil.setRowHidden( mViewGroup, isOnHold.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editHoldReason.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, shipperIsApptRequired.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, shipperIsConfirmed.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, consigneeIsApptRequired.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, consigneeIsConfirmed.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editAgentPayeeId.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editTractorType.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editPlanningComment.getTag().toString() );
			LmeUtil.setRowHidden( mViewGroup, editCommodity.getTag().toString() );
		} else {
			LmeUtil.setRowHidden( mViewGroup, editEDIOrderId.getTag().toString() );
		}
		
		// mShipper and mConsignee are assigned here and nowhere else; setupEdit and the consignee
		// toggle listeners rely on them.
		mShipper = OrderActivity.sRowOrders.getShipper();
		mConsignee = OrderActivity.sRowOrders.getConsignee();
		
		editOrderId.setText( OrderActivity.sRowOrders.getString( editOrderId.getTag().toString() ) );
		editRecurringOrder.setText( OrderActivity.sRowOrders.getString( editRecurringOrder.getTag().toString() ) );
		
		// The status spinner position comes from the order's own index mapping rather than from a
		// tag lookup.
		spinStatus.setSelection( OrderActivity.sRowOrders.getStatusIndex() );
		
		editRevenueCode.setText( OrderActivity.sRowOrders.getString( editRevenueCode.getTag().toString() ) );
		editOrderType.setText( OrderActivity.sRowOrders.getString( editOrderType.getTag().toString() ) );
		
		// The stored loadboard value and the exchange flag together pick the index, so it matches
		// whichever display array onCreateView loaded.
		spinLoadboard.setSelection( RowOrders.getLoadboardIndex( OrderActivity.sRowOrders.getString( spinLoadboard.getTag().toString() ), mIsLicensedForExchange ) );
		
		// The pro number is filled only with LTL-enabled metadata and a freight group present.
		if( metaData != null && metaData.getBoolean( "hasLTL", false ) && OrderActivity.sRowOrders.getFreightGroup() != null ) {
			mProNumber.setText( OrderActivity.sRowOrders.getFreightGroup().getString( "pro_nbr" ) );
		}
		
		editShipperName.setText( mShipper.getString( "location_name" ) );
		// The shipper name and id become links to the location screen only when a location id
		// exists, metadata allows the location entry screen and ContextWrapper.SERVICE_VERSION is
		// at least 5; a version of 4 leaves them as plain text.
		if( !Util.isEmptyString( mShipper.getString( "location_id" ) )
				&& metaData != null
				&& metaData.isScreenAllowed( "com.tms.client.loadmaster.dsp.EntryLocation" ) 
				&& ContextWrapper.SERVICE_VERSION >= 5 ) {
			editShipperName.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The location id is read from mShipper at click time, so the link follows a
					// later setupDisplay reload.
					launchLocationActivity( mShipper.getString( "location_id" ) );
				}
			});					
		}
		editShipperId.setText( mShipper.getString( "location_id" ) );
		if( !Util.isEmptyString( mShipper.getString( "location_id" ) )
				&& metaData != null
				&& metaData.isScreenAllowed( "com.tms.client.loadmaster.dsp.EntryLocation" ) 
				&& ContextWrapper.SERVICE_VERSION >= 5 ) {
			editShipperId.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					launchLocationActivity( mShipper.getString( "location_id" ) );
				}
			});					
		}		
		// Address and city edits also receive the stop row through setGeocodable, besides their
		// text.
		editShipperAddress.setText( mShipper.getAddr1() );
		editShipperAddress.setGeocodable( mShipper );
		editShipperAddress2.setText( mShipper.getAddr2() );
		editShipperAddress2.setGeocodable( mShipper );
		editShipperCsz.setGeocodable( mShipper );
		editShipperCsz.setCity( mShipper.getRowCity() );
		// The zone is shown as "id : description" and only when a zone id exists; e.g. zone "Z1"
		// with description "North" shows "Z1 : North".
		if( !Util.isEmptyString( mShipper.getString( "zone_id" ) ) ) {
			editShipperZone.setText( mShipper.getString( "zone_id" ) + " : " + mShipper.getString( "__zoneDescr" )  );
		}
		editShipperContactName.setText( mShipper.getString( "contact_name" ) );
		editShipperContactPhone.setText( mShipper.getString( "phone" ) );
		// Driver load/unload is concatenated without the empty check the zone uses.
		editShipperDriverLoadUnload.setText( mShipper.getString( "driver_load_unload" ) + " : " + mShipper.getString( "__loadUnloadDescr" ) );
		editScheduledShipEarly.setText( mShipper.getDateTimeAsString( "sched_arrive_early" ) );
		editScheduledShipLate.setText( mShipper.getDateTimeAsString( "sched_arrive_late" ) );
		editActualShipDate.setText( mShipper.getDateTimeAsString( "actual_arrival" ) );
		// Toggle states come from stop booleans keyed by each toggle's tag, false when absent.
		shipperIsApptRequired.setChecked( mShipper.getBoolean( shipperIsApptRequired.getTag().toString(), false ) );
		shipperIsConfirmed.setChecked( mShipper.getBoolean( shipperIsConfirmed.getTag().toString(), false ) );
		
		editConsigneeName.setText( mConsignee.getString( "location_name" ) );
		// Same link rules as the shipper, using the consignee's location id.
		if( !Util.isEmptyString( mConsignee.getString( "location_id" ) )
				&& metaData != null
				&& metaData.isScreenAllowed( "com.tms.client.loadmaster.dsp.EntryLocation" ) 
				&& ContextWrapper.SERVICE_VERSION >= 5 ) {
			editConsigneeName.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					launchLocationActivity( mConsignee.getString( "location_id" ) );
				}
			});					
		}
		editConsigneeId.setText( mConsignee.getString( "location_id" ) );
		if( !Util.isEmptyString( mConsignee.getString( "location_id" ) )
				&& metaData != null
				&& metaData.isScreenAllowed( "com.tms.client.loadmaster.dsp.EntryLocation" ) 
				&& ContextWrapper.SERVICE_VERSION >= 5 ) {
			editConsigneeId.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					launchLocationActivity( mConsignee.getString( "location_id" ) );
				}
			});					
		}		
		editConsigneeAddress.setText( mConsignee.getAddr1() );
		editConsigneeAddress.setGeocodable( mConsignee );		
		editConsigneeAddress2.setText( mConsignee.getAddr2() );
		editConsigneeAddress2.setGeocodable( mConsignee );		
		editConsigneeCsz.setCity( mConsignee.getRowCity() );
		editConsigneeCsz.setGeocodable( mConsignee );		
		if( !Util.isEmptyString( mConsignee.getString( "zone_id" ) ) ) {
			editConsigneeZone.setText( mConsignee.getString( "zone_id" ) + " : " + mConsignee.getString( "__zoneDescr" ) );
		}
		editConsigneeContactName.setText( mConsignee.getString( "contact_name" ) );
		editConsigneeContactPhone.setText( mConsignee.getString( "phone" ) );
		editConsigneeDriverLoadUnload.setText( mConsignee.getString( "driver_load_unload" ) + " : " + mConsignee.getString( "__loadUnloadDescr" ) );
		editScheduledDelEarly.setText( mConsignee.getDateTimeAsString( "sched_arrive_early" ) );
		editScheduledDelLate.setText( mConsignee.getDateTimeAsString( "sched_arrive_late" ) );
		editActualDelDate.setText( mConsignee.getDateTimeAsString( "actual_arrival" ) );
		consigneeIsApptRequired.setChecked( mConsignee.getBoolean( consigneeIsApptRequired.getTag().toString(), false ) );
		consigneeIsConfirmed.setChecked( mConsignee.getBoolean( consigneeIsConfirmed.getTag().toString(), false ) );
		
		editCommodity.setText( OrderActivity.sRowOrders.getString( "commodity_id" ) );
		editCommodityDescr.setText( OrderActivity.sRowOrders.getString( "commodity" ) );
		editBOL.setText( OrderActivity.sRowOrders.getString( editBOL.getTag().toString() ) );
		editConsigneeRef.setText( OrderActivity.sRowOrders.getString( editConsigneeRef.getTag().toString() ) );		
		
		// The operations user is shown only when the order has one, and becomes a link to
		// UserActivity only when metadata allows the user entry screen.
		mOpsUser = OrderActivity.sRowOrders.getOperationsUser();
		if( mOpsUser != null ) {
			editOperationsUser.setText( mOpsUser.toString() );
							
			if( metaData != null
					&& metaData.isScreenAllowed( "com.tms.client.loadmaster.general.EntryLMEUser" ) ) {
				editOperationsUser.setOnClickListener( new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.setClass( getActivity().getApplicationContext(), UserActivity.class );
						intent.putExtra( "data", mOpsUser );
						startActivity( intent );
					}
				});					
			}	
		}
		
		editAgentPayeeId.setText( OrderActivity.sRowOrders.getString( editAgentPayeeId.getTag().toString() ) );
		
		// Display entered user as the person's id when in new mode but the full name otherwise
		if( MODE == 0 && metaData != null ) {
			// In new mode the entered-by user is the logged-in user from metadata and is shown by
			// id; otherwise it is the order's user shown through toString(). Its link to
			// UserActivity is added only in display mode.
			mEnteredUser = metaData.getUserRow();
		} else {
			mEnteredUser = OrderActivity.sRowOrders.getEnteredByUser();
		}
		if( mEnteredUser != null ) {
			if( MODE == 0 ) {
				editEnteredByUser.setText( mEnteredUser.getId() );
			} else {
				editEnteredByUser.setText( mEnteredUser.toString() );
			}				
			if( metaData != null
					&& metaData.isScreenAllowed( "com.tms.client.loadmaster.general.EntryLMEUser" )
						&& MODE == 2 ) {
				editEnteredByUser.setOnClickListener( new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.setClass( getActivity().getApplicationContext(), UserActivity.class );
						intent.putExtra( "data", mEnteredUser );
						startActivity( intent );
					}
				});					
			}
		}				
		editHazmatCode.setText( OrderActivity.sRowOrders.getString( editHazmatCode.getTag().toString() ) );
		// Trailer and tractor text come from the order's combined type-and-description helpers,
		// not from tags.
		editTrailerType.setText( OrderActivity.sRowOrders.getEquipmentTypeAndDescription() );
		editTractorType.setText( OrderActivity.sRowOrders.getTractorTypeAndDescription() );
		editOrderedDate.setText( OrderActivity.sRowOrders.getDateTimeAsString( editOrderedDate.getTag().toString() ) );
		
		isHazmat.setChecked( OrderActivity.sRowOrders.getBoolean( isHazmat.getTag().toString(), false ) );
		isOnHold.setChecked( OrderActivity.sRowOrders.getBoolean( isOnHold.getTag().toString(), false ) );
		editHoldReason.setText( OrderActivity.sRowOrders.getString( editHoldReason.getTag().toString() ) );
		
		// City edits are bound to the first and last stop rows when at least one stop exists; with
		// one stop both bind to the same row.
		if( OrderActivity.sRowOrders != null && OrderActivity.sRowOrders.getStops() != null &&
				OrderActivity.sRowOrders.getStops().size() > 0 ) {
			editShipperCsz.setRow( OrderActivity.sRowOrders.getStops().get( 0 ) );
			editConsigneeCsz.setRow( OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() -1 ) );
		}
		
		editPlanningComment.setText( OrderActivity.sRowOrders.getString( editPlanningComment.getTag().toString() ) );
	}
	
	/**
	 * launchLocationActivity will launch the LocationActivity for the specified location id
	 * @param locationId id of the location
	 */
	private void launchLocationActivity( final String locationId ) {
		
		// Show progress dialog while searching for location
		mProgressDialog = ProgressDialog.show(mParentActivity, "",
				"Searching", true );
		
		// Search for the location
		 Thread myThread = new Thread(){  //Call Location activity
		        @Override
		        public void run(){
		        	
		        	// A Looper is prepared for this worker thread; all UI work is still posted
		        	// through mUiHandler.
		        	Looper.prepare();

		        	try{

		        		// This request also asks for comments, unlike getLocationDetails, and it
		        		// checks only that the body is non-empty, not the status code.
		        		HashMap<String, String> queryParams = new HashMap<>();
		        		queryParams.put( "includeComments", "true" );
		        		queryParams.put( "includeContacts", "true" );
		        		HttpRequest httpRequest = TmsHttpRequest.get(getActivity().getApplicationContext(), "/locations/" + URLEncoder.encode(locationId, "UTF-8" ), queryParams);
		        		if ( !httpRequest.isBodyEmpty() ) {

		        			LocationParser parser = new LocationParser( LocationParser.LOCATION_DETAILS );
		        			final List<RowLocation> locations = parser.parseDataSet( httpRequest.body() );
		        			
		        			// Activate the Location Activity 
		        			if( locations.size() > 0 ) {
		        				// On a hit the first parsed location is handed to LocationActivity
		        				// on the handler's thread; with no locations nothing is posted
		        				// here and only the final dismissal runs.
		        				mUiHandler.post(new Runnable() {
		        					public void run() {

		        						Intent intent = new Intent();
		        						intent.setClass( getActivity().getApplicationContext(), LocationActivity.class );
		        						intent.putExtra( "data", locations.get( 0 ) );
		        						mProgressDialog.dismiss();
		        						startActivity( intent );
		        					}
		        				});
		        			}
		        		}
		        	} catch ( Exception e ) {            		
        				// Any exception is logged and a short toast is posted to the handler
        				// thread.
        				Log.e( Util.getTag( getActivity().getApplicationContext() ), "Unable to parse results", e );    		
        				mUiHandler.post( () -> Toast.makeText( mParentActivity, "Unable to open location.", Toast.LENGTH_SHORT ).show() );
		        	}

		        	// Dismiss the progress dialog
		        	mUiHandler.post( new Runnable() {
		        		// This dismissal is posted on every path, whether a location was found,
		        		// missing or failed, so the dialog always closes.
		        		public void run() {

		        			mProgressDialog.dismiss();
		        		}
		        	});
		        }
			};
			// The method returns right after starting the thread, leaving the progress dialog up
			// until a posted dismissal runs.
			myThread.start();									
	}

	/**
	 * Installs thumb selection listeners and the scan button; called once from onCreateView before
	 * the mode setup.
	 */
	private void setupThumbs() {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		// Setup thumbs
		OnThumbValueSelectionListener thumbSelectionListener = ( edit, selectedValue ) -> {
			// The shared listener copies a chosen thumb value into the order under the edit's tag,
			// except in search mode.
			if( MODE != 3 ) {
				OrderActivity.sRowOrders.setString( edit.getTag().toString(), selectedValue );
			}
		};

		// Outside EDI, recurring order, operations user, payee, tractor and commodity thumbs get
		// listeners; the recurring order one calls OrderActivity directly.
		if( !mCalledFromEdi ) {
			editRecurringOrder.setThumbValueSelectionListener( ( edit, selectedValue ) -> {
				if( MODE != 3 ) {
					((OrderActivity)getActivity()).updateRecurringOrderInfo( selectedValue );
					// Remembering the chosen id keeps the recurring order focus listener from
					// asking for confirmation about the same id.
					mOldRecurringOrderId = selectedValue;
				}
			});
		}

		editHazmatCode.setThumbValueSelectionListener( thumbSelectionListener );

		editRevenueCode.setThumbValueSelectionListener( thumbSelectionListener );
		editOrderType.setThumbValueSelectionListener( thumbSelectionListener );
		editTrailerType.setThumbValueSelectionListener( thumbSelectionListener );
		// Picking a shipper or consignee id starts the same lookup task as typing one, without
		// comparing to the previous id.
		editShipperId.setThumbValueSelectionListener( ( edit, selectedValue ) -> {
			if( MODE != 3 ) {				
				new UpdateShipperFieldsTask().execute( selectedValue );
			}
		});
		editConsigneeId.setThumbValueSelectionListener( ( edit, selectedValue ) -> {
			if( MODE != 3 ) {				
				new UpdateConsigneeFieldsTask().execute( selectedValue );
			}
		});
		// City selection here only redraws the parent's stop list, outside search.
		editShipperCsz.setThumbValueSelectionListener( ( edit, selectedValue ) -> {
			// Refresh the stop list
			if( MODE != 3 ) {
				((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();
			}
		});
		editConsigneeCsz.setThumbValueSelectionListener( ( edit, selectedValue ) -> {
			// Refresh the stop list
			if( MODE != 3 ) {
				((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();
			}
		});

		if( !mCalledFromEdi ) {
			editOperationsUser.setThumbValueSelectionListener( thumbSelectionListener );
			editAgentPayeeId.setThumbValueSelectionListener( thumbSelectionListener );
			editTractorType.setThumbValueSelectionListener( thumbSelectionListener );

			// Commodity selection reads its details from the edit's own intent through
			// setCommodityData(Intent).
			editCommodity.setThumbValueSelectionListener( ( edit, selectedValue ) -> {
				if( MODE != 3 ) {
					setCommodityData( edit.getIntent() );
				}
			});
		}
		
		// The scan button starts the barcode scanner for a result identified by
		// SCAN_BARCODE_REQUEST.
		mScanBarcode.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent( getActivity(), BarcodeScannerActivity.class );
				startActivityForResult( intent, SCAN_BARCODE_REQUEST );
			}
		});
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		// Only successful scans are handled; the scanned text arrives in the "text_result" extra.
		if( resultCode == Activity.RESULT_OK ) {
			if( requestCode == SCAN_BARCODE_REQUEST ) {
				String text = data.getStringExtra( "text_result" );
				mProNumber.setText( text );
				// Clearing focus runs the pro number focus listener, which already writes the
				// value outside search; the direct write below stores it as well.
				mProNumber.clearFocus();
				if( MODE != 3 ) {
					OrderActivity.sRowOrders.getFreightGroup().setString( "pro_nbr", text );
				}
			}
		}
	}
	private void setupToggles() {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		// On Hold
		isOnHold.addCompanionToggle( isNotOnHold );		
		// Both listeners of the on-hold pair store isOnHold.isChecked() under isOnHold's tag, so
		// the order value mirrors the positive toggle whichever one fired.
		isOnHold.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if( OrderActivity.sRowOrders != null ) {
					OrderActivity.sRowOrders.setBoolean( isOnHold.getTag().toString(), isOnHold.isChecked() );
				}

				// Each toggle marks itself changed on every check change, even when no order is
				// loaded.
				isOnHold.setHasChanged( true );
			}
		});		
		
		isNotOnHold.addCompanionToggle( isOnHold );
		isNotOnHold.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if( OrderActivity.sRowOrders != null ) {
					OrderActivity.sRowOrders.setBoolean( isOnHold.getTag().toString(), isOnHold.isChecked() );
				}
				
				isNotOnHold.setHasChanged( true );
			}
		});		

		
		// Is Hazmat
		isHazmat.addCompanionToggle( isNotHazmat );		
		isHazmat.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if( OrderActivity.sRowOrders != null ) {
					OrderActivity.sRowOrders.setBoolean( "hazmat", isHazmat.isChecked() );
				}
				
				// Checking hazmat enables the hazmat code edit and unchecking disables it; the
				// negative toggle's listener does not touch the code edit.
				if( isHazmat.isChecked() ) {
					editHazmatCode.setEnabled( true );
				} else {
					editHazmatCode.setEnabled( false );
				}

				isHazmat.setHasChanged( true );
			}
		});		
		
		isNotHazmat.addCompanionToggle( isHazmat );
		isNotHazmat.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if( OrderActivity.sRowOrders != null ) {
					OrderActivity.sRowOrders.setBoolean( "hazmat", isHazmat.isChecked() );
				}
				
				isNotHazmat.setHasChanged( true );
			}
		});		
				
		// Shipper appointment requirement
		shipperIsApptRequired.addCompanionToggle( shipperIsNotApptRequired );
		// Shipper toggles are paired here but get no listeners; their stop row is attached through
		// setMasterRow in setupEdit.
		shipperIsNotApptRequired.addCompanionToggle( shipperIsApptRequired );
			
		// Shipper confirmation requirement
		shipperIsConfirmed.addCompanionToggle( shipperIsNotConfirmed );
		shipperIsNotConfirmed.addCompanionToggle( shipperIsConfirmed );
						
		// Consignee
		consigneeIsApptRequired.addCompanionToggle( consigneeIsNotApptRequired );
		// Consignee toggles write into mConsignee and skip the write while it is still null.
		consigneeIsApptRequired.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if( mConsignee != null ) {
					mConsignee.setBoolean( "appt_required", consigneeIsApptRequired.isChecked() );
				}
				
				consigneeIsApptRequired.setHasChanged( true );
			}
		});

		consigneeIsNotApptRequired.addCompanionToggle( consigneeIsApptRequired );
		consigneeIsNotApptRequired.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if( mConsignee != null ) {
					// The negative toggle stores the inverse; e.g. checking "not required" stores
					// appt_required false.
					mConsignee.setBoolean( "appt_required", !consigneeIsNotApptRequired.isChecked() );
				}

				consigneeIsNotApptRequired.setHasChanged( true );
			}
		});

		consigneeIsConfirmed.addCompanionToggle( consigneeIsNotConfirmed );
		consigneeIsConfirmed.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if( mConsignee != null ) {
					mConsignee.setBoolean( "confirmed", consigneeIsConfirmed.isChecked() );
				}

				consigneeIsConfirmed.setHasChanged( true );
			}
		});

		consigneeIsNotConfirmed.addCompanionToggle( consigneeIsConfirmed );
		consigneeIsNotConfirmed.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if( mConsignee != null ) {
					mConsignee.setBoolean( "confirmed", !consigneeIsNotConfirmed.isChecked() );
				}
				
				consigneeIsNotConfirmed.setHasChanged( true );
			}
		});		
	}
	
	/**
	 * Locks fields the metadata denies for editing; called at the end of setupEdit so it overrides
	 * the enabling done there.
	 */
	private void setEditPermissions() {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		// If security data available, set fields denied for editing to display only
		RowMetaData metaData = ContextWrapper.getMeta( getActivity(), false );
		// Without metadata no field is restricted.
		if( metaData != null ) {

			// Set stop fields
			for( TableRow row : metaData.getTableEditDenies( "stop" ) ) {

				// A denied stop column locks both the shipper and consignee controls for it; e.g.
				// a deny row with item "phone" locks both contact phones.
				if( row.getString( "item" ).equals( "location_id" ) ) {
					editShipperId.setDisplayMode(); 
					editConsigneeId.setDisplayMode();
				} else if( row.getString( "item" ).equals( "location_name" ) ) {
					editShipperName.setDisplayMode(); 
					editConsigneeName.setDisplayMode();
				} else if( row.getString( "item" ).equals( "address" ) ) {
					editShipperAddress.setDisplayMode(); 
					editConsigneeAddress.setDisplayMode();
				} else if( row.getString( "item" ).equals( "address2" ) ) {
					editShipperAddress2.setDisplayMode(); 
					editConsigneeAddress2.setDisplayMode();
				} else if( row.getString( "item" ).equals( "city_name" ) ) {
					editShipperCsz.setDisplayMode(); 
					editConsigneeCsz.setDisplayMode();
				} else if( row.getString( "item" ).equals( "zone_id" ) ) {
					editShipperZone.setDisplayMode(); 
					editConsigneeZone.setDisplayMode();
				} else if( row.getString( "item" ).equals( "contact_name" ) ) {
					editShipperContactName.setDisplayMode(); 
					editConsigneeContactName.setDisplayMode();
				} else if( row.getString( "item" ).equals( "phone" ) ) {
					editShipperContactPhone.setDisplayMode(); 
					editConsigneeContactPhone.setDisplayMode();
				} else if( row.getString( "item" ).equals( "driver_load_unload" ) ) {
					editShipperDriverLoadUnload.setDisplayMode(); 
					editConsigneeDriverLoadUnload.setDisplayMode();
				} else if( row.getString( "item" ).equals( "sched_arrive_early" ) ) {
					editScheduledShipEarly.setDisplayMode();
					editScheduledDelEarly.setDisplayMode();
				} else if( row.getString( "item" ).equals( "sched_arrive_late" ) ) {
					editScheduledShipLate.setDisplayMode();
					editScheduledDelLate.setDisplayMode();
				}
			}

			// Set order fields
			for( TableRow row : metaData.getTableEditDenies( "orders" ) ) {

				// Order-table denials are matched against view tags; a denied appointment or
				// confirmation column disables all four toggles of that kind, shipper and
				// consignee alike.
				if( row.getString( "item" ).equals( editRecurringOrder.getTag().toString() ) ) {							
					editRecurringOrder.setDisplayMode();
				} else if( row.getString( "item" ).equals( spinStatus.getTag().toString() ) ) {
					spinStatus.setEnabled( false );
				} else if( row.getString( "item" ).equals( editRevenueCode.getTag().toString() ) ) {
					editRevenueCode.setDisplayMode();
				} else if( row.getString( "item" ).equals( editOrderType.getTag().toString() ) ) {
					editOrderType.setDisplayMode();
				} else if( row.getString( "item" ).equals( isOnHold.getTag().toString() ) ) {
					isOnHold.setEnabled( false );
					isNotOnHold.setEnabled( false );
				} else if( row.getString( "item" ).equals( editHoldReason.getTag().toString() ) ) {
					editHoldReason.setDisplayMode();
				} else if( row.getString( "item" ).equals( mProNumber.getTag().toString() ) ) {
					mProNumber.setDisplayMode();	
				} else if( row.getString( "item" ).equals( editOperationsUser.getTag().toString() ) ) {
					editOperationsUser.setDisplayMode();
				} else if( row.getString( "item" ).equals( editAgentPayeeId.getTag().toString() ) ) {
					editAgentPayeeId.setDisplayMode();
				} else if( row.getString( "item" ).equals( editTrailerType.getTag().toString() ) ) {
					editTrailerType.setDisplayMode();
				} else if( row.getString( "item" ).equals( editTractorType.getTag().toString() ) ) {
					editTractorType.setDisplayMode();
				} else if( row.getString( "item" ).equals( editCommodity.getTag().toString() ) ) {
					editCommodity.setDisplayMode();
				} else if( row.getString( "item" ).equals( editCommodityDescr.getTag().toString() ) ) {
					editCommodityDescr.setDisplayMode();								
				} else if( row.getString( "item" ).equals( isHazmat.getTag().toString() ) ) {
					isHazmat.setEnabled( false );
					isNotHazmat.setEnabled( false );
				} else if( row.getString( "item" ).equals( shipperIsApptRequired.getTag().toString() ) ) {
					shipperIsApptRequired.setEnabled( false );
					shipperIsNotApptRequired.setEnabled( false );
					consigneeIsApptRequired.setEnabled( false );
					consigneeIsNotApptRequired.setEnabled( false );
				} else if( row.getString( "item" ).equals( shipperIsConfirmed.getTag().toString() ) ) {
					shipperIsConfirmed.setEnabled( false );
					shipperIsNotConfirmed.setEnabled( false );
					consigneeIsConfirmed.setEnabled( false );
					consigneeIsNotConfirmed.setEnabled( false );					
				} else if( row.getString( "item" ).equals( editHazmatCode.getTag().toString() ) ) {
					editHazmatCode.setDisplayMode();
				} else if( row.getString( "item" ).equals( editBOL.getTag().toString() ) ) {
					editBOL.setDisplayMode();
				} else if( row.getString( "item" ).equals( editConsigneeRef.getTag().toString() ) ) {
					editConsigneeRef.setDisplayMode();
				} else if( row.getString( "item" ).equals( editPlanningComment.getTag().toString() ) ) {
					editPlanningComment.setDisplayMode();
				}
			}
		}
	}

	/**
	 * Returns with nothing changed for a null row. Otherwise every key and value of the row is
	 * merged into editCommodity's own intent extras, so the intent overload reads the same keys
	 * whether the data came from a thumb pick or from SetCommodityDataTask.
	 */
	private void setCommodityData( Thumb.Row thumbRow ) {
		
		if( thumbRow == null ) {
			return;
		}

		// Copy the thumb row values into the commodity intent extras
		for( Map.Entry<String, String> entry : thumbRow.getRowData().entrySet() ) {
			editCommodity.getIntent().putExtra( entry.getKey(), entry.getValue() );
		}

		setCommodityData( editCommodity.getIntent() );
	}
	
	/**
	 * Applies commodity details from intent extras to the edits and to the order; called by the
	 * commodity thumb listener and by the Thumb.Row overload.
	 */
	private void setCommodityData( Intent intent ) {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		// getExtras() must not be null; a missing "id" or "descr" falls back to an empty string.
		mOldCommodityId = intent.getExtras().getString( "id", "" );
		// The commodity column gets the edit's current text rather than the "id" extra.
		OrderActivity.sRowOrders.setString( editCommodity.getTag().toString(), editCommodity.getText().toString() );
		editCommodityDescr.setText( intent.getExtras().getString( "descr", "" ) );
		OrderActivity.sRowOrders.setString( editCommodityDescr.getTag().toString(), intent.getExtras().getString( "descr", "" ) );
		// Only "Y" marks a hazmat commodity and a missing flag defaults to "N"; e.g. hazmat "Y"
		// with hazmat_number "1203" checks the toggle and shows 1203.
		if( "Y".equals( intent.getExtras().getString( "hazmat", "N" ) ) ) {
			isHazmat.setChecked( true );
			OrderActivity.sRowOrders.setBoolean( "hazmat", true );
			editHazmatCode.setText( intent.getExtras().getString( "hazmat_number" ) );
		} else {
			isHazmat.setChecked( false );
			OrderActivity.sRowOrders.setBoolean( "hazmat", false );
			editHazmatCode.setText( "" );
		}
		// Written after the branch from the edit's text, so a non-hazmat commodity stores an empty
		// code.
		OrderActivity.sRowOrders.setString( "hazmat_number", editHazmatCode.getText().toString() );
	}

	/**
	 * Runs on the AsyncTask worker thread. Returns the first location parsed from a non-empty 200
	 * response; another status, an empty body, an empty list or a logged exception gives null,
	 * which the callers treat as no location.
	 */
	private RowLocation getLocationDetails( String locationId ) {
		
		try {
			
			HashMap<String, String> queryParams = new HashMap<>();
			queryParams.put("includeContacts", "true");

			HttpRequest httpRequest = TmsHttpRequest.get( getActivity().getApplicationContext(), "/locations/" + URLEncoder.encode( locationId, "UTF-8" ), queryParams);
			if( !httpRequest.isBodyEmpty() && httpRequest.code() == HttpURLConnection.HTTP_OK ) {
				LocationParser parser = new LocationParser( LocationParser.LOCATION_DETAILS );
				List<RowLocation> data = parser.parseDataSet( httpRequest.body() );
				if( data.size() > 0 ) {
					return data.get( 0 );
				} else {
					return null;
				}
			} 
		} catch( Exception e ) {
			Log.e( Util.getTag(), "Unable to get location details", e );
		}
		
		return null;
	}
	
	private void updateShipperFields( RowLocation location ) {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		if( location != null ) {
			// Recording the id first keeps the shipper id focus listener from fetching the same
			// location again when focus next leaves.
			mOldShipperId = location.getId();
			editShipperId.setText( location.getId() );
			editShipperName.setText( location.getString( "name" ) );
			editShipperAddress.setText( location.getAddr1() );
			editShipperAddress2.setText( location.getAddr2() );
			editShipperZone.setText( location.getString( "__dispatchZone" ) );
			shipperIsApptRequired.setChecked( location.getBoolean( "appt_required" ) );
			
			// The city edit gets a RowCity built from the location's city id, name, state and zip.
			RowCity city = new RowCity();
			city.put( "id", location.getString( "city_id" ) );
			city.put( "name", location.getCity() );
			city.put( "state_id", location.getState() );
			city.put( "zip_code", location.getZip() );
			editShipperCsz.setCity( city );
			
			// Update row values and display.
			RowStop stop = OrderActivity.sRowOrders.getStops().get( 0 );
			// Contact fields come from the first contact only; without contacts they keep whatever
			// they held, which is empty when the lookup task cleared them first.
			if( location.getContacts() != null && location.getContacts().size() > 0  ) {
				editShipperContactName.setText( location.getContacts().get( 0 ).getString( "name" ) );			
				editShipperContactPhone.setText( location.getContacts().get( 0 ).getString( "phone" ) );
				stop.setString( "contact_name", location.getContacts().get( 0 ).getString( "name" ) );
				stop.setString( "phone", location.getContacts().get( 0 ).getString( "phone" ) );
			}
			// Driver load/unload and confirmation are not copied from the location.
			stop.setString( "location_id", location.getId() );
			stop.setString( "location_name", location.getString( "name" ) );
			stop.setString( "address", location.getAddr1() );
			stop.setString( "address2", location.getAddr2() );
			stop.setString( "city_id", location.getString( "city_id" ) );
			stop.setString( "city_name", location.getCity() );
			stop.setString( "state", location.getState() );
			stop.setString( "zip_code", location.getZip() );
			stop.setString( "zone_id", location.getString( "__dispatchZone" ) );
			stop.setString( "appt_required", location.getString( "appt_required" ) );
					
		} else {
			// A null location empties every shipper field except the id and clears the first
			// stop's location details.
			editShipperName.setText( "" );
			editShipperAddress.setText( "" );
			editShipperAddress2.setText( "" );
			editShipperCsz.setCity( null );
			editShipperZone.setText( "" );
			editShipperDriverLoadUnload.setText( "" );
			editShipperContactName.setText( "" );
			editShipperContactPhone.setText( "" );
			shipperIsApptRequired.setChecked( false );
			shipperIsConfirmed.setChecked( false );
					
			OrderActivity.sRowOrders.getStops().get( 0 ).clearLocationDetails();
		}
		
		// The updated order goes back into the intent's "data" extra and the parent's stop list is
		// redrawn; the cast requires an OrderActivity parent.
		getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
		((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();
	}
		
	/**
	 * Mirror of updateShipperFields for the consignee, writing to the last stop.
	 */
	private void updateConsigneeFields( RowLocation location ) {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		if( location != null ) {
			mOldConsigneeId = location.getId();
			editConsigneeId.setText( location.getId() );
			editConsigneeName.setText( location.getString( "name" ) );
			editConsigneeAddress.setText( location.getAddr1() );
			editConsigneeAddress2.setText( location.getAddr2() );
			editConsigneeZone.setText( location.getString( "__dispatchZone" ) );
			consigneeIsApptRequired.setChecked( location.getBoolean( "appt_required" ) );
			
			RowCity city = new RowCity();
			city.put( "id", location.getString( "city_id" ) );
			city.put( "name", location.getCity() );
			city.put( "state_id", location.getState() );
			city.put( "zip_code", location.getZip() );
			editConsigneeCsz.setCity( city );
		
			// Update row values and display.
			RowStop stop = OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 );
			if( location.getContacts() != null && location.getContacts().size() > 0  ) {
				editConsigneeContactName.setText( location.getContacts().get( 0 ).getString( "name" ) );
				editConsigneeContactPhone.setText( location.getContacts().get( 0 ).getString( "phone" ) );
				stop.setString( "contact_name", location.getContacts().get( 0 ).getString( "name" ) );
				stop.setString( "phone", location.getContacts().get( 0 ).getString( "phone" ) );
			}
			stop.setString( "location_id", location.getId() );
			stop.setString( "location_name", location.getString( "name" ) );
			stop.setString( "address", location.getAddr1() );
			stop.setString( "address2", location.getAddr2() );
			stop.setString( "city_id", location.getString( "city_id" ) );
			stop.setString( "city_name", location.getCity() );
			stop.setString( "state", location.getState() );
			stop.setString( "zip_code", location.getZip() );
			stop.setString( "zone_id", location.getString( "__dispatchZone" ) );
			stop.setString( "appt_required", location.getString( "appt_required" ) );
								
		} else {
			editConsigneeName.setText( "" );
			editConsigneeAddress.setText( "" );
			editConsigneeAddress2.setText( "" );
			editConsigneeCsz.setCity( null );
			editConsigneeZone.setText( "" );
			editConsigneeDriverLoadUnload.setText( "" );
			editConsigneeContactName.setText( "" );
			editConsigneeContactPhone.setText( "" );
			consigneeIsApptRequired.setChecked( false );
			consigneeIsConfirmed.setChecked( false );
			
			OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).clearLocationDetails();
		}
		
		getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
		((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();
	}

	/*
	 * setShipperFieldsEditable()
	 * Enables or disables editing of the shipper detail fields.
	 */
	private void setShipperFieldsEditable( boolean enabled ) {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		// Switches the shipper detail fields together; the id field is not part of this group.
		editShipperName.setEnabledMode( enabled );
		editShipperAddress.setEnabledMode( enabled );
		editShipperAddress2.setEnabledMode( enabled );
		editShipperCsz.setEnabledMode( enabled );
		editShipperZone.setEnabledMode( enabled );
		// Driver load/unload also has its touch focusability switched alongside its enabled mode.
		editShipperDriverLoadUnload.setFocusableInTouchMode( enabled );
		editShipperDriverLoadUnload.setEnabledMode( enabled );
		editShipperContactName.setEnabledMode( enabled );
		editShipperContactPhone.setEnabledMode( enabled );
	}

	/*
	 * setConsigneeFieldsEditable()
	 * Enables or disables editing of the consignee detail fields.
	 */
	private void setConsigneeFieldsEditable( boolean enabled ) {

		// Verify fragment is still attached to activity so we do not do any work
		if( !isAdded() ) {
			return;
		}

		editConsigneeName.setEnabledMode( enabled );
		editConsigneeAddress.setEnabledMode( enabled );
		editConsigneeAddress2.setEnabledMode( enabled );
		editConsigneeCsz.setEnabledMode( enabled );	
		editConsigneeZone.setEnabledMode( enabled );
		editConsigneeDriverLoadUnload.setFocusableInTouchMode( enabled );
		editConsigneeDriverLoadUnload.setEnabledMode( enabled );
		editConsigneeContactName.setEnabledMode( enabled );
		editConsigneeContactPhone.setEnabledMode( enabled );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Display and search setups rerun on every resume, so display mode reloads the order from
		// the intent; new and edit modes are not set up again here.
		if( MODE == 2 ) {
			setupDisplay();
		} else if( MODE == 3 ) {
			setupSearch();
		}
	}
	
	/*
	 * dataHasErrors()
	 * 
	 * Checks the entered data before saving so the user is told about problems up front.
	 * 
	 * Since many of the buttons on this fragment don't have next fields, that
	 * need to be tabbed to in order for the listeners to kick off, we must call
	 * clearFocus() on all fields (this removes the focus and calls listeners if necessary).
	 * If any data entry error occurs we will notify the user and not allow saving or transfer to the next screen.
	 */
	boolean dataHasErrors() {
		
		// Remove focus on all fields in this fragment before doing any processing
		View[] fields = { isHazmat, isOnHold, editHoldReason, editOrderId, editRecurringOrder, editRevenueCode, editOrderType, 
						   editShipperName, editShipperAddress, editShipperAddress2, editShipperCsz,
						   editShipperDriverLoadUnload, editShipperContactName, editShipperContactPhone,
						   shipperIsApptRequired, shipperIsNotApptRequired, shipperIsConfirmed, shipperIsNotConfirmed,
						   editScheduledShipEarly, editScheduledShipLate, editConsigneeName, editConsigneeAddress, 
						   editConsigneeAddress2, editConsigneeCsz, 
						   editConsigneeDriverLoadUnload, editConsigneeContactName, editConsigneeContactPhone,
						   consigneeIsApptRequired, consigneeIsNotApptRequired, consigneeIsConfirmed, consigneeIsNotConfirmed,
						   editScheduledDelEarly, editScheduledDelLate, editOperationsUser, editAgentPayeeId,
						   editTrailerType, editTractorType, editCommodity, editCommodityDescr, editHazmatCode, 
						   editConsigneeRef, editBOL, editPlanningComment, mProNumber };
		// Only focusable views are cleared, so their focus-loss listeners push pending edits into
		// the order before validation runs.
		for( final View field : fields ) {									
			if( field.isFocusable() || field.isFocusableInTouchMode() ) {
				field.clearFocus();
			}
		}
		
		// Verify origin and destination stops are at beginning and end of stop list
		HashMap<String, Object> out = OrderActivity.sRowOrders.verifyStopSequence();
		if( out.containsKey( "hasErrors" ) ) {
			Toast.makeText( getActivity(), (String)out.get( "message" ), Toast.LENGTH_SHORT ).show();
			return true;
		} else if( MODE == 0 ) {
			
			// Verify there is at least 2 stops (origin and destination).  Additional stops can be specified.
			List<RowStop> stops = OrderActivity.sRowOrders.getStops();
			// New mode also needs at least two stops; e.g. one stop fails here before the pickup
			// and delivery checks.
			if( stops.size() < 2 ) {
				Toast.makeText( getActivity(), "You must have at least 2 stops to save this order.", Toast.LENGTH_SHORT ).show();
				return true;
			}
			
			// Origin verification
			if( !stops.get( 0 ).isPickup() ) {
				Toast.makeText( getActivity(), "The first stop must be a pick up.", Toast.LENGTH_SHORT ).show();
				return true;				
			}

			// Destination verification						
			if( !stops.get( stops.size() - 1 ).isDelivery() ) {
				Toast.makeText( getActivity(), "The final stop must be a delivery.", Toast.LENGTH_SHORT ).show();
				return true;
			}
			
			// Make sure a city/state/zip exists for origin						
			if( Util.isEmptyString( stops.get( 0 ).getCityStateZip() ) ) {
				// Both ends need a city/state/zip string; an empty one fails.
				Toast.makeText( getActivity(), "Origin location must be specified.", Toast.LENGTH_SHORT ).show();
				return true;				
			}

			// Make sure a city/state/zip exists for destination						
			if( Util.isEmptyString( stops.get( stops.size() - 1 ).getCityStateZip() ) ) {
				Toast.makeText( getActivity(), "Destination location must be specified.", Toast.LENGTH_SHORT ).show();
				return true;				
			}
		} 		
						
		return false;
	}
	
	/**
	 * Converts the typed text on every focus change, then on focus loss writes a changed date into
	 * the first stop's sched_arrive_early using DataFormatter.dateXmlConvert, puts the order back
	 * into the intent and redraws the stop list.
	 */
	private class OnSchedShipEarlyFocusChangedListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			editScheduledShipEarly.convertEnteredText( editScheduledShipEarly.getText().toString() );
			if( !hasFocus && Util.hasChanged( mOldSchedShipEarly, editScheduledShipEarly.getDate() ) ) {
				mOldSchedShipEarly = editScheduledShipEarly.getDate();
				OrderActivity.sRowOrders.getStops().get( 0 ).setString( "sched_arrive_early", DataFormatter.dateXmlConvert( mOldSchedShipEarly ) );
				getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
				((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
			}				
		}						
	}

	/**
	 * Same as the early shipping listener, for the first stop's sched_arrive_late.
	 */
	private class OnSchedShipLateFocusChangedListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			editScheduledShipLate.convertEnteredText( editScheduledShipLate.getText().toString() );
			if( !hasFocus && Util.hasChanged( mOldSchedShipLate, editScheduledShipLate.getDate() ) ) {
				mOldSchedShipLate = editScheduledShipLate.getDate();
				OrderActivity.sRowOrders.getStops().get( 0 ).setString( "sched_arrive_late", DataFormatter.dateXmlConvert( mOldSchedShipLate ) );
				getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
				((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
			}				
		}						
	}

	/**
	 * Same pattern, writing sched_arrive_early on the last stop, the consignee.
	 */
	private class OnSchedDelEarlyFocusChangedListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			editScheduledDelEarly.convertEnteredText( editScheduledDelEarly.getText().toString() );
			if( !hasFocus && Util.hasChanged( mOldSchedDelEarly, editScheduledDelEarly.getDate() ) ) {
				mOldSchedDelEarly = editScheduledDelEarly.getDate();
				OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).setString( "sched_arrive_early", DataFormatter.dateXmlConvert( mOldSchedDelEarly ) );
				getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
				((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
			}				
		}						
	}

	/**
	 * Same pattern, writing sched_arrive_late on the last stop.
	 */
	private class OnSchedDelLateFocusChangedListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			editScheduledDelLate.convertEnteredText( editScheduledDelLate.getText().toString() );
			if( !hasFocus && Util.hasChanged( mOldSchedDelLate, editScheduledDelLate.getDate() ) ) {
				mOldSchedDelLate = editScheduledDelLate.getDate();
				OrderActivity.sRowOrders.getStops().get( OrderActivity.sRowOrders.getStops().size() - 1 ).setString( "sched_arrive_late", DataFormatter.dateXmlConvert( mOldSchedDelLate ) );
				getActivity().getIntent().putExtra( "data", OrderActivity.sRowOrders );
				((OrderActivity)getActivity()).mStopsListFragment.setupDisplay();									
			}				
		}						
	}

	/**
	 * Looks up a typed commodity id by downloading the commodity thumb list and returning the row
	 * whose "id" matches ignoring case, or null.
	 */
	private class SetCommodityDataTask extends AsyncTask<String, Void, Thumb.Row> {

		@Override
		protected void onPreExecute() {
			
			// The dialog is shown on the UI thread before the background work starts.
			mProgressDialog = ProgressDialog.show(getActivity(), "",
					"Getting editCommodity details...");
		}

		@Override
		protected Thumb.Row doInBackground(String... params) {

			try {
				// Retrieve list of commodities
				mOldCommodityId = params[ 0 ].toUpperCase();
				// mOldCommodityId is assigned on the worker thread before this request, so the
				// focus listener treats the id as current even if the lookup fails. A status of
				// 400 or above, an empty body or no thumbs gives null.
				HttpRequest httpRequest = TmsHttpRequest.get( getActivity().getApplicationContext(), "/thumbs/" + ThumbEnum.COMMODITY.getKind(), null);
				if( !httpRequest.isBodyEmpty() && httpRequest.code() < 400 ) {
							
					ThumbParser parser = new ThumbParser();
					List<Thumb> thumbs = parser.parseDataSet( httpRequest.body() );
					if( thumbs.size() > 0 ) {
						List<Thumb.Row> rows = thumbs.get( 0 ).getRows();						
						for( Thumb.Row row : rows  ) {
							// Only the first thumb's rows are searched and the first matching row
							// wins.
							if( row.getRowData().get( "id" ).equalsIgnoreCase( mOldCommodityId ) ) {
								return row;
							}
						}				
					} 					
				} 
			} catch( Exception e ) {
				Log.e( Util.getTag(), "Unable to get commodity thumb data", e );
			}
			return null;
		}

		@Override
		protected void onPostExecute( Thumb.Row thumbRow ) {

			// Runs on the UI thread; a null result leaves the commodity description and hazmat
			// fields unchanged.
			mProgressDialog.dismiss();
			
			if( thumbRow != null ) {
				setCommodityData( thumbRow );
			}								

		}
	}	
	
	/**
	 * One instance per field. Focus gain records the text; focus loss writes the current text into
	 * sRowOrders under the view's tag only when it differs. Example: gained with "A" and left with
	 * "B" stores "B"; left with "A" stores nothing.
	 */
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener {

		/**
		 * Starts empty, so a focus loss with no earlier gain compares against "".
		 */
		String oldValue = "";
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if( hasFocus ) {
				oldValue = ((CustomEdit)v).getText().toString();
			} else if( Util.hasChanged( oldValue, ((CustomEdit)v).getText().toString() ) ) {
				OrderActivity.sRowOrders.setString( v.getTag().toString(), ((CustomEdit)v).getText().toString() );						
			}
		}						
	}
	
	/**
	 * Consignee lookup: onPreExecute records the id and clears the consignee fields,
	 * doInBackground calls getLocationDetails, and onPostExecute fills the fields or leaves them
	 * cleared when the result is null.
	 */
	private class UpdateConsigneeFieldsTask extends AsyncTask<String, Void, RowLocation> {

		@Override
		protected void onPreExecute() {
			// Recording the id on the UI thread before the request keeps focus changes during the
			// lookup from starting another fetch for the same id.
			mOldConsigneeId = editConsigneeId.getText().toString();
			// Clearing first means a failed or empty lookup leaves no details from the previous
			// location.
			updateConsigneeFields( null );
			mProgressDialog = ProgressDialog.show( getActivity(), "",
					"Getting location details..." );
		}

		@Override
		protected RowLocation doInBackground(String... args) {
			return getLocationDetails( args[ 0 ] );
		}

		@Override
		protected void onPostExecute( RowLocation location ) {

			// The dialog is dismissed before the fields are filled from the result.
			mProgressDialog.dismiss();
			updateConsigneeFields( location );
		}
	}

	/**
	 * Shipper lookup, mirroring UpdateConsigneeFieldsTask for the first stop.
	 */
	private class UpdateShipperFieldsTask extends AsyncTask<String, Void, RowLocation> {

		@Override
		protected void onPreExecute() {
			mOldShipperId = editShipperId.getText().toString();
			// Clearing before the request means a failed lookup leaves the shipper fields empty
			// rather than showing the previous location.
			updateShipperFields( null );
			mProgressDialog = ProgressDialog.show( getActivity(), "",
					"Getting location details..." );
		}

		@Override
		protected RowLocation doInBackground(String... args) {
			return getLocationDetails( args[ 0 ] );
		}

		@Override
		protected void onPostExecute( RowLocation location ) {

			mProgressDialog.dismiss();
			// A null location here re-runs the clearing path, so the shipper fields stay empty.
			updateShipperFields( location );
		}
	}

	
}
