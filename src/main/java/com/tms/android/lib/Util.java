package com.tms.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.tms.android.R;
import com.tms.android.general.WebViewerActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.models.Permissions;
import com.tms.android.models.RowCompany;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General helpers used all over the app: log tag, string checks, dialogs, keyboard, settings of the
 * signed-in user and company, and small conversions between display and database values.
 */
public class Util {

    /**
     * Log tag for the whole app. Messages name their class themselves, so one tag is enough.
     */
    public static final String tag = "TMS";

    /**
     * Settings keys for the document types saved for the imaging screen.
     */
    public static final String KEY_HAS_DOCTYPE_PREFS = "hasDoctypePrefs";
    public static final String KEY_TYPE_PREFS = "typePrefs";

    /**
     * Settings keys. "deviceId" holds the auth token from sign-in; vendor sign-in stores its
     * credentials as "&lt;vendor&gt;.database", ".sessionId" and ".userName".
     */
    private static final String PREF_DEVICE_ID = "deviceId";
    private static final String PREF_COMPANY_ID = "companyId";
    private static final String PREF_ALLOW_DATE_PICKER = "allowDatePicker";
    private static final String[] VENDOR_CREDENTIALS = {".database", ".sessionId", ".userName"};

    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("-?\\d+(\\.\\d+)?");
    /**
     * A numeric character reference, decimal or hex, optionally escaped a second time ("&amp;#").
     */
    private static final Pattern CHAR_REFERENCE_PATTERN = Pattern.compile("&(?:amp;)?#(x[0-9a-fA-F]+|[0-9]+);");

    /** 1 m/s is 2.2369363 mph. */
    private static final float MPH_PER_METER_PER_SEC = 2.2369363f;

    // region Log tag

    public static String getTag() {
        return tag;
    }

    /**
     * The tag from the string resource "tag"; without a context the app tag above.
     */
    public static String getTag(Context context) {
        if (context == null) {
            return tag;
        }
        return context.getString(R.string.tag);
    }

    // endregion

    // region Strings and values

    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Null and "" count as the same value.
     */
    public static boolean hasChanged(String oldValue, String newValue) {
        String oldText = (oldValue == null) ? "" : oldValue;
        String newText = (newValue == null) ? "" : newValue;
        return !oldText.equals(newText);
    }

    public static boolean hasChanged(int oldValue, int newValue) {
        return oldValue != newValue;
    }

    public static boolean hasChanged(boolean oldValue, boolean newValue) {
        return oldValue != newValue;
    }

    /**
     * Two null dates are unchanged; a date set or cleared is a change.
     */
    public static boolean hasChanged(Date oldValue, Date newValue) {
        if (oldValue == null || newValue == null) {
            return oldValue != newValue;
        }
        return oldValue.getTime() != newValue.getTime();
    }

    /**
     * The text before the first delimiter, trimmed: "A1 : Dry van" with ":" gives "A1". Text
     * without the delimiter is returned whole, trimmed.
     */
    public static String getFirstToken(String text, String delimiter) {
        if (text == null) {
            return null;
        }
        int index = text.indexOf(delimiter);
        return (index >= 0 ? text.substring(0, index) : text).trim();
    }

    /**
     * The same "value : description" form a lookup field shows; either part alone when the other
     * is empty.
     */
    public static String getThumbDisplayString(TableRow row, String valueField, String descrField) {
        String value = row.getString(valueField);
        String descr = row.getString(descrField);
        if (!isEmptyString(value) && !isEmptyString(descr)) {
            return value + " : " + descr;
        } else if (!isEmptyString(value)) {
            return value;
        }
        return descr;
    }

    /**
     * The description is read from "__&lt;field&gt;Descr", e.g. "status" with "__statusDescr".
     */
    public static String getThumbDisplayString(TableRow row, String valueField) {
        return getThumbDisplayString(row, valueField, "__" + valueField + "Descr");
    }

    /**
     * Reads an amount as typed or formatted ("$1,234.50", "(12.00)" for negative). Returns null
     * when nothing numeric is left.
     */
    public static BigDecimal formattedStringToDecimal(String text) {
        if (isEmptyString(text)) {
            return null;
        }
        boolean negative = text.trim().startsWith("(") && text.trim().endsWith(")");
        String digits = text.replaceAll("[^0-9.\\-]", "");
        try {
            BigDecimal value = new BigDecimal(digits);
            return negative ? value.negate() : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Like formattedStringToDecimal, but blank or unreadable text gives zero.
     */
    public static BigDecimal sanitizeDecimal(String text) {
        BigDecimal value = formattedStringToDecimal(text);
        return (value == null) ? BigDecimal.ZERO : value;
    }

    public static String getStringFromBoolean(Boolean value) {
        return Boolean.TRUE.equals(value) ? "Yes" : "No";
    }

    /**
     * A search form sends check boxes as "true"/"false" and toggles as "Y"/"N"; the server wants
     * "Y" or "N". Anything else gives null, and the caller sends its own text.
     */
    public static String getBooleanSearchValue(String value) {
        if (value == null) {
            return null;
        }
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("Yes")) {
            return "Y";
        }
        if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("N") || value.equalsIgnoreCase("No")) {
            return "N";
        }
        return null;
    }

    /**
     * Quotes text for an SQL literal, doubling any single quote inside it.
     */
    public static String singleQuote(String text) {
        return "'" + (text == null ? "" : text.replace("'", "''")) + "'";
    }

    public static String replaceString(String text, String find, String replacement) {
        if (text == null) {
            return null;
        }
        return text.replace(find, replacement);
    }

    public static boolean isEmailValid(String email) {
        return !isEmptyString(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isUUID(String text) {
        return text != null && UUID_PATTERN.matcher(text).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && NUMERIC_PATTERN.matcher(text.trim()).matches();
    }

    public static boolean isNaN(String text) {
        return !isNumeric(text);
    }

    /**
     * Minutes as "h:mm", e.g. 90 gives "1:30".
     */
    public static String getTimeDisplayValue(int minutes) {
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * "h:mm" or a plain number of minutes back to minutes; unreadable text gives 0.
     */
    public static int getTimeDBValue(String text) {
        if (isEmptyString(text)) {
            return 0;
        }
        try {
            String[] parts = text.trim().split(":");
            if (parts.length == 2) {
                return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
            }
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "City, ST 12345"; the state only with a city, e.g. no city gives just the zip.
     */
    public static String getCityStateZipString(String city, String state, String zip) {
        StringBuilder sb = new StringBuilder();
        if (!isEmptyString(city)) {
            sb.append(city).append(", ").append(state == null ? "" : state).append(" ");
        }
        if (!isEmptyString(zip)) {
            sb.append(zip);
        }
        return sb.toString();
    }

    public static float convertMetersPerSecToMph(float metersPerSec) {
        return metersPerSec * MPH_PER_METER_PER_SEC;
    }

    /**
     * The database code for a display text, by position in the two arrays. Text not in the list
     * is returned unchanged.
     */
    public static String getDBValue(String displayValue, String[] displayValues, String[] dbValues) {
        for (int i = 0; i < displayValues.length && i < dbValues.length; i++) {
            if (displayValues[i].equals(displayValue)) {
                return dbValues[i];
            }
        }
        return displayValue;
    }

    /**
     * The display text for a database code, by position in the two arrays. A code not in the
     * list is returned unchanged.
     */
    public static String getDisplayValue(String dbValue, String[] dbValues, String[] displayValues) {
        for (int i = 0; i < dbValues.length && i < displayValues.length; i++) {
            if (dbValues[i].equals(dbValue)) {
                return displayValues[i];
            }
        }
        return dbValue;
    }

    /**
     * Position of the item whose text equals the value (ignoring case); 0 when none does.
     */
    public static int getSpinnerPosition(Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter == null || value == null) {
            return 0;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && value.equalsIgnoreCase(item.toString())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Position of the first item starting with the value's first character (a one-letter code
     * such as "A" for "Available"); 0 when none does.
     */
    public static int getSpinnerFirstCharPosition(Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter == null || isEmptyString(value)) {
            return 0;
        }
        char first = Character.toUpperCase(value.charAt(0));
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && item.toString().length() > 0 && Character.toUpperCase(item.toString().charAt(0)) == first) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Undoes XmlHelper.protectSpecialCharacters on a whole XML document before it is parsed:
     * numeric character references such as "&#233;", also when escaped a second time
     * ("&amp;#233;"), become their characters. References to the markup characters &amp; &lt;
     * &gt; " ' and to control characters stay references, so the document stays well-formed and
     * the parser decodes them.
     */
    public static String unescape(String xml) {
        if (xml == null || xml.indexOf("&") < 0) {
            return xml;
        }
        Matcher matcher = CHAR_REFERENCE_PATTERN.matcher(xml);
        StringBuffer sb = new StringBuffer(xml.length());
        while (matcher.find()) {
            String number = matcher.group(1);
            String replacement;
            try {
                int codePoint = (number.charAt(0) == 'x')
                        ? Integer.parseInt(number.substring(1), 16)
                        : Integer.parseInt(number);
                if (codePoint < ' ' || codePoint == '&' || codePoint == '<' || codePoint == '>'
                        || codePoint == '"' || codePoint == '\'') {
                    replacement = "&#" + codePoint + ";";
                } else {
                    replacement = new String(Character.toChars(codePoint));
                }
            } catch (IllegalArgumentException e) {
                // Out of range: leave the reference as it came.
                replacement = matcher.group();
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Java serialization as Base64 text, which deserializeToTableRow reads back.
     */
    public static String serializeToString(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static TableRow deserializeToTableRow(String serialized) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(serialized, Base64.DEFAULT);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return (TableRow) in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String convertStreamToString(InputStream stream) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.e(getTag(), "convertStreamToString: unable to read stream", e);
            throw new RuntimeException("convertStreamToString: unable to read stream", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(getTag(), "convertStreamToString: unable to close stream", e);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    // endregion

    // region Dialogs, toasts and snack bars

    public static void showDialogError(Context context, String message) {
        showDialogError(context, message, null);
    }

    public static void showDialogError(Context context, String message, DialogInterface.OnClickListener listener) {
        showDialog(context, "Error", message, "OK", listener, null, null);
    }

    public static void showDialogInfo(Context context, String message) {
        showDialogInfo(context, message, null);
    }

    public static void showDialogInfo(Context context, String message, DialogInterface.OnClickListener listener) {
        showDialog(context, null, message, "OK", listener, null, null);
    }

    public static void showDialogYesNo(Context context, String message, DialogInterface.OnClickListener yesListener,
                                       DialogInterface.OnClickListener noListener) {
        showDialogYesNo(context, message, null, "Yes", "No", yesListener, noListener);
    }

    public static void showDialogYesNo(Context context, String message, String title, String yesText, String noText,
                                       DialogInterface.OnClickListener yesListener,
                                       DialogInterface.OnClickListener noListener) {
        showDialog(context, title, message, yesText, yesListener, noText, noListener);
    }

    /**
     * Shows the dialog on the main thread. Without an activity to show it in (an application or
     * service context) the message is shown as a toast; a finishing activity shows nothing.
     * One-button dialogs must be answered with their button.
     */
    private static void showDialog(final Context context, final String title, final String message,
                                   final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                   final String negativeText, final DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return;
        }
        runOnMainThread(() -> {
            Activity activity = getActivity(context);
            if (activity == null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.McLeod_Dialogs)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveListener);
            if (title != null) {
                builder.setTitle(title);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            } else {
                builder.setCancelable(false);
            }
            builder.show();
        });
    }

    public static void showToastMessage(final Context context, final String message, final boolean longDuration) {
        runOnMainThread(() -> Toast.makeText(context, message,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /**
     * A snack bar that stays until its Dismiss action is tapped.
     */
    public static void showDismissSnackBar(View view, String message) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Dismiss", v -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * Shakes the dialog sideways, e.g. when its input was rejected.
     */
    public static void shakeDialog(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        dialog.getWindow().findViewById(android.R.id.content).startAnimation(shake);
    }

    /**
     * Sets the results bar to e.g. "1 Load", "3 Loads" or "3 Loads In Last 10 Days".
     */
    public static void updateSearchResultCount(TextView resultsBar, int count) {
        updateSearchResultCount(resultsBar, count, "Result");
    }

    public static void updateSearchResultCount(TextView resultsBar, int count, String singular) {
        updateSearchResultCount(resultsBar, count, singular, singular + "s");
    }

    public static void updateSearchResultCount(TextView resultsBar, int count, String singular, String plural) {
        updateSearchResultCount(resultsBar, count, singular, plural, null);
    }

    public static void updateSearchResultCount(TextView resultsBar, int count, String singular, String plural,
                                               String suffix) {
        if (resultsBar == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(count).append(" ").append(count == 1 ? singular : plural);
        if (!isEmptyString(suffix)) {
            text.append(" ").append(suffix);
        }
        resultsBar.setText(text.toString());
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // endregion

    // region Keyboard, activities and intents

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void toggleSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * The activity behind a context, unwrapping theme and other wrappers; null if there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isIntentAvailable(Context context, String action) {
        Intent intent = new Intent(action);
        List<?> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Logs the action, data and every extra of the intent.
     */
    public static void dumpIntent(Intent intent) {
        if (intent == null) {
            Log.d(getTag(), "dumpIntent: null intent");
            return;
        }
        Log.d(getTag(), "dumpIntent: action=[" + intent.getAction() + "], data=[" + intent.getData() + "]");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(getTag(), "dumpIntent: [" + key + "]=[" + extras.get(key) + "]");
            }
        }
    }

    /**
     * Opens the map app at the stop: its coordinates, or its address when it has none.
     */
    public static void launchMap(Context context, RowStop stop) {
        try {
            String query;
            if (!isEmptyString(stop.getLatitude()) && !isEmptyString(stop.getLongitude())) {
                query = stop.getLatitude() + "," + stop.getLongitude();
            } else {
                query = URLEncoder.encode(stop.getAddr1() + ", " + stop.getCityStateZip(), "UTF-8");
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + query)));
        } catch (Exception e) {
            Log.d(getTag(context), "launchMap: " + e.getMessage());
            Toast.makeText(context, "Unable to show map position.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the privacy policy page (string resource privacy_policy_url) in the app's web viewer.
     */
    public static void viewPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, WebViewerActivity.class);
        intent.putExtra("url", context.getString(R.string.privacy_policy_url));
        context.startActivity(intent);
    }

    // endregion

    // region Files and images

    /**
     * A content URI for the file through the app's FileProvider ("&lt;package&gt;.provider").
     */
    public static Uri UriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static Uri UriFromFilePathString(Context context, String path) {
        return UriFromFile(context, new File(path));
    }

    /**
     * Decodes the image behind a URI; null when it cannot be read.
     */
    public static Bitmap resolveUriToBitmap(Context context, Uri uri) {
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Log.e(getTag(), "resolveUriToBitmap: unable to read [" + uri + "]", e);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e(getTag(), "resolveUriToBitmap: unable to close [" + uri + "]", e);
                }
            }
        }
    }

    // endregion

    // region Colours

    public static int getTextColorPrimary(Context context) {
        return getThemeColor(context, android.R.attr.textColorPrimary, Color.BLACK);
    }

    public static int getTextColorSecondary(Context context) {
        return getThemeColor(context, android.R.attr.textColorSecondary, Color.DKGRAY);
    }

    public static int getTextColorLink(Context context) {
        return getThemeColor(context, android.R.attr.textColorLink, Color.BLUE);
    }

    /**
     * The primary text colour in its disabled state.
     */
    public static int getTextColorDisabled(Context context) {
        ColorStateList colors = getThemeColors(context, android.R.attr.textColorPrimary);
        if (colors == null) {
            return Color.GRAY;
        }
        return colors.getColorForState(new int[]{-android.R.attr.state_enabled}, Color.GRAY);
    }

    public static int getColorBackground(Context context) {
        return getThemeColor(context, android.R.attr.colorBackground, Color.WHITE);
    }

    public static int getYellowHighlightColor(Context context) {
        return ContextCompat.getColor(context, R.color.yellowHighlightColor);
    }

    private static int getThemeColor(Context context, int attr, int defaultColor) {
        ColorStateList colors = getThemeColors(context, attr);
        return (colors == null) ? defaultColor : colors.getDefaultColor();
    }

    private static ColorStateList getThemeColors(Context context, int attr) {
        TypedArray values = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColorStateList(0);
        } finally {
            values.recycle();
        }
    }

    // endregion

    // region Network, sign-in, user and company

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The auth token stored at sign-in; "" when signed out.
     */
    public static String getDeviceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DEVICE_ID, "");
    }

    public static boolean isSignedIn(Context context) {
        return !isEmptyString(getDeviceId(context));
    }

    /**
     * Forgets the auth token, so the device is signed out (see isSignedIn). Written at once, as
     * LmeActivity.WaitForLogoutTask polls for it.
     */
    public void clearDeviceEntry(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_DEVICE_ID).commit();
    }

    /**
     * Undoes sign-in: the auth token and the current user.
     */
    public static void signOut(Context context) {
        new Util().clearDeviceEntry(context);
        RowUsers.setCurrentUser(null);
    }

    public static boolean hasVendorCredentials(Context context, String vendor) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String credential : VENDOR_CREDENTIALS) {
            if (isEmptyString(prefs.getString(vendor + credential, ""))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the credentials stored by a vendor sign-in.
     */
    public static void vendorSignOut(Context context, String vendor) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String credential : VENDOR_CREDENTIALS) {
            editor.remove(vendor + credential);
        }
        editor.commit();
    }

    /**
     * The selected company's id (setting "companyId"); "" when none is selected.
     */
    public static String getCompanyId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_COMPANY_ID, "");
    }

    /**
     * The company of the metadata's "companyId" among its "companies"; null if not listed.
     */
    public static RowCompany getCurrentCompany(TableRow meta) {
        if (meta == null) {
            return null;
        }
        Object companies = meta.getChildRows().get("companies");
        if (!(companies instanceof List)) {
            return null;
        }
        String companyId = meta.getString("companyId");
        for (Object company : (List<?>) companies) {
            if (company instanceof RowCompany && companyId.equals(((RowCompany) company).getString("id"))) {
                return (RowCompany) company;
            }
        }
        return null;
    }

    /**
     * Shows the current company's name as the logo text.
     */
    public static void setLogoTextFromCompany(TextView logoText) {
        if (logoText != null && ContextWrapper.CURRENT_COMPANY != null) {
            logoText.setText(ContextWrapper.CURRENT_COMPANY.getString("name"));
        }
    }

    /**
     * The maps key of the dispatch control settings ("maps_api_key"); null when there is none.
     */
    public static String getDispatchControlMapsAPIKey() {
        TableRow dispatchControl = RowDispatchControl.getInstance();
        if (dispatchControl == null) {
            return null;
        }
        return dispatchControl.getString("maps_api_key", null);
    }

    /**
     * Drivers may request time off when they may see the driver status screen.
     */
    public static boolean canShowDriverRequestTimeOff(Context context) {
        RowUsers user = RowUsers.getCurrentUser();
        RowMetaData meta = ContextWrapper.getMeta(context, false);
        return user != null && user.isDriver() && meta != null && meta.canShowScreen(Permissions.DRIVER_STATUS_SCREEN);
    }

    /**
     * Date fields offer the calendar picker unless the setting "allowDatePicker" is turned off.
     */
    public static boolean isDatePickerAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ALLOW_DATE_PICKER, true);
    }

    /**
     * App, device and server details, one per line, for logs and support e-mails.
     */
    public static String getRuntimeEnvironmentInfo(Context context) {
        String version = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getTag(), "getRuntimeEnvironmentInfo: package not found", e);
        }
        return "App: " + context.getString(R.string.app_name) + " " + version + " (" + versionCode + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")\n"
                + "Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n"
                + "Server: " + TmsHttpRequest.getBaseUrl(context) + "\n"
                + "Company: " + getCompanyId(context) + "\n";
    }

    /**
     * The signed-in user, one detail per line, for support e-mails.
     */
    public static String getRuntimeUserInfo(Context context) {
        RowUsers user = RowUsers.getCurrentUser();
        if (user == null) {
            return "User: (none)\n";
        }
        return "User: " + user.getId() + " (" + user.getString("name") + ")\n"
                + "User type: " + user.getWebUserType() + " " + user.getTypeMasterCode() + "\n"
                + "Signed in: " + isSignedIn(context) + "\n";
    }

    // endregion
}
