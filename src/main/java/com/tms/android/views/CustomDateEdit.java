/*
 * An edit field for dates. A date input filter limits typing, and losing focus parses the text
 * through LmeDate and DataFormatter into a Date. setDate stores the date and shows its formatted
 * text. When a row is set, it also writes an XML date string, or an empty string, under the view's
 * tag. Date changes are logged to Firebase Analytics as an event named by enteredByMethod, which
 * is then cleared.
 */
package com.tms.android.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.LmeDate;
import com.tms.android.models.TableRow;

import java.util.Date;

public class CustomDateEdit extends CustomEdit
{
    // region Static Fields

    private static DataFormatter sDataFormatter = null;
    /**
     * One filter array shared by every instance.
     */
    static InputFilter[] sDateFilter = new InputFilter[] {new DateInputFilter() };

    // endregion

    // region Private fields

    private String enteredByMethod = null;
    /**
     * Follows this field's enabled state; see setEnabled.
     */
    TimeframeBox timeframeBox;
    private Date mDate;
    private TableRow mTableRow;

    // endregion

    // region Constructors

    public CustomDateEdit(Context context)
    {
        super(context);

        // Unlike the two-argument constructor, this one creates the formatter even in the layout
        // editor preview.
        if (sDataFormatter == null)
            sDataFormatter = new DataFormatter();

        init();
    }

    public CustomDateEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (sDataFormatter == null && !isInEditMode())
            sDataFormatter = new DataFormatter();

        init();
    }

    // endregion

    // region Private Methods

    private void init()
    {
        setFilters(sDateFilter);
        setListeners();
    }

    private void setListeners()
    {
        this.setOnFocusChangeListener((view, hasFocus) ->
        {
            if (!hasFocus)
            {
                // Typing is the default entry method. A method set earlier through
                // setEnteredByMethod is kept.
                if (enteredByMethod == null)
                    enteredByMethod = "DATE_TEXT_USED";

                convertEnteredText(getText().toString());
            }
        });
    }

    // endregion

    // region Methods

    public Date getDate()
    {
        return mDate;
    }

    public void setDate(Date date)
    {
        // Must run before mDate is replaced, because the analytics step compares the old date with
        // the new one.
        sendToFirebaseAnalytics(date);

        mDate = date;
        setText(sDataFormatter.dateOutConvert(mDate, false));

        if (mTableRow != null)
        {
            // getTag must be non-null whenever a row is set.
            if (getDate() != null)
                mTableRow.setString(getTag().toString(), DataFormatter.dateXmlConvert(getDate()));
            else
                mTableRow.setString(getTag().toString(), "");
        }
    }

    public void convertEnteredText(String text)
    {
        if (!Util.isEmptyString(text))
        {
            try
            {
                LmeDate lmedate = LmeDate.convertStringToDateTime(getContext(), text);
                Date date = sDataFormatter.dateFromDateTimeString(lmedate.toString());

                setDate(date);
            }
            catch (Exception ex)
            {
                Log.e(Util.getTag(), ex.getMessage());
            }
        }
        else
            setDate(null);
    }

    public void setTimeframeBox(TimeframeBox box)
    {
        // A null box is ignored, so a box that is already set is not cleared.
        if (box == null)
            return;

        timeframeBox = box;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if (timeframeBox != null)
            timeframeBox.setEnabled(enabled);
    }

    public void setRow(TableRow row)
    {
        mTableRow = row;
    }

    public void setEnteredByMethod(String enteredByMethod)
    {
        this.enteredByMethod = enteredByMethod;
    }

    private void sendToFirebaseAnalytics(Date newDate)
    {
        if (Util.isEmptyString(enteredByMethod))
            return;

        // No event is logged when the date picker is not allowed, or when both the old and the new
        // date are null.
        if (!Util.isDatePickerAllowed(getContext()))
            return;

        if (mDate == null && newDate == null)
            return;

        String oldDateStr = null;

        if (mDate != null)
            oldDateStr = sDataFormatter.dateOutConvert(mDate, false);

        String newDateStr = null;

        if (newDate != null)
            newDateStr = sDataFormatter.dateOutConvert(newDate, false);

        // Dates are compared by their formatted text. A change that leaves the text the same is
        // not logged and keeps enteredByMethod for the next change.
        if (oldDateStr == null || newDateStr == null || !oldDateStr.equals(newDateStr))
        {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();

            Activity activity = Util.getActivity(getContext());
            if (activity != null && activity.getClass() != null)
                bundle.putString("view_controller", activity.getClass().getName());

            firebaseAnalytics.logEvent(enteredByMethod, bundle);

            enteredByMethod = null;
        }
    }

    // endregion
}
