/*
 * Edits a copy of one charge row against its order. onCreate reads the extras and fills every
 * field from the copy through setupDisplay. It then either makes the editable fields live through
 * setupEdit or sets them to display only. In the edit modes, leaving the charge code, rate or
 * customer field writes the new value into mCharge. A code change goes through GetChargeCodeTask,
 * and both a code and a rate change end in recalculate, which reworks units and amount and copies
 * them back to the screen. mHasChanged decides whether cancelling asks first; saveChanges checks
 * code and amount before handing mCharge back.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.ChargeCodeParser;
import com.tms.android.thumb.Thumb;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/**
 * Adds, modifies or displays one other charge of the order passed as "order". The "mode" extra is
 * 0 = add, 1 = modify, 2 = display (the default). Picking a charge code loads its rating method and
 * rate from /otherCharges/codes/{id}; units and amount then follow from the order. The charge goes
 * back to OrderOtherChargeListActivity as "result" plus the "position" it was opened with, or as
 * "delete" plus "position".
 */
public class OrderOtherChargeActivity extends LmeUserActivity {
    public final String functionalArea = "D";

    /**
     * Key of the boolean column shown by the two fuel-surcharge toggles.
     */
    private static final String EST_FUEL_SURCHARGE = "est_fuel_surcharge";

    /**
     * 0 and 1 enable editing in onCreate and onBackPressed. The menu hides all its items only for
     * 2 and hides delete only for 0.
     */
    private int mMode;
    private RowOrders mOrder;
    private RowOtherCharge mCharge;
    /**
     * Set by a customer edit or by recalculate. It only decides whether cancelEdit asks before
     * closing.
     */
    private boolean mHasChanged = false;

    @BindView(R.id.chargeId) CustomThumbEdit editChargeId;
    @BindView(R.id.amountThumb) Button amountThumb;
    @BindView(R.id.amount) CustomCurrencyEdit editAmount;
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

        mMode = getIntent().getIntExtra("mode", 2);
        mOrder = (RowOrders) getIntent().getSerializableExtra("order");
        RowOtherCharge charge = (RowOtherCharge) getIntent().getSerializableExtra("charge");
        // The row is edited as a copy, so the list keeps its own row until a result comes back.
        mCharge = charge != null ? (RowOtherCharge) charge.clone() : new RowOtherCharge();

        editAmount.setThumbBox(amountThumb);
        editAmount.setDisplayMode();
        editUnits.setDisplayMode();
        editCalcMethod.setDisplayMode();
        // The two toggles are linked to each other and both disabled, so the fuel surcharge flag
        // is shown here but never edited.
        isEstFuelSurcharge.addCompanionToggle(isNotEstFuelSurcharge);
        isNotEstFuelSurcharge.addCompanionToggle(isEstFuelSurcharge);
        isEstFuelSurcharge.setEnabled(false);
        isNotEstFuelSurcharge.setEnabled(false);

        // setupDisplay runs in every mode, so the edit listeners start from the values already on
        // screen.
        setupDisplay();
        if (mMode == 0 || mMode == 1) {
            setupEdit();
        } else {
            editChargeId.setDisplayMode();
            editRate.setDisplayMode();
            editCustomerId.setDisplayMode();
        }
    }

    private void setupDisplay() {
        StringBuilder chargeDescr = new StringBuilder();
        // For example, charge_id "ABC" with descr "Handling" shows "ABC: Handling"; an empty code
        // shows just "Handling".
        if (!Util.isEmptyString(mCharge.getString("charge_id"))) {
            chargeDescr.append(mCharge.getString("charge_id")).append(": ");
        }
        chargeDescr.append(mCharge.getString("descr"));
        editChargeId.setText(chargeDescr.toString());
        editCalcMethod.setText(RowOtherCharge.getRateTypeDescription(mCharge.getString("calc_method")));
        editUnits.setText(mCharge.getString("units"));
        editRate.setText(mCharge.getString("rate"));
        // A charge without an amount shows zero dollars.
        editAmount.setCurrency(mCharge.getCurrency("amount", Currency.USD_ZERO));
        editCustomerId.setText(mCharge.getString("customer_id"));
        // The two toggles are always set to opposite states.
        isEstFuelSurcharge.setChecked(mCharge.getBoolean(EST_FUEL_SURCHARGE, false));
        isNotEstFuelSurcharge.setChecked(!mCharge.getBoolean(EST_FUEL_SURCHARGE, false));
    }

    private void setupEdit() {
        // The charge code can be chosen only for a new charge.
        if (mMode == 0) {
            editChargeId.setEditMode();
            // Picking a row from the thumb list loads the code by the "id" of that row.
            editChargeId.setThumbValueSelectionListener((view, result) -> {
                Thumb.Row row = (Thumb.Row) view.getIntent().getSerializableExtra("thumb_row");
                if (row != null) {
                    new GetChargeCodeTask().execute(row.getRowData().get("id"));
                }
            });
            editChargeId.setOnFocusChangeListener((v, hasFocus) -> {
                // Typed text is upper-cased for the checks. Text containing ":" is the "code:
                // description" line this screen writes itself, so it is not looked up again. Nor
                // is the code already on the charge.
                String typed = editChargeId.getText().toString().trim().toUpperCase();
                if (!hasFocus && !Util.isEmptyString(typed) && !typed.contains(":")
                        && !typed.equalsIgnoreCase(mCharge.getString("charge_id"))) {
                    new GetChargeCodeTask().execute(typed);
                }
            });
        } else {
            editChargeId.setDisplayMode();
        }
        editRate.setEditMode();
        editRate.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                BigDecimal rate = Util.sanitizeDecimal(editRate.getText().toString());
                // A rate is taken only if sanitizeDecimal returns a value that differs from the
                // stored one. compareTo ignores scale, so typing "1.50" over a stored 1.5 changes
                // nothing and does not recalculate.
                if (rate != null && rate.compareTo(mCharge.getDecimal("rate", BigDecimal.ZERO)) != 0) {
                    mCharge.setDecimal("rate", rate);
                    recalculate();
                }
            }
        });
        editCustomerId.setEditMode();
        editCustomerId.setOnFocusChangeListener((v, hasFocus) -> {
            // The customer id is stored as typed and marks the charge changed, but it does not
            // trigger recalculate.
            if (!hasFocus && Util.hasChanged(mCharge.getString("customer_id"), editCustomerId.getText().toString())) {
                mCharge.setString("customer_id", editCustomerId.getText().toString());
                mHasChanged = true;
            }
        });
    }

    /**
     * Units and amount follow from the order by the charge's rating method (see
     * RowOtherCharge.updateRate).
     */
    private void recalculate() {
        mCharge.updateRate(mOrder);
        // The amount is read after updateRate, so it holds the newly worked-out value.
        Currency amount = mCharge.getCurrency("amount");
        // Keeps the other currency columns in step with the amount, as the order's XML carries them.
        mCharge.setString("amount_n", mCharge.getString("amount"));
        mCharge.setString("amount_r", "1");
        // An existing amount_d date is kept; only an empty one gets today's date in XML form.
        if (Util.isEmptyString(mCharge.getString("amount_d"))) {
            mCharge.setString("amount_d", DataFormatter.dateXmlConvert(new Date()));
        }
        // Units, rate and amount are all shown from the row after the update, so the screen
        // matches what will be returned.
        editUnits.setText(mCharge.getString("units"));
        editRate.setText(mCharge.getString("rate"));
        editAmount.setCurrency(amount);
        mHasChanged = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_cancel_delete, menu);
        // Display mode hides the whole menu group. Add mode hides only delete, since a new charge
        // has no row to delete yet.
        if (mMode == 2) {
            menu.setGroupVisible(R.id.menuGroup_all, false);
        } else if (mMode == 0) {
            menu.findItem(R.id.menu_delete).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_send:
                saveChanges();
                break;
            case R.id.menu_cancel:
                cancelEdit();
                break;
            case R.id.menu_delete:
                deleteRecord();
                break;
        }
        return true;
    }

    private void saveChanges() {
        // Focus listeners have not run for a field still being typed in.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        // The check reads mCharge, not the field, so it sees a typed code only once
        // GetChargeCodeTask has applied it.
        if (Util.isEmptyString(mCharge.getString("charge_id"))) {
            Toast.makeText(this, "A charge code type is required to save this record", Toast.LENGTH_SHORT).show();
            return;
        }
        if (editAmount.getCurrency() == null) {
            Toast.makeText(this, "An amount is required to save this record", Toast.LENGTH_SHORT).show();
            return;
        }
        // The order id is copied only when the order has one. Otherwise the charge keeps whatever
        // order_id it already had.
        if (!Util.isEmptyString(mOrder.getString("id"))) {
            mCharge.setString("order_id", mOrder.getString("id"));
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", mCharge);
        // The position string is handed back unchanged, so the caller can match the result to its
        // row. getStringExtra gives null if it was never passed.
        resultIntent.putExtra("position", getIntent().getStringExtra("position"));
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void cancelEdit() {
        // With no changes the screen closes at once; otherwise the user must confirm discarding.
        if (!mHasChanged) {
            finish();
            return;
        }
        new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                .setMessage(R.string.cancel_message)
                .setCancelable(true)
                .setPositiveButton(R.string.menu_discard, (dialog, id) -> finish())
                .setNegativeButton(R.string.menu_cancel, (dialog, id) -> dialog.dismiss())
                .show();
    }

    private void deleteRecord() {
        new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                .setMessage(R.string.delete_message)
                .setCancelable(true)
                .setPositiveButton(R.string.menu_discard, (dialog, id) -> {
                    Intent deleteIntent = new Intent();
                    deleteIntent.putExtra("delete", true);
                    deleteIntent.putExtra("position", getIntent().getStringExtra("position"));
                    setResult(RESULT_OK, deleteIntent);
                    finish();
                })
                .setNegativeButton(R.string.menu_cancel, (dialog, id) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onBackPressed() {
        // In the edit modes, back acts like the cancel item, including its discard prompt.
        if (mMode == 0 || mMode == 1) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the charge code and applies its description, rating method and default rate to the
     * charge. An unknown code leaves the charge as it was.
     */
    private class GetChargeCodeTask extends AsyncTask<String, Void, TableRow> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog, dismissed in onPostExecute whether or not a code was found.
            mProgressDialog = ProgressDialog.show(OrderOtherChargeActivity.this, "", "Getting rate details...", true);
        }

        @Override
        protected TableRow doInBackground(String... codeId) {
            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                        "/otherCharges/codes/" + URLEncoder.encode(codeId[0], "UTF-8"), null);
                // Any status below 400 with a body counts as success, and only the first parsed
                // code is used.
                if (!request.isBodyEmpty() && request.code() < 400) {
                    List<TableRow> codes = new ChargeCodeParser(ChargeCodeParser.DETAIL).parseDataSet(request.body());
                    if (codes.size() > 0) {
                        return codes.get(0);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get charge code", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(TableRow code) {
            mProgressDialog.dismiss();
            if (code == null) {
                Toast.makeText(OrderOtherChargeActivity.this, "Charge code not found.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Code id, description, rate method and default amount as rate are copied onto the
            // charge before recalculate, so it works from the new values.
            mCharge.setString("charge_id", code.getString("id"));
            mCharge.setString("descr", code.getString("descr"));
            mCharge.setString("calc_method", code.getString("charge_rate_method"));
            mCharge.setDecimal("rate", code.getDecimal("amount", BigDecimal.ZERO));
            // The field shows "id: descr", which the focus listener then skips because of the
            // colon.
            editChargeId.setText(code.getString("id") + ": " + code.getString("descr"));
            editCalcMethod.setText(RowOtherCharge.getRateTypeDescription(code.getString("charge_rate_method")));
            recalculate();
        }
    }
}
