/*
 * Shows, adds or edits one EDI other-charge row and hands the result back to the calling screen
 * through the activity result. The intent supplies a mode, the row and an EDI billing row.
 * onCreate fills the fields from the row and, outside display mode, enables editing and attaches
 * listeners. Choosing or typing a charge code fetches its details over HTTP in background tasks,
 * which store them in mCode and then recompute units, rate and amount. Leaving the rate field
 * recomputes the amount from the units. Send and cancel both run getChanges, which copies the
 * screen values into the row, before the activity finishes.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.models.RowOtherChargeEdi;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.ChargeCodeParser;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.ThumbParser;
import com.tms.android.thumb.Thumb;
import com.tms.android.thumb.ThumbEnum;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OtherChargeEdiActivity extends LmeActivity {

    /**
     * Functional-area code passed to setContentView together with the layout in onCreate.
     */
    public final String functionalArea = "D";

    /**
     * Screen mode read from the intent's "mode" extra: 0 add, 1 modify, 2 display. It is static,
     * so every instance of this activity shares one value, and the latest onCreate sets it.
     */
    static int MODE;

    /**
     * Charge code id used for comparison by the charge id focus listener, which compares it with
     * the field text ignoring case. It starts empty, so the first non-empty id differs from it.
     */
    private String mOldChargeCodeId = "";
    /**
     * Rate last used to compute the amount when the rate field loses focus. It is null until then,
     * so the first valid rate always recomputes.
     */
    private BigDecimal mOldRate;
    /**
     * Charge code detail row from /otherCharges/codes, set by either lookup task. It is null until
     * a lookup succeeds, and getChanges skips the description and method while it is null.
     */
    private TableRow mCode;
    private RowOtherChargeEdi rowOtherChargeEdi;
    /**
     * EDI billing row from the intent, passed to getRatingUnits when the number of units is
     * derived.
     */
    private RowEdiBilling rowEdiBilling;
    /**
     * One progress dialog reference shared by the three tasks and the customer lookup. Each start
     * replaces it, and each finish dismisses whatever it holds at that moment.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the customer lookup
     * thread run on the UI thread. It is static, so later instances reuse the first one.
     */
    private static Handler sHandler;

    /**
     * Several of these views carry a row key in their tag. setupDisplay, the rate listener and
     * setEditPermissions use those tags as field names.
     */
    @BindView(R.id.chargeId) com.tms.android.views.CustomThumbEdit editChargeId;
    @BindView(R.id.amountThumb) Button amountThumb;
    @BindView(R.id.amount)
    com.tms.android.views.CustomCurrencyEdit editAmount;
    /**
     * Yes and no toggles for the estimated fuel surcharge flag, linked as companions in
     * setupToggles.
     */
    @BindView(R.id.isEstFuelSurcharge) YesNoToggle isEstFuelSurcharge;
    @BindView(R.id.isNotEstFuelSurcharge) YesNoToggle isNotEstFuelSurcharge;
    @BindView(R.id.units) CustomEdit editUnits;
    @BindView(R.id.calcMethod) CustomEdit editCalcMethod;
    @BindView(com.tms.android.mcleod2015.R.id.rate) CustomEdit editRate;
    @BindView(R.id.customerId) CustomThumbEdit editCustomerId;
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_charge, false, functionalArea);
        ButterKnife.bind(this);

        if(sHandler == null)
            sHandler = new Handler();

        // 0 = add, 1 = modify, 2 = display
        MODE = getIntent().getIntExtra("mode", 2);

        // get the business object
        rowOtherChargeEdi = (RowOtherChargeEdi) getIntent().getExtras().getSerializable("charge");
        rowEdiBilling = (RowEdiBilling) getIntent().getSerializableExtra("edi_billing");

        // For an existing row, the charge code detail is fetched in the background so that mCode
        // can supply the description and rate method to getChanges. The task fills mCode and
        // updates no field.
        if(rowOtherChargeEdi != null) {
            new GetOtherChargeRowTask().execute(rowOtherChargeEdi.getString("charge_id"));
        }
        else {
            // A missing row starts as an empty one, so the setup methods and listeners below
            // always have a row to read and write.
            rowOtherChargeEdi = new RowOtherChargeEdi();
        }

        // initialize the edit fields
        editCalcMethod.setDisplayMode();
        // Amount, units and calculation method are never typed. They are computed or filled from
        // the charge code, and the fuel-surcharge toggles stay disabled.
        editAmount.setThumbBox(amountThumb);
        editAmount.setDisplayMode();
        isEstFuelSurcharge.setEnabled(false);
        isNotEstFuelSurcharge.setEnabled(false);
        editUnits.setDisplayMode();

        LmeUtil.setRowHidden(mViewGroup, "other_charge_edi");
        setupToggles();

        // Display mode fills the fields and leaves them read only. None of the editing listeners
        // from setupAdd are attached.
        if(MODE == 2)
            setupDisplay();

        else if(MODE == 0 && rowOtherChargeEdi == null) {
            rowOtherChargeEdi = new RowOtherChargeEdi();
            setupAdd();
        }

        else {
            // The fields are filled from the row first, and then editing is enabled, so the edit
            // state and the permission denies from setupAdd are applied over the displayed values.
            setupDisplay();
            setupAdd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.send_cancel_delete, menu);
        Intent intent = getIntent();

        // Display mode hides the whole menu group, so send, cancel and delete are not offered.
        if(intent.getIntExtra("mode", 2) == 2)
            menu.setGroupVisible(R.id.menuGroup_all, false);

        else if(intent.getIntExtra("mode", 2) == 0)
            menu.findItem(R.id.menu_delete).setVisible(false);

        // This loop hides the delete item whatever the mode, after the branches above have run.
        for(int i=0; i<menu.size(); i++) {
            if(menu.getItem(i).getItemId() == R.id.menu_delete)
                menu.getItem(i).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every selection returns true, so it is marked handled even for ids not listed here.
        switch (item.getItemId()) {
            case R.id.menu_delete:
                deleteRecord();
                break;

            case R.id.menu_cancel:
                cancelEdit();
                break;

            case R.id.menu_send:
                saveChanges();
                break;
        }

        return true;
    }

    private void setupToggles() {

        // Both listeners store the state of isEstFuelSurcharge under that toggle's tag, so
        // whichever side is tapped, the row gets the yes-side state. Both listeners mark only the
        // yes side as changed.
        isEstFuelSurcharge.addCompanionToggle(isNotEstFuelSurcharge);
        isEstFuelSurcharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(rowOtherChargeEdi != null)
                    rowOtherChargeEdi.setBoolean(isEstFuelSurcharge.getTag().toString(), isEstFuelSurcharge.isChecked());

                isEstFuelSurcharge.setHasChanged(true);
            }
        });

        isNotEstFuelSurcharge.addCompanionToggle(isEstFuelSurcharge);
        isNotEstFuelSurcharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(rowOtherChargeEdi != null)
                    rowOtherChargeEdi.setBoolean(isEstFuelSurcharge.getTag().toString(), isEstFuelSurcharge.isChecked());

                isEstFuelSurcharge.setHasChanged(true);
            }
        });
    }

    /**
     * Rate and customer follow the flag. The charge id is editable only while adding, because in
     * modify and display mode it is forced back to display mode at the end.
     */
    private void setFieldsEnabled(boolean isEnabled) {
        if(isEnabled) {
            editRate.setEditMode();
            editCustomerId.setEditMode();
            if(MODE == 0)
                editChargeId.setEditMode();
        }
        else {
            editRate.setDisplayMode();
            editCustomerId.setDisplayMode();
            if(MODE == 0)
                editChargeId.setDisplayMode();
        }

        if(MODE == 1 || MODE == 2) {
            // cannot modify these fields when modifying an other charge record
            editChargeId.setDisplayMode();
        }
    }

    /**
     * Fills every field from the row and leaves them read only, except that the customer field may
     * become a link to the customer screen.
     */
    private void setupDisplay() {
        RowCustomer thisCustomer = rowOtherChargeEdi.getCustomer();

        setFieldsEnabled(false);
        // Example: id "FSC" with descr "Fuel" gives "FSC: Fuel", and an empty id gives just
        // "Fuel". getChanges later splits at the colon to recover the id.
        StringBuilder chargeDescr = new StringBuilder();
        if(!Util.isEmptyString(rowOtherChargeEdi.getString("charge_id"))) {
            chargeDescr.append(rowOtherChargeEdi.getString("charge_id"));
            chargeDescr.append(": ");
        }
        chargeDescr.append(rowOtherChargeEdi.getString("descr"));
        editChargeId.setText(chargeDescr.toString());
        this.mOldChargeCodeId = rowOtherChargeEdi.getString("charge_id");
        // Units, method and rate are read from the row using each view's tag as the key.
        editUnits.setText(rowOtherChargeEdi.getString(editUnits.getTag().toString()));
        editCalcMethod.setText(rowOtherChargeEdi.getString(editCalcMethod.getTag().toString()));
        editRate.setText(rowOtherChargeEdi.getString(editRate.getTag().toString()));
        editAmount.setCurrency(rowOtherChargeEdi.getCurrency(editAmount.getTag().toString()));
        // Exactly one toggle of the pair is checked, matching the row's flag.
        if(rowOtherChargeEdi.getBoolean(isEstFuelSurcharge.getTag().toString())) {
            isEstFuelSurcharge.setChecked(true);
            isNotEstFuelSurcharge.setChecked(false);
        }
        else {
            isEstFuelSurcharge.setChecked(false);
            isNotEstFuelSurcharge.setChecked(true);
        }

        if(thisCustomer != null) {
            editCustomerId.setText(getString(R.string.activity_oc_customer_id, thisCustomer.getId(), thisCustomer.getString("name")));

            try {
                // The field is put in edit mode and made clickable only when the metadata allows
                // the customer entry screen, even when the activity is in display mode.
                if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
                    editCustomerId.setEditMode();
                    editCustomerId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is indeterminate. It is dismissed from the finally block
                            // whatever the outcome.
                            mProgressDialog = ProgressDialog.show(OtherChargeEdiActivity.this, "", "Searching", true);

                            // The network call runs on a plain thread, and UI work is posted to
                            // sHandler so that it runs on the main thread.
                            Thread t = new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    try {
                                        // The customer is fetched by the row's customer_id, not by
                                        // the text in the field.
                                        HttpRequest response = TmsHttpRequest.get(getApplicationContext(), "/customers/" + rowOtherChargeEdi.getString("customer_id"), null);
                                        if (!response.isBodyEmpty()) {
                                            final List results = new CustomerParser(CustomerParser.CUSTOMER_DETAIL).parseDataSet(response.body());
                                            sHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An empty parse opens nothing. Only the first
                                                    // result is passed to CustomerActivity.
                                                    if (results.isEmpty())
                                                        return;
                                                    Intent intent = new Intent();
                                                    intent.setClass(getApplicationContext(), CustomerActivity.class);
                                                    intent.putExtra("customer", (Serializable) results.get(0));
                                                    startActivity(intent);
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                        // Any failure here is only logged, so the dialog closes
                                        // and no screen opens.
                                        Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
                                    } finally {
                                        // Dismissal is posted to the handler because the dialog
                                        // belongs to the main thread.
                                        sHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            };
                            t.start();
                        }
                    });
                }
                else
                    editCustomerId.setTextColor(Util.getTextColorPrimary(getApplicationContext()));
            } catch (Exception e) {
                // If the permission check throws, the field is treated as not allowed and only
                // gets the primary text colour.
                editCustomerId.setTextColor(Util.getTextColorPrimary(getApplicationContext()));
            }
        }
        else
            editCustomerId.setText(" ");
    }

    /**
     * Enables editing and attaches the listeners that keep the row and the computed amount in step
     * with what is typed.
     */
    private void setupAdd() {
        // The entry defaults to "not an estimated fuel surcharge".
        isNotEstFuelSurcharge.setChecked(true);
        setFieldsEnabled(true);

        // Picking a code from the thumb list fills the id and method at once and then fetches the
        // rate.
        editChargeId.setThumbValueSelectionListener((view, result) -> {
            setChargeCodeData((Thumb.Row)view.getIntent().getSerializableExtra("thumb_row"));
        });
        editChargeId.setOnFocusChangeListener((v, hasFocus) -> {
            // The check compares the text in the field with the id last looked up. The lookup
            // runs only on focus loss and only when the id differs,
            // ignoring case, from the last one looked up.
            if(!hasFocus && !mOldChargeCodeId.equalsIgnoreCase(editChargeId.getText().toString()))
                new SetChargeCodeDataTask().execute(editChargeId.getText().toString());
            // The charge id text is written to the row on every focus change, gained or lost,
            // whether or not a lookup runs.
            rowOtherChargeEdi.setString("charge_id", editChargeId.getText().toString());
        });
        // Only add mode: elsewhere the field shows the formatted id and name, which getChanges maps back.
        editCustomerId.setOnFocusChangeListener((v, hasFocus) -> { if (MODE == 0) rowOtherChargeEdi.setString(editCustomerId.getTag().toString(), editCustomerId.getText().toString()); });
        // Runs on focus loss when rate and units are both present and the rate differs from
        // mOldRate; it recomputes the amount in USD. Example: rate "2.5" with units "4" gives
        // 10.0. If "2.50" is typed later, compareTo finds it equal to 2.5 and nothing is
        // recomputed. Text that is not a number makes new BigDecimal throw NumberFormatException.
        editRate.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !Util.isEmptyString(editRate.getText().toString())
                    && !Util.isEmptyString(editUnits.getText().toString())) {
                // check if rate has changed
                if ((mOldRate == null) || (mOldRate.compareTo(new BigDecimal(editRate.getText().toString())) != 0)) {
                    BigDecimal rate = new BigDecimal(editRate.getText().toString());
                    BigDecimal units = new BigDecimal(editUnits.getText().toString());
                    editAmount.setCurrency(new Currency(rate.multiply(units), "USD"));
                    // Remembering the rate avoids recomputing when focus leaves the field again
                    // with the same value.
                    mOldRate = rate;
                    rowOtherChargeEdi.setDecimal(editRate.getTag().toString(), rate);
                    rowOtherChargeEdi.setCurrency(editAmount.getTag().toString(),
                            rate.multiply(units), "USD");
                }
            }
        });

        // Called last, so the table edit denies override the edit mode set by setFieldsEnabled.
        setEditPermissions();
    }

    private void setEditPermissions() {
        // Each deny row names a field in its "item" value, and a field whose tag matches is
        // switched to display mode. Items that match no field are ignored.
        Iterator<TableRow> results = ContextWrapper.META.getTableEditDenies("other_charge").iterator();
        while(results.hasNext()) {
            TableRow table = results.next();
            if(table.getString("item").equals(editChargeId.getTag().toString()))
                editChargeId.setDisplayMode();
            else if(table.getString("item").equals(editRate.getTag().toString()))
                editRate.setDisplayMode();
            else if(table.getString("item").equals(editCustomerId.getTag().toString()))
                editCustomerId.setDisplayMode();
        }
    }

    /**
     * A null row, as from a lookup with no match, leaves every field unchanged. Otherwise only the
     * id and method are set here, and units, rate and amount follow once RecalcRatesTask loads the
     * code into mCode.
     */
    private void setChargeCodeData(Thumb.Row row) {
        if(row != null) {
            // set id
            editChargeId.setText(row.getRowData().get("id"));
            // set rateType
            editCalcMethod.setText(RowOtherCharge.getRateTypeDescription(row.getRowData().get("charge_rate_method")));
            // set rateAmount
            new RecalcRatesTask().execute(row.getRowData().get("id"));
        }
    }

    /**
     * Called only after RecalcRatesTask succeeds, so mCode is set. Units come from the row and the
     * EDI billing, and the rate comes from the code's amount. "%f" writes six decimals, so a rate
     * of 3 shows as "3.000000". The amount is units times rate in USD, for example 2 units at 3
     * give 6.
     */
    private void updateRateDetails() {
        rowOtherChargeEdi.setString("calc_method", mCode.getString("charge_rate_method"));
        BigDecimal numUnits = rowOtherChargeEdi.getRatingUnits(rowEdiBilling);
        BigDecimal rate = mCode.getDecimal("amount");
        // set number of units
        editUnits.setText(String.format(Locale.US, "%f", numUnits));
        // Rate and amount are only shown here, and mOldRate is not updated. getChanges copies them
        // into the row.
        editRate.setText(String.format(Locale.US, "%f", rate));
        editAmount.setCurrency(new Currency(numUnits.multiply(rate), "USD"));
    }

    /**
     * A charge id and an amount are both required. If either is missing, a toast appears and the
     * screen stays open.
     */
    private void saveChanges() {
        if(Util.isEmptyString(editChargeId.getText().toString())) {
            Toast.makeText(this, "A charge code type is required to save this record", Toast.LENGTH_SHORT).show();
            return;
        }
        if(editAmount.getCurrency() == null) {
            Toast.makeText(this, "An amount is required to save this record", Toast.LENGTH_SHORT).show();
            return;
        }

        // getChanges copies the values shown on screen into the row before it is returned.
        getChanges();

        // The caller receives the updated row as "result" with RESULT_OK.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", rowOtherChargeEdi);
        resultIntent.putExtra("position", getIntent().getStringExtra("position"));
        // "position" is passed back unchanged so the caller can tell which row this result belongs
        // to.
        setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    private void cancelEdit() {
        // A prompt appears only when getChanges finds an edit. Otherwise the activity closes at
        // once. The changes are looked for in a copy, so the row keeps its values if editing goes on.
        RowOtherChargeEdi original = rowOtherChargeEdi;
        rowOtherChargeEdi = (RowOtherChargeEdi) original.clone();
        boolean hasChanged = getChanges();
        rowOtherChargeEdi = original;
        if (!hasChanged) {
            this.finish();
        } else {
            AlertDialog.Builder builder;
            AlertDialog alertDialog;

            // Discard finishes without setting a result, so the caller sees RESULT_CANCELED and
            // keeps its row. The other button only closes the prompt.
            builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);

            builder.setMessage(getResources().getString(R.string.cancel_message));

            builder.setCancelable(true).setPositiveButton(
                    getResources().getString(R.string.menu_discard),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).setNegativeButton(getResources().getString(R.string.menu_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * After confirmation, returns RESULT_OK with "delete" set to true and the row's position
     * instead of a row.
     */
    private void deleteRecord() {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);

        builder.setMessage(getResources().getString(R.string.delete_message));

        builder.setCancelable(true).setPositiveButton(
                getResources().getString(R.string.menu_discard),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent deleteIntent = new Intent();
                        deleteIntent.putExtra("delete", true);
                        deleteIntent.putExtra("position", getIntent().getStringExtra("position"));
                        setResult(RESULT_OK, deleteIntent);
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.menu_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Compares each field with the row and copies any changed value into it. This returns whether
     * anything changed.
     */
    private boolean getChanges() {
        boolean hasChanged = false;

        String chargeText = editChargeId.getText().toString();
        // the displayed text is "id: description"; typed text may hold only the id
        int separator = chargeText.indexOf(":");
        // Example: "FSC: Fuel" has its colon at index 3, which gives "FSC". A typed "FSC" has no
        // colon and is used whole.
        String chargeId = separator < 0 ? chargeText : chargeText.substring(0, separator);
        // Empty field text never counts as a change, so a cleared id keeps the row's old value.
        if(!Util.isEmptyString(chargeText) && Util.hasChanged(rowOtherChargeEdi.getString("charge_id"), chargeId)) {
            rowOtherChargeEdi.put("charge_id", editChargeId.getText().toString());
            // The description is copied only when a code detail has been loaded into mCode.
            if(mCode != null)
                rowOtherChargeEdi.put("descr", mCode.get("descr"));
            hasChanged = true;
        }
        if (Util.hasChanged(rowOtherChargeEdi.getString("units"), editUnits.getText().toString())) {
            rowOtherChargeEdi.put("units", editUnits.getText().toString());
            hasChanged = true;
        }

        // The calculation method is taken from the loaded code, not from the description shown on
        // screen.
        if(mCode != null) {
            if (Util.hasChanged(rowOtherChargeEdi.getString("calc_method"), mCode.getString("charge_rate_method"))) {
                rowOtherChargeEdi.put("calc_method", mCode.getString("charge_rate_method"));
                hasChanged = true;
            }
        }
        if (Util.hasChanged(rowOtherChargeEdi.getString("rate"), editRate.getText().toString())) {
            rowOtherChargeEdi.put("rate", editRate.getText().toString());
            hasChanged = true;
        }
        // The amount is compared after Util.sanitizeDecimal, and that same string is what gets
        // stored.
        String amount = Util.sanitizeDecimal(editAmount.getText().toString()).toString();
        if (Util.hasChanged(rowOtherChargeEdi.getString("amount"), amount)) {
            rowOtherChargeEdi.put("amount", amount);
            // A changed amount also sets amount_n to the same value and amount_r to "1". Currency
            // and date are filled only when missing, with USD and the current time in XML date
            // form.
            rowOtherChargeEdi.put("amount_n", amount);
            rowOtherChargeEdi.put("amount_r", "1");
            if(Util.isEmptyString(rowOtherChargeEdi.get("amount_c")))
                rowOtherChargeEdi.put("amount_c", "USD");
            if(Util.isEmptyString(rowOtherChargeEdi.get("amount_d")))
                rowOtherChargeEdi.put("amount_d", DataFormatter.dateXmlConvert(new Date()));

            hasChanged = true;
        }
        // Text equal to the formatted id and name of the row's customer maps back to its
        // customer_id, so an untouched display does not count as a change. Any other text is taken
        // as the id itself.
        String customerId = editCustomerId.getText().toString();
        RowCustomer customer = rowOtherChargeEdi.getCustomer();
        // the displayed text is the formatted id and name of the row's customer
        if (customer != null && customerId.equals(getString(R.string.activity_oc_customer_id, customer.getId(), customer.getString("name"))))
            customerId = rowOtherChargeEdi.getString("customer_id");
        if (Util.hasChanged(rowOtherChargeEdi.getString("customer_id"), customerId)) {
            rowOtherChargeEdi.put("customer_id", customerId);
            hasChanged = true;
        }

        // True if any field was copied. cancelEdit runs this on a clone to decide whether to
        // prompt.
        return hasChanged;
    }

    @Override
    public void onBackPressed() {
        // In add or modify mode, back goes through the same change check as the cancel item.
        if(MODE == 0 || MODE == 1)
            this.cancelEdit();
        else
            super.onBackPressed();
    }


    /**
     * Loads the full charge code detail for a chosen id and, on success, refreshes units, rate and
     * amount.
     */
    private class RecalcRatesTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(OtherChargeEdiActivity.this, "", "Getting rate details...", true);
        }

        @Override
        protected Boolean doInBackground(final String... params) {

            // Runs on a background thread. An empty body, an HTTP code of 400 or above, or an
            // empty parse gives false and leaves mCode as it was.
            HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                    "/otherCharges/codes/" + params[0], null);

            ChargeCodeParser ccParser;

            if (!request.isBodyEmpty()) {
                if (request.code() < 400) {
                    ccParser = new ChargeCodeParser(ChargeCodeParser.DETAIL);

                    final List<TableRow> newResults = ccParser.parseDataSet(request.body());

                    if(newResults.size() > 0) {
                        // Only the first parsed row is kept.
                        mCode = newResults.get(0);
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed in every case, and the fields change only on success.
            mProgressDialog.dismiss();

            if(success)
                updateRateDetails();
        }
    }

    /**
     * Resolves a typed charge id against the full other-charge thumb list, matching ids without
     * regard to case.
     */
    private class SetChargeCodeDataTask extends AsyncTask<String, Void, Thumb.Row> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(OtherChargeEdiActivity.this, "", "Getting charge code details...");
        }

        @Override
        protected Thumb.Row doInBackground(String... params) {

            // Stored upper-cased before the request and kept even if the lookup fails, so the same
            // id typed again in any case triggers no new request. Example: "fsc" stores "FSC", and
            // a later "Fsc" matches it.
            mOldChargeCodeId = params[0].toUpperCase();

            // Downloads the whole list of this kind and scans only the rows of the first thumb.
            HttpRequest response = TmsHttpRequest.get(getApplicationContext(), "/thumbs/" + ThumbEnum.OTHER_CHARGE.getKind(), null);

            if (!response.isBodyEmpty()) {
                if (response.code() < 400) {
                    ThumbParser parser = new ThumbParser();
                    List<Thumb> thumbs = parser.parseDataSet(response.body());
                    if(thumbs.size() > 0) {
                        for(Thumb.Row row : thumbs.get(0).getRows()) {
                            if(row.getRowData().get("id").equalsIgnoreCase(mOldChargeCodeId)) {
                                return row;
                            }
                        }
                    } else {
                        return null;
                    }
                }
            }

            // No match, an empty list, an empty body or an error code gives null, which
            // setChargeCodeData ignores.
            return null;
        }

        @Override
        protected void onPostExecute(Thumb.Row row) {
            mProgressDialog.dismiss();
            // A match fills the fields and starts RecalcRatesTask, which shows its own dialog.
            setChargeCodeData(row);
        }
    }


    /**
     * Sends the same request as RecalcRatesTask and is used when an existing row is opened. It
     * only fills mCode and changes no field, so the screen keeps the row's stored values.
     */
    protected class GetOtherChargeRowTask extends AsyncTask<String, Void, Boolean> {

        public GetOtherChargeRowTask() {}

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(OtherChargeEdiActivity.this, "", "Getting rate details...", true);
        }

        @Override
        protected Boolean doInBackground(final String... param) {

            HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                    "/otherCharges/codes/" + param[0], null);

            ChargeCodeParser ocParser;

            if (!request.isBodyEmpty()) {
                if (request.code() < 400) {
                    ocParser = new ChargeCodeParser(ChargeCodeParser.DETAIL);

                    final List<TableRow> newResults = ocParser.parseDataSet(request.body());

                    if(newResults.size() > 0) {
                        mCode = newResults.get(0);
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // Only the dialog is closed here, and the result flag is not used.
            mProgressDialog.dismiss();
        }

    }
}
