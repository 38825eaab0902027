/*
 * Collects an origin, an optional destination, an equipment type and a days-out choice from a
 * form, and passes them as a parameter map to DriverMyMatchedAssignmentsActivity. onCreate reads
 * the driver from login metadata, resets the form, and starts two background tasks. One fetches
 * the driver's last stop into mRowStop and prefills the origin city. The other fills
 * mEquipmentAdapter and mEquipmentIds for the trailer spinner. When send is chosen,
 * checkRequiredFields gates grabAdhocParameters, which takes origin coordinates from a city the
 * user picked (mOriginHasChanged) or otherwise from mRowStop.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.GenericListParser;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Send a request for an ad hoc search based on a set of parameters provided by the user
 */

public class DriverAdhocSearchActivity extends LmeDriverActivity {

    /**
     * Routing tag checked by setSpinnerValues; only this value appends to the equipment lists.
     */
    private static final int EQUIPMENT_TYPE = 3;

    /**
     * Passed to the parent's setContentView together with the layout.
     */
    private final String functionalArea = "D";

    /**
     * The six view fields are null until ButterKnife.bind runs in onCreate, so setupDisplay must
     * come after it.
     */
    @BindView(R.id.editOriginCityState)
    CustomCityEdit mEditOriginCityState;

    @BindView(R.id.editOriginRadius)
    CustomEdit mEditOriginRadius;

    @BindView(R.id.editDestCityState)
    CustomCityEdit mEditDestCityState;

    @BindView(R.id.editDestRadius)
    CustomEdit mEditDestRadius;

    @BindView(R.id.spinEquipmentTrailerType)
    Spinner mSpinTrailerType;

    @BindView(R.id.spinMaxDaysOut)
    Spinner mSpinMaxDaysOut;

    /**
     * Spinner labels; index i here lines up with index i in mEquipmentIds, with "All" at 0 in both
     * when loading succeeds.
     */
    private ArrayAdapter<String> mEquipmentAdapter;
    /**
     * Stays null unless the equipment request succeeds; grabAdhocParameters then sends "All".
     */
    private List<String> mEquipmentIds;

    public RowUsers mCurrentUser;
    public RowDriver mRowDriver;
    /**
     * Starts as an empty RowStop and is replaced only when a last stop is fetched; it supplies
     * origin coordinates while mOriginHasChanged is false.
     */
    public RowStop mRowStop = new RowStop();
    /**
     * Set true only by the origin thumb selection listener and never reset.
     */
    private boolean mOriginHasChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.driver_adhoc_search, Boolean.FALSE, functionalArea);

        ButterKnife.bind(this);

        // Created empty; it is attached to the trailer spinner only in
        // LoadSpinnerValues.onPostExecute, after it is filled.
        mEquipmentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mEquipmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Without metadata the error dialog finishes the activity when its button is pressed;
        // setupDisplay and both tasks below still run in the meantime.
        RowMetaData meta = ContextWrapper.getMeta(this, false);
        if (meta != null && meta.getChildRows() != null) {
            Log.i(Util.getTag(), "We have metadata. -> Getting currentUser and driver.");
            mCurrentUser = (RowUsers)meta.getChildRows().get("currentUser");
            mRowDriver = (RowDriver)meta.getChildRows().get("driver");
        } else {
            Log.i(Util.getTag(), "No metadata. Showing Error Dialog.");
            Util.showDialogError(this,"Incomplete login metadata. Aborting.", (dialog,which) -> finish());
        }

        setupDisplay();
        // With AsyncTask.execute both tasks share the default serial executor, so the equipment
        // request starts after the last-stop request finishes.
        new GetLastStopTask(this).execute();
        new LoadSpinnerValues().execute();
    }

    private void setupDisplay() {
        setFieldsEnabled(true);
        mEditOriginCityState.setAutoSelectFirstValue(true);
        // Marks that the user picked a city, so grabAdhocParameters uses that city's coordinates
        // instead of the last stop's.
        mEditOriginCityState.setThumbValueSelectionListener((thumbEdit,valueSelectedInteger) -> {
            mOriginHasChanged = true;
        });

        mEditOriginCityState.setText("");
        // The origin radius defaults to 100, so only the origin city must be entered to pass
        // checkRequiredFields.
        mEditOriginRadius.setText("100");

        mEditDestCityState.setAutoSelectFirstValue(true);
        mEditDestCityState.setText("");
        mEditDestRadius.setText("");

        // The trailer spinner has no adapter yet here; its selection is set again once equipment
        // types load.
        mSpinTrailerType.setSelection(0);
        mSpinMaxDaysOut.setSelection(0);
    }

    /**
     * The two city edits always get thumb use and enabled mode set to true whatever the argument
     * is; only the radius fields and spinners follow enabled.
     */
    private void setFieldsEnabled(boolean enabled) {
        mEditOriginCityState.setRequireThumbUse(true);
        mEditOriginCityState.setEnabledMode(true);
        mEditDestCityState.setRequireThumbUse(true);
        mEditDestCityState.setEnabledMode(true);
        mEditOriginRadius.setEnabled(enabled);
        mEditDestRadius.setEnabled(enabled);
        mSpinTrailerType.setEnabled(enabled);
        mSpinMaxDaysOut.setEnabled(enabled);
    }

    /**
     * Returns false and shows a toast for the first failed rule: origin city and radius are
     * required, and destination city and radius must both be empty or both filled. For example,
     * destination city filled with an empty radius gives "Destination Radius is required."
     */
    public boolean checkRequiredFields () {
        // origin city state
        if (mEditOriginCityState.getText().toString().equals("")) {
            Toast.makeText(this, "Origin City/State is required.", Toast.LENGTH_LONG).show();
            return false;
        } else if (mEditOriginRadius.getText().toString().equals("")) {
            Toast.makeText(this, "Origin Radius is required.", Toast.LENGTH_LONG).show();
            return false;
        } else if (!mEditDestCityState.getText().toString().equals("") && mEditDestRadius.getText().toString().equals("")) {
            Toast.makeText(this, "Destination Radius is required.", Toast.LENGTH_LONG).show();
            return false;
        } else if (!mEditDestRadius.getText().toString().equals("") && mEditDestCityState.getText().toString().equals("")) {
            Toast.makeText(this, "Destination City/State is required.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Requires mRowDriver from metadata. It returns the keys driverId, originLatitude,
     * originLongitude, originRadius, equipment and daysOut, plus three destination keys when a
     * destination city is entered.
     */
    public HashMap<String, String> grabAdhocParameters () {
        HashMap<String, String> params = new HashMap<>();

        String driverId            = mRowDriver.getId();
        params.put("driverId", driverId);

        String originLatitude;
        String originLongitude;
        String originRadius;
        // Only the coordinate source differs between the branches; the radius always comes from
        // the radius field.
        if (mOriginHasChanged) {
            RowCity rowCity = mEditOriginCityState.getCity();
            originLatitude = rowCity.getLatitude();
            originLongitude = rowCity.getLongitude();
            originRadius = mEditOriginRadius.getText().toString();
        } else {
            originLatitude = mRowStop.getLatitude();
            originLongitude = mRowStop.getLongitude();
            originRadius = mEditOriginRadius.getText().toString();
        }
        params.put("originLatitude", originLatitude);
        params.put("originLongitude", originLongitude);
        params.put("originRadius", originRadius);


        // checkRequiredFields has already ensured a destination radius whenever this text is
        // non-empty.
        if (!mEditDestCityState.getText().toString().equals("")) {
            RowCity rowCity = mEditDestCityState.getCity();
            String destinationLatitude     = rowCity.getLatitude();
            String destinationLongitude    = rowCity.getLongitude();
            String destinationRadius       = mEditDestRadius.getText().toString();

            params.put("destinationLatitude", destinationLatitude);
            params.put("destinationLongitude", destinationLongitude);
            params.put("destinationRadius", destinationRadius);
        }

        // equipment 'All' is not an id
        String equipment          = (mSpinTrailerType != null && mSpinTrailerType.getSelectedItem() != null && mEquipmentIds != null ? mEquipmentIds.get(mSpinTrailerType.getSelectedItemPosition()) :"All");
        // A selection at position 0 sends "All" because mEquipmentIds holds "All" at index 0;
        // daysOut comes from returnStringDays, so position 2 sends "7".
        String daysOutParameter   = returnStringDays(mSpinMaxDaysOut);

        // The mEquipmentIds entry matching the selected position is sent. "All" is the
        // fallback when nothing is selected.
        params.put("equipment", equipment);
        params.put("daysOut", daysOutParameter);

        return params;
    }

    /**
     * Maps positions 0 to 4 to 3, 5, 7, 10 and 15 days, so position 3 returns "10". Any other
     * position, including AdapterView.INVALID_POSITION (-1) when nothing is selected, falls back
     * to "3".
     */
    private String returnStringDays (Spinner spinMaxDaysOut) {
        int days;
        switch (spinMaxDaysOut.getSelectedItemPosition()) {
            case 0:
                days = 3;
                break;
            case 1:
                days = 5;
                break;
            case 2:
                days = 7;
                break;
            case 3:
                days = 10;
                break;
            case 4:
                days = 15;
                break;
            default:
                days = 3;
                break;
        }
        return Integer.toString(days);
    }

    @Override
    public void onBackPressed() {
        // After super finishes this screen, the flags bring an existing DriverMenuActivity forward
        // and clear the activities above it instead of stacking a new copy.
        super.onBackPressed();
        Intent intent = new Intent(this, DriverMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared search_send menu includes a search item, which is hidden here so that only
        // send is shown.
        getMenuInflater().inflate(R.menu.search_send, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only menu_send acts, but true is returned for every item. The HashMap travels as a
        // Serializable extra under "params".
        if (id == R.id.menu_send) {
            if (checkRequiredFields()) {
                Intent intent = new Intent(this, DriverMyMatchedAssignmentsActivity.class);
                HashMap params = grabAdhocParameters();
                intent.putExtra("params", params);
                startActivity(intent);
            }
        }
        return true;
    }

    /**
     * Inner class that writes back to the activity's mRowStop and origin field.
     */
    class GetLastStopTask extends AsyncTask<Void, Void, RowStop> {

        private ProgressDialog mProgressDialog;
        private Context mContext;

        public GetLastStopTask (Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate modal dialog; onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(mContext, null, "Loading...", true);
        }

        @Override
        protected RowStop doInBackground(Void... params) {
            String endPoint;

            try {
                // The id in the path comes from RowUsers.getCurrentUser().getTypeMasterCode(), not
                // from mRowDriver.
                String driverId = RowUsers.getCurrentUser().getTypeMasterCode();
                endPoint = "/drivers/" + driverId + "/lastStop";
                HttpRequest request = TmsHttpRequest.get(mContext,endPoint, null);
                String dataString = request.body();

                int status = request.code();
                // Only a non-empty body with status below 300 is parsed, and its first row is
                // used. An empty row list, any other status or any exception gives null.
                if (!request.isBodyEmpty() && status < 300) {
                    List<?> rows = new OneRingParser().parseDataSet(dataString,RowStop.class);
                    if (rows.size() > 0) {
                        return (RowStop) rows.get(0);
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(mContext), "Unable to parse results");
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowStop rowStop) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // On null, mRowStop keeps its empty default and the origin city stays blank.
            if (rowStop != null) {
                DriverAdhocSearchActivity.this.mRowStop = rowStop;
                mEditOriginCityState.setCity(mRowStop.getRowCity());
            }
        }
    }

    private class LoadSpinnerValues extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // mProgressBar comes from the parent activity and is hidden again in onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            int status;
            String dataString = "";
            try {
                String endpoint = "/availableLoads/equipmentType";
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), endpoint, null);
                status = request.code();
                // Status below 400 with a body is accepted. mEquipmentIds is created only inside
                // this branch, so on failure it stays null.
                if (status < 400 && !request.isBodyEmpty()) {
                    dataString = request.body();
                    GenericListParser parser = new GenericListParser("www_equipment_type");
                    ArrayList<TableRow> rows = (ArrayList<TableRow>) parser.parseDataSet(dataString);
                    mEquipmentIds = new ArrayList<>();
                    // fixme hardcoded
                    String hardcodedAll = "All";
                    // "All" goes in first as both label and id, keeping position 0 aligned in the
                    // two lists.
                    setSpinnerValues(EQUIPMENT_TYPE, hardcodedAll, hardcodedAll);
                    for (int i = 0; i < rows.size(); i++) {
                        // Each row adds its description as the label and equipment_type_id as the
                        // value sent.
                        setSpinnerValues(
                                EQUIPMENT_TYPE,
                                rows.get(i).getString("__equipment_descr"),
                                rows.get(i).getString("equipment_type_id")
                        );
                    }
                }
            } catch (Exception e) {
                // Rows added before an exception stay in the lists.
                Log.e(Util.getTag(), "Unable to get equipment types", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressBar.setVisibility(View.GONE);
            // The filled adapter is attached on the main thread, and selection 0 picks "All" when
            // loading succeeded.
            mSpinTrailerType.setAdapter(mEquipmentAdapter);
            mSpinTrailerType.setSelection(0);
        }

        /**
         * Appends to the label and id lists together, which keeps their indexes paired; other
         * spinnerId values are ignored.
         */
        private void setSpinnerValues(int spinnerId, String spinnerValue, String paramValue) {
            if (spinnerId == EQUIPMENT_TYPE) {
                mEquipmentAdapter.add(spinnerValue);
                mEquipmentIds.add(paramValue);
            }
        }
    }
}
