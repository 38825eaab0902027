/*
 * Converts between dates, numbers and the strings the app displays or exchanges with the server,
 * using shared static SimpleDateFormat patterns fixed to the US locale. The clock style is a
 * static string read once from the "time_format" shared preference through the global context,
 * with "C" as the default. Display methods use 12-hour patterns when it is "C" and 24-hour
 * patterns for any other value. Because the constructor only reads the preference while the static
 * value is empty, later changes to the preference are not picked up by new instances. Parsers
 * return null and formatters return an empty string or a fixed default when given null or empty
 * input.
 */
package com.tms.android.lib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.models.MultiCurrencyPreferences;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This is a class for managing common date and number formats, converting
 * between date and number data and String representations, and such.
 */
public class DataFormatter implements Serializable {

    private static final long serialVersionUID = 21322794742267518L;

    /**
     * Compact server form: four-digit year, then two digits each for month, day, 24-hour hour,
     * minute and second, with no separators. dateConvert parses with this pattern.
     */
    public static SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.US);

    /**
     * Same as DATETIME_FORMATTER followed by a numeric zone offset such as -0500. dateXmlConvert
     * writes this form and dateFromXmlDateTimeString reads it.
     */
    public static SimpleDateFormat DATETIME_SEND_FORMATTER = new SimpleDateFormat(
            "yyyyMMddHHmmssZ", Locale.US);

    /**
     * 12-hour display with an AM/PM marker, chosen when sTimeFormat is "C". dateFromDateTimeString
     * parses with the same pattern, so displayed values can be read back.
     */
    public static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd/yyyy hh:mma", Locale.US);

    public static SimpleDateFormat DATETIME_BRIEF_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd hh:mma", Locale.US);

    /**
     * Date-only display. It is also used to parse any string that contains no space.
     */
    public static SimpleDateFormat DATE_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd/yyyy", Locale.US);

    private static SimpleDateFormat DATE_BRIEF_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd", Locale.US);

    /**
     * 24-hour variant with no colon between hour and minute, chosen when sTimeFormat is not "C" or
     * when military output is forced.
     */
    public static SimpleDateFormat DATETIME_MIL_OUT_FORMATTER = new SimpleDateFormat(
            "MM/dd/yyyy HHmm", Locale.US);

    public static SimpleDateFormat DATETIME_MIL_OUT_BRIEF_FORMATTER = new SimpleDateFormat(
            "MM/dd HHmm", Locale.US);

    private static SimpleDateFormat TIME_ONLY_OUT_FORMATTER = new SimpleDateFormat(
            "HHmm", Locale.US);

    public static SimpleDateFormat TIME_BRIEF_OUT_FORMATTER = new SimpleDateFormat(
            "hh:mma", Locale.US);

    /**
     * The quoted 'Z' is literal text, not a zone field, so the output is only correct UTC because
     * the static block below sets the zone to GMT.
     */
    public static SimpleDateFormat DATE_MC_MESSAGE_XML_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    /**
     * Format for prose date formatting. It looks like this:<br/>
     * <b>May 30, 2017</b>
     */
    public static SimpleDateFormat DATE_PROSE_FORMATTER = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

    /**
     * Month and day date format. Looks like this:<br/>
     * <b>September 6</b>
     */
    public static SimpleDateFormat DATE_REQUEST_TIME_FORMATTER = new SimpleDateFormat("MMMM d", Locale.US);

    static {
        // Without this the formatter would use the device zone while still appending the literal
        // Z, so local times would be labelled as UTC.
        DATE_MC_MESSAGE_XML_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static SimpleDateFormat SIMPLE_DATE_VIEW = new SimpleDateFormat("E, MMM dd", Locale.US);

    /**
     * Created lazily by getInstance and shared after that.
     */
    private static DataFormatter sInstance;
    /**
     * Static, so every instance shares one clock style. "C" selects the 12-hour patterns and any
     * other non-empty value selects the 24-hour patterns.
     */
    private static String sTimeFormat;

    /**
     * getCurrencyInstance uses the default locale at construction time, so the currency symbol and
     * grouping follow the device locale.
     */
    private final NumberFormat CURRENCY_INSTANCE = NumberFormat
            .getCurrencyInstance();

    /**
     * Creates a formatting object, loading the time format preference ("C" by default) if it
     * hasn't been loaded yet.
     */
    public DataFormatter() {
        // CONTEXT is a static global that may still be null. In that case the preference cannot be
        // read and only the "C" fallback below applies.
        if (ContextWrapper.CONTEXT != null
                && PreferenceManager.getDefaultSharedPreferences(ContextWrapper.CONTEXT) != null) {
            // The preference is read only while sTimeFormat is empty, so the first value loaded is
            // kept for the life of the process.
            if (Util.isEmptyString(sTimeFormat)) {
                sTimeFormat = PreferenceManager.getDefaultSharedPreferences(ContextWrapper.CONTEXT).getString(
                        "time_format", "C");
            }
        } else {
            if (Util.isEmptyString(sTimeFormat)) {
                sTimeFormat = "C";
            }
        }
    }

    public static DataFormatter getInstance() {
        // The first call builds the instance, which also loads sTimeFormat. Later calls return the
        // same object.
        if (sInstance == null) {
            sInstance = new DataFormatter();
        }
        return sInstance;
    }

    public String getTimeFormat() {
        return sTimeFormat;
    }

    /**
     * Convert a date string to a timestamp.
     */
    public Date dateConvert(String date) {
        Date newDate = null;
        if (!Util.isEmptyString(date)) {
            try {
                // Input is trimmed before parsing. A ParseException is logged and null is
                // returned, the same result as for null or empty input.
                newDate = DATETIME_FORMATTER.parse(date.trim());
            } catch (ParseException e) {
                Log.e(Util.getTag(), e.toString());
            }
        }
        return newDate;
    }

    /**
     * Format a date for inclusion in an XML message document to the server.
     */
    public static String dateXmlConvert(Date date) {
        // Null input gives null output, not an empty string.
        if (date == null) {
            return null;
        }
        String newDate = null;
        try {
            newDate = DATETIME_SEND_FORMATTER.format(date);

        } catch (Exception e) {
            Log.e(Util.getTag(), e.toString());
        }
        return newDate;
    }

    /**
     * Format a date for inclusion in an New Design (MC Message) XML message
     * document to the server.
     */
    public static String dateMcMessageXmlConvert(Date date) {
        if (date == null) {
            return null;
        }
        String newDate = null;
        try {
            newDate = DATE_MC_MESSAGE_XML_FORMATTER.format(date);

        } catch (Exception e) {
            Log.e(Util.getTag(), e.toString());
        }
        return newDate;
    }

    /**
     * Parses the MM/dd/yyyy form only, so the resulting time is local midnight.
     */
    public Date paramDateConvert(String date) {
        Date newDate = null;
        if (!Util.isEmptyString(date)) {
            try {
                newDate = DATE_OUT_FORMATTER.parse(date.trim());
            } catch (ParseException e) {
                Log.e(Util.getTag(), e.toString());
            }
        }
        return newDate;
    }

    /**
     * Parse a string into a date. If the string is only a date value, the time
     * is presumed to be midnight.
     */
    public Date dateFromDateTimeString(String date) {
        Date newDate = null;
        if (!Util.isEmptyString(date)) {
            try {
                // A value with no space is taken as a date alone, because both datetime patterns
                // put a space before the time. For a value with a space, the pattern must match
                // the current clock style or parsing fails and null is returned.
                if (date.indexOf(" ") < 0) {
                    newDate = DATE_OUT_FORMATTER.parse(date.trim());
                } else {
                    // Written as "C".equals so that a null sTimeFormat selects the 24-hour pattern
                    // instead of throwing.
                    if ("C".equals(sTimeFormat)) {
                        newDate = DATETIME_OUT_FORMATTER.parse(date.trim());
                    } else {
                        newDate = DATETIME_MIL_OUT_FORMATTER.parse(date.trim());
                    }
                }
            } catch (ParseException e) {
                Log.e(Util.getTag(), e.toString());
            }
        }
        return newDate;
    }

    /**
     * Parse the XML-formatted date to a normal date
     */
    public static Date dateFromXmlDateTimeString(String dateTimeString) {
        Date newDate = null;
        if (!Util.isEmptyString(dateTimeString)) {
            try {
                newDate = DATETIME_SEND_FORMATTER.parse(dateTimeString.trim());
            } catch (ParseException e) {
                Log.e(Util.getTag(), "Unable to parse XML-formatted date [" + dateTimeString + "]", e);
            }
        }
        return newDate;
    }

    /**
     * Display a date without the seconds value
     */
    public String dateBriefOutConvert(Date date, boolean dateOnly) {
        // Boolean.FALSE is unboxed, so this is the same as passing forceMilitary false.
        return dateBriefOutConvert(date, dateOnly, Boolean.FALSE);
    }

    /**
     * Display a date without the seconds value, and optionally, display the
     * hours and minutes in personalized format or in Military.
     */
    public String dateBriefOutConvert(Date date, boolean dateOnly,
                                      boolean forceMilitary) {
        String formattedDate = "";

        if (date != null) {
            if (dateOnly) {
                formattedDate = DATE_BRIEF_OUT_FORMATTER.format(date);
            } else {
                // This relies on the constructor having set sTimeFormat. For example, with
                // sTimeFormat "M" and forceMilitary false, the output uses the MM/dd HHmm pattern.
                if (sTimeFormat.equals("C") && !forceMilitary) {
                    formattedDate = DATETIME_BRIEF_OUT_FORMATTER
                            .format(date);
                } else {
                    formattedDate = DATETIME_MIL_OUT_BRIEF_FORMATTER
                            .format(date);
                }
            }
        }

        return formattedDate;
    }

    public String dateOutConvert(Date date, boolean dateOnly) {
        return dateOutConvert(date, dateOnly, Boolean.FALSE);
    }

    public String dateOutConvert(Date date, boolean dateOnly,
                                 boolean forceMilitary) {
        String formattedDate = "";

        if (date != null) {
            if (dateOnly) {
                formattedDate = DATE_OUT_FORMATTER.format(date);
            } else {
                // Same choice as dateBriefOutConvert but with the year included. forceMilitary
                // overrides a "C" preference.
                if (sTimeFormat.equals("C") && !forceMilitary) {
                    formattedDate = DATETIME_OUT_FORMATTER.format(date);
                } else {
                    formattedDate = DATETIME_MIL_OUT_FORMATTER.format(date);
                }
            }
        }

        return formattedDate;
    }

    /**
     * return the time part only in 24hr format
     */
    public static String timeOnlyOutConvert(Date date) {
        // Always uses 24-hour HHmm, whatever the preference, and returns an empty string for null.
        String formattedDate = "";

        if (date != null) {
            formattedDate = TIME_ONLY_OUT_FORMATTER.format(date);
        }

        return formattedDate;
    }

    public String currencyFormat(String amount) {
        // Null or empty input is returned unchanged. A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException, which is not caught here.
        String newAmount = amount;

        if (newAmount != null && !newAmount.equals("")) {
            BigDecimal amt = new BigDecimal(amount);
            newAmount = CURRENCY_INSTANCE.format(amt);
        }

        return newAmount;
    }

    public String currencyFormat(BigDecimal amount) {
        String newAmount;

        if (amount != null) {
            newAmount = CURRENCY_INSTANCE.format(amount);
        } else {
            // This literal dollar form is returned regardless of the locale CURRENCY_INSTANCE uses
            // for non-null amounts.
            newAmount = "$0.00";
        }

        return newAmount;
    }

    public String percentageFormat(BigDecimal amount) {
        String newAmount;

        if (amount != null) {
            // Rounds half up to two places, so 12.345 becomes "12.35%" and 7 becomes "7.00%".
            newAmount = amount.setScale(2, RoundingMode.HALF_UP).toString()
                    + "%";
        } else {
            // BigDecimal.ZERO prints as "0", so null gives "0%" without the two decimals used for
            // non-null values.
            newAmount = BigDecimal.ZERO.toString() + "%";
        }

        return newAmount;
    }

    /**
     * Format an address for displaying in a text view.
     */
    public static String formatAddress(String address1, String address2, String city, String state, String zip) {
        // Each null part is skipped. For example, address1 "A", address2 null, city "C", state
        // null and zip "Z" give "A\nC,  Z" with two spaces. State is printed only when city is
        // present.
        StringBuilder builder = new StringBuilder();
        if (address1 != null) {
            builder.append(address1);
            builder.append("\n");
        }
        if (address2 != null) {
            builder.append(address2);
            builder.append("\n");
        }
        if (city != null) {
            builder.append(city);
            builder.append(", ");
            builder.append(state != null ? state : "");
            builder.append(" ");
        }
        if (zip != null) {
            builder.append(zip);
        }

        return builder.toString();
    }

    /**
     * Formats a decimal amount to show the proper currency formatting and symbol
     */
    public static String getCurrencyDisplayAmount(Context context, BigDecimal amt, String currencyCode) {
        // A single space, not an empty string, is returned when the amount or the currency code is
        // missing.
        String displayAmount = " ";

        if (amt != null && !Util.isEmptyString(currencyCode)) {
            // Symbol and precision come from the per-currency DecimalFormat held by
            // MultiCurrencyPreferences, not from the device locale.
            DecimalFormat decimalFormat = MultiCurrencyPreferences.getInstance(context).getDecimalFormat(currencyCode);
            displayAmount = decimalFormat.format(amt);
        }

        return displayAmount;
    }

}
