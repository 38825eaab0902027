/*
 * Lets the user search EDI batches for a partner and batch range, then pick batches and send them.
 * The screen runs in two modes read from the "mode" extra: mode 3, the default, shows the search
 * form, and mode 2 shows a list of batch rows passed in the "edi_adapter" extra. Searching runs
 * RunSearchAsyncTask, which GETs the status or billing summary endpoint and starts a new instance
 * of this activity in mode 2, carrying the rows, the profile id and the transmit type. In mode 2
 * the send item runs TransmitDataAsyncTask, which builds a query string from the rows checked in
 * the adapter, POSTs it and shows the server reply in a dialog whose OK closes the activity. MODE
 * is static, so all instances share it and it holds the value set by the most recently created
 * one.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.EdiTransmitDataParser;
import com.tms.android.thumb.ThumbEnum;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

import java.util.HashMap;
import java.util.List;

public class EdiTransmitActivity extends LmeActivity {
    /**
     * Transmit type codes carried in the "transmit_type" extra: "S" selects the ediStatus
     * endpoints and the status partner lookup, and "B" selects the billing ones.
     */
    public static final String STATUS_TYPE = "S";
    public static final String BILLING_TYPE = "B";

    @BindView(R.id.lblEdiTransmitPartnerId)
    TextView lblPartner;
    @BindView(R.id.lblEdiTransmitBeginBatch)
    TextView lblEdiTransmitBeginBatch;
    @BindView(R.id.lblEdiTransmitEndBatch)
    TextView lblEdiTransmitEndBatch;
    @BindView(R.id.editEdiTransmitPartnerId)
    CustomThumbEdit editPartner;
    @BindView(R.id.editEdiTransmitBeginBatch)
    CustomEdit editEdiTransmitBeginBatch;
    @BindView(R.id.editEdiTransmitEndBatch)
    CustomEdit editEdiTransmitEndBatch;
    @BindView(com.tms.android.mcleod2015.R.id.searchListView)
    ListView listViewTransmitBatches;
    @BindView(R.id.btnEdiStatusPartnerId)
    ImageButton btnThumbEdiPartnerId;

    // 2 = batch list for transmitting, 3 = search form
    static int MODE;
    /**
     * Launch intent, kept so TransmitDataAsyncTask can read transmit_type again from its worker
     * thread.
     */
    Intent intent;
    /**
     * Replaced in onCreate by the transmit_type extra, which is null when the caller did not set
     * it.
     */
    protected String transmitType = new String();

    EdiTransmitDataAdapter adapter;
    /**
     * Shown while batches transmit; onPostExecute dismisses it and clears the field.
     */
    ProgressDialog pd;

    @BindView(com.tms.android.mcleod2015.R.id.progressBar)
    ProgressBar pb;

    /**
     * Profile id of the partner last chosen in the lookup; it stays null until a choice is made
     * and is passed to the search as it is.
     */
    String selectedProfileId;
    Handler uiHandler = new Handler();
    /**
     * Created during construction on the main thread, so runnables posted to it from
     * doInBackground run on the UI thread.
     */
    private Handler toastHandler = new Handler();
    private FirebaseUtil fireUtil;

    public final String functionalArea = "E";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edi_transmit, false, functionalArea);
        ButterKnife.bind(this);

        intent = getIntent();
        // Falls back to 3, the search form, when the caller gives no mode extra.
        MODE = intent.getIntExtra("mode", 3);
        transmitType = intent.getStringExtra("transmit_type");
        pb.setVisibility(View.GONE);

        // Order matters: setupComponents reads the MODE set above, and both steps use views that
        // ButterKnife has already bound.
        setupComponents();
        setupThumbs();
    }

    private void setupComponents() {
        lblPartner.setBackgroundColor(Color.WHITE);
        lblEdiTransmitBeginBatch.setBackgroundColor(Color.WHITE);
        lblEdiTransmitEndBatch.setBackgroundColor(Color.WHITE);

        if (MODE == 2) {
            // In mode 2 the rows arrive as the Object[] of TableRow built in
            // RunSearchAsyncTask.onPostExecute; an empty array still gives an empty list, plus a
            // toast.
            Object[] entities = (Object[]) getIntent().getExtras().getSerializable("edi_adapter");
            adapter = new EdiTransmitDataAdapter(this, entities);
            listViewTransmitBatches.setAdapter(adapter);
            if (entities.length == 0) {
                Toast.makeText(this, "No records found.", Toast.LENGTH_SHORT).show();
            }
        }
        listViewTransmitBatches.setAdapter(adapter);

        enableComponents();
    }

    private void enableComponents() {
        // Any mode other than 3 counts as list mode: the search inputs are hidden and the batch
        // list is shown.
        if (MODE != 3) {
            lblPartner.setVisibility(View.GONE);
            lblEdiTransmitBeginBatch.setVisibility(View.GONE);
            lblEdiTransmitEndBatch.setVisibility(View.GONE);
            editPartner.setVisibility(View.GONE);
            editEdiTransmitBeginBatch.setVisibility(View.GONE);
            editEdiTransmitEndBatch.setVisibility(View.GONE);
            listViewTransmitBatches.setVisibility(View.VISIBLE);
            btnThumbEdiPartnerId.setVisibility(View.GONE);

            // A click only marks the row in the ListView's choice state; the send step reads the
            // CheckBox checks the adapter keeps instead.
            listViewTransmitBatches.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listViewTransmitBatches.setSelected(true);
                    listViewTransmitBatches.setItemChecked(position,true);
                }
            });

            // Returning false leaves long clicks unhandled.
            listViewTransmitBatches.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        else {
            lblPartner.setVisibility(View.VISIBLE);
            lblEdiTransmitBeginBatch.setVisibility(View.VISIBLE);
            lblEdiTransmitEndBatch.setVisibility(View.VISIBLE);
            editPartner.setVisibility(View.VISIBLE);
            editEdiTransmitBeginBatch.setVisibility(View.VISIBLE);
            editEdiTransmitEndBatch.setVisibility(View.VISIBLE);
            listViewTransmitBatches.setVisibility(View.GONE);
            btnThumbEdiPartnerId.setVisibility(View.VISIBLE);
        }
    }

    private void setupThumbs() {
        // Picks the partner lookup list by transmit type; any other value keeps the editor's
        // default lookup.
        if (STATUS_TYPE.equals(transmitType)) {
            editPartner.setOverrideThumbEnum(ThumbEnum.EDI_STATUS_PARTNER);
        } else if (BILLING_TYPE.equals(transmitType)) {
            editPartner.setOverrideThumbEnum(ThumbEnum.EDI_BILLING_PARTNER);
        }

        // Choosing a partner updates both the shown text and the profile id the search sends; the
        // id is read from the lookup dialog's intent.
        editPartner.setThumbValueSelectionListener((dlg, thumbValue) -> {
            editPartner.setText(thumbValue);
            selectedProfileId = dlg.getIntent().getStringExtra("profile_id");
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Mode 2 offers send and cancel; every other mode offers search only.
        if (MODE == 2) {
            inflater.inflate(R.menu.send_cancel, menu);
        } else {
            inflater.inflate(R.menu.search_only, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                // Logs an analytics event before searching, with the same event name for status
                // and billing.
                getFirebaseUtil().fireEvent("EDIBillingTransmitQuery");
                new RunSearchAsyncTask().execute();
                break;
            case R.id.menu_cancel:
                finish();
                break;
            case R.id.menu_send:
                new TransmitDataAsyncTask().execute();
                break;
        }

        return true;
    }

    /**
     * Creates the FirebaseUtil on first use and reuses it afterwards.
     */
    private FirebaseUtil getFirebaseUtil() {
        if (fireUtil == null) fireUtil = new FirebaseUtil(this);
        return fireUtil;
    }

    class RunSearchAsyncTask extends AsyncTask<Void, Void, List<TableRow>> {

        final String profileId;
        final String beginBatch;
        final String endBatch;

        /**
         * Reads the inputs on the UI thread when the task is built, so doInBackground works from a
         * snapshot; null text falls back to "0", and empty text is sent as an empty string.
         */
        public RunSearchAsyncTask() {
            super();

            profileId = selectedProfileId;
            beginBatch = editEdiTransmitBeginBatch.getText() != null ? editEdiTransmitBeginBatch.getText().toString() : "0";
            endBatch = editEdiTransmitEndBatch.getText() != null ? editEdiTransmitEndBatch.getText().toString() : "0";
        }

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<TableRow> doInBackground(Void... params) {

            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("profileId", profileId);
            queryParams.put("beginBatch", beginBatch);
            queryParams.put("endBatch", endBatch);

            // Any type other than "S", including "B", queries the billing summary.
            String selectedUrl = transmitType.equals("S") ? "/ediStatus/summaryBatchInfo" : "/ediBilling/summaryBatchInfo";

            HttpRequest request = TmsHttpRequest.get(getApplicationContext(), selectedUrl, queryParams);

            // An empty body yields null, which onPostExecute turns into an empty array.
            if (!request.isBodyEmpty()) {
                return new EdiTransmitDataParser().parseDataSet(request.body());
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<TableRow> result) {
            pb.setVisibility(View.GONE);
            // Opens a fresh instance of this activity in mode 2 rather than changing this screen,
            // so the search form stays behind it on the back stack.
            Intent intent = new Intent();
            intent.putExtra("mode", 2);
            intent.setClass(getApplicationContext(), EdiTransmitActivity.class);
            // toArray yields an Object[], which can travel as a Serializable extra; the receiver
            // casts each element back to TableRow.
            intent.putExtra("edi_adapter", result != null ? result.toArray() : new Object[0]);
            intent.putExtra("edi_profile_id", profileId);
            intent.putExtra("transmit_type", transmitType);
            startActivity(intent);
        }
    }

    class TransmitDataAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Filled in onPreExecute on the UI thread and read later in doInBackground.
         */
        final StringBuffer queryString = new StringBuffer();

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(EdiTransmitActivity.this, "", "Transmitting batches", true);

            pb.setVisibility(View.VISIBLE);

            Bundle b = getIntent().getExtras();
            // The profile id comes from the extras set by the search task, not from a lookup
            // choice made on this instance.
            String partnerId = b.getString("edi_profile_id");

            queryString.append( "profileId=" + partnerId );

            // The adapter keeps each row's check, also for rows scrolled off screen.
            for (int x=0; x < adapter.getCount(); x++){
                if (adapter.checkedPositions.contains(x)) {
                    TableRow row = (TableRow) adapter.getItem(x);
                    // Each checked row adds &batchInfo=id:customer_id, so with rows 0 and 2
                    // checked the string reads
                    // profileId=P&batchInfo=id0:cust0&batchInfo=id2:cust2.
                    queryString.append( "&" + "batchInfo" + "=" + row.get("id") + ":" + row.getString("customer_id"));
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (Looper.myLooper() == null) Looper.prepare();

            String response = new String();

            try {
                String selectedUrl = "";
                // A type other than S or B leaves the path empty, so the request goes to the bare
                // query string.
                String specificTransmitType = intent.getStringExtra("transmit_type");

                if ("S".equals(specificTransmitType))
                    selectedUrl = "/ediStatus/transmitBatches?";
                else if ("B".equals(specificTransmitType))
                    selectedUrl = "/ediBilling/transmitBatches?";

                // The batches travel in the URL query, and the body argument is null.
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(), selectedUrl + queryString.toString(), null);

                if(!request.isBodyEmpty()){
                    response = request.body();
                    final String result = response;

                    // The reply dialog is posted to the main thread after 100 ms; its OK button
                    // closes the activity, while backing out of the dialog leaves the list open.
                    toastHandler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(EdiTransmitActivity.this).setMessage(result).
                                            setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                                }
                            }, 100);
                }

            } catch (Exception ex) {
                // Any failure while building or sending the request is logged and shown as a toast
                // on the UI thread, and the method then returns whatever response held.
                Log.e(Util.getTag(getApplicationContext()), "Unable send batches for retransmission");
                toastHandler.post(() -> Toast.makeText(EdiTransmitActivity.this, "Unable to send batches.", Toast.LENGTH_LONG).show());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String data) {
            // The null check keeps a second call from dismissing the dialog twice.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }

            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress bar when run.
     */
    class DissmissProgressRunnable implements Runnable {
        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
}
