/*
 * Lets a customer fill in a freight rate request form and submit it to the server as a single XML
 * element. onCreate binds the fields and fills in the company name when the signed-in user's
 * parent row is a customer. The send menu item runs validateRequest, then sendQuote turns the
 * fields into one quote element and hands it to SendQuoteTask. That task sends it with a PUT in
 * the background and reports success or failure with a toast. The progress dialog is shared
 * through a field between the task's pre- and post-execute steps.
 */
package com.tms.android.customers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowUsers;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.PhoneNumberEdit;

public class RateRequestActivity extends LmeUserActivity {

	/**
	 * Holds this activity so the inner task can use it as the progress dialog's context.
	 */
	private Activity mParentActivity;
	private String mOldShipperAddress;
	
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)
	RelativeLayout mRelativeLayout;

	@BindView(R.id.companyName)
	CustomEdit editCompanyName;
	@BindView(com.tms.android.mcleod2015.R.id.contactName)
	CustomThumbEdit editContactName;
	@BindView(R.id.status)
	Spinner spinRespondBy;
	@BindView(com.tms.android.mcleod2015.R.id.contactEmail)
	CustomEdit editEmail;
	@BindView(R.id.phone)
	PhoneNumberEdit editPhone;
	@BindView(R.id.fax)
	CustomEdit editFax;
	
	@BindView(R.id.originName)
	CustomEdit editOriginName;
	@BindView(R.id.originCsz)
	CustomCityEdit editOriginCsz;
	@BindView(R.id.actualShipDate)
	CustomDateEdit editPickupDate;

	@BindView(R.id.destinationName)
	CustomEdit editDestName;
	@BindView(R.id.destinationCsz)
	CustomCityEdit editDestCsz;
	@BindView(R.id.actualDelDate)
	CustomDateEdit editDeliveryDate;
	
	@BindView(R.id.stopCases)
	CustomEdit editAddlStops;
	@BindView(R.id.equipId1)
	CustomThumbEdit editEquipmentType;
	@BindView(com.tms.android.mcleod2015.R.id.comments)
	CustomEdit editComments;

	/**
	 * Stays null unless a signed-in user's parent row is a RowCustomer; onCreate branches on it.
	 */
	private RowCustomer mRowCustomer;
	private ProgressDialog mProgressDialog;

	/**
	 * Passed to setContentView alongside the layout and flag.
	 */
	public final String functionalArea = "D";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_request, false, functionalArea);

		ButterKnife.bind(this);

		// The instanceof check guards the cast below; no sign-in or a parent row of another type
		// leaves mRowCustomer null.
		if (Util.isSignedIn(this) && RowUsers.getParentRow() != null
				&& RowUsers.getParentRow() instanceof RowCustomer) {
			mRowCustomer = (RowCustomer) RowUsers.getParentRow();
		}
		mParentActivity = this;

		setFieldsEnabled(true);

		if (mRowCustomer != null) {
		    editCompanyName.setText(mRowCustomer.getString("name"));
		} else {
			// Without a customer row the company name stays blank and the contact field's thumb is
			// hidden.
			editContactName.setThumbVisible(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.new_and_edit, menu);

		// Only the advanced search item is hidden; every other item in the inflated menu keeps its
		// default visibility.
		for (int i=0; i<menu.size(); i++) {
			if (menu.getItem(i).getItemId() == R.id.menu_advanced_search) {
				menu.getItem(i).setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		if (item.getItemId() == R.id.menu_send) {
			sendQuote();
		}
		// Returns true for every item, including ones other than send, so no selection is passed
		// on to the superclass.
		return true;
	}

	public RelativeLayout getLayout() {
		return mRelativeLayout;
	}

	/**
	 * Switches every form input at once; onCreate calls it with true.
	 */
	private void setFieldsEnabled(boolean enabled) {
        editCompanyName.setEnabledMode(enabled);
        editContactName.setEnabledMode(enabled);
        spinRespondBy.setEnabled(enabled);
        editEmail.setEnabledMode(enabled);
        editPhone.setEnabledMode(enabled);
        editFax.setEnabledMode(enabled);

        editOriginName.setEnabledMode(enabled);
        editOriginCsz.setEnabledMode(enabled);
        editPickupDate.setEnabledMode(enabled);

        editDestName.setEnabledMode(enabled);
        editDestCsz.setEnabledMode(enabled);
        editDeliveryDate.setEnabledMode(enabled);

        editAddlStops.setEnabledMode(enabled);
        editEquipmentType.setEnabledMode(enabled);
        editComments.setEnabledMode(enabled);
	}

	/**
	 * Checks run in order and stop at the first failure, so the user sees one toast at a time.
	 * Company, contact, origin, destination and trailer type are always required, and which of
	 * email, phone or fax is required depends on spinner position 0, 1 or 2. For example, position
	 * 1 with an empty phone field fails even when email is filled.
	 */
	private boolean validateRequest() {
	    if (Util.isEmptyString(editCompanyName.getText().toString())) {
            Toast.makeText(this, "Company name must be entered to request a quote.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Util.isEmptyString(editContactName.getText().toString())) {
            Toast.makeText(this, "Contact name must be entered to request a quote.", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        if (spinRespondBy.getSelectedItemPosition() == 0 &&
                Util.isEmptyString(editEmail.getText().toString())) {
            Toast.makeText(this, "Email address must be entered to request a quote.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spinRespondBy.getSelectedItemPosition() == 1 &&
                Util.isEmptyString(editPhone.getText().toString())) {
            Toast.makeText(this, "Phone number must be entered to request a quote.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spinRespondBy.getSelectedItemPosition() == 2 &&
                Util.isEmptyString(editFax.getText().toString())) {
            Toast.makeText(this, "Fax number must be entered to request a quote.", Toast.LENGTH_SHORT).show();
            return false;
        }
	    
	    if (Util.isEmptyString(editOriginCsz.getText().toString())) {
	        Toast.makeText(this, "Origin location must be entered to request a quote.", Toast.LENGTH_SHORT).show();
	        return false;
	    }
        if (Util.isEmptyString(editDestCsz.getText().toString())) {
            Toast.makeText(this, "Destination location must be entered to request a quote.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Util.isEmptyString(editEquipmentType.getText().toString())) {
            Toast.makeText(this, "Trailer type must be selected to request a quote.", Toast.LENGTH_SHORT).show();
            return false;
        }

	    return true;
	}

	private void sendQuote() {
	    if (!validateRequest())
			return;

		// Each attribute is appended as name="value" followed by a space, and the final append
		// closes the tag, so the result is one self-closing quote element.
		StringBuilder quoteXml = new StringBuilder("<quote ");

		// Free-text values go through XmlHelper.protectSpecialCharacters before being placed
		// between an attribute's double quotes.
		quoteXml.append("contact_name=\"")
				.append(XmlHelper.protectSpecialCharacters(editContactName.getText().toString()))
				.append("\" ");

		quoteXml.append("customer_name=\"")
				.append(XmlHelper.protectSpecialCharacters(editCompanyName.getText().toString()))
				.append("\" ");


		quoteXml.append("email=\"")
				.append(XmlHelper.protectSpecialCharacters(editEmail.getText().toString()))
				.append("\" ");

		quoteXml.append("phone=\"")
				.append(XmlHelper.protectSpecialCharacters(editPhone.getText().toString()))
				.append("\" ");

		quoteXml.append("fax=\"")
				.append(XmlHelper.protectSpecialCharacters(editFax.getText().toString()))
				.append("\" ");

        // Dates are optional: when a picker returns no date the attribute is left out entirely
        // rather than sent empty.
        if (editPickupDate.getDate() != null) {
		    quoteXml.append("ship_date=\"")
				    .append(DataFormatter.dateXmlConvert(editPickupDate.getDate()))
				    .append("\" ");
        }

        if (editDeliveryDate.getDate() != null) {
		    quoteXml.append("delivery_date=\"")
				    .append(DataFormatter.dateXmlConvert(editDeliveryDate.getDate()))
				    .append("\" ");
        }

		// The response method, extra stops and comments are folded into one notes attribute; with
		// a spinner showing Email, stops 2 and comments Dock 4 it reads: Please respond by Email.
		// Additional stops: 2. Dock 4
		quoteXml.append("notes=\"")
				.append("Please respond by ")
				.append(spinRespondBy.getSelectedItem().toString())
				.append(". ")

		        .append("Additional stops: ")
                .append(XmlHelper.protectSpecialCharacters(editAddlStops.getText().toString()))
                .append(". ")
		        .append(XmlHelper.protectSpecialCharacters(editComments.getText().toString()))
				.append("\" ");

		quoteXml.append("equipment_type_id=\"")
				.append(editEquipmentType.getText())
				.append("\" ");

		// Add the shipper info, including city...
		quoteXml.append("shipper_name=\"").append(XmlHelper.protectSpecialCharacters(editOriginName.getText().toString())).append("\" ");
		// City id, name, state and zip are sent only when the control returns a city; the shipper
		// name above is sent either way.
		RowCity originCity = editOriginCsz.getCity();
		if (originCity != null) {
		    quoteXml.append("shipper_city_id=\"").append(originCity.getString("id")).append("\" ");
		    quoteXml.append("shipper_city_name=\"").append(originCity.getCity()).append("\" ");
		    quoteXml.append("shipper_state=\"").append(originCity.getState()).append("\" ");
		    quoteXml.append("shipper_zip_code=\"").append(originCity.getZip()).append("\" ");
		}

		// Add the consignee info, including city...
		quoteXml.append("consignee_name=\"").append(XmlHelper.protectSpecialCharacters(editDestName.getText().toString())).append("\" ");
		RowCity destCity = editDestCsz.getCity();
		if (destCity != null) {
		    quoteXml.append("consignee_city_id=\"").append(destCity.getString("id")).append("\" ");
		    quoteXml.append("consignee_city_name=\"").append(destCity.getCity()).append("\" ");
		    quoteXml.append("consignee_state=\"").append(destCity.getState()).append("\" ");
		    quoteXml.append("consignee_zip_code=\"").append(destCity.getZip()).append("\" ");
		}

		quoteXml.append(" />");

		// The network call runs off the UI thread; this method returns straight after starting the
		// task.
		new SendQuoteTask().execute(quoteXml.toString());
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the customer menu is started with CLEAR_TOP, which
		// brings an existing menu instance forward and drops the activities above it; then this
		// screen finishes.
		super.onBackPressed();
        Intent parentActivity = new Intent(this, CustomerMenuActivity.class);
        parentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(parentActivity);
        finish();
	}

	private class SendQuoteTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Stays on screen until onPostExecute dismisses it, whatever the outcome of the
			// request.
			mProgressDialog = ProgressDialog.show(mParentActivity, "", "Creating quote...");
		}

		@Override
		protected Integer doInBackground(String... param) {
			// Only the HTTP status code is used; the response body is ignored. A null code marks a
			// failed connection.
			try {
				return TmsHttpRequest.put(RateRequestActivity.this, "/dispatch/quotes/create", param[0]).code();
			} catch (HttpRequest.HttpRequestException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer responseCode) {
			mProgressDialog.dismiss();

			// Any status below 400 counts as success, such as 200 or 201; a 4xx or 5xx status, or
			// null from a failed connection, shows the failure toast.
			if (responseCode != null && responseCode < 400) {
			    Toast.makeText(RateRequestActivity.this, "Rate request created successfully.", Toast.LENGTH_LONG).show();
			} else {
			    Toast.makeText(RateRequestActivity.this, "Could not create rate request, please call for a quote.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
