/*
 * Lets the user record a callin for a movement passed in the intent: the order spinner is filled
 * from the movement's order rows, and the send menu item validates the form, builds one XML
 * element from it and PUTs it in the background. A successful reply returns RESULT_OK to the
 * caller and closes the screen; a failure leaves the form open with a toast. mRowMovement and the
 * bound views are read by getXmlData, so onCreate must have run before a send.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.util.ArrayList;

public class CallinCreateActivity extends LmeActivity {
    @BindView(R.id.city) CustomCityEdit editCity;
    @BindView(R.id.callTime) CustomDateEdit editCallTime;
    @BindView(R.id.setPointTemp) CustomEdit editSetPointTemp;
    @BindView(R.id.temperature) CustomEdit editTemperature;
    @BindView(com.tms.android.mcleod2015.R.id.orderId) Spinner spinOrderId;
    @BindView(R.id.remarksText) CustomEdit editRemarks;
    private ProgressDialog mProgressDialog;
    private RowMovement mRowMovement;
    /**
     * Passed with the layout to setContentView.
     */
    public final String functionalArea = "D";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callin_create, false, functionalArea);
        ButterKnife.bind(this);

        // The intent must carry a serialized RowMovement under "movement", and its child rows must
        // include an "orders" list, or the loop below fails.
        mRowMovement = (RowMovement)getIntent().getSerializableExtra("movement");

        ArrayAdapter orders = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        orders.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayList<RowOrders> listOrders = (ArrayList<RowOrders>) mRowMovement.getChildRows().get("orders");
        for (RowOrders order : listOrders) {
            // The spinner shows each order's id in list order, and the chosen id is sent as
            // order_id.
            orders.add(order.getString("id"));
        }
        spinOrderId.setAdapter(orders);
    }

    private void sendMessage() {
        // Make sure we have required fields
        if (Util.isEmptyString(editCity.getText().toString())) {
            // City and call time are the only required fields; the first one missing stops the
            // send with a long toast.
            Toast toast = Toast.makeText(getApplicationContext(), "A city is required to create a callin.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        if (Util.isEmptyString(editCallTime.getText().toString())) {
            Toast toast = Toast.makeText(getApplicationContext(), "A call time is required to create a callin.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // An AsyncTask runs once, so a new task is made for each send.
        SendMessageTask sendMessageTask = new SendMessageTask();
        sendMessageTask.execute(getXmlData());
    }

    private String getXmlData() {
        // Builds a single self-closing callin element; each attribute ends with a space so the
        // next one can follow, and "/>" closes it.
        StringBuilder sbXmlData = new StringBuilder("<callin ");
        sbXmlData.append("movement_id=\"").append(mRowMovement.getString("id")).append("\" ");
        // Needs at least one order in the spinner, since the selected item is read directly.
        sbXmlData.append("order_id=\"").append(spinOrderId.getSelectedItem().toString()).append("\" ");
        sbXmlData.append("city_id=\"").append(editCity.getCity().getString("id")).append("\" ");
        sbXmlData.append("call_date_time=\"").append(DataFormatter.dateXmlConvert(editCallTime.getDate())).append("\" ");
        // User-entered values are escaped so they stay inside their attribute
        if (!Util.isEmptyString(editSetPointTemp.getText().toString()))
            sbXmlData.append("setpoint_temp=\"").append(TextUtils.htmlEncode(editSetPointTemp.getText().toString())).append("\" ");
        // Optional attributes are left out entirely when their field is empty.
        if (!Util.isEmptyString(editTemperature.getText().toString()))
            sbXmlData.append("temperature=\"").append(TextUtils.htmlEncode(editTemperature.getText().toString())).append("\" ");
        if (!Util.isEmptyString(editRemarks.getText().toString()))
            sbXmlData.append("remark=\"").append(TextUtils.htmlEncode(editRemarks.getText().toString())).append("\" ");
        sbXmlData.append("/>");

        // The full element, remarks included, is written to the debug log.
        Log.d(Util.getTag(), sbXmlData.toString());
        return sbXmlData.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report_send) {
            sendMessage();
        }
        return true;
    }

    private class SendMessageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the request and dismissed in onPostExecute on both
            // outcomes.
            mProgressDialog = ProgressDialog.show(CallinCreateActivity.this, "", "Creating callin", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String xmldata = params[0];
            // Any status below 400 counts as success, e.g. 200 or 204 pass and 404 or 500 fail.
            if (TmsHttpRequest.put(getApplicationContext(), "/callins", xmldata).code() < 400)
                return true;

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            if (result) {
                setResult(RESULT_OK);
                finish();
            } else {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                Toast toast = Toast.makeText(getApplicationContext(), "There was an error creating the callin.", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
