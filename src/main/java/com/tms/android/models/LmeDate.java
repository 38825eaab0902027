/*
 * Holds one instant as epoch milliseconds, plus flags that say whether its date part, its time
 * part or both are meaningful, and parses, compares, shifts and formats it. Every calendar read or
 * write builds a fresh GregorianCalendar from millis and the optional time-zone ID in getCalendar,
 * changes it, and stores the resulting millis back, so millis is the only stored instant. Text
 * input flows through convertStringToDateTime, which splits date from time and hands each part to
 * convertStringToDate or convertStringToTime. Date text may be a relative keyword with an offset,
 * a slash or dash form, or compact digits. Output goes through format, toString and the SQL
 * literal builders, with patterns chosen from a system property and the DataFormatter time
 * setting.
 */
package com.tms.android.models;

import android.content.Context;
import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The natural order from compareTo(Object), used by before and after, looks only at raw millis and
 * ignores the date and time flags. compareTo(Context, LmeDate) is the comparison that takes the
 * flags into account.
 */
public class LmeDate implements Comparable, Cloneable {

    /**
     * These formatters are built lazily on first use and then cached for the whole process. A
     * later change to the date-format property or the time-format setting therefore does not reach
     * toString.
     */
    private static DateFormat dateFormatter = null;
    private static DateFormat dateTimeFormatter = null;
    private static DateFormat timeFormatter = null;
    private static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    private static final String DATE_BRIEF_FORMAT = "MM/dd";
    private static final String SQL_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SQL_TIME_FORMAT = "HH:mm:ss";
    private static final String SQL_DATE_FORMAT = "yyyy-MM-dd";
    private static final String CIVILIAN_TIME_FORMAT = "hh:mmaaa";
    private static final String MILITARY_TIME_FORMAT = "HHmm";
    private static final long serialVersionUID = 3964954725655583547L;

    /**
     * The single stored instant; every field view such as year or hour is derived from it on
     * demand through getCalendar.
     */
    private long millis;
    /**
     * Time-zone ID used to read millis; null means getCalendar uses the current default zone and
     * format uses the zone captured when the class loaded.
     */
    private String timeZone;
    /**
     * When false, setHasTime forces the time of day to midnight and the value formats as a date
     * only.
     */
    private boolean storeTime;
    /**
     * When false, setHasDate forces the date to 1 January 1970 while keeping the time of day, so
     * only the time is compared and formatted.
     */
    private boolean storeDate;

    /**
     * Context passed on to the formatter and day-boundary helpers that toString and
     * toSqlBetweenString call.
     */
    private Context mContext;

    /**
     * Copies the instant, both flags and the time-zone ID from the source; a null source leaves
     * the current moment with both date and time.
     */
    private LmeDate(Context context, LmeDate lmeDate) {
        this(context, true, true);
        if (lmeDate != null) {
            setTimeInMillis(lmeDate.millis, true);
            storeDate = lmeDate.storeDate;
            storeTime = lmeDate.storeTime;
            timeZone = lmeDate.timeZone;
        }
    }

    /**
     * Read once when the class loads; format() falls back to this zone, while getCalendar asks for
     * the current default on each call.
     */
    private static TimeZone defaultTimeZone = TimeZone.getDefault();

    /**
     * Keywords are tried in array order against the start of the upper-cased input, so each
     * two-letter word sits before its one-letter prefix. If "M" were tested first, "ME" would
     * match as "M" with a trailing "E" left over as its offset. The array index selects the mask
     * in convertStringToDate and the default offset unit in addStringValueToDate.
     */
    private static final String[] DATE_KEY_WORDS = new String[] { "T", "N", "ME", "WE", "QE", "YE", "M", "W", "Q", "Y" };

    /**
     * Parses a time of day and returns it as minutes after midnight, e.g. "9:30P" gives 21 * 60 +
     * 30 = 1290.
     */
    public static int convertStringToIntTime(Context context, String timeStr) throws ParseException {
        return convertTimeToIntTime(convertStringToTime(context, timeStr));
    }

    /**
     * Adds 720 minutes for PM to the 12-hour HOUR field: 9:30 PM is 9 * 60 + 30 + 720 = 1290, and
     * noon (HOUR 0, PM) is 720.
     */
    private static int convertTimeToIntTime(LmeDate time) {
        return time.get(GregorianCalendar.HOUR) * 60 + time.get(GregorianCalendar.MINUTE) +
            (time.get(Calendar.AM_PM) == Calendar.AM ? 0 : 720);

    }

    /**
     * Builds a time-only value on 1 January 1970. An "A" or "P" anywhere marks AM or PM, and
     * everything from that letter on is dropped; the rest is normalised to four digits HHMM. Trace
     * of "9:30P": upper-cased, cut at "P" to "9:30", colon at index 1 so padded to "09:30", colon
     * removed to "0930", hour 9 with PM gives 21:30. Non-numeric digits become a ParseException
     * that names the original text.
     */
    private static LmeDate convertStringToTime(Context context, String timeStr) throws ParseException {
        // Starting from epoch zero and then clearing the date fixes the date at 1970-01-01, so
        // seconds and milliseconds are not taken from the current clock.
        LmeDate lmeDate = new LmeDate(context, 0L);
        lmeDate.setHasDate(false);
        String originalTimeStr = timeStr;
        timeStr = timeStr.toUpperCase();
        boolean firstAM = false;
        if (timeStr.contains("A")) {
            firstAM = true;
            timeStr = timeStr.substring(0, timeStr.indexOf("A"));
        }
        boolean firstPM = false;
        if (timeStr.contains("P")) {
            firstPM = true;
            timeStr = timeStr.substring(0, timeStr.indexOf("P"));
        }
        // One- and two-character inputs are bare hours: "9" becomes "09" and then "0900".
        if (timeStr.length() == 1) {
            timeStr = "0" + timeStr;
        }
        if (timeStr.length() == 2) {
            timeStr += "00";
        }

        int colonIndex = timeStr.indexOf(":");
        if (colonIndex > -1) {
            // A single-digit hour before the colon is padded so the hour always fills the first
            // two characters.
            if (colonIndex == 1) {
                timeStr = "0" + timeStr;
                colonIndex++;
            }
            timeStr = timeStr.substring(0, colonIndex) +
                timeStr.substring(colonIndex + 1, timeStr.length());
        }

        try {
            // AM is the default, so hours 1 to 11 without a "P" are morning times.
            lmeDate.set(Calendar.AM_PM, Calendar.AM);

            int hour = Integer.parseInt(timeStr.substring(0, 2));
            // "12" without an "A" is noon and "12A" is midnight; both store HOUR 0 because the
            // 12-hour field runs from 0 to 11.
            if (hour == 12) {
                if (!firstAM) {
                    lmeDate.set(Calendar.AM_PM, Calendar.PM);
                }
                hour = 0; // midnight, or noon with PM set
            } else if (firstPM && hour < 12) {
                lmeDate.set(Calendar.AM_PM, Calendar.PM);
            }

            lmeDate.set(GregorianCalendar.HOUR, hour);
            lmeDate.set(GregorianCalendar.MINUTE, Integer.parseInt(timeStr.substring(2, 4)));
            return lmeDate;
        } catch (NumberFormatException nfe) {
            throw new ParseException("Invalid time [" + originalTimeStr + "]", 0);
        }
    }

    /**
     * Day count used for validation and for the month-end masks; February gets 29 days in every
     * year divisible by four.
     */
    private static int daysInMonth(int month, int year) {
        if (month == Calendar.FEBRUARY) {
            return year % 4 == 0 ? 29 : 28;
        } else if (month == Calendar.APRIL || month == Calendar.JUNE || month == Calendar.SEPTEMBER ||
            month == Calendar.NOVEMBER) {
            return 30;
        } else {
            return 31;
        }
    }

    /**
     * Text that Util.isEmptyString accepts makes the parser return null, which the copy
     * constructor turns into the current date and time.
     */
    public LmeDate(Context activity, String dateTimeStr) throws ParseException {
        this(activity, convertStringToDateTime(activity, dateTimeStr, true));
    }

    public static LmeDate convertStringToDateTime(Context activity, String dateTimeStr) throws ParseException {
        return convertStringToDateTime(activity, dateTimeStr, true);
    }

    private static LmeDate convertStringToDateTime(Context activity, String dateTimeStr, boolean allowDateRange) throws ParseException {
        return convertStringToDateTime(activity, dateTimeStr, getDateFormat(), allowDateRange);
    }

    /**
     * Returns null for empty text. Text containing a space is a date followed by a time, and "N"
     * alone means now with both parts. Anything else is tried as a date and, on any failure, as a
     * time, so "9:30P" ends up time-only after the date parse throws.
     */
    private static LmeDate convertStringToDateTime(Context activity, String dateTimeStr,
                                                   String dateFormat, boolean allowDateRange) throws ParseException {
        if (Util.isEmptyString(dateTimeStr))
            return null;
        dateTimeStr = dateTimeStr.trim();
        int spaceIndex = dateTimeStr.indexOf(" ");
        if (spaceIndex > 0) {
            String lmeDateStr = dateTimeStr.substring(0, spaceIndex);
            String timeStr = dateTimeStr.substring(spaceIndex + 1);

            LmeDate lmeDate = convertStringToDate(activity, lmeDateStr, dateFormat, allowDateRange);
            LmeDate time = convertStringToTime(activity, timeStr);
            // Copies the parsed time of day onto the date, which convertStringToDate left at
            // midnight with no time.
            lmeDate.setTime(time.get(GregorianCalendar.AM_PM), time.get(GregorianCalendar.HOUR),
                time.get(GregorianCalendar.MINUTE), time.get(GregorianCalendar.SECOND),
                time.get(GregorianCalendar.MILLISECOND));
            lmeDate.setHasTime(true);
            return lmeDate;
        } else if (allowDateRange && dateTimeStr.equalsIgnoreCase("N"))
            return new LmeDate(activity);
        else {
            try {
                return convertStringToDate(activity, dateTimeStr, dateFormat, allowDateRange);
            } catch (Throwable t) {
                Log.e(Util.getTag(), t.toString());
                return convertStringToTime(activity, dateTimeStr);
            }
        }
    }

    /**
     * The current year rounded down to hundreds, e.g. 2024 gives 2000.
     */
    public static int getCurrentCentury(Context context) {
        LmeDate current = new LmeDate(context);
        return (current.get(GregorianCalendar.YEAR) / 100) * 100;
    }

    /**
     * Picks the century that keeps a two-digit year within 25 years of the current
     * year-in-century. In 2024 the year-in-century is 24, so 30 stays in 2000 (2030), while 75
     * exceeds 24 + 25 = 49 and moves to 1900 (1975).
     */
    private static int getCenturyForYear(Context context, int year) {
        LmeDate current = new LmeDate(context);
        int century = current.get(GregorianCalendar.YEAR) / 100 * 100;
        int yearInCentury = current.get(GregorianCalendar.YEAR) - century;

        if (yearInCentury - 25 > year)
            century += 100;
        else if (yearInCentury + 25 < year)
            century -= 100;
        return century;
    }

    public static LmeDate convertStringToDate(Context context, String dateStr) throws ParseException {
        return convertStringToDate(context, dateStr, true);
    }

    private static LmeDate convertStringToDate(Context context, String dateStr, boolean allowDateRange) throws ParseException {
        return convertStringToDate(context, dateStr, getDateFormat(), allowDateRange);
    }

    /**
     * Parses relative keywords, slash or dash forms and compact digits into a date-only value at
     * midnight. Every numeric form is rewritten as MMDD plus year digits before the numbers are
     * read, and a missing month or year comes from today. Month and day are range-checked with
     * ParseException, while non-numeric text surfaces as a NumberFormatException or an index
     * error.
     */
    private static LmeDate convertStringToDate(Context context, String dateStr, String dateFormat,
                                               boolean allowDateRange)
        throws ParseException {
        // Starts at today with the time zeroed, so keywords work from today and partial dates
        // borrow the current month and year.
        LmeDate lmeDate = new LmeDate(context, true, false);

        String originalDateStr = dateStr;
        dateStr = dateStr.toUpperCase().trim();
        if (allowDateRange) {
            for (int i = 0; i < DATE_KEY_WORDS.length; i++) { // words must come
                // first, order
                // matters
                if (dateStr.indexOf(DATE_KEY_WORDS[i]) == 0) {
                    // found a word, check for optional days instruction
                    String days = dateStr.substring(DATE_KEY_WORDS[i].length(), dateStr.length()).trim();

                    // Month, week, quarter and year offsets are applied here, before the mask,
                    // while a day offset comes back and is added after it. For "ME+1" on 15
                    // January 2024, the month moves to 15 February and the mask then sets day 29.
                    // For "ME+5D", the mask gives 31 January and the five days then give 5
                    // February.
                    int dateAdd = addStringValueToDate(days, lmeDate, i);

                    // Mask for end and beginning of week, month, quarter, year
                    switch (i)
                    {
                        case 2:
                            // End of Month
                            lmeDate.set(GregorianCalendar.DATE, daysInMonth(lmeDate.get(GregorianCalendar.MONTH),
                                lmeDate.get(GregorianCalendar.YEAR)));
                            break;
                        case 3:
                            // End of Week
                            lmeDate.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SATURDAY);
                            break;
                        // Maps any month to the last month of its quarter, e.g. May (4) gives 4 /
                        // 3 * 3 + 2 = 5, which is June.
                        case 4:
                            // End of Quarter
                            int lastMonthOfQuarter = (lmeDate.get(GregorianCalendar.MONTH) / 3) * 3 + 2;
                            // The day is set to 1 before the month changes because each set is
                            // resolved at once: on 31 May, setting June first would roll over to 1
                            // July.
                            lmeDate.set(GregorianCalendar.DATE, 1);
                            lmeDate.set(GregorianCalendar.MONTH, lastMonthOfQuarter);
                            lmeDate.set(GregorianCalendar.DATE, daysInMonth(lastMonthOfQuarter,
                                lmeDate.get(GregorianCalendar.YEAR)));
                            break;
                        case 5:
                            // End of Year
                            lmeDate.set(GregorianCalendar.MONTH, Calendar.DECEMBER);
                            lmeDate.set(GregorianCalendar.DATE, 31);
                            break;
                        case 6:
                            // Start of Month
                            lmeDate.set(GregorianCalendar.DATE, 1);
                            break;
                        case 7:
                            // Start of Week
                            lmeDate.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
                            break;
                        case 8:
                            // Beginning of Quarter
                            lmeDate.set(GregorianCalendar.DATE, 1);
                            // With day 1 already set, the month drops to the first month of the
                            // quarter, e.g. August (7) gives 7 / 3 * 3 = 6, which is July.
                            lmeDate.set(GregorianCalendar.MONTH, lmeDate.get(GregorianCalendar.MONTH) / 3 * 3);
                            break;
                        case 9:
                            // Beginning of Year
                            lmeDate.set(GregorianCalendar.DATE, 1);
                            lmeDate.set(GregorianCalendar.MONTH, Calendar.JANUARY);
                            break;
                    }
                    // Check for movement +/- amount from current day or end or
                    // start mask
                    if (dateAdd != 0)
                        lmeDate.add(Calendar.DAY_OF_YEAR, dateAdd);

                    // Keyword results skip all numeric parsing and keep the midnight time.
                    return lmeDate;
                }
            }
        }

        // check for month/day/year syntax
        int spaceIndex = dateStr.indexOf(" ");
        // Anything after a space is ignored by the date parse.
        String dateOnlyStr = (spaceIndex > 0 ? dateStr.substring(0, spaceIndex).trim() : dateStr);
        // Dashes are treated like slashes, so "3-5-24" parses as "3/5/24".
        dateOnlyStr = Util.replaceString(dateOnlyStr, "-", "/");
        if (dateOnlyStr.indexOf("/") > 0) {
            // have slashes!
            String first = dateOnlyStr.substring(0, dateOnlyStr.indexOf("/"));
            String second, third;
            int firstEndIndex = dateOnlyStr.indexOf("/") + 1;
            int secondEndIndex = dateOnlyStr.indexOf("/", dateOnlyStr.indexOf("/") + 1);
            if (secondEndIndex > 0) {
                second = dateOnlyStr.substring(firstEndIndex, secondEndIndex);
                third = dateOnlyStr.substring(secondEndIndex + 1, dateOnlyStr.length());
            } else {
                // With only one slash, the next two characters form the second part and the rest
                // is the year, e.g. "3/1524" gives "15" and "24". At least two characters must
                // follow the slash.
                second = dateOnlyStr.substring(firstEndIndex, firstEndIndex + 2);
                third = dateOnlyStr.substring(firstEndIndex + 2, dateOnlyStr.length());
            }
            if (third.length() != 4) {
                if (third.length() == 1) {
                    third = "0" + third;
                }

                if (third.length() == 2) {
                    // Two-digit years get century digits, e.g. "24" becomes "2024" via
                    // getCenturyForYear; a one-digit year is first padded to two digits.
                    third = getCenturyForYear(context, Integer.parseInt(third)) / 100 + third;
                }
            }
            if (first.length() == 1)
                first = "0" + first;
            if (second.length() == 1)
                second = "0" + second;
            // The compact form is always month first. If the configured format does not start with
            // "MM", the first part is taken as the day and the two parts are swapped. So "3/5/24"
            // gives "03052024" with MM/dd/yyyy and "05032024" with a day-first format.
            if (dateFormat.startsWith("MM"))
                dateOnlyStr = first + second + third;
            else
                dateOnlyStr = second + first + third;
        }
        // One or two digits are a day in the current month, e.g. "7" in May becomes "0507".
        if (dateOnlyStr.length() <= 2) {
            if (dateOnlyStr.length() == 1) {
                dateOnlyStr = "0" + dateOnlyStr;
            }

            // just the day, add the month first, as the compact form holds it for every format
            int currentMonth = lmeDate.get(GregorianCalendar.MONTH) + 1;
            if (currentMonth < 10) {
                dateOnlyStr = "0" + currentMonth + dateOnlyStr;
            } else {
                dateOnlyStr = currentMonth + dateOnlyStr;
            }

        }
        // should be just the month and day now, add in the year
        if (dateOnlyStr.length() == 4) {
            // Four digits MMDD take the current year, e.g. "0507" becomes "05072024".
            dateOnlyStr += lmeDate.get(GregorianCalendar.YEAR);
        }

        // Six digits MMDDYY get century digits inserted, e.g. "050724" becomes "05072024".
        if (dateOnlyStr.length() == 6) {
            String year = dateOnlyStr.substring(4, dateOnlyStr.length());
            int century = getCenturyForYear(context, Integer.parseInt(year));
            century /= 100;
            dateOnlyStr = dateOnlyStr.substring(0, 4) + century + year;
        }

        // Reads fixed positions: MM, then DD, then the year digits; the month becomes Calendar's
        // zero-based value.
        int month = Integer.parseInt(dateOnlyStr.substring(0, 2)) - 1;
        int date = Integer.parseInt(dateOnlyStr.substring(2, 4));
        int year = Integer.parseInt(dateOnlyStr.substring(4, dateOnlyStr.length()));
        if (month < 0 || month > Calendar.DECEMBER)
            throw new ParseException("Invalid month in date [" + originalDateStr + "]", 0);
        // Checked against daysInMonth, so "02302024" is rejected rather than rolled into March.
        if (date <= 0 || date > daysInMonth(month, year))
            throw new ParseException("Invalid number of days for this month [" + originalDateStr + "]", 4);

        lmeDate.set(year, month, date);
        return lmeDate;
    }

    // Applies the offset directly, except a day offset ("d"), which is returned for the caller to add
    private static int addStringValueToDate(String days, LmeDate lmeDate, int dateKey) {
        // Only a day-suffixed offset is returned; every other unit is added to lmeDate here, and 0
        // comes back.
        int dateAdd = 0;
        if (days != null && days.length() > 0) {
            try {
                days = days.toLowerCase();
                boolean addTo = days.startsWith("+");
                if (addTo)
                    days = days.substring(1);
                // The suffix sets the unit: d for days, w for weeks, m for months, q for quarters
                // of three months, y for years. Without a suffix, the keyword index chooses the
                // unit. Month keywords use months, week keywords seven days, quarter keywords
                // three months, year keywords years, and indices 0 and 1 use days. So "W+2" moves
                // 14 days and "Q-1" moves back three months; a leading "+" is dropped, while a "-"
                // stays on the number.
                int addWhat = Calendar.MONTH;
                int multiplier = 1;
                if (days.endsWith("d")) {
                    days = days.substring(0, days.length() - 1);
                    dateAdd = Integer.parseInt(days);
                    addWhat = Calendar.DAY_OF_YEAR;
                } else if (days.endsWith("w")) {
                    days = days.substring(0, days.length() - 1);
                    addWhat = Calendar.WEEK_OF_YEAR;
                } else if (days.endsWith("m")) {
                    days = days.substring(0, days.length() - 1);
                } else if (days.endsWith("q")) {
                    days = days.substring(0, days.length() - 1);
                    multiplier = 3;
                } else if (days.endsWith("y")) {
                    days = days.substring(0, days.length() - 1);
                    addWhat = Calendar.YEAR;
                } else {
                    switch (dateKey) {
                        case 2: // End of Month
                        case 6:
                            break;
                        case 3:
                        case 7:
                            multiplier = 7;
                            addWhat = Calendar.DAY_OF_YEAR;
                            break;
                        case 4:
                        case 8:
                            multiplier = 3;
                            break;
                        case 5:
                        case 9:
                            addWhat = Calendar.YEAR;
                            break;
                        default:
                            addWhat = Calendar.DAY_OF_YEAR;
                            break;
                    }
                }
                int adds = Integer.parseInt(days) * multiplier;
                // A nonzero day offset is left for the caller, so it lands after the mask.
                if (dateAdd == 0)
                    lmeDate.add(addWhat, adds);
            } catch (Throwable t) {
                // A malformed number is logged and ignored: nothing is added and 0 is returned, so
                // only the keyword mask applies.
                Log.e(Util.getTag(), t.getMessage());
            }
        }
        return dateAdd;
    }

    /**
     * Starts from the current clock. setHasDate runs before setHasTime, so a time-only value first
     * moves to 1970-01-01 and a date-only value then drops to midnight.
     */
    private LmeDate(Context context, boolean hasDate, boolean hasTime) {
        this.mContext = context;
        setTimeInMillis(System.currentTimeMillis(), false);
        setHasDate(hasDate);
        setHasTime(hasTime);
    }

    private LmeDate(Context context) {
        this(context, true, true);
    }

    /**
     * A null Date gives the current moment.
     */
    public LmeDate(Context context, Date date) {
        this(context);
        if (date == null) {
            setTimeInMillis(System.currentTimeMillis(), true);
        } else {
            setTimeInMillis(date.getTime(), true);
        }
    }

    /**
     * Wraps the raw millis whatever the flags say, so a date-only value maps to its local
     * midnight.
     */
    public java.sql.Date asSqlDate() {
        return new java.sql.Date(getTimeInMillis());
    }

    public Timestamp asTimestamp() {
        return new Timestamp(getTimeInMillis());
    }

    /**
     * Copies only the instant: the flags come from the arguments, and the time-zone ID is not
     * carried over, so the copy reads its fields in the default zone. A null source gives epoch
     * zero.
     */
    private LmeDate(Context context, LmeDate lmeDate, boolean storeDate, boolean storeTime) {
        this(context);
        if (lmeDate == null) {
            setTimeInMillis(0L, true);
        } else {
            setTimeInMillis(lmeDate.getTimeInMillis(), true);
        }
        setHasDate(storeDate);
        setHasTime(storeTime);
    }

    private LmeDate(Context context, long time) {
        this(context);
        setTimeInMillis(time, true);
    }

    /**
     * The month is zero-based as in Calendar, and the lenient calendar rolls out-of-range days, so
     * (2024, Calendar.FEBRUARY, 30) lands on 1 March.
     */
    public LmeDate(Context context, int year, int month, int day) {
        this(context, true, false);
        set(year, month, day);
    }

    /**
     * Produces "between {ts ...} and {ts ...}", spanning this day from midnight to 23:59:59.999.
     */
    public String toSqlBetweenString() {
        return "between " + beginningOfDay(mContext).toSqlString() + " and " + endOfDay(mContext).toSqlString();
    }

    /**
     * Chooses the JDBC escape form from the flags: a timestamp when both parts are set, otherwise
     * a date or time literal, and null when neither is set.
     */
    private String toSqlString() {
        String sqlString = null;
        if (hasDate() && hasTime()) {
            sqlString = "{ts " + Util.singleQuote(format(SQL_DATE_TIME_FORMAT)) + "}";
        } else if (hasDate()) {
            sqlString = "{d " + Util.singleQuote(format(SQL_DATE_FORMAT)) + "}";
        } else if (hasTime()) {
            sqlString = "{t " + Util.singleQuote(format(SQL_TIME_FORMAT)) + "}";
        }
        return sqlString;
    }

    /**
     * Its leading pattern also decides whether slash input is read month-first or day-first.
     */
    private static String getDateFormat() {
        return System.getProperty("loadmaster.date_format", DEFAULT_DATE_FORMAT);
    }

    /**
     * A null or "C" setting gives 12-hour civilian time such as "09:30PM"; any other value gives
     * military time such as "2130".
     */
    private static String getTimeFormat() {
        String timeFormat = DataFormatter.getInstance().getTimeFormat();
        if (timeFormat != null &&
            !"C".equals(timeFormat))
            return MILITARY_TIME_FORMAT;
        return CIVILIAN_TIME_FORMAT;
    }

    private static String getDateTimeFormat(Context c) {
        return getDateFormat() + " " + getTimeFormat();
    }

    private static DateFormat getDateFormatter() {
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat(getDateFormat(), Locale.US);
        }
        return dateFormatter;
    }

    private static DateFormat getTimeFormatter(Context c) {
        if (timeFormatter == null) {
            timeFormatter = new SimpleDateFormat(getTimeFormat(), Locale.US);
        }
        return timeFormatter;
    }

    private static DateFormat getDateTimeFormatter(Context c) {
        if (dateTimeFormatter == null) {
            dateTimeFormatter = new SimpleDateFormat(getDateTimeFormat(c), Locale.US);
        }
        return dateTimeFormatter;
    }

    /**
     * Picks the cached formatter that matches the flags; returns null when neither part is stored.
     */
    @Override
    public String toString() {
        if (hasTime() && hasDate())
            return format(getDateTimeFormatter(mContext));
        else if (hasDate())
            return format(getDateFormatter());
        else if (hasTime())
            return format(getTimeFormatter(mContext));
        else
            return null;
    }

    /**
     * Shows month and day without the year, e.g. "03/05 09:30PM". The pattern is built on each
     * call, so unlike toString it follows the current time-format setting.
     */
    public String toBriefString() {
        if (hasTime() && hasDate())
            return format(DATE_BRIEF_FORMAT + " " + getTimeFormat());
        else if (hasDate())
            return format(DATE_BRIEF_FORMAT);
        else if (hasTime())
            return format(getTimeFormat());
        else
            return null;
    }

    public String format(String format) {
        // A fresh formatter per call, so no zone setting leaks to other callers.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return format(dateFormat);
    }

    public String format(DateFormat df) {
        // Sets the zone on the given formatter itself, so a cached formatter keeps the zone of the
        // last value it formatted.
        df.setTimeZone(getTimeZone());
        return df.format(getTime());
    }

    /**
     * Two LmeDate values are equal only if the instant and both flags match. A java.util.Date
     * matches on the instant alone, and any other type falls back to identity.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;

        if (object instanceof LmeDate) {
            LmeDate lmeDate = (LmeDate) object;
            return lmeDate.hasTime() == hasTime() && lmeDate.hasDate() == hasDate() &&
                lmeDate.getTimeInMillis() == getTimeInMillis();
        } else if (object instanceof java.util.Date) {
            return ((java.util.Date) object).getTime() == getTimeInMillis();
        } else {
            return super.equals(object);
        }
    }

    private long getTimeInMillis() {
        return millis;
    }

    /**
     * Calendar.YEAR and Calendar.MONTH count whole calendar units; every other field comes from
     * the raw millisecond difference. The result is positive when this value is the later one.
     */
    public long dateDiff(int dateField, LmeDate lmeDate) {
        if (dateField == Calendar.MONTH || dateField == Calendar.YEAR) {
            long years = get(GregorianCalendar.YEAR) - lmeDate.get(GregorianCalendar.YEAR);
            if (dateField == Calendar.YEAR) {
                // A year counts only once its day-of-year is reached: 1 March 2024 minus 1 June
                // 2022 gives 2, reduced to 1 because day 61 comes before day 152.
                if (years > 0 && get(Calendar.DAY_OF_YEAR) < lmeDate.get(Calendar.DAY_OF_YEAR))
                    years--;
                else if (years < 0 && get(Calendar.DAY_OF_YEAR) > lmeDate.get(Calendar.DAY_OF_YEAR))
                    years++;
                return years;
            } else if (dateField == Calendar.MONTH) {
                long months;
                // Example: 10 March 2024 minus 20 June 2022 has years 2 and months 2 + (12 - 5) =
                // 9. Adding 12 for the extra year gives 21, and day 10 before day 20 brings the
                // result to 20.
                if (years == 0)
                    months = get(Calendar.MONTH) - lmeDate.get(Calendar.MONTH);
                else if (years > 0)
                    months = get(GregorianCalendar.MONTH) + (12 - lmeDate.get(GregorianCalendar.MONTH));
                else
                    months = get(GregorianCalendar.MONTH) - (12 + lmeDate.get(GregorianCalendar.MONTH));

                if (Math.abs(years) > 1)
                    months += 12 * (years - Long.signum(years));
                if (months > 0 && get(GregorianCalendar.DAY_OF_MONTH) < lmeDate.get(GregorianCalendar.DAY_OF_MONTH))
                    months--;
                else if (months < 0 && get(GregorianCalendar.DAY_OF_MONTH) > lmeDate.get(GregorianCalendar.DAY_OF_MONTH))
                    months++;
                return months;
            }
        }
        // Each integer division truncates toward zero.
        long dfMilli = getTimeInMillis() - lmeDate.getTimeInMillis();
        long dfSec = dfMilli / 1000;
        long dfMin = dfSec / 60;
        long dfHour = dfMin / 60;
        // Days are rounded, not truncated, so 36 hours counts as 2 days and 35 hours as 1.
        long dfDays = Math.round((dfHour / 24.0));
        long dfWeek = dfDays / 7;

        switch (dateField) {
            case Calendar.WEEK_OF_YEAR:
                return dfWeek;
            case Calendar.WEEK_OF_MONTH:
                return dfWeek;
            case Calendar.HOUR:
                return dfHour;
            case Calendar.HOUR_OF_DAY:
                return dfHour;
            case Calendar.MINUTE:
                return dfMin;
            case Calendar.SECOND:
                return dfSec;
            case Calendar.MILLISECOND:
                return dfMilli;

            case Calendar.DATE:
                return dfDays;
            case Calendar.DAY_OF_WEEK:
                return dfDays;
            case Calendar.DAY_OF_YEAR:
                return dfDays;
        }
        return dfDays;
    }

    private boolean hasTime() {
        return storeTime;
    }

    /**
     * Turning the time off resets it to midnight and loses the old value; turning it on later does
     * not restore it.
     */
    private void setHasTime(boolean storeTime) {
        this.storeTime = storeTime;
        if (!storeTime) {
            setTime(Calendar.AM, 0, 0, 0, 0);
        }
    }

    private boolean hasDate() {
        return storeDate;
    }

    /**
     * Turning the date off fixes it at 1 January 1970 and keeps the time of day.
     */
    private void setHasDate(boolean storeDate) {
        this.storeDate = storeDate;
        if (!storeDate) {
            set(1970, Calendar.JANUARY, 1);
        }
    }

    /**
     * Returns this same object when it already has no time; otherwise returns a new date-only copy
     * at midnight.
     */
    public LmeDate justDate(Context context) {
        if (hasTime()) {
            return new LmeDate(context, this, true, false);
        }
        return this;
    }

    /**
     * Always returns a new copy, moved to 1 January 1970 with the time of day kept.
     */
    public LmeDate justTime(Context context) {
        return new LmeDate(context, this, false, true);
    }

    /**
     * Compares calendar year, then month, then day in this value's zone. The result is the first
     * nonzero difference rather than only -1, 0 or 1, and a null argument counts as smaller.
     */
    public int compareDateOnly(LmeDate lmeDate) {
        if (lmeDate == null)
            return 1;

        int year = this.get(Calendar.YEAR) - lmeDate.get(Calendar.YEAR);
        if (year != 0)
            return year;

        int month = this.get(Calendar.MONTH) - lmeDate.get(Calendar.MONTH);
        if (month != 0)
            return month;

        return this.get(Calendar.DAY_OF_MONTH) - lmeDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Goes through compareTo(Object), which uses raw millis and ignores the date and time flags.
     */
    public boolean before(LmeDate lmeDate) {
        return compareTo(lmeDate) < 0;
    }

    public boolean after(LmeDate lmeDate) {
        return compareTo(lmeDate) > 0;
    }

    /**
     * Returns 1, 0 or -1, except for time-only pairs, which return the millisecond difference in
     * time of day. Two full values compare by instant. Two dated values where either lacks a time
     * compare with that side's time fields cleared. Two time-only values compare by time of day,
     * and any other mix throws IllegalArgumentException. A null other is smaller.
     */
    public int compareTo(Context context, LmeDate other) {
        if (other == null)
            return 1;

        LmeDate arg0;
        LmeDate arg1;

        // Works on copies, so clearing fields below leaves this and other unchanged.
        arg0 = new LmeDate(context, this);
        arg1 = new LmeDate(context, other);

        if (this.storeDate && other.storeDate && this.storeTime && other.storeTime) {
            long c = this.getTimeInMillis() - other.getTimeInMillis();
            if (c > 0)
                return 1;
            else if (c >= 0)
                return 0;

        } else if (!this.storeDate || !other.storeDate) {

            if (!this.storeDate && !other.storeDate && this.storeTime && other.storeTime) {
                long c = (arg0.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 +
                    arg0.get(Calendar.MINUTE) * 60 * 1000 + arg0.get(Calendar.SECOND) *
                    1000 + arg0.get(Calendar.MILLISECOND)) -
                    (arg1.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 +
                        arg1.get(Calendar.MINUTE) * 60 * 1000 + arg1.get(Calendar.SECOND) *
                        1000 + arg1.get(Calendar.MILLISECOND));
                // Each side is under one day of milliseconds, so the difference fits in an int.
                return (int) c;
            } else {
                // Reached when one side has a date and the other does not, or when both lack a
                // date but either also lacks a time.
                StringBuilder sb = new StringBuilder("Dates for compareTo are not comparable: ");
                if (this.storeDate)
                    sb.append("date,");
                else
                    sb.append("nodate,");
                if (this.storeTime)
                    sb.append("time ");
                else
                    sb.append("notime ");

                sb.append(" vs ");

                if (other.storeDate)
                    sb.append("date,");
                else
                    sb.append("nodate,");
                if (other.storeTime)
                    sb.append("time ");
                else
                    sb.append("notime ");

                throw new IllegalArgumentException(sb.toString());
            }

        } else {

            // Clears the time fields on the copy only, so that just the day decides.
            if (!this.storeTime) {
                arg0.clear(GregorianCalendar.HOUR_OF_DAY);
                arg0.clear(GregorianCalendar.HOUR);
                arg0.set(Calendar.AM_PM, Calendar.AM);
                arg0.clear(GregorianCalendar.MILLISECOND);
                arg0.clear(GregorianCalendar.MINUTE);
                arg0.clear(GregorianCalendar.SECOND);
            }

            if (!other.storeTime) {
                arg1.clear(GregorianCalendar.HOUR_OF_DAY);
                arg1.clear(GregorianCalendar.HOUR);
                arg1.set(Calendar.AM_PM, Calendar.AM);
                arg1.clear(GregorianCalendar.MILLISECOND);
                arg1.clear(GregorianCalendar.MINUTE);
                arg1.clear(GregorianCalendar.SECOND);
            }

            long c = arg0.getTimeInMillis() - arg1.getTimeInMillis();
            if (c > 0)
                return 1;
            else if (c >= 0)
                return 0;
        }

        // Reached when the chosen difference is negative.
        return -1;
    }

    private LmeDate beginningOfDay(Context context) {
        LmeDate lmeDate = new LmeDate(context, this);
        lmeDate.setHasTime(true);
        lmeDate.setTime(Calendar.AM, 0, 0, 0, 0);
        return lmeDate;
    }

    private LmeDate endOfDay(Context context) {
        LmeDate lmeDate = new LmeDate(context, this);
        lmeDate.setHasTime(true);
        // Hour 11 of PM means 23:59:59.999.
        lmeDate.setTime(Calendar.PM, 11, 59, 59, 999);
        return lmeDate;
    }

    /**
     * Returns a fresh calendar per call; changes made to it reach this value only if the caller
     * stores its millis back.
     */
    public GregorianCalendar getCalendar() {
        GregorianCalendar calendar = new GregorianCalendar();
        if (timeZone != null)
            calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public int get(int field) {
        GregorianCalendar calendar = getCalendar();
        return calendar.get(field);
    }

    /**
     * Each set is resolved and written to millis immediately, so a chain of sets acts as separate
     * lenient updates rather than one batch.
     */
    public void set(int field, int value) {
        GregorianCalendar calendar = getCalendar();
        calendar.set(field, value);
        setTimeInMillis(calendar.getTimeInMillis(), false);
    }

    /**
     * Stores only the zone ID; millis stays the same, so field reads and formatting show the same
     * instant in the new zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        setTimeZone(timeZone.getID());
    }

    private void setTimeZone(String ID) {
        timeZone = ID;
    }

    private TimeZone getTimeZone() {
        if (timeZone == null) {
            return defaultTimeZone;
        } else
            return TimeZone.getTimeZone(timeZone);
    }

    /**
     * Calendar.add carries into larger fields and pins the day to the end of the month, e.g. 31
     * January 2024 plus one MONTH gives 29 February.
     */
    public void add(int field, int amount) {
        GregorianCalendar calendar = getCalendar();
        calendar.add(field, amount);
        setTimeInMillis(calendar.getTimeInMillis(), false);
    }

    /**
     * Example: DAY_OF_MONTH in February 2024 gives 29.
     */
    public int getActualMaximum(int field) {
        GregorianCalendar calendar = getCalendar();
        return calendar.getActualMaximum(field);
    }

    /**
     * Returns a new Date on each call, so changing it does not change this value.
     */
    public Date getTime() {
        return new Date(millis);
    }

    /**
     * amPm is combined with the 12-hour HOUR field, so (Calendar.PM, 11, ...) means 23:xx.
     */
    private void setTime(int amPm, int hour, int minute, int second, int milli) {
        GregorianCalendar calendar = getCalendar();
        calendar.set(Calendar.AM_PM, amPm);
        calendar.set(GregorianCalendar.HOUR, hour);
        calendar.set(GregorianCalendar.MINUTE, minute);
        calendar.set(GregorianCalendar.SECOND, second);
        calendar.set(GregorianCalendar.MILLISECOND, milli);
        setTimeInMillis(calendar.getTimeInMillis(), false);
    }

    /**
     * Changes only the year, the zero-based month and the day; the time of day is kept.
     */
    public void set(int year, int month, int day) {
        GregorianCalendar calendar = getCalendar();
        calendar.set(year, month, day);
        setTimeInMillis(calendar.getTimeInMillis(), false);
    }

    /**
     * The hour is the 24-hour HOUR_OF_DAY, and the milliseconds are kept.
     */
    public void set(int year, int month, int day, int hour, int minute, int second) {
        GregorianCalendar calendar = getCalendar();
        calendar.set(year, month, day, hour, minute, second);
        setTimeInMillis(calendar.getTimeInMillis(), false);
    }

    private void clear(int field) {
        GregorianCalendar calendar = getCalendar();
        calendar.clear(field);
        setTimeInMillis(calendar.getTimeInMillis(), false);
    }

    /**
     * Clearing every field recomputes the instant as midnight, 1 January 1970, in the calendar's
     * zone; the flags are not touched.
     */
    public void clear() {
        GregorianCalendar calendar = getCalendar();
        calendar.clear();
        setTimeInMillis(calendar.getTimeInMillis(), false);
    }

    /**
     * Replaces only the instant; the flags and the zone stay as they were, so a time-only value
     * given a full timestamp still prints as a time.
     */
    public void setTimeInMillis(long millis) {
        setTimeInMillis(millis, true);
    }

    private void setTimeInMillis(long millis, boolean hasTime_hasDate) {
        this.millis = millis;
    }

    /**
     * The copy has the same instant, flags and zone as this value.
     */
    public Object clone(Context context) {
        return new LmeDate(context, this);
    }

    /**
     * Orders by raw instant; anything that is not an LmeDate, including null, counts as smaller.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof LmeDate) {
            LmeDate toCompare = (LmeDate) o;
            if (millis > toCompare.millis)
                return 1;
            else if (millis < toCompare.millis)
                return -1;
            return 0;
        } else
            return 1;

    }
}
