/*
 * Shows and edits the customer-side fields of one order: the shipper (first stop), the consignee
 * (last stop), the commodity, the hazmat flag and code, the bill of lading, the consignee
 * reference, and the order dates. On create it copies the host activity's MODE into the static
 * MODE field and then branches into search (3), display (2) or edit (0) setup. Display setup
 * reloads the shared static CustomerOrderActivity.sRowOrders from the intent's "data" extra and
 * fills every field from it. In edit mode, focus-loss listeners and thumb selections write changes
 * back into that same static order, put it back into the intent and refresh the host's stops list.
 * Location and commodity lookups run off the main thread, through AsyncTasks or a plain thread,
 * and hand their results back to the UI thread; dataHasErrors validates the stops before a save.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowLocation;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.ThumbParser;
import com.tms.android.thumb.OnThumbValueSelectionListener;
import com.tms.android.thumb.Thumb;
import com.tms.android.thumb.ThumbEnum;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance is shared through getInstance, and all order data lives in the host's static
 * sRowOrders rather than in this fragment. Several bound views carry a tag that is used as the
 * column name when reading from or writing to the order.
 */
public class OrderCustomerFragment extends Fragment {
    /**
     * ButterKnife fills these fields in onCreateView. For the order id, status, BOL, consignee
     * reference, hazmat code, hazmat toggle and ordered date, the view's tag doubles as the order
     * column key.
     */
    @BindView(R.id.id)                                                          CustomEdit editOrderId;
    @BindView(R.id.status)                                                      Spinner spinStatus;
    
    /**
     * The shipper block mirrors stop 0 of the order's stops list.
     */
    @BindView(R.id.shipperId)                                                   CustomThumbEdit editShipperId;
    @BindView(R.id.shipperName)                                                 CustomEdit editShipperName;
    @BindView(R.id.shipperAddress)                                              GeocodedEdit editShipperAddress;
    @BindView(R.id.shipperCsz)                                                  CustomCityEdit editShipperCsz;
    @BindView(R.id.shipperZone)                                                 CustomEdit editShipperZone;
    @BindView(R.id.shipperContactName)                                          CustomEdit editShipperContactName;
    @BindView(R.id.shipperContactPhone)                                         PhoneNumberEdit editShipperContactPhone;
    @BindView(R.id.scheduledShipEarly)                                          CustomDateEdit editScheduledShipEarly;
    @BindView(R.id.scheduledShipLate)                                           CustomDateEdit editScheduledShipLate;
    @BindView(R.id.actualShipDate)                                              CustomDateEdit editActualShipDate;
    
    /**
     * The consignee block mirrors the last stop, at index size() - 1 of the stops list.
     */
    @BindView(R.id.consigneeId)                                                 CustomThumbEdit editConsigneeId;
    @BindView(R.id.consigneeName)                                               CustomEdit editConsigneeName;
    @BindView(R.id.consigneeAddress)                                            GeocodedEdit editConsigneeAddress;
    @BindView(R.id.consigneeCsz)                                                CustomCityEdit editConsigneeCsz;
    @BindView(R.id.consigneeZone)                                               CustomEdit editConsigneeZone;
    @BindView(R.id.consigneeContactName)                                        CustomEdit editConsigneeContactName;
    @BindView(R.id.consigneeContactPhone)                                       PhoneNumberEdit editConsigneeContactPhone;
    @BindView(R.id.scheduledDelEarly)                                           CustomDateEdit editScheduledDelEarly;
    @BindView(R.id.scheduledDelLate)                                            CustomDateEdit editScheduledDelLate;
    @BindView(R.id.actualDelDate)                                               CustomDateEdit editActualDelDate;
    @BindView(com.tms.android.mcleod2015.R.id.enteredBy)                        CustomEdit editEnteredByUser;
    @BindView(com.tms.android.mcleod2015.R.id.commodity)                        CustomThumbEdit editCommodity;
    @BindView(R.id.commodityDescr)                                              CustomEdit editCommodityDescr;
    /**
     * The yes and no toggles are linked as companions in setupToggles. Both listeners record
     * isHazmat's state into the order.
     */
    @BindView(R.id.isHazmat)                                                    YesNoToggle isHazmat;
    @BindView(R.id.isNotHazmat)                                                 YesNoToggle isNotHazmat;
    @BindView(R.id.hazmatCode)                                                  CustomThumbEdit editHazmatCode;
    @BindView(R.id.blnum)                                                       CustomEdit editBOL;
    @BindView(R.id.consigneeRefno)                                              CustomEdit editConsigneeRef;
    @BindView(R.id.orderedDate)                                                 CustomDateEdit editOrderedDate;
    
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    RelativeLayout mRelativeLayout;

    /**
     * Holds the binding returned by ButterKnife.bind, and onDestroy releases it.
     */
    Unbinder unbinder;

    /**
     * A Handler built with no Looper argument posts to the Looper of the thread that constructs
     * it. launchLocationActivity's worker thread uses it to run dialog and activity calls back on
     * that thread.
     */
    private Handler mUiHandler = new Handler();

    private Activity mParentActivity;
    private Intent mIntent;

    /**
     * Set in setupDisplay and read later by the entered-by click listener.
     */
    private RowUsers mEnteredUser;
    private RowUsers mOpsUser;

    /**
     * Both stops are assigned only in setupDisplay, and setupEdit's MODE 1 branch reads their
     * status.
     */
    private RowStop mShipper;
    /**
     * These hold the last schedule dates pushed into the stops, and the schedule focus listeners
     * compare against them. They start as null.
     */
    private Date mOldSchedShipEarly;
    private Date mOldSchedDelEarly;
    private Date mOldSchedShipLate;
    private Date mOldSchedDelLate;
    private RowStop mConsignee;

    /**
     * Last commodity id that was looked up or applied. Leaving the commodity field with a matching
     * id, ignoring case, skips another lookup.
     */
    private String mOldCommodityId;
    /**
     * The last shipper and consignee ids seen by the id focus listeners and the update tasks
     * decide whether a new lookup or a clear is needed.
     */
    private String mOldShipperId;
    private String mOldConsigneeId;
    /**
     * These are the last values written into the stops, checked with Util.hasChanged so that
     * unchanged fields do not rewrite the order or refresh the stops list.
     */
    private String mOldShipperName;
    private String mOldShipperAddress;
    private String mOldShipperContactName;
    private String mOldShipperContactPhone;
    private String mOldConsName;
    private String mOldConsContactName;
    private String mOldConsContactPhone;
    private String mOldConsAddress;

    /**
     * Static, so every instance sees one value. It is copied from the host activity's MODE in
     * onCreateView and setFieldsEnabled, and is read by the thumb listeners, setupEdit,
     * setupDisplay, dataHasErrors and onResume.
     */
    static int MODE;
    /**
     * True only when the hosting activity is an EdiOrderActivity. It picks the source of MODE, the
     * titles, and which rows are hidden.
     */
    private boolean mCalledFromEdi;

    /**
     * One dialog field is shared by every lookup, so starting a second lookup replaces the
     * reference the first one will dismiss.
     */
    private ProgressDialog mProgressDialog;

    /**
     * One DateInputFilter array is shared by every instance. setupSearch applies it to the actual
     * and ordered date fields.
     */
    static InputFilter[] dateFilter = { new DateInputFilter() };

    /**
     * Cached instance returned by getInstance until clearInstance resets it.
     */
    static OrderCustomerFragment sOrderCustomerFragment;

    //
    // LIFE CYCLE
    //
    public static OrderCustomerFragment getInstance() {
        // Lazily creates the fragment on first call, and later calls return that same object.
        if (sOrderCustomerFragment == null) {
            sOrderCustomerFragment = new OrderCustomerFragment();
        }
        return sOrderCustomerFragment;
    }

    /**
     * After this runs, the next getInstance call builds a fresh fragment.
     */
    public static void clearInstance() {
        sOrderCustomerFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding must happen before anything below touches the annotated fields, since they are
        // null until then.
        View v = inflater.inflate(R.layout.fragment_order_custgen, container, false);
        unbinder = ButterKnife.bind(this, v);

        mParentActivity = getActivity();
        // The launching intent is kept because setupDisplay reads the order from its "data" extra.
        mIntent = mParentActivity.getIntent();

        // The host's type is the only signal for EDI mode.
        if (mParentActivity instanceof EdiOrderActivity) {
            mCalledFromEdi = true;
        }

        if (mCalledFromEdi) {
            // When hosted by the EDI activity, the status and entered-by rows are hidden, using
            // each view's tag to find the row.
            LmeUtil.setRowHidden(mRelativeLayout, spinStatus.getTag().toString());
            LmeUtil.setRowHidden(mRelativeLayout, editEnteredByUser.getTag().toString());
        }

        // Fields are hidden by table metadata for both the orders and the stop tables before any
        // mode setup runs.
        LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "orders");
        LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "stop");


        // Set MODE
        MODE = (mCalledFromEdi) ? EdiOrderActivity.MODE : CustomerOrderActivity.MODE;

        // Thumb and toggle listeners are installed in every mode, and each listener checks MODE or
        // sRowOrders when it fires.
        setupThumbs();
        setupToggles();

        // 3 = search, 2 = display, 0 = edit
        if (MODE == 3) {
            // Search keeps the fields empty and editable. Display fills them read-only, and edit
            // enables them and attaches the write-back listeners.
            setupSearch();
        } else if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 0) {
            setupEdit();
        }

        Log.d(Util.getTag(getActivity()), "MODE=" + MODE);

        return v;
    }

    /**
     * Views are released only when the fragment itself is destroyed. The null check covers a
     * fragment whose view was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    //
    // SETUP
    //
    public RelativeLayout getLayout() {
        return mRelativeLayout;
    }

    /**
     * This re-reads MODE from the host first, so a host that changed its mode and then calls this
     * keeps the static MODE in step. It flips every bound field at once, and setupEdit then locks
     * some of them again.
     */
    public void setFieldsEnabled(boolean enable) {
        MODE = (mCalledFromEdi) ? EdiOrderActivity.MODE : CustomerOrderActivity.MODE;

        editOrderId.setEnabledMode(enable);
        spinStatus.setEnabled(enable);
        
        editShipperId.setEnabledMode(enable);
        editShipperName.setEnabledMode(enable);
        editShipperAddress.setEnabledMode(enable);
        editShipperCsz.setEnabledMode(enable);
        editShipperZone.setEnabledMode(enable);
        editShipperContactName.setEnabledMode(enable);
        editShipperContactPhone.setEnabledMode(enable);
        editScheduledShipEarly.setEnabledMode(enable);
        editScheduledShipLate.setEnabledMode(enable);
        editActualShipDate.setEnabledMode(enable);

        editConsigneeId.setEnabledMode(enable);
        editConsigneeName.setEnabledMode(enable);
        editConsigneeAddress.setEnabledMode(enable);
        editConsigneeCsz.setEnabledMode(enable);
        editConsigneeZone.setEnabledMode(enable);
        editConsigneeContactName.setEnabledMode(enable);
        editConsigneeContactPhone.setEnabledMode(enable);
        editScheduledDelEarly.setEnabledMode(enable);
        editScheduledDelLate.setEnabledMode(enable);
        editActualDelDate.setEnabledMode(enable);
        
        editEnteredByUser.setEnabledMode(enable);
        editCommodity.setEnabledMode(enable);
        editCommodityDescr.setEnabledMode(enable);
        isHazmat.setEnabled(enable);
        isNotHazmat.setEnabled(enable);
        editHazmatCode.setEnabledMode(enable);
        editBOL.setEnabledMode(enable);
        editConsigneeRef.setEnabledMode(enable);
        editOrderedDate.setEnabledMode(enable);
    }

    /**
     * Edit setup enables everything and then locks back the fields the user may not change: ids,
     * the entered-by user, actual and ordered dates, and the status spinner. It then wires the
     * write-back listeners and applies the metadata edit denies last.
     */
    void setupEdit() {
        setFieldsEnabled(Boolean.TRUE);

        // Order id, ordered date, entered-by and the actual dates are shown but cannot be edited
        // here.
        editOrderId.setDisplayMode();
        editOrderedDate.setDisplayMode();
        editEnteredByUser.setDisplayMode();
        editActualShipDate.setDisplayMode();
        editActualDelDate.setDisplayMode();

        // Status is never editable from this screen, whatever setFieldsEnabled just did.
        spinStatus.setEnabled(Boolean.FALSE);

        // Only in MODE 1, the shipper and consignee detail fields are editable only while the
        // order status is "A". Schedule windows are frozen for any stop whose own status is not
        // "A". This branch reads mShipper and mConsignee, which only setupDisplay assigns.
        if (MODE == 1) {
            if (CustomerOrderActivity.sRowOrders != null
                    && "A".equals(CustomerOrderActivity.sRowOrders.getString("status"))) {
                setShipperFieldsEditable(Boolean.TRUE);
                setConsigneeFieldsEditable(Boolean.TRUE);
            }else {
                setShipperFieldsEditable(Boolean.FALSE);
                setConsigneeFieldsEditable(Boolean.FALSE);
            }

            if (!"A".equals(mShipper.getString("status"))) {
                editScheduledShipEarly.setDisplayMode();
                editScheduledShipLate.setDisplayMode();
            }

            if (!"A".equals(mConsignee.getString("status"))) {
                editScheduledDelEarly.setDisplayMode();
                editScheduledDelLate.setDisplayMode();
            }
        }

        // On focus loss it skips the lookup when both the old and the new id are empty, or when
        // they match ignoring case. For example, with an old id of "STEEL", typing "steel"
        // matches, so no lookup runs and the text stays lowercase.
        editCommodity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (Util.isEmptyString(mOldCommodityId) && Util.isEmptyString(editCommodity.getText().toString())) {
                        return;
                    } else if (editCommodity.getText().toString().equalsIgnoreCase(mOldCommodityId)) {
                        return;
                    } else {
                        // The text is uppercased before the lookup starts, so the field shows the
                        // same form of the id that the task searches for.
                        editCommodity.setText(editCommodity.getText().toString().toUpperCase());
                        new SetCommodityDataTask().execute(editCommodity.getText().toString());
                    }
                }
            }
        });
        
        // On focus loss there are three cases. A cleared id with a previous id wipes the shipper
        // fields and stop 0. A new non-empty id that differs ignoring case starts a location
        // lookup. Otherwise nothing is fetched. For example, an old id of "ABC" with a new id of
        // "" clears, and an old id of null with a new id of "XYZ" fetches.
        editShipperId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CustomEdit shipperLocationId = (CustomEdit) v;

                    if (Util.isEmptyString(shipperLocationId.getText().toString()) && !Util.isEmptyString(mOldShipperId)) {
                        // Clear these values out
                        updateShipperFields(null);
                    } else if (!Util.isEmptyString(shipperLocationId.getText().toString())
                            && (mOldShipperId == null ||
                            !mOldShipperId.equalsIgnoreCase(shipperLocationId.getText().toString()))) {
                        new UpdateShipperFieldsTask().execute(shipperLocationId.getText().toString());
                    }

                    // The current text is recorded after the decision, so the next focus loss
                    // compares against what is in the box now.
                    mOldShipperId = shipperLocationId.getText().toString();
                    // With no location id, the shipper detail fields are reopened so a location
                    // can be typed in by hand.
                    if (Util.isEmptyString(shipperLocationId.getText().toString())) {
                        setShipperFieldsEditable(true);
                    }
                }
            }
        });

        // Mirrors the shipper id logic for the consignee, using mOldConsigneeId and the last stop.
        editConsigneeId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CustomEdit consigneeLocationId = (CustomEdit) v;

                    if (Util.isEmptyString(consigneeLocationId.getText().toString()) && !Util.isEmptyString(mOldConsigneeId)) {
                        // Clear these values out
                        updateConsigneeFields(null);
                    } else if (!Util.isEmptyString(consigneeLocationId.getText().toString())
                            && (mOldConsigneeId == null ||
                            !mOldConsigneeId.equalsIgnoreCase(consigneeLocationId.getText().toString()))) {
                        new UpdateConsigneeFieldsTask().execute(consigneeLocationId.getText().toString());
                    }

                    mOldConsigneeId = consigneeLocationId.getText().toString();
                    if (Util.isEmptyString(consigneeLocationId.getText().toString())) {
                        setConsigneeFieldsEditable(true);
                    }
                }
            }
        });
        
        //
        // OnFocusChanged Listeners
        //
        editScheduledShipEarly.setOnFocusChangeListener(new OnSchedShipEarlyFocusChangedListener());
        // Each schedule field has its own listener class, which writes to the first or last stop
        // under the early or late column.
        editScheduledShipLate.setOnFocusChangeListener(new OnSchedShipLateFocusChangedListener());
        editScheduledDelEarly.setOnFocusChangeListener(new OnSchedDelEarlyFocusChangedListener());
        editScheduledDelLate.setOnFocusChangeListener(new OnSchedDelLateFocusChangedListener());

        // This fires on both focus gain and loss, but only a value that differs from
        // mOldShipperName is written to stop 0's location_name. The order is then put back into
        // the intent and the stops list is redrawn.
        editShipperName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperName, ((CustomEdit)v).getText().toString())) {
                    mOldShipperName = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(0).setString("location_name", ((CustomEdit)v).getText().toString());
                    // Putting the order back into the intent's "data" extra means a later
                    // setupDisplay, which reloads sRowOrders from that extra, sees this edit.
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Writes a changed address into stop 0's "address" column, then refreshes the intent extra
        // and the stops list.
        editShipperAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperAddress, ((CustomEdit)v).getText().toString())) {
                    mOldShipperAddress = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(0).setString("address", ((CustomEdit)v).getText().toString());
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Writes a changed contact name into stop 0's "contact_name" column.
        editShipperContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperContactName, ((CustomEdit)v).getText().toString())) {
                    mOldShipperContactName = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(0).setString("contact_name", ((CustomEdit)v).getText().toString());
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Writes a changed phone into stop 0's "phone" column.
        editShipperContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldShipperContactPhone, ((CustomEdit)v).getText().toString())) {
                    mOldShipperContactPhone = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(0).setString("phone", ((CustomEdit)v).getText().toString());
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Consignee edits target the last stop, so the order needs at least one stop or the index
        // size() - 1 becomes -1 and the lookup fails.
        editConsigneeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsName, ((CustomEdit)v).getText().toString())) {
                    mOldConsName = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(
                            CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("location_name", ((CustomEdit)v).getText().toString());
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Writes a changed consignee address into the last stop's "address" column.
        editConsigneeAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsAddress, ((CustomEdit)v).getText().toString())) {
                    mOldConsAddress = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(
                            CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("address", ((CustomEdit)v).getText().toString());
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Writes a changed consignee contact name into the last stop's "contact_name" column.
        editConsigneeContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsContactName, ((CustomEdit)v).getText().toString())) {
                    mOldConsContactName = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(
                            CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("contact_name", ((CustomEdit)v).getText().toString());
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Writes a changed consignee phone into the last stop's "phone" column.
        editConsigneeContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Util.hasChanged(mOldConsContactPhone, ((CustomEdit)v).getText().toString())) {
                    mOldConsContactPhone = ((CustomEdit)v).getText().toString();
                    CustomerOrderActivity.sRowOrders.getStops().get(
                            CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("phone", ((CustomEdit)v).getText().toString());
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Each field gets its own listener instance so that each keeps its own oldValue.
        editHazmatCode.setOnFocusChangeListener(new EditTextFocusChangeListener());
        editBOL.setOnFocusChangeListener(new EditTextFocusChangeListener());
        editConsigneeRef.setOnFocusChangeListener(new EditTextFocusChangeListener());

        // Permissions are applied last, so a metadata edit deny overrides the enabling done above.
        setEditPermissions();
    }

    /**
     * Search setup leaves every field enabled and blank, switches phone, address and
     * city/state/zip editors to search behavior, and restricts the actual and ordered date fields
     * to DateInputFilter input.
     */
    void setupSearch() {
        setFieldsEnabled(true);

        if (mCalledFromEdi) {
            mParentActivity.setTitle("EDI Order Search");
        } else {
            mParentActivity.setTitle("Order Search");
        }

        editShipperContactPhone.setSearchMode();
        editConsigneeContactPhone.setSearchMode();
        editShipperAddress.setSearchMode();
        editShipperCsz.setSearchMode();
        editConsigneeAddress.setSearchMode();
        editConsigneeCsz.setSearchMode();

        editActualShipDate.setFilters(dateFilter);
        editActualDelDate.setFilters(dateFilter);
        editOrderedDate.setFilters(dateFilter);
    }

    /**
     * Display setup overwrites the shared static sRowOrders with the order in the intent's "data"
     * extra, splits out the shipper and consignee stops, and fills every field read-only. Some
     * fields get click-throughs to detail screens.
     */
    void setupDisplay() {
        setFieldsEnabled(false);

        if (mCalledFromEdi) {
            mParentActivity.setTitle("EDI Load Tender");
        } else {
            mParentActivity.setTitle("Order");
        }

        // The intent must carry a RowOrders under "data". Otherwise getExtras or the cast fails
        // here.
        CustomerOrderActivity.sRowOrders = (RowOrders) mIntent.getExtras().getSerializable("data");

        // Separate out shipper and consignee
        mShipper = CustomerOrderActivity.sRowOrders.getShipper();
        mConsignee = CustomerOrderActivity.sRowOrders.getConsignee();
        
        editOrderId.setText(CustomerOrderActivity.sRowOrders.getString(editOrderId.getTag().toString()));
        spinStatus.setSelection(CustomerOrderActivity.sRowOrders.getStatusIndex());

        // Shipper information
        editShipperName.setText(mShipper.getString("location_name"));
        // The name and id fields open the location screen only when the stop has a location id,
        // the metadata allows the location entry screen, and the service version is at least 5.
        if (!Util.isEmptyString(mShipper.getString("location_id"))
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                && ContextWrapper.SERVICE_VERSION >= 5) {
            editShipperName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLocationActivity(mShipper.getString("location_id"));
                }
            });
        }

        editShipperId.setText(mShipper.getString("location_id"));
        if (!Util.isEmptyString(mShipper.getString("location_id"))
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                && ContextWrapper.SERVICE_VERSION >= 5) {
            editShipperId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLocationActivity(mShipper.getString("location_id"));
                }
            });
        }
        // The stop row is handed to the address and city editors as their geocodable source.
        editShipperAddress.setText(mShipper.getAddr1());
        editShipperAddress.setGeocodable(mShipper);
        editShipperCsz.setGeocodable(mShipper);
        editShipperCsz.setCity(mShipper.getRowCity());
        editShipperZone.setText(mShipper.getString("zone_id"));
        editShipperContactName.setText(mShipper.getString("contact_name"));
        editShipperContactPhone.setText(mShipper.getString("phone"));
        // Scheduled and actual times come from the stop's date columns as formatted strings.
        editScheduledShipEarly.setText(mShipper.getDateTimeAsString("sched_arrive_early"));
        editScheduledShipLate.setText(mShipper.getDateTimeAsString("sched_arrive_late"));
        editActualShipDate.setText(mShipper.getDateTimeAsString("actual_arrival"));

        // Consignee information
        editConsigneeName.setText(mConsignee.getString("location_name"));
        if (!Util.isEmptyString(mConsignee.getString("location_id"))
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                && ContextWrapper.SERVICE_VERSION >= 5) {
            editConsigneeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLocationActivity(mConsignee.getString("location_id"));
                }
            });
        }
        editConsigneeId.setText(mConsignee.getString("location_id"));
        if (!Util.isEmptyString(mConsignee.getString("location_id"))
                && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")
                && ContextWrapper.SERVICE_VERSION >= 5) {
            editConsigneeId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLocationActivity(mConsignee.getString("location_id"));
                }
            });
        }
        editConsigneeAddress.setText(mConsignee.getAddr1());
        editConsigneeAddress.setGeocodable(mConsignee);
        editConsigneeCsz.setCity(mConsignee.getRowCity());
        editConsigneeCsz.setGeocodable(mConsignee);
        editConsigneeZone.setText(mConsignee.getString("zone_id"));
        editConsigneeContactName.setText(mConsignee.getString("contact_name"));
        editConsigneeContactPhone.setText(mConsignee.getString("phone"));
        editScheduledDelEarly.setText(mConsignee.getDateTimeAsString("sched_arrive_early"));
        editScheduledDelLate.setText(mConsignee.getDateTimeAsString("sched_arrive_late"));
        editActualDelDate.setText(mConsignee.getDateTimeAsString("actual_arrival"));

        // Commodity information
        editCommodity.setText(CustomerOrderActivity.sRowOrders.getString("commodity_id"));
        editCommodityDescr.setText(CustomerOrderActivity.sRowOrders.getString("commodity"));
        editBOL.setText(CustomerOrderActivity.sRowOrders.getString(editBOL.getTag().toString()));
        editConsigneeRef.setText(CustomerOrderActivity.sRowOrders.getString(editConsigneeRef.getTag().toString()));

        mEnteredUser = CustomerOrderActivity.sRowOrders.getEnteredByUser();
        if (mEnteredUser != null) {
            // In edit mode the entered-by field shows the bare user id. In other modes it shows
            // the user's toString form.
            if (MODE == 0) {
                editEnteredByUser.setText(mEnteredUser.getId());
            } else {
                editEnteredByUser.setText(mEnteredUser.toString());
            }

            // The click-through to the user screen is added only in display mode and only when the
            // metadata allows that screen.
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")
                    && MODE == 2) {
                editEnteredByUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
                        intent.putExtra("data", mEnteredUser);
                        startActivity(intent);
                    }
                });
            }
        }

        editHazmatCode.setText(CustomerOrderActivity.sRowOrders.getString(editHazmatCode.getTag().toString()));
        editOrderedDate.setText(CustomerOrderActivity.sRowOrders.getDateTimeAsString(editOrderedDate.getTag().toString()));

        // The hazmat toggle's checked state comes from the order column named by its tag.
        isHazmat.setChecked(CustomerOrderActivity.sRowOrders.getBoolean(isHazmat.getTag().toString()));

        // The first and last stops are attached to the city editors only when the stops list
        // exists and is not empty. With a single stop, both editors get the same row.
        if (CustomerOrderActivity.sRowOrders != null && CustomerOrderActivity.sRowOrders.getStops() != null
                && CustomerOrderActivity.sRowOrders.getStops().size() > 0) {
            editShipperCsz.setRow(CustomerOrderActivity.sRowOrders.getStops().get(0));
            editConsigneeCsz.setRow(CustomerOrderActivity.sRowOrders.getStops().get(CustomerOrderActivity.sRowOrders.getStops().size() - 1));
        }
    }

    /**
     * Shows a progress dialog, then on a worker thread fetches /locations/{id} with comments and
     * contacts. If the parse yields at least one location, it opens LocationActivity with the
     * first one. In every outcome a final post dismisses the dialog.
     */
    private void launchLocationActivity(final String locationId) {
        mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);
        new Thread() {
            public void run() {
                // Android requires a Looper on a thread before a Handler can be created there, so
                // one is attached to this worker.
                Looper.prepare();
                final List<RowLocation> singleLocation;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("includeComments", "true");
                    params.put("includeContacts", "true");
                    HttpRequest req = TmsHttpRequest.get(getActivity().getApplicationContext(),
                            "/locations/" + URLEncoder.encode(locationId, "UTF-8"), params);
                    // Only an HTTP 200 with a non-empty body is parsed. Any other response skips
                    // straight to the dismiss below.
                    if (!req.isBodyEmpty() && req.code() == HttpURLConnection.HTTP_OK) {
                        singleLocation = new LocationParser(LocationParser.LOCATION_DETAILS).parseDataSet(req.body());

                        // The dialog dismissal and startActivity are posted back through
                        // mUiHandler instead of running on the worker thread.
                        if (singleLocation.size() > 0) mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(getActivity().getApplicationContext(), LocationActivity.class);
                                intent.putExtra("data", singleLocation.get(0));
                                mProgressDialog.dismiss();
                                startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to parse results");
                }

                // Runs after the try in all cases, so the dialog is closed even when no activity
                // was launched.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * Thumb listeners are installed once per view creation. Each one ignores selections while MODE
     * is 3, so choosing values during a search neither edits the order nor starts a lookup.
     */
    private void setupThumbs() {
        // General handler for basic thumbs
        OnThumbValueSelectionListener thumbListener = new OnThumbValueSelectionListener() {

            @Override
            public void onSelection(CustomThumbEdit editText, String value) {
                if (MODE != 3) {
                    CustomerOrderActivity.sRowOrders.setString(editText.getTag().toString(), value);
                }
            }
        };

        // Shipper Thumbs
        editShipperId.setThumbValueSelectionListener(new OnThumbValueSelectionListener() {
            @Override
            public void onSelection(CustomThumbEdit editText, String value) {
                if (MODE != 3) {
                    // Picking a shipper id runs the same lookup as typing one, clearing the
                    // shipper fields first and then filling them from the server.
                    new UpdateShipperFieldsTask().execute(value);
                }
            }
        });

        // Consignee Thumbs
        editConsigneeId.setThumbValueSelectionListener(new OnThumbValueSelectionListener() {
            @Override
            public void onSelection(CustomThumbEdit editText, String value) {
                if (MODE != 3) {
                    // Picking a consignee id runs the consignee lookup, which clears and then
                    // refills the last stop.
                    new UpdateConsigneeFieldsTask().execute(value);
                }
            }
        });

        editShipperCsz.setThumbValueSelectionListener(new OnThumbValueSelectionListener() {
            @Override
            public void onSelection(CustomThumbEdit editText, String value) {
                // Selecting a city only redraws the stops list.
                if (MODE != 3) {
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        editConsigneeCsz.setThumbValueSelectionListener(new OnThumbValueSelectionListener() {
            @Override
            public void onSelection(CustomThumbEdit editText, String value) {
                if (MODE != 3) {
                    ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        });

        // Commodity thumb
        editCommodity.setThumbValueSelectionListener(new OnThumbValueSelectionListener() {
            @Override
            public void onSelection(CustomThumbEdit editText, String value) {
                if (MODE != 3) {
                    // The editor's intent is passed here. setCommodityData reads the id,
                    // description and hazmat extras from it.
                    setCommodityData(editText.getIntent());
                }
            }
        });
    }

    /**
     * Links the yes and no hazmat toggles as companions. Both listeners write isHazmat's state as
     * the order's hazmat flag, so the flag always follows the yes toggle whichever one was tapped.
     * Only the yes listener enables or disables the hazmat code field.
     */
    private void setupToggles() {
        isHazmat.addCompanionToggle(isNotHazmat);

        isHazmat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // sRowOrders may be unset, for example in search before any order was loaded, so
                // the write is skipped then.
                if (CustomerOrderActivity.sRowOrders != null) {
                    CustomerOrderActivity.sRowOrders.setBoolean("hazmat", isHazmat.isChecked());
                }

                // The hazmat code field is enabled only while the yes toggle is checked.
                if (isHazmat.isChecked()) {
                    editHazmatCode.setEnabled(true);
                } else {
                    editHazmatCode.setEnabled(false);
                }
                isHazmat.setHasChanged(true);
            }
        });

        isNotHazmat.addCompanionToggle(isHazmat);
        isNotHazmat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The no toggle records isHazmat's checked state, not its own.
                if (CustomerOrderActivity.sRowOrders != null) {
                    CustomerOrderActivity.sRowOrders.setBoolean("hazmat", isHazmat.isChecked());
                }

                isNotHazmat.setHasChanged(true);
            }
        });
    }

    /**
     * Reads edit denies from ContextWrapper.META for the "stop" and "orders" tables and locks the
     * matching fields. Nothing happens when META is null.
     */
    private void setEditPermissions() {
        if (ContextWrapper.META != null) {
            List<TableRow> deniedItems = ContextWrapper.META.getTableEditDenies("stop");
            for (TableRow deny : deniedItems) {
                // Stop denies are matched by literal column name, and each one locks both the
                // shipper and the consignee version of that field.
                if (deny.getString("item").equals("location_id")) {
                    editShipperId.setDisplayMode();
                    editConsigneeId.setDisplayMode();
                } else if (deny.getString("item").equals("location_name")) {
                    editShipperName.setDisplayMode();
                    editConsigneeName.setDisplayMode();
                } else if (deny.getString("item").equals("address")) {
                    editShipperAddress.setDisplayMode();
                    editConsigneeAddress.setDisplayMode();
                } else if (deny.getString("item").equals("city_name")) {
                    editShipperCsz.setDisplayMode();
                    editConsigneeCsz.setDisplayMode();
                } else if (deny.getString("item").equals("zone_id")) {
                    editShipperZone.setDisplayMode();
                    editConsigneeZone.setDisplayMode();
                } else if (deny.getString("item").equals("contact_name")) {
                    editShipperContactName.setDisplayMode();
                    editConsigneeContactName.setDisplayMode();
                } else if (deny.getString("item").equals("phone")) {
                    editShipperContactPhone.setDisplayMode();
                    editConsigneeContactPhone.setDisplayMode();
                } else if (deny.getString("item").equals("sched_arrive_early")) {
                    editScheduledShipEarly.setDisplayMode();
                    editScheduledDelEarly.setDisplayMode();
                } else if (deny.getString("item").equals("sched_arrive_late")) {
                    editScheduledShipLate.setDisplayMode();
                    editScheduledDelLate.setDisplayMode();
                }
            }

            List<TableRow> orderDeniedItems = ContextWrapper.META.getTableEditDenies("orders");
            for (TableRow deny : orderDeniedItems) {
                // Order denies are matched against each view's tag, which holds its order column
                // name.
                if (deny.getString("item").equals(spinStatus.getTag().toString())) {
                    spinStatus.setEnabled(false);
                } else if (deny.getString("item").equals(editCommodity.getTag().toString())) {
                    editCommodity.setDisplayMode();
                } else if (deny.getString("item").equals(editCommodityDescr.getTag().toString())) {
                    editCommodityDescr.setDisplayMode();
                } else if (deny.getString("item").equals(isHazmat.getTag().toString())) {
                    // Denying hazmat disables both toggles so that neither can change the flag.
                    isHazmat.setEnabled(false);
                    isNotHazmat.setEnabled(false);
                } else if (deny.getString("item").equals(editHazmatCode.getTag().toString())) {
                    editHazmatCode.setDisplayMode();
                } else if (deny.getString("item").equals(editBOL.getTag().toString())) {
                    editBOL.setDisplayMode();
                } else if (deny.getString("item").equals(editConsigneeRef.getTag().toString())) {
                    editConsigneeRef.setDisplayMode();
                }
            }
        }
    }

    /**
     * Copies each key and value of the thumb row into the commodity editor's intent extras,
     * replacing any extra with the same key, then applies them through the Intent overload. A null
     * row changes nothing.
     */
    private void setCommodityData(Thumb.Row row) {
        if (row == null) {
            return;
        }

        for (Map.Entry<String, String> pair : row.getRowData().entrySet()) {
            editCommodity.getIntent().putExtra(pair.getKey(), pair.getValue());
        }

        setCommodityData(editCommodity.getIntent());
    }

    /**
     * Returns early when the fragment is not attached, since a lookup can finish after the
     * fragment has been removed.
     */
    private void setCommodityData(Intent intent) {
        if (!isAdded()) {
            return;
        }

        // The intent must have extras. A missing "id" records an empty string as the old commodity
        // id.
        mOldCommodityId = intent.getExtras().getString("id", "");
        // The order stores the text currently in the editor, which after a typed lookup is the
        // uppercased entry.
        CustomerOrderActivity.sRowOrders.setString(editCommodity.getTag().toString(),
                editCommodity.getText().toString());

        editCommodityDescr.setText(intent.getExtras().getString("descr", ""));
        CustomerOrderActivity.sRowOrders.setString(editCommodityDescr.getTag().toString(),
                intent.getExtras().getString("descr", ""));

        // A missing "hazmat" extra defaults to "N", so only an explicit "Y" marks the order hazmat
        // and loads hazmat_number into the code field.
        if ("Y".equals(intent.getExtras().getString("hazmat", "N"))) {
            isHazmat.setChecked(true);
            CustomerOrderActivity.sRowOrders.setBoolean("hazmat", true);
            editHazmatCode.setText(intent.getExtras().getString("hazmat_number"));
        } else {
            isHazmat.setChecked(false);
            CustomerOrderActivity.sRowOrders.setBoolean("hazmat", false);
            editHazmatCode.setText("");
        }
        // Runs after either branch, so a non-hazmat commodity writes an empty hazmat_number.
        CustomerOrderActivity.sRowOrders.setString("hazmat_number", editHazmatCode.getText().toString());
    }

    /**
     * Blocking GET of /locations/{id} with contacts, run from the update tasks' doInBackground. It
     * returns null for an empty body, a status other than 200, or no parsed rows. Otherwise it
     * returns the first parsed location.
     */
    private RowLocation getLocationDetails(String locationId) {
        // Collect location data
        HashMap<String, String> getLocationParams = new HashMap<>();
        getLocationParams.put("includeContacts", "true");
        HttpRequest getLocationRequest = TmsHttpRequest.get(getActivity().getApplicationContext(),
                "/locations/" + Uri.encode(locationId), getLocationParams);

        if (getLocationRequest.isBodyEmpty() || getLocationRequest.code() != HttpURLConnection.HTTP_OK) {
            return null;
        }

        List<RowLocation> locations = new LocationParser(LocationParser.LOCATION_DETAILS).parseDataSet(getLocationRequest.body());

        if (locations.size() > 0) {
            return locations.get(0);
        } else {
            return null;
        }
    }

    /**
     * With a location, fills the shipper fields and copies id, name, address, city, state, zip and
     * zone into stop 0. With null, blanks the fields and calls clearLocationDetails on stop 0.
     * Either way it then puts the order back into the intent and redraws the stops list.
     */
    private void updateShipperFields(RowLocation location) {
        if (location != null) {
            // Records the server's id as the last shipper id, so the next focus loss compares
            // against it.
            mOldShipperId = location.getId();
            editShipperId.setText(location.getId());

            editShipperName.setText(location.getString("name"));
            editShipperAddress.setText(location.getAddr1());
            editShipperZone.setText(location.getString("__dispatchZone"));

            // Just need a reference to city id, name, state and zip
            RowCity shipperCity = new RowCity();
            shipperCity.put("id", location.getString("city_id"));
            shipperCity.put("name", location.getCity());
            shipperCity.put("state_id", location.getState());
            shipperCity.put("zip_code", location.getZip());

            editShipperCsz.setCity(shipperCity);

            RowStop shipper = CustomerOrderActivity.sRowOrders.getStops().get(0);
            // Contact name and phone are copied only from the first contact. When the location has
            // none, these keep whatever the earlier null call left, which is blank after a task.
            if (location.getContacts() != null && location.getContacts().size() > 0) {
                editShipperContactName.setText(location.getContacts().get(0).getString("name"));
                editShipperContactPhone.setText(location.getContacts().get(0).getString("phone"));
                
                shipper.setString("contact_name", location.getContacts().get(0).getString("name"));
                shipper.setString("phone", location.getContacts().get(0).getString("phone"));
            }
            // Stop 0 is updated column by column, with the location's "name" going to
            // "location_name" and "__dispatchZone" going to "zone_id".
            shipper.setString("location_id", location.getId());
            shipper.setString("location_name", location.getString("name"));
            shipper.setString("address", location.getAddr1());
            shipper.setString("city_id", location.getString("city_id"));
            shipper.setString("city_name", location.getCity());
            shipper.setString("state", location.getState());
            shipper.setString("zip_code", location.getZip());
            shipper.setString("zone_id", location.getString("__dispatchZone"));
        } else {
            editShipperName.setText("");
            editShipperAddress.setText("");
            editShipperCsz.setCity(null);

            editShipperZone.setText("");

            editShipperContactName.setText("");
            editShipperContactPhone.setText("");
            editShipperZone.setText("");

            // Clearing uses the stop's own clearLocationDetails, not a field-by-field reset.
            CustomerOrderActivity.sRowOrders.getStops().get(0).clearLocationDetails();
        }

        // Putting the order back into the intent and redrawing the stops list keeps the stops
        // fragment and any later setupDisplay in step with these edits.
        getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
        ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
    }

    /**
     * Consignee counterpart of updateShipperFields, writing to the last stop at index size() - 1
     * instead of stop 0.
     */
    private void updateConsigneeFields(RowLocation location) {
        if (location != null) {
            mOldConsigneeId = location.getId();
            editConsigneeId.setText(location.getId());

            editConsigneeName.setText(location.getString("name"));
            editConsigneeAddress.setText(location.getAddr1());
            editConsigneeZone.setText(location.getString("__dispatchZone"));

            // Just need a reference to city id, name, state and zip
            RowCity consigneeCity = new RowCity();
            consigneeCity.put("id", location.getString("city_id"));
            consigneeCity.put("name", location.getCity());
            consigneeCity.put("state_id", location.getState());
            consigneeCity.put("zip_code", location.getZip());

            editConsigneeCsz.setCity(consigneeCity);

            // The last stop holds the consignee, so the stops list must not be empty.
            RowStop consignee = CustomerOrderActivity.sRowOrders.getStops().get(
                    CustomerOrderActivity.sRowOrders.getStops().size() - 1);
            if (location.getContacts() != null && location.getContacts().size() > 0) {
                editConsigneeContactName.setText(location.getContacts().get(0).getString("name"));
                editConsigneeContactPhone.setText(location.getContacts().get(0).getString("phone"));

                consignee.setString("contact_name", location.getContacts().get(0).getString("name"));
                consignee.setString("phone", location.getContacts().get(0).getString("phone"));
            }
            consignee.setString("location_id", location.getId());
            consignee.setString("location_name", location.getString("name"));
            consignee.setString("address", location.getAddr1());
            consignee.setString("city_id", location.getString("city_id"));
            consignee.setString("city_name", location.getCity());
            consignee.setString("state", location.getState());
            consignee.setString("zip_code", location.getZip());
            consignee.setString("zone_id", location.getString("__dispatchZone"));
        } else {
            editConsigneeName.setText("");
            editConsigneeAddress.setText("");
            editConsigneeCsz.setCity(null);

            editConsigneeZone.setText("");

            editConsigneeContactName.setText("");
            editConsigneeContactPhone.setText("");
            editConsigneeZone.setText("");

            // A null location clears the last stop's location details.
            CustomerOrderActivity.sRowOrders.getStops().get(
                    CustomerOrderActivity.sRowOrders.getStops().size() - 1).clearLocationDetails();
        }

        getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
        ((CustomerOrderActivity)getActivity()).mStopsListFragment.setupDisplay();
    }

    // Asynchronous Tasks
    private class UpdateShipperFieldsTask extends AsyncTask<String, Void, RowLocation> {
        /**
         * Runs on the UI thread before the fetch. It records the id being looked up, then blanks
         * the shipper fields and stop 0, so a failed lookup leaves them empty.
         */
        @Override
        protected void onPreExecute() {
            mOldShipperId = editShipperId.getText().toString();
            updateShipperFields(null);
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting location details...");
        }

        @Override
        protected RowLocation doInBackground(String... shipperIdString) {
            return getLocationDetails(shipperIdString[0]);
        }

        @Override
        protected void onPostExecute(RowLocation location) {
            // Dismisses the dialog, then fills the shipper from the result. A null result runs the
            // clearing path again.
            mProgressDialog.dismiss();
            updateShipperFields(location);
        }
    }

    /**
     * Same sequence as UpdateShipperFieldsTask, but for the consignee and the last stop.
     */
    private class UpdateConsigneeFieldsTask extends AsyncTask<String, Void, RowLocation> {
        @Override
        protected void onPreExecute() {
            mOldConsigneeId = editConsigneeId.getText().toString();
            updateConsigneeFields(null);
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting location details...");
        }

        @Override
        protected RowLocation doInBackground(String... consigneeIdString) {
            return getLocationDetails(consigneeIdString[0]);
        }

        @Override
        protected void onPostExecute(RowLocation location) {
            mProgressDialog.dismiss();
            updateConsigneeFields(location);
        }
    }

    /**
     * Toggles only the shipper's name, address, city/state/zip and contact fields. The id, zone
     * and schedule fields are left as they are.
     */
    private void setShipperFieldsEditable(boolean enabled) {
        editShipperName.setEnabledMode(enabled);
        editShipperAddress.setEnabledMode(enabled);
        editShipperCsz.setEnabledMode(enabled);

        editShipperContactName.setEnabledMode(enabled);
        editShipperContactPhone.setEnabledMode(enabled);
    }

    /**
     * Toggles only the consignee's name, address, city/state/zip and contact fields.
     */
    private void setConsigneeFieldsEditable(boolean enabled) {
        editConsigneeName.setEnabledMode(enabled);
        editConsigneeAddress.setEnabledMode(enabled);
        editConsigneeCsz.setEnabledMode(enabled);

        editConsigneeContactName.setEnabledMode(enabled);
        editConsigneeContactPhone.setEnabledMode(enabled);
    }

    /**
     * Fetches the whole commodity thumb list and searches its first thumb's rows for an id equal
     * to the entered one, ignoring case. The first match is applied through setCommodityData. With
     * no match, or an error status, nothing changes.
     */
    private class SetCommodityDataTask extends AsyncTask<String, Void, Thumb.Row> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting editCommodity details...");
        }

        @Override
        protected Thumb.Row doInBackground(String... params) {
            // The uppercased id is recorded before the request, so even a failed lookup makes
            // leaving the field with the same text skip another lookup.
            mOldCommodityId = params[0].toUpperCase();
            HttpRequest request = TmsHttpRequest.get(
                    getActivity().getApplicationContext(),
                    "/thumbs/" + ThumbEnum.COMMODITY.getKind(), null);

            // An empty body or a status of 400 or above yields null. Unlike the location lookups,
            // any status below 400 is parsed.
            if (request.isBodyEmpty() || request.code() >= 400) {
                return null;
            } else {
                ThumbParser parser = new ThumbParser();
                List<Thumb> allCommodities = parser.parseDataSet(request.body());

                // Only the first parsed thumb's rows are searched.
                if (allCommodities.size() > 0) {
                    for (Thumb.Row row : allCommodities.get(0).getRows()) {
                        if (row.getRowData().get("id").equalsIgnoreCase(mOldCommodityId)) {
                            return row;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Thumb.Row rowData) {
            mProgressDialog.dismiss();
            // A null result leaves the description, hazmat and code fields as they were.
            if (rowData != null) {
                setCommodityData(rowData);
            }
        }
    }

    /**
     * Returns true at the first failure and shows one toast for it. First, any "hasErrors" key
     * from verifyStopSequence fails. In edit mode it then requires at least two stops, a first
     * stop of type "PU", a last stop of type "SO", and a city/state/zip on both ends. For example,
     * stops [PU, SO] with an empty city/state/zip on the last stop show "Destination location must
     * be specified."
     */
    boolean dataHasErrors() {
        HashMap<String, Object> results = CustomerOrderActivity.sRowOrders.verifyStopSequence();
        // Only the presence of the key matters, and the "message" entry supplies the toast text.
        if (results.containsKey("hasErrors")) {
            Toast.makeText(getActivity(), (String)results.get("message"), Toast.LENGTH_SHORT).show();
            return true;
        }

        // Stop checks required before saving in edit mode
        if (MODE == 0) {
            List<RowStop> stops = CustomerOrderActivity.sRowOrders.getStops();
            if (stops.size() < 2) {
                Toast.makeText(getActivity(), "You must have at least 2 stops to save this order.", Toast.LENGTH_SHORT).show();
                return true;
            }

            // Stop types are compared as exact, case-sensitive strings.
            if (!stops.get(0).getString("stop_type").equals("PU")) {
                Toast.makeText(getActivity(), "The first stop must be a pick up.", Toast.LENGTH_SHORT).show();
                return true;
            }

            if (!stops.get(stops.size() - 1).getString("stop_type").equals("SO")) {
                Toast.makeText(getActivity(), "The final stop must be a delivery.", Toast.LENGTH_SHORT).show();
                return true;
            }

            if (Util.isEmptyString(stops.get(0).getCityStateZip())) {
                Toast.makeText(getActivity(), "Origin location must be specified.", Toast.LENGTH_SHORT).show();
                return true;
            }

            if (Util.isEmptyString(stops.get(stops.size() - 1).getCityStateZip())) {
                Toast.makeText(getActivity(), "Destination location must be specified.", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    /**
     * Captures the text when the field gains focus. On loss, if the text changed, it writes the
     * new text into the order under the view's tag. For example, entering "B123" and leaving with
     * "B124" sets the tag's column to "B124".
     */
    private class EditTextFocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Starts as "", so an exit without a prior focus gain compares against the empty string.
         */
        String oldValue = "";

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                oldValue = ((CustomEdit)v).getText().toString();
            } else {
                if (Util.hasChanged(oldValue, ((CustomEdit)v).getText().toString())) {
                    CustomerOrderActivity.sRowOrders.setString(v.getTag().toString(),
                            ((CustomEdit)v).getText().toString());
                }
            }
        }
    }

    /**
     * convertEnteredText runs on both gain and loss to normalize the typed text. On loss, a
     * changed date is written in XML date format into stop 0's sched_arrive_early, then the intent
     * and stops list are refreshed.
     */
    private class OnSchedShipEarlyFocusChangedListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledShipEarly.convertEnteredText(editScheduledShipEarly.getText().toString());

            if (!hasFocus) {
                // The comparison is on parsed dates, not text, so reformatting alone does not
                // count as a change.
                if (Util.hasChanged(mOldSchedShipEarly, editScheduledShipEarly.getDate())) {
                    mOldSchedShipEarly = editScheduledShipEarly.getDate();
                    CustomerOrderActivity.sRowOrders.getStops().get(0).setString("sched_arrive_early",
                            DataFormatter.dateXmlConvert(mOldSchedShipEarly));
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * Delivery early window: a changed date goes to the last stop's sched_arrive_early.
     */
    private class OnSchedDelEarlyFocusChangedListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledDelEarly.convertEnteredText(editScheduledDelEarly.getText().toString());

            if (!hasFocus) {
                if (Util.hasChanged(mOldSchedDelEarly, editScheduledDelEarly.getDate())) {
                    mOldSchedDelEarly = editScheduledDelEarly.getDate();
                    CustomerOrderActivity.sRowOrders.getStops().get(
                            CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString(
                                    "sched_arrive_early", DataFormatter.dateXmlConvert(mOldSchedDelEarly));
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * Ship late window: a changed date goes to stop 0's sched_arrive_late.
     */
    private class OnSchedShipLateFocusChangedListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledShipLate.convertEnteredText(editScheduledShipLate.getText().toString());

            if (!hasFocus) {
                if (Util.hasChanged(mOldSchedShipLate, editScheduledShipLate.getDate())) {
                    mOldSchedShipLate = editScheduledShipLate.getDate();
                    CustomerOrderActivity.sRowOrders.getStops().get(0).setString("sched_arrive_late",
                            DataFormatter.dateXmlConvert(mOldSchedShipLate));
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * Delivery late window: a changed date goes to the last stop's sched_arrive_late.
     */
    private class OnSchedDelLateFocusChangedListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            editScheduledDelLate.convertEnteredText(editScheduledDelLate.getText().toString());

            if (!hasFocus) {
                if (Util.hasChanged(mOldSchedDelLate, editScheduledDelLate.getDate())) {
                    mOldSchedDelLate = editScheduledDelLate.getDate();

                    CustomerOrderActivity.sRowOrders.getStops().get(
                            CustomerOrderActivity.sRowOrders.getStops().size() - 1).setString("sched_arrive_late",
                            DataFormatter.dateXmlConvert(mOldSchedDelLate));
                    getActivity().getIntent().putExtra("data", CustomerOrderActivity.sRowOrders);
                    ((CustomerOrderActivity) getActivity()).mStopsListFragment.setupDisplay();
                }
            }
        }
    }

    /**
     * On every resume, display mode reloads the order from the intent extra, which the edit
     * listeners keep current, and search mode reapplies search setup. Edit mode is not reset. On
     * first show this follows onCreateView, so display or search setup runs a second time.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MODE == 2) {
            setupDisplay();
        } else if (MODE == 3) {
            setupSearch();
        }
    }
    
}
