/*
 * Shows one rapid alert, passed in the launching intent's extras under "message", as read-only
 * fields, and lets the user open the record the alert points at, confirm the alert, or mark it
 * read. onCreate fills and locks the fields. The options menu relabels or hides its parent-record
 * item based on the message's parent_row_type. Menu actions start worker threads that send PUT
 * requests to the alert message endpoints and post toasts back through mUiHandler.
 * viewParentRecord picks a target activity, path and permission check from the parent row type,
 * fetches the record, parses it with the parser getParser chooses for that path, and opens the
 * activity with the first parsed row as "data".
 */
package com.tms.android.rapidalert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequestK;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.EdiOrderParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.parsers.PayeeParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.parsers.TrailerParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.parsers.XmlParseable;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class RapidAlertActivity extends LmeUserActivity {
    /**
     * Each path is both the prefix for the parent record GET and a case label in getParser, so the
     * values must stay distinct.
     */
    public static final String CARRIER = "/payees/";
    public static final String CUSTOMER = "/customers/";
    public static final String DRIVER = "/drivers/";
    public static final String EDI = "/edi_order/";
    public static final String MOVEMENT = "/movements/";
    public static final String ORDER = "/orders/";
    public static final String TRACTOR = "/tractors/";
    public static final String TRAILER = "/trailers/";
    public static final String USER = "/users/";

    /**
     * Passed with the layout to the base class's setContentView.
     */
    public final String functionalArea = "R";

    @BindView(R.id.alertDescription)
    CustomEdit editAlertDescription;

    @BindView(R.id.enteredBy)
    CustomEdit editEnteredBy;

    @BindView(R.id.createdDate)
    CustomDateEdit editCreatedDate;

    @BindView(R.id.isRead)
    YesNoToggle isRead;

    @BindView(R.id.isNotRead)
    YesNoToggle isNotRead;

    @BindView(R.id.isConfirmed)
    YesNoToggle isConfirmed;

    @BindView(R.id.isNotConfirmed)
    YesNoToggle isNotConfirmed;

    @BindView(R.id.alertText)
    CustomEdit editMesssage;

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from the
     * worker threads below run on the UI thread.
     */
    private Handler mUiHandler = new Handler();
    /**
     * The alert row from the intent; set in onCreate and read again by viewParentRecord's worker
     * to mark the alert read.
     */
    private TableRow mMessage;
    /**
     * Given an empty message when the parent record cannot be parsed or opened.
     */
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Shared by every GET and PUT issued from this screen.
     */
    private TmsHttpRequestK tms = new TmsHttpRequestK();


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_rapid_alert, false, functionalArea);

        ButterKnife.bind(this);

        // Requires the launching intent to carry extras; if the bundle is missing, getExtras
        // returns null and this line throws.
        mMessage = (TableRow) getIntent().getExtras().getSerializable("message");
        RowUsers enteredByUser = null;
        // The entering user is stored as a child row of the message under "enteredByUser".
        if (mMessage != null)
            enteredByUser = (RowUsers) mMessage.getChildRows().get("enteredByUser");

        // Each yes/no pair is linked in both directions, and only the yes side of each pair is set
        // below.
        isRead.addCompanionToggle(isNotRead);
        isNotRead.addCompanionToggle(isRead);
        isConfirmed.addCompanionToggle(isNotConfirmed);
        isNotConfirmed.addCompanionToggle(isConfirmed);

        editAlertDescription.setText(mMessage.getString("alert_id"));
        editCreatedDate.setText(mMessage.getDateTimeAsString("created_date"));
        isRead.setChecked(mMessage.getBoolean("is_read"));
        isConfirmed.setChecked(mMessage.getBoolean("is_confirmed"));
        editMesssage.setText(mMessage.getString("msg"));

        // All fields are display-only and the toggles are disabled, so the read state changes on
        // screen only through the parent-record menu action.
        editAlertDescription.setDisplayMode();
        editEnteredBy.setDisplayMode();
        editCreatedDate.setDisplayMode();
        isRead.setEnabled(false);
        isNotRead.setEnabled(false);
        isConfirmed.setEnabled(false);
        isNotConfirmed.setEnabled(false);

        // A final copy is needed because the anonymous click listener below can capture only final
        // locals.
        final RowUsers user = enteredByUser;
        // The name and link are set only when an entering user id exists; the child row is then
        // cast and read without a null check, and the name defaults to an empty string.
        if (!Util.isEmptyString(mMessage.getString("entered_by_userid"))) {
            editEnteredBy.setText(((RowUsers) mMessage.getChildRows().get("enteredByUser")).getString("name", ""));
            // The name becomes a link to the user screen only when the user may open the user
            // entry screen; otherwise it is shown as plain text.
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                editEnteredBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), UserActivity.class);
                        // Passed under "data", the same extra key that viewParentRecord uses for
                        // fetched records.
                        intent.putExtra("data", user);

                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.rapid_alert, menu);

        // Reads the message from the intent again rather than from mMessage; returning false keeps
        // the menu from being shown.
        TableRow message = (TableRow) getIntent().getExtras().getSerializable("message");
        if (message == null)
            return false;

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // For example, "driver_id" gives "Driver" and the item reads "View Driver"; an empty
            // or unknown type gives null and the item is hidden.
            String payloadName = getPayloadName(message.getString("parent_row_type"));
            if (item.getItemId() == com.tms.android.R.id.menu_parent_record) {
                if (!Util.isEmptyString(payloadName))
                    menu.getItem(i).setTitle("View " + payloadName);
                else
                    menu.getItem(i).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TableRow message = (TableRow) getIntent().getExtras().getSerializable("message");
        if (message == null)
            return false;

        // The alert's own id, used by the read and confirm calls; the parent record uses
        // parent_row_id instead.
        final String id = message.getString("id");

        switch (item.getItemId()) {
            case com.tms.android.R.id.menu_parent_record:
                // This thread calls markAlertRead, which starts its own thread for the PUT.
                Thread readThread =  new Thread() {
                    @Override public void run() {
                        Looper.prepare();
                        try {
                            markAlertRead(id);
                        } catch (Exception e) {
                            Log.e("LoadMaster", "Unable to mark record read.");
                        }
                    }
                };
                readThread.start();
                // The stored row and the toggle are marked read right away, before the request
                // finishes.
                message.put("is_read","Y");
                isRead.setChecked(true); //make the screen reflect the message has now been marked as read

                // Show the parent record
                String parentRowType = message.getString("parent_row_type");
                String parentRowId = message.getString("parent_row_id");
                viewParentRecord(parentRowType, parentRowId);
                break;
            // The confirm toast shows the HTTP status message, while markAlertRead shows the
            // response body.
            case com.tms.android.R.id.menu_rapid_alert_confirm:
                confirmAlert(id);
                break;
            case com.tms.android.R.id.menu_rapid_alert_read:
                markAlertRead(id);
                break;
        }
        return true;
    }

    /**
     * Sends a PUT to /alerts/messages/{id}/confirm on a worker thread and posts the status message
     * to the UI thread as a toast; a failure is only logged.
     */
    private void confirmAlert(final String id) {
        Thread thread = new Thread() {
            @Override public void run() {
                Looper.prepare();
                String encoded;
                try {
                    // For example, an id of "A 1" is encoded as "A+1". If encoding throws, the raw
                    // id is used.
                    encoded = URLEncoder.encode(id, "UTF-8");
                } catch (Exception e) {
                    encoded = id;
                }
                try {
                    HttpRequest request = tms.putBlocking(getApplicationContext(), "/alerts/messages/" + encoded + "/confirm", null);

                    final String message = request.message();
                    mUiHandler.post(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to confirm RapidAlert", e);
                }
            }
        };
        thread.start();
    }

    /**
     * Sends the same read PUT as markAlertRead, but with no toast and no Looper.prepare; called
     * after a parent record has been parsed.
     */
    private void markAlertReadInBackgroud(final String id) {
        Thread thread = new Thread() {
            @Override public void run() {
                String encoded;
                try {
                    encoded = URLEncoder.encode(id, "UTF-8");
                } catch (Exception e) {
                    encoded = id;
                }
                try {
                    tms.putBlocking(getApplicationContext(), "/alerts/messages/" + encoded + "/read", null);
                } catch (Exception e) {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to mark RapidAlert as read", e);
                }
            }
        };
        thread.start();
    }

    /**
     * Sends a PUT to /alerts/messages/{id}/read on a worker thread and toasts the response body on
     * the UI thread; a failure is only logged.
     */
    private void markAlertRead(final String id) {
        Thread thread = new Thread() {
            @Override public void run() {
                Looper.prepare();
                try {
                    String encoded;
                    try {
                        encoded = URLEncoder.encode(id, "UTF-8");
                    } catch (Exception e) {
                        encoded = id;
                    }

                    HttpRequest request = tms.putBlocking(getApplicationContext(), "/alerts/messages/" + encoded + "/read", null);

                    final String message = request.body();
                    mUiHandler.post(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to mark RapidAlert read", e);
                }
            }
        };
        thread.start();
    }


    // Tells the user they lack permission for the requested screen.
    private void showPermissionsNotAllowedToast(String screenFriendlyName) {
        // For example, "order" gives "You do not have permissions to access the order screen."
        Toast.makeText(getApplicationContext(), "You do not have permissions to access the " + screenFriendlyName + " screen.", Toast.LENGTH_SHORT).show();
    }

    //Does the real work of determining what type of parent record view has been requested and issues the restful call
    private void viewParentRecord(final String parentRowType, String parentRowId) {
        // Each branch below sets the target activity and the path prefix together, and returns
        // with a toast before any request if the permission check fails.
        final Intent intent = new Intent();
        String parentRowUri = null;

        // The match ignores case, so "ORDER_ID" also opens the order screen.
        if (parentRowType.equalsIgnoreCase("order_id")) {
            intent.setClass(getApplicationContext(), OrderActivity.class);
            parentRowUri = ORDER;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
                showPermissionsNotAllowedToast("order");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("movement_id")) {
            intent.setClass(getApplicationContext(), MovementActivity.class);
            parentRowUri = MOVEMENT;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                showPermissionsNotAllowedToast("movement");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("driver_id")) {
            intent.setClass(getApplicationContext(), DriverActivity.class);
            parentRowUri = DRIVER;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                showPermissionsNotAllowedToast("driver");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("trailer_id")) {
            intent.setClass(getApplicationContext(), TrailerActivity.class);
            parentRowUri = TRAILER;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
                showPermissionsNotAllowedToast("trailer");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("tractor_id")) {
            intent.setClass(getApplicationContext(), TractorActivity.class);
            parentRowUri = TRACTOR;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
                showPermissionsNotAllowedToast("tractor");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("drs_payee_id")) {
            intent.setClass(getApplicationContext(), CarrierActivity.class);
            parentRowUri = CARRIER;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee")) {
                showPermissionsNotAllowedToast("carrier");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("customer_id")) {
            intent.setClass(getApplicationContext(), CustomerActivity.class);
            parentRowUri = CUSTOMER;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
                showPermissionsNotAllowedToast("customer");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("users_id")) {
            intent.setClass(getApplicationContext(), UserActivity.class);
            parentRowUri = USER;
            if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
                showPermissionsNotAllowedToast("user");
                return;
            }
        }
        else if (parentRowType.equalsIgnoreCase("edi_order_id")) {
            intent.setClass(getApplicationContext(), EdiOrderActivity.class);
            parentRowUri = EDI;
            // Load tenders need both the hasEDI setting and permission for the EDI order screen.
            if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder")) {
                showPermissionsNotAllowedToast("load tender");
                return;
            }
        }

        // If encoding throws, parentRowId keeps its raw value.
        try {
            parentRowId = URLEncoder.encode(parentRowId, "UTF-8");
        } catch (Exception e) {
            //Unable to encode ID
        }

        // Asks the server to include the record's comments and contacts.
        HashMap<String, String> params = new HashMap<>();
        params.put("includeComments", "true");
        params.put("includeContacts", "true");
        // For example, ORDER with id "1001" requests "/orders/1001" with both flags as parameters.
        final HttpRequest request =  tms.getBlocking(getApplicationContext(), parentRowUri + parentRowId, params);
        final XmlParseable parser = getParser(parentRowUri);

        // The progress bar comes from the base class and stays visible until the worker posts
        // GONE.
        mProgressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // If the body is empty or there is no parser, nothing is opened and no error
                    // is signalled; only the progress bar is hidden.
                    if (!request.isBodyEmpty() && parser != null) {
                        List<?> records = parser.parseDataSet(request.body());
                        // Only the first parsed row is passed; an empty list throws here and ends
                        // in the catch, which signals mEmptyListHandler.
                        intent.putExtra("data", (Serializable) records.get(0));

                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                        // The alert is marked read only after its parent record has parsed, using
                        // the id from mMessage.
                        markAlertReadInBackgroud(mMessage.getString("id"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.d(Util.getTag(getApplicationContext()), "Unable to display the rapid alert's parent record.");
                    mEmptyListHandler.sendEmptyMessage(0);
                }

                // Hides the progress bar on every outcome; on success, GONE is posted twice.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Matches on the exact path constants, so a path not listed here gives null and the record is
     * not shown.
     */
    private XmlParseable getParser(String parentRowUri)
    {
        switch (parentRowUri) {
            case ORDER:
                return new OrderParser(OrderParser.ORDER_DETAIL);
            case MOVEMENT:
                return new MovementParser(MovementParser.MOVEMENT_DETAIL);
            case DRIVER:
                return new DriverParser(DriverParser.DRIVER_DETAIL);
            case TRACTOR:
                return new TractorParser(TractorParser.TRACTOR_DETAIL);
            case TRAILER:
                return new TrailerParser(TrailerParser.TRAILER_DETAIL);
            case CARRIER:
                return new PayeeParser(PayeeParser.CARRIER_DETAIL);
            case CUSTOMER:
                return new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
            case USER:
                return new UserParser(UserParser.USER_DETAIL);
            case EDI:
                return new EdiOrderParser(EdiOrderParser.EDI_ORDER_DETAIL);
            default:
                Log.e(Util.getTag(getApplicationContext()), "Unable to determine which parser is needed.");
                return null;
        }
    }

    /**
     * Maps a parent row type to the label used in the menu title, matching case-insensitively the
     * same types that viewParentRecord handles; it returns null for an empty or unlisted type, so
     * the two lists must be kept in step.
     */
    private String getPayloadName(String parentRowType)
    {
        if (!Util.isEmptyString(parentRowType))
        {
            String name = null;
            if (parentRowType.equalsIgnoreCase("order_id"))
                name = "Order";
            else if (parentRowType.equalsIgnoreCase("movement_id"))
                name = "Movement";
            else if (parentRowType.equalsIgnoreCase("driver_id"))
                name = "Driver";
            else if (parentRowType.equalsIgnoreCase("trailer_id"))
                name = "Trailer";
            else if (parentRowType.equalsIgnoreCase("tractor_id"))
                name = "Tractor";
            else if (parentRowType.equalsIgnoreCase("drs_payee_id"))
                name = "Carrier";
            else if (parentRowType.equalsIgnoreCase("customer_id"))
                name = "Customer";
            else if (parentRowType.equalsIgnoreCase("users_id"))
                name = "User";
            else if (parentRowType.equalsIgnoreCase("edi_order_id"))
                name = "Tender";

            return name;
        }
        else
        {
            return null;
        }
    }
}
