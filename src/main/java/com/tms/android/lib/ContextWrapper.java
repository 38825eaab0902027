package com.tms.android.lib;

import android.content.Context;
import android.util.Log;

import com.tms.android.Utility;
import com.tms.android.general.LmeActivity;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.TableRow;

/**
 * Holds various variables that are meant to be global. {@link #META} for
 * example.
 */
public class ContextWrapper {
    public static boolean IS_FRESH_RESTART = true;

    /**
     * Current metadata set. Make sure you check this for null even if you know it isn't, as it may
     * get destroyed while the user's using the app. If it does, log them out and have them log in
     * again. If on the other hand you just want to assume it isn't null, use
     * {@link #getMeta(Context, boolean)} and pass {@code false}
     */
    @Deprecated
    public static RowMetaData META;

    /**
     * Whether or not multi-currency is enabled.
     */
    @Deprecated
    public static boolean MULTI_CURRENCY_ENABLED;

    /**
     * Current service version.
     */
    @Deprecated
    public static int SERVICE_VERSION;

    /**
     * current service revision
     */
    @Deprecated
    public static int SERVICE_REVISION;

    /**
     * Current selected company.
     */
    @Deprecated
    public static TableRow CURRENT_COMPANY;

    /**
     * Basic context for this app. If possible, avoid this variable if you know where it came from.
     */
    @Deprecated
    public static Context CONTEXT;

    /**
     * If the user's metadata ends up getting nuked at some point, we can reload the data by
     * performing a logout, and making them perform the login process again.
     *
     * PASS TRUE ONLY IF THIS METHOD IS BEING CALLED FROM THE UI THREAD.
     *
     * @param context context to call from
     * @param logoutIfNull passing true here tells metadata that if it's null, the user should be
     *                     logged off and prompted to log in again.
     * @return The cached metadata. If it is missing, returns null; if logoutIfNull is true the
     * user is being logged out as well.
     *
     */
    public static RowMetaData getMeta(final Context context, final boolean logoutIfNull) {
        Log.d(Util.getTag(), "ContextWrapper.getMeta() called with: context = [" + context
                + "], logoutIfNull = [" + logoutIfNull + "]");
        // META can be null before login has set it, so callers must handle a null return.
        if (META == null) {
            Log.e(Util.getTag(), "getMeta: Android has nuked META, or it's never been initialized!");

            if (logoutIfNull) {
                Log.d(Util.getTag(), "getMeta: Perform a logout and make the user login again.");

                // Logout is started before the wait task. This branch runs only when logoutIfNull
                // is true, which must only happen on the UI thread.
                Utility.logout(context);
                new LmeActivity.WaitForLogoutTask(context).execute();
            }

            Log.d(Util.getTag(), "getMeta: Returning null.");
            // Null is returned whenever META is missing, whether or not a logout was started.
            return null;
        }

        Log.d(Util.getTag(), "getMeta: Metadata found successfully, returning.");
        return META;
    }

    /**
     * Reads the driver id from cached metadata without ever triggering a logout, because getMeta
     * is called with false. Missing metadata, child rows or driver row gives the literal string
     * "null", and a missing id falls back to "null" as well.
     */
    public static String getDriverId(final Context context) {
        Log.d(Util.getTag(), "ContextWrapper.getDriverId() called with: context = [ " + context + " ]");
        String driverId = null;
        final RowMetaData meta = ContextWrapper.getMeta(context, false);

        if (meta != null && meta.getChildRows() != null) {
            // The cast assumes the "driver" child row is a RowDriver; any other row type throws
            // ClassCastException.
            final RowDriver driver = (RowDriver) meta.getChildRows().get("driver");

            if (driver != null) {
                driverId = driver.getString("id", "null");
                Log.i(Util.getTag(), "ContextWrapper.getDriverId(), Driver Found. [ " + driverId + " ]");
            } else {
                driverId = "null";
                Log.i(Util.getTag(), "ContextWrapper.getDriverId(), No Driver in meta. [ " + driverId + " ]");
            }
        } else {
            driverId = "null";
            Log.i(Util.getTag(), "ContextWrapper.getDriverId(), No metadata. [ " + driverId + " ]");
        }

        return driverId;
    }
}
