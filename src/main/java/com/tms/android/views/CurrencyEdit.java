/*
 * Builds a horizontal row of a single-line text field and a button for entering an amount with its
 * currency. setCurrency fills the text from a Currency. When multi-currency is on, it also labels
 * and colors the button by the currency code. It then writes the values into the row given by
 * setRow under this view's tag. The button opens either a search dialog that sets a code on a
 * fresh Currency (search or update mode) or a read-only exchange-details dialog for the current
 * one. The text, button visibility, currency and mode flags are carried through SavedState, while
 * child views save nothing of their own.
 */
package com.tms.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.MultiCurrencyPreferences;
import com.tms.android.models.TableRow;

import java.text.DecimalFormat;

@Deprecated
public class CurrencyEdit extends LinearLayout {

	/**
	 * Shared by every instance and created by the first one built outside the layout editor; in
	 * the editor it stays null, and showCurrencyDetails uses it to format the exchange date.
	 */
	private static DataFormatter formatter;
	
	private EditText _text;
	private Button _button;
	/**
	 * Null until setCurrency or a restore; in search mode the button replaces it with new
	 * Currency(true) before the dialog writes a code into it.
	 */
	private Currency currency;
	private boolean searchMode = false;
	private boolean updateMode = false;
	/**
	 * Read once in createChildControls and again from SavedState; setCurrency shows the button
	 * only while it is true.
	 */
	private boolean multiCurrencyEnabled = false;
	private SharedPreferences prefs;
	private DecimalFormat functionalFormatter;
	/**
	 * Falls back to ContextWrapper.CONTEXT when the constructor gets null; the dialogs and
	 * preference lookups use this field.
	 */
	private Context context;
	/**
	 * Target of Currency.setRowValues in setCurrency, so setRow must run before setCurrency for
	 * values to reach it.
	 */
	private TableRow row;
	
	public CurrencyEdit(Context context) {
		this(context, null);
	}
	
	public CurrencyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the stored field gets the fallback; super and createChildControls still receive the
		// argument as given.
		if (context != null) {
			this.context = context;
		} else {
			this.context = ContextWrapper.CONTEXT;
		}
		if (formatter == null && !isInEditMode()) { formatter = new DataFormatter(); }
		createChildControls(context);
    }
	
	private void createChildControls(Context context) {
		setBackgroundColor(getResources().getColor(R.color.full_alpha));
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams llp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		setLayoutParams(llp);

		_text = new EditText(context);
		// Copies the tag as it is during construction; a tag set on this view later is not passed
		// on to the text.
		_text.setTag(getTag());
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Weight 1 lets the text take all the width left over after the wrap-content button.
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		addView(_text, llp1);
		
		_button = new Button(context);
		// The listener or hidden state chosen from this value does not change afterwards, even
		// when the flag is later restored from SavedState.
		multiCurrencyEnabled = MultiCurrencyPreferences.getInstance(context).isMultiCurrencyEnabled();
		if(multiCurrencyEnabled) {
			_button.setText("Options");
			_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Multi-purpose button logic:
					if (searchMode) {
						// The search discards the current currency for a new Currency(true) before
						// the dialog sets its code, so the object previously passed to setCurrency
						// is not changed by the search.
						currency = new Currency(true);
						showSearchDialog();
					} else {
						showCurrencyDetails();
					}
				}
			});
		} else {
			_button.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);	
		llp2.addRule(RelativeLayout.ALIGN_TOP, _text.getTop());
		llp2.addRule(RelativeLayout.ALIGN_BOTTOM, _text.getBottom());
		addView(_button, llp2);
	}
	
	public String getText() {
		return _text.getText().toString();
	}
	
	public void setText(String text) {
		_text.setText(text);
	}
	
	public Currency getCurrency() {
		return currency;
	}
	
	public EditText getEdit() {
		return _text;
	}
	
	public Button getButton() {
		return _button;
	}
	
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}
	
	/**
	 * A null currency is replaced by new Currency() and handled recursively, so currency is never
	 * null on return. For null input, the row values at the end are written twice: once in the
	 * recursive call and once after it. The button is hidden when multi-currency is off or the
	 * value is null, and shown again by a later currency with a value while multi-currency is on.
	 */
	public void setCurrency(Currency currency) {
		if (currency != null) {
			this.currency = currency;
			_text.setText(this.currency.getDisplayAmount());
			if (multiCurrencyEnabled && this.currency.getValue()!=null) {
				_button.setVisibility(View.VISIBLE);
				// prefs is assigned here, and lazily by the dialogs and setDefaultCodeDisplay when
				// it is still null.
				prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
				// The key is the code plus a suffix, e.g. code EUR reads EUR_indicatorColorHex;
				// without a non-empty stored color the button keeps its previous text, such as
				// Options.
				String colorHex = prefs.getString(this.currency.getCurrencyCode()+"_indicatorColorHex", null);
				if (!Util.isEmptyString(colorHex)) {
					_button.setText(this.currency.getCurrencyCode());
					// Color.parseColor throws IllegalArgumentException if the stored string is not
					// a color it can parse.
					_button.setTextColor(Color.parseColor(colorHex));
				}
			} else {
				_button.setVisibility(View.GONE);
			}
		} else {
			setCurrency(new Currency());
		}
		// The tag string is the key under which setRowValues writes into row; with no tag nothing
		// is written.
		if(getTag()!=null) this.currency.setRowValues(row,getTag().toString());
	}
	
	/**
	 * Only focusability changes, so the text stays visible but cannot take focus or typing.
	 */
	public void setEditEnabled(boolean enabled) {
		_text.setFocusable(enabled);
		_text.setFocusableInTouchMode(enabled);
	}
	
	public void setButtonEnabled(boolean enabled) {
		_button.setEnabled(enabled);
	}
	
	/**
	 * super.setEnabled is not called, so this layout's own enabled state stays as it was; only the
	 * two children change.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		setEditEnabled(enabled);
		setButtonEnabled(enabled);
	}
	
	/**
	 * Update mode also turns search mode on, so the button opens the search dialog, which then
	 * leaves out the TRANS and FUNC entries; setSearchMode alone leaves updateMode as it is.
	 */
	public void setUpdateMode(boolean updateMode) {
		this.updateMode = updateMode;
		this.searchMode = updateMode;
	}

	/**
	 * Reads this.currency directly, so setCurrency must have run before the button is pressed
	 * outside search mode. Every field is made unfocusable, the spinner holds one description and
	 * OK only closes the dialog. The functional currency's DecimalFormat is stored here for
	 * getDecimalFormatter, which returns null until this dialog has been shown once.
	 */
	private void showCurrencyDetails() {
	    AlertDialog.Builder currencyDetailsDialog = new AlertDialog.Builder(context, R.style.McLeod_Dialogs);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_currency_details, (ViewGroup) findViewById(R.id.currencyDetailsLayout));
		currencyDetailsDialog.setView(layout);
		currencyDetailsDialog.setTitle("Currency Exchange");
		currencyDetailsDialog.setCancelable(false);
		final EditText transactionAmount = (EditText) layout.findViewById(R.id.transactionAmount);
		final Spinner   currencyCode    = (Spinner)   layout.findViewById(R.id.currencyCode);
		final EditText exchangeDate     = (EditText)  layout.findViewById(R.id.exchangeDate);
		final EditText exchangeRate     = (EditText)  layout.findViewById(R.id.exchangeRate);
		final EditText functionalAmount = (EditText)  layout.findViewById(R.id.functionalAmount);
		transactionAmount.setText(this.currency.getDisplayAmount());
		if (this.currency.getConversionDate() != null) {
			exchangeDate.setText(formatter.dateOutConvert(this.currency.getConversionDate(), false));
		} else {
			exchangeDate.setText("");
		}
		if (this.currency.getConversionRate() != null) {
			exchangeRate.setText(this.currency.getConversionRate().toString());
		} else {
			exchangeRate.setText("");
		}
		final String CURR_CONTROL_FUNCTIONAL_CURRENCY = "currencyControl_functionalCurrency";
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// The functional currency code comes from preferences with USD as the default and selects
		// the formatter for the base amount.
		String functionalCurrency = prefs.getString(CURR_CONTROL_FUNCTIONAL_CURRENCY, "USD"); // TODO: centralize default
		functionalFormatter = MultiCurrencyPreferences.getInstance(context).getDecimalFormat(functionalCurrency);
		functionalAmount.setText(functionalFormatter.format(this.currency.getBaseAmount()));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Only the current code's description is added, read from the code plus _descr and falling
		// back to US Dollar.
		adapter.add(prefs.getString(this.currency.getCurrencyCode()+"_descr","US Dollar")); // TODO: centralize default
		currencyCode.setAdapter(adapter);
		transactionAmount.setFocusable(false);
		exchangeDate.setFocusable(false);
    	exchangeRate.setFocusable(false);
		functionalAmount.setFocusable(false);
	    currencyDetailsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
       });
		currencyDetailsDialog.create().show();
	}
	
	/**
	 * Lists the TRANS and FUNC entries first unless in update mode, then each entry of
	 * MultiCurrencyPreferences.sCurrencyTypes flagged __availableInCurrentCompany. OK writes the
	 * chosen id into the fresh currency and onto the button. Only real codes look up an indicator
	 * color, so after TRANS or FUNC the button keeps its previous text color.
	 */
	private void showSearchDialog() {
		// Takes the view's own context if the ContextWrapper fallback left the field null.
		if (context == null) { context = this.getContext(); }
	    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.McLeod_Dialogs);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.multicurrency_search, (ViewGroup) findViewById(R.id.multicurrencySearchLayout));
		builder.setView(layout);
		builder.setTitle("Multi-currency Search Option");
		builder.setCancelable(false);
		final Spinner multicurrencySearchOption = (Spinner) layout.findViewById(R.id.multicurrencySearchOption);
		ArrayAdapter<TableRow> adapter = new ArrayAdapter<TableRow>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if(!updateMode) {
			TableRow trans = new TableRow();
			trans.put("id","TRANS");
			trans.put("descr","Transactional");
			TableRow func = new TableRow();
			func.put("id","FUNC");
			func.put("descr","Functioanl");
			adapter.add(trans); adapter.add(func);
		}
		for(TableRow tr : MultiCurrencyPreferences.sCurrencyTypes){
			if(tr.getBoolean("__availableInCurrentCompany")) adapter.add(tr);
		}
		adapter.notifyDataSetChanged();
		multicurrencySearchOption.setAdapter(adapter);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TableRow tr = (TableRow)multicurrencySearchOption.getSelectedItem();
				currency.setCurrencyCode(tr.getString("id"));
				_button.setText(tr.getString("id"));
				if(!"TRANS".equals(tr.getString("id")) && !"FUNC".equals(tr.getString("id"))){
					if(prefs==null){
						prefs = PreferenceManager.getDefaultSharedPreferences(context);
					}
					String colorHex = prefs.getString(currency.getCurrencyCode()+"_indicatorColorHex", null);
					if (!Util.isEmptyString(colorHex)) {
						_button.setTextColor(Color.parseColor(colorHex));
					}
				}
			}
       }); 
	   builder.create().show();
	}
	
	/**
	 * Shows value on the button in its stored indicator color, if one is stored. The currency and the button's
	 * visibility are not changed.
	 */
	public void setDefaultCodeDisplay(String value){
		if(prefs==null){
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		String colorHex = prefs.getString(value+"_indicatorColorHex", null);
		if (!Util.isEmptyString(colorHex)) {
			_button.setTextColor(Color.parseColor(colorHex));
		}
		_button.setText(value);
	}
	
	public DecimalFormat getDecimalFormatter(){
		return functionalFormatter;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// row is not part of the saved state, so a recreated view needs setRow again before
		// setCurrency can write into a row.
		final Parcelable superState = super.onSaveInstanceState();
		// The button's own visibility is saved, regardless of whether an ancestor is hidden or
		// the view is detached.
		return new SavedState(superState, _text.getText().toString(), _button.getVisibility() == View.VISIBLE, currency, searchMode, updateMode, multiCurrencyEnabled);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the Parcelable built by onSaveInstanceState; dispatchThawSelfOnly
		// passes it to this view only.
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
	    _text.setText(ss.getText());
		_button.setVisibility(ss.isButtonVisible() ? View.VISIBLE : View.GONE);
		currency = ss.getCurrency();
		searchMode = ss.isSearchMode();
		updateMode = ss.isUpdateMode();
		// Restoring the flag does not add or remove the button's click listener, which
		// createChildControls chose at construction.
		multiCurrencyEnabled = ss.isMultiCurrencyEnabled();
	}
	
	/**
	 * Currency passes through writeSerializable, so it must be Serializable; booleans travel as 1
	 * or 0 ints.
	 */
	protected static class SavedState extends BaseSavedState {
		private String text;
		private boolean isButtonVisible;
		private Currency currency;
		private boolean searchMode;
		private boolean updateMode;
		private boolean multiCurrencyEnabled;
		
		public SavedState(Parcelable superState, String text, boolean isButtonVisible, Currency currency, boolean searchMode, boolean updateMode, boolean multiCurrencyEnabled) {
			super(superState);
			this.text = text;
			this.isButtonVisible = isButtonVisible;
			this.currency = currency;
			this.searchMode = searchMode;
			this.updateMode = updateMode;
			this.multiCurrencyEnabled = multiCurrencyEnabled;
		}
		
		/**
		 * Reads fields in the same order writeToParcel writes them: text, button visibility,
		 * currency, search, update, multi-currency; changing one side alone breaks restore.
		 */
		public SavedState(Parcel in) {
            super(in);
			text = in.readString();
			isButtonVisible = in.readInt() == 1 ? true : false;
			currency = (Currency)in.readSerializable();
			searchMode = in.readInt() == 1 ? true : false;
			updateMode = in.readInt() == 1 ? true : false;
			multiCurrencyEnabled = in.readInt() == 1 ? true : false;
		}

		public String getText() {
			return text;
		}
		
		public boolean isButtonVisible() {
			return isButtonVisible;
		}
		
		public Currency getCurrency() {
			return currency;
		}
		
		public boolean isSearchMode() {
			return searchMode;
		}
		
		public boolean isUpdateMode() {
			return updateMode;
		}
		
		public boolean isMultiCurrencyEnabled() {
			return multiCurrencyEnabled;
		}
		
		@Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
            dest.writeInt(isButtonVisible ? 1 : 0);
            dest.writeSerializable(currency);
            dest.writeInt(this.isSearchMode() ? 1 : 0);
            dest.writeInt(updateMode ? 1 : 0);
            dest.writeInt(multiCurrencyEnabled ? 1 : 0);
        }
		
        /**
         * Parcelable needs this public static CREATOR; it rebuilds SavedState through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
	}

	// Child views' state is kept in SavedState, so only this view is frozen/thawed
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	/**
	 * The row is kept by reference, and each later setCurrency writes into it while a tag is set.
	 */
	public void setRow(TableRow row){
		this.row = row;
	}
	
}
