/*
 * Shows the details of one available load, a TableRow passed in the launching intent, and offers
 * map and email actions for it. onCreate binds the views through ButterKnife, reads the row, sets
 * the title and lets setValues fill every text field. The options menu hides the map group unless
 * the Google Maps app is installed and a Dispatch Control Maps API key exists. Choosing the map
 * checks Google Play Services and then starts AvailableLoadsDetailMapActivity with the stop
 * coordinates. Choosing email either opens a mail chooser addressed to the load's operations user
 * or, when the load has no email, shows the broker company's name and phone in an error dialog.
 */
package com.tms.android.carriers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.RowCompany;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;

public class AvailableLoadsDetailActivity extends LmeActivity {
	/**
	 * Passed with the layout to the three-argument setContentView inherited from LmeActivity.
	 */
	public final String functionalArea = "D";

    /**
     * The load being shown; it is set once in onCreate and then read by setValues, startMap and
     * startEmail, none of which check it for null.
     */
    private TableRow mRowAvailableLoad;

    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_REQUEST = 1;

    /**
     * Filled by ButterKnife.bind in onCreate. Some IDs come from com.tms.android.mcleod2015.R
     * rather than com.tms.android.R, and the generated binding uses the same classes for each
     * field.
     */
    @BindView(R.id.shipLocation) TextView mTVShipLoc;
    @BindView(R.id.shipDate) TextView mTVShipDate;
    @BindView(R.id.destLocation) TextView mTVDestLoc;
    @BindView(R.id.destDate) TextView mTVDestDate;
    @BindView(R.id.addlPickups) TextView mTVAddlPickups;
    @BindView(R.id.addlDel) TextView mTVAddlDeliveries;
    @BindView(com.tms.android.mcleod2015.R.id.trailerType) TextView mTVTrailerType;
    @BindView(R.id.trailerLength) TextView mTVTrailerLength;
    @BindView(com.tms.android.mcleod2015.R.id.rate) TextView mTVRate;
    @BindView(com.tms.android.mcleod2015.R.id.contactName) TextView mTVContactName;
    @BindView(com.tms.android.mcleod2015.R.id.contactPhone) TextView mTVContactPhone;
    @BindView(com.tms.android.mcleod2015.R.id.contactEmail) TextView mTVContactEmail;
    @BindView(com.tms.android.mcleod2015.R.id.comments) TextView mTVComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_loads_detail, false, functionalArea);
        // Must follow setContentView, because the binding looks each ID up in the window's decor
        // view and throws if a view is missing.
        ButterKnife.bind(this);

        // Get row object passed in the intent
        Intent i = getIntent();
        // The row is read from Intent.EXTRA_TEXT as a Serializable, and the cast throws
        // ClassCastException if another type was stored there.
        mRowAvailableLoad = (TableRow) i.getSerializableExtra(Intent.EXTRA_TEXT);

        if (getSupportActionBar() != null) {
            // The title uses manifest_id, with the orders_id value passed to getString as its
            // second argument.
            getSupportActionBar().setTitle("Load " + mRowAvailableLoad.getString("manifest_id", mRowAvailableLoad.getString("orders_id")));
        }

        // Set up values for display
        setValues();
    }

    /**
     * Puts row values into text fields and formats the rate
     */
    private void setValues() {
        // Each location is formatted from the comma_separator resource with city and state as its
        // two arguments. Trailer type uses colon_seperator and comments use newline_seperator in
        // the same way.
        mTVShipLoc.setText(this.getString(R.string.comma_separator, mRowAvailableLoad.getString("origin_city_name"), mRowAvailableLoad.getString("origin_state")));
        mTVShipDate.setText(mRowAvailableLoad.getDateTimeAsString("origin_date"));
        mTVDestLoc.setText(this.getString(R.string.comma_separator, mRowAvailableLoad.getString("dest_city_name"), mRowAvailableLoad.getString("dest_state")));
        mTVDestDate.setText(mRowAvailableLoad.getDateTimeAsString("dest_date"));
        mTVAddlPickups.setText(mRowAvailableLoad.getString("pickups"));
        mTVAddlDeliveries.setText(mRowAvailableLoad.getString("deliveries"));
        mTVTrailerType.setText(this.getString(R.string.colon_seperator, mRowAvailableLoad.getString("type_id"), mRowAvailableLoad.getString("type_descr")));
        mTVTrailerLength.setText(mRowAvailableLoad.getString("trailer_length"));

        // When override_pay_amt gives no Currency, the field shows the display amount of a newly
        // constructed Currency. On the non-null path getCurrency is called twice.
        String rate = mRowAvailableLoad.getCurrency("override_pay_amt") != null ? mRowAvailableLoad.getCurrency("override_pay_amt").getDisplayAmount() : new Currency().getDisplayAmount();
        mTVRate.setText(rate);

        mTVContactName.setText(mRowAvailableLoad.getString("users_name"));
        mTVContactPhone.setText(mRowAvailableLoad.getString("users_phone"));
        mTVContactEmail.setText(mRowAvailableLoad.getString("users_email"));
        mTVComments.setText(this.getString(R.string.newline_seperator, mRowAvailableLoad.getString("comment1"), mRowAvailableLoad.getString("comment2")));
    }

    /**
     * Prepares the menu; hides the map option when Google Maps or the
     * map API key is not available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_and_email, menu);

        //no google maps?  hide that action!
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            // getApplicationInfo throws PackageManager.NameNotFoundException when the Google Maps
            // app is not installed, so control jumps to the catch.
            pm.getApplicationInfo("com.google.android.apps.maps", 0);
            String key = Util.getDispatchControlMapsAPIKey();
            // A missing key is raised as an exception so that it reaches the same catch as a
            // missing Maps app.
            if(key == null) throw(new Exception("No Dispatch Control Map API Key found; hiding map option"));
        } catch (Exception e){
            // Any exception in the try, not only the two checks, hides the map button group.
            menu.setGroupVisible(R.id.menuGroup_map_button, false);
        }

        return true;
    }

    /**
     * Process menu item action
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_show_on_map:
                // Check to see if Google Play Services is available, because the Maps API depends on it
                int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                //if result is a code returned by the static method isGooglePlayServicesAvailable, then we have a problem
                if(result!=ConnectionResult.SUCCESS) {
                    //So, we display an error dialog
                    try {
                        // Any exception thrown while building or showing the dialog is only logged
                        // at debug level, and the map is not opened on this path.
                        GooglePlayServicesUtil.getErrorDialog(result, this, PLAY_SERVICES_REQUEST).show();
                    } catch (Exception e) {
                        Log.d(Util.getTag(getApplicationContext()), e.getMessage());
                    }
                } else {
                    // Reached only when isGooglePlayServicesAvailable returns
                    // ConnectionResult.SUCCESS.
                    startMap();
                }
                break;
            case R.id.menu_send_email:
                startEmail();
                break;
            default:
                break;
        }
        // Returns true for every item, unhandled IDs included.
        return true;
    }

    /**
     * Start an Activity with a Google Map to display the shipper & consignee location
     */
    private void startMap() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), AvailableLoadsDetailMapActivity.class);

        i.putExtra("shipperLat", mRowAvailableLoad.getDouble("latitude"));
        // Both longitudes are multiplied by -1 before sending, so a stored 96.75 travels as
        // -96.75. The map activity reads only the four coordinate extras, not moveID.
        i.putExtra("shipperLong", mRowAvailableLoad.getDouble("longitude") * -1.0);
        i.putExtra("consigneeLat", mRowAvailableLoad.getDouble("dest_latitude"));
        i.putExtra("consigneeLong", mRowAvailableLoad.getDouble("dest_longitude") * -1.0);
        i.putExtra("moveID", mRowAvailableLoad.getString("movement_id"));

        // Logs the same negated longitudes that were put into the intent.
        Log.d(Util.getTag(getApplicationContext()), "shipperLat:" + mRowAvailableLoad.getDouble("latitude") +
                                                    ", shipperLong:" + (mRowAvailableLoad.getDouble("longitude") * -1.0) +
                                                    ", consigneeLat:" + mRowAvailableLoad.getDouble("dest_latitude") +
                                                    ", consigneeLong:" + (mRowAvailableLoad.getDouble("dest_longitude") * -1.0) + ".");

        startActivity(i);
    }

    /**
     * Generate an email to send to an operations user when the carrier is interested in an order
     */
    private void startEmail() {
        // See if there is an operations user email available
        String email = mRowAvailableLoad.getString("users_email");
        // A null or empty users_email goes to the else branch, which shows a broker dialog instead
        // of composing mail.
        if (email != null && !email.isEmpty()) {
            String subject;
            String body;
            String carrierID;
            String carrierUserName;
            String carrierUserID;

            RowUsers currentUser = RowUsers.getCurrentUser();

            // The current user's company_name serves as the carrier ID in both the subject and the
            // body.
            carrierID = currentUser.getString("company_name");
            carrierUserID = currentUser.getId();
            carrierUserName = currentUser.getString("name");

            subject = "Carrier " + carrierID + " is interested in an available order";

            body = "Available Order ID: " + mRowAvailableLoad.getString("orders_id") + "\n\n" +
                    "Carrier ID: " + carrierID + "\n" +
                    "Carrier User ID: " + carrierUserID + "\n" +
                    "Carrier User Name: " + carrierUserName + "\n\n" +
                    "Additional info: " + "\n\n";

            // ACTION_SENDTO with a mailto URI built by Uri.fromParts limits the match to mail apps
            // and carries the recipient address.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",email, null));
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The chooser always lists the matching apps. If none can handle the intent,
                // ActivityNotFoundException is caught and a short toast is shown instead.
                startActivity(Intent.createChooser(i, "Send email..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // No operations user was assigned
            RowCompany company = Util.getCurrentCompany(ContextWrapper.META);
            String companyPhone = company.getString("phone_number");
            // An empty phone_number is replaced with placeholder text so the dialog never shows
            // empty parentheses.
            if (companyPhone.isEmpty()) companyPhone = "No phone number on file";

            String message = "No Operations User was assigned to this order as an email contact. \n\n" +
                    "Please contact your broker at " + company.getString("name") + " (" + companyPhone + ") to request this load.";

            Util.showDialogError(this, message);
        }
    }
}
