/*
 * Shows one EDI status record, or an empty form for searching, in a single fragment. onCreateView
 * inflates the layout, binds the form views with ButterKnife, and picks a mode from the host
 * activity's intent. With a "searchMode" extra it enables the record fields; otherwise it disables
 * them and fills them from the serialized record in the "edi_data" extra. Each form view's tag
 * holds the name of the column read from the record. A static field lets callers share one
 * fragment until clearInstance resets it.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

/**
 * A simple {@link Fragment} subclass.
 */
public class EdiStatusFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shared fragment returned by getInstance; it lives on across activities until clearInstance
     * sets it to null.
     */
    static EdiStatusFragment instance;

    private String mParam1;
    private String mParam2;

    @BindView(R.id.btnEdiCustomerIdThumb)
    ImageButton btnCustomerId;

    @BindView(R.id.btnEdiStatusLocId)
    ImageButton btnEdiStatusLocId;

    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;

    @BindView(R.id.ediStatusOrderId)
    CustomEdit orderId;

    @BindView(R.id.ediShipmentId)
    CustomEdit shipmentId;

    @BindView(R.id.ediBol)
    CustomEdit bol;

    @BindView(R.id.ediConsigneeRefno)
    CustomEdit consigneeRefno;

    @BindView(R.id.ediStatusCode)
    CustomEdit statusCode;

    @BindView(R.id.ediStatusCodeDescr)
    CustomEdit statusCodeDescr;

    @BindView(R.id.ediStatusDate)
    CustomDateEdit statusDate;

    @BindView(R.id.ediStatusTz)
    Spinner statusTz;

    @BindView(R.id.ediStatusApptDt)
    CustomDateEdit statusApptDate;

    @BindView(R.id.ediStatusDelayCode)
    CustomEdit statusDelayCode;

    @BindView(R.id.ediStatusEtaDate)
    CustomDateEdit statusEta;

    @BindView(R.id.ediStatusResend)
    Spinner isResend;

    @BindView(R.id.ediStatusEventType)
    Spinner eventType;

    @BindView(R.id.ediStatusTransSeq)
    CustomEdit transSeq;

    @BindView(R.id.ediStatusCreatedOn)
    CustomDateEdit createdOn;

    @BindView(R.id.ediStatusCreatedBy)
    CustomEdit createdBy;

    @BindView(R.id.ediStatusUpdatedOn)
    CustomDateEdit updatedOn;

    @BindView(R.id.ediStatusUpdatedBy)
    CustomEdit updatedBy;

    @BindView(R.id.ediStatusStopType)
    CustomEdit stopType;

    @BindView(R.id.ediStatusLocId)
    CustomThumbEdit locId;

    @BindView(R.id.ediStatusLocName)
    CustomEdit locName;

    @BindView(R.id.ediStatusAddress)
    CustomEdit address;

    @BindView(R.id.ediStatusCity)
    CustomEdit city;

    @BindView(R.id.ediStatusState)
    CustomEdit state;

    @BindView(R.id.ediStatusZip)
    CustomEdit zip;

    @BindView(R.id.ediStatusContact)
    CustomEdit contact;

    @BindView(R.id.ediStatusPhone)
    CustomEdit phone;

    @BindView(R.id.ediStatusLatitude)
    CustomEdit latitude;

    @BindView(R.id.ediStatusLongitude)
    CustomEdit longitude;

    @BindView(R.id.ediStatusWeight)
    CustomEdit weight;

    @BindView(R.id.ediStatusCases)
    CustomEdit cases;

    @BindView(R.id.ediStatusCustomer)
    CustomThumbEdit customerId;

    @BindView(R.id.ediStatusCustomerName)
    CustomEdit customerName;

    @BindView(R.id.ediStatusCustomerAddress1)
    CustomEdit customerAddress1;

    @BindView(R.id.ediStatusCustomerAddress2)
    CustomEdit customerAddress2;

    @BindView(R.id.ediStatusCustomerCity)
    CustomEdit customerCity;

    @BindView(R.id.ediStatusCustomerState)
    CustomEdit customerState;

    @BindView(R.id.ediStatusCustomerZip)
    CustomEdit customerZip;

    /**
     * The record being shown and its "customer" child row; setupDisplay sets both, and search mode
     * leaves them null.
     */
    RowEdiStatus status;
    RowCustomer customer;

    ProgressDialog pd;

    View rootView;
    Activity activity;
    Intent intent;
    /**
     * True when the host intent carries a "searchMode" extra, whatever its value.
     */
    boolean searchMode;
    Resources res;
    Handler uiHandler = new Handler();
    /**
     * Default shared preferences of the host activity, loaded in onCreateView.
     */
    transient SharedPreferences prefs;


    public EdiStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the shared fragment on the first call and returns that same object on later calls
     * until clearInstance runs.
     */
    public static EdiStatusFragment getInstance()
    {
        if (instance == null)
        {
            instance = new EdiStatusFragment();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_edi_status, container, false);


        // Binding must come before setupSearch or setupDisplay, because both use the bound fields.
        ButterKnife.bind(this, rootView);

        activity = getActivity();

        intent = activity.getIntent();
        // Only the presence of the extra is checked, so any value, even false, selects search
        // mode.
        searchMode = intent.hasExtra("searchMode");
        res = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (searchMode)
        {
            setupSearch();
        }
        else
        {
            setupDisplay();
        }


        return rootView;
    }


    /**
     * Toggles the record fields but not the customer name and address fields, which keep the state
     * they had when inflated. The two thumb edits use setEnabledMode rather than setEnabled.
     */
    public void setFieldsEnabled(boolean enabled)
    {
        orderId.setEnabled(enabled);
        shipmentId.setEnabled(enabled);
        bol.setEnabled(enabled);
        consigneeRefno.setEnabled(enabled);
        statusCode.setEnabled(enabled);
        statusCodeDescr.setEnabled(enabled);
        statusDate.setEnabled(enabled);
        statusTz.setEnabled(enabled);
        statusApptDate.setEnabled(enabled);
        statusDelayCode.setEnabled(enabled);
        statusEta.setEnabled(enabled);
        isResend.setEnabled(enabled);
        eventType.setEnabled(enabled);
        transSeq.setEnabled(enabled);
        createdOn.setEnabled(enabled);
        createdBy.setEnabled(enabled);
        updatedOn.setEnabled(enabled);
        updatedBy.setEnabled(enabled);
        stopType.setEnabled(enabled);
        locId.setEnabledMode(enabled);
        locName.setEnabled(enabled);
        address.setEnabled(enabled);
        city.setEnabled(enabled);
        state.setEnabled(enabled);
        zip.setEnabled(enabled);
        contact.setEnabled(enabled);
        phone.setEnabled(enabled);
        latitude.setEnabled(enabled);
        longitude.setEnabled(enabled);
        weight.setEnabled(enabled);
        cases.setEnabled(enabled);
        customerId.setEnabledMode(enabled);


    }

    private void setupDisplay()
    {
        setFieldsEnabled(false);

        // The record arrives as a Serializable extra under "edi_data" and is cast to RowEdiStatus.
        // The customer is looked up among its child rows under the key "customer" and may be null.
        status = (RowEdiStatus) intent.getExtras().getSerializable("edi_data");
        customer = (RowCustomer) status.getChildRows().get("customer");


        // Each field reads the column whose name is stored as its view tag, so every tag must name
        // a column of the record.
        orderId.setText(status.getString(orderId.getTag().toString()));
        shipmentId.setText(status.getString(shipmentId.getTag().toString()));
        bol.setText(status.getString(bol.getTag().toString()));
        consigneeRefno.setText(status.getString(consigneeRefno.getTag().toString()));
        statusCode.setText(status.getString(statusCode.getTag().toString()));
        statusCodeDescr.setText(status.getString(statusCodeDescr.getTag().toString()));
        statusDate.setDate(status.getDate(statusDate.getTag().toString()));

        // The spinner position comes from the record's time zone, resolved through app resources
        // rather than through a tag.
        statusTz.setSelection(status.getTimeZoneIndex(getResources()));

        statusApptDate.setDate(status.getDate(statusApptDate.getTag().toString()));
        statusDelayCode.setText(status.getString(statusDelayCode.getTag().toString()));

        statusEta.setDate(status.getDate(statusEta.getTag().toString()));
        // Position 1 is used for true and position 2 for false, so this line never selects
        // position 0. For example, a stored true selects item 1.
        isResend.setSelection(status.getBoolean(isResend.getTag().toString()) ? 1 : 2);

        // As with the time zone, the event type position comes from a resource lookup on the
        // record.
        eventType.setSelection(status.getEventTypeIndex(getResources()));
        transSeq.setText(status.getString(transSeq.getTag().toString()));

        createdOn.setDate(status.getDate(createdOn.getTag().toString()));
        createdBy.setText(status.getString(createdBy.getTag().toString()));

        updatedOn.setDate(status.getDate(updatedOn.getTag().toString()));
        updatedBy.setText(status.getString(updatedBy.getTag().toString()));

        stopType.setText(status.getString(stopType.getTag().toString()));

        locId.setText(status.getString(locId.getTag().toString()));
        locName.setText(status.getString(locName.getTag().toString()));
        address.setText(status.getString(address.getTag().toString()));
        city.setText(status.getString(city.getTag().toString()));
        state.setText(status.getString(state.getTag().toString()));
        zip.setText(status.getString(zip.getTag().toString()));

        contact.setText(status.getString(contact.getTag().toString()));
        phone.setText(status.getString(phone.getTag().toString()));

        latitude.setText(status.getString(latitude.getTag().toString()));
        longitude.setText(status.getString(longitude.getTag().toString()));

        weight.setText(status.getString(weight.getTag().toString()));
        cases.setText(status.getString(cases.getTag().toString()));

        customerId.setText(status.getString(customerId.getTag().toString()));

        // Without a customer child row, the customer fields keep whatever the layout gave them.
        if (customer != null)
        {
            customerName.setText(customer.getString(customerName.getTag().toString()));
            customerAddress1.setText(customer.getString(customerAddress1.getTag().toString()));
            customerAddress2.setText(customer.getString(customerAddress2.getTag().toString()));
            customerCity.setText(customer.getString(customerCity.getTag().toString()));
            customerState.setText(customer.getString(customerState.getTag().toString()));
            customerZip.setText(customer.getString(customerZip.getTag().toString()));
        }

    }


    /**
     * Search mode only unlocks the fields; it loads nothing into them.
     */
    public void setupSearch()
    {
        setFieldsEnabled(true);
    }

    /**
     * Returns the bound mainLayout view group, which is null until onCreateView has bound it.
     */
    public ViewGroup getLayout() {
        return mViewGroup;
    }


}
