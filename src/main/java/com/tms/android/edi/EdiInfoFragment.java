/*
 * Shows one EDI record, either a load tender order or a status record, as a form of bound views,
 * or offers the same form enabled for entering search criteria. onCreateView reads the host
 * activity's intent. A "searchMode" extra selects setupSearch; otherwise setupDisplay fills each
 * view from the serialized record, using the column named by that view's tag. The isLoadTenderView
 * flag picks the record type and whether the reply rows show, and it must be set before the view
 * is created. Logistics rows are hidden unless metadata allows them, map-error fields open an
 * error list, and the order id can fetch its order on a worker thread and open it.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OrderParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment showing EDI order or status info
 */
public class EdiInfoFragment extends Fragment {

	@BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;

	/**
	 * Each bound view's tag serves two purposes: it is the column name used to read the view's
	 * value from the record, and the key LmeUtil uses to hide or show the view's row.
	 */
	@BindView(R.id.partnerId) CustomEdit editPartnerId;
	@BindView(R.id.alternatePartnerId) CustomEdit editAltPartnerId;
	@BindView(R.id.version) CustomEdit editVersion;
	@BindView(R.id.direction) Spinner spinDirection;
	@BindView(R.id.shipmentId) CustomEdit editShipmentId;
	@BindView(com.tms.android.mcleod2015.R.id.orderId) CustomEdit editOrderId;

	@BindView(R.id.purpose) Spinner spinPurpose;
	@BindView(R.id.appType) Spinner spinAppType;
	@BindView(R.id.id) CustomEdit editId;
	@BindView(R.id.respondByDate) CustomDateEdit editRespondBy;
	@BindView(R.id.createDate) CustomDateEdit editCreateDate;
	@BindView(R.id.gsDate) CustomDateEdit editGSDate;
	@BindView(R.id.isaControlNo) CustomEdit editISAControl;
	@BindView(R.id.gsControlNo) CustomEdit editGSControl;
	@BindView(R.id.stControlNo) CustomEdit editSTControl;

	@BindView(R.id.mapErrors) CustomEdit editMapErrors;
	@BindView(R.id.isIgnoreErrors) YesNoToggle isIgnoreMapErrors;
	@BindView(R.id.isNotIgnoreErrors) YesNoToggle isNotIgnoreMapErrors;
	@BindView(R.id.edi_commodity_id) CustomEdit edi_commodity_id;
	@BindView(R.id.customer_ediloc) CustomEdit customer_ediloc;
	@BindView(R.id.edi_equip_type_id) CustomEdit edi_equip_type_id;
	@BindView(R.id.edi_revenue_code) CustomEdit edi_revenue_code;
	@BindView(R.id.edi_order_type_id) CustomEdit edi_order_type_id;
	@BindView(R.id.edi_seg_alloc_code) CustomEdit edi_seg_alloc_code;

	@BindView(R.id.lblLogistics) TextView tvLogisitics;
	@BindView(R.id.carrierId) CustomEdit editCarrierId;
	@BindView(R.id.manifestId) CustomEdit editManifestId;
	@BindView(R.id.tenderStatus) Spinner spinTenderStatus;
	@BindView(R.id.isReadyToSend) YesNoToggle isReadyToSend;
	@BindView((R.id.isNotReadyToSend)) YesNoToggle isNotReadyToSend;

	@BindView(R.id.logisticsError) CustomEdit editLogisticsErrors;
	@BindView(R.id.errorDescription) CustomEdit editErrorDescription;

	@BindView(R.id.action) Spinner spinAction;
	@BindView(R.id.replyCreateDate) CustomDateEdit editReplyCreateDate;
	@BindView(R.id.replyBatchId) CustomEdit editReplyBatchId;
	@BindView(R.id.reason) CustomEdit editReason;
	@BindView(R.id.remarks) CustomEdit editRemarks;
	@BindView(R.id.replyError) CustomEdit editReplyErrors;

	@BindView(R.id.reply_label) TextView tvReply;
	@BindView(R.id.partner_values_label) TextView tvPartnerValues;

	/**
	 * A single shared instance that getInstance hands out until clearInstance drops it, so a value
	 * set through setIsLoadTenderView stays with it between uses.
	 */
	static EdiInfoFragment sEdiInfoFragment ;
	/**
	 * One filter array shared by every instance; it is attached to the date fields only in search
	 * mode.
	 */
	static InputFilter[] sDateFilter = new InputFilter[] {
		new DateInputFilter() };

	/**
	 * The record on display. It stays null in search mode or when the intent lacks the expected
	 * extra, and then setupDisplay returns with the fields left blank.
	 */
	private TableRow mEdiRow ;
	private Activity mParentActivity;
	private Intent mIntent;
	/**
	 * Code lists read from resources. A stored code's index in its list is used as the spinner
	 * position for that code.
	 */
	private List<String> mPurposeDbValues;
	private List<String> mReplyActionDbValues;
	private List<String> mTenderStatusDbValues;
	private transient SharedPreferences mSharedPreferences;
	private ProgressDialog mProgressDialog ;
	/**
	 * This handler is created when the fragment is constructed, so it posts to that thread's
	 * Looper. launchOrderActivity uses it to get back from its worker thread before touching the
	 * dialog or starting activities.
	 */
	private Handler mUiHandler = new Handler();
	/**
	 * Read in onCreateView and in setupDisplay. True means a load tender order with reply rows;
	 * false means a status record with the reply and logistics rows hidden.
	 */
	boolean isLoadTenderView = true;

	/**
	 * Creates the instance on the first call and returns that same object until clearInstance is
	 * called.
	 */
	public static EdiInfoFragment getInstance( ) {
		if (sEdiInfoFragment == null) {
			sEdiInfoFragment = new EdiInfoFragment( );
		}
		return sEdiInfoFragment;
	}

	public static void clearInstance() {
		sEdiInfoFragment = null;
	}
	
	/**
	 * The order of steps matters. Views must be bound before any helper touches them, and the code
	 * lists and preferences must be loaded before setupDisplay reads them. setLoadTenderFields
	 * runs last so it can hide the reply and logistics rows after either mode has set them up.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

	    // Inflate the layout for this fragment
	    View view = inflater.inflate(R.layout.fragment_edi_info, container, false);
		ButterKnife.bind(this, view);

	    mParentActivity = getActivity();
		mIntent = mParentActivity.getIntent();

		Resources resources = getResources();

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mParentActivity);

		mPurposeDbValues = Arrays.asList(resources.getStringArray(R.array.edi_purpose_db_values));
		mReplyActionDbValues = Arrays.asList(resources.getStringArray(R.array.edi_reply_action_db_values));
		mTenderStatusDbValues = Arrays.asList(resources.getStringArray(R.array.edi_tender_status_db_values));

        RowMetaData meta = ContextWrapper.getMeta(getActivity(), false);
		if( meta == null || !meta.getBoolean("hasEDILogistics") )
		{
			setLogisticFieldsHidden();
		}
		setupToggles();

		// Only the presence of the extra decides the mode; its value is never read.
		boolean isSearchMode = mIntent.hasExtra( "searchMode" ) ;
		if( isSearchMode )
		{
			setupSearch();
		}
		else
		{
			setupDisplay();
		}
		setLoadTenderFields( isLoadTenderView );
		return view;
	}

	/**
	 * Links each yes/no pair as companions. Both listeners in a pair set the changed flag on the
	 * first toggle only (isReadyToSend or isIgnoreMapErrors), so that toggle carries the edit
	 * state for the whole pair.
	 */
	private void setupToggles()
	{
		// Each helper returns early when the fragment is not attached, because it relies on bound
		// views and resources.
		if( ! isAdded() ) { return ;  }

		isReadyToSend.addCompanionToggle( isNotReadyToSend );
		isReadyToSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isReadyToSend.setHasChanged(true);
			}
		});

		isNotReadyToSend.addCompanionToggle( isReadyToSend );
		isNotReadyToSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isReadyToSend.setHasChanged(true);
			}
		});

		isIgnoreMapErrors.addCompanionToggle( isNotIgnoreMapErrors );
		isIgnoreMapErrors.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isIgnoreMapErrors.setHasChanged(true);
			}
		});

		isNotIgnoreMapErrors.addCompanionToggle( isIgnoreMapErrors );
		isNotIgnoreMapErrors.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isIgnoreMapErrors.setHasChanged(true);
			}
		});
	}

	/**
	 * Hides the logistics heading and the rows for carrier, manifest, tender status,
	 * ready-to-send, logistics errors and error description, looking each row up by its view's
	 * tag.
	 */
	private void setLogisticFieldsHidden()
	{
		if( ! isAdded() ) { return ; }
		tvLogisitics.setVisibility(View.GONE);
		LmeUtil.setRowHidden(mViewGroup, editCarrierId.getTag().toString() );
		LmeUtil.setRowHidden(mViewGroup, editManifestId.getTag().toString() );
		LmeUtil.setRowHidden(mViewGroup, spinTenderStatus.getTag().toString() );
		LmeUtil.setRowHidden(mViewGroup, isReadyToSend.getTag().toString() );
		LmeUtil.setRowHidden(mViewGroup, editLogisticsErrors.getTag().toString() );
		LmeUtil.setRowHidden(mViewGroup, editErrorDescription.getTag().toString() );
	}

	/**
	 * When true, shows the six reply rows and the reply label. When false, hides them and the
	 * logistics rows as well. The true branch never shows logistics rows, so any hiding already
	 * done by metadata or search mode stays in place.
	 */
	private void setLoadTenderFields( boolean isLoadTenderView )
	{
		if( ! isAdded() ) { return ; }

		if( isLoadTenderView )
		{
			LmeUtil.setRowVisible(mViewGroup, editReplyCreateDate.getTag().toString() );
			LmeUtil.setRowVisible(mViewGroup, editReplyBatchId.getTag().toString() );
			LmeUtil.setRowVisible(mViewGroup, editReason.getTag().toString() );
			LmeUtil.setRowVisible(mViewGroup, editRemarks.getTag().toString() );
			LmeUtil.setRowVisible(mViewGroup, editReplyErrors.getTag().toString() );
			LmeUtil.setRowVisible(mViewGroup, spinAction.getTag().toString() );

			LmeUtil.setRowVisible(mViewGroup, tvReply.getTag().toString() );
		}
		else
		{
			tvReply.setVisibility(View.GONE);
			LmeUtil.setRowHidden(mViewGroup, editReplyCreateDate.getTag().toString() );
			LmeUtil.setRowHidden(mViewGroup, editReplyBatchId.getTag().toString() );
			LmeUtil.setRowHidden(mViewGroup, editReason.getTag().toString() );
			LmeUtil.setRowHidden(mViewGroup, editRemarks.getTag().toString() );
			LmeUtil.setRowHidden(mViewGroup, editReplyErrors.getTag().toString() );
			LmeUtil.setRowHidden(mViewGroup, spinAction.getTag().toString() );
			setLogisticFieldsHidden();
		}

	}

	/**
	 * Switches all inputs at once. CustomEdit and CustomDateEdit views use setEnabledMode, while
	 * spinners and toggles use plain setEnabled. The partner value fields such as edi_commodity_id
	 * are not part of this set.
	 */
	private void setFieldsEnabled( boolean isEnabled )
	{
		if( ! isAdded() ) { return ; }
		editPartnerId.setEnabledMode( isEnabled  );
		editAltPartnerId.setEnabledMode(isEnabled);
		editVersion.setEnabledMode(isEnabled);
		spinDirection.setEnabled(isEnabled);
		editShipmentId.setEnabledMode(isEnabled);
		editOrderId.setEnabledMode(isEnabled);

		spinPurpose.setEnabled(isEnabled);
		spinAppType.setEnabled(isEnabled);
		editId.setEnabledMode(isEnabled);
		editRespondBy.setEnabledMode(isEnabled);
		editCreateDate.setEnabledMode(isEnabled);
		editGSDate.setEnabledMode(isEnabled);
		editISAControl.setEnabledMode(isEnabled);
		editGSControl.setEnabledMode(isEnabled);
		editSTControl.setEnabledMode(isEnabled);
		editMapErrors.setEnabledMode(isEnabled);
		isIgnoreMapErrors.setEnabled(isEnabled);
		isNotIgnoreMapErrors.setEnabled(isEnabled);
		editCarrierId.setEnabledMode(isEnabled);
		editManifestId.setEnabledMode(isEnabled);
		spinTenderStatus.setEnabled(isEnabled);
		isReadyToSend.setEnabled(isEnabled);
		isNotReadyToSend.setEnabled(isEnabled);
		editLogisticsErrors.setEnabledMode(isEnabled);
		editErrorDescription.setEnabledMode(isEnabled);

		spinAction.setEnabled(isEnabled);
		editReplyCreateDate.setEnabledMode(isEnabled);
		editReplyBatchId.setEnabledMode(isEnabled);
		editReason.setEnabledMode(isEnabled);
		editRemarks.setEnabledMode(isEnabled);
		editReplyErrors.setEnabledMode(isEnabled);
	}

	public ViewGroup getLayout( ) {
		return mViewGroup ;
	}

	/**
	 * Enables every field, puts the order id into search mode and attaches the date filter to the
	 * four date fields. The map-error and logistics-error rows and the rest of the logistics rows
	 * are then hidden.
	 */
	private void setupSearch()
	{
		if( ! isAdded() ) {  return ;  }

		setFieldsEnabled(true);
		editOrderId.setSearchMode();
		editRespondBy.setFilters( sDateFilter );
		editCreateDate.setFilters( sDateFilter );
		editGSDate.setFilters( sDateFilter );
		editReplyCreateDate.setFilters( sDateFilter );

		LmeUtil.setRowHidden(mViewGroup, editMapErrors.getTag().toString() );
		LmeUtil.setRowHidden(mViewGroup, editLogisticsErrors.getTag().toString() );
		setLogisticFieldsHidden();
	}

	/**
	 * Returns an empty list, never null, when the ediMapErrors key is absent or no child's __name
	 * equals name. Matches keep the order of the child list. For example, children named
	 * ediMapErrors, replyEdiMapErrors and ediMapErrors, searched with name ediMapErrors, give two
	 * rows.
	 */
	private List<TableRow> getChildRecords( TableRow row, String name ) {

		List<TableRow> records = new ArrayList<>();

		// map errors are all stored under one key and told apart by their __name
		if( row.getChildRows().containsKey( "ediMapErrors" ) )
		{
			List<TableRow> childRows = (List<TableRow>) row.getChildRows().get( "ediMapErrors" );
			for( TableRow childRow : childRows )
			{
				if( name.equals(  childRow.getString("__name"))) {
					records.add( childRow );
				}
			}
		}
		return records ;
	}

	/**
	 * Fills the form read-only from the intent's record and wires up the click actions that only
	 * make sense once a record exists.
	 */
	private void setupDisplay()
	{
		if( ! isAdded() ) {  return ;  }

		setFieldsEnabled(false);

		if ( mIntent.getExtras() != null) {
			if ( getIsLoadTenderView() ) {
				// A load tender record is looked up under "data" first and then under "edi_data";
				// a status record is looked up only under "edi_data". The cast follows the view
				// type, so the extra must be of the matching class.
				mEdiRow = (RowEdiOrder) mIntent.getExtras().getSerializable("data");
				if( mEdiRow == null )
					mEdiRow = (RowEdiOrder) mIntent.getExtras().getSerializable("edi_data");
			} else {
				mEdiRow = (RowEdiStatus) mIntent.getExtras().getSerializable("edi_data");
			}
		}

		// Without a record, every field stays blank and disabled.
		if (mEdiRow == null) { return; }

		List<TableRow> mapErrorRows = getChildRecords( mEdiRow, "ediMapErrors" );

		editPartnerId.setText( mEdiRow.getString(editPartnerId.getTag().toString()) );
		editAltPartnerId.setText( mEdiRow.getString(editAltPartnerId.getTag().toString()) );
		editVersion.setText( mEdiRow.getString(editVersion.getTag().toString()) );
		spinDirection.setSelection( mEdiRow.getString(spinDirection.getTag().toString()).equals("I") ? 1 : 2 );
		editShipmentId.setText( mEdiRow.getString(editShipmentId.getTag().toString()) );
		editOrderId.setText( mEdiRow.getString(editOrderId.getTag().toString()) );

		final RowMetaData meta = ContextWrapper.getMeta(getActivity(), false);
		// The order id becomes clickable only when the record has a non-empty order_id and the
		// metadata permits the order entry screen.
		if( !Util.isEmptyString( mEdiRow.getString("order_id") ) )
		{
			if( meta != null && meta.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder") )
			{
				editOrderId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchOrderActivity( mEdiRow.getString( "order_id" ) );
					}
				});
			}

		}

		// indexOf returns -1 when the stored code is not in the resource list.
		spinPurpose.setSelection( mPurposeDbValues.indexOf( mEdiRow.getString(spinPurpose.getTag().toString()) ) );

		// The app type spinner gets a single entry, the record's own description, rather than a
		// full list of choices.
		ArrayAdapter<String> appTypeAdapter = new ArrayAdapter<>(mParentActivity, android.R.layout.simple_spinner_item);
		appTypeAdapter.add( mEdiRow.getString("__appTypeDescr") );
		spinAppType.setAdapter(appTypeAdapter);

		// The app type row is hidden only when both conditions hold. For example, lmeVersion 9
		// with lmeRevision 3 hides it, while lmeRevision 4 keeps it shown. A missing lmeVersion
		// reads as 10, which is not below 10, so the row shows; a missing revision reads as 2.
		boolean isOldVersion = mSharedPreferences.getInt("lmeVersion", 10) < 10 &&
				mSharedPreferences.getInt("lmeRevision", 2) <= 3;
		if( isOldVersion )
		{
			LmeUtil.setRowHidden(mViewGroup, spinAppType.getTag().toString() );
		}
		editId.setText( mEdiRow.getString(editId.getTag().toString()) );
		editRespondBy.setText( mEdiRow.getDateTimeAsString(editRespondBy.getTag().toString()) );
		editCreateDate.setText( mEdiRow.getDateTimeAsString(editCreateDate.getTag().toString()) );
		editGSDate.setText( mEdiRow.getDateTimeAsString(editGSDate.getTag().toString()) );
		editISAControl.setText( mEdiRow.getString(editISAControl.getTag().toString()) );
		editGSControl.setText( mEdiRow.getString(editGSControl.getTag().toString()) );
		editSTControl.setText( mEdiRow.getString(editSTControl.getTag().toString()) );

		// Each yes/no pair is set to opposite states from one boolean column, the one named by the
		// first toggle's tag.
		isIgnoreMapErrors.setChecked( mEdiRow.getBoolean(isIgnoreMapErrors.getTag().toString()) );
		isNotIgnoreMapErrors.setChecked( ! mEdiRow.getBoolean(isIgnoreMapErrors.getTag().toString()) );
		editCarrierId.setText( mEdiRow.getString(  editCarrierId.getTag().toString()) );
		editManifestId.setText( mEdiRow.getString(editManifestId.getTag().toString()) );
		spinTenderStatus.setSelection( mTenderStatusDbValues.indexOf( mEdiRow.getString(spinTenderStatus.getTag().toString()) ));


		isReadyToSend.setChecked( mEdiRow.getBoolean(isReadyToSend.getTag().toString()) );
		isNotReadyToSend.setChecked( ! mEdiRow.getBoolean(isReadyToSend.getTag().toString()) );
		editLogisticsErrors.setText( String.valueOf( mEdiRow.getString(editLogisticsErrors.getTag().toString()) ) );
		editErrorDescription.setText( mEdiRow.getString(editErrorDescription.getTag().toString()) );

		spinAction.setSelection( mReplyActionDbValues.indexOf( mEdiRow.getString(spinAction.getTag().toString()) ));
		editReplyCreateDate.setText( mEdiRow.getDateTimeAsString(editReplyCreateDate.getTag().toString()));
		editReplyBatchId.setText( mEdiRow.getString(editReplyBatchId.getTag().toString()));
		editReason.setText( mEdiRow.getString(editReason.getTag().toString()));
		editRemarks.setText( mEdiRow.getString(editRemarks.getTag().toString()));

		edi_commodity_id.setText( mEdiRow.getString(edi_commodity_id.getTag().toString()));
		customer_ediloc.setText( mEdiRow.getString(customer_ediloc.getTag().toString()));
		edi_equip_type_id.setText( mEdiRow.getString(edi_equip_type_id.getTag().toString()));
		edi_revenue_code.setText( mEdiRow.getString(edi_revenue_code.getTag().toString()));
		edi_order_type_id.setText( mEdiRow.getString(edi_order_type_id.getTag().toString()));
		edi_seg_alloc_code.setText( mEdiRow.getString(edi_seg_alloc_code.getTag().toString()));

		// Reply errors come from the same ediMapErrors child list, picked out by the __name
		// replyEdiMapErrors.
		List<TableRow> replyErrorRows = getChildRecords( mEdiRow, "replyEdiMapErrors" );

		// With no matching rows, the field keeps whatever text the layout gives it and gets no
		// click action.
		if( replyErrorRows != null && replyErrorRows.size() > 0 )
		{
			editReplyErrors.setText( "Yes" );

			// Opens the error list, passing the whole record plus the __name to show, so both
			// error fields reuse one screen.
			editReplyErrors.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent();
					intent.setClass( getActivity().getApplicationContext(), EdiMapErrorListActivity.class );
					intent.putExtra("order", mEdiRow );
					intent.putExtra("type", "replyEdiMapErrors" );

					EdiInfoFragment.this.startActivity( intent );
				}
			});
		}

		if (mapErrorRows != null && mapErrorRows.size() > 0) {
			editMapErrors.setText("Yes");
			editMapErrors.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent();
					intent.setClass( getActivity().getApplicationContext(), EdiMapErrorListActivity.class );
					intent.putExtra("order", mEdiRow );
					intent.putExtra("type", "ediMapErrors" );

					EdiInfoFragment.this.startActivity( intent );
				}
			});
		}

		// Even with logistics enabled, the logistics rows are hidden for any direction other than
		// O, compared ignoring case.
		if( meta != null && meta.getBoolean( "hasEDILogistics") && ! mEdiRow.getString("direction").equalsIgnoreCase("O") )
		{
			setLogisticFieldsHidden();
		}

	}

	/**
	 * Shows a blocking "Searching" dialog, then fetches and parses the order on a new thread. If
	 * the body is non-empty and parses to rows, the first row is posted to the UI thread and
	 * opened in OrderActivity. An empty body, an empty result or an exception opens nothing. A
	 * second post always dismisses the dialog, so it clears on failure as well.
	 */
	private void launchOrderActivity( final String orderId )
	{
		mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);

		new Thread() {
			public void run() {

				Looper.prepare();

				try {
					// Builds the path from the id; for example, order id 123 requests /orders/123.
					HttpRequest req  = TmsHttpRequest.get( getActivity().getApplicationContext(), "/orders/" + orderId, null) ;
					if( ! req.isBodyEmpty() )
					{
						OrderParser parser = new OrderParser( OrderParser.ORDER_DETAIL );
						final List rows = parser.parseDataSet( req.body() );

						mUiHandler.post( new Runnable() {
							@Override
							public void run() {
								// Runs on the handler's thread. If there are no rows it returns
								// without starting anything, and the later post still dismisses
								// the dialog.
								if( rows == null || rows.isEmpty() ) { return ; }
								Intent intent = new Intent();
								intent.setClass(getActivity().getApplicationContext(), OrderActivity.class);
								intent.putExtra("data", (Serializable) rows.get(0) );
								mProgressDialog.dismiss();
								EdiInfoFragment.this.startActivity(intent);
							}
						});
					}

				}catch (Exception e) {
					Log.e(Util.getTag(mParentActivity.getApplicationContext()),"Unable to get EDI order info", e );
				}

				// This post runs after the try block in every case: success, failure or an empty
				// body.
				mUiHandler.post( new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
					}
				});
			}
		}.start();
	}

	/**
	 * Takes effect only when called before onCreateView, since that is where the flag is read.
	 */
	public void setIsLoadTenderView( boolean isLoadTenderView ) {
		this.isLoadTenderView = isLoadTenderView;
	}

	public boolean getIsLoadTenderView() {
		return isLoadTenderView ;
	}
}
