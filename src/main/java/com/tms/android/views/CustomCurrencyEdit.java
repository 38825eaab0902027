/*
 * Adds currency handling to a CustomEdit whose button is supplied from outside through
 * setThumbBox. Until that call mButton is null and every button step is skipped. Once supplied,
 * the button opens a search dialog that sets a code on a fresh Currency in search mode, or a
 * read-only exchange-details dialog otherwise. setCurrency shows the amount and, when
 * multi-currency is on, labels and colors the button by currency code. It then writes the values
 * into the row from setRow under this view's tag.
 */
package com.tms.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.MultiCurrencyPreferences;
import com.tms.android.models.TableRow;

import java.text.DecimalFormat;
import java.util.Locale;

public class CustomCurrencyEdit extends CustomEdit {

	/**
	 * Shared by all instances, created by the first one built outside the layout editor, and used
	 * to format the exchange date.
	 */
	private static DataFormatter sDataFormatter;
	
	private Button mButton;
	private Currency mCurrency;
	/**
	 * Stays false until setThumbBox, so setCurrency cannot show a button before one is supplied.
	 */
	private boolean mIsMultiCurrencyEnabled = false;
	private SharedPreferences mSharedPreferences;
	private DecimalFormat mFunctionalFormatter;
	private TableRow mTableRow;

	public CustomCurrencyEdit(Context context) {
		this(context, null);
	}
	
	public CustomCurrencyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (sDataFormatter==null && !isInEditMode()) {
			sDataFormatter = new DataFormatter();
		}
    }
	
	/**
	 * Calling it again re-reads the multi-currency flag and replaces the button's click listener.
	 */
	public void setThumbBox(Button button) {
		mButton = button;
		createChildControls();
	}
	
	private void createChildControls() {
		if (mButton == null) {
			return;
		}

		mIsMultiCurrencyEnabled = MultiCurrencyPreferences.getInstance(getContext()).isMultiCurrencyEnabled();

		if(mIsMultiCurrencyEnabled) {
			mButton.setText(getContext().getString(R.string.currency_edit_options));
			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Multi-purpose button logic:
					if (mSearchMode) {
						// The search replaces mCurrency with new Currency(true), leaving the
						// object previously passed to setCurrency unchanged.
						mCurrency = new Currency(true);
						showSearchDialog();
					} else {
						showCurrencyDetails();
					}
				}
			});
		} else {
			mButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (mButton!=null) {
			mButton.setEnabled(enabled);
		}
	}

	@Override
	public void setEditMode() {
		super.setEditMode();
		if (mButton!=null) {
			mButton.setEnabled(Boolean.TRUE);
		}
	}

	@Override
	public void setDisplayMode() {
		super.setDisplayMode();
		if (mButton!=null) {
			mButton.setEnabled(Boolean.FALSE);
		}
	}

	public Currency getCurrency() {
		return mCurrency;
	}
	
	/**
	 * A null currency becomes new Currency() through recursion, so mCurrency is non-null
	 * afterwards and row values are written twice in that case. The button shows the code instead
	 * of its options label only when a color is stored, keyed like EUR_indicatorColorHex for EUR.
	 */
	public void setCurrency(Currency currency) {
		if (currency != null) {
			mCurrency = currency;
			setText(mCurrency.getDisplayAmount());
			// Multicurrency:
			if (mIsMultiCurrencyEnabled && mCurrency.getValue()!=null) {
				// mSharedPreferences is assigned here, and in the dialogs when still unset.
				mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
				if (mButton != null) {
					mButton.setVisibility(View.VISIBLE);
				}
				String colorHex = mSharedPreferences.getString(mCurrency.getCurrencyCode()+"_indicatorColorHex", null);
				if (!Util.isEmptyString(colorHex) && mButton!=null) {
					mButton.setText(mCurrency.getCurrencyCode());
					mButton.setTextColor(Color.parseColor(colorHex));
				}
			} else {

				if (mButton != null) {
					mButton.setVisibility(View.GONE);
				}
			}
		} else {
			setCurrency(new Currency());
		}
		if(getTag()!=null) {
			// mTableRow must have been set with setRow beforehand; the tag string is the key used.
			mCurrency.setRowValues(mTableRow, getTag().toString());
		}
	}
	
	/**
	 * Reads mCurrency directly, so setCurrency must have run first. Every field is disabled and OK
	 * only closes the dialog. The functional currency's formatter is kept for getDecimalFormatter,
	 * which returns null before this dialog has been shown.
	 */
	private void showCurrencyDetails() {
	    AlertDialog.Builder currencyDetailsDialog = new AlertDialog.Builder(getContext(), R.style.McLeod_Dialogs);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_currency_details, (ViewGroup) findViewById(R.id.currencyDetailsLayout));
		currencyDetailsDialog.setView(layout);
		currencyDetailsDialog.setTitle("Currency Exchange");
		currencyDetailsDialog.setCancelable(false);
		final EditText transactionAmount = (EditText) layout.findViewById(R.id.transactionAmount);
		final Spinner   currencyCode    = (Spinner)   layout.findViewById(R.id.currencyCode);
		final EditText exchangeDate     = (EditText)  layout.findViewById(R.id.exchangeDate);
		final EditText exchangeRate     = (EditText)  layout.findViewById(R.id.exchangeRate);
		final EditText functionalAmount = (EditText)  layout.findViewById(R.id.functionalAmount);
		transactionAmount.setText(mCurrency.getDisplayAmount());
		if (mCurrency.getConversionDate() != null) {
			exchangeDate.setText(sDataFormatter.dateOutConvert(mCurrency.getConversionDate(), false));
		} else {
			exchangeDate.setText("");
		}
		if (mCurrency.getConversionRate() != null) {
			// %f with the default locale prints six decimals, e.g. a rate of 1.25 shows as
			// 1.250000 where a point is the decimal separator.
			exchangeRate.setText(String.format(Locale.getDefault(), "%f", mCurrency.getConversionRate()));
		} else {
			exchangeRate.setText("");
		}
		final String CURR_CONTROL_FUNCTIONAL_CURRENCY = "currencyControl_functionalCurrency";
		// TODO: centralize default
		if (mSharedPreferences == null) {
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		}
		// USD is the fallback functional currency when none is stored in preferences.
		String functionalCurrency = mSharedPreferences.getString(CURR_CONTROL_FUNCTIONAL_CURRENCY, "USD");

		mFunctionalFormatter = MultiCurrencyPreferences.getInstance(getContext()).getDecimalFormat(functionalCurrency);
		functionalAmount.setText(mFunctionalFormatter.format(mCurrency.getBaseAmount()));

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(mSharedPreferences.getString(mCurrency.getCurrencyCode()+"_descr","US Dollar")); // TODO: centralize default
		currencyCode.setAdapter(adapter);
		transactionAmount.setEnabled(false);
		exchangeDate.setEnabled(false);
    	exchangeRate.setEnabled(false);
		functionalAmount.setEnabled(false);
	    currencyDetailsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
       });
		currencyDetailsDialog.create().show();
	}
	
	/**
	 * Here mEditMode, rather than a separate update flag, drops the TRANS and FUNC entries; the
	 * available currency types from MultiCurrencyPreferences follow. On OK only real codes fetch
	 * an indicator color, so after TRANS or FUNC the button keeps its previous text color.
	 */
	private void showSearchDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.McLeod_Dialogs);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.multicurrency_search, (ViewGroup) findViewById(R.id.multicurrencySearchLayout));
		builder.setView(layout);
		builder.setTitle("Multi-currency Search Option");
		builder.setCancelable(false);
		final Spinner multicurrencySearchOption = (Spinner) layout.findViewById(R.id.multicurrencySearchOption);
		ArrayAdapter<TableRow> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if(!mEditMode) {
			TableRow trans = new TableRow();
			trans.put("id","TRANS");
			trans.put("descr","Transactional");
			TableRow func = new TableRow();
			func.put("id","FUNC");
			func.put("descr","Functioanl");
			adapter.add(trans); adapter.add(func);
		}

		for(TableRow tr : MultiCurrencyPreferences.sCurrencyTypes){
			if(tr.getBoolean("__availableInCurrentCompany")) {
				adapter.add(tr);
			}
		}
		adapter.notifyDataSetChanged();
		multicurrencySearchOption.setAdapter(adapter);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TableRow tr = (TableRow)multicurrencySearchOption.getSelectedItem();
				mCurrency.setCurrencyCode(tr.getString("id"));
				mButton.setText(tr.getString("id"));
				if(!"TRANS".equals(tr.getString("id")) && !"FUNC".equals(tr.getString("id"))){
					if(mSharedPreferences ==null){
						mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
					}
					String colorHex = mSharedPreferences.getString(mCurrency.getCurrencyCode()+"_indicatorColorHex", null);
					if (!Util.isEmptyString(colorHex)) {
						mButton.setTextColor(Color.parseColor(colorHex));
					}
				}
			}
       }); 
	   builder.create().show();
	}

	public DecimalFormat getDecimalFormatter() {
		return mFunctionalFormatter;
	}

	public void setRow(TableRow row){
		this.mTableRow = row;
	}
	
}
