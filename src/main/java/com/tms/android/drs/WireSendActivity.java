/*
 * Collects the fields of an unposted wire for a movement passed in the launching intent, checks
 * them and sends them to the server as one XML element. onCreate binds the views, fills the order
 * and driver spinners from the movement, links the paired yes/no toggles and starts a background
 * load of wire codes. Choosing a wire code copies its defaults; for wire type "A" it also starts a
 * task that loads fuel cards and a check count, which decide whether the check code and number are
 * generated or typed by hand. The send menu item runs verifyData, dataToXml and a background PUT.
 * A 201 response hands the server message back to the caller and closes the screen; any other
 * outcome shows the message as a toast. Worker threads reach views only by posting to the shared
 * main-thread handler, and all three long operations share one progress dialog field.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.FuelCardParser;
import com.tms.android.parsers.WireCodeParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WireSendActivity extends LmeUserActivity
{
	/**
	 * Root layout that LmeUtil.setFieldsHiddenByTable walks to hide the fields the "unposted_wire"
	 * table configuration marks as hidden.
	 */
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)	 ViewGroup		mViewGroup;

	@BindView(com.tms.android.mcleod2015.R.id.driverId)	 Spinner		spinDriver;
	@BindView(R.id.payeeId) 	 CustomEdit		editPayee;
	@BindView(com.tms.android.mcleod2015.R.id.orderId)		 Spinner		spinOrderId;
	@BindView(R.id.wireCode) 	 Spinner 		spinWireCode;
	@BindView(com.tms.android.mcleod2015.R.id.description)	 CustomEdit		editDescription;
	@BindView(R.id.checkCode)	 CustomEdit		editCheckCode;
	@BindView(R.id.checkNumber)	 CustomEdit		editCheckNumber;
	@BindView(R.id.amount)		 CustomEdit		editAmount;
	/**
	 * Each yes/no pair below is joined in onCreate with addCompanionToggle, so the two toggles act
	 * as one choice. Only the "is" toggle of each pair is read when the wire is built or sent.
	 */
	@BindView(R.id.isGenerateCode) YesNoToggle	isGenerateCode;
	@BindView(R.id.isNotGenerateCode) YesNoToggle	isNotGenerateCode;
	@BindView(R.id.isCreateDeduct) YesNoToggle	isCreateDeduct;
	@BindView(R.id.isNotCreateDeduct) YesNoToggle	isNotCreateDeduct;
	@BindView(R.id.isZmitWire)   YesNoToggle	isZmitWire;
	@BindView(R.id.isNotZmitWire)YesNoToggle	isNotZmitWire;
	@BindView(R.id.fuelCardId)	 Spinner		spinFuelCard;

	/**
	 * Holds only the driver ids of the movement, and stays empty for a brokerage movement that has
	 * an override payee.
	 */
	private ArrayAdapter<String>	mDriverIdAdapter;
	private ArrayAdapter<TableRow>	mWireCodeAdapter;
	private ArrayAdapter<TableRow>	mFuelCardAdapter;

	/**
	 * Wire code currently selected in the spinner. It stays null until the first selection event,
	 * and verifyData rejects a null value.
	 */
	private TableRow				mWireCode;
	/**
	 * Fuel card sent with an "A" wire type. It is cleared when such a wire code is chosen, then
	 * set from the first loaded card or from a later spinner selection.
	 */
	private TableRow				mFuelCard;
	private RowMovement				mRowMovement;
	/**
	 * Stays null when no driver has been selected, and in that case dataToXml leaves out
	 * driver_id.
	 */
	private String					mDriverId;

	/**
	 * Static, so it is created once by the first onCreate on the main thread and then shared by
	 * every instance. Worker threads post view updates through it.
	 */
	private static Handler		sUIHandler;
	private ProgressDialog		mProgressDialog;
	/**
	 * Written on worker threads and read later by the toast runnable in displayFailure, so a later
	 * send replaces the text still waiting to be shown.
	 */
	private String				mResponseMessage;
	/**
	 * Created during construction on the main thread. Delayed toasts requested from the fuel card
	 * task's background work are run through it.
	 */
	private final Handler		mToastHandler = new Handler();

	/**
	 * Dismisses whatever dialog mProgressDialog refers to when it runs. Posting it after the
	 * result runnable on the same handler keeps the dismissal after the result has been applied.
	 */
	private Runnable    dismissPDRunnable = new Runnable()
	{
		public void run()
		{
			mProgressDialog.dismiss();
		}
	};

	//******************************************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_wire, false);

		// Application of the Annotations Library
		ButterKnife.bind(this);

		if (sUIHandler == null)
			sUIHandler = new Handler();

		// The caller must put a RowMovement under "move". Without one, the calls on mRowMovement
		// below throw.
		mRowMovement = (RowMovement)getIntent().getSerializableExtra("move");
		
		// The payee is not editable by default
		editPayee.setDisplayMode();

		// Fill the order ids
		ArrayAdapter<String> orderIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		orderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Takes the movement's child rows under the "orders" key. The first order id becomes the
		// spinner's default selection, and dataToXml sends it as order_id.
		ArrayList<RowOrders> orders = (ArrayList<RowOrders>)mRowMovement.getChildRows().get("orders");
		for (RowOrders row : orders)
			orderIdAdapter.add(row.getString("id"));
		spinOrderId.setAdapter(orderIdAdapter);


		// Driver ids; the adapter is filled in setDefaultValues()
		mDriverIdAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mDriverIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDriver.setAdapter(mDriverIdAdapter);
		spinDriver.setOnItemSelectedListener(new DriverIdSelectedListener());



		// Handle set wire code
		mWireCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mWireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWireCode.setAdapter(mWireCodeAdapter);
		spinWireCode.setOnItemSelectedListener(new WireCodeSelectedListener());
		
		mFuelCardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mFuelCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinFuelCard.setAdapter(mFuelCardAdapter);
		spinFuelCard.setOnItemSelectedListener(new FuelCardSelectedListener());

		editCheckCode.setDisplayMode();
		editCheckNumber.setDisplayMode();

		// Determine if ZMIT Wires is enabled. If not, disable the fields
		if ( mRowMovement.getBoolean("brokerage") ||
			!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage"))
		{
			isZmitWire.setEnabled(false);
			isNotZmitWire.setEnabled(false);
		}

		isGenerateCode.addCompanionToggle(isNotGenerateCode);
		// Checking "generate" clears both check fields and locks them, so the server makes the
		// code and number. Unchecking unlocks them for manual entry, which verifyData then
		// requires.
		isGenerateCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				if (b)
				{
					editCheckCode.setText("");
					editCheckCode.setDisplayMode();
					editCheckNumber.setText("");
					editCheckNumber.setDisplayMode();
				}
				else
				{
					// Enabling the check code for editing
					editCheckCode.setEditMode();
					editCheckNumber.setEditMode();
				}
				isGenerateCode.setHasChanged(true);
			}
		});
		isNotGenerateCode.addCompanionToggle(isGenerateCode);
		isNotGenerateCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				isGenerateCode.setHasChanged(true);
			}
		});

		isCreateDeduct.addCompanionToggle(isNotCreateDeduct);
		isCreateDeduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				isCreateDeduct.setHasChanged(true);
			}
		});

		isNotCreateDeduct.addCompanionToggle(isCreateDeduct);
		isNotCreateDeduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				isCreateDeduct.setHasChanged(true);
			}
		});

		isZmitWire.addCompanionToggle(isNotZmitWire);
		isZmitWire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isZmitWire.setHasChanged(true);
			}
		});

		isNotZmitWire.addCompanionToggle(isZmitWire);
		isNotZmitWire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isZmitWire.setHasChanged(true);
			}
		});

		// Hiding runs before the defaults and the edit denials are applied, so those steps see the
		// final set of visible fields.
		LmeUtil.setFieldsHiddenByTable(mViewGroup, "unposted_wire");

		// Edit permissions are applied last because setDefaultValues can re-enable the driver
		// spinner, and that would otherwise cancel a denial on that field.
		setDefaultValues();
		setEditPermissions();
	}
	
	/**
	 * For each item the server denies for "unposted_wire", finds the view whose tag equals the
	 * item name and locks it. Every view compared here needs a tag set in the layout, or toString
	 * on a null tag throws. A denied toggle pair is disabled on both sides.
	 */
	private void setEditPermissions()
	{
		for (TableRow row : ContextWrapper.META.getTableEditDenies("unposted_wire"))
		{
			if (row.getString("item").equals(spinDriver.getTag().toString()))
			{
				spinDriver.setEnabled(false);
			}
			else if (row.getString("item").equals(editPayee.getTag().toString()))
			{
				editPayee.setDisplayMode();
			}
			else if (row.getString("item").equals(spinOrderId.getTag().toString()))
			{
				spinOrderId.setEnabled(false);
			}
			else if (row.getString("item").equals(spinWireCode.getTag().toString()))
			{
				spinWireCode.setEnabled(false);
			}
			else if (row.getString("item").equals(editDescription.getTag().toString()))
			{
				editDescription.setDisplayMode();
			}
			else if (row.getString("item").equals(editCheckCode.getTag().toString()))
			{
				editCheckCode.setDisplayMode();
			}
			else if (row.getString("item").equals(editCheckNumber.getTag().toString()))
			{
				editCheckNumber.setDisplayMode();
			}
			else if (row.getString("item").equals(editAmount.getTag().toString()))
			{
				editAmount.setDisplayMode();
			}
			else if (row.getString("item").equals(isGenerateCode.getTag().toString()))
			{
				isGenerateCode.setEnabled(false);
				isNotGenerateCode.setEnabled(false);
			}
			else if (row.getString("item").equals(isZmitWire.getTag().toString()))
			{
				isZmitWire.setEnabled(false);
				isNotZmitWire.setEnabled(false);
			}
			else if (row.getString("item").equals(isCreateDeduct.getTag().toString()))
			{
				isCreateDeduct.setEnabled(false);
				isNotCreateDeduct.setEnabled(false);
			}
		}	
	}


	/**
	 * Lists driver 1 and then driver 2, skipping any driver or id that is missing. With both
	 * present, driver 1 is selected first and supplies the payee through DriverIdSelectedListener.
	 */
	private void fillDriverAdapter()
	{
		mDriverIdAdapter.clear();
		
		if (mRowMovement.getDriver1() != null && mRowMovement.getDriver1().getId() != null)
			mDriverIdAdapter.add(mRowMovement.getDriver1().getId());
		
		if (mRowMovement.getDriver2()!= null && mRowMovement.getDriver2().getId() != null)
			mDriverIdAdapter.add(mRowMovement.getDriver2().getId());
	}

	/**
	 * A brokerage movement that has an override payee shows that payee and locks the driver
	 * spinner, leaving its adapter empty. mDriverId then stays null and the fuel card lookup falls
	 * back to the override payee. Every other movement lists its drivers instead.
	 */
	private void setDefaultValues()
	{
		if (mRowMovement.getBoolean("brokerage") && !Util.isEmptyString(mRowMovement.getString("override_payee_id")))
		{
			editPayee.setText(mRowMovement.getString("override_payee_id"));
			spinDriver.setEnabled(false);
		}
		else 
		{
			fillDriverAdapter();
			spinDriver.setEnabled(true);
		}

		fillWireTypesAdapter();
	}
	
	/**
	 * Turns the selected wire code's single-letter fuel interface id into a display name for the
	 * no-checks toast. An id that matches no case is returned unchanged.
	 */
	private String getVendorName()
	{
		String name = mWireCode.getString("fuel_interface_id");
		switch (name)
		{
		case "A":
			name = "FleetOne";
			break;

		case "Q":
			name = "QuickQ";
			break;

		case "T":
			name = "TCheck";
			break;

		case "U":
			name= "USBank";
			break;
			
		case "C":
			name = "Comdata";
			break;
			
		case "H" :
			name = "TCH";
			break;
			
		case "E":
			name = "EFS";
			break;
		}
		
		return name;
	}

	/**
	 * Passing true selects "generate", and the generate listener then clears and locks the check
	 * fields. Passing false unlocks the check fields, selects "not generate" and disables both
	 * toggles, so the user must type a code and number.
	 */
	private void setCheckFieldsEnabled(boolean value)
	{
		// Default to auto-generated control number
		if (!value)
		{
			// Enabling the check code for editing
			editCheckCode.setEditMode();
			editCheckNumber.setEditMode();
		}
		isGenerateCode.setChecked(value);
		isNotGenerateCode.setChecked(!value);
		isGenerateCode.setEnabled(value);
		isNotGenerateCode.setEnabled(value);
	}

	//******************************************************************************************************************
	private void fillWireTypesAdapter()
	{
		// Start lengthy operation in a background thread
		mProgressDialog = ProgressDialog.show(this, "", "Populating list of wire codes", true);
		// Network work runs off the main thread. The parsed rows are handed to the adapter through
		// sUIHandler, because adapter changes must happen on the main thread.
		new Thread()
		{
			public void run()
			{
				Looper.prepare();

				try
				{
					HttpRequest r = TmsHttpRequest.get(getApplicationContext(), "/wires/wireServiceCodes", null);

					// An empty body adds nothing to the adapter, so the spinner stays empty and no
					// wire code can be chosen.
					if (!r.isBodyEmpty())
					{
						final List<TableRow> codes = new WireCodeParser().parseDataSet(r.body());
						sUIHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (codes != null)
								{
									// Leading empty entry so that no wire code is preselected
									mWireCodeAdapter.add(new TableRow());
									for (TableRow row : codes)
										mWireCodeAdapter.add(row);
								}
							}
						});
					}
				}
				catch (Exception e)
				{
					Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of wire codes.");
				}
				
				// Posted whether the request succeeds or fails, so the dialog is always dismissed.
				sUIHandler.post(dismissPDRunnable);
			}
		}.start();
	}

	//******************************************************************************************************************
	private void displayFailure()
	{
		// Show the server's response after a short delay
		sUIHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), mResponseMessage, Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}

	// Escapes a value for use inside an XML attribute
	private static String escapeXml(String value)
	{
		// For example, a description of "A&B <x>" becomes "A&amp;B &lt;x&gt;".
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	//******************************************************************************************************************
	private String dataToXml()
	{
		StringBuilder xml = new StringBuilder();

		// Builds one self-closing element whose attributes are written in a fixed order. Empty
		// description and check fields are left out, while check_amount, deduct_flag and
		// autogen_check_code are always written. Booleans are appended as "true" or "false".
		xml.append("<unposted_wire ");
		
		if (!Util.isEmptyString(mDriverId))
		{
			xml.append("driver_id=\"");
			xml.append(mDriverId);
			xml.append("\" ");
		}

		xml.append("movement_id=\"");
		xml.append(mRowMovement.getString("id"));
		xml.append("\" ");

		xml.append("order_id=\"");
		xml.append(spinOrderId.getSelectedItem().toString());
		xml.append("\" ");

		xml.append("payee_id=\"");
		xml.append(escapeXml(editPayee.getText().toString()));
		xml.append("\" ");

		xml.append("wirecode_id=\"");
		xml.append(mWireCode.getString("id"));	// wire code id
		xml.append("\" ");

		if (!Util.isEmptyString(editDescription.getText().toString()))
		{
			xml.append("descr=\"");
			xml.append(escapeXml(editDescription.getText().toString()));
			xml.append("\" ");				// description
		}

		if (!Util.isEmptyString(editCheckCode.getText().toString()))
		{
			xml.append("check_code=\"");
			xml.append(escapeXml(editCheckCode.getText().toString()));
			xml.append("\" ");				// check code
		}

		if (!Util.isEmptyString(editCheckNumber.getText().toString()))
		{
			xml.append("check_number=\"");
			xml.append(escapeXml(editCheckNumber.getText().toString()));
			xml.append("\" ");			    // check number

		}

		xml.append("check_amount=\"");
		xml.append(escapeXml(editAmount.getText().toString()));
		xml.append("\" ");

		xml.append("deduct_flag=\"");
		xml.append(isCreateDeduct.isChecked()); 	// create driver's deduction
		xml.append("\" ");

		xml.append("autogen_check_code=\"");
		xml.append(isGenerateCode.isChecked());		// generate check number & code
		xml.append("\" ");

		xml.append(" />");

		return xml.toString();
	}
	
	//******************************************************************************************************************
	private void sendWire()
	{
		// Sanity checks
		try 
		{
			// verifyData shows its own message for each failure, so a failed check just ends the
			// send without sending anything.
			if (!verifyData())
				return;
			
			final String wireXml = dataToXml();
			
			// These values go as request parameters rather than inside the XML. fuelCardId is
			// added only for wire type "A" when a card with an id is selected.
			final HashMap<String,String> params = new HashMap<String,String>();
			params.put("zmitWire", String.valueOf(isZmitWire.isChecked()));
			if ("A".equals(mWireCode.getString("wire_type")))
			{
				if (mFuelCard != null && !Util.isEmptyString(mFuelCard.getString("id")))
				{
					params.put("fuelCardId", mFuelCard.getString("id"));
				}
			}
			
			// Start lengthy operation in a background thread
			mProgressDialog = ProgressDialog.show(this, "", "Sending wire", true);
			new Thread()
			{
				public void run()
				{
					Looper.prepare();
	
					try
					{
						HttpRequest r = TmsHttpRequest.put(getApplicationContext(), "/wires", params, wireXml);
	
						// The status and body are read on the worker thread, and only the decision
						// is posted to the main thread.
						final int code = r.code();
						mResponseMessage = r.body();
						sUIHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Only 201 counts as success. The caller receives the server body
								// under "message", and any other status shows that body as a
								// toast.
								if (code == HttpURLConnection.HTTP_CREATED)
								{
									Intent returnIntent = new Intent();
									returnIntent.putExtra("message", mResponseMessage);
									setResult(RESULT_OK, returnIntent);
									finish();
								}
								else
								{
									displayFailure();
								}
							}
						});
					}
					catch (Exception e)
					{
						// String.valueOf prevents a null exception message from reaching Log.e.
						Log.e(Util.getTag(getApplicationContext()), "Unable to send wire.");
						Log.e(Util.getTag(getApplicationContext()), String.valueOf(e.getMessage()));
						mResponseMessage = "Unable to send wire.";
						displayFailure();
					}
					finally
					{
						sUIHandler.post(dismissPDRunnable);
					}
				}
			}.start();
		}
		catch (Exception e)
		{
			Util.showDialogError(this,"Please check your fields and try again. Error: " + e.getMessage());
		}
	}
	
	//******************************************************************************************************************
	private boolean verifyData()
	{
		// Checks run in a fixed order and stop at the first failure: amount, payee, wire code,
		// fuel card for type "A", then the manual check code and number.
		if (Util.isEmptyString(editAmount.getText().toString()))
		{
			Util.showDialogError(this, "Check amount cannot be blank.");
			return false;
		}
		
		// Try to convert the amount to a floating point
		try
		{
			// Sanity check the amount field
			float amt = Float.parseFloat(editAmount.getText().toString());
			// For example, "12.50" passes, "0" or "-3" is rejected here, and "abc" throws and goes
			// to the catch below.
			if (amt <= 0)
			{
				Util.showDialogError(this, "Amount must be greater than zero.");
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			String msg = "Amount '" + editAmount.getText().toString() + "' is not a floating-point number.";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			Log.e(Util.getTag(), msg, e);
			editAmount.requestFocus();
			return false;
		}
		
		if (Util.isEmptyString(editPayee.getText().toString()))
		{
			Toast.makeText(getApplicationContext(), "Payee cannot be determined.", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mWireCode == null || Util.isEmptyString(mWireCode.getString("id")))
		{
			Toast.makeText(getApplicationContext(), "Wire code cannot be blank.", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if ("A".equals(mWireCode.getString("wire_type")))
		{
			if (mFuelCard == null || Util.isEmptyString(mFuelCard.getString("id")))
			{
				Toast.makeText(getApplicationContext(), "A Fuel Card is required for ATM Cash Transactions.", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// If they have elected to NOT generate the check code, then the user has to enter a code of their own.
		if (!isGenerateCode.isChecked())
		{
			if (Util.isEmptyString(editCheckCode.getText().toString()))
			{
				Toast.makeText(getApplicationContext(), "Check code must be entered to create this record.", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (Util.isEmptyString(editCheckNumber.getText().toString()))
			{
				Toast.makeText(getApplicationContext(), "Control number must be entered to create this record.", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return true;
	}
	
	//******************************************************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Every menu item is reported as handled, but only the send item does anything.
		if (id == R.id.menu_report_send)
			sendWire();
		return true;
	}
	
	//******************************************************************************************************************
	private class WireCodeSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			// This also runs for the blank leading entry and for the automatic selection made when
			// the adapter is first filled.
			mWireCode = (TableRow)parent.getItemAtPosition(position);
			
			editDescription.setText(mWireCode.getString("descr"));
			isCreateDeduct.setChecked(mWireCode.getBoolean("create_deduction"));
			isNotCreateDeduct.setChecked(!mWireCode.getBoolean("create_deduction"));

			
			// ATM cash wire types need a fuel card
			if ("A".equals(mWireCode.getString("wire_type")))
			{
				// Fill the fuel card spinner
				spinFuelCard.setEnabled(true);
				// The old cards and selection are dropped before the task starts, so a card from
				// an earlier wire code cannot be sent.
				mFuelCardAdapter.clear();
				mFuelCard = null;
				new GetCheckCountAndFillFuelCardsTask().execute();
			}
			else
			{
				spinFuelCard.setEnabled(false);
				mFuelCardAdapter.clear();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)	{	/* Empty */	}	
	}
	
	//******************************************************************************************************************
	private class GetCheckCountAndFillFuelCardsTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			mProgressDialog = ProgressDialog.show(
					WireSendActivity.this, "",
					"Populate list of available fuel cards and checking for available checks.",
					true);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			final List<TableRow> cards;

			try
			{
				// A brokerage movement with an override payee has no driver selected, so the
				// override payee id is used in the card lookup.
				String payeeId = mDriverId;
				
				if (Util.isEmptyString(payeeId))
					payeeId = mRowMovement.getString("override_payee_id");
				
				HttpRequest r = TmsHttpRequest.get(getApplicationContext(), "/fuelCards/" + payeeId + "/" + mWireCode.getString("fuel_interface_id"), null);
				if (!r.isBodyEmpty())
				{
					cards = new FuelCardParser().parseDataSet(r.body());
					sUIHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// The first card becomes the default selection, matching the spinner's
							// first row. When no card is returned, a toast is shown after one
							// second.
							if (cards.size()>0 && cards.get(0) != null)
							{
								mFuelCard = cards.get(0);
								mFuelCardAdapter.clear();
								for (TableRow row : cards)
									mFuelCardAdapter.add(row);
								mFuelCardAdapter.notifyDataSetChanged();
							}
							else
							{
								mToastHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(getApplicationContext(), "No available fuel cards for driver.", Toast.LENGTH_SHORT).show();
									}
								}, 1000);
							}
						}
					});
				}
			}
			catch (Exception e)
			{
				Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of available fuel cards." + e.getMessage());
				mToastHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(), "Could not determine fuel cards for driver.", Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			}

			// The check count is not fetched for the "A" (FleetOne) interface
			if(!"A".equals(mWireCode.getString("fuel_interface_id")))
			{
				try
				{
					HttpRequest r = TmsHttpRequest.get(getApplicationContext(), "/wires/" + mWireCode.getString("fuel_interface_id") + "/checkCount", null);
					// Any status below 400 has its body parsed as the count, so "3" gives 3. A
					// non-numeric body throws and ends in the catch, and the method then returns
					// 0.
					if (r.code() < HttpURLConnection.HTTP_BAD_REQUEST)
						return Integer.valueOf(r.body());
				}
				catch (Exception e)
				{
					Log.d(Util.getTag(getApplicationContext()), "Unable to get check count.");
				}
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			mProgressDialog.dismiss();

			// For interface "A" no count is fetched, so the check code and number are always
			// entered by hand. For other interfaces a count below 1, including a failed fetch,
			// also forces manual entry.
			if ("A".equals(mWireCode.getString("fuel_interface_id")))
			{
				setCheckFieldsEnabled(false);
			}
			else
			{
				if (result < 1)
				{
					Toast.makeText(WireSendActivity.this, "There are no check codes available for " + getVendorName() +
							". You must manually enter a check code and control number.", Toast.LENGTH_LONG).show();

					setCheckFieldsEnabled(false);
				}
				else
					setCheckFieldsEnabled(true);
			}
		}
	}

	//******************************************************************************************************************
	private class FuelCardSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			mFuelCard = (TableRow)parent.getItemAtPosition(position);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)	{	/* Empty */	}	
	}

	//******************************************************************************************************************
	private class DriverIdSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			// Copies the payee of whichever driver matches the selected id. An id that matches
			// neither driver leaves the payee field unchanged.
			mDriverId = (String)parent.getItemAtPosition(position);
			
			if (mRowMovement.getDriver1() != null && mDriverId.equals(mRowMovement.getDriver1().getId()))
				editPayee.setText(mRowMovement.getDriver1().getString("payee_id"));

			else if (mRowMovement.getDriver2()!= null	&& mRowMovement.getDriver2().getId().equals(mDriverId))
				editPayee.setText(mRowMovement.getDriver2().getString("payee_id"));
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)	{	/* Empty */	}	
	}
}
