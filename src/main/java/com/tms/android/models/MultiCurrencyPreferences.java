/*
 * Caches currency settings fetched from a server in the app's default SharedPreferences, and
 * answers formatting lookups from them. getInstance lazily creates one shared instance from the
 * first Context it is given. run makes two blocking HTTP GETs through TmsHttpRequest, which
 * Android forbids on the main thread. It first drops the shared instance, then stores the currency
 * control row, then each currency type row. The getters read the per-currency keys that
 * processCurrencyTypes writes, named as the currency id plus a suffix, and fall back to fixed
 * defaults when a key is absent.
 */
package com.tms.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.parsers.CurrencyControlParser;
import com.tms.android.parsers.CurrencyTypeParser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiCurrencyPreferences implements Serializable, Runnable {

	private static final long serialVersionUID = 5067693180867450508L;
	/**
	 * Returned by getInstance; run sets it back to null, so the next getInstance call builds a new
	 * object with fresh preference handles.
	 */
	private static MultiCurrencyPreferences sMultiCurrencyPreferences = null;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Replaced as a whole by each processCurrencyTypes call with the parser's result; readers keep
	 * seeing the previous list until then.
	 */
	public static List<TableRow> sCurrencyTypes = new ArrayList<TableRow>();

	public static MultiCurrencyPreferences getInstance(Context context) {
		// Later calls return the existing instance and ignore their Context argument.
		if(sMultiCurrencyPreferences == null)
			sMultiCurrencyPreferences = new MultiCurrencyPreferences(context);

		return sMultiCurrencyPreferences;
	}

	/** Clears the shared instance. */
	private void clearInstance() {
		sMultiCurrencyPreferences = null;
	}

	private MultiCurrencyPreferences(Context context){
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// One editor is kept for the object's life and shared by both process methods; each commit
		// writes whatever has been queued on it so far.
		mEditor = mSharedPreferences.edit();
	}

	@Override
	public void run() {
		// Clearing first means getInstance callers during or after this refresh get a separate
		// instance, while this one finishes its writes with its own editor.
		clearInstance();
		processCurrencyControl();
		processCurrencyTypes();
	}

	private void processCurrencyControl() {
		HttpRequest request = TmsHttpRequest.get(mContext, "/currency/currencyControl", null);
		CurrencyControlParser currencyControlParser = new CurrencyControlParser();
		// Calling body() on the request reads the whole response, so the network round trip
		// happens here.
		TableRow row = currencyControlParser.parseDataSet(request.body());

		// The four control keys are queued for removal even when no row is parsed, so a null row
		// leaves them cleared after the commit below.
		mEditor.remove("currencyControl_transactionCurrency");
		mEditor.remove("currencyControl_reportingCurrency");
		mEditor.remove("currencyControl_functionalCurrency");
		mEditor.remove("currencyControl_conversionEntry");

		if(row != null) {
            // Add new values to SharedPreferences
            mEditor.putString("currencyControl_transactionCurrency", row.getString("transaction_currency"));
            mEditor.putString("currencyControl_reportingCurrency", row.getString("reporting_currency"));
            mEditor.putString("currencyControl_functionalCurrency", row.getString("functional_currency"));
            mEditor.putString("currencyControl_conversionEntry", row.getString("conversion_entry"));
        }

		mEditor.commit();
	}

	private void processCurrencyTypes() {
		HttpRequest request = TmsHttpRequest.get(mContext, "/currency/currencyTypes", null);
		CurrencyTypeParser currencyTypeParser = new CurrencyTypeParser();
		sCurrencyTypes = currencyTypeParser.parseDataSet(request.body());

		// With an empty list nothing is committed here, so keys from an earlier run stay in place.
		if(sCurrencyTypes.size() > 0) {
			for(TableRow row : sCurrencyTypes) {
				// Keys are namespaced by this id: id USD gives USD_descr, USD_currencySymbol and
				// so on, the same names the getters below read.
				String id = row.getString("id");

				mEditor.remove(id + "_indicatorColorHex");
				mEditor.remove(id + "_descr");
				mEditor.remove(id + "_positiveFormat");
				mEditor.remove(id + "_negativeFormat");
				mEditor.remove(id + "_currencySymbol");
				mEditor.remove(id + "_availableInCurrentCompany");

				mEditor.putString(id + "_indicatorColorHex", row.getString("__indicator_color_hex"));
				mEditor.putString(id + "_descr", row.getString("descr"));
				mEditor.putString(id + "_positiveFormat", row.getString("positive_format"));
				mEditor.putString(id + "_negativeFormat", row.getString("negative_format"));
				mEditor.putString(id + "_currencySymbol", row.getString("currency_symbol"));
				mEditor.putBoolean(id + "_availableInCurrentCompany", row.getBoolean("__availableInCurrentCompany"));
			}

			mEditor.commit();
		}
	}

	/** Builds a DecimalFormat using the negative and positive formats for the
	 * given currencyId and returns a new DecimalFormat instance.
	 */
	public DecimalFormat getDecimalFormat(String currencyId) {
		// With both defaults the pattern becomes $#,##0.00;-$#,##0.00, so -1234.5 formats as
		// -$1,234.50 and 1234.5 as $1,234.50.
		String positiveFormat = mSharedPreferences.getString(currencyId + "_positiveFormat", "$#,##0.00");
		String negativeFormat = mSharedPreferences.getString(currencyId + "_negativeFormat", "-$#,##0.00");
		
		//Format = PositiveFormat;NegativeFormat
		
		return new DecimalFormat(positiveFormat + ";" + negativeFormat);
	}
	
	/** Fetches the currency symbol related to the
	 * currency id.
	 */
	public String getCurrencySymbol(String currencyId) {
		return mSharedPreferences.getString(currencyId + "_currencySymbol", "$");
	}
	
	/** Gets the currency indicator color reference associated to this
	 * currency id.
	 */
	public String getIndicatorColorHex(String currencyId) {
		// Null when the currency id has no stored color.
		return mSharedPreferences.getString(currencyId + "_indicatorColorHex", null);
	}
	
	public boolean isMultiCurrencyEnabled() {
		// This class never writes this key; the result is false while it has never been stored.
		return mSharedPreferences.getBoolean("multiCurrencyEnabled", false);
	}
	
}
