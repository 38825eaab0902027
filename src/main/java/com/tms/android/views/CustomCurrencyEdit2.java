/*
 * Combines an amount edit field with a currency button inflated from a layout. ButterKnife binds
 * both views after inflation and replaces the fallback instances created before it. When
 * multi-currency is enabled, the button opens a search-option picker while the edit is in search
 * mode, and a read-only exchange summary otherwise; when it is disabled, the button is hidden.
 * setCurrency puts the amount into the edit field and styles the button from a stored per-currency
 * colour. When the view has a tag, it also copies the values into the row given by setRow.
 * mSharedPreferences is loaded lazily and shared by setCurrency and both dialogs.
 */
package com.tms.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.MultiCurrencyPreferences;
import com.tms.android.models.TableRow;

import java.text.DecimalFormat;
import java.util.Locale;

public class CustomCurrencyEdit2 extends LinearLayout
{
    /**
     * Shared by all instances. It is created by the first construction outside the layout editor
     * preview, so it stays null when the view is only previewed.
     */
    private static DataFormatter sDataFormatter = null;

    @BindView(R.id._edit) CustomEdit _edit;
    @BindView(R.id._button) Button _button;

    private boolean mIsMultiCurrencyEnabled = false;
    private Currency mCurrency;
    private SharedPreferences mSharedPreferences;
    private TableRow mTableRow;
    private DecimalFormat mFunctionalFormatter;

    public CustomCurrencyEdit2(Context context)
    {
        this(context, null);
    }

    public CustomCurrencyEdit2(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (sDataFormatter == null && !isInEditMode())
            sDataFormatter = new DataFormatter();

        // Fallback views so that _edit and _button are non-null before binding. ButterKnife.bind
        // below overwrites both fields with the inflated children that have these ids.
        if (_edit == null)
            _edit = new CustomEdit(context, attrs);

        if (_button == null)
            _button = new Button(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become direct children of this
        // LinearLayout, which is where bind looks up R.id._edit and R.id._button.
        layoutInflater.inflate(R.layout.customcurrencyedit2, this, true);
        ButterKnife.bind(this);
        // Must run after bind, so the listener and visibility are applied to the bound button
        // rather than to the fallback.
        createChildControls();
    }

    private void createChildControls()
    {
        // The flag is read once, here. It decides both the button wiring and whether setCurrency
        // shows and colours the button.
        mIsMultiCurrencyEnabled = MultiCurrencyPreferences.getInstance(getContext()).isMultiCurrencyEnabled();

        if (mIsMultiCurrencyEnabled)
        {
            _button.setOnClickListener((View v) -> {
                // mSearchMode is read at click time, so the edit's current mode picks the dialog.
                // In search mode, mCurrency is first replaced by a fresh Currency(true), and the
                // picker then writes the chosen code into it.
                if (_edit.mSearchMode)
                {
                    mCurrency = new Currency(true);
                    showSearchDialog();
                }
                else
                    showCurrencyDetails();
            });
        }
        else
        {
            // GONE takes no space. The mode setters below leave a button that is not VISIBLE
            // untouched.
            _button.setVisibility(View.GONE);
            _button.requestLayout();
            requestLayout();
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        _edit.setEnabled(enabled);

        if (_button != null && _button.getVisibility() == View.VISIBLE)
            _button.setEnabled(enabled);
    }

    public void setEditMode()
    {
        _edit.setEditMode();

        if (_button != null && _button.getVisibility() == View.VISIBLE)
            _button.setEnabled(true);
    }

    /**
     * Display mode disables a visible button, so neither dialog can be opened in that mode.
     */
    public void setDisplayMode()
    {
        _edit.setDisplayMode();

        if (_button != null && _button.getVisibility() == View.VISIBLE)
            _button.setEnabled(false);
    }

    public void setSearchMode()
    {
        _edit.setSearchMode();

        if (_button != null && _button.getVisibility() == View.VISIBLE)
            _button.setEnabled(true);
    }

    public void setFilters(InputFilter filters[])
    {
        _edit.setFilters(filters);
    }

    public Currency getCurrency()
    {
        return mCurrency;
    }

    public void setCurrency(Currency currency)
    {
        // A null currency is replaced by an empty Currency and handled through the same path, so
        // mCurrency is non-null after this call.
        if (currency != null)
        {
            mCurrency = currency;
            _edit.setText(currency.getDisplayAmount());

            // The indicator colour is stored under "<code>_indicatorColorHex", for example
            // "EUR_indicatorColorHex". If no colour is stored, the button text and colour are left
            // unchanged.
            if (mIsMultiCurrencyEnabled && currency.getValue() != null)
            {
                // Loaded here and reused by the dialogs, which load it themselves only if this
                // branch has not run.
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                if (_button != null)
                    _button.setVisibility(View.VISIBLE);
                String hexColor = mSharedPreferences.getString(currency.getCurrencyCode() + "_indicatorColorHex", null);
                if (!Util.isEmptyString(hexColor) && _button != null)
                {
                    _button.setText(currency.getCurrencyCode());
                    // Color.parseColor throws IllegalArgumentException when the stored string is
                    // not a colour it recognises.
                    _button.setTextColor(Color.parseColor(hexColor));
                }
            }
            else
            {
                // A later currency with a value makes the button visible again.
                if (_button != null)
                    _button.setVisibility(View.GONE);
            }
        }
        else
            setCurrency(new Currency());

        // The tag text is the key passed to setRowValues. Without a tag, the row given by setRow
        // is not updated.
        if (getTag() != null)
            mCurrency.setRowValues(mTableRow, getTag().toString());
    }

    /**
     * Read-only summary: every field is disabled, and OK only closes the dialog. It reads
     * mSharedPreferences, loading it if setCurrency has not.
     */
    @SuppressWarnings("ConstantConditions")
    private void showCurrencyDetails()
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.McLeod_Dialogs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_currency_details, (ViewGroup) findViewById(R.id.currencyDetailsLayout));
        alert.setView(view);
        alert.setTitle("Currency Exchange");
        alert.setCancelable(false);

        EditText transactionAmount = view.findViewById(R.id.transactionAmount);
        Spinner currencyCode = view.findViewById(R.id.currencyCode);
        EditText exchangeDate = view.findViewById(R.id.exchangeDate);
        EditText exchangeRate = view.findViewById(R.id.exchangeRate);
        EditText functionalAmount = view.findViewById(R.id.functionalAmount);

        transactionAmount.setText(mCurrency.getDisplayAmount());

        // A missing date or rate is shown as empty text.
        if (mCurrency.getConversionDate() != null)
            exchangeDate.setText(sDataFormatter.dateOutConvert(mCurrency.getConversionDate(), false));
        else
            exchangeDate.setText("");

        if (mCurrency.getConversionRate() != null)
            exchangeRate.setText(String.format(Locale.getDefault(), "%f", mCurrency.getConversionRate()));
        else
            exchangeRate.setText("");

        if (mSharedPreferences == null)
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to USD when no functional currency is stored. The formatter is kept in
        // mFunctionalFormatter for getDecimalFormatter.
        String functionalCurrencyCode = mSharedPreferences.getString("currencyControl_functionalCurrency", "USD");
        mFunctionalFormatter = MultiCurrencyPreferences.getInstance(getContext()).getDecimalFormat(functionalCurrencyCode);

        functionalAmount.setText(mFunctionalFormatter.format(mCurrency.getBaseAmount()));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner gets a single entry, the stored description of the current code, so it only
        // displays the currency. The description falls back to "US Dollar".
        adapter.add(mSharedPreferences.getString(mCurrency.getCurrencyCode() + "_descr", "US Dollar"));
        currencyCode.setAdapter(adapter);

        transactionAmount.setEnabled(false);
        exchangeDate.setEnabled(false);
        exchangeRate.setEnabled(false);
        functionalAmount.setEnabled(false);

        // Empty handler: the dialog closes on the press. Because setCancelable(false) is set, OK
        // is the way out.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface dialog, int whichButton)
            {
            }
        });

        alert.create().show();
    }

    private void showSearchDialog()
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.McLeod_Dialogs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.multicurrency_search, (ViewGroup) findViewById(R.id.multicurrencySearchLayout));
        alert.setView(view);
        alert.setTitle("Multi-currency Search Option");
        alert.setCancelable(false);

        final Spinner input = view.findViewById(R.id.multicurrencySearchOption);
        ArrayAdapter<TableRow> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // TRANS and FUNC are pseudo options, listed ahead of the currency types and added only
        // while _edit.mEditMode is false.
        if (!_edit.mEditMode)
        {
            TableRow transactional = new TableRow();
            transactional.put("id", "TRANS");
            transactional.put("descr", "Transactional");

            TableRow functional = new TableRow();
            functional.put("id", "FUNC");
            functional.put("descr", "Functioanl");

            adapter.add(transactional);
            adapter.add(functional);
        }

        // Offers only the currency types flagged as available in the current company, in
        // sCurrencyTypes order.
        for (TableRow row : MultiCurrencyPreferences.sCurrencyTypes)
            if (row.getBoolean("__availableInCurrentCompany"))
                adapter.add(row);

        adapter.notifyDataSetChanged();
        input.setAdapter(adapter);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick (DialogInterface dialog, int whichButton)
            {
                // The selected item is the TableRow itself. Its id becomes both the currency code
                // and the button label.
                TableRow row = (TableRow)input.getSelectedItem();
                mCurrency.setCurrencyCode(row.getString("id"));
                _button.setText(row.getString("id"));

                // The pseudo options have no indicator colour, so the button keeps its current
                // text colour for them.
                if (!"TRANS".equals(row.getString("id")) && !"FUNC".equals(row.getString("id")))
                {
                    if (mSharedPreferences == null)
                        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    String value = mSharedPreferences.getString(mCurrency.getCurrencyCode() + "_indicatorColorHex", null);
                    if (!Util.isEmptyString(value))
                        _button.setTextColor(Color.parseColor(value));
                }
            }
        });

        alert.create().show();
    }

    /**
     * Null until showCurrencyDetails has run at least once.
     */
    public DecimalFormat getDecimalFormatter()
    {
        return mFunctionalFormatter;
    }

    /**
     * Row that setCurrency passes to setRowValues. Set it before setCurrency so the values are
     * written.
     */
    public void setRow(TableRow row)
    {
        mTableRow = row;
    }
}
