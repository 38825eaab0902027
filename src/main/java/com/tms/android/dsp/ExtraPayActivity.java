/*
 * Shows one driver extra pay, or carrier other pay when the movement's "brokerage" flag is set,
 * either read-only or as a form that creates one. onCreate reads the required "move" extra and an
 * optional "extraPay" extra; if "extraPay" is present it runs setupViewMode, otherwise
 * setupCreateMode fills defaults from the movement and wires listeners that keep mUnits, mRate and
 * mAmount in step. The create menu item calls submit, which builds an attribute-only XML element
 * with dataToXml and PUTs it on a worker thread. The worker posts handleResult and the progress
 * dialog dismissal back through sHandler, and a 201 response finishes the activity with RESULT_OK
 * and the server's message.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.LmeActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.thumb.Thumb;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ExtraPayActivity extends LmeActivity {
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;

	@BindView(R.id.orderManifestIdLabel) TextView tvOrderManifestId;
	@BindView(com.tms.android.mcleod2015.R.id.orderId) CustomEdit editOrderId;

	@BindView(R.id.moveId) CustomEdit editMoveId;
	
	@BindView(R.id.driverCarrierLabel) TextView tvDriverCarrierId;
	@BindView(com.tms.android.mcleod2015.R.id.driverId) Spinner spinDriverId;
	
	@BindView(R.id.issuedBy) CustomEdit editIssuedBy;
	@BindView(R.id.date) CustomDateEdit editDate;
	@BindView(R.id.memoNumber) CustomEdit editMemoNumber;
	@BindView(R.id.deductCode) CustomThumbEdit editDeductCode;
	@BindView(com.tms.android.mcleod2015.R.id.description) CustomEdit editDescription;
	@BindView(R.id.units) CustomEdit editUnits;
	@BindView(com.tms.android.mcleod2015.R.id.rate) CustomEdit editRate;

	@BindView(R.id.amount) CustomCurrencyEdit editAmount;
	@BindView(R.id.amountThumb) Button amountThumb;
	
	private ArrayAdapter<String> mDriverIdAdapter;

	/**
	 * True only when the intent carried "extraPay"; it chooses between view setup and create
	 * setup.
	 */
	private boolean mIsViewMode;
	
	/**
	 * Form state for create mode: mUnits and mRate are parsed from their fields on focus loss or
	 * set by a deduct code selection, and mAmount is their product from updateAmounts. In view
	 * mode all three stay null.
	 */
	private BigDecimal mUnits;
	private BigDecimal mRate;
	private BigDecimal mAmount;
	/**
	 * Set to the current time in create mode and sent as transaction_date by dataToXml; in view
	 * mode it stays null.
	 */
	private Date mTransactionDate;
	
	private ProgressDialog mProgressDialog;
	private RowMovement mRowMovement;
	/**
	 * Static, so every instance shares the first Handler created in onCreate on the main thread;
	 * the worker thread in submit uses it to run UI work on that thread.
	 */
	private static Handler sHandler;
	private DataFormatter mDataFormatter;
	private TableRow mExtraPay;	
	
	public final String functionalArea = "D";
	
	/**
	 * One filter array, shared by the units and rate fields in create mode.
	 */
	static InputFilter[] sDecimalFilter = {new DecimalInputFilter()};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_extra_pay, false, functionalArea);
		ButterKnife.bind(this);
				
		if (sHandler == null) {
			sHandler = new Handler();
		}		
		mDataFormatter = new DataFormatter();

		Intent intent = getIntent();
		// The extra's presence alone switches to view mode; onCreateOptionsMenu checks the same
		// extra to hide the create menu group.
		if (intent.hasExtra("extraPay")){
			mExtraPay = (TableRow) intent.getSerializableExtra("extraPay");
			mIsViewMode = true;
		}
		// Read without a null check and used in both modes, so callers must always pass "move";
		// its brokerage flag and order count decide labels, the payee attribute and the create
		// defaults.
		mRowMovement = (RowMovement) intent.getSerializableExtra("move");

		mDriverIdAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        mDriverIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinDriverId.setAdapter(mDriverIdAdapter);

        // With more than one order the id field holds the manifest id, matching the choice in
        // setupCreateMode.
        if (mRowMovement.getOrders().size() > 1) {
        	tvOrderManifestId.setText(getString(R.string.extra_pay_manifest));
        }
        
		if (mRowMovement.getBoolean("brokerage")) {			//check brokerage
			tvDriverCarrierId.setText(getString(R.string.extra_pay_carrier_id));
		}

		//set up ThumbBox to display thumb icon
		editAmount.setThumbBox(amountThumb);

		//hide the fields configured as hidden for this table
		LmeUtil.setFieldsHiddenByTable(mViewGroup, "driver_extra_pay");
		
		if (mIsViewMode){
			setupViewMode();
		} else {
			setupCreateMode();
		}
    }
    
    /**
     * Fills the read-only fields from the passed row. The child row "enteredByUser" is used both
     * as text and, cast to RowUsers, as the extra for UserActivity when the issuer is tapped. The
     * spinner gets exactly one entry: payee_id for brokerage, driver_id otherwise.
     */
    private void setupViewMode(){
    	setFieldsEnabled(false);
    	editOrderId.setText(mExtraPay.getString("order_id"));
    	editMoveId.setText(mExtraPay.getString("movement_id"));
    	editIssuedBy.setText(mExtraPay.getChildRows().get("enteredByUser").toString());
    	editDate.setText(mExtraPay.getDateTimeAsString("transaction_date"));
    	editMemoNumber.setText(mExtraPay.getString("reference_no"));
    	editDeductCode.setText(mExtraPay.getString("deduct_code_id"));
    	editDescription.setText(mExtraPay.getString("short_desc"));
    	editUnits.setText(mExtraPay.getString("units"));
    	editRate.setText(mExtraPay.getString("rate"));
    	editAmount.setCurrency(mExtraPay.getCurrency("amount"));
		
        if (mRowMovement.getBoolean("brokerage")) {
			mDriverIdAdapter.add(mExtraPay.getString("payee_id"));
		} else {
			mDriverIdAdapter.add(mExtraPay.getString("driver_id"));
		}    	
    	editIssuedBy.setTextColor(Util.getTextColorLink(getApplicationContext()));
    	editIssuedBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
        		intent.setClass(getApplicationContext(), UserActivity.class);
        		intent.putExtra("data", (RowUsers) mExtraPay.getChildRows().get("enteredByUser"));
        		startActivity(intent);				
			}
		});
    }
    
    /**
     * The spinner lists the carrier id for brokerage, else driver 1 plus driver 2 when present.
     * The order field gets the single order's id or the movement's manifest_id. Units start at 1
     * and rate and amount at 0, so the amount is 0 until a rate arrives.
     */
    private void setupCreateMode(){
    	setFieldsEnabled(true);
        if (mRowMovement.getBoolean("brokerage")){
			mDriverIdAdapter.add(mRowMovement.getCarrier().getId());
		} else {
	        mDriverIdAdapter.add(mRowMovement.getDriver1().getId());
	        if (mRowMovement.getDriver2() != null){
	        	mDriverIdAdapter.add(mRowMovement.getDriver2().getId());
	        }
		}
        if (mRowMovement.getOrders().size() == 1) {
			editOrderId.setText(mRowMovement.getOrders().get(0).getString("id"));
		} else {
        	editOrderId.setText(mRowMovement.getString("manifest_id"));	
		}
        editMoveId.setText(mRowMovement.getString("id"));
        editIssuedBy.setText(RowUsers.getCurrentUser().getId());
        
        mTransactionDate = new Date();
        editDate.setText(mDataFormatter.dateOutConvert(mTransactionDate, true));
        
        // The text "1" and mUnits must agree, because updateAmounts uses mUnits, not the field
        // text.
        editUnits.setText("1");
        mUnits = BigDecimal.ONE;
        mRate = BigDecimal.ZERO;
        mAmount = BigDecimal.ZERO;
        
        // The selected row comes from the edit's intent extra "thumb_row"; without row data
        // nothing changes. A missing "amount" gives a zero rate. Example: amount "37.5" with units
        // 2 sets mRate 37.5 and mAmount 75.0, shown as "75.000000".
        editDeductCode.setThumbValueSelectionListener((edit, value) ->
        {
            Thumb.Row selectedThumbRow = (Thumb.Row) edit.getIntent().getSerializableExtra("thumb_row");
            HashMap<String, String> rowData = (selectedThumbRow == null) ? null : selectedThumbRow.getRowData();
            if (rowData != null)
            {
                editDescription.setText(rowData.get("short_desc"));

                String tempStr = rowData.get("amount");
                if (tempStr == null)
                {
                    tempStr = "0";
                }
                mRate = new BigDecimal(tempStr);
                // The rate field's text always follows mRate, including a zero rate. "%f" gives
                // six decimals with a dot separator, e.g. 37.5 becomes "37.500000".
                editRate.setText(String.format(Locale.US,"%f", mRate));

                updateAmounts();
            }
        });
        
        editUnits.setFilters(sDecimalFilter);
        // Units are parsed only when focus leaves the field and its text is not empty; empty text
        // keeps the previous mUnits. The rate listener below works the same way for mRate.
        editUnits.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!Util.isEmptyString(editUnits.getText().toString())) {
						mUnits = new BigDecimal(editUnits.getText().toString());
						updateAmounts();
					}
				}
			}
		});
        
        editRate.setFilters(sDecimalFilter);
        editRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!Util.isEmptyString(editRate.getText().toString())) {
						mRate = new BigDecimal(editRate.getText().toString());
						updateAmounts();
					}
				}
			}
		});
        
        // Runs after setFieldsEnabled(true), so deny rules override the edit mode just set.
        setEditPermissions();
    }
    
    /**
     * disable the edit fields named in the edit denies of this table
     */
    private void setEditPermissions() {
		// Each deny row's "item" is compared with the views' tags; a match disables the spinner or
		// puts that edit in display mode, and unmatched items are ignored. Each listed view needs
		// a tag, since getTag().toString() is called on it.
		TableRow[] tableRowArray = ContextWrapper.META.getTableEditDenies("driver_extra_pay").toArray(new TableRow[0]);
		
		for (TableRow tr : tableRowArray) {
			if (tr.getString("item").equals(spinDriverId.getTag().toString())) {
				spinDriverId.setEnabled(false);				
			} else if (tr.getString("item").equals(editMemoNumber.getTag().toString())) {
				editMemoNumber.setDisplayMode();
			} else if (tr.getString("item").equals(editDeductCode.getTag().toString())) {
				editDeductCode.setDisplayMode();
			} else if (tr.getString("item").equals(editDescription.getTag().toString())) {
				editDescription.setDisplayMode();
			} else if (tr.getString("item").equals(editUnits.getTag().toString())) {
				editUnits.setDisplayMode();
			} else if (tr.getString("item").equals(editRate.getTag().toString())) {
				editRate.setDisplayMode();
			}
		}
	}

    /**
     * Only the spinner and the five optional edits follow the flag; order, move, issuer, date and
     * amount are display-only in both modes, so the amount changes only through updateAmounts.
     */
    private void setFieldsEnabled(boolean enabled){
    	//Drivers
    	spinDriverId.setEnabled(enabled);
    	if (enabled) {
    		//Optional Info
        	editMemoNumber.setEditMode();
        	editDeductCode.setEditMode();
        	editDescription.setEditMode();
        	editUnits.setEditMode();
        	editRate.setEditMode();
		} else {
			//Optional Info
        	editMemoNumber.setDisplayMode();
        	editDeductCode.setDisplayMode();
        	editDescription.setDisplayMode();
        	editUnits.setDisplayMode();
        	editRate.setDisplayMode();
		}
    	
    	//Other 
    	editOrderId.setDisplayMode();
    	editMoveId.setDisplayMode();
    	editIssuedBy.setDisplayMode();
    	editDate.setDisplayMode();
    	editAmount.setDisplayMode();
    	
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.extra_pay, menu);
		// Same extra test as onCreate: in view mode the group holding the create item is hidden.
		if (this.getIntent().hasExtra("extraPay")){
			menu.setGroupVisible(R.id.menuGroup_extra_pay_6, false);
		}
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int id = item.getItemId();
        // Returns true for every item, consuming it even when it is not the create item.
        if (id == R.id.menu_create_extra_pay) {
			this.submit();
		}
        return true;
    }

    /**
     * Skipped while either value is null, as in view mode. The amount text gets six decimals, and
     * dataToXml sends that text as the amount attribute.
     */
    private void updateAmounts(){
		if (mUnits != null && mRate != null) {
			mAmount = mUnits.multiply(mRate);
			editAmount.setText(String.format(Locale.US, "%f", mAmount));
		}
	}
	
	private void submit(){
		
		// Clearing focus fires the focus listeners, so a value typed but not yet committed is
		// parsed and the amount recomputed before dataToXml reads the fields.
		if (editUnits.hasFocus()) {
			editUnits.clearFocus();
		}
		
		if (editRate.hasFocus()) {
			editRate.clearFocus();
		}
		
		// The XML is built on the UI thread before the worker starts, so the worker reads no
		// views.
		final String xml = dataToXml();
		Log.d(Util.getTag(getApplicationContext()), xml);
		// The dialog's text follows the brokerage flag; mProgressDialog is dismissed later by
		// dismissPDRunnable.
		mProgressDialog = ProgressDialog.show(this, "", mRowMovement.getBoolean("brokerage") ? "Creating carrier other pay..." : "Creating driver extra pay", true);
		
		new Thread()
		{
			@Override
			public void run() {
				Looper.prepare();
				try
				{
					// PUTs the XML to /movements/{id}/otherPay; the body and status code are read
					// here, off the UI thread.
					HttpRequest httpRequest = TmsHttpRequest.put(getApplicationContext(),
						"/movements/" + mRowMovement.getString("id") + "/otherPay", xml);
					final String message = httpRequest.body();
					final int code = httpRequest.code();

					sHandler.post(new Runnable() {

						@Override
						public void run() {
							handleResult(code, message);
						}
					});
				}
				catch (Exception e)
				{
					// On failure nothing is posted to handleResult; the screen stays open, a
					// message is shown and the dialog is dismissed.
					sHandler.post(() -> Toast.makeText(getApplicationContext(),
						"Unable to send extra/other pay.", Toast.LENGTH_SHORT).show());
					Log.e(Util.getTag(getApplicationContext()), "Unable to send extra/other pay.");
					Log.e(Util.getTag(getApplicationContext()), e.getMessage());
				}
				finally
				{
					// Posted after success or failure; it is queued after the result runnable, so
					// handleResult runs before the dialog closes.
					sHandler.post(dismissPDRunnable);
				}
			}
		}.start();

	}
	
	/**
	 * Builds one self-closing driver_extra_pay element whose attributes are the escaped field
	 * texts, except transaction_date, which comes from mTransactionDate through
	 * DataFormatter.dateXmlConvert. The selected spinner item goes out as payee_id for brokerage
	 * and as driver_id otherwise. Example: units "2" and rate "37.500000" become units="2"
	 * rate="37.500000".
	 */
	private String dataToXml(){
		StringBuilder sb = new StringBuilder("<driver_extra_pay ");
		
		sb.append("amount=\"");
		sb.append(escapeXml(editAmount.getText()));
		sb.append("\" ");

		sb.append("deduct_code_id=\"");
		sb.append(escapeXml(editDeductCode.getText()));
		sb.append("\" ");
		
		sb.append("entered_user_id=\"");
		sb.append(escapeXml(editIssuedBy.getText().toString()));
		sb.append("\" ");
		
		sb.append("movement_id=\"");
		sb.append(escapeXml(editMoveId.getText().toString()));
		sb.append("\" ");
		
		sb.append("order_id=\"");
		sb.append(escapeXml(editOrderId.getText().toString()));
		sb.append("\" ");
		
		sb.append("rate=\"");
		sb.append(escapeXml(editRate.getText().toString()));
		sb.append("\" ");
		
		sb.append("reference_no=\"");
		sb.append(escapeXml(editMemoNumber.getText().toString()));
		sb.append("\" ");
		
		sb.append("short_desc=\"");
		sb.append(escapeXml(editDescription.getText().toString()));
		sb.append("\" ");
		
		sb.append("units=\"");
		sb.append(escapeXml(editUnits.getText().toString()));
		sb.append("\" ");
		
		sb.append("transaction_date=\"");
		sb.append(DataFormatter.dateXmlConvert(mTransactionDate));
		sb.append("\" ");
		
		if (mRowMovement.getBoolean("brokerage")){
			sb.append("payee_id=\"");
			sb.append(escapeXml(spinDriverId.getSelectedItem().toString()));
			sb.append("\" ");
		} else {
			sb.append("driver_id=\"");
			sb.append(escapeXml(spinDriverId.getSelectedItem().toString()));
			sb.append("\" ");
		}
		
		sb.append(" />");
		
		return sb.toString();
	}

	/**
	 * escape a value for use inside a double-quoted XML attribute
	 */
	private static String escapeXml(Object value) {
		// String.valueOf turns a null value into the text "null", so every attribute gets a value.
		String text = String.valueOf(value);
		// "&" must be replaced first. Otherwise the "&" of entities added by later replacements
		// would be escaped again, e.g. "<" would end up as "&amp;lt;".
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	/**
	 * Only HTTP 201 counts as success: the response body is returned as "message" with "result"
	 * true and the activity finishes. Any other code shows the body as a toast and leaves the form
	 * open for another try.
	 */
	private void handleResult(int code, String message) {
		if (code == HttpURLConnection.HTTP_CREATED)
		{
			Intent result = new Intent();
			result.putExtra("message", message);
			result.putExtra("result", true);
			setResult(RESULT_OK, result);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Closes the dialog opened in submit; the worker's finally block posts it through sHandler.
	 */
	private Runnable dismissPDRunnable = new Runnable() {

		@Override
		public void run() {
			mProgressDialog.dismiss();
		}
	};
}
