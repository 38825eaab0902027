/*
 * Shows one callin record read-only. It reads the RowCallin passed in the launching intent, fills
 * the bound fields, hides either the tractor and driver rows or the carrier row, and then switches
 * every CustomEdit under the main layout to display mode. Tapping the tractor, driver, carrier,
 * order or movement field, or the entered-by field when a user row is attached, shows a progress
 * dialog and fetches that record's detail on a new thread through TmsHttpRequest. The thread
 * parses the reply and posts a Runnable to the shared static handler, which opens the matching
 * detail activity with the first parsed row. Every fetch ends by posting dismissPDRunnable, which
 * closes whichever dialog mProgressDialog holds when it runs.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCallin;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.parsers.PayeeParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class CallinViewActivity extends LmeUserActivity {
    /**
     * Root of the form. Rows are hidden inside it by tag, and disableForm walks it recursively.
     */
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;
    @BindView(com.tms.android.mcleod2015.R.id.tractorId) CustomEdit editTractorId;
    @BindView(com.tms.android.mcleod2015.R.id.driverId) CustomEdit editDriverId;
    @BindView(R.id.carrierId) CustomEdit editCarrierId;

    @BindView(R.id.currentLocation) CustomEdit editCurrentLocation;
    @BindView(R.id.returnTemp) CustomEdit editReturnTemp;
    @BindView(R.id.setPointTemp) CustomEdit editSetPointTemp;
    @BindView(R.id.callDate) CustomDateEdit editCallDate;
    @BindView(com.tms.android.mcleod2015.R.id.enteredBy) CustomEdit editEnteredBy;

    @BindView(com.tms.android.mcleod2015.R.id.orderId) CustomEdit editOrderId;
    @BindView(R.id.moveId) CustomEdit editMoveId;
    @BindView(R.id.moveStatus) CustomEdit editMoveStatus;
    @BindView(R.id.distanceToNextStop) CustomEdit editDistanceToNextStop;
    @BindView(R.id.newEta) CustomDateEdit editNewEta;

    @BindView(R.id.remarks) CustomEdit editRemarks;

    /**
     * Passed to the three-argument setContentView of the base activity.
     */
    public final String functionalArea = "D";

    /**
     * Shared by all six click handlers. Each tap replaces it with a new dialog, so the dismiss
     * runnable acts on the most recently shown one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Always posted through sHandler, so the dismiss runs on the main thread whatever thread
     * finished the fetch.
     */
    private Runnable dismissPDRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    };

    /**
     * Static, so it is shared by every instance. It is created once, in onCreate on the main
     * thread, which binds it to the main Looper and makes posted runnables safe for UI work.
     */
    static Handler sHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callin, false, functionalArea);
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view, which only holds them once the layout is set.
        ButterKnife.bind(this);

        if (sHandler == null) {
            sHandler = new Handler();
        }

        // The intent is expected to carry extras holding a RowCallin under "callin". If that entry
        // is absent, no field is filled and no click handler is attached, but disableForm still
        // runs.
        final RowCallin callin = (RowCallin)this.getIntent().getExtras().getSerializable("callin");

        if (callin != null) {
            setTitle("Callin at " + callin.getDateTimeAsString("call_date_time"));

            //Fill in the screen
            //Top line of information
            if (callin.getTractor() != null) {
                // The presence test uses the tractor child row, but the text shown is the raw
                // tractor_id column.
                editTractorId.setText(callin.getString("tractor_id"));
            }
            else {
                editTractorId.setText(" ");
            }

            // Shown as "id - full name", e.g. "D42 - Jane Roe".
            if (callin.getDriver() != null) {
                editDriverId.setText(callin.getDriver().getId() + " - " + callin.getDriver().getFullName());
            }
            else {
                editDriverId.setText(" ");
            }

            // A carrier child row means the tractor and driver rows are hidden, otherwise the
            // carrier row is hidden, so only one of the two is visible. Each row is found by its
            // edit's tag, so those views need a tag set in the layout.
            if (callin.getChildRows().get("carrier") != null) {
                editCarrierId.setText(callin.getChildRows().get("carrier").toString());
                LmeUtil.setRowHidden(mViewGroup, editTractorId.getTag().toString());
                LmeUtil.setRowHidden(mViewGroup, editDriverId.getTag().toString());
            }
            else {
                LmeUtil.setRowHidden(mViewGroup, editCarrierId.getTag().toString());
            }

            //Current location
            editCurrentLocation.setText(callin.getCityStateZip());

            //Temperature
            if (!Util.isEmptyString(callin.getString("temperature"))) {
                // Only non-empty values are written, so the layout's default text stays otherwise.
                editReturnTemp.setText(callin.getString("temperature"));
            }

            if (!Util.isEmptyString(callin.getString("setpoint_temp"))) {
                editSetPointTemp.setText(callin.getString("setpoint_temp"));
            }

            //Date stuff
            if (callin.getDate("call_date_time") != null) {
                editCallDate.setText(callin.getDateTimeAsString("call_date_time"));
            }

            //Entered by
            final RowUsers enteredByUser = callin.getEnteredByUser();
            if (enteredByUser != null) {
                editEnteredBy.setText(enteredByUser.getString("id") + " - " + enteredByUser.getString("name"));
            }
            else {
                // Without a linked user row, the raw entered_by value is shown instead of "id -
                // name".
                if (!Util.isEmptyString(callin.getString("entered_by"))) {
                    editEnteredBy.setText(callin.getString("entered_by"));
                }
            }

            //Remarks
            editRemarks.setText(callin.getString("remark"));

            //Receiver/movement information
            editOrderId.setText(callin.getString("order_id"));
            editMoveId.setText(callin.getString("movement_id"));
            // The leading double underscore is part of the column key read from the row.
            editMoveStatus.setText(callin.getString("__movementStatusDescr"));

            if (callin.getDecimal("miles2consignee") != null) {
                // %f always prints six decimals in the device locale, e.g. 12.5 becomes
                // "12.500000", or "12,500000" in a comma-decimal locale.
                editDistanceToNextStop.setText(String.format(Locale.getDefault(), "%f", callin.getDecimal("miles2consignee")));
            }

            if (callin.getDate("new_eta") != null) {
                editNewEta.setText(callin.getDateTimeAsString("new_eta"));
            }

            if (enteredByUser != null) {
                // Only attached when a user row exists. The lookup below still uses the raw
                // entered_by column as the path key.
                editEnteredBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is indeterminate, and the title is empty.
                        mProgressDialog = ProgressDialog.show(CallinViewActivity.this,
                                "",
                                "Searching",
                                true);
                        // The network call runs off the main thread. The result comes back only
                        // through sHandler.
                        new Thread() {
                            public void run() {
                                Looper.prepare();

                                try {
                                    // The key is URL-encoded as UTF-8 before being appended to
                                    // "/users/".
                                    HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                                            "/users/" + URLEncoder.encode(callin.getString("entered_by"), "UTF-8"),
                                            null);

                                    // An empty body skips navigation. The finally block still
                                    // dismisses the dialog.
                                    if (!req.isBodyEmpty()) {
                                        // Only the first parsed row is forwarded, as the "data"
                                        // extra.
                                        final List ary = (new UserParser(UserParser.USER_DETAIL)).parseDataSet(req.body());
                                        // Posted to the main-thread handler because starting an
                                        // activity happens on the UI thread. It is queued before
                                        // the dismiss posted in finally, so it runs first.
                                        sHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent myIntent = new Intent();
                                                myIntent.setClass(getApplicationContext(), UserActivity.class);
                                                myIntent.putExtra("data", (Serializable)ary.get(0));
                                                startActivity(myIntent);
                                            }
                                        });
                                    }

                                }
                                catch (Exception ioe) {
                                    // Any failure (encoding, network or parsing) is only logged.
                                    // The user sees the dialog close and nothing else.
                                    Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                                }
                                finally {
                                    // Runs on every path, so the dialog is dismissed whether the
                                    // fetch succeeded, returned nothing or threw.
                                    sHandler.post(dismissPDRunnable);
                                }
                            }
                        }.start();
                    }
                });
            }

            //Click handlers for each of the fields if necessary
            //Tractor
            editTractorId.setOnClickListener(new View.OnClickListener() {
                // Same flow as the entered-by lookup, against "/tractors/" with the URL-encoded
                // tractor_id, opening TractorActivity.
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,
                            "",
                            "Searching",
                            true);
                    new Thread() {
                        public void run() {
                            Looper.prepare();

                            try {
                                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                                        "/tractors/" + URLEncoder.encode(callin.getString("tractor_id"), "UTF-8"),
                                        null);

                                if (!req.isBodyEmpty()) {
                                    final List ary = (new TractorParser(TractorParser.TRACTOR_DETAIL)).parseDataSet(req.body());
                                    sHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent myIntent = new Intent();
                                            myIntent.setClass(getApplicationContext(), TractorActivity.class);
                                            myIntent.putExtra("data", (Serializable)ary.get(0));
                                            startActivity(myIntent);
                                        }
                                    });
                                }

                            }
                            catch (Exception ioe) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            }
                            finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    }.start();
                }
            });

            //Driver
            editDriverId.setOnClickListener(new View.OnClickListener() {
                // Same flow, against "/drivers/" plus driver_id, opening DriverActivity. Here the
                // id is concatenated directly, without URLEncoder.
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,
                            "",
                            "Searching",
                            true);
                    new Thread() {
                        public void run() {
                            Looper.prepare();

                            try {
                                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                                        "/drivers/" + callin.getString("driver_id"),
                                        null);

                                if (!req.isBodyEmpty()) {
                                    final List ary = (new DriverParser(DriverParser.DRIVER_DETAIL, "")).parseDataSet(req.body());
                                    sHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent myIntent = new Intent();
                                            myIntent.setClass(getApplicationContext(), DriverActivity.class);
                                            myIntent.putExtra("data", (Serializable)ary.get(0));
                                            startActivity(myIntent);
                                        }
                                    });
                                }

                            }
                            catch (Exception ioe) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            }
                            finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    }.start();
                }
            });

            //Carrier
            editCarrierId.setOnClickListener(new View.OnClickListener() {
                // Same flow, keyed by payee_id under "/payees/". The result is parsed as carrier
                // detail and opens CarrierActivity.
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,
                            "",
                            "Searching",
                            true);
                    new Thread() {
                        public void run() {
                            Looper.prepare();

                            try {
                                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                                        "/payees/" + URLEncoder.encode(callin.getString("payee_id"), "UTF-8"),
                                        null);

                                if (!req.isBodyEmpty()) {
                                    final List ary = (new PayeeParser(PayeeParser.CARRIER_DETAIL)).parseDataSet(req.body());
                                    sHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent myIntent = new Intent();
                                            myIntent.setClass(getApplicationContext(), CarrierActivity.class);
                                            myIntent.putExtra("data", (Serializable)ary.get(0));
                                            startActivity(myIntent);
                                        }
                                    });
                                }

                            }
                            catch (Exception ioe) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            }
                            finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    }.start();
                }
            });

            //Order
            editOrderId.setOnClickListener(new View.OnClickListener() {
                // Same flow, against "/orders/" plus order_id, opening OrderActivity.
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,
                            "",
                            "Searching",
                            true);
                    new Thread() {
                        public void run() {
                            Looper.prepare();

                            try {
                                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                                        "/orders/" + callin.getString("order_id"),
                                        null);

                                if (!req.isBodyEmpty()) {
                                    final List ary = (new OrderParser(OrderParser.ORDER_DETAIL)).parseDataSet(req.body());
                                    sHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent myIntent = new Intent();
                                            myIntent.setClass(getApplicationContext(), OrderActivity.class);
                                            myIntent.putExtra("data", (Serializable)ary.get(0));
                                            startActivity(myIntent);
                                        }
                                    });
                                }

                            }
                            catch (Exception ioe) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            }
                            finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    }.start();
                }
            });

            //Movement
            editMoveId.setOnClickListener(new View.OnClickListener() {
                // Same flow, against "/movements/" plus movement_id, opening MovementActivity.
                @Override
                public void onClick(View v) {
                    mProgressDialog = ProgressDialog.show(CallinViewActivity.this,
                            "",
                            "Searching",
                            true);
                    new Thread() {
                        public void run() {
                            Looper.prepare();

                            try {
                                HttpRequest req = TmsHttpRequest.get(getApplicationContext(),
                                        "/movements/" + callin.getString("movement_id"),
                                        null);

                                if (!req.isBodyEmpty()) {
                                    final List ary = (new MovementParser(MovementParser.MOVEMENT_DETAIL)).parseDataSet(req.body());
                                    sHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent myIntent = new Intent();
                                            myIntent.setClass(getApplicationContext(), MovementActivity.class);
                                            myIntent.putExtra("data", (Serializable)ary.get(0));
                                            startActivity(myIntent);
                                        }
                                    });
                                }

                            }
                            catch (Exception ioe) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                            }
                            finally {
                                sHandler.post(dismissPDRunnable);
                            }
                        }
                    }.start();
                }
            });
        }

        // Runs after the listeners are attached, whether or not a callin was supplied, so the
        // screen is always read-only. Taps still reach the click handlers.
        disableForm(mViewGroup);
    }

    /**
     * Depth-first walk that puts every CustomEdit under vg into display mode. A child that is both
     * a CustomEdit and a ViewGroup is switched and then descended into. Empty groups are skipped.
     */
    private void disableForm(ViewGroup vg) {
        // The child count is read once, on the assumption that setDisplayMode does not add or
        // remove children of vg.
        int subViewCount = vg.getChildCount();

        for (int i=0;i<subViewCount;i++) {
            if (vg.getChildAt(i) instanceof CustomEdit) {
                ((CustomEdit)(vg.getChildAt(i))).setDisplayMode();
            }

            if (vg.getChildAt(i) instanceof ViewGroup) {
                //Dig deeper, otherwise just move on
                if (((ViewGroup)vg.getChildAt(i)).getChildCount() > 0) {
                    disableForm((ViewGroup)vg.getChildAt(i));
                }
            }
        }
    }
}
