/*
 * Holds a monetary amount with its currency code, base amount, conversion rate and conversion
 * date, built from typed values or from raw strings. When the multi-currency preference is on, the
 * typed and string five-argument constructors keep the given value rounded to two decimals.
 * Otherwise the value falls back to the base amount. getDisplayAmount formats the value with the
 * per-code decimal format from MultiCurrencyPreferences. setRowValues writes the fields into a
 * TableRow under a key prefix.
 */
package com.tms.android.models;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public final class Currency implements Serializable {
    private static final long serialVersionUID = 1664293018380347860L;
    public static final Currency USD_ZERO = new Currency(BigDecimal.ZERO, "USD");
    public static final Currency USD_ONE = new Currency(BigDecimal.ONE, "USD");
    public static final Currency USD_TEN = new Currency(BigDecimal.TEN, "USD");
    private BigDecimal mValue;
    private BigDecimal mBaseAmount;
    private String mCurrencyCode;
    private BigDecimal mConversionRate;
    private Date mConversionDate;
    private DataFormatter mDataFormatter;

    public Currency(BigDecimal value, String code, Date date, BigDecimal conversionRate, BigDecimal baseAmount) {
        if (baseAmount != null) {
            mBaseAmount = baseAmount;
        }
        if (!Util.isEmptyString(code)) {
            mCurrencyCode = code;
        }
        if (date != null) {
            mConversionDate = date;
        }
        if (conversionRate != null) {
            mConversionRate = conversionRate;
        }
        // The preference is read through ContextWrapper.CONTEXT. Example: value 12.345 with the
        // preference on gives 12.35 (HALF_UP). With it off, mValue becomes baseAmount even when a
        // value is given.
        if (value != null && (MultiCurrencyPreferences.getInstance(ContextWrapper.CONTEXT)).isMultiCurrencyEnabled()) {
            mValue = value.setScale(2, RoundingMode.HALF_UP);
        } else {
            mValue = mBaseAmount;
        }
    }

    public Currency(String value, String code, String date, String conversionRate, String baseAmount) {
        // An empty rate defaults to 1, but a rate that fails to parse is left null because the
        // exception is ignored.
        if (!Util.isEmptyString(conversionRate)) {
            try {
                mConversionRate = new BigDecimal(conversionRate);
            } catch (Exception e) {
                ;
            }
        } else {
            mConversionRate = BigDecimal.ONE;
        }
        if (!Util.isEmptyString(baseAmount)) {
            try {
                mBaseAmount = new BigDecimal(baseAmount);
            } catch (Exception e) {
                ;
            }
        }
        // Runs after mBaseAmount is parsed because every fallback branch copies it. An unparsable
        // value falls back the same way as an empty one.
        if ((MultiCurrencyPreferences.getInstance(ContextWrapper.CONTEXT)).isMultiCurrencyEnabled()) {
            if (!Util.isEmptyString(value)) {
                try {
                    mValue = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
                } catch (Exception e) {
                    mValue = mBaseAmount;
                }
            } else {
                mValue = mBaseAmount;
            }
        } else {
            mValue = mBaseAmount;
        }


        if (!Util.isEmptyString(code)) {
            mCurrencyCode = code;
        }
        if (!Util.isEmptyString(date)) {
            if (mDataFormatter == null) {
                mDataFormatter = new DataFormatter();
            }
            mConversionDate = mDataFormatter.dateConvert(date);
        }
    }

    /**
     * Keeps the value unscaled and reads no preference or context; the USD constants above are
     * built this way.
     */
    public Currency(BigDecimal value, String code) {
        mValue = value;
        mBaseAmount = value;
        mCurrencyCode = code;
    }

    /**
     * With an empty value every field, including the code, stays null. A parse failure leaves
     * value and base null but still sets the code.
     */
    public Currency(String value, String code) {
        if (!Util.isEmptyString(value)) {
            try {
                mValue = new BigDecimal(value);
                mBaseAmount = new BigDecimal(value);
            } catch (Exception e) {
                ;
            }
            mCurrencyCode = code;
        }
    }

    /**
     * Passing true leaves every field null, skipping the USD, rate 1 and current-date defaults.
     */
    public Currency(boolean skipDefaults) {
        if (skipDefaults) {
            return;
        }
        setDefaultValues();
    }

    public Currency() {
        setDefaultValues();
    }

    private void setDefaultValues() {
        mDataFormatter = new DataFormatter();
        mConversionRate = BigDecimal.ONE;
        mConversionDate = new Date();
        mCurrencyCode = "USD";
    }

    /**
     * Returns a single space, not an empty string, when the value or the code is missing.
     */
    public String getDisplayAmount() {
        if (getValue() != null && !Util.isEmptyString(getCurrencyCode())) {
            MultiCurrencyPreferences item = MultiCurrencyPreferences.getInstance(ContextWrapper.CONTEXT);
            return item.getDecimalFormat(getCurrencyCode()).format(this.getValue());
        }
        return " ";
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public BigDecimal getBaseAmount() {
        return mBaseAmount;
    }

    public BigDecimal getConversionRate() {
        return mConversionRate;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public Date getConversionDate() {
        return mConversionDate;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    /**
     * Example: prefix amt, value 5.00, USD writes amt=5.00, _n=5.00, _n_d when a date is set,
     * _n_r=1 and _n_c=USD. With no value, the date, rate and code keys use amt itself. The rate
     * key always gets the literal 1, not mConversionRate.
     */
    public void setRowValues(TableRow row, String prefix) {
        if (Util.isEmptyString(prefix) || row == null) {
            return;
        }

        if (mValue != null) {
            row.setString(prefix, mValue.toString());
            // Once a value is written, the remaining keys use the "_n" prefix
            prefix = "_n";
            row.setString("_n", mValue.toString());
        }

        if (mConversionDate != null) {
            row.setString(prefix + "_d", DataFormatter.dateXmlConvert(mConversionDate));
        }

        row.setString(prefix + "_r", "1");

        if (!Util.isEmptyString(mCurrencyCode)) {
            row.setString(prefix + "_c", mCurrencyCode);
        }
    }
}
