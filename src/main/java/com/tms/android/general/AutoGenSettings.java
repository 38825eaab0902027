package com.tms.android.general;

import android.util.Log;

import com.tms.android.lib.Util;

/**
 * Each setting is one bit of a combined flags value; the trailing numbers are bit positions, so
 * 0x0008 is bit 3.
 */
public class AutoGenSettings {

    /**
     * Flag bit values from settings.
     */
    public static final long IS_AUTOGEN_ACTIVE = 0x0001; // 0
    public static final long ALLOW_MANUAL_ENTRY = 0x0002; // 1
    public static final long IS_CITY_REQUIRED = 0x0004; // 2
    public static final long IS_STATE_REQUIRED = 0x0008; // 3

    /**
     * Return true if autogen is activated by passed in flags.
     */
    public static boolean isAutogenActive(long flags) {
        // A flag reads true only when its bit is set. For example, flags 0x0005 mean autogen is
        // active and a city is required, but manual entry is not allowed.
        final boolean retVal = (flags & IS_AUTOGEN_ACTIVE) == IS_AUTOGEN_ACTIVE;
        Log.d(Util.getTag(), retVal ? "Autogen active" : "Autogen not active");
        return retVal;
    }

    /**
     * Return true if you can manually enter loc info based on passed in flags.
     */
    public static boolean isManualEntryAllowed(long flags) {
        final boolean retVal = (flags & ALLOW_MANUAL_ENTRY) == ALLOW_MANUAL_ENTRY;
        Log.d(Util.getTag(), "Allow manual = " + retVal);
        return retVal;
    }

    /**
     * Return true if a city is required based on passed in flags.
     */
    public static boolean isCityRequired(long flags) {
        return (flags & IS_CITY_REQUIRED) == IS_CITY_REQUIRED;
    }

    /**
     * Return true if a state is required based on passed in flags.
     */
    public static boolean isStateRequired(long flags) {
        return (flags & IS_STATE_REQUIRED) == IS_STATE_REQUIRED;
    }
}
