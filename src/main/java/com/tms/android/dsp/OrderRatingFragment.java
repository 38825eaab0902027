/*
 * Drives the billing and rating section of an order, reading from and writing to the order row
 * held statically in OrderActivity.sRowOrders. onCreateView and onResume pick one of three setups
 * from the shared MODE. Search setup turns on input filters, display setup fills the fields from
 * the order and its bill-to customer, and edit setup installs focus and selection listeners that
 * copy each edited value back into the order. Weight, minimum weight, distance, rate and the
 * rate-method spinner feed getEditRatingUnits and recalculateTotals, which recompute the units and
 * the freight, pay-gross and total charges. A bill-to change starts a background customer lookup
 * that refills the customer fields, and dataHasErrors clears focus so pending edits are flushed
 * before it checks the required fields.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderRatingFragment extends Fragment {
    /**
     * Copied from the hosting activity in onCreateView. Being static, it is shared by every
     * instance and is read again by onResume and setupEdit. Values 3, 2 and 0 select search,
     * display and edit setup, and onResume sends any value other than 3 or 2 to setupEdit.
     */
    static int MODE;
    /**
     * Instance handed out by getInstance; it stays cached until clearInstance nulls it.
     */
    static       OrderRatingFragment sOrderRatingFragment;
    /**
     * The filter arrays are static, so one filter object of each kind is shared by every field and
     * every instance that setupSearch applies them to.
     */
    static InputFilter[]       sDateFilter        = {new DateInputFilter()};
    static InputFilter[]       sDecimalFilter     = {new DecimalInputFilter()};

    /**
     * Each bound view's tag serves as the order column or permission item it stands for, as
     * setupDisplay, setEditPermissions and the EDI row hiding show.
     */
    @BindView(R.id.billTo)           CustomThumbEdit  editBillTo;
    @BindView(R.id.customerName)     CustomEdit       editCustomerName;
    @BindView(R.id.customerAddr1)    GeocodedEdit     editCustomerAddr1;
    @BindView(R.id.customerAddr2)    GeocodedEdit     editCustomerAddr2;
    @BindView(R.id.customerCsz)      CustomCityEdit   editCustomerCsz;
    @BindView(R.id.isBolReceived)    YesNoToggle      isBolReceived;
    @BindView(R.id.isNotBolReceived) YesNoToggle      isNotBolReceived;
    @BindView(R.id.isReadyToBill)    YesNoToggle      isReadyToBill;
    @BindView(R.id.isNotReadyToBill) YesNoToggle      isNotReadyToBill;
    @BindView(R.id.xferredToBilling) CustomDateEdit   editXferredToBilling;
    @BindView(R.id.billDate)         CustomDateEdit   editBillDate;
    @BindView(R.id.invReceived)      CustomDateEdit   editInvoiceReceivedDate;
    @BindView(R.id.billDistance)     CustomEdit       editBillDistance;
    @BindView(com.tms.android.mcleod2015.R.id.pieces)           CustomEdit       editPieces;
    @BindView(com.tms.android.mcleod2015.R.id.weight)           CustomEdit       editWeight;
    @BindView(R.id.minWeight)           CustomEdit       editMinWeight;
    @BindView(R.id.rateUnits)        CustomEdit       editRatingUnits;
    @BindView(com.tms.android.mcleod2015.R.id.rate)             CustomEdit       editRate;
    @BindView(R.id.freightCharge)    CustomCurrencyEdit  editFreightCharge;
    @BindView(R.id.otherChargeTotal) CustomCurrencyEdit editOtherChargeTotal;
    @BindView(R.id.totalCharge)      CustomCurrencyEdit  editTotalCharges;
    @BindView(R.id.payGross)         CustomCurrencyEdit editPayGross;
    @BindView(R.id.billMethod)       Spinner          spinBillMethod;
    @BindView(R.id.rateMethod)       Spinner          spinRateMethod;
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)       ViewGroup        mViewGroup;

    /**
     * Thumb buttons; setupThumbs links the four currency buttons to their fields.
     */
    @BindView(R.id.billToThumb)          ImageButton btnBillToThumb;
    @BindView(R.id.customerCszThumb)     ImageButton btnCustomerCszThumb;
    @BindView(R.id.freightChargeThumb)   Button btnFreightChargeThumb;
    @BindView(R.id.otherChargeTotalThumb)   Button btnOtherChargeTotalThumb;
    @BindView(R.id.totalChargeThumb)     Button btnTotalChargeThumb;
    @BindView(R.id.payGrossThumb)    Button btnPayGrossThumb;

    /**
     * Holds the ButterKnife binding made in onCreateView, which onDestroy releases.
     */
    Unbinder unbinder;

    /**
     * True when the host is an EdiOrderActivity; it decides which rows are hidden and which
     * activity's MODE is read.
     */
    private boolean         mCalledFromEdi;
    /**
     * Bill-to customer of the order, set in setupDisplay; customerListener reads its id to fetch
     * details.
     */
    private RowCustomer     mRowCustomer;
    /**
     * Shared by the customer lookup listener and UpdateCustomerFieldsTask; each new lookup
     * replaces the reference.
     */
    private ProgressDialog  mProgressDialog;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the lookup thread uses it to run UI work back there.
     */
    private Handler         mUiHandler = new Handler();
    /**
     * Captured in onCreateView and used as the context for the lookup progress dialog.
     */
    private Activity         mParentActivity;


    /**
     * Returns the single cached fragment, creating it on the first call; repeated calls return the
     * same object until clearInstance runs.
     */
    public static OrderRatingFragment getInstance() {
        if (sOrderRatingFragment == null)
            OrderRatingFragment.sOrderRatingFragment = new OrderRatingFragment();
        return sOrderRatingFragment;
    }
    /**
     * Drops the cached instance so the next getInstance builds a new fragment.
     */
    public static void clearInstance() { OrderRatingFragment.sOrderRatingFragment = null; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_order_rating, container, false);
        // Binding must happen before any bound view is touched below; every later method relies on
        // these fields.
        unbinder = ButterKnife.bind(this, rootView);

        mParentActivity = getActivity();

        // Any other host leaves the flag false, and OrderActivity.MODE is used.
        if(mParentActivity instanceof EdiOrderActivity)
            mCalledFromEdi = true;

        // Hide some fields if we're working with EDIs
        if (mCalledFromEdi) {
            // Each row is found through the tag string of its view, so these views need tags that
            // match their rows in the layout.
            LmeUtil.setRowHidden(this.mViewGroup, this.isBolReceived.getTag().toString());
            LmeUtil.setRowHidden(this.mViewGroup, this.isReadyToBill.getTag().toString());
            LmeUtil.setRowHidden(this.mViewGroup, this.editXferredToBilling.getTag().toString());
            LmeUtil.setRowHidden(this.mViewGroup, this.editBillDate.getTag().toString());
            LmeUtil.setRowHidden(this.mViewGroup, this.editInvoiceReceivedDate.getTag().toString());
        }

        // Table-level hiding for "orders" is applied after the EDI-specific rows.
        LmeUtil.setFieldsHiddenByTable(this.mViewGroup, "orders");

        // MODE must be set before the setup call below, because setupEdit reads it again.
        MODE = (mCalledFromEdi) ? EdiOrderActivity.MODE : OrderActivity.MODE;
        // Thumb boxes and toggle pairs are wired in every mode, before the mode-specific setup.
        setupThumbs();
        setupToggles();

        // Any other value, such as 1, sets up nothing here; onResume then routes it to setupEdit.
        if (MODE == 3)
            setupSearch();
        else if (MODE == 2)
            setupDisplay();
        else if (MODE == 0)
            setupEdit();


        return rootView;
    }

    /**
     * Releases the ButterKnife bindings when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Enables or disables the editable controls together. Name, both address lines, the
     * transfer-to-billing date and the bill date go to display mode whatever the flag, until a
     * later call such as setupSearch switches them. It returns without effect when the fragment is
     * not attached.
     */
    private void setFieldsEnabled(boolean enable) {
        if (!isAdded()) return;

        editBillTo.setEnabledMode(enable);
        editCustomerCsz.setEnabledMode(enable);
        spinBillMethod.setEnabled(enable);
        isBolReceived.setEnabled(enable);
        isNotBolReceived.setEnabled(enable);
        isReadyToBill.setEnabled(enable);
        isNotReadyToBill.setEnabled(enable);
        editInvoiceReceivedDate.setEnabledMode(enable);
        editBillDistance.setEnabledMode(enable);
        editPieces.setEnabledMode(enable);
        editWeight.setEnabledMode(enable);
        editMinWeight.setEnabledMode(enable);
        spinRateMethod.setEnabled(enable);
        editRatingUnits.setEnabledMode(enable);
        editRate.setEnabledMode(enable);
        editFreightCharge.setEnabled(enable);
        editOtherChargeTotal.setEnabled(enable);
        editTotalCharges.setEnabled(enable);
        editPayGross.setEnabled(enable);

        editCustomerName.setDisplayMode();
        editCustomerAddr1.setDisplayMode();
        editCustomerAddr2.setDisplayMode();
        editXferredToBilling.setDisplayMode(); // Disallow updates for this
        editBillDate.setDisplayMode(); // Disallow updates for this
    }

    /**
     * Enables all controls, then switches the text and currency fields to search mode and limits
     * input: date filters on the two date fields and the decimal filter on every numeric and
     * currency field.
     */
    void setupSearch() {
        if (!isAdded()) return;
        setFieldsEnabled(true);
        editBillTo.setSearchMode();
        editCustomerName.setSearchMode();
        editCustomerAddr1.setSearchMode();
        editCustomerAddr2.setSearchMode();
        editXferredToBilling.setSearchMode();
        editBillDate.setSearchMode();
        editFreightCharge.setSearchMode();
        editOtherChargeTotal.setSearchMode();
        editTotalCharges.setSearchMode();
        editPayGross.setSearchMode();
        editXferredToBilling.setFilters(sDateFilter);
        editBillDate.setFilters(sDateFilter);

        editBillDistance.setFilters(sDecimalFilter);
        editPieces.setFilters(sDecimalFilter);
        editWeight.setFilters(sDecimalFilter);
        editMinWeight.setFilters(sDecimalFilter);
        editRatingUnits.setFilters(sDecimalFilter);
        editRate.setFilters(sDecimalFilter);
        editFreightCharge.setFilters(sDecimalFilter);
        editOtherChargeTotal.setFilters(sDecimalFilter);
        editTotalCharges.setFilters(sDecimalFilter);
        editPayGross.setFilters(sDecimalFilter);
    }

    /**
     * Disables editing and copies the order's stored values into the fields. Nothing is filled
     * when no order is loaded, and the customer block is skipped when the order has no customer.
     */
    void setupDisplay() {
        if (!isAdded()) return;
        setFieldsEnabled(false);

        if (OrderActivity.sRowOrders == null) {
            return;
        }

        mRowCustomer = OrderActivity.sRowOrders.getCustomer();
        if (mRowCustomer != null) {
            editCustomerName.setText(mRowCustomer.getString("name"));
            editBillTo.setText(mRowCustomer.getId());
            editCustomerAddr1.setText(mRowCustomer.getAddr1());
            editCustomerAddr1.setGeocodable(mRowCustomer);
            editCustomerAddr2.setText(mRowCustomer.getAddr2());
            editCustomerAddr2.setGeocodable(mRowCustomer);
            editCustomerCsz.setText(mRowCustomer.getCSZ());
            editCustomerCsz.setGeocodable(mRowCustomer);
        }

        // Setup the main customer listener if permissions allow it
        if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
            editBillTo.setOnClickListener(customerListener);
        }

        // Each field's tag names the order column it reads.
        editBillDistance.setText(OrderActivity.sRowOrders.getString(editBillDistance.getTag().toString()));
        editFreightCharge.setCurrency(OrderActivity.sRowOrders.getCurrency(editFreightCharge.getTag().toString()));
        editOtherChargeTotal.setCurrency(OrderActivity.sRowOrders.getCurrency(editOtherChargeTotal.getTag().toString()));
        // The other-charge list opens on tap only for a non-zero base amount. A missing currency,
        // a missing base amount or zero leaves the field without a click listener.
        if (editOtherChargeTotal.getCurrency() != null) {
            if (editOtherChargeTotal.getCurrency().getBaseAmount() != null) {
                if (editOtherChargeTotal.getCurrency().getBaseAmount().compareTo(BigDecimal.ZERO) !=
                    0) {
                    editOtherChargeTotal.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity().getApplicationContext(),
                                            OrderOtherChargeListActivity.class);
                                    // Passes the current order so the list activity can show its
                                    // charges.
                                    intent.putExtra("order", OrderActivity.sRowOrders);
                                    startActivity(intent);
                                }
                            });
                }
            }
        }
        editPayGross.setCurrency(OrderActivity.sRowOrders.getCurrency(editPayGross.getTag().toString()));
        editPieces.setText(OrderActivity.sRowOrders.getString(editPieces.getTag().toString()));
        editRate.setText(OrderActivity.sRowOrders.getString(editRate.getTag().toString()));
        editRatingUnits.setText(OrderActivity.sRowOrders.getString(editRatingUnits.getTag().toString()));
        editTotalCharges.setCurrency(OrderActivity.sRowOrders.getCurrency(editTotalCharges.getTag().toString()));
        // Weight and minimum weight show the order's descriptive strings rather than raw column
        // values.
        editWeight.setText(OrderActivity.sRowOrders.getWeightDescriptionString());


        // Make sure to do this one at the end so the unit multiplications don't get tampered with by the edittext listeners
        spinRateMethod.setSelection(OrderActivity.sRowOrders.getRateTypeIndex());

        // Only the yes-side toggle of each pair is set from the order.
        isBolReceived.setChecked(OrderActivity.sRowOrders.getBoolean(isBolReceived.getTag().toString()));
        isReadyToBill.setChecked(OrderActivity.sRowOrders.getBoolean(isReadyToBill.getTag().toString()));
        editXferredToBilling.setText(OrderActivity.sRowOrders.getDateTimeAsString(editXferredToBilling.getTag().toString()));
        editBillDate.setText(OrderActivity.sRowOrders.getDateAsString(editBillDate.getTag().toString()));
        editInvoiceReceivedDate.setText(OrderActivity.sRowOrders.getDateAsString(editInvoiceReceivedDate
                .getTag().toString()));
        // Sets the collection-method spinner from the order's stored index.
        spinBillMethod.setSelection(OrderActivity.sRowOrders.getCollectionMethodIndex());
        editMinWeight.setText(OrderActivity.sRowOrders.getMinWeightDescriptionString());
    }

    /**
     * Returns the bound main layout; it is null before onCreateView binds it.
     */
    public ViewGroup getLayout() { return mViewGroup; }

    /**
     * Links each currency field to its thumb button.
     */
    private void setupThumbs() {
        if (!isAdded()) return;
        editFreightCharge.setThumbBox(btnFreightChargeThumb);
        editOtherChargeTotal.setThumbBox(btnOtherChargeTotalThumb);
        editTotalCharges.setThumbBox(btnTotalChargeThumb);
        editPayGross.setThumbBox(btnPayGrossThumb);
    }

    /**
     * Pairs each yes/no toggle with its companion and gives both halves a listener. Each listener
     * writes the yes toggle's checked state to the order column named by the yes toggle's tag and
     * flags the yes toggle as changed, so whichever half is tapped, the order stores one value per
     * pair. With no order loaded the write is skipped, but the changed flag is still set.
     */
    private void setupToggles() {
        if (!isAdded()) return;
        isBolReceived.addCompanionToggle(isNotBolReceived);
        isBolReceived.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (OrderActivity.sRowOrders != null)
                    OrderActivity.sRowOrders.setBoolean(isBolReceived.getTag().toString(),
                            isBolReceived.isChecked());
                isBolReceived.setHasChanged(true);
            }
        });
        isNotBolReceived.addCompanionToggle(isBolReceived);
        isNotBolReceived.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (OrderActivity.sRowOrders != null)
                    OrderActivity.sRowOrders.setBoolean(isBolReceived.getTag().toString(),
                            isBolReceived.isChecked());
                isBolReceived.setHasChanged(true);
            }
        });


        isReadyToBill.addCompanionToggle(isNotReadyToBill);
        isReadyToBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (OrderActivity.sRowOrders != null)
                    OrderActivity.sRowOrders.setBoolean(isReadyToBill.getTag().toString(),
                            isReadyToBill.isChecked());
                isReadyToBill.setHasChanged(true);
            }
        });
        isNotReadyToBill.addCompanionToggle(isReadyToBill);
        isNotReadyToBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (OrderActivity.sRowOrders != null)
                    OrderActivity.sRowOrders.setBoolean(isReadyToBill.getTag().toString(),
                            isReadyToBill.isChecked());
                isReadyToBill.setHasChanged(true);
            }
        });
    }

    /**
     * Enables the controls and installs one listener per field that writes edits into
     * OrderActivity.sRowOrders. Because onResume calls this again, each listener is attached only
     * when none is present, which keeps the first listener and its remembered value. It ends with
     * setEditPermissions so per-column denials override the blanket enable.
     */
    void setupEdit() {
        if (!isAdded()) return;
        setFieldsEnabled(true);

        if (editBillTo.getOnFocusChangeListener() == null) {
            editBillTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                private String mCustomerId;
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The id present when focus arrives is the baseline for the comparison when
                    // focus leaves.
                    if (hasFocus)
                        mCustomerId = editBillTo.getText().toString();
                    else {
                        EditText edit = (EditText) view;

                        // Emptying a previously filled id clears all customer fields and the
                        // order's customer id. A non-empty id that differs from the baseline,
                        // ignoring case, starts a background lookup. Unchanged text or still-empty
                        // text does neither.
                        if (Util.isEmptyString(edit.getText().toString()) &&
                                !Util.isEmptyString(mCustomerId)) {
                            updateCustomerFields(null);
                        } else if (!Util.isEmptyString(edit.getText().toString())) {
                            if (!mCustomerId.equalsIgnoreCase(edit.getText().toString()))
                                new UpdateCustomerFieldsTask().execute(edit.getText().toString());
                        }

                        // On every focus loss the order's customer id is set to the field text,
                        // whichever branch ran above.
                        OrderActivity.sRowOrders.setString("customer_id",
                                editBillTo.getText().toString());
                    }
                }
            });
        }


        if (spinRateMethod.getOnItemSelectedListener() == null)
            spinRateMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // A new rate method recomputes the units from the current distance or weights,
                    // then stores them along with the type.
                    editRatingUnits.setText(getEditRatingUnits().toString());
                    OrderActivity.sRowOrders.setString("rate_units",
                            editRatingUnits.getText().toString());
                    // Position 0 stores an empty rate type. Any other position stores the first
                    // character of the label, so "CWT" becomes "C".
                    if (position != 0)
                        OrderActivity.sRowOrders.setString("rate_type", String.valueOf(spinRateMethod
                                .getSelectedItem().toString().charAt(0)));
                    else
                        OrderActivity.sRowOrders.setString("rate_type", "");

                    // Runs after rate_units is stored, because recalculateTotals reads the units
                    // from the order.
                    recalculateTotals();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        if (spinBillMethod.getOnItemSelectedListener() == null) {
            spinBillMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Same rule as for rate type: the first character of the label, or an empty
                    // string at position 0.
                    if (position != 0)
                        OrderActivity.sRowOrders.setString("collection_method",
                                String.valueOf(spinBillMethod.getSelectedItem().toString().charAt(0)));
                    else
                        OrderActivity.sRowOrders.setString("collection_method", "");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }


        if (editRate.getOnFocusChangeListener() == null) {
            editRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                private String mOldValue = "";
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Unlike the other fields, the comparison also runs when focus arrives, where
                    // it finds no change because the baseline was just taken. A real edit is
                    // stored, and totals recompute, when focus leaves.
                    if (hasFocus) {
                        mOldValue = editRate.getText().toString();
                    }

                    if (!mOldValue.equals(editRate.getText().toString())) {
                        OrderActivity.sRowOrders.setString("rate",
                                editRate.getText().toString());
                        recalculateTotals();
                    }
                }
            });

        }

        // In edit mode the raw weight column replaces the descriptive string that setupDisplay
        // shows.
        editWeight.setText(OrderActivity.sRowOrders.getString("weight"));
        if (editWeight.getOnFocusChangeListener() == null) {
            editWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                private String mOldValue = "";
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        mOldValue = editWeight.getText().toString();
                    else {
                        if (!mOldValue.equals(editWeight.getText().toString())) {
                            OrderActivity.sRowOrders.setString("weight",
                                    editWeight.getText().toString());
                            // Update the Units field since weight has changed
                            if (spinRateMethod.getSelectedItemPosition() == 2 ||
                                    spinRateMethod.getSelectedItemPosition() == 5) {
                                editRatingUnits.setText(
                                        getEditRatingUnits().toString());
                                OrderActivity.sRowOrders.setString("rate_units",
                                        editRatingUnits.getText().toString());
                            }
                            recalculateTotals();
                        }
                    }
                }
            });
        }

        // The raw rate_min_weight column replaces the descriptive string used in display mode.
        editMinWeight.setText(OrderActivity.sRowOrders.getString("rate_min_weight"));
        if (editMinWeight.getOnFocusChangeListener() == null) {
            editMinWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                private String mOldValue = "";
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        mOldValue = editMinWeight.getText().toString();
                    else {
                        if (!mOldValue.equals(editMinWeight.getText().toString())) {
                            OrderActivity.sRowOrders.setString("rate_min_weight",
                                    editMinWeight.getText().toString());
                            // Update the Units field since weight has changed
                            if (spinRateMethod.getSelectedItemPosition() == 2 ||
                                    spinRateMethod.getSelectedItemPosition() == 5) {
                                // Minimum weight feeds getHighestWeight, so the same spinner
                                // positions as for weight refresh the units.
                                editRatingUnits.setText(
                                        getEditRatingUnits().toString());
                                OrderActivity.sRowOrders.setString("rate_units",
                                        editRatingUnits.getText().toString());
                            }
                            recalculateTotals();
                        }
                    }
                }
            });
        }

        if (editPieces.getOnFocusChangeListener() == null) {
            editPieces.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                private String mOldValue = "";
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        mOldValue = editPieces.getText().toString();
                    else {
                        // Pieces are stored but never enter the units or totals.
                        if (!mOldValue.equals(editPieces.getText().toString())) {
                            OrderActivity.sRowOrders.setString("pieces",
                                    editPieces.getText().toString());
                        }
                    }
                }
            });
        }

        if (editBillDistance.getOnFocusChangeListener() == null) {
            editBillDistance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                private String mOldValue = "";
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        mOldValue = editBillDistance.getText().toString();
                    else {
                        if (!mOldValue.equals(editBillDistance.getText().toString())) {
                            OrderActivity.sRowOrders.setString("bill_distance",
                                    editBillDistance.getText().toString());
                            // Distance drives the units only at spinner position 1.
                            if (spinRateMethod.getSelectedItemPosition() == 1) {
                                editRatingUnits.setText(getEditRatingUnits().toString());
                                OrderActivity.sRowOrders.setString("rate_units",
                                        editRatingUnits.getText().toString());
                            }

                            recalculateTotals();
                        }
                    }
                }
            });
        }

        // Hands the order row to the date and currency fields.
        editInvoiceReceivedDate.setRow(OrderActivity.sRowOrders);
        editFreightCharge.setRow(OrderActivity.sRowOrders);
        editTotalCharges.setRow(OrderActivity.sRowOrders);
        editOtherChargeTotal.setRow(OrderActivity.sRowOrders);
        editPayGross.setRow(OrderActivity.sRowOrders);
        // Refresh the other charge total from the order's current other charges
        if (OrderRatingFragment.MODE == 0)
            editOtherChargeTotal
                    .setCurrency(new Currency(OrderActivity.sRowOrders.getOtherChargeTotal(),"USD"));

        // Runs last so denied columns end up locked even though setFieldsEnabled(true) enabled
        // them above.
        setEditPermissions();
    }

    /**
     * Reads the edit denials for the "orders" table and matches each row's "item" value against
     * view tags. A match puts that field in display mode or disables that spinner, and a denial on
     * a yes/no toggle disables both halves of the pair. Denials that name no view here are
     * ignored.
     */
    private void setEditPermissions() {
        if (!isAdded()) return;
        List<TableRow> denies =
                ContextWrapper.META.getTableEditDenies("orders");

        for (TableRow denial : denies) {
            if (denial.getString("item").equals(editBillTo.getTag().toString()))
                editBillTo.setDisplayMode();
            else if (denial.getString("item").equals(spinBillMethod.getTag()
                    .toString()))
                spinBillMethod.setEnabled(false);
            else if (denial.getString("item").equals(isBolReceived.getTag()
                    .toString())) {
                isBolReceived.setEnabled(false);
                isNotBolReceived.setEnabled(false);
            } else if (denial.getString("item").equals(isReadyToBill
                                                               .getTag()
                                                               .toString())) {
                isReadyToBill.setEnabled(false);
                isNotReadyToBill.setEnabled(false);
            } else if (denial.getString("item").equals(editInvoiceReceivedDate.getTag()
                    .toString()))
                editInvoiceReceivedDate.setDisplayMode();
            else if (denial.getString("item").equals(editBillDistance.getTag()
                    .toString()))
                editBillDistance.setDisplayMode();
            else if (denial.getString("item").equals(editPieces.getTag().toString()))
                editPieces.setDisplayMode();
            else if (denial.getString("item").equals(editWeight.getTag().toString()))
                editWeight.setDisplayMode();
            else if (denial.getString("item").equals(editMinWeight.getTag().toString()))
                editMinWeight.setDisplayMode();
            else if (denial.getString("item").equals(spinRateMethod.getTag()
                    .toString()))
                spinRateMethod.setEnabled(false);
            else if (denial.getString("item").equals(editRatingUnits.getTag().toString()))
                editRatingUnits.setDisplayMode();
            else if (denial.getString("item").equals(editRate.getTag().toString())) {
                editRate.setDisplayMode();
            } else if (denial.getString("item").equals(editFreightCharge.getTag().toString()))
                editFreightCharge.setDisplayMode();
            else if (denial.getString("item").equals(editPayGross.getTag().toString()))
                editPayGross.setDisplayMode();

        }
    }


    /**
     * Given a customer, it writes the customer's id into the order and fills the bill-to, name,
     * address and city-state-zip fields, passing the customer to the address fields for geocoding.
     * Given null, it empties the order's customer id, clears all these fields and removes their
     * geocoding source.
     */
    private void updateCustomerFields(RowCustomer customer) {
        if (!isAdded()) return;
        if (customer != null) {
            OrderActivity.sRowOrders.put("customer_id", customer.getId());
            this.editBillTo.setText(customer.getId());
            this.editCustomerName.setText(customer.getString("name"));
            this.editCustomerAddr1.setText(customer.getAddr1());
            this.editCustomerAddr1.setGeocodable(customer);
            this.editCustomerAddr2.setText(customer.getAddr2());
            this.editCustomerAddr2.setGeocodable(customer);
            this.editCustomerCsz.setText(customer.getCSZ());
            this.editCustomerCsz.setGeocodable(customer);
        } else {
            OrderActivity.sRowOrders.put("customer_id", "");
            this.editBillTo.getText().clear();
            this.editCustomerName.getText().clear();
            this.editCustomerAddr1.getText().clear();
            this.editCustomerAddr1.setGeocodable(null);
            this.editCustomerAddr2.getText().clear();
            this.editCustomerAddr2.setGeocodable(null);
            this.editCustomerCsz.getText().clear();
            this.editCustomerCsz.setGeocodable(null);
        }
    }

    /**
     * Reapplies the setup for the current MODE each time the fragment resumes. Unlike
     * onCreateView, every value other than 3 or 2 reaches setupEdit.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MODE == 3)
            setupSearch();
        else if (MODE == 2)
            setupDisplay();
        else
            setupEdit();
    }

    /**
     * Maps the selected rate-method label to a unit count. "Distance" uses the bill distance as
     * typed. "CWT" and "Tons" divide the larger of weight and minimum weight by 100 or 2000,
     * rounded half-up to two places. "Flat" is one. Any other label, an empty distance field or an
     * empty weight field gives zero. Example: weight 4550 with minimum 5000 under CWT gives 5000 /
     * 100 = 50.00; weight 3000 with minimum 1000 under Tons gives 3000 / 2000 = 1.50.
     */
    private BigDecimal getEditRatingUnits() {
        int unitIndex = -1;
        BigDecimal units = BigDecimal.ZERO;
        String unitString = spinRateMethod.getSelectedItem().toString();

        switch(unitString) {
            case "Distance" : unitIndex = 0; break;
            case "CWT" : unitIndex = 1; break;
            case "Tons" : unitIndex = 2; break;
            case "Flat" : unitIndex = 3; break;
        }

        switch (unitIndex) {
            // 0 = Distance
            case 0: units = (Util.isEmptyString(editBillDistance.getText().toString())) ? BigDecimal.ZERO :
                            // Non-numeric distance text makes the BigDecimal constructor throw
                            // NumberFormatException.
                            new BigDecimal(editBillDistance.getText().toString()); break;
            // 1 = CWT (Hundreds)
            case 1: units = (Util.isEmptyString(editWeight.getText().toString())) ?
                            BigDecimal.ZERO : getHighestWeight().divide(new BigDecimal(100),2,
                                                                        BigDecimal.ROUND_HALF_UP);
                break;
            // Tons
            case 2: units = (Util.isEmptyString(editWeight.getText().toString())) ? BigDecimal.ZERO :
                    getHighestWeight().divide(new BigDecimal(2000), 2,
                                              BigDecimal.ROUND_HALF_UP); break;
            case 3: units = BigDecimal.ONE; break;
        }

        // An unmatched label leaves unitIndex at -1, so the starting zero is returned.
        return units;

    }

    // Runs whenever a listener field changes values.
    void recalculateTotals() {
        // Each other charge is re-rated against the order first, so the total read below is taken
        // after that update.
        for (RowOtherCharge otherCharge : OrderActivity.sRowOrders.getOtherCharges()) {
            otherCharge.updateRate(OrderActivity.sRowOrders);
        }
        // Null when the views are not bound; then the other-charge, freight, pay-gross and total
        // fields are all left untouched.
        if (editOtherChargeTotal != null) {
            editOtherChargeTotal
                    .setCurrency(new Currency(OrderActivity.sRowOrders.getOtherChargeTotal(),
                            "USD"));
            // Freight needs both units and rate in the order. Without either, the freight,
            // pay-gross and total fields keep their old amounts.
            if (OrderActivity.sRowOrders.containsKey("rate_units") &&
                OrderActivity.sRowOrders.containsKey("rate")) {
                // Freight is units times rate, and pay gross gets the same amount. Example: units
                // 50.00 and rate 12.5 give 625.000, and with other charges of 100 the total
                // becomes 725.000.
                BigDecimal adjFreightCharge = OrderActivity.sRowOrders.getDecimal("rate_units")
                        .multiply(OrderActivity.sRowOrders.getDecimal("rate"));
                editFreightCharge.setCurrency(new Currency(adjFreightCharge, "USD"));
                editPayGross.setCurrency(new Currency(adjFreightCharge, "USD"));
                // A missing other-charge currency or value leaves the total equal to the freight.
                adjFreightCharge = (editOtherChargeTotal.getCurrency() != null && editOtherChargeTotal
                        .getCurrency().getValue() != null) ?
                        adjFreightCharge.add(editOtherChargeTotal.getCurrency().getValue()) : adjFreightCharge;
                editTotalCharges.setCurrency(new Currency(adjFreightCharge, "USD"));
            }
        }
    }

    /**
     * Returns the larger of the sanitized weight and minimum weight. BigDecimal.compareTo gives
     * -1, 0 or 1, so a tie returns the minimum, which has the same value. Example: 4550 against
     * 5000 yields 5000.
     */
    private BigDecimal getHighestWeight() {
        BigDecimal actualWeight = Util.sanitizeDecimal(editWeight.getText().toString());
        BigDecimal minWeight     = Util.sanitizeDecimal(editMinWeight.getText().toString());
        return (actualWeight.compareTo(minWeight) != 1) ? minWeight : actualWeight;
    }

    /**
     * Returns true, after showing a toast, when the record must not be saved. The checks run when
     * mode is neither 0 nor 1, or when the views are bound; otherwise the method returns false.
     */
    boolean dataHasErrors(int mode) {
        if ((mode != 0 && mode != 1) || (editBillTo != null)) {
            View[] viewsToCheck = new View[]{
                    editBillTo,
                    editCustomerName,
                    editCustomerAddr1,
                    editCustomerAddr2,
                    editCustomerCsz,
                    isBolReceived,
                    isReadyToBill,
                    editXferredToBilling,
                    editBillDate,
                    editInvoiceReceivedDate,
                    editBillDistance,
                    editPieces,
                    editWeight,
                    editMinWeight,
                    editRatingUnits,
                    editRate,
                    editPayGross
            };

            // Clearing focus fires the focus-loss listeners set in setupEdit, which copy any
            // pending edit into the order before the checks below.
            for (View v : viewsToCheck) {
                if (v != null && (v.isFocusable() || v.isFocusableInTouchMode())) v.clearFocus();
            }

            if (editBillTo != null) {
                // The bill-to id is required, and an empty one stops at this first check.
                if (Util.isEmptyString(editBillTo.getText().toString())) {
                    Toast.makeText(getActivity(),
                            "You must select a customer to save this record.", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }

            // Position 0 of the collection-method spinner counts as no selection.
            if (spinBillMethod.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(),
                        "You must select a collection method to save this record.", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    // ---------------------------------- Thumb Box Listeners -------------------------------------
    private View.OnClickListener customerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // Asks the server to include the customer's comments and contacts in the
                        // detail response.
                        Map<String, String> parms = new HashMap<>();
                        parms.put("includeComments", "true");
                        parms.put("includeContacts", "true");

                        // The path uses mRowCustomer's id, which setupDisplay sets from the order.
                        HttpRequest request = TmsHttpRequest.get(getActivity()
                                .getApplicationContext(), "/customers/" + mRowCustomer.getId(), parms);

                        // With an empty body nothing is posted here, and the dialog is just
                        // dismissed below.
                        if (!request.isBodyEmpty()) {
                            final List<RowCustomer> data = new CustomerParser(CustomerParser.CUSTOMER_DETAIL).parseDataSet(request.body());

                            // Parsing runs on the worker thread; only building the intent and
                            // starting the activity are posted back through the handler.
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (data.isEmpty()) return;
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity().getApplicationContext(),
                                            CustomerActivity.class);

                                    // Only the first parsed customer is passed on. An empty list
                                    // opens nothing.
                                    intent.putExtra("data", data.get(0));
                                    // The value 2 is the same number this fragment uses for
                                    // display mode; add-comment permission is checked against the
                                    // EntryCustomer screen.
                                    intent.putExtra("mode", 2);
                                    intent.putExtra("addCommentEnabled",
                                            ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer",
                                                    "commentsGrid:buttonAdd"));
                                    mProgressDialog.dismiss();
                                    startActivity(intent);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure in the request or parsing is only logged; the dismissal
                        // below still runs.
                        Log.e(Util.getTag(getActivity().getApplicationContext()),
                                "Unable to parse results");
                    }

                    // Posted after any success post on the same handler, so it runs after the
                    // activity has been started.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }.start();
        }
    };
    //---------------------------------------------------------------------------------------------

    //------------------------------------ Async Tasks --------------------------------------------
    private class UpdateCustomerFieldsTask extends AsyncTask<String, Void, RowCustomer> {
        /**
         * The enclosing task looks up a customer by the id passed to execute and fills the
         * customer fields with the first match. The fields are cleared and a progress dialog is
         * shown before the request, so a failed or empty lookup leaves them cleared.
         */
        @Override
        protected void onPreExecute() {
            // Go ahead and clear the fields
            updateCustomerFields(null);

            // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    "Getting customer details...");
        }

        @Override
        protected RowCustomer doInBackground(String... parms) {
            RowCustomer customer = null;
            try {
                HttpRequest request = TmsHttpRequest.get(getActivity()
                                                                 .getApplicationContext(), "/customers/" + parms[0], null);

                // Requires both a non-empty body and HTTP 200; any other response yields null.
                if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
                    List<RowCustomer> customers = new CustomerParser(CustomerParser.CUSTOMER_DETAIL).parseDataSet(request.body());
                    if (customers.size() > 0)
                        customer = customers.get(0);
                }
            } catch (Exception e) {
                // Errors are logged and null is returned, which onPostExecute turns into cleared
                // fields.
                Log.e(Util.getTag(), "Unable to get customer field data for order rating", e);
            }

            return customer;
        }

        @Override
        protected void onPostExecute(RowCustomer row) {
            mProgressDialog.dismiss();
            // A null row keeps the customer fields empty and the order's customer id blank.
            updateCustomerFields(row);
        }
    }
}
