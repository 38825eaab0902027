/*
 * A deprecated LinearLayout that holds one date EditText, built in code rather than inflated.
 * Losing focus parses the typed text through LmeDate and DataFormatter and passes the result to
 * setDate. setDate shows the formatted date and writes it into the row under the view's tag, as an
 * XML date string or an empty string. Saved instance state carries both the text and the Date.
 * Only this view's own state is frozen, so the inner EditText's state travels in SavedState.
 */
package com.tms.android.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tms.android.R;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.LmeDate;
import com.tms.android.models.TableRow;

import java.util.Date;

@Deprecated
public class DateEdit extends LinearLayout
{
	static InputFilter[] dateFilter = new InputFilter[] {new DateInputFilter() };
	private static DataFormatter formatter = null;
	private EditText _text;
	private Date date;
	private TableRow row;
	private Context context;

	public DateEdit(Context context)
	{
		this(context, null);
	}
	
	public DateEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// In the layout editor no child is created, so _text stays null and the methods that use
		// it must not be called there.
		if (!isInEditMode())
		{
			this.context = context;
			if (formatter == null) {
				formatter = new DataFormatter();
			}
			createChildControls(context);
		}
	}
	
	private void createChildControls(Context context)
	{	
		setBackgroundColor(getResources().getColor(R.color.full_alpha));
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		
		_text = new EditText(context);
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// setRawInputType replaces the content type set on the line above without touching other
		// state, such as the text transformation.
		_text.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_text.setFilters(dateFilter);
		_text.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus)  {
		    	if (!hasFocus) {
		    		convertEnteredText(_text.getText().toString());
		        }
		    }
		});
		
		// Weight 1 lets the field take the free width of this horizontal row.
		addView(_text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}
	
	public String getText() {
		// Returns an empty string, never null, for blank text.
		return !Util.isEmptyString(_text.getText().toString()) ? _text.getText().toString() : "";
	}
	
	public void setText( String text ) {
		_text.setText(text);
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date value) {
		date = value;
		_text.setText(formatter.dateOutConvert(date, true));
		// A non-null tag is required whenever a row is set.
		if (row != null) {
			if (getDate() != null) {
				row.setString(getTag().toString(), DataFormatter.dateXmlConvert(getDate()));
			}
			else {
				row.setString(getTag().toString(), "");
			}
		}
	}
	
	public void setEditEnabled(boolean value) {
		_text.setEnabled(value);
		_text.setFocusableInTouchMode(value);
		_text.setFocusable(value);
	}
	
	/**
	 * Does not call super, so only the inner field changes and this LinearLayout's own enabled
	 * state stays the same.
	 */
	public void setEnabled(boolean value) {
		setEditEnabled(value);
	}
	
	public void setSearchMode() {
		this.setEnabled(true);
	}
	
	public void setEditMode() {
		this.setEnabled(true);
	}
	
	/**
	 * Only removes focusability; the field keeps its enabled state and colours.
	 */
	public void setDisplayMode() {
		_text.setFocusable(false);
	}
	
	public EditText getEditText() {
		return _text;
	}

	public void convertEnteredText(String input) {
		if (!Util.isEmptyString(input))
		{
			try {
				LmeDate mcMillandate = LmeDate.convertStringToDateTime(this.context, input);
				setDate(formatter.dateFromDateTimeString(mcMillandate.toString()));	
			}
			catch (Exception e) {
				Log.e(Util.getTag(), e.getMessage());
			}
		}
		else setDate(null);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
	    Parcelable superState = super.onSaveInstanceState();
	    return new SavedState(superState, _text.getText().toString(), date);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
	    // The cast expects the state produced by onSaveInstanceState above.
	    SavedState savedState = (SavedState) state;
	    super.onRestoreInstanceState(savedState.getSuperState());
	    _text.setText(savedState.getText());
	    // Only the field and the date are restored; the row is not rewritten.
	    date = savedState.getDate();
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
	    // Freezes only this view's own state and skips the children, so the inner EditText's text
	    // comes back through SavedState.
	    super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
	    super.dispatchThawSelfOnly(container);
	}

	protected static class SavedState extends BaseSavedState {
	    private String text;
	    private Date date;
	    
	    private SavedState(Parcelable superState, String text, Date date) {
	        super(superState);
	        this.text = text;
	        this.date = date;
	    }

	    public SavedState(Parcel in) {
	        super(in);
	        text = in.readString();
	        // The read order must match writeToParcel: text first, then the serialized Date, which
	        // may be null.
	        date = (Date) in.readSerializable();
	    }

	    public String getText() { return text; }
	    public Date getDate() { return date; }
	    
	    @Override
	    public void writeToParcel(Parcel out, int flags) {
	        super.writeToParcel(out, flags);
	        out.writeString(text);
	        out.writeSerializable(date);
	    }
	    
	    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}

	/**
	 * Row that setDate writes to. Set it before setting dates.
	 */
	public void setRow(TableRow row) {
		this.row = row;
	}
}
