/*
 * Lets a driver file a callin for a movement: it fills an order spinner from the movement's order
 * rows, stamps the current time and shows the device's best known location on a map. The send menu
 * item runs sendMessage, which needs a location found by the latest getLatestBestLocation call and
 * non-blank remarks, then builds an XML element with getXmlData and hands it to SendMessageTask.
 * That task sends the XML through TmsHttpRequest.put to /callins, with latitude and longitude as
 * URL parameters, and on a status below 400 returns RESULT_OK and closes the screen. locationFound
 * is shared state, rewritten on each location lookup made by onMapReady or the task.
 */
package com.tms.android.carrierdrivers;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class CarrierDriverCallinCreateActivity extends LmeCarrierDriverActivity implements OnMapReadyCallback {

    /**
     * Passed to the base class's setContentView on each create; what it selects is decided there.
     */
    public final String functionalArea = "D";

    private ProgressDialog mProgressDialog;
    private RowMovement mRowMovement;
    /**
     * Written only by getLatestBestLocation, so it reflects the most recent lookup rather than the
     * first one.
     */
    private boolean locationFound;

    @BindView(R.id.remarksText)
    CustomEdit editRemarks;

    @BindView(R.id.callTime)
    CustomDateEdit editCallTime;

    @BindView(R.id.setPointTemp)
    CustomEdit editSetPointTemp;

    @BindView(R.id.temperature)
    CustomEdit editTemperature;

    @BindView(com.tms.android.mcleod2015.R.id.orderId)
    Spinner spinOrderId;

    @BindView(R.id.reload)
    Button btnReload;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callin_create_carrierdriver, false, functionalArea);
        ButterKnife.bind(this);
        setTitle("Create Callin");

        // The movement must arrive in the launching intent under "data"; without it the loop below
        // has nothing to read and throws.
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("data");

        // Fill order id
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each child order adds its id, and the cast assumes the "orders" entry is a list of
        // RowOrders.
        for (RowOrders order : (ArrayList<RowOrders>) mRowMovement.getChildRows().get("orders")) {
            adapter.add(order.getString("id"));
        }
        spinOrderId.setAdapter(adapter);

        editCallTime.setDisplayMode();
        // The spinner stays disabled, so with a filled adapter getSelectedItem returns the first
        // order id, and that is the id sent.
        spinOrderId.setEnabled(false);

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getDefault());
        DataFormatter dataFormatter = new DataFormatter();
        // The date object and its display text come from the same instant; getXmlData reads the
        // date, not the text.
        editCallTime.setDate(c.getTime());
        editCallTime.setText(dataFormatter.dateOutConvert(c.getTime(), false));

        final MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map is loaded; the reload button asks again, which repeats the
        // location lookup and adds another marker without removing the old one.
        mapFragment.getMapAsync(this);

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapFragment.getMapAsync(CarrierDriverCallinCreateActivity.this);
            }
        });
    }

    private void sendMessage() {
        // A missing location is reported before empty remarks, and remarks made only of spaces
        // count as empty because of the trim.
        if (!locationFound) {
            Toast.makeText(getApplicationContext(), "Your location could not be determined. Please make sure location is enabled and try again.", Toast.LENGTH_LONG).show();
        } else if (editRemarks.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Comments are required. Please add some before sending.", Toast.LENGTH_LONG).show();
        } else {
            new SendMessageTask().execute(getXmlData());
        }
    }


    /**
     * Builds one self-closing element, e.g. <callin movement_id="12" order_id="34"
     * call_date_time="..." remark="a &amp; b" />. Empty optional fields are left out.
     */
    private String getXmlData() {
        StringBuilder dataBuilder = new StringBuilder();
        dataBuilder.append("<callin ");
        dataBuilder.append("movement_id=").append("\"").append(mRowMovement.getString("id")).append("\" ");
        dataBuilder.append("order_id=").append("\"").append(spinOrderId.getSelectedItem().toString()).append("\" ");
        dataBuilder.append("call_date_time=").append("\"").append(DataFormatter.dateXmlConvert(editCallTime.getDate())).append("\" ");

        // User-entered values are escaped so they cannot break out of the attribute
        if (!Util.isEmptyString(editSetPointTemp.getText().toString())) {
            dataBuilder.append("setpoint_temp=").append("\"").append(TextUtils.htmlEncode(editSetPointTemp.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editTemperature.getText().toString())) {
            dataBuilder.append("temperature=").append("\"").append(TextUtils.htmlEncode(editTemperature.getText().toString())).append("\" ");
        }
        if (!Util.isEmptyString(editRemarks.getText().toString())) {
            dataBuilder.append("remark=").append("\"").append(TextUtils.htmlEncode(editRemarks.getText().toString())).append("\" ");
        }

        dataBuilder.append("/>");
        // The whole request body, remarks included, goes to the debug log.
        Log.d(Util.getTag(), dataBuilder.toString());

        return dataBuilder.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_report_send) {
            sendMessage();
        }

        // Every menu item is reported as handled, not only the send item.
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null location leaves the map without a marker, and the lookup has already set
        // locationFound to false, which blocks sending.
        Location location = getLatestBestLocation();
        if (location == null) {
            return;
        }

        googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                .title("Marker"));

        // Zoom level 15 centres the camera on the same point as the marker.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()),
                15));
    }

    private Location getLatestBestLocation() {
        Location location;

        // Cleared first so a failed lookup after an earlier success still blocks sending.
        locationFound = false;
        location = getBestLocation();
        if (location == null) {
            Toast.makeText(getApplicationContext(), "Location could not be determined. Make sure Location is enabled on the device and try again.", Toast.LENGTH_LONG).show();
            return null;
        }
        locationFound = true;
        return location;
    }

    /**
     * The input is the XML from getXmlData; the result is true only when the request completes
     * with a status code below 400.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
        Location mLocation;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(CarrierDriverCallinCreateActivity.this, "",
                    "Creating callin", true);
            // Runs on the UI thread before the background work; it also rewrites locationFound and
            // may show the failure toast.
            mLocation = getLatestBestLocation();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String postData = params[0];
                HashMap<String, String> urlParameters = new HashMap<>();
                // With no location the request is still sent, just without the latitude and
                // longitude parameters.
                if (mLocation != null) {
                    urlParameters.put("latitude", String.valueOf(mLocation.getLatitude()));
                    urlParameters.put("longitude", String.valueOf(mLocation.getLongitude()));
                }
                // For example 200 or 201 counts as success, while 404 or 500 falls through to
                // return false.
                if (TmsHttpRequest.put(getApplicationContext(), "/callins", urlParameters, postData).code() < 400) {
                    return true;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "SendMessageTask: Unable to create callin", e);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog opened in onPreExecute is closed whatever the outcome.
            mProgressDialog.dismiss();
            if (result) {
                Util.hideSoftKeyboard(CarrierDriverCallinCreateActivity.this);
                // RESULT_OK tells the calling screen a callin was created before this one closes.
                setResult(RESULT_OK);
                finish();
            } else {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                Toast.makeText(getApplicationContext(), "There was an error creating the callin.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
